/*
 * Turns parser callbacks into provider operations. startUpdate takes the refresh time; startEntry
 * and endEntry bracket each entry, while setEntryValue, setPubDate, setImage and setThumbnail fill
 * it. endEntry queues an update of the stored row with the same channel and link, or else an
 * insert. Operations go out in batches of BATCH_SIZE, and finishUpdate must end the run so that
 * the last partial batch is written.
 */
package com.mivorio.dev676892.app969445;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes what the feed handlers find into the provider: the channel's title and each entry,
 * updating an entry already stored for the channel under the same link. Every entry written
 * carries the refresh time taken by startUpdate as its last_update.
 */
public class FeedUpdater {
    private static final int BATCH_SIZE = 50;
    /**
     * Captures the src of the first img tag, quoted with either kind of quote; it is used only for
     * pinterest channels.
     */
    private static final Pattern FIRST_IMAGE = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private final ContentResolver resolver;
    private final long channelId;
    private final boolean mediaSupport;
    private final boolean pinterest;
    private final ArrayList<ContentProviderOperation> pending = new ArrayList<>();
    private String updateTime;
    private ContentValues entry;
    private String image;
    private String thumbnail;

    public FeedUpdater(ContentResolver resolver, long channelId, boolean mediaSupport, boolean pinterest) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.mediaSupport = mediaSupport;
        this.pinterest = pinterest;
    }

    public void startUpdate() {
        updateTime = RssDates.currentDateString();
    }

    /**
     * Blank titles are ignored; the rename is queued and reaches the provider with the next flush.
     */
    public void setChannelTitle(String title) {
        if (title != null && !title.trim().equals(""))
            pending.add(ContentProviderOperation.newUpdate(RssFeedContract.Channels.CONTENT_URI)
                    .withSelection("_id = ?", new String[]{String.valueOf(channelId)})
                    .withValue("title", title.trim()).build());
    }

    public void startEntry() {
        entry = new ContentValues();
        image = null;
        thumbnail = null;
    }

    /** The first value given for a column stays. */
    public void setEntryValue(String column, String value) {
        // Values that arrive outside an entry are dropped, because entry is null before the first
        // startEntry and after each endEntry. Blank values are dropped too, and kept values are
        // trimmed.
        if (entry != null && value != null && !entry.containsKey(column) && !value.trim().equals(""))
            entry.put(column, value.trim());
    }

    public void setPubDate(String text) {
        Date date = RssDates.parseDate(text);
        if (date != null)
            setEntryValue("pubdate", RssDates.format(date));
    }

    /**
     * Only the first image of an entry is kept; startEntry resets both urls.
     */
    public void setImage(String url) {
        if (image == null)
            image = url;
    }

    public void setThumbnail(String url) {
        if (thumbnail == null)
            thumbnail = url;
    }

    public void endEntry() {
        ContentValues values = entry;
        entry = null;
        if (values == null)
            return;
        String description = values.getAsString("description");
        if (!values.containsKey("summary") && description != null)
            values.put("summary", Html.fromHtml(description).toString().replace('\uFFFC', ' ').trim());
        if (pinterest) {
            // For pinterest channels the image is the first img src of the description, replacing
            // anything the media handlers found, and the thumbnail is cleared. For example, a
            // description holding <img src='a.jpg'> puts a.jpg in both media_link and thumb.
            Matcher matcher = FIRST_IMAGE.matcher(description != null ? description : "");
            image = matcher.find() ? matcher.group(1) : null;
            thumbnail = null;
        }
        if (mediaSupport && (image != null || thumbnail != null)) {
            // Each url falls back to the other, so a single url fills both columns.
            values.put("media_link", image != null ? image : thumbnail);
            values.put("thumb", thumbnail != null ? thumbnail : image);
        }
        // The screens read title and link as text: an entry without them stores them empty.
        for (String column : new String[]{"title", "link"})
            if (!values.containsKey(column))
                values.put(column, "");
        values.put("channel_id", channelId);
        values.put("last_update", updateTime);
        long id = -1;
        // An entry with an empty link is always inserted, since it cannot be matched to a stored
        // row.
        if (!values.getAsString("link").equals("")) {
            Cursor cursor = resolver.query(RssFeedContract.Entries.CONTENT_URI, new String[]{"_id"}, "channel_id = ? AND link = ?",
                    new String[]{String.valueOf(channelId), values.getAsString("link")}, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    id = cursor.getLong(0);
                cursor.close();
            }
        }
        if (id >= 0)
            pending.add(ContentProviderOperation.newUpdate(RssFeedContract.Entries.CONTENT_URI)
                    .withSelection("_id = ?", new String[]{String.valueOf(id)}).withValues(values).build());
        else
            pending.add(ContentProviderOperation.newInsert(RssFeedContract.Entries.CONTENT_URI).withValues(values).build());
        if (pending.size() >= BATCH_SIZE)
            flush();
    }

    private void flush() {
        if (pending.isEmpty())
            return;
        try {
            // A copy is handed over because the list is cleared in finally, whether or not the
            // batch succeeded.
            resolver.applyBatch("com.mivorio.dev676892.app969445.provider.RSSFeed", new ArrayList<>(pending));
        } catch (Exception e) {
            // A batch that fails is rolled back whole; the next refresh writes it again.
        } finally {
            pending.clear();
        }
    }

    /** Writes what is left. */
    public void finishUpdate() {
        flush();
    }
}
