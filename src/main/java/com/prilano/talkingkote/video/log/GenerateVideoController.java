/*
 * Connects a GenerateVideoTask to the UI. The constructor registers itself as the task's listener,
 * getDialog builds a progress dialog whose close button cancels the task, and start runs the task.
 * Task callbacks reach the GenerateVideoListener as cancel or done, and progress goes to the
 * dialog's bar, so getDialog must run before progress arrives.
 */
package com.prilano.talkingkote.video.log;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.dialogs.FullscreenDialog;
import com.prilano.talkingkote.video.share.ShareHandler;

public class GenerateVideoController implements GenerateVideoTask.GenerateVideoTaskListener {

	private static final String TAG = GenerateVideoController.class.getSimpleName();

	public interface GenerateVideoListener {

		void onGenerateVideoAbort(ShareHandler share);

		void onGenerateVideoCancel(ShareHandler share);

		void onGenerateVideoDone(ShareHandler share);

	}

	final GenerateVideoTask mTask;
	private final GenerateVideoListener mListener;
	private ProgressBar mProgressBar;

	public GenerateVideoController(GenerateVideoTask task, GenerateVideoListener listener) {
		mTask = task;
		mListener = listener;
		mTask.setGenerateVideoTaskListener(this);
	}

	public Dialog getDialog(Context context) {
		Dialog dialog = new FullscreenDialog(context);
		dialog.setContentView(R.layout.generate_video_progress);
		// The back key can't dismiss the dialog. The close button cancels the task but does not
		// close the dialog itself.
		dialog.setCancelable(false);

		ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// cancel(false) doesn't interrupt the running work. When it ends, AsyncTask calls
				// onCancelled instead of onPostExecute, which arrives here as onCancel.
				mTask.cancel(false);
			}
		});
		mProgressBar = (ProgressBar) dialog.findViewById(R.id.progress);
		return dialog;
	}

	public void start() {
		// An AsyncTask can execute only once, so start must not be called twice for the same task.
		mTask.execute((Void) null);
	}

	@Override
	public void onCancel(ShareHandler share, String path) {
		mListener.onGenerateVideoCancel(share);
	}

	@Override
	public void onDone(ShareHandler share, String path) {
		mListener.onGenerateVideoDone(share);
	}

	@Override
	public void onProgress(int progress, int maxProgress) {
		mProgressBar.setProgress(progress);
		mProgressBar.setMax(maxProgress);
	}

}
