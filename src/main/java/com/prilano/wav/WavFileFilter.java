package com.prilano.wav;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter to find only {@code .wav} files.
 */
final class WavFileFilter implements FilenameFilter {
	
	@Override
	public final boolean accept(File dir, String name) {
		// Case-sensitive, so a name ending in ".WAV" is rejected.
		return name.endsWith(".wav");
	}

}
