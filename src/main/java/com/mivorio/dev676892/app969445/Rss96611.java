/*
 * Sets up one photo-feed screen by answering the hooks of RSSActivityBase with fixed grid numbers,
 * a feed URL and title read from string resources, a theme, and RSSPhotoContentActivity as the
 * screen that opened items go to. onCreate runs the superclass first, then sets the title and
 * wires the swipe_container view to refreshFeed(true). onRefreshStarted and onRefreshStopped turn
 * that same view's spinner on and off. launchLinkIntent only adds three photo flags to an intent
 * it is handed.
 */
package com.mivorio.dev676892.app969445;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss96611 extends RSSActivityBase {
    
    /**
     * launchLinkIntent writes these as extras; because they are final, every intent it fills
     * carries wallpaper and download as true and text as false.
     */
    private final boolean wallpaperEnabled = true;
    private final boolean downloadEnabled = true;
    private final boolean textEnabled = false;
    
    // options menu / swipe refresh
    private boolean showOptionsMenu = true;
    private boolean showSwipeRefresh = true;
    /**
     * Set in onCreate and left null when the layout has no swipe_container, which is why both
     * refresh callbacks check it first.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    // helpers
    private static MivorioActivity.ParentNavigationHelper mivorioHelper = new MivorioActivity.ParentNavigationHelper();

    // support classes
    private static DefaultItemBindingUtils sharedItemBindingUtils = null;

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0f;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0f;
    }

    @Override
    protected int getLayoutColumns() {
        return 2;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }


    // RSS Feeds (main views)

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getAnalyticsTitle() {
        // Uses the same string resource as the toolbar title set in onCreate, so editing that
        // resource renames both.
        return getString(R.string.Rss96611_activity_title);
    }

    @Override
    protected final String getAnalyticsType() {
        return "RSS Photo Feed";
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss96611_rss_feed_url);
    }

    @Override
    protected final Class<?> getDetailClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
       return mivorioHelper.isParentReachable(this, "material");
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss96611;
    }

    @Override
    protected final Intent getUpIntent() {
        return ActivityLabels.createIntent(this, Rss96611.class);
    }

    // link mode

    @Override
    protected final int getLinkMode() {
        return LinkMode.DETAIL;
    }

    @Override
    protected final void launchLinkIntent(Intent intent) {
        // Only adds extras to the caller's intent and starts nothing; the keys are plain strings,
        // so the reading side must spell them exactly the same.
        intent.putExtra("PHOTO_WALLPAPER", wallpaperEnabled);
        intent.putExtra("PHOTO_DOWNLOAD", downloadEnabled);
        intent.putExtra("PHOTO_TEXT", textEnabled);
    }

    // RecyclerView support

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The activity fills all three object arguments, with grid_square_01 as the cell layout
        // and "16:9" passed as a ratio string.
        return new ArticleAdapter(this, this, this, R.layout.grid_square_01, "16:9"); 
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected float getDecorationSize() {
        return 4;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // The binder is created on the first call and reused afterwards; the field is static, so
        // it outlives one screen and is shared by every Rss96611 instance.
        if (sharedItemBindingUtils == null) {
            sharedItemBindingUtils = new DefaultItemBindingUtils();
        }
        return sharedItemBindingUtils;
    }

    // toolbar title

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before anything else so the base setup is complete before the title is set and
        // views are looked up.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Rss96611_activity_title);

        // config swipeRefresh
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                // A pull gesture calls refreshFeed(true); the outer-class qualifier reaches the
                // activity from inside the anonymous listener.
                @Override
                public final void onRefresh() { Rss96611.this.refreshFeed(true); }
            });
        }
    }

    @Override
    protected void setContentView() {
        // Supplies photo_feed_main, and the swipe_container lookup in onCreate depends on this
        // layout holding that id.
        setContentView(R.layout.photo_feed_main);
    }

    @Override
    protected final void onRefreshStarted() {
        // Shows the spinner for any refresh the base class reports, not only pulls; the null check
        // covers layouts without the view.
        if (swipeRefreshLayout!=null) swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected final void onRefreshStopped() {
        if (swipeRefreshLayout!=null) swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume(){
    	super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // options menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        // Adds the rss_list_options_menu items, then returns the superclass's result, which under
        // Android's rules decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

}
