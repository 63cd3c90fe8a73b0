/*
 * Parses an XML feed stream into VideoItems with a SAX reader whose content handler is a
 * FeedHandler. External entities are switched off where the parser supports it. Parse,
 * configuration and I/O errors are logged and swallowed.
 */
package com.prilano.feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.prilano.log.Log;

public class FeedParser {
    static final String TAG = FeedParser.class.getSimpleName();

    public static List<VideoItem> parse(InputStream inputStream) {
        FeedHandler handler = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            final XMLReader reader = parser.getXMLReader();
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // The parser does not support switching these features off.
            }
            handler = new FeedHandler();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(inputStream));
        } catch (SAXException e) {
            Log.logFailure();
        } catch (ParserConfigurationException e) {
            Log.logFailure();
        } catch (IOException e) {
            Log.logFailure();
        }
        List<VideoItem> items = null;
        // The handler is asked for its entries even after a failed parse. The result is null only
        // when setup failed before the handler was created, that is, when the factory or parser
        // could not be made.
        if (handler != null) {
            items = handler.getEntries();
        }
        return items;
    }
}
