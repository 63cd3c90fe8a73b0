/*
 * Scans SAX start tags for media:player, matched case-insensitively, and keeps its url attribute;
 * a later match overwrites an earlier one, and getMediaUrl returns null if no tag matched.
 */
package com.prilano.feed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class MediaUrlHandler extends DefaultHandler {
	private String mediaUrl;

	@Override
	public final void endElement(String uri, String localName, String qName) {
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equalsIgnoreCase("media:player")) {
			mediaUrl = attributes.getValue("url");
		}
	}
	
	public final String getMediaUrl() {
		return mediaUrl;
	}
}
