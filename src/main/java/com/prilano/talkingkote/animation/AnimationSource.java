/*
 * Describes one frame sequence stored as numbered JPEG files and loads its frames by index. Frames
 * sit at basePath/NNN.jpg, numbered from 1 to frameCount, and each index's path is built once and
 * then reused from frameCache. An optional sound file is kept only as its name and path, and only
 * if it existed when the source was built. Paths that start with a slash are read from the file
 * system; any other path is opened as an app asset.
 */
package com.prilano.talkingkote.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AnimationSource {

	private final String animationName;
	private final String name;
	private final String basePath;
	private final int frameCount;
	private final String fileName;
	private final String filePath;
	private static final String TAG = AnimationSource.class.getSimpleName();
	private HashMap<Integer, String> frameCache = new HashMap<Integer, String>();

	public AnimationSource(
		String animationName,
		String name,
		int frameCount,
		String path,
		File soundFile
	) {
		this.name = name;
		this.frameCount = frameCount;
		// basePath joins the directory and the sequence name; for example, path "dir" and name
		// "blink" give "dir/blink".
		this.basePath = String.format("%s/%s", path, name);
		// A null or nonexistent sound file leaves both fileName and filePath null, and
		// PlaybackController then stops audio instead of playing a sound.
		if (soundFile != null && soundFile.exists()) {
			this.fileName = soundFile.getName();
			this.filePath = soundFile.getPath();
		} else {
			this.fileName = null;
			this.filePath = null;
		}
		this.animationName = animationName;
	}

	public final String getAnimationName() {
		return this.animationName;
	}

	public final String getName() {
		return this.name;
	}

	public final int getFrameCount() {
		return this.frameCount;
	}

	public final String getFramePattern() {
		// The doubled %% survives formatting as %03d, so the result is itself a format string, for
		// example "dir/blink/%03d.jpg".
		return String.format("%s/%%03d.jpg", this.basePath);
	}

	public final String getFileName() {
		return this.fileName;
	}

	public final String getFilePath() {
		return this.filePath;
	}

	/**
	 * Returns null for an index outside 1..frameCount, for a file that cannot be opened, or when
	 * decoding fails. For example, frame 7 with basePath "dir/blink" reads "dir/blink/007.jpg".
	 */
	public final Bitmap loadFrame(Context context, int index, BitmapFactory.Options options) {
		Bitmap bmp = null;
		String filePath = null;
		if (index > 0 && index <= this.frameCount) {
			if (frameCache.containsKey(index))
				filePath = frameCache.get(index);
			else
				frameCache.put(index, filePath = String.format("%s/%03d.jpg", this.basePath, index));
		}
		if (filePath != null) {
			InputStream stream = null;
			try {
				// absolute paths are files, everything else is an asset
				if (filePath.startsWith("/"))
					stream = new BufferedInputStream(new FileInputStream(filePath));
				else
					stream = context.getAssets().open(filePath);
				bmp = BitmapFactory.decodeStream(stream, null, options);
			} catch (IOException e) {
				// an unreadable frame yields null
			} finally {
				// Once a stream has been opened it is closed even after a read error, and any
				// failure while closing is dropped.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						// ignored
					}
				}
			}
		}
		return bmp;
	}
}
