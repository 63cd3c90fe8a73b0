/*
 * Base class for SAX sub-handlers that gather element text into text. A subclass starts collecting
 * by setting text to an empty string in onStartElement, and appendText adds characters only while
 * text is not null.
 */
package com.prilano.feed;

import org.xml.sax.Attributes;

abstract class XmlTextHandler {
    protected String text;

    public final void appendText(char[] characters, int start, int length) {
        if (text != null) {
            text += new String(characters, start, length);
        }
    }

    public abstract void onStartElement(String localName, Attributes attributes, VideoItem item);

    public abstract boolean onEndElement(String localName, VideoItem item);
}
