/*
 * Collects the text of a name element and stores it as the item's author, and tells the caller
 * when the author block has ended.
 */
package com.prilano.feed;

import org.xml.sax.Attributes;

final class AuthorNameHandler extends XmlTextHandler {
    AuthorNameHandler() {
    }

    @Override
    public final void onStartElement(String localName, Attributes attributes, VideoItem item) {
        if ("name".equals(localName)) {
            text = "";
        }
    }

    @Override
    public final boolean onEndElement(String localName, VideoItem item) {
        boolean result = true;
        if ("author".equals(localName)) {
            // Returning false at the end of author tells the caller to stop routing events to this
            // handler; true keeps it active.
            result = false;
        } else if ("name".equals(localName)) {
            item.setAuthor(text);
            text = null;
        }
        return result;
    }
}
