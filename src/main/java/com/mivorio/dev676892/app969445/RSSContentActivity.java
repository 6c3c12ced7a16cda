/*
 * Base for screens that page through the entries of one feed channel. onCreate reads the extras
 * sent by the list screen, asks the subclass for its pager and adapter, and starts a CursorLoader
 * whose rows are swapped into the adapter. On each load the pager jumps to the requested start
 * position. The options menu adds a share action for the current page and routes Up to the intent
 * passed in by the caller. Subclasses supply the pager, adapter, menu and any extra parsing
 * through the abstract hooks.
 */
package com.mivorio.dev676892.app969445;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public abstract class RSSContentActivity extends MivorioActivity implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener {
    protected CursorFragmentPagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    private Intent upIntent;
    /**
     * Falls back to empty when the extra is missing, and doubles as the analytics title.
     */
    String feedTitle = "";
    /**
     * Read from OPEN_LINK_IN_APP before the subclass's adapter and menu are created, since both
     * consult it.
     */
    boolean openLinkInApp = false;
    int pendingIndex = -1;
    /**
     * Stays 0 when the intent carries no extras; a bundle without CHANNELID gives -1.
     */
    private long channelId = 0;
    /**
     * Page to show after each load; stays -1 when no extras arrive.
     */
    private int startPosition = -1;
    private boolean suppressAdMob;
    private boolean suppressAds;
    /**
     * When set, the loader keeps only entries whose last_update is at or after the date stored for
     * the channel.
     */
    private boolean onlyShowInFeed = false;

    /**
     * Picks the first non-empty value of content and description, else summary. With content
     * empty, description null and summary S, it returns S. A null summary becomes empty, so the
     * result is never null.
     */
    protected static String getItemContent(Cursor cursor) {
        String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        if (content == null || content.equals("")) {
            content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        }
        if (content == null || content.equals("")) {
            content = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            if (content == null) {
                content = "";
            }
        }
        return content;
    }

    protected abstract CursorFragmentPagerAdapter createPagerAdapter();

    /**
     * The page-change callbacks are empty here; onPageSelected is also called from
     * onLoadFinished, so overriding it lets a subclass react to the start page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    protected abstract void readExtras(Bundle bundle);

    protected abstract ViewPager createViewPager();

    protected abstract int getMenuResId();

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.feedTitle;
    }

    /** The detail screens lead up to their list, not to a drawer. */
    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_details_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // All fields are filled before any subclass hook runs; readExtras is skipped entirely when
        // the intent has no extras.
        if (extras != null) {
            this.startPosition = extras.getInt("POSITION", 0);
            this.channelId = extras.getLong("CHANNELID", -1);
            this.feedTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            this.openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            this.suppressAdMob = extras.getBoolean("SUPPRESS_ADMOB", false);
            this.suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
            this.upIntent = extras.getParcelable("UP_INTENT");
            this.onlyShowInFeed = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
            readExtras(extras);
        }
        if (this.feedTitle == null) {
            this.feedTitle = "";
        }
        setToolbarTitle(this.feedTitle);
        this.viewPager = createViewPager();
        // Keeps two pages on each side of the current one alive.
        this.viewPager.setOffscreenPageLimit(2);
        this.pagerAdapter = createPagerAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // Starts loading entries; the cursor reaches the adapter in onLoadFinished.
        getSupportLoaderManager().initLoader(1, null, this);
        // suppressAds skips the banner altogether, while suppressAdMob is only passed on to the
        // banner loader for the content placement.
        if (!this.suppressAds) {
            AdBannerLoader.loadPlacementBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT, this.suppressAdMob);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SharedPreferences prefs;
        String strChannelId = Long.toString(this.channelId);
        String[] projection = new String[]{"_id", "title", "summary", "description", "content", "link", "media_link", "pubdate", "_data", "thumb"};
        String selection = "channel_id = ?";
        String[] selectionArgs = new String[]{strChannelId};
        // The cutoff comes from the RssRefreshDates preferences, keyed by channel id. For channel
        // 7 with stored date D, the query becomes channel_id = ? AND last_update >= ? with
        // arguments 7 and D. With no stored date, all entries of the channel load. RSSActivityBase
        // always sends false for this flag.
        if (this.onlyShowInFeed && (prefs = getSharedPreferences("com.mivorio.dev676892.app969445.RssRefreshDates", MODE_PRIVATE)) != null) {
            String lastUpdate = prefs.getString(strChannelId, null);
            if (lastUpdate != null) {
                selection = selection + " AND last_update >= ?";
                selectionArgs = new String[]{strChannelId, lastUpdate};
            }
        }
        return new CursorLoader(this, RssFeedContract.Entries.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuResId(), menu);
        // The share item is added in code after the subclass menu is inflated, shown with a share
        // icon.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        if (!this.suppressAds) {
            AdBannerLoader.loadPlacementBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT, this.suppressAdMob);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        Cursor data = (Cursor) result;
        // Only a loader id of 1 updates the pager; other values are ignored.
        switch (loader.getId()) {
            case 1:
                if (this.pagerAdapter != null) {
                    this.pagerAdapter.swapCursor(data);
                }
                if (this.viewPager != null) {
                    // Every finished load moves the pager back to startPosition through
                    // setCurrentItem and then calls onPageSelected with that position.
                    this.viewPager.setCurrentItem(this.startPosition, false);
                    onPageSelected(this.startPosition);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        this.pagerAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent sendIntent = null;
        switch (item.getItemId()) {
            // Up launches the intent supplied by the list screen when there is one; otherwise the
            // default handling applies.
            case android.R.id.home:
                if (this.upIntent != null) {
                    IntentLauncher.launch(this, this.upIntent);
                    return true;
                }
                return super.onOptionsItemSelected(item);
            case R.id.share:
                int pos = this.viewPager.getCurrentItem();
                Cursor cursor = this.pagerAdapter.getCursor();
                // Needs a non-empty cursor; otherwise nothing is sent, but the item still counts
                // as handled.
                if (pos >= 0 && cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(pos);
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                    sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // Text is "title: link", or just the link when the title is empty; unlike the
                    // list screen, no chooser is shown.
                    String text = ! title.equals("") ? title + ": " : title;
                    text = text + link;
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                }
                if (sendIntent != null) {
                    startActivity(sendIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
