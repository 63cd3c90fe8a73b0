/*
 * A SAX handler that turns the animation XML into an AnimationConfig, one element at a time.
 * startElement opens per-element state (current type, gesture, region, rectangle list, sequence
 * list), and endElement commits that state into the config, so nesting matters. AnimationList
 * counts only inside an opened AnimationType, Rect only inside a Region, and Animation only inside
 * a Gesture or after an AnimationSequence. Media names are joined to the given animation
 * directory. Sound names are joined to the app's external "sounds" directory, and each sound is
 * handed to the shared SoundPoolCache for loading while parsing.
 */
package com.prilano.talkingkote.animation;

import android.content.Context;
import android.text.TextUtils;

import com.prilano.talkingkote.gesture.model.AnimationCode;
import com.prilano.talkingkote.gesture.model.AnimationSet;
import com.prilano.talkingkote.gesture.model.GestureType;
import com.prilano.talkingkote.gesture.model.Region;
import com.prilano.talkingkote.sound.SoundPoolCache;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class AnimationConfigHandler extends DefaultHandler{

    /**
     * Set at AnimationType start and cleared at its end. While it is null, AnimationList elements
     * are dropped.
     */
    private AnimationType currentType;
    /**
     * Non-null between Gesture start and end; while set, Animation elements go to the gesture
     * rather than to a sequence.
     */
    private AnimationSet currentGesture;
    private AnimationCode currentRegion;
    private List<Region> regionRects;

    private AnimationConfig config = new AnimationConfig();
    /**
     * Maps every cell id covered by a region's rectangles to that region's code. A cell covered by
     * several regions keeps the one closed last.
     */
    private Map<Integer,AnimationCode>       regionMap;
    private Map<GestureType,AnimationSet>    gestureMap;
    /**
     * The list most recently registered by AnimationSequence; Animation elements outside a gesture
     * append to it.
     */
    private List<String>                     sequenceFrames;
    private final String                     basePath;
    private final File                       soundDir;
    private SoundPoolCache soundManager;


    public AnimationConfigHandler(String animationDir, Context context){
        basePath = animationDir;
        // getExternalFilesDir can return null when external storage is unavailable, and new
        // File(null, name) then resolves the sound name on its own.
        soundDir = context.getExternalFilesDir("sounds");
        soundManager = SoundPoolCache.getInstance(context);

    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {

        if ("AnimationAttributes".equals(localName)){
            String width = attributes.getValue("width");
            String height = attributes.getValue("height");
            // Width and height are both required. A missing or non-numeric value ends the parse
            // with IllegalStateException, which load turns into a null config.
            if (width != null && height != null){
                try{
                    config.setDimensions(Integer.parseInt(width), Integer.parseInt(height));
                }catch (NumberFormatException e){
                    throw new IllegalStateException("no dimensions attribute");
                }
            }else{
                throw new IllegalStateException("no dimensions attribute");
            }
            String listeningPath = attributes.getValue("listening");
            String splashPath = attributes.getValue("splash");
            String videoPath = attributes.getValue("videoSplash");
            // All three attributes are in effect required: a null child makes the File constructor
            // throw NullPointerException, which also ends the parse.
            config.setListeningPath(new File(basePath, listeningPath).getAbsolutePath());
            config.setSplashPath(new File(basePath, splashPath).getAbsolutePath());
            config.setVideoSplashPath(new File(basePath, videoPath).getAbsolutePath());

        }else if ("AnimationTypes".equals(localName)){
            // container element, nothing to read

        }else if ("AnimationType".equals(localName)){
            String key = attributes.getValue("name");
            String primaryPath = attributes.getValue("primaryList");
            if (key != null && primaryPath != null){
                // Without both name and primaryList no type is opened, so the element's
                // AnimationList children are ignored.
                currentType = new AnimationType(key, basePath, primaryPath);
            }

        }else if ("AnimationList".equals(localName)){
            String key = attributes.getValue("name");
            String count = attributes.getValue("count");
            String sound = attributes.getValue("sound");
            File audio = null;
            // The sound is loaded even when the list itself is then dropped for a missing type,
            // key or count.
            if (!TextUtils.isEmpty(sound)){
                audio = new File(soundDir, sound);
                soundManager.load(audio);
            }
            if (currentType != null && key != null && count != null){
                // -1 marks an unparsable count, and a literal count of -1 is dropped the same way.
                int number = -1;
                try{
                    number = Integer.parseInt(count);
                }catch (NumberFormatException e){/* empty */}
                if (number != -1){
                    currentType.addFrame(key, number, audio);
                }
            }

        }else if ("Gestures".equals(localName)){
            // An EnumMap keyed by GestureType, so each gesture type keeps only its last Gesture
            // element.
            gestureMap = new EnumMap<GestureType, AnimationSet>(GestureType.class);

        }else if ("Gesture".equals(localName)){
            String key = attributes.getValue("name");
            currentGesture = new AnimationSet();
            GestureType gestureType = null;
            // Compares the name with each enum constant's toString(). With no match the type stays
            // null, and the gesture is discarded at its end tag.
            for (GestureType type : GestureType.values()){
                if (key.equals(type.toString())){
                    gestureType = type;
                }
            }
            currentGesture.setGestureType(gestureType);

        }else if ("Animation".equals(localName)){
            String region = attributes.getValue("region");
            String type = attributes.getValue("type");
            if (!TextUtils.isEmpty(type)){
                if (currentGesture != null){
                    // An Animation without a region attribute is stored under the key "all".
                    currentGesture.putAnimation(region == null ? "all" : region, type);
                }else if (sequenceFrames != null){
                    sequenceFrames.add(type);
                }
            }
            String sequence = attributes.getValue("sequence");
            if (!TextUtils.isEmpty(sequence) && currentGesture != null){
                // The sequence attribute is kept only inside a gesture, under the same region key
                // as the type.
                currentGesture.putReverseAnimation(region == null ? "all" : region, sequence);
            }

        }else if ("Regions".equals(localName)){
            regionMap = new HashMap<Integer, AnimationCode>();

        }else if ("Region".equals(localName)){
            currentRegion = new AnimationCode();
            String code = attributes.getValue("name");
            currentRegion.setCode(code);
            // Each Region starts a fresh rectangle list that its Rect children fill until its end
            // tag.
            regionRects = new ArrayList<Region>();

        }else if ("Rect".equals(localName)){
            String x = attributes.getValue("x");
            String y = attributes.getValue("y");
            String width = attributes.getValue("width");
            String height = attributes.getValue("height");
            try{
                int _x = Integer.parseInt(x);
                int _y = Integer.parseInt(y);
                int _width = Integer.parseInt(width);
                int _height = Integer.parseInt(height);
                Region rect = new Region(_x, _y, _width, _height);
                regionRects.add(rect);
            }catch(NumberFormatException e){
                e.printStackTrace();
            }

        }else if ("AnimationSequences".equals(localName)){
            // Starts the map that AnimationConfig.getSequence reads.
            config.sequences = new HashMap<String, List<String>>();

        }else if ("AnimationSequence".equals(localName)){
            String key = attributes.getValue("name");
            sequenceFrames = new ArrayList<String>();
            // The list is registered before its Animation children fill it. A repeated sequence
            // name replaces the earlier list.
            config.sequences.put(key, sequenceFrames);

        }


    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        if ("AnimationType".equals(localName)){
            // A type that was not opened, for want of a name or primaryList, is skipped.
            if (currentType != null){
                config.addType(currentType);
            }
            currentType = null;

        }else if ("Gesture".equals(localName)){
            if (gestureMap != null){
                // Gestures whose name matched no GestureType are dropped here.
                if (currentGesture.getGestureType() != null){
                    gestureMap.put(currentGesture.getGestureType(), currentGesture);
                }
            }
            // Closed even when unmatched, so later Animation elements go to the sequences.
            currentGesture = null;
        }else if ("Gestures".equals(localName)){
            if (gestureMap != null){
                // Handed over only at the close of Gestures, after all its Gesture children are
                // in.
                config.setGestureAnimations(gestureMap);
            }

        }else if ("Region".equals(localName)){
            if (regionRects != null && regionMap != null && currentRegion != null){
                for (Region rect : regionRects){
                    // Each rectangle is expanded into cell ids by Region.toCellIds, and every id
                    // points to the same AnimationCode.
                    int[] ids = rect.toCellIds();
                    for (int id : ids){
                        regionMap.put(id, currentRegion);
                    }
                }
            }

        }else if ("Regions".equals(localName)){
            if (regionMap != null){
                // Handed over only once all Region elements inside Regions have been closed.
                config.setCodes(regionMap);
            }
        }


    }

    public final AnimationConfig getConfig() {
        return config;
    }
}
