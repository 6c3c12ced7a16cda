/*
 * Stand-in for the outside XML parsing library that RssService calls under shortened names: the
 * error thrown when a document is not well-formed XML.
 */
package com.a.a;

public class b extends Exception {
    public b(String message, Throwable cause) {
        super(message, cause);
    }
}
