/*
 * Downloads one feed per incoming intent on the IntentService worker thread and feeds it to a
 * FeedUpdater built on the content resolver. onHandleIntent reads the channel id and URL from the
 * extras, broadcasts FEED_STARTING and records the refresh time in preferences. It then fetches
 * the URL over HTTP with gzip decoding, registers FeedParser handlers for the formats it detects,
 * and passes the stream and updater to currentParser.a. Afterwards it finishes the update, may
 * delete stale rows of the channel, and broadcasts FEED_PROCESSED once activeFeedCount is back to
 * zero. Failures caught on the way become toasts posted through the main-thread handler.
 */
package com.mivorio.dev676892.app969445;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService
{
    /**
     * Stays -1 until an intent with extras arrives; after that getLong gives 0 when CHANNEL_ID is
     * missing.
     */
    private long channelId = -1L;
    private String url = "";
    /** Held strongly, so a garbage collection during a fetch cannot lose the error toast. */
    private Handler handler = null;
    private FeedUpdater feedUpdater = null;
    /**
     * Static, so onDestroy can reach the parser made by the running onHandleIntent; it is replaced
     * for each fetch and set to null at the end of each intent.
     */
    private static com.a.a.a_2<FeedUpdater> currentParser;
    private FeedParser feedParser = new FeedParser();
    /**
     * Raised before a fetch and lowered after finishUpdate; FEED_PROCESSED is sent only when it
     * reads zero at the end of a handled intent.
     */
    private static int activeFeedCount = 0;

    /**
     * skip() keeps going until n bytes are passed. When the wrapped stream skips 0, one byte is
     * read to tell a stall from end of stream. For example, with n=10, skips of 4 and then 0
     * followed by a successful read give skipped=5, and the loop goes on. It returns less than n
     * only at end of stream.
     */
    static final class SkippingInputStream extends FilterInputStream
    {
        public SkippingInputStream(InputStream in)
        {
            super(in);
        }

        @Override
        public final long skip(long n) throws IOException
        {
            long skipped = 0L;
            while (skipped < n)
            {
                long step = this.in.skip(n - skipped);
                if (step == 0L)
                {
                    // read() here is FilterInputStream.read, which takes one byte from the wrapped
                    // stream; that byte counts as one skipped.
                    if (read() < 0)
                        break;
                    step = 1L;
                }
                skipped += step;
            }
            return skipped;
        }
    }

    public RssService()
    {
        super("RssService");
    }

    /**
     * If the handler is unset, the message is dropped.
     */
    private void showToast(String message)
    {
        // Posting runs Toast.makeText on the thread that created the handler, not on the worker
        // thread running onHandleIntent.
        if (handler != null)
            handler.post(new ToastRunnable(message));
    }

    private final class ToastRunnable implements Runnable
    {
        String message;

        public ToastRunnable(String string)
        {
            message = string;
        }

        public final void run()
        {
            Toast.makeText(RssService.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void onCreate()
    {
        super.onCreate();
        // Service onCreate runs on the main thread, so this handler is bound to the main looper,
        // while onHandleIntent later runs on the worker thread.
        handler = new Handler();
    }

    public void onDestroy()
    {
        // Clears the e flag on any parser still held and drops the static reference before the
        // base service shuts down.
        if (currentParser != null)
        {
            currentParser.e = false;
            currentParser = null;
        }
        super.onDestroy();
    }

    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = null;
        boolean mediaSupport = false;
        boolean flickrActivity = false;
        HttpResponse response = null;
        InputStream inputStream = null;
        Header contentEncoding = null;
        PushbackInputStream fixedInputStream = null;
        String lastUpdate = null;
        extras = intent.getExtras();
        url = "";
        // With no extras, nothing is fetched, nothing is broadcast and the counter is untouched.
        if (extras != null)
        {
            channelId = extras.getLong("CHANNEL_ID");
            url = extras.getString("URL");
            mediaSupport = extras.getBoolean("MEDIA_SUPPORT");
            flickrActivity = extras.getBoolean("FLICKR_ACTIVITY", false);
            Intent broadcastIntent = new Intent();
            // This broadcast carries the URL and STARTING=true; FEED_PROCESSED later carries
            // STARTING=false.
            broadcastIntent.setAction("com.mivorio.dev676892.app969445.intent.action.FEED_STARTING");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("URL", url);
            broadcastIntent.putExtra("STARTING", true);
            sendBroadcast(broadcastIntent);
            ++activeFeedCount;
            // Taken before the download and saved under the channel id, so the refresh date is
            // stored even when the fetch fails; it is also the cut-off for the stale-row delete at
            // the end.
            lastUpdate = RssDates.currentDateString();
            // Set only once the whole body has been parsed; old items are removed only then.
            boolean feedRead = false;
            String key = String.valueOf(channelId);
            SharedPreferences prefs = getSharedPreferences("com.mivorio.dev676892.app969445.RssRefreshDates", MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putString(key, lastUpdate);
                    // commit() writes synchronously on this worker thread, and its result is
                    // ignored.
                    editor.commit();
                }
            }
            // This path does not sniff the format and registers only an RssParser; its FeedUpdater
            // gets media support true and the fourth flag false, whatever MEDIA_SUPPORT holds.
            if (flickrActivity)
            {
                ContentResolver contentResolver = getContentResolver();
                feedUpdater = new FeedUpdater(contentResolver, channelId, true, false);
                feedUpdater.startUpdate();

                // A JVM-wide system property; the other path overwrites it with its own string and
                // also sets http.useragent on the client params.
                System.setProperty("httpclient.useragent", "com.mivorio.dev676892.app969445");
                HttpClient httpclient = new DefaultHttpClient();
                HttpParams params = httpclient.getParams();
                try
                {
                    HttpGet httpGet = new HttpGet(url);
                    // 10000 ms, so a read stalled for ten seconds ends in an IOException and a
                    // toast; with redirects off, the body of a 3xx response is read as is.
                    params.setParameter("http.socket.timeout", new Integer(10000));
                    HttpClientParams.setRedirecting(params, false);
                    response = httpclient.execute(httpGet);
                    inputStream = response.getEntity().getContent();
                    contentEncoding = response.getFirstHeader("Content-Encoding");
                    // Only a Content-Encoding of gzip, in any letter case, is unwrapped; other
                    // encodings reach the parser unchanged.
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
                    {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                    try
                    {
                        fixedInputStream = new PushbackInputStream(inputStream, 1024);
                        ArrayList parsers = new ArrayList();
                        feedParser.addHandlers(parsers, new FeedParser.RssParser(true), true, false);
                        currentParser = new com.a.a.a_2<>((com.a.a.a.b[]) parsers.toArray(new com.a.a.a.b[parsers.size()]));
                        currentParser.a(fixedInputStream, feedUpdater);
                        feedRead = true;
                    }
                    catch (com.a.a.b doe)
                    {
                        showToast(getString(R.string.error_parsing_xml));
                    }
                    catch (Exception exception)
                    {
                        // Other failures while reading the feed are shown as a read error
                        showToast(getString(R.string.error_parsing_xml));
                    }
                    finally
                    {
                        if (fixedInputStream != null)
                            fixedInputStream.close();
                        inputStream.close();
                    }
                }
                catch (UnknownHostException e)
                {
                    // UnknownHostException is a subclass of IOException, so Java requires its
                    // catch to come first, and that order gives it its own message.
                    showToast(getString(R.string.unable_to_resolve_host));
                }
                catch (IOException e)
                {
                    showToast(e.getMessage());
                }
                catch (IllegalArgumentException e)
                {
                    showToast(e.getMessage());
                }
                catch (IllegalStateException e)
                {
                    showToast(getString(R.string.invalid_url_unable_to_process_data));
                }

            }
            else
            {
                ContentResolver contentResolver = getContentResolver();
                feedUpdater = new FeedUpdater(contentResolver, channelId, mediaSupport,
                        url != null && !url.equals("") && url.contains("www.pinterest.com"));
                feedUpdater.startUpdate();

                System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev676892.app969445)");
                HttpClient httpclient = new DefaultHttpClient();
                HttpParams params = httpclient.getParams();
                try
                {
                    HttpGet httpGet = new HttpGet(url);
                    params.setParameter("http.socket.timeout", new Integer(10000));
                    params.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev676892.app969445)");
                    HttpClientParams.setRedirecting(params, false);
                    response = httpclient.execute(httpGet);
                    inputStream = response.getEntity().getContent();
                    contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
                    {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                    try
                    {
                        // Skips that go past the pushback buffer reach SkippingInputStream, which
                        // keeps skipping until the count is met or the stream ends.
                        SkippingInputStream skippingInputStream = new SkippingInputStream(inputStream);
                        fixedInputStream = new PushbackInputStream(skippingInputStream, 1024);
                        byte[] buffer = new byte[1024];
                        // A single read fills at most 1024 bytes and may return fewer; only those
                        // bytes can hold the sniffed tags, and the rest of the buffer stays zero.
                        int n = fixedInputStream.read(buffer);
                        String testString = new String(buffer);
                        boolean containsRDF = testString.contains("<rdf:RDF");
                        boolean containsAtom = testString.contains("<feed");
                        boolean containsRSS = testString.contains("<rss");
                        // Pushing the n bytes back lets the parser start at the first byte of the
                        // body, and the 1024-byte pushback size matches the buffer, so unread
                        // fits; for n of -1 or 0 nothing is pushed back.
                        if (n > 0)
                            fixedInputStream.unread(buffer, 0, n);
                        // When no marker is found, such as for an HTML page or a root tag after
                        // byte 1024, both the RSS and Atom handlers are registered.
                        if (!containsRDF && !containsAtom && !containsRSS)
                        {
                            containsRSS = true;
                            containsAtom = true;
                        }
                        ArrayList parsers = new ArrayList();
                        // The tests are not exclusive: a body with both <rss and <feed gets both
                        // sets, in the order RDF, then RSS, then Atom.
                        if (containsRDF)
                        {
                            feedParser.addHandlers(parsers, new FeedParser.RdfChannelParser(), mediaSupport, true);
                            feedParser.addHandlers(parsers, new FeedParser.RdfItemsParser(), mediaSupport, true);
                        }
                        if (containsRSS)
                        {
                            feedParser.addHandlers(parsers, new FeedParser.RssParser(mediaSupport), mediaSupport, true);
                        }
                        if (containsAtom)
                        {
                            feedParser.addHandlers(parsers, new FeedParser.AtomParser(), mediaSupport, true);
                        }
                        currentParser = new com.a.a.a_2<>((com.a.a.a.b[]) parsers.toArray(new com.a.a.a.b[parsers.size()]));
                        currentParser.a(fixedInputStream, feedUpdater);
                        feedRead = true;
                    }
                    catch (com.a.a.b doe)
                    {
                        showToast(getString(R.string.error_parsing_xml));
                    }
                    catch (Exception exception)
                    {
                        // Other failures while reading the feed are shown as a read error
                        showToast(getString(R.string.error_parsing_xml));
                    }
                    finally
                    {
                        if (fixedInputStream != null)
                            fixedInputStream.close();
                        inputStream.close();
                    }
                }
                catch (UnknownHostException e)
                {
                    showToast(getString(R.string.unable_to_resolve_host));
                }
                catch (IOException e)
                {
                    showToast(e.getMessage());
                }
                catch (IllegalArgumentException e)
                {
                    showToast(e.getMessage());
                }
                catch (IllegalStateException e)
                {
                    showToast(getString(R.string.invalid_url_unable_to_process_data));
                }
            }
            // Reached after a parse failure too, when the exception was one caught above; it pairs
            // with the startUpdate of the branch taken.
            feedUpdater.finishUpdate();
            --activeFeedCount;
            // Deletion needs both a completed parse and the REMOVE_ITEMS_NOT_IN_FEED extra, so a
            // failed fetch leaves the channel's rows in place.
            if (feedRead && extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false))
            {
                // Delete all database items for this feed that were not updated this time
                ContentResolver cr = getContentResolver();
                // Removes rows of this channel whose last_update is below the lastUpdate string
                // taken at the start; both values go in as selection args, not into the SQL text.
                String select = "channel_id= ? AND last_update < ?";
                String[] selectArgs = new String[]{String.valueOf(channelId), lastUpdate};
                cr.delete(RssFeedContract.Entries.CONTENT_URI, select, selectArgs);
            }
            if (activeFeedCount == 0)
            {
                Intent finishedIntent = new Intent();
                finishedIntent.setAction("com.mivorio.dev676892.app969445.intent.action.FEED_PROCESSED");
                finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                finishedIntent.putExtra("URL", url);
                finishedIntent.putExtra("STARTING", false);
                sendBroadcast(finishedIntent);
            }
            if (currentParser != null)
            {
                // Release the current parser
                currentParser = null;
            }
        }
    }

}
