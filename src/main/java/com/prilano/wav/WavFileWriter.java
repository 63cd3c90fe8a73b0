package com.prilano.wav;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.prilano.soundtouch.jni.SoundTouch;
import com.prilano.talkingkote.sound.SoundPoolCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;

/**
 * Handles saving sample audio data to WAV sound files.
 */
public class WavFileWriter implements Handler.Callback {
	
	/** The Constant TAG. */
	private static final String TAG = WavFileWriter.class.getSimpleName();
	
	private Handler handler;
	private SoundTouch wavEncoder;
	
	// The listener we have to call back when file writing is done
	private SoundPoolCache callback;
	
	/** The cache dir. */
	private File cacheDir;
	
	/** The Constant FILE_FILTER. */
	private static final FilenameFilter FILE_FILTER = new WavFileFilter();
	private int sampleRate;
	
	private volatile boolean writing = false;
	/**
	 * Instantiates a new wav file writer.
	 * 
	 * @param context the context
	 * @param mgr the mgr
	 */
	public WavFileWriter(Context context, SoundPoolCache mgr) {
		// Can be null when external storage is unavailable.
		cacheDir = context.getExternalCacheDir();
		
		// All file work runs in queue order on this single thread, so a delete queued after a
		// write runs after it.
		HandlerThread thread = new HandlerThread("WavFileWriter thread");
		thread.start();
		handler = new Handler(thread.getLooper(), this);
		
		wavEncoder = new SoundTouch();
		
		// Same 8000 Hz rate as VoiceRecorder and AudioPlayer use.
		sampleRate = 8000;
		
		this.callback = mgr;
	}
	
	@Override
	public boolean handleMessage(Message message) {
		// What 1 writes a WAV file and hands it to the cache only after writing is complete.
		if (message.what == 1) {
			writing = true;
			String fileName = message.getData().getString("KEY_FILE_PATH");

			// Write the sample to file
			short[] sample = message.getData().getShortArray("KEY_SAMPLE");
			wavEncoder.writeWavFile(fileName, sample, sampleRate);
			
			File file = new File(fileName);
			callback.load(file);
			
			writing = false;
		} else if (message.what == 3) {
			// What 3 writes the samples as decimal text, one per line.
			writing = true;
			String fileName = message.getData().getString("KEY_FILE_PATH");
			
			// Write the sample to file
			short[] sample = message.getData().getShortArray("KEY_SAMPLE");
			
			File file = new File(fileName);
			
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				PrintWriter pw = new PrintWriter(fileOutputStream);
				// println of "\n" writes two line breaks before the samples.
				pw.println("\n");
				for (int i = 0; i < sample.length; i++) {
					String line = String.valueOf(sample[i]);
					pw.println(line);
				}
				pw.flush();
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (Throwable t) {
				// Any failure, I/O included, is rethrown as an Error and ends this handler thread.
				throw new Error(t);
			}
			
			writing = false;
		} else if (message.what == 2) {
			File[] files = cacheDir == null ? null : cacheDir.listFiles(FILE_FILTER);
			
			if (files == null || files.length == 0) {
				// Nothing to delete
				return true;
			}

			for (File file : files) {
				// First, unload the file, if it is loaded
				callback.unload(file);
				
				file.delete();
			}
			
			return true;
		}
		
		return true;
	}
	
	/**
	 * Stops the background thread.
	 */
	public final void stop() {
		// Quitting drops queued messages, so pending writes and deletes never run.
		handler.getLooper().quit();
	}
	
	/**
	 * Queues the samples to be written to a new WAV file in the cache dir.
	 *
	 * @return the path the file is written to
	 */
	public final String writeSample(short[] sample) {
		String fileName = new File(cacheDir, "sample_" + System.currentTimeMillis() + ".wav").getAbsolutePath();
		Bundle data = new Bundle();
		data.putString("KEY_FILE_PATH", fileName);
		data.putShortArray("KEY_SAMPLE", sample);
		Message message = handler.obtainMessage(1);
		message.setData(data);
		message.sendToTarget();
		return fileName;
	}
	
	/**
	 * Call when we don't need files anymore to release storage space.
	 */
	public final void deleteCachedFiles() {
		// Deletion is asynchronous; files may still exist when this returns.
		handler.obtainMessage(2).sendToTarget();
	}
		
}
