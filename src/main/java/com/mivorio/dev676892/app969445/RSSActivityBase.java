/*
 * Drives an RSS feed list screen: it makes sure a channel row exists for the feed URL and decides
 * whether the feed is stale. When it is, it asks RssService to refresh it, and a CursorLoader
 * streams that channel's entries into the list. Two broadcast receivers track the service: one for
 * the feed-starting action, and one registered only while a refresh is in flight, which stops the
 * indicator and stamps last_update. refreshFeed must run before the loader starts, because it sets
 * channelId, which the loader query reads. Taps open a detail screen or browser by link mode; long
 * taps share the entry.
 */
package com.mivorio.dev676892.app969445;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity implements LoaderManager.LoaderCallbacks, ArticleAdapter.OnItemClickListener, ArticleAdapter.OnItemLongClickListener {
    /**
     * Integer codes returned by getLinkMode that decide what onItemClick does with a tapped
     * entry.
     */
    public static final class LinkMode {
        public static final int DETAIL = 1;
        public static final int IN_APP_BROWSER = 2;
        public static final int EXTERNAL_BROWSER = 3;
        private static final int[] modeValues = new int[]{DETAIL, IN_APP_BROWSER, EXTERNAL_BROWSER};

        /**
         * Returns a copy of the code array, so a caller that changes the result cannot alter the
         * shared table.
         */
        public static int[] values() {
            return modeValues.clone();
        }

        protected LinkMode() {
        }
    }

    /**
     * Static, so every instance of every subclass shares one URL; onCreate overwrites it with
     * getFeedUrl, and both receivers compare incoming URLs against it.
     */
    private static String feedUrl;
    /**
     * Position of this activity's class in the activity_000_classes array, used for the title
     * passed to detail screens; -1 means not resolved or not found.
     */
    int activityIndex = -1;
    /**
     * Id of the channel row for feedUrl, set by refreshFeed; it stays -1 if that row could not be
     * read, and the loader then queries entries for channel -1.
     */
    private long channelId = -1;
    private MenuItem refreshItem;

    /**
     * Non-null exactly while a refresh started by refreshFeed is waiting for its processed
     * broadcast; refreshFeed refuses to start another while it is set.
     */
    private RSSResponseReceiver responseReceiver;

    private RSSStartReceiver startReceiver;
    /**
     * Remembers a start request made before the options menu existed, so onCreateOptionsMenu can
     * replay it once refreshItem is known.
     */
    private boolean refreshing;

    public class RSSResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);
            // A feed-starting action, or a broadcast for this URL flagged STARTING, only shows the
            // indicator; any other broadcast naming this URL counts as the end of the refresh.
            if (intent.getAction().equals("com.mivorio.dev676892.app969445.intent.action.FEED_STARTING") || (url != null && url.equals(RSSActivityBase.feedUrl) && starting)) {
                RSSActivityBase.this.startRefreshIndicator();
            } else if (url != null && url.equals(RSSActivityBase.feedUrl)) {
                RSSActivityBase.this.stopRefreshIndicator();
                // Unregistering clears responseReceiver, which is what lets the next refreshFeed
                // call go ahead.
                RSSActivityBase.this.unregisterResponseReceiver();
                String nowDate = RssDates.currentDateString();
                ContentResolver resolver = RSSActivityBase.this.getContentResolver();
                ContentValues values = new ContentValues();
                // Stamping the finish time restarts the staleness window that non-forced
                // refreshFeed calls check.
                values.put("last_update", nowDate);
                resolver.update(RssFeedContract.Channels.CONTENT_URI, values, "_id=?", new String[]{RSSActivityBase.this.channelId + ""});
            }
        }
    }

    /**
     * Shows the indicator whenever a feed-starting broadcast names this screen's URL; it stays
     * registered from onCreate or onResume until onPause.
     */
    public class RSSStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            if (url != null && url.equals(RSSActivityBase.feedUrl)) {
                RSSActivityBase.this.startRefreshIndicator();
            }
        }
    }

    private void registerStartReceiver() {
        // The guard keeps onCreate and onResume, which both call this, from registering a second
        // receiver.
        if (this.startReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev676892.app969445.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.startReceiver = new RSSStartReceiver();
            registerReceiver(this.startReceiver, filter);
        }
    }

    protected abstract int getLinkMode();

    protected abstract void launchLinkIntent(Intent intent);

    @Override
    public final void onItemClick(Cursor cursor, int position) {
        // Negative positions are ignored.
        if (position >= 0) {
            String urlString = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            Intent intent = null;
            // DETAIL and IN_APP_BROWSER both build an intent for the detail class and differ only
            // in OPEN_LINK_IN_APP. EXTERNAL_BROWSER opens the link directly and leaves intent
            // null, so the block below is skipped, as it is for any unrecognised mode.
            switch (getLinkMode()) {
                case LinkMode.DETAIL:
                    intent = new Intent(this, getDetailClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", false);
                    break;
                case LinkMode.IN_APP_BROWSER:
                    intent = new Intent(this, getDetailClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", true);
                    break;
                case LinkMode.EXTERNAL_BROWSER:
                    try {
                        UrlOpener.openInBrowser(this, urlString);
                        break;
                    } catch (ActivityNotFoundException e) {
                        // When no app can open the URL, the user sees an error toast instead of
                        // the exception propagating.
                        Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                        break;
                    }
            }
            // These extras are what RSSContentActivity.onCreate reads back: POSITION lets it open
            // on the tapped entry, and CHANNELID limits its query to the same channel.
            if (intent != null) {
                intent.putExtra("POSITION", position);
                intent.putExtra("CHANNELID", channelId);
                intent.putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityLabels.getLabel(this, activityIndex));
                intent.putExtra("SUPPRESS_ADMOB", false);
                intent.putExtra("SUPPRESS_ADS", false);
                intent.putExtra("UP_INTENT", getUpIntent());
                intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                intent.putExtra("ThemeResourceId", getThemeResourceId());
                // The subclass hook gets the fully built intent before IntentLauncher launches it;
                // a missing target activity is silently ignored.
                launchLinkIntent(intent);
                try {
                    IntentLauncher.launch(this, intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    }

    /**
     * force is true only from the refresh menu item; it skips the staleness check and the
     * onRefreshStarted callback.
     */
    public final void refreshFeed(boolean force) {
        boolean refresh = false;
        // Does nothing while a refresh is already pending, or when the URL is null or empty.
        if (this.responseReceiver == null && RSSActivityBase.feedUrl != null && !RSSActivityBase.feedUrl.equals("")) {
            ContentResolver contentResolver = getContentResolver();

            ContentValues values = new ContentValues();
            values.put("title", RSSActivityBase.feedUrl);
            values.put("link", RSSActivityBase.feedUrl);
            // The URI returned by the insert is queried back, and its trailing id becomes
            // channelId.
            Uri uri = contentResolver.insert(RssFeedContract.Channels.CONTENT_URI, values);
            String nowDate = RssDates.currentDateString();
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            // A missing or empty result leaves refresh false and channelId unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                refresh = true;
                this.channelId = ContentUris.parseId(uri);
                if (!force) {
                    // Skip the refresh if the channel was updated less than five minutes ago.
                    String lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
                    // An empty last_update, as left by a refresh that never finished, skips the
                    // check and keeps refresh true.
                    if (lastUpdate != null && !lastUpdate.equals("")) {
                        Date lastUpdateDate = RssDates.parseDate(lastUpdate);
                        if (lastUpdateDate != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(lastUpdateDate);
                            calendar.add(Calendar.MINUTE, 5);
                            Date fiveMinutesLater = calendar.getTime();
                            Date nowDateAsDate = RssDates.parseDate(nowDate);
                            // If either date fails to parse, result falls back to -1, which forces
                            // a refresh. Example: a last update at 10:00 gives a cutoff of 10:05.
                            // At 10:03 compareTo is positive and refresh becomes false; at 10:06
                            // it is negative and refresh stays true; at exactly 10:05 the refresh
                            // is skipped.
                            int result = fiveMinutesLater != null && nowDateAsDate != null ? fiveMinutesLater.compareTo(nowDateAsDate) : -1;
                            refresh = result < 0;
                        }
                    }
                }
            }
            if (cursor != null)
                cursor.close();
            if (refresh) {
                if (!force) {
                    onRefreshStarted();
                }
                // The response receiver is registered before the service starts, so it is already
                // listening when the service reports back.
                IntentFilter filter = new IntentFilter("com.mivorio.dev676892.app969445.intent.action.FEED_PROCESSED");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                this.responseReceiver = new RSSResponseReceiver();
                registerReceiver(this.responseReceiver, filter);
                ContentValues cv = new ContentValues();
                // Blanking last_update marks the refresh as unfinished: if onPause stops the
                // service first, the next non-forced call sees an empty date and refreshes
                // regardless of the window.
                cv.put("last_update", "");
                contentResolver.update(RssFeedContract.Channels.CONTENT_URI, cv, "_id=?", new String[]{"" + this.channelId});
                Intent rssService = new Intent(this, RssService.class);
                rssService.putExtra("URL", RSSActivityBase.feedUrl);
                rssService.putExtra("CHANNEL_ID", this.channelId);
                rssService.putExtra("MEDIA_SUPPORT", true);
                rssService.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
                startService(rssService);
                return;
            }
            unregisterResponseReceiver();
        }
    }

    protected abstract String getFeedUrl();

    @Override
    public final void onItemLongClick(Cursor cursor, int position) {
        if (position >= 0) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            String text = title != null && !title.equals("") ? title + ": " : "";
            sendIntent.putExtra(Intent.EXTRA_TEXT, text + (link != null ? link : ""));
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
        }
    }

    protected abstract String getAnalyticsType();

    protected abstract String getAnalyticsTitle();

    protected abstract void onRefreshStopped();

    protected abstract void onRefreshStarted();

    protected abstract Class<?> getDetailClass();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getAnalyticsTitle();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return getAnalyticsType();
    }

    protected abstract Intent getUpIntent();

    protected abstract int getThemeResourceId();

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Does nothing when no refresh is pending, so callers need not check first.
     */
    protected final void unregisterResponseReceiver() {
        if (this.responseReceiver != null) {
            unregisterReceiver(this.responseReceiver);
            this.responseReceiver = null;
        }
    }

    /**
     * Before the menu exists only the refreshing flag is set. Once refreshItem is known, its
     * progress view is expanded and the flag is cleared, since nothing is left pending.
     */
    protected final void startRefreshIndicator() {
        this.refreshing = true;
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
            this.refreshing = false;
        }
    }

    /**
     * onRefreshStopped runs even when no refresh was active, because onPause always calls this.
     */
    protected final void stopRefreshIndicator() {
        if (this.refreshItem != null) {
            MenuItemCompat.collapseActionView(this.refreshItem);
        }
        onRefreshStopped();
        this.refreshing = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before refreshFeed, which reads the static URL.
        RSSActivityBase.feedUrl = getFeedUrl();
        // Resolves the index by matching the runtime class name against each array entry prefixed
        // with the package name: in package p, entry Foo matches class p.Foo. With no match the
        // index stays -1.
        if (this.activityIndex == -1) {
            String[] activityClasses = getResources().getStringArray(R.array.activity_000_classes);
            String currentName = getClass().getName();
            String packageName = getPackageName() + ".";
            int i = 0;
            int length = activityClasses.length;
            while (i < length) {
                if (currentName.equals(packageName + activityClasses[i])) {
                    this.activityIndex = i;
                    break;
                }
                i++;
            }
        }
        registerStartReceiver();
        // refreshFeed sets channelId before initLoader runs below, so the loader's query targets
        // this feed's channel.
        refreshFeed(false);
        // With no URL there is no channel, so no loader is started and the list stays empty.
        if (RSSActivityBase.feedUrl != null && !RSSActivityBase.feedUrl.equals("")) {
            getSupportLoaderManager().initLoader(1, null, this);
        }
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads every stored entry of channelId, with the columns the list and the detail screens
        // read.
        return new CursorLoader(this, RssFeedContract.Entries.CONTENT_URI, new String[]{"_id", "title", "summary", "description", "content", "link", "media_link", "pubdate", "_data", "thumb"}, "channel_id = ?", new String[]{Long.toString(this.channelId)}, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.refreshItem = menu.findItem(R.id.refresh);
        // Replays a start request that arrived before the menu was created.
        if (this.refreshing) {
            startRefreshIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        Cursor data = (Cursor) result;
        // Only a loader id of 1 hands the cursor to the list; other values are ignored.
        switch (loader.getId()) {
            case 1:
                swapCursor(data);
                return;
            default:
                return;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        // A manual refresh bypasses the staleness window but is still ignored while another
        // refresh is pending.
        refreshFeed(true);
        return true;
    }

    @Override
    protected void onPause() {
        // Leaving the screen drops both receivers and stops RssService, abandoning any refresh in
        // progress; its last_update stays blank, so the next resume refreshes again.
        super.onPause();
        if (this.startReceiver != null) {
            unregisterReceiver(this.startReceiver);
            this.startReceiver = null;
        }
        unregisterResponseReceiver();
        stopRefreshIndicator();
        stopService(new Intent(this, RssService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The URL is shared by all screens: the screen coming back takes its own again.
        RSSActivityBase.feedUrl = getFeedUrl();
        registerStartReceiver();
        // The registration guard and the pending-refresh check in refreshFeed keep this call and
        // the one in onCreate from doubling up.
        refreshFeed(false);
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
