/*
 * Runs the native generateVideo call off the UI thread to render the fragments and splash into a
 * video at the output path. The maximum progress is fixed at construction. incrementProgress
 * advances the count one step at a time, and AsyncTask delivers each step to the listener on the
 * UI thread. When the work ends, the listener gets onDone, or onCancel if cancel was called.
 */
package com.prilano.talkingkote.video.log;

import android.os.AsyncTask;

import com.prilano.talkingkote.video.share.ShareHandler;

public class GenerateVideoTask extends AsyncTask<Void, Integer, Void> {

	private static final String TAG = GenerateVideoTask.class.getSimpleName();

	public interface GenerateVideoTaskListener {
		void onProgress(int progress, int maxProgress);

		void onCancel(ShareHandler share, String path);

		void onDone(ShareHandler share, String path);
	}


	private final int mWidth;
	private final int mHeight;
	private final ShareHandler mShare;
	private final VideoFragment[] mVideoFragments;
	private final String mSplashPath;
	private final String mOutputPath;

	private final int mMaxProgress;
	private GenerateVideoTaskListener mListener;
	private int mProgress;

	public GenerateVideoTask(int width, int height, ShareHandler share,
	                         VideoFragment[] videoFragments, String splashPath, String outputPath) {
		mWidth = width;
		mHeight = height;
		mShare = share;
		mVideoFragments = videoFragments;
		mOutputPath = outputPath;
		// Sums VideoFragment.getFramesCount over every fragment, so fragments of 4 and 6 frames
		// give 10.
		mMaxProgress = getMaxProgress(mVideoFragments);

		mSplashPath = splashPath;
	}

	private int getMaxProgress(VideoFragment[] videoFragments) {
		int progress = 0;
		for (VideoFragment videoFragment : videoFragments) {
			progress += videoFragment.getFramesCount();
		}
		return progress;
	}

	@Override
	protected void onCancelled() {
		// The listener may be unset, and this check and the ones below make every callback
		// optional.
		if (mListener != null) {
			mListener.onCancel(mShare, mOutputPath);
		}
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		if (mListener != null) {
			mListener.onDone(mShare, mOutputPath);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mListener != null) {
			// The values passed to publishProgress are ignored, and the current mProgress field
			// and the fixed maximum are reported instead.
			mListener.onProgress(mProgress, mMaxProgress);
		}
	}

	@Override
	protected Void doInBackground(Void... voids) {
		generateVideo(mVideoFragments, mWidth, mHeight, mSplashPath, mOutputPath);
		return null;
	}

	public void setGenerateVideoTaskListener(GenerateVideoTaskListener listener) {
		mListener = listener;
	}

	/**
	 * Each call raises mProgress by one and queues a UI-thread update through publishProgress,
	 * which is meant to be called while the background work runs.
	 */
	public void incrementProgress() {
		mProgress++;
		publishProgress(mProgress);
	}


	/**
	 * Implemented in native code, and doInBackground discards its int result.
	 */
	private native int generateVideo(VideoFragment[] videoFragments, int width, int height,
	                          String splashPath, String outputPath);

}
