/*
 * Defines one photo-feed screen by filling in RSSActivityBase hooks. Feed URL and titles are held
 * in string resources. A DefaultItemBindingUtils, built on first request, binds items in an
 * ArticleAdapter laid out with grid_square_01. getLinkMode returns DETAIL with
 * RSSPhotoContentActivity as the detail class, and launchLinkIntent tags the intent with photo
 * flags. onCreate calls super.onCreate, then looks up R.id.swipe_container and connects pulls to
 * refreshFeed(true); onRefreshStarted and onRefreshStopped update that spinner.
 */
package com.mivorio.dev676892.app969445;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss96610 extends RSSActivityBase {
    // Configuration values
    private final boolean useGridLayout = true;
    private final boolean showTitle = true;
    /**
     * Source of getHandleCustomWindowColor; final, so it is always false.
     */
    private final boolean handleWindowColor = false;
    private boolean pullToRefreshEnabled = true;
    private boolean parentNavigationEnabled = true;


    @Override
    protected final int getLinkMode() {
        return LinkMode.DETAIL;
    }

    @Override
    protected final void launchLinkIntent(Intent intent) {
        // This adds extras and nothing else; the intent is started elsewhere, and the receiving
        // code must use these exact key strings.
        intent.putExtra("PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", false);
    }

    @Override
    protected final String getFeedUrl() {
        // Kept as a string resource so the feed can be changed without touching code.
        return getString(R.string.Rss96610_rss_feed_url);
    }

    @Override
    protected final String getAnalyticsType() {
        return "RSS Photo Feed";
    }

    @Override
	protected RecyclerView.Adapter createAdapter() {
        // This activity fills the adapter's first three parameters; grid_square_01 with "16:9"
        // sets the item look.
        return new ArticleAdapter(this, this, this, R.layout.grid_square_01, "16:9");
    }

    @Override
    protected final String getAnalyticsTitle() {
        return this.getString(R.string.Rss96610_activity_title);
    }

    @Override
    protected final void onRefreshStopped() {
        // Null-safe for a layout missing swipe_container and for calls that arrive before onCreate
        // stores the field after super.onCreate.
        if (this.swipeRefreshLayout != null) this.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected final void onRefreshStarted() {
        if (this.swipeRefreshLayout != null) this.swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected final Class<?> getDetailClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected float getDecorationSize() {
        return 4.0f;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return this.handleWindowColor;
    }

    private static DefaultItemBindingUtils itemBindingCache;
    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // The first call builds it; the static field then shares that object across all Rss96610
        // instances.
        if (itemBindingCache == null) itemBindingCache = new DefaultItemBindingUtils();
        return itemBindingCache;
    }

    @Override
    protected int getLayoutColumns() {
        // The grid constants returned here and below are 2 columns, at least 4 spans, 4 in
        // portrait, 5 in landscape, style 1, a minimum span size of 180f and a maximum of 0f.
        return 2;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0f;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180f;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // R.array.activity_000_classes is read again on every call.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Intent getUpIntent() {
        // ActivityLabels produces the Up intent with this class as its target.
        return ActivityLabels.createIntent(this, Rss96610.class);
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss96610;
    }

    /**
     * A static helper shared by all instances, checked with this activity and the key "material".
     */
    private static MivorioActivity.ParentNavigationHelper parentReachabilityHelper = new MivorioActivity.ParentNavigationHelper();
    @Override
    protected boolean isParentReachable() {
        return parentReachabilityHelper.isParentReachable(this, "material");
    }

    /**
     * Written only by onCreate; null when the layout lacks swipe_container, which is why uses
     * check it.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base setup runs before the toolbar title and view lookup that depend on it.
        super.onCreate(savedInstanceState);

        // Setup Toolbar
        this.setToolbarTitle(R.string.Rss96610_activity_title);

        // Setup Views
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // A missing swipe_container leaves no listener, so no pull reaches refreshFeed(true).
        if (swipeRefreshLayout != null) swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Listen for Pull-to-refresh action
            @Override
            public final void onRefresh() {
                // Reload the feed
                refreshFeed(true);
            }
        });
    }

    @Override
    protected void setContentView() {
        // The layout named here must hold the swipe_container used by onCreate.
        setContentView(R.layout.photo_feed_main);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items are inflated first so the superclass can see them; its return value decides
        // whether the menu appears.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
