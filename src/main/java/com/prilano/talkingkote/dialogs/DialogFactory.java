/*
 * Builds the app's dialogs and, as an instance, runs audio through a SoundTouch processor. Each
 * static builder configures a dialog and attaches small listener objects from this package that
 * forward button presses, cancels and installer events to the caller's callback interface. The
 * install progress dialog also registers a listener with the InstallManager so that download and
 * unpack progress updates the bar; its cancel, focus-loss, result and error paths each unregister
 * that listener. The constructor must run before processSamples, which disposes the processor when
 * it is done.
 */
package com.prilano.talkingkote.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.animation.Animation;
import com.prilano.talkingkote.install.InstallListener;
import com.prilano.talkingkote.install.InstallManager;
import com.prilano.talkingkote.install.InstallState;

import java.util.ArrayList;

public final class DialogFactory {

	private com.prilano.soundtouch.jni.SoundTouch processor;

	/**
	 * Pitch is given in semitones, and rate and tempo are given as whole numbers converted to
	 * float. The input is treated as mono at 8000 Hz.
	 */
	public DialogFactory(int pitch, int rate, int tempo) {

		this.processor = new com.prilano.soundtouch.jni.SoundTouch();
		this.processor.enableMono();
		this.processor.setPitchSemiTones(pitch);
		this.processor.setRateChange((float) rate);
		this.processor.setInSampleRate(8000);
		this.processor.setTempoChange((float) tempo);
		this.processor.setSetting(3, 40);
		this.processor.setSetting(4, 15);
		this.processor.setSetting(5, 8);
	}

	/**
	 * Feeds all samples in and flushes them, drains the output in chunks until a receive returns
	 * zero, then joins the chunks. Example: chunks of 300 and 200 samples give a 500-sample result.
	 */
	public final short[] processSamples(short[] samples) {

		ArrayList<short[]> fragments = new ArrayList<short[]>();
		// The receive buffer is as long as the input, so no single receive returns more samples
		// than that.
		short[] fragment = new short[samples.length];

		this.processor.putSamples(samples);
		// Flushing pushes out samples still held inside the processor, so the drain loop also gets
		// the tail of the input.
		this.processor.flush();
		do {
			int received = this.processor.receiveSamples(fragment);
			if (received != 0) {
				// Each chunk copies only the received count, because the buffer is reused on the
				// next receive.
				short[] chunk = new short[received];
				System.arraycopy(fragment, 0, chunk, 0, received);
				fragments.add(chunk);
			}
			if (received == 0) {
				break;
			}
		} while (true);

		// After this the processor is released, so further processing needs a new instance.
		this.processor.dispose();

		// The chunks are joined in two passes: first their lengths are summed to size the result,
		// then each chunk is copied at a running offset.
		int length = 0;
		for (short[] sub : fragments) {
			length += sub.length;
		}

		samples = new short[length];

		int start = 0;
		for (short[] sub : fragments) {
			for (int i = 0; i < sub.length; i++) {
				samples[start + i] = sub[i];
			}
			start += sub.length;
		}
		return samples;
	}

	/**
	 * Only the neutral OK button and a cancel report back, and both report through
	 * onInstallErrorDismissed.
	 */
	public static Dialog createInstallErrorDialog(Context context, InstallErrorCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		InstallErrorClickListener clickListener = new InstallErrorClickListener(callback);

		builder.setCancelable(true)
				.setMessage(R.string.installation_error_message)
				.setNeutralButton(R.string.installation_error_ok, clickListener)
				.setOnCancelListener(new InstallErrorCancelListener(callback));

		return builder.create();
	}

	public static Dialog createDownloadConfirmDialog(Context context, DownloadConfirmCallback callback) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		DownloadConfirmClickListener clickListener = new DownloadConfirmClickListener(callback);
		DownloadConfirmCancelListener cancelListener = new DownloadConfirmCancelListener(callback);

		// One click listener serves both buttons and tells them apart by the button constant it
		// receives.
		builder.setCancelable(true)
				.setMessage(R.string.download_confirmation_message)
				.setNegativeButton(R.string.download_confirmation_disagree, clickListener)
				.setPositiveButton(R.string.download_confirmation_agree, clickListener)
				.setOnCancelListener(cancelListener);

		return builder.create();
	}

	public static Dialog createInstallProgressDialog(Context context, InstallCallback callback) {
		InstallManager installManager = InstallManager.getInstance(context);
		InstallProgressDialog progressDialog = new InstallProgressDialog(context);

		String unpack = context.getString(R.string.installation_progress_unpacking);
		String download = context.getString(R.string.installation_progress_downloading);
		String buttonCancel = context.getString(R.string.installation_progress_cancel);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The opening message follows the installer's current state; later messages and progress
		// come from InstallProgressListener.
		progressDialog.setMessage(installManager.getState() == InstallState.UNPACKING ? unpack : download);
		progressDialog.setProgress(0);
		// Progress values from the installer are shown against a maximum of 100.
		progressDialog.setMax(100);

		progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonCancel,
				new InstallCancelClickListener(installManager, callback));

		InstallListener installListener = new InstallProgressListener(progressDialog, unpack, download, installManager, callback);
		installManager.setListener(installListener);

		progressDialog.setOnCancelListener(new InstallCancelListener(installManager, callback));

		// The pair lets the dialog unregister the listener and report cancellation when it loses
		// window focus.
		progressDialog.setCallback(new InstallCallbackPair(installManager, callback));

		return progressDialog;
	}

	public static final Dialog createPaymentTypeDialog(Context context,
			View.OnClickListener purchaseCallback, DismissCallback dismissCallback,
			Animation animation) {
		FullscreenDialog dialog = new FullscreenDialog(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		View v = inflater.inflate(R.layout.dialog_choose_payment_type, null);
		dialog.setCancelable(true);

		Button buyViaGoogle = (Button) v.findViewById(R.id.btn_pay_via_google);
		// Both buttons share one listener and carry the animation as their tag, so the listener
		// can read which animation the purchase is for.
		buyViaGoogle.setTag(animation);
		buyViaGoogle.setOnClickListener(purchaseCallback);
		View unlockViaFeedback = v.findViewById(R.id.btn_unlock_via_feedback);
		unlockViaFeedback.setTag(animation);
		unlockViaFeedback.setOnClickListener(purchaseCallback);

		dialog.setContentView(v);
		ImageButton closeButton = (ImageButton) v.findViewById(R.id.close_button);
		// The preview is looked up through the dialog, which works only because setContentView has
		// already run.
		ImageView preview = (ImageView) dialog.findViewById(R.id.preview_animation);
		TextView title = (TextView) v.findViewById(R.id.title_text);

		// Only the sequence fullpack_jokes, in any letter case, gets the full-jokes preview and
		// the normal title; any other sequence gets the salt preview and the pepper title.
		if (animation.getSequence().equalsIgnoreCase("fullpack_jokes")) {
			preview.setBackgroundDrawable(context.getResources().
					getDrawable(R.drawable.preview_full_jokes));
			title.setText(R.string.payment_for_normal_jokes_dialog_title);
		} else {
			preview.setBackgroundDrawable(context.getResources().
					getDrawable(R.drawable.preview_salt_jokes));
			title.setText(R.string.payment_for_pepper_jokes_dialog_title);
		}
		closeButton.setOnClickListener(new CloseButtonListener(dismissCallback));
		dialog.setOnCancelListener(new CancelListener(dismissCallback));
		dialog.setCallback(new NoOpCallback());
		return dialog;
	}

	public static Dialog createVideoDialog(Context context, VideoDialogCallback callback) {

		final Dialog dialog = new FullscreenDialog(context);

		dialog.setContentView(R.layout.dialog_video);

		// The dialog is not cancelable, so the back key does not close it; the close button
		// reports onClose with the dialog instead.
		dialog.setCancelable(false);

		dialog.findViewById(R.id.btn_play).setOnClickListener(new PlayVideoClickListener(callback, dialog));
		dialog.findViewById(R.id.btn_save_to_gallery).setOnClickListener(new SaveVideoClickListener(callback, dialog));
		dialog.findViewById(R.id.btn_post_to_facebook).setOnClickListener(new PostFacebookClickListener(callback, dialog));
		dialog.findViewById(R.id.btn_post_to_youtube).setOnClickListener(new PostYoutubeClickListener(callback, dialog));
		dialog.findViewById(R.id.btn_send_via_email).setOnClickListener(new SendEmailClickListener(callback, dialog));

		View vkButton = dialog.findViewById(R.id.btn_post_to_vkontacte);
		PackageManager manager = context.getPackageManager();

		// The probe intent matches a video share: ACTION_SEND with MP4 type, restricted to a
		// single package. resolveActivity with MATCH_DEFAULT_ONLY considers only activities that
		// accept default-category intents.
		Intent vkontakte = new Intent(Intent.ACTION_SEND);

		vkontakte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		vkontakte.setType("video/mp4");
		vkontakte.setPackage("com.vkontakte.android");

		// the VK button is shown only when the VK app can receive the video
		boolean isIntentSafe = manager.resolveActivity(vkontakte, PackageManager.MATCH_DEFAULT_ONLY) != null;

		if (isIntentSafe) {
			vkButton.setOnClickListener(new PostVkClickListener(callback, dialog));
		} else {
			vkButton.setVisibility(View.GONE);
		}

		ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.close_button);

		imageButton.setOnClickListener(new CloseVideoClickListener(callback, dialog));

		return dialog;
	}

}
