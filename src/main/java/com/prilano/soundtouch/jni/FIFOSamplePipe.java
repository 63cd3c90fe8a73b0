/*
 * Holds a native pipe handle and frees it with delete_FIFOSamplePipe on dispose or finalization if
 * owned; the handle and the ownership flag are cleared, so repeat calls do nothing.
 */
package com.prilano.soundtouch.jni;

public class FIFOSamplePipe {
	private long nativeHandle;
	protected boolean ownsHandle;
	
	protected FIFOSamplePipe(long nativeHandle, boolean cMemoryOwn) {
		this.ownsHandle = cMemoryOwn;
		this.nativeHandle = nativeHandle;
	}

	@Override
	protected void finalize() {
		dispose();
	}
	
	public synchronized void dispose() {
		if (nativeHandle != 0) {
			if (ownsHandle) {
				ownsHandle = false;
				SoundTouchWrapJNI.delete_FIFOSamplePipe(nativeHandle);
			}

			this.nativeHandle = 0;
		}
	}	
}
