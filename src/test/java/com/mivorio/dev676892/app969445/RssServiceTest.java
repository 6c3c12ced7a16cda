/*
 * Runs RssService end to end against a local HttpServer, which answers each path from the bodies
 * map. fetch() seeds a channel, starts the service with the same extras the app uses, and idles
 * first the service's own looper and then the main looper so that storing, broadcasts and toasts
 * have finished. stored() reads back the channel's title and entries for comparison. The tests
 * cover RSS 2.0 with media tags, Atom and RDF, dates converted to UTC, gzip bodies, updating
 * entries by link, removing old entries on request, and the toasts shown for fetch and parse
 * errors.
 */
package com.mivorio.dev676892.app969445;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {
    /**
     * Every RSS test fills %s with its items; the media namespace is declared so that
     * media:content and media:thumbnail parse.
     */
    private static final String RSS = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>News</title>%s</channel></rss>";
    private final Application app = RuntimeEnvironment.getApplication();
    /** Bodies by path; a path ending in .gz is sent with Content-Encoding: gzip, others give 404. */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 binds any free port; url() reads back the port actually chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] body = bodies.get(x.getRequestURI().getPath());
            if (x.getRequestURI().getPath().endsWith(".gz"))
                x.getResponseHeaders().add("Content-Encoding", "gzip");
            // Length -1 sends a response with no body, used for the 404 of an unknown path.
            x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                x.getResponseBody().write(body);
            // Closing the exchange completes the response, so the service's read can end.
            x.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String serve(String path, String xml) {
        bodies.put(path, xml.getBytes(StandardCharsets.UTF_8));
        return url(path);
    }

    private static String item(String title, String link) {
        return "<item><title>" + title + "</title><link>" + link + "</link></item>";
    }

    /** Runs RssService on url as the app starts it and returns the channel id. */
    static long fetch(String url, boolean removeOld) {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues channel = new ContentValues();
        channel.put("title", url);
        channel.put("link", url);
        long id = ContentUris.parseId(app.getContentResolver().insert(RssFeedContract.Channels.CONTENT_URI, channel));
        // MEDIA_SUPPORT makes the service store media links and thumbnails.
        // REMOVE_ITEMS_NOT_IN_FEED decides whether stored entries missing from the new feed are
        // deleted.
        Intent intent = new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", id)
                .putExtra("MEDIA_SUPPORT", true).putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeOld);
        ServiceController<RssService> service = Robolectric.buildService(RssService.class, intent).create();
        service.startCommand(0, 1);
        // The service handles its intent on its own looper, read from the mServiceLooper field.
        // That looper is idled first; the main looper is idled afterwards so the broadcasts and
        // toasts posted there run.
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        return id;
    }

    /** The channel's title, then its entries as title|link|pubdate|media_link|thumb. */
    private List<String> stored(long channelId) {
        List<String> rows = new ArrayList<>();
        // The channel's title is read after the fetch; the tests expect the feed's own title in
        // place of the URL that fetch() stored.
        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(RssFeedContract.Channels.CONTENT_URI, channelId),
                new String[]{"title"}, null, null, null);
        c.moveToFirst();
        rows.add(c.getString(0));
        c.close();
        c = app.getContentResolver().query(RssFeedContract.Entries.CONTENT_URI, new String[]{"title", "link", "pubdate", "media_link", "thumb"},
                "channel_id = ?", new String[]{String.valueOf(channelId)}, "_id");
        while (c.moveToNext())
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
        c.close();
        return rows;
    }

    @Test
    public void rssFeedIsStoredWithMediaAndProcessedIsBroadcast() {
        String url = serve("/rss", String.format(RSS, "<item><title>A</title><link>http://e.test/a</link>"
                + "<pubDate>Mon, 06 Sep 2021 16:45:00 GMT</pubDate><media:content url=\"http://e.test/a.jpg\" medium=\"image\"/>"
                + "<media:thumbnail url=\"http://e.test/a_t.jpg\"/></item>"
                // Feeds often carry a wrong day name (7 Sep 2021 was a Tuesday); the date still counts.
                + "<item><title>B</title><link>http://e.test/b</link><pubDate>Mon, 07 Sep 2021 09:00:00 +0200</pubDate></item>"
                + "<item><link>http://e.test/c</link></item>"));
        // A's GMT time is stored as it is. B's 09:00 at +0200 becomes 07:00 UTC. The third item
        // has no title and is stored with an empty one and no date. Only A has media, with the
        // content URL as media_link and the thumbnail URL as thumb.
        assertEquals(List.of("News", "A|http://e.test/a|2021-09-06 16:45:00.000|http://e.test/a.jpg|http://e.test/a_t.jpg",
                "B|http://e.test/b|2021-09-07 07:00:00.000|null|null", "|http://e.test/c|null|null|null"), stored(fetch(url, false)));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is FEED_PROCESSED for the fetched URL, which the screens use to end
        // their refresh.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.mivorio.dev676892.app969445.intent.action.FEED_PROCESSED", last.getAction());
        assertEquals(url, last.getStringExtra("URL"));
    }

    @Test
    public void atomAndRdfFeedsAreStored() {
        String atom = serve("/atom", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom</title>"
                + "<entry><title>A</title><link rel=\"alternate\" href=\"http://e.test/a\"/>"
                + "<link rel=\"enclosure\" type=\"image/png\" href=\"http://e.test/a.png\"/><updated>2021-09-06T16:45:00Z</updated></entry></feed>");
        String rdf = serve("/rdf", "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>Rdf</title></channel>"
                + "<item><title>R</title><link>http://e.test/r</link><dc:date>2021-09-06T18:45:00+02:00</dc:date></item></rdf:RDF>");
        // The alternate link becomes the entry link, and the image enclosure fills both media_link
        // and thumb.
        assertEquals(List.of("Atom", "A|http://e.test/a|2021-09-06 16:45:00.000|http://e.test/a.png|http://e.test/a.png"),
                stored(fetch(atom, false)));
        // The dc:date 18:45 at +02:00 is stored as 16:45 UTC.
        assertEquals(List.of("Rdf", "R|http://e.test/r|2021-09-06 16:45:00.000|null|null"), stored(fetch(rdf, false)));
    }

    @Test
    public void gzipBodyIsUnpacked() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(String.format(RSS, item("G", "http://e.test/g")).getBytes(StandardCharsets.UTF_8));
        }
        // The path ends in .gz, so the server adds Content-Encoding: gzip and the service must
        // unpack the body before parsing it.
        bodies.put("/feed.gz", bytes.toByteArray());
        assertEquals(List.of("News", "G|http://e.test/g|null|null|null"), stored(fetch(url("/feed.gz"), false)));
    }

    @Test
    public void refreshUpdatesByLinkAndRemovesOldEntriesOnlyWhenAsked() {
        String url = serve("/rss", String.format(RSS, item("A", "http://e.test/a") + item("B", "http://e.test/b")));
        fetch(url, false);
        serve("/rss", String.format(RSS, item("A2", "http://e.test/a")));
        // Without removal, the entry with the same link is updated in place to A2 and keeps its
        // _id order, and B stays.
        assertEquals(List.of("News", "A2|http://e.test/a|null|null|null", "B|http://e.test/b|null|null|null"), stored(fetch(url, false)));
        // With removal, B is deleted because the new feed no longer lists it.
        assertEquals(List.of("News", "A2|http://e.test/a|null|null|null"), stored(fetch(url, true)));
        // A fetch that fails, in the body or on the way, removes nothing.
        serve("/rss", "<rss><channel><item></channel></rss>");
        assertEquals(List.of("News", "A2|http://e.test/a|null|null|null"), stored(fetch(url, true)));
        // With the server stopped, the next fetch fails on the connection instead of in the body.
        server.stop(0);
        assertEquals(List.of("News", "A2|http://e.test/a|null|null|null"), stored(fetch(url, true)));
    }

    @Test
    public void fetchAndParseErrorsAreToasted() {
        // The .invalid name can never resolve, so the fetch fails at the host lookup.
        fetch("http://nonexistent.invalid/", false);
        assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        fetch(serve("/bad", "<rss><channel><item></channel></rss>"), false);
        assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
    }
}
