/*
 * Stand-in for the outside XML parsing library that RssService calls under shortened names: a
 * parser that walks a document with the platform's SAX parser and calls the handlers whose path
 * matches the current element. Setting e to false stops a parse under way.
 */
package com.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class a_2<T> {
    /** Makes the SAX parsers; element paths are built from the qualified names as written. */
    private static final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

    public volatile boolean e = true;
    private final com.a.a.a.b<T>[] handlers;

    public a_2(com.a.a.a.b<T>[] handlers) {
        this.handlers = handlers;
    }

    private static final class Stopped extends SAXException {
    }

    public void a(InputStream in, final T target) throws b, IOException {
        e = true;
        DefaultHandler saxHandler = new DefaultHandler() {
            private final StringBuilder path = new StringBuilder();
            private final List<StringBuilder> texts = new ArrayList<>();

            /** External DTDs (RSS 0.91's) are read as empty, as on a device, not fetched. */
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                if (!e)
                    throw new Stopped();
                path.append('/').append(qName);
                texts.add(new StringBuilder());
                String current = path.toString();
                for (com.a.a.a.b<T> handler : handlers)
                    if (handler.path.equals(current))
                        handler.start(attributes, target);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                texts.get(texts.size() - 1).append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (!e)
                    throw new Stopped();
                String current = path.toString();
                String text = texts.remove(texts.size() - 1).toString();
                for (com.a.a.a.b<T> handler : handlers)
                    if (handler.path.equals(current))
                        handler.end(text, target);
                path.setLength(path.length() - qName.length() - 1);
            }
        };
        try {
            saxParserFactory.newSAXParser().parse(in, saxHandler);
        } catch (Stopped stopped) {
            // e was set to false: the parse ends quietly.
        } catch (SAXException ex) {
            throw new b(ex.getMessage(), ex);
        } catch (ParserConfigurationException ex) {
            throw new b(ex.getMessage(), ex);
        }
    }
}
