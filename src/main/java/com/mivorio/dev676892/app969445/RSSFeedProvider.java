/*
 * Serves the feed channels and their entries from a SQLite file, through five URI shapes. table()
 * maps each matched URI code to its table. For the channels/<id> and entries/<id> forms, withId
 * and withIdArgs add an "_id = ?" test whose argument is the URI's last segment. Writes go through
 * SQLiteContentProvider's *Internal methods on its db field, and they call addPendingUri with the
 * table's collection URI when rows change. Inserting a channel whose link is already stored
 * returns the stored row's URI instead of adding a second row.
 */
package com.mivorio.dev676892.app969445;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stores the feed channels and their entries for the URIs of RssFeedContract.
 */
public class RSSFeedProvider extends SQLiteContentProvider {
    /**
     * Used both to match incoming URIs and to build getType's MIME types.
     */
    private static final String AUTHORITY = "com.mivorio.dev676892.app969445.provider.RSSFeed";
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ENTRIES = 3;
    private static final int ENTRY_ID = 4;
    private static final int ENTRIES_LIST = 5;
    /**
     * An unmatched URI yields NO_MATCH, which table() turns into an IllegalArgumentException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "channels", CHANNELS);
        // "#" accepts only a numeric segment, so "channels/abc" does not match.
        MATCHER.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        MATCHER.addURI(AUTHORITY, "entries", ENTRIES);
        MATCHER.addURI(AUTHORITY, "entries/#", ENTRY_ID);
        // Reads the same entries table as "entries", with no id narrowing.
        MATCHER.addURI(AUTHORITY, "entrieslist", ENTRIES_LIST);
    }

    static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "rssfeed.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Because link is UNIQUE, a second plain insert of the same link would fail.
            // insertInternal looks the link up first and returns the existing row.
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT UNIQUE, last_update TEXT)");
            db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT, media_link TEXT, thumb TEXT, pubdate TEXT, _data TEXT, last_update TEXT)");
            // The index on (channel_id, link) serves lookups of an entry by channel and link.
            db.execSQL("CREATE INDEX entries_channel_link ON entries (channel_id, link)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public SQLiteOpenHelper createOpenHelper(Context context) {
        return new DatabaseHelper(context);
    }

    private static String table(int match) {
        switch (match) {
            case CHANNELS:
            case CHANNEL_ID:
                return "channels";
            case ENTRIES:
            case ENTRY_ID:
            case ENTRIES_LIST:
                return "entries";
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

    private static Uri tableUri(int match) {
        // Changes are reported on the collection URI, even when the write came through an id URI.
        return match == CHANNELS || match == CHANNEL_ID ? RssFeedContract.Channels.CONTENT_URI : RssFeedContract.Entries.CONTENT_URI;
    }

    /** Narrows the selection to the row of a channels/<id> or entries/<id> URI. */
    private static String withId(Uri uri, int match, String selection) {
        if (match != CHANNEL_ID && match != ENTRY_ID)
            return selection;
        // Example: entries/42 with selection "channel_id = ?" becomes "_id = ? AND (channel_id =
        // ?)". The parentheses keep an OR in the caller's selection from escaping the id test.
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] withIdArgs(Uri uri, int match, String[] selectionArgs) {
        if (match != CHANNEL_ID && match != ENTRY_ID)
            return selectionArgs;
        // The id goes first in the arguments because its "?" comes first in withId's clause.
        // Example: ["5"] becomes ["42", "5"].
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0)
            System.arraycopy(selectionArgs, 0, args, 1, count);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String table = table(match);
        if (sortOrder == null)
            sortOrder = table.equals("entries") ? "pubdate DESC, _id" : "_id";
        Cursor cursor = dbHelper.getReadableDatabase().query(table, projection, withId(uri, match, selection), withIdArgs(uri, match, selectionArgs), null, null, sortOrder);
        // The cursor watches the URI exactly as the caller asked for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        // Example: entries/7 gives
        // "vnd.android.cursor.item/vnd.com.mivorio.dev676892.app969445.provider.RSSFeed.entries".
        String kind = match == CHANNEL_ID || match == ENTRY_ID ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
        return kind + "vnd." + AUTHORITY + "." + table(match);
    }

    @Override
    public Uri insertInternal(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        String table = table(match);
        // A channel insert without a link skips the lookup and inserts directly.
        if (table.equals("channels") && values.containsKey("link")) {
            // One row per feed address: a known link gives the stored row back.
            Cursor existing = db.query("channels", new String[]{"_id"}, "link = ?", new String[]{values.getAsString("link")}, null, null, null);
            try {
                // Returning here writes nothing and records no pending URI; the other values
                // passed with this call are not applied.
                if (existing.moveToFirst())
                    return ContentUris.withAppendedId(RssFeedContract.Channels.CONTENT_URI, existing.getLong(0));
            } finally {
                existing.close();
            }
        }
        // insertOrThrow throws an SQLException on a constraint failure instead of returning -1.
        long id = db.insertOrThrow(table, null, values);
        addPendingUri(tableUri(match));
        return ContentUris.withAppendedId(tableUri(match), id);
    }

    @Override
    public int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = db.update(table(match), values, withId(uri, match, selection), withIdArgs(uri, match, selectionArgs));
        // URIs are recorded only when at least one row changed; the same holds in deleteInternal.
        if (count > 0)
            addPendingUri(tableUri(match));
        return count;
    }

    @Override
    public int deleteInternal(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = db.delete(table(match), withId(uri, match, selection), withIdArgs(uri, match, selectionArgs));
        if (count > 0)
            addPendingUri(tableUri(match));
        return count;
    }
}
