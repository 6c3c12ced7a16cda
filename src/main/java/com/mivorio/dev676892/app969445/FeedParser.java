/*
 * Builds, for each feed format, a list of b handlers, each made for one absolute element path such
 * as "/rss/channel/item/title". The handlers pass what they find to a FeedUpdater: the channel
 * title, the start and end of each entry, its column values and dates, and its image and thumbnail
 * urls. addHandlers takes the chosen Parser's text handlers and, only with mediaSupport, its media
 * handlers. The FeedUpdater keeps the first value of each column, so the order of elements in a
 * feed decides between handlers for the same column.
 */
package com.mivorio.dev676892.app969445;

import org.xml.sax.Attributes;

import java.util.List;

import com.a.a.a.b;

/**
 * The element handlers for RSS 2.0, Atom and RDF (RSS 1.0) feeds, which hand the channel's title
 * and each entry to a FeedUpdater.
 */
public class FeedParser {

    /** One feed format: its handlers for titles, links and dates, text, and images. */
    public abstract static class Parser {
        /**
         * includeText tells whether the description, summary and content columns get handlers.
         */
        abstract void addHandlers(List<b<FeedUpdater>> handlers, boolean includeText);

        /**
         * Adds nothing unless a format overrides it; RdfChannelParser keeps it empty, so an RDF
         * channel gets no image handlers.
         */
        void addMediaHandlers(List<b<FeedUpdater>> handlers) {
        }
    }

    /**
     * Adds the parser's handlers to the list; image handlers only with mediaSupport, and the
     * summary, description and content handlers only with includeText.
     */
    @SuppressWarnings("unchecked")
    public void addHandlers(List handlers, Parser parser, boolean mediaSupport, boolean includeText) {
        parser.addHandlers(handlers, includeText);
        if (mediaSupport)
            parser.addMediaHandlers(handlers);
    }

    static b<FeedUpdater> channelTitle(String path) {
        return new b<FeedUpdater>(path) {
            @Override
            public void end(String text, FeedUpdater updater) {
                updater.setChannelTitle(text);
            }
        };
    }

    /**
     * The start override opens a fresh entry in the updater and the end override writes it. Values
     * given outside that span are dropped by setEntryValue.
     */
    static b<FeedUpdater> entry(String path) {
        return new b<FeedUpdater>(path) {
            @Override
            public void start(Attributes attributes, FeedUpdater updater) {
                updater.startEntry();
            }

            @Override
            public void end(String text, FeedUpdater updater) {
                updater.endEntry();
            }
        };
    }

    static b<FeedUpdater> value(String path, final String column) {
        return new b<FeedUpdater>(path) {
            @Override
            public void end(String text, FeedUpdater updater) {
                updater.setEntryValue(column, text);
            }
        };
    }

    /**
     * FeedUpdater.setPubDate parses the text through RssDates. Text it cannot parse leaves pubdate
     * unset, so a later date element of the same entry, such as dc:date after an unparseable
     * pubDate, can still fill it.
     */
    static b<FeedUpdater> date(String path) {
        return new b<FeedUpdater>(path) {
            @Override
            public void end(String text, FeedUpdater updater) {
                updater.setPubDate(text);
            }
        };
    }

    /** RSS's description and content:encoded, in both RSS 2.0 and RDF items. */
    static void addItemText(List<b<FeedUpdater>> handlers, String item) {
        handlers.add(value(item + "/description", "description"));
        handlers.add(value(item + "/content:encoded", "content"));
    }

    /**
     * A medium attribute decides on its own; without one, a missing type or a type starting with
     * "image/" counts as an image. For example, medium="image" with type="video/mp4" passes, while
     * type="audio/mpeg" with no medium fails.
     */
    static boolean isImage(Attributes attributes) {
        String type = attributes.getValue("type");
        String medium = attributes.getValue("medium");
        return medium != null ? medium.equals("image") : type == null || type.startsWith("image/");
    }

    /** An element whose url attribute (or href, for Atom links) names an image or a thumbnail. */
    static b<FeedUpdater> image(String path, final String attribute, final boolean thumbnail) {
        return new b<FeedUpdater>(path) {
            @Override
            public void start(Attributes attributes, FeedUpdater updater) {
                String url = attributes.getValue(attribute);
                // Skips elements with no url attribute or a non-image type. An href, as on Atom
                // links, also needs rel="enclosure", so alternate links never become images.
                if (url == null || !isImage(attributes) || (attribute.equals("href") && !"enclosure".equals(attributes.getValue("rel"))))
                    return;
                if (thumbnail)
                    updater.setThumbnail(url);
                else
                    updater.setImage(url);
            }
        };
    }

    /** RSS 2.0; with mediaSupport it also reads the Media RSS elements beside enclosures. */
    public static class RssParser extends Parser {
        private static final String ITEM = "/rss/channel/item";
        private final boolean mediaSupport;

        public RssParser(boolean mediaSupport) {
            this.mediaSupport = mediaSupport;
        }

        @Override
        void addHandlers(List<b<FeedUpdater>> handlers, boolean includeText) {
            handlers.add(channelTitle("/rss/channel/title"));
            handlers.add(entry(ITEM));
            handlers.add(value(ITEM + "/title", "title"));
            handlers.add(value(ITEM + "/link", "link"));
            handlers.add(date(ITEM + "/pubDate"));
            handlers.add(date(ITEM + "/dc:date"));
            if (includeText)
                addItemText(handlers, ITEM);
        }

        @Override
        void addMediaHandlers(List<b<FeedUpdater>> handlers) {
            // Enclosures are read whenever FeedParser.addHandlers has media support. The
            // media:content and media:thumbnail elements, both directly under the item and inside
            // a media:group, also need this parser's own mediaSupport.
            handlers.add(image(ITEM + "/enclosure", "url", false));
            if (mediaSupport) {
                for (String group : new String[]{ITEM, ITEM + "/media:group"}) {
                    handlers.add(image(group + "/media:content", "url", false));
                    handlers.add(image(group + "/media:thumbnail", "url", true));
                }
            }
        }
    }

    /** The channel of an RDF (RSS 1.0) feed. */
    public static class RdfChannelParser extends Parser {
        @Override
        void addHandlers(List<b<FeedUpdater>> handlers, boolean includeText) {
            // Only the channel title; RdfItemsParser reads the RDF items under /rdf:RDF/item,
            // outside the channel element.
            handlers.add(channelTitle("/rdf:RDF/channel/title"));
        }
    }

    /** The items of an RDF (RSS 1.0) feed, which stand beside its channel. */
    public static class RdfItemsParser extends Parser {
        private static final String ITEM = "/rdf:RDF/item";

        @Override
        void addHandlers(List<b<FeedUpdater>> handlers, boolean includeText) {
            handlers.add(entry(ITEM));
            handlers.add(value(ITEM + "/title", "title"));
            handlers.add(value(ITEM + "/link", "link"));
            handlers.add(date(ITEM + "/dc:date"));
            if (includeText)
                addItemText(handlers, ITEM);
        }

        @Override
        void addMediaHandlers(List<b<FeedUpdater>> handlers) {
            handlers.add(image(ITEM + "/media:content", "url", false));
            handlers.add(image(ITEM + "/media:thumbnail", "url", true));
        }
    }

    /** Atom; an entry's image is its enclosure link. */
    public static class AtomParser extends Parser {
        private static final String ENTRY = "/feed/entry";

        @Override
        void addHandlers(List<b<FeedUpdater>> handlers, boolean includeText) {
            handlers.add(channelTitle("/feed/title"));
            handlers.add(entry(ENTRY));
            handlers.add(value(ENTRY + "/title", "title"));
            // The link is read from the href attribute when the element starts, and only for a
            // link with no rel or rel="alternate". A second such link is dropped, because the
            // first link value stays.
            handlers.add(new b<FeedUpdater>(ENTRY + "/link") {
                @Override
                public void start(Attributes attributes, FeedUpdater updater) {
                    String rel = attributes.getValue("rel");
                    if (rel == null || rel.equals("alternate"))
                        updater.setEntryValue("link", attributes.getValue("href"));
                }
            });
            handlers.add(date(ENTRY + "/published"));
            handlers.add(date(ENTRY + "/updated"));
            if (includeText) {
                // Atom's summary goes straight to the summary column, so FeedUpdater.endEntry does
                // not derive one from a description for these entries.
                handlers.add(value(ENTRY + "/summary", "summary"));
                handlers.add(value(ENTRY + "/content", "content"));
            }
        }

        @Override
        void addMediaHandlers(List<b<FeedUpdater>> handlers) {
            handlers.add(image(ENTRY + "/link", "href", false));
        }
    }
}
