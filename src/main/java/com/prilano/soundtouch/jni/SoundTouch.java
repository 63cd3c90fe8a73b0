/*
 * Wraps a native SoundTouch instance, and each method passes the stored handle and this object to
 * a matching static native call. The public constructor creates the native object and takes
 * ownership of it. Samples go in through putSamples and come out through receiveSamples, which
 * returns the count from the native call.
 */
package com.prilano.soundtouch.jni;

public final class SoundTouch extends FIFOProcessor {
	private long nativeHandle;

	private SoundTouch(long nativeHandle) {
		super(SoundTouchWrapJNI.SoundTouch_SWIGUpcast(nativeHandle), true);
		this.nativeHandle = nativeHandle;
	}

	@Override
	protected final void finalize() {
		dispose();
	}

	/**
	 * Runs first in the dispose chain: freeing the native object clears the shared ownsHandle
	 * flag, so FIFOProcessor then only zeroes its handle instead of throwing, and FIFOSamplePipe
	 * does not free it again.
	 */
	@Override
	public final synchronized void dispose() {
		if (nativeHandle != 0) {
			if (ownsHandle) {
				ownsHandle = false;
				SoundTouchWrapJNI.delete_SoundTouch(nativeHandle);
			}

			this.nativeHandle = 0;
		}

		super.dispose();
	}

	public SoundTouch() {
		this(SoundTouchWrapJNI.new_SoundTouch());
	}

	public final void setRateChange(float newRate) {
		SoundTouchWrapJNI.SoundTouch_setRateChange(nativeHandle, this, newRate);
	}

	public final void setTempoChange(float newTempo) {
		SoundTouchWrapJNI.SoundTouch_setTempoChange(nativeHandle, this, newTempo);
	}

	public final void setPitchSemiTones(int newPitch) {
		SoundTouchWrapJNI.SoundTouch_setPitchSemiTones__SWIG_0(nativeHandle, this, newPitch);
	}

	public final void flush() {
		SoundTouchWrapJNI.SoundTouch_flush(nativeHandle, this);
	}

	/**
	 * The long returned by the native call is discarded; the result is always a new empty object.
	 */
	public final SettingResult setSetting(int settingId, int value) {
		SoundTouchWrapJNI.SoundTouch_setSetting(nativeHandle, this, settingId, value);

		return new SettingResult();
	}

	public final void enableMono() {
		SoundTouchWrapJNI.enableStereoMode(nativeHandle, this, false);
	}

	public final void putSamples(short[] samples) {
		SoundTouchWrapJNI.putSample(nativeHandle, this, samples);
	}

	public final int receiveSamples(short[] samples) {
		return SoundTouchWrapJNI.receiveSample(nativeHandle, this, samples);
	}

	public final void setInSampleRate(int newRate) {
		SoundTouchWrapJNI.setInSampleRate(nativeHandle, this, newRate);
	}
	
	public final void writeWavFile(String filename, short[] samples, int sampleRate) {
		SoundTouchWrapJNI.writeWavFile(nativeHandle, this, filename, samples, sampleRate);
	}
}
