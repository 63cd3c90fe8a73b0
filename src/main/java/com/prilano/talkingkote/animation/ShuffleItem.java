package com.prilano.talkingkote.animation;

/**
 * One shuffle-deck entry: a frame-set key and its drawn flag.
 */
final class ShuffleItem {

    String  name;
    boolean picked;

    ShuffleItem(String name){
        this.name = name;
        this.picked = false;
    }

}
