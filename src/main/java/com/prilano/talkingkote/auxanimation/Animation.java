package com.prilano.talkingkote.auxanimation;

/**
 * An auxiliary animation that can be started and stopped
 */
interface Animation {

    /**
     * Whether given animation instance is finished
     */
    public boolean isFinished();

    /**
     * Whether given sequence can be represented by this animation
     */
    public boolean containsCode(String code);

    /**
     * Stop this animation if it is not yet finished
     */
    public void stop();

    /**
     * Start this animation
     */
    public void start();

}
