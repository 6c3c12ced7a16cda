/*
 * Robolectric tests of the Rss96578 feed screen, drawn with native graphics so the scrim test can
 * read real pixels. Most tests seed the content provider through channel() and open the screen
 * with open(). They then check the tiles, taps, the share chooser, the refresh menu item, the
 * drawer and the scrim. No real fetch runs in these tests: refreshes are seen as services recorded
 * on the shadow application, and feed() plays the service's FEED_STARTING and FEED_PROCESSED
 * broadcasts. Only the first test starts FeedServer and runs the recorded services through Start,
 * so that entries are really fetched and stored.
 */
package com.mivorio.dev676892.app969445;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.File;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedScreensTest {
    /**
     * feed() appends STARTING or PROCESSED to this prefix, giving the full action names the screen
     * listens for.
     */
    private static final String ACTION = "com.mivorio.dev676892.app969445.intent.action.FEED_";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the test that fetches from FeedServer, so it stays null in the others and
     * stopServer must check it.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    private String url() {
        // channel() stores its title and link as this URL, and refresh intents are expected to
        // carry it. So the seeded channel is the one the screen treats as its own: the tap test
        // expects that channel's id in CHANNELID.
        return app.getString(R.string.Rss96578_rss_feed_url);
    }

    /** Stores Rss96578's channel, last updated at that time, with entries "Photo 0".. newest first. */
    private long channel(String lastUpdate, int entries) {
        ContentValues v = new ContentValues();
        v.put("title", url());
        v.put("link", url());
        v.put("last_update", lastUpdate);
        // insert returns the new row's Uri, and parseId takes the trailing id from it, which each
        // entry then references in channel_id.
        long id = ContentUris.parseId(app.getContentResolver().insert(RssFeedContract.Channels.CONTENT_URI, v));
        for (int i = 0; i < entries; i++) {
            ContentValues e = new ContentValues();
            e.put("channel_id", id);
            e.put("title", "Photo " + i);
            e.put("link", "http://localhost/p" + i);
            // Day 9 minus i: i = 0, 1, 2 give days 09, 08 and 07, so a lower index is a newer
            // entry. The tests use at most three entries.
            e.put("pubdate", "2026-01-0" + (9 - i) + " 10:00:00.000");
            app.getContentResolver().insert(RssFeedContract.Entries.CONTENT_URI, e);
        }
        return id;
    }

    private static String minutesAgo(int minutes) {
        // The factor is a long, so the product cannot overflow int: 6 minutes is 360000 ms before
        // now. The tests use 6 minutes for a channel old enough to be fetched on open, and 1
        // minute for a recent one.
        return RssDates.format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    private String lastUpdate(long id) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(RssFeedContract.Channels.CONTENT_URI, id), null, null, null, null)) {
            // Fails the test, rather than reading from an empty cursor, if the channel row is
            // gone.
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow("last_update"));
        }
    }

    private static ActivityController<Rss96578> open() {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // whatever refresh the screen asks for on opening is already recorded when this returns.
        return Robolectric.buildActivity(Rss96578.class).setup();
    }

    private static RecyclerView tiles(Rss96578 activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Both counts must match: the adapter may know the items before the RecyclerView has laid
        // them out, and tile() needs a laid-out view holder for each position.
        assertTrue(Start.idleUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count));
        return list;
    }

    private static View tile(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers go through tiles() first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sends the broadcast that RssService sends, FEED_STARTING or FEED_PROCESSED, and delivers it. */
    private void feed(String action, String url) {
        // STARTING is true only for the FEED_STARTING action, and false for FEED_PROCESSED.
        Intent intent = new Intent(ACTION + action).addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", url);
        app.sendBroadcast(intent.putExtra("STARTING", action.equals("STARTING")));
        // Broadcast delivery is posted to the main looper, so idling it runs the screen's
        // receivers before the test asserts on their effects.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listShowsOneTilePerFetchedEntryWithItsTitle() throws Exception {
        // Serves the feed files at the fixed FeedServer.PORT, the port the feed URL points at, so
        // the service that open() requests gets a real response.
        server = FeedServer.start(FeedServer.PORT, new File("stubs/feeds"));
        Rss96578 activity = open().get();
        // Robolectric only records the service that open() started; this runs it, so the entries
        // are fetched and stored before the tiles are counted.
        Start.runStartedServices();
        RecyclerView list = tiles(activity, 3);
        for (int i = 0; i < 3; i++)
            assertEquals("Nature photo " + (i + 1), ((TextView) tile(list, i).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void tapOpensPhotoScreenOnTheTappedEntry() throws Exception {
        long id = channel(minutesAgo(1), 3);
        Rss96578 activity = open().get();
        // Position 1 is the second-newest entry, so the intent's POSITION is expected to be 1,
        // together with the seeded channel's id.
        tile(tiles(activity, 3), 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("POSITION", -1));
        assertEquals(id, intent.getLongExtra("CHANNELID", -1));
    }

    @Test
    public void longPressSharesTitleAndLinkThroughChooser() throws Exception {
        channel(minutesAgo(1), 2);
        Rss96578 activity = open().get();
        // performLongClick returns true only when a listener handled the long press.
        assertTrue(tile(tiles(activity, 2), 1).performLongClick());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Photo 1: http://localhost/p1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshItemForcesFetchButReopenAfterFinishedRefreshFetchesNothing() {
        ActivityController<Rss96578> first = open();
        // No channel is seeded, so the first open requests a fetch.
        assertNotNull(shadowOf(app).getNextStartedService());
        // Ends that refresh for this URL; per
        // feedProcessedForThisFeedStopsIndicatorsAndStampsChannel, this stamps the channel as just
        // updated.
        feed("PROCESSED", url());
        first.pause().stop().destroy();
        Rss96578 second = open().get();
        // The channel is now fresh, so reopening the screen requests no fetch.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(second).clickMenuItem(R.id.refresh);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RssService.class.getName(), service.getComponent().getClassName());
        assertEquals(url(), service.getStringExtra("URL"));
        // While that refresh is pending, the item starts no other.
        shadowOf(second).clickMenuItem(R.id.refresh);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenComingBackRefreshesItsOwnFeed() {
        // The first screen is paused while another screen opens and pauses; clearing the recorded
        // services leaves only what the first screen asks for when it resumes.
        ActivityController<Rss96578> first = open().pause();
        Robolectric.buildActivity(Rss96579.class).setup().pause();
        shadowOf(app).clearStartedServices();
        first.resume();
        assertEquals(url(), shadowOf(app).getNextStartedService().getStringExtra("URL"));
    }

    @Test
    public void staleOrAbandonedRefreshIsFetchedAgainOnOpen() {
        // Six minutes old and without entries, so opening the screen counts it as stale.
        long id = channel(minutesAgo(6), 0);
        // The screen is closed before any FEED_PROCESSED arrives, so the refresh it started never
        // finishes.
        open().pause().stop().destroy();
        assertNotNull(shadowOf(app).getNextStartedService());
        // The stamp is expected to be emptied while that fetch is outstanding, so a refresh that
        // never finished leaves nothing that looks fresh.
        assertEquals("", lastUpdate(id));
        open();
        // The next open therefore requests a fetch again instead of trusting the old stamp.
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void feedProcessedForThisFeedStopsIndicatorsAndStampsChannel() {
        long id = channel(minutesAgo(6), 0);
        Rss96578 activity = open().get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // As a pull does: the open's own onRefreshStarted runs before Rss96578 finds the container.
        swipe.setRefreshing(true);
        // FEED_STARTING for this screen's URL expands the refresh item's action view, which is the
        // toolbar's progress indicator.
        feed("STARTING", url());
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        assertTrue(item.isActionViewExpanded());
        // A FEED_PROCESSED for some other feed changes nothing: the swipe spinner keeps running
        // and the stamp stays empty.
        feed("PROCESSED", "http://localhost:8976/other.xml");
        assertTrue(swipe.isRefreshing());
        assertEquals("", lastUpdate(id));
        // The broadcast for this screen's own URL stops both indicators and writes a last_update
        // that RssDates can parse.
        feed("PROCESSED", url());
        assertFalse(swipe.isRefreshing());
        assertFalse(item.isActionViewExpanded());
        assertNotNull(RssDates.parseDate(lastUpdate(id)));
    }

    @Test
    public void drawerListsTheScreensAndOpensTheChosenOne() throws Exception {
        channel(minutesAgo(1), 0);
        Rss96578 activity = open().get();
        ListView list = activity.findViewById(R.id.drawer_list);
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        // Eleven screens are expected. The loop then checks that each item's label matches the
        // label the package manager gives the screen class at that index of activity_000_classes.
        assertEquals(11, list.getCount());
        for (int i = 0; i < classes.length; i++) {
            ComponentName screen = new ComponentName(app, app.getPackageName() + "." + classes[i]);
            assertEquals(app.getPackageManager().getActivityInfo(screen, 0).loadLabel(app.getPackageManager()).toString(), list.getItemAtPosition(i));
        }
        // Item 0 is expected to be this screen itself, so choosing it starts nothing; item 1
        // starts Rss96579.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Rss96579.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrimPaintsTheInsetBandsOnly() {
        // Inflating through ActivityTheme lets the layout's theme attributes resolve without an
        // activity.
        View root = LayoutInflater.from(new ContextThemeWrapper(app, R.style.ActivityTheme)).inflate(R.layout.photo_feed_main, null);
        ScrimInsetsFrameLayout drawer = root.findViewById(R.id.drawer);
        // The insets are left 5, top 10, right 15 and bottom 20. On a 100 by 200 view they give
        // bands at rows 0–9 and 180–199 and columns 0–4 and 85–99. The points below sample each
        // band, and the clear points sit one pixel inside each band: x 5 and 84, y 10 and 179,
        // plus the centre.
        drawer.fitSystemWindows(new Rect(5, 10, 15, 20));
        drawer.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 100, 200);
        Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        drawer.draw(new Canvas(bitmap));
        // #4d000000 over the white drawer: band pixels at each edge, clear pixels just inside.
        int[][] bands = {{0, 0}, {99, 9}, {50, 180}, {4, 100}, {85, 100}, {99, 199}};
        for (int[] p : bands) {
            int c = bitmap.getPixel(p[0], p[1]);
            // Alpha 0x4d is 77, so white under the scrim keeps 255 × (255 − 77) / 255 = 178 in
            // each channel. The test allows 2 either way for rounding, and requires red to equal
            // blue so the pixel is grey.
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 178) <= 2 && Color.red(c) == Color.blue(c));
        }
        int[][] clear = {{50, 100}, {5, 100}, {84, 100}, {50, 10}, {50, 179}};
        for (int[] p : clear)
            assertEquals(Color.WHITE, bitmap.getPixel(p[0], p[1]));
    }
}
