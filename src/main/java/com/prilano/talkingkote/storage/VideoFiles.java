/*
 * Builds paths for temporary and saved videos, copies a recorded video into a shared folder on
 * external storage named by a string resource, and checks or deletes files by path. Temporary
 * files live in the app's external tmp directory. Saved copies keep the temporary file's name, so
 * hasSavedVideo can be asked with that same name.
 */
package com.prilano.talkingkote.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.prilano.talkingkote.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoFiles {
	
	private static final String TAG = VideoFiles.class.getSimpleName(); //$NON-NLS-1$

	// temporary file access, manipulation
	
	public static String createTempVideoPath(Context externalContext) {
		// The name is the current date followed by hour and minute, in the form
		// yyyy-MM-dd_HHmm.mp4, so two recordings started in the same minute get the same path.
		String filename = 
				String.format("%1$tF_%1$tH%1$tM.mp4", //$NON-NLS-1$
						System.currentTimeMillis());
		File videoFile = new File(externalContext.getExternalFilesDir("tmp"), filename); //$NON-NLS-1$
		return videoFile.getAbsolutePath();
	}

	// saved file access, manipulation
	
	public static String getSavedVideoPath(Context extContext, String videoFileName) {
		File commonDir = Environment.getExternalStorageDirectory();
		File savedVideoFile = new File(commonDir,
									extContext.getString(R.string.name_of_folder_to_save_videos_to) + 
									File.separator + videoFileName);
		return savedVideoFile.getAbsolutePath();
	}
	
	public static void copyToVideoFolder(Context context, String sourceMovieFilename) {
		Log.d(TAG, "source filename to copy to movie folder: '"+String.valueOf(sourceMovieFilename)+"'"); //$NON-NLS-1$ //$NON-NLS-2$
		File sourceFile = new File(sourceMovieFilename);
		// Only the source's file name is kept, so a later copy of a source with the same name
		// overwrites the saved one.
		String videoFilePath = getSavedVideoPath(context.getApplicationContext(), sourceFile.getName());
		
		try {
			copyFile(sourceMovieFilename, videoFilePath);
		} catch (IOException e) {
			Log.e(TAG, "can't copy source file to movie folder", e); //$NON-NLS-1$
			// A partial copy would pass for the saved video.
			new File(videoFilePath).delete();
		}
	}
	
	private static void copyFile(String src, String dst) throws IOException {
		Log.v(TAG, "about to copy file '"+String.valueOf(src)+"' to '"+String.valueOf(dst)+"'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File dstFile = new File(dst); 
		// Creates the saved-videos folder on first use; the mkdirs result is ignored, and any
		// failure shows up as an exception when the file is opened.
		dstFile.getParentFile().mkdirs();
		
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			// copy bytes by 1kb
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, and the > 0 test ends the loop there too.
			while((len= in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	public static boolean hasSavedVideo(Context context, String movieFilename) {
		return isNonEmptyFile(getSavedVideoPath(context.getApplicationContext(), movieFilename));
	}
	
	public static boolean isNonEmptyFile(String path) {
		if(!TextUtils.isEmpty(path)) {
			File movieFile = new File(path); 
			// A zero-length file counts as absent, so an empty saved copy is not reported as a
			// saved video.
			if(movieFile.exists() && movieFile.length()>0) {
				return true;
			}
		}
		return false;
	}
	
	public static void deleteFile(String path) {
		if(!TextUtils.isEmpty(path)) {
			File f = new File(path);
			f.delete();
		}
	}

}
