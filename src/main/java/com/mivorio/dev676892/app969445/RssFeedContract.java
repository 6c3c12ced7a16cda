/*
 * Holds the content URIs of the RSS feed provider: one for channels and two for entries, where
 * "entrieslist" is a separate path under the same authority. Both nested classes take their _ID
 * and _COUNT column names from BaseColumns.
 */
package com.mivorio.dev676892.app969445;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RssFeedContract {

    public static final class Channels implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev676892.app969445.provider.RSSFeed/channels");
    }

    public static final class Entries implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev676892.app969445.provider.RSSFeed/entries");
        public static final Uri LIST_CONTENT_URI = Uri.parse("content://com.mivorio.dev676892.app969445.provider.RSSFeed/entrieslist");
    }

}
