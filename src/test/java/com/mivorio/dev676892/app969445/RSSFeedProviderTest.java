/*
 * Tests the RSS content provider through the ContentResolver. Channels are kept unique by link
 * across insert and bulkInsert, and applyBatch fills back-references and undoes the whole batch
 * when any operation fails. rows() reads the requested columns of a URI in _id order, as strings
 * joined with |, for comparing against simple lists.
 */
package com.mivorio.dev676892.app969445;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RSSFeedProviderTest {
    private static final String AUTHORITY = "com.mivorio.dev676892.app969445.provider.RSSFeed";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues channel(String title, String link) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("link", link);
        return values;
    }

    /** The rows of uri, each as its columns joined by |. */
    private List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // Sorting by _id gives insertion order. The first requested column always starts the row,
        // so callers pass at least one column.
        Cursor c = resolver.query(uri, columns, null, null, "_id");
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder(c.getString(0));
            for (int i = 1; i < columns.length; i++)
                row.append('|').append(c.getString(i));
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    @Test
    public void channelLinkIsStoredOnce() {
        Uri first = resolver.insert(RssFeedContract.Channels.CONTENT_URI, channel("One", "http://e.test/1"));
        // A second insert with an existing link returns the first row's Uri instead of adding a
        // row, and keeps its title "One".
        assertEquals(first, resolver.insert(RssFeedContract.Channels.CONTENT_URI, channel("Again", "http://e.test/1")));
        // The count is 2 although one of the two values repeats an existing link.
        assertEquals(2, resolver.bulkInsert(RssFeedContract.Channels.CONTENT_URI,
                new ContentValues[]{channel("Again", "http://e.test/1"), channel("Two", "http://e.test/2")}));
        assertEquals(List.of("One", "Two"), rows(RssFeedContract.Channels.CONTENT_URI, "title"));
        // The row Uri returned by insert addresses just that channel.
        assertEquals(List.of("One"), rows(first, "title"));
    }

    @Test
    public void applyBatchStoresEntryForNewChannelAndRollsBackWhole() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RssFeedContract.Channels.CONTENT_URI).withValues(channel("C", "http://e.test/c")).build());
        ops.add(ContentProviderOperation.newInsert(RssFeedContract.Entries.CONTENT_URI).withValue("title", "E")
                .withValueBackReference("channel_id", 0).build());
        ContentProviderResult[] results = resolver.applyBatch(AUTHORITY, ops);
        assertEquals(List.of("E|" + ContentUris.parseId(results[0].uri)), rows(results[1].uri, "title", "channel_id"));
        // A failing operation undoes the whole batch, as FeedUpdater relies on.
        ops.add(ContentProviderOperation.newUpdate(RssFeedContract.Entries.CONTENT_URI).withSelection("_id < 0", null)
                .withValue("title", "X").withExpectedCount(1).build());
        assertThrows(OperationApplicationException.class, () -> resolver.applyBatch(AUTHORITY, ops));
        // Only the first batch's entry remains: the second run's entry insert was undone along
        // with the failed update.
        assertEquals(List.of("E"), rows(RssFeedContract.Entries.CONTENT_URI, "title"));
    }
}
