/*
 * One named animation with several frame sets, stored by key as AnimationSource objects under the
 * directory basePath/name. getPrimaryFrame returns the set named by primaryKey. nextFrame mostly
 * returns that set too, but now and then picks one of the other sets at random, with no repeats
 * until every other set has been used. Across calls it keeps a deck, the count of unpicked entries
 * and an index into a rising probability table. resetShuffle drops the deck so the next call
 * rebuilds it.
 */
package com.prilano.talkingkote.animation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AnimationType {

    /**
     * The chance that a call picks a non-primary set, indexed by misses since the last pick: 0
     * right after a pick, then 0.4, 0.5, 0.6, 0.8 and finally 1.0. Between two picks there are at
     * least one miss and at most five.
     */
    private static final double[] PROBABILITIES = new double[]{0.0d, 0.4d, 0.5d, 0.6d, 0.8d, 1.0d};

    private final String name;
    private final String directory;
    private final String primaryKey;
    private Map<String,AnimationSource> frames = new HashMap<String, AnimationSource>();
    private int remaining;
    private int probabilityIndex;
    private ArrayList<ShuffleItem>       shuffleDeck;

    public AnimationType(String name, String basePath, String primaryKey){
        this.name = name;
        this.primaryKey = primaryKey;
        // For example, basePath "/data/anim" and name "idle" give "/data/anim/idle".
        directory = String.format("%s/%s", basePath, name);
    }

    public final String getName(){
        return this.name;
    }

    public final void addFrame(String key, int count, File sound){
        AnimationSource source = new AnimationSource(name, key, count, directory, sound);
        frames.put(key, source);
    }

    public final AnimationSource getPrimaryFrame(){
        return frames.get(primaryKey);
    }

    /**
     * With fewer than two sets this always returns the entry for primaryKey, which is null if that
     * key was never added.
     */
    public final AnimationSource nextFrame(){
        String picked = primaryKey;

        if (frames.size() > 1){
            // -- mix start --
            if (shuffleDeck == null){
                // The first call after a reset only builds the deck of non-primary keys and
                // returns the primary set.
                shuffleDeck = new ArrayList<ShuffleItem>();
                for (String key : frames.keySet()){
                    if (!key.equals(primaryKey)) {
                        shuffleDeck.add(new ShuffleItem(key));
                    }
                }
                remaining = shuffleDeck.size();
            }else if (remaining == 0){
                // An exhausted deck is dropped and this call returns the primary set, so the deck
                // is rebuilt on the following call.
                shuffleDeck = null;
            }else{
                boolean guess = Math.random() < PROBABILITIES[probabilityIndex];
                if (guess) {
                    // An index among the unpicked items. For example, a random 0.7384 gives 738,
                    // and with 3 left 738 % 3 = 0, the first unpicked item.
                    int selection = (int)(Math.random() * 1000d) % remaining;
                    try{
                        picked = takeNameAt(selection);
                        remaining--;
                    }catch(IllegalArgumentException e){
                        e.printStackTrace();
                        // If no unpicked item matches, the deck is treated as used up and the
                        // primary set is returned.
                        remaining = 0;
                    }
                    probabilityIndex = 0;
                    if (remaining == 0){
                        shuffleDeck = null;
                    }
                }else{
                    probabilityIndex++;
                    if (probabilityIndex >= PROBABILITIES.length){
                        probabilityIndex = PROBABILITIES.length - 1;
                    }
                }
            }
            // -- mix end --
        }
        return frames.get(picked);
    }

    /**
     * probabilityIndex is kept, so the pick chance carries over into the rebuilt deck.
     */
    public final void resetShuffle(){
        shuffleDeck = null;
    }

    /**
     * Walks the deck counting only unpicked items, marks the index-th one picked and returns its
     * key.
     */
    private String takeNameAt(int index){
        int i = 0;
        String name = null;
        for (ShuffleItem item : shuffleDeck){
            if (i == index && !item.picked){
                item.picked = true;
                name = item.name;
                return name;
            }
            if (!item.picked){
                i++;
            }
        }
        throw new IllegalArgumentException("Unable to get name by index");
    }

}
