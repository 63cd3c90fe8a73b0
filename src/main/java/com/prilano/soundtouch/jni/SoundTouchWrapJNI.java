/*
 * Declares the static native entry points behind the SoundTouch wrappers and loads the SoundTouch
 * library when the class initializes, so a missing library fails on first use with
 * UnsatisfiedLinkError.
 */
package com.prilano.soundtouch.jni;

public class SoundTouchWrapJNI {
	/**
	 * Each call takes a native pointer as its first long argument, and the instance calls also
	 * take the Java wrapper; the Upcast results serve as the handles passed to superclass
	 * constructors.
	 */
	public final static native long new_SoundTouch();
	public final static native void delete_SoundTouch(long jarg1);
	public final static native long SoundTouch_SWIGUpcast(long jarg1);
	public final static native void SoundTouch_setRateChange(long jarg1, SoundTouch jarg1_, float jarg2);
	public final static native void SoundTouch_setTempoChange(long jarg1, SoundTouch jarg1_, float jarg2);
	public final static native void SoundTouch_setPitchSemiTones__SWIG_0(long jarg1, SoundTouch jarg1_, int jarg2);
	public final static native long SoundTouch_setSetting(long jarg1, SoundTouch jarg1_, int jarg2, int jarg3);
	public final static native void SoundTouch_flush(long jarg1, SoundTouch jarg1_);
	public final static native void delete_FIFOSamplePipe(long jarg1);
	public final static native long FIFOProcessor_SWIGUpcast(long jarg1);
	public final static native void enableStereoMode(long jarg1, SoundTouch jarg1_, boolean jarg2);
	public final static native void putSample(long jarg1, SoundTouch jarg1_, short[] jarg2);
	public final static native int receiveSample(long jarg1, SoundTouch jarg1_, short[] jarg2);
	public final static native void setInSampleRate(long jarg1, SoundTouch jarg1_, int jarg2);
	public final static native void writeWavFile(long jarg1, SoundTouch jarg1_, String jarg2, short[] jarg3, int jarg4);
	
	static {
		System.loadLibrary("SoundTouch"); 
	}
}
