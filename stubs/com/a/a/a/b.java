/*
 * Stand-in for the outside XML parsing library that RssService calls under shortened names: a
 * handler bound to one element path, such as "/rss/channel/item/title". The parser calls start
 * when such an element opens and end with its text when it closes.
 */
package com.a.a.a;

import org.xml.sax.Attributes;

public abstract class b<T> {
    public final String path;

    protected b(String path) {
        this.path = path;
    }

    public void start(Attributes attributes, T target) {
    }

    public void end(String text, T target) {
    }
}
