/*
 * Builds a list of VideoItem objects from the SAX events of an XML feed. Each <entry> opens a new
 * item that later tags fill in, and the item joins the list only when </entry> closes. The
 * <author> and <media:group> subtrees go to a delegate XmlTextHandler, which gets every start,
 * text and end event until its onEndElement returns false. Text inside <published> is gathered in
 * publishedText and parsed into a timestamp on the closing tag. After the parse, getEntries
 * returns the collected items.
 */
package com.prilano.feed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.prilano.log.Log;

final class FeedHandler extends DefaultHandler {
	/**
	 * Delegate for the current author or media subtree, or null when events are handled here; it
	 * is set only while an entry is open.
	 */
	private XmlTextHandler activeHandler;
	private LinkedList<VideoItem> entries = new LinkedList<VideoItem>();
	/**
	 * Item being filled between <entry> and </entry>; null outside an entry, so most per-entry
	 * tags are ignored there.
	 */
	private VideoItem currentEntry = null;
    /**
     * Null except between <published> and </published> inside an entry, so text elsewhere is
     * dropped; it starts as an empty string so text can be appended.
     */
    private String publishedText = null;
	/**
	 * The pattern has no zone field and parse stops where the pattern ends, so a trailing zone
	 * suffix is ignored; for example 1970-01-01T00:00:01.500 parses to 1500 ms.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

	public FeedHandler() {
		// published timestamps are parsed as GMT
		dateFormat.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (activeHandler != null) {
			activeHandler.appendText(ch, start, length);
		} else {
            if (publishedText != null) {
                // SAX may split one text node across several characters calls, so the pieces are
                // joined rather than replaced.
                publishedText += new String(ch, start, length);
            }
        }
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		// While a delegate is active, end tags go to it; a false return means its subtree has
		// closed and control comes back here.
		if (activeHandler != null && currentEntry != null) {
			if (!activeHandler.onEndElement(qName, currentEntry)) {
				activeHandler = null;
			}
		} else {
            if ("entry".equals(qName)) {
                if (currentEntry != null) {
                    // Items are added only here, so an entry still open at the end of the document
                    // is never returned.
                    entries.add(currentEntry);
                    currentEntry = null;
                }
            } else {
                if ("published".equals(qName)) {
                    if (publishedText != null && currentEntry != null) {
                        // -1 marks a failed parse, so the item keeps its earlier published value;
                        // a date that parses to exactly -1 ms is skipped in the same way.
                        long timestamp = -1;
                        try {
                            timestamp = dateFormat.parse(publishedText).getTime();
                        } catch (ParseException e) {
                            Log.logExceptionTrace();
                        }
                        if (timestamp != -1) {
                            currentEntry.setPublished(timestamp);
                        }
                        publishedText = null;
                    }
                }
            }
        }
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (activeHandler != null) {
			// Nested start tags inside a delegated subtree, including a nested author or
			// media:group, go to the delegate instead of the branches below.
			activeHandler.onStartElement(qName, attributes, currentEntry);
		} else {
            if ("entry".equals(qName)) {
                currentEntry = new VideoItem();
            } else {
                if ("author".equals(qName)) {
                    if (currentEntry != null) {
                        activeHandler = new AuthorNameHandler();

                        // The opening tag is forwarded as well, so the delegate sees its subtree
                        // from the root.
                        activeHandler.onStartElement(qName, attributes, currentEntry);
                    }
                } else {
                    if ("media:group".equals(qName)) {
                        if (currentEntry != null) {
                            activeHandler = new MediaHandler();
                            activeHandler.onStartElement(qName, attributes, currentEntry);
                        }
                    } else {
                        if ("link".equals(qName)) {
                            if (currentEntry != null) {
                                String rel = attributes.getValue("rel");

                                // Only the first link with rel=alternate sets the video URL; once
                                // it is non-null, later links are ignored.
                                if (rel != null && rel.equals("alternate") && currentEntry.getVideoUrl() == null) {
                                    currentEntry.setVideoUrl(attributes.getValue("href"));
                                }
                            }
                        } else {
                            if ("published".equals(qName)) {
                                if (currentEntry != null) {
                                    publishedText = "";
                                }
                            } else {
                                if ("yt:rating".equals(qName)) {
                                    String numLikes = attributes.getValue("numLikes");
                                    String numDislikes = attributes.getValue("numDislikes");

                                    // Both attributes must be present; if numLikes parses but
                                    // numDislikes does not, the likes are already set when the
                                    // exception is caught.
                                    if (numDislikes != null && numLikes != null) {
                                        try {
                                            currentEntry.setLikes(Integer.parseInt(numLikes));
                                            currentEntry.setDislikes(Integer.parseInt(numDislikes));
                                        } catch (NumberFormatException e) {
                                            Log.logFailure();
                                        }
                                    }
                                } else {
                                    if ("yt:statistics".equals(qName)) {
                                        String viewCount = attributes.getValue("viewCount");
                                        if (viewCount != null) {
                                            try {
                                                currentEntry.setViewCount(Long.parseLong(viewCount));
                                            } catch (NumberFormatException e) {
                                                Log.logTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
		
	}

	/**
	 * Returns the internal list itself, ordered by closing </entry> tags; it grows if parsing goes
	 * on.
	 */
	public final List<VideoItem> getEntries() {
		return entries;
	}
}
