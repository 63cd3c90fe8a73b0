/*
 * Holds one parsed animation setup (named animation types, named sequences of type names, surface
 * dimensions and three absolute media paths), and load builds it. load opens the XML either from a
 * file path that starts with "/" or from the app assets, and streams it through an
 * AnimationConfigHandler. That handler fills a fresh config through the setters here and through
 * the sequences field directly. Any exception while opening or parsing makes load return null
 * instead of a partial config.
 */
package com.prilano.talkingkote.animation;

import android.content.Context;

import com.prilano.talkingkote.gesture.model.AnimationTable;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AnimationConfig extends AnimationTable{

    public static final String         TAG = AnimationConfig.class.getSimpleName();
    /**
     * Keyed by AnimationType.getName(), so adding a second type with the same name replaces the
     * first.
     */
    private                 Map<String,AnimationType> animationTypes = new HashMap<String,AnimationType>();
    /**
     * Package-private so the parser can create and fill it. It stays null when the XML has no
     * AnimationSequences element.
     */
    Map<String,List<String>> sequences;

    private int width;
    private int height;
    private String splashPath;
    private String listeningPath;
    private String videoSplashPath;

    public final void addType(AnimationType type){
        animationTypes.put(type.getName(), type);
    }

    public final AnimationType getType(String typeKey){
        return animationTypes.get(typeKey);
    }

    /**
     * Returns null both when no sequences were parsed and when the name is unknown.
     */
    public final List<String> getSequence(String name){
        if (sequences != null){
            return sequences.get(name);
        }
        return null;
    }

    public final boolean hasType(String typeKey){
        return animationTypes != null && animationTypes.containsKey(typeKey);
    }

    public final void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setListeningPath(String listeningPath) {
        this.listeningPath = listeningPath;
    }

    public final String getListeningPath() {
        return listeningPath;
    }

    public final void setSplashPath(String path) {
        this.splashPath = path;
    }

    public final String getSplashPath() {
        return splashPath;
    }

    public final void setVideoSplashPath(String path) {
        this.videoSplashPath = path;
    }

    public final String getVideoSplashPath() {
        return videoSplashPath;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * configDir is the base the handler joins relative media names to. A configPath such as
     * "cat/config.xml" is opened from assets, while "/sdcard/x.xml" is opened as a file.
     */
    public static final AnimationConfig load(Context context, String configPath, String configDir){

        AnimationConfig config = null;
        AnimationConfigHandler handler = new AnimationConfigHandler(configDir, context);
        InputStream configStream = null;
        try{
            configStream = new BufferedInputStream(configPath.startsWith("/") ? new FileInputStream(configPath) : context.getAssets().open(configPath));
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // the config format needs no external entities
            try {
                // If the first setFeature throws, the second is not attempted and parsing goes on
                // with the parser's defaults.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser does not support these features
            }
            reader.setContentHandler(handler);
            // Parsing is synchronous, so the handler callbacks run here. Their exceptions, such as
            // IllegalStateException for bad dimensions, land in the catch below.
            reader.parse(new InputSource(configStream));
        }catch (Exception er){
            // config is still null here, so any I/O, parser or handler error yields null.
            return config;
        }finally {
            // The stream is closed on both the success and the failure path; a close failure is
            // ignored.
            if (configStream != null){
                try {
                    configStream.close();
                } catch (IOException e) {
                    // empty
                }
            }
        }

        // Reached only after a complete parse.
        config = handler.getConfig();
        return config;
    }

}
