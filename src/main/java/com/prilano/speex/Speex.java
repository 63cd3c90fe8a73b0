/*
 * Declares the native Speex calls on an instance and loads the speex library when the class
 * initializes.
 */
package com.prilano.speex;

public class Speex {
	
    static {
    	System.loadLibrary("speex"); 
    }

    public final native void init(int sampleRate, int frameSize);
    public final native boolean preprocess(short[] frame, int skipSamples);
    public final native void update(short[] frame);
    public final native void destroy();
}
