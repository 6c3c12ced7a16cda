/*
 * Configures a two-column photo grid over one RSS feed by overriding RSSActivityBase hooks with
 * fixed values. The feed URL and title come from string resources, and items use the
 * grid_square_01 layout at a 16:9 ratio. A tap is handled in detail mode with
 * RSSPhotoContentActivity, and the intent carries wallpaper and download on and text off. onCreate
 * wires a SwipeRefreshLayout to refreshFeed(true), and onRefreshStarted and onRefreshStopped
 * mirror the refresh state onto its spinner.
 */
package com.mivorio.dev676892.app969445;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss96616 extends RSSActivityBase
{
    /**
     * Static, so every instance of this screen shares one helper; isParentReachable passes it this
     * activity and the key "material".
     */
    private static MivorioActivity.ParentNavigationHelper navigationHelper = new MivorioActivity.ParentNavigationHelper();

    /**
     * These final flags become the PHOTO_WALLPAPER, PHOTO_DOWNLOAD and PHOTO_TEXT extras in
     * launchLinkIntent.
     */
    private final boolean wallpaperEnabled = true;
    private final boolean downloadEnabled = true;
    private final boolean textEnabled = false;

    private boolean showDecoration = true;
    private boolean showTitle = true;

    /**
     * Stays null when the layout has no swipe_container view, which is why both refresh hooks
     * check it before use.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected final int getLinkMode()
    {
        return LinkMode.DETAIL;
    }

    @Override
    protected final void launchLinkIntent(Intent intent)
    {
        // Only adds extras to the given intent, so its receiver sees wallpaper true, download true
        // and text false.
        intent.putExtra("PHOTO_WALLPAPER", wallpaperEnabled);
        intent.putExtra("PHOTO_DOWNLOAD", downloadEnabled);
        intent.putExtra("PHOTO_TEXT", textEnabled);
    }

    @Override
    protected final String getFeedUrl()
    {
        return getString(R.string.Rss96616_rss_feed_url);
    }

    @Override
    protected final String getAnalyticsType()
    {
        return "RSS Photo Feed";
    }

    @Override
    protected RecyclerView.Adapter createAdapter()
    {
        return new ArticleAdapter(this, this, this, R.layout.grid_square_01, "16:9");
    }

    @Override
    protected final String getAnalyticsTitle()
    {
        return getString(R.string.Rss96616_activity_title);
    }

    @Override
    protected final void onRefreshStopped()
    {
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected final void onRefreshStarted()
    {
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected final Class<?> getDetailClass()
    {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected float getDecorationSize()
    {
        return 4.0f;
    }

    @Override
    protected int getDecorationType()
    {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Static and created on the first getItemBindingUtils call, so all instances of this screen
     * share one DefaultItemBindingUtils.
     */
    private static DefaultItemBindingUtils itemBindingUtils;
    @Override
    public ItemBindingUtils getItemBindingUtils()
    {
        if (itemBindingUtils == null)
        {
            itemBindingUtils = new DefaultItemBindingUtils();
        }
        return itemBindingUtils;
    }

    /**
     * Fixed grid tuning: 2 columns, a 180.0 minimum span size, a maximum span size of 0.0, 4
     * minimum spans, and at most 4 spans in portrait and 5 in landscape.
     */
    @Override
    protected int getLayoutColumns()
    {
        return 2;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize()
    {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize()
    {
        return 0.0f;
    }

    @Override
    protected int getLayoutMaxSpansLandscape()
    {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait()
    {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize()
    {
        return 180.0f;
    }

    @Override
    protected int getLayoutMinSpans()
    {
        return 4;
    }

    @Override
    protected int getLayoutStyle()
    {
        return 1;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Intent getUpIntent()
    {
        return ActivityLabels.createIntent(this, Rss96616.class);
    }

    @Override
    protected final int getThemeResourceId()
    {
        return R.style.ActivityTheme_Rss96616;
    }

    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Rss96616_activity_title);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // If the layout lacks swipe_container, no listener is set and pulling the list does
        // nothing; otherwise a pull calls refreshFeed(true).
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public final void onRefresh() {
                    refreshFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates rss_list_options_menu first, then lets the base class add to the same menu and
        // decide the return value.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }



    @Override
    protected void setContentView()
    {
        // Selects photo_feed_main as this screen's layout; onCreate looks up swipe_container in
        // the view tree, so that id must be present there for pull-to-refresh to work.
        setContentView(R.layout.photo_feed_main);
    }

}
