/*
 * Robolectric tests of the classic and photo detail screens, opened with the extras the list
 * screen uses. setUp starts a local HTTP server that serves red.png and blue.png from
 * stubs/feeds/img. It then inserts one channel and three entries through the real provider, with
 * pubdates set some hours back. Each screen opens at position 1, which is Middle, because entries
 * sort newest first. The helpers read the current page through the activity's pagerAdapter and
 * viewPager, act through the options menu the activity built, and poll with Start.idleUntil while
 * loaders and Glide finish their work.
 */
package com.mivorio.dev676892.app969445;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The entry detail screens, opened as the list screen opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreensTest {
    /**
     * The application context; the same resolver serves the inserts here and the screens' own
     * queries.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private long channel;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Any "thumb" in the path becomes "blue". For example, "/thumb.png" maps to
            // "stubs/feeds/img/blue.png", while "/missing.png" keeps its name.
            String name = "stubs/feeds/img" + ex.getRequestURI().getPath().replace("thumb", "blue");
            // Only red.png and blue.png are read from disk; every other path gets an empty body
            // and a 404.
            byte[] png = name.matches(".*/(red|blue).png") ? Files.readAllBytes(Paths.get(name)) : new byte[0];
            ex.sendResponseHeaders(png.length > 0 ? 200 : 404, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ContentValues values = new ContentValues();
        values.put("link", base + "feed");
        // The channel id is the last segment of the URI the provider returns.
        channel = Long.parseLong(ctx.getContentResolver().insert(RssFeedContract.Channels.CONTENT_URI, values).getLastPathSegment());
        // Shown newest first: Newest, Middle, Oldest.
        entry("Oldest", 3, "", "", "<p>o</p>");
        // Newest's media file is missing.png, which the server answers with a 404; Oldest has no
        // link and no media.
        entry("Newest", 1, "n", "missing.png", "<p>n</p>");
        entry("Middle", 2, "m", "red.png", "<p>m</p>");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void entry(String title, int hoursAgo, String link, String media, String content) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channel);
        values.put("title", title);
        values.put("content", content);
        // An empty link is stored as empty, so tapping Oldest's title does nothing.
        values.put("link", link.isEmpty() ? "" : base + link);
        values.put("media_link", media.isEmpty() ? "" : base + media);
        // Every entry's thumbnail is thumb.png, which the server answers with the blue image.
        values.put("thumb", base + "thumb.png");
        long now = RssDates.parseDate(RssDates.currentDateString()).getTime();
        // The hours are multiplied in long arithmetic. Two hours back shows as "2 hours ago" on
        // the classic screen.
        values.put("pubdate", RssDates.format(new Date(now - hoursAgo * 3600000L)));
        ctx.getContentResolver().insert(RssFeedContract.Entries.CONTENT_URI, values);
    }

    /** As RSSActivityBase.onItemClick builds it. */
    private Intent intent(Class<?> screen, boolean inApp) {
        // POSITION 1 selects the second row, which is Middle.
        return new Intent(ctx, screen).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("OPEN_LINK_IN_APP", inApp).putExtra("POSITION", 1).putExtra("CHANNELID", channel)
                .putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityLabels.getLabel(ctx, 0)).putExtra("SUPPRESS_ADS", false)
                .putExtra("UP_INTENT", ActivityLabels.createIntent(ctx, Rss96578.class))
                .putExtra("ThemeResourceId", R.style.ActivityTheme_Rss96578);
    }

    private <T extends RSSContentActivity> T open(Class<T> screen, Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and becoming visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Waits until the loader has delivered all three rows and the current page has a view.
        assertTrue(Start.idleUntil(() -> activity.pagerAdapter.getCount() == 3 && page(activity) != null));
        return activity;
    }

    private RSSClassicContentActivity classic(boolean inApp) throws Exception {
        return open(RSSClassicContentActivity.class, intent(RSSClassicContentActivity.class, inApp));
    }

    private RSSPhotoContentActivity photo(boolean text, boolean wallpaper, boolean download) throws Exception {
        return open(RSSPhotoContentActivity.class, intent(RSSPhotoContentActivity.class, false)
                .putExtra("PHOTO_TEXT", text).putExtra("PHOTO_WALLPAPER", wallpaper).putExtra("PHOTO_DOWNLOAD", download));
    }

    /** Through the menu that the activity made. */
    private static boolean select(RSSContentActivity activity, int id) {
        // Returns the value of the activity's onOptionsItemSelected, so true means the activity
        // handled the item.
        return shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
    }

    private static View page(RSSContentActivity activity) {
        // The fragment at the pager's current item, and its view; this is null until that view
        // exists.
        return ((Fragment) activity.pagerAdapter.instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem())).getView();
    }

    private static String title(RSSContentActivity activity) {
        TextView title = (TextView) page(activity).findViewById(R.id.title);
        // A hidden title reads as null, matching the GONE title of a photo page.
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : null;
    }

    private static void turnPage(RSSContentActivity activity) throws Exception {
        // The next item is the next older entry.
        activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1);
        Start.idleUntil(() -> page(activity) != null);
    }

    private static boolean photoIsRed(RSSContentActivity activity) throws Exception {
        ImageView image = (ImageView) page(activity).findViewById(R.id.image);
        // Waits until Glide replaces the placeholder with the loaded bitmap.
        assertTrue(Start.idleUntil(() -> image.getDrawable() instanceof GlideBitmapDrawable));
        int color = ((GlideBitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
        // The two stub images are told apart by comparing the red and blue channels of the
        // top-left pixel.
        return Color.red(color) > Color.blue(color);
    }

    @Test
    public void classicScreenShowsEntryAtPositionAndPages() throws Exception {
        var activity = classic(false);
        assertEquals(ActivityLabels.getLabel(ctx, 0), activity.getActionBar().getTitle());
        assertEquals("Middle", title(activity));
        // Middle was published two hours back.
        assertEquals("2 hours ago", ((TextView) page(activity).findViewById(R.id.date)).getText().toString());
        // The content reaches the WebView unchanged.
        assertEquals("<p>m</p>", shadowOf((WebView) page(activity).findViewById(R.id.content)).getLastLoadDataWithBaseURL().data);
        turnPage(activity);
        assertEquals("Oldest", title(activity));
    }

    @Test
    public void photoScreenShowsPhotoAtPositionAndPages() throws Exception {
        var activity = photo(false, true, true);
        assertTrue(photoIsRed(activity));
        turnPage(activity);
        assertFalse(photoIsRed(activity)); // no media link: the thumbnail, served blue
    }

    @Test
    public void shareSendsTitleAndLinkAndUpLaunchesUpIntent() throws Exception {
        var activity = classic(false);
        assertTrue(select(activity, R.id.share));
        var sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is the title, a colon and a space, then the link.
        assertEquals("Middle: " + base + "m", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Home starts the UP_INTENT passed in the extras.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(Rss96578.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void classicRefreshAndTitleTapFollowOpenLinkInApp() throws Exception {
        var inApp = classic(true);
        // Links open in the app and Middle has a link, so the refresh item is in the menu.
        assertTrue(shadowOf(inApp).getOptionsMenu().findItem(R.id.refresh) != null);
        var web = (WebView) page(inApp).findViewById(R.id.content);
        page(inApp).findViewById(R.id.title).performClick();
        assertEquals(base + "m", shadowOf(web).getLastLoadedUrl());
        select(inApp, R.id.refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        turnPage(inApp); // the oldest entry has no link
        // Oldest has no link, and the refresh item is gone.
        assertNull(shadowOf(inApp).getOptionsMenu().findItem(R.id.refresh));

        var browser = classic(false);
        assertNull(shadowOf(browser).getOptionsMenu().findItem(R.id.refresh));
        page(browser).findViewById(R.id.title).performClick();
        var view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "m", view.getDataString());

        // channel + 1 has no entries, so the cursor arrives empty.
        var empty = Robolectric.buildActivity(RSSClassicContentActivity.class,
                intent(RSSClassicContentActivity.class, true).putExtra("CHANNELID", channel + 1)).setup().get();
        assertTrue(Start.idleUntil(() -> empty.pagerAdapter.getCursor() != null));
        assertNull(shadowOf(empty).getOptionsMenu().findItem(R.id.refresh));
    }

    @Test
    public void photoFlagsChangePageAndMenu() throws Exception {
        // The two runs use opposite flags, so each of the three flags is checked both on and off.
        for (boolean text : new boolean[]{true, false}) {
            var activity = photo(text, text, !text);
            assertEquals(text ? "Middle" : null, title(activity));
            var menu = shadowOf(activity).getOptionsMenu();
            assertEquals(text, menu.findItem(R.id.set_wallpaper).isVisible());
            assertEquals(!text, menu.findItem(R.id.download).isVisible());
        }
    }

    /** Robolectric's own shadow needs android.app.wallpaper (API 36), absent from this android-all. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Volatile because the activity's worker thread writes it and the test thread polls it.
         */
        static volatile Bitmap wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void setWallpaperGivesThePhotoOrShowsError() throws Exception {
        var activity = photo(false, true, true);
        // The field is static, so it is cleared before this test waits on it.
        WallpaperShadow.wallpaper = null;
        assertTrue(select(activity, R.id.set_wallpaper));
        assertTrue(Start.idleUntil(() -> WallpaperShadow.wallpaper != null));
        // The wallpaper is the decoded red.png, compared here by its top-left pixel.
        assertEquals(0xffe53935, WallpaperShadow.wallpaper.getPixel(0, 0));
        // Item 0 is Newest, whose missing.png gets a 404, so openStream fails and the toast
        // appears.
        activity.viewPager.setCurrentItem(0); // missing on the server
        select(activity, R.id.set_wallpaper);
        assertTrue(Start.idleUntil(() -> ShadowToast.showedToast(ctx.getString(R.string.error_loading_url))));
    }

    @Test
    public void downloadEnqueuesCurrentPhoto() throws Exception {
        var activity = photo(false, true, true);
        var downloads = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(select(activity, R.id.download));
        assertEquals(1, shadowOf(downloads).getRequestCount());
        var request = shadowOf(downloads).getRequest(0);
        assertEquals(base + "red.png", shadowOf(request).getUri().toString());
        // The destination is red.png under the public Pictures directory.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Pictures/red.png"));
    }
}
