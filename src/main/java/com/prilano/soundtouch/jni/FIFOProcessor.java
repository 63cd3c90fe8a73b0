/*
 * Wraps a native FIFO processor handle and passes the upcast handle on to FIFOSamplePipe. Its
 * dispose only zeroes its own handle, and it throws if ownership is still set.
 */
package com.prilano.soundtouch.jni;

public class FIFOProcessor extends FIFOSamplePipe {
	private long nativeHandle;

	protected FIFOProcessor(long nativeHandle, boolean cMemoryOwn) {
		super(SoundTouchWrapJNI.FIFOProcessor_SWIGUpcast(nativeHandle), true);
		this.nativeHandle = nativeHandle;
	}
	
	@Override
	public synchronized void dispose() {
		if (nativeHandle != 0) {
			if (ownsHandle) {
				ownsHandle = false;
				throw new UnsupportedOperationException("C++ destructor does not have public access");
			}

			this.nativeHandle = 0;
		}

		super.dispose();
	}
}
