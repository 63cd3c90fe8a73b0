/*
 * Fills a VideoItem from the elements inside a media:group block of a SAX feed. Duration and
 * thumbnail come from attributes at element start. Title, description and video id come from text
 * collected between start and end. Element names are matched with their prefixes included.
 */
package com.prilano.feed;

import org.xml.sax.Attributes;

import com.prilano.log.Log;

final class MediaHandler extends XmlTextHandler {
    MediaHandler() {

    }

    @Override
    public final void onStartElement(String qName, Attributes attributes, VideoItem item) {
        if ("yt:duration".equals(qName)) {
            // If seconds is not a number, the error is logged and the duration keeps its earlier
            // value.
            String seconds = attributes.getValue("seconds");
            if (seconds != null) {
                try {
                    item.setDuration(Integer.parseInt(seconds));
                } catch (NumberFormatException e) {
                    Log.logExceptionTrace();
                }
            }
        } else if ("media:thumbnail".equals(qName)) {
            String width = attributes.getValue("width");
            String height = attributes.getValue("height");
            // Only a thumbnail exactly 120 wide and 90 high is taken, and only while imageUrl is
            // still unset, so later thumbnails are ignored. If a number fails to parse, the size
            // stays at -1, which never matches.
            if (item.getImageUrl() == null && width != null && height != null) {
                int widthInt = -1;
                int heightInt = -1;
                try {
                    widthInt = Integer.parseInt(width);
                    heightInt = Integer.parseInt(height);
                } catch (NumberFormatException e) {
                    Log.logExceptionTrace();
                }
                if (widthInt == 120 && heightInt == 90) {
                    item.setImageUrl(attributes.getValue("url"));
                }
            }
        } else if ("media:title".equals(qName) ||
                "media:description".equals(qName) ||
                "yt:videoid".equals(qName)) {
            // Starting text at an empty string switches on appendText for these three elements
            // until their end tags.
            text = "";
        }
    }

    @Override
    public final boolean onEndElement(String qName, VideoItem item) {
        boolean result = true;
        if ("media:group".equals(qName)) {
            // false tells the caller that the media:group block is over.
            result = false;
        } else if ("media:title".equals(qName)) {
            item.setTitle(text);
            text = null;
        } else if ("media:description".equals(qName)) {
            item.setDescription(text);
            text = null;
        } else if ("yt:videoid".equals(qName)) {
            item.setId(text);
            text = null;
        }

        return result;
    }
}
