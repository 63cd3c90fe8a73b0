/*
 * Receives the result of the Facebook login dialog opened by FacebookSharer.share. On success it
 * stores the access token, reads the whole video into memory, shows an upload progress dialog, and
 * posts the video to me/videos through AsyncFacebookRunner, with FacebookUploadListener receiving
 * the outcome. Login errors post AuthErrorToast and record ERROR; a cancelled login records
 * CANCEL.
 */
package com.prilano.talkingkote.video.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.prilano.talkingkote.R;
import com.prilano.talkingkote.statistics.ResultCode;

import java.io.File;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class FacebookLoginListener implements Facebook.DialogListener {

	/**
	 * Package-visible so that AuthErrorToast can use it as the toast's context.
	 */
	final Activity activity;
	private FacebookSharer sharer;
	private String path;

	FacebookLoginListener(FacebookSharer sharer, Activity activity, String path) {
		this.sharer = sharer;
		this.activity = activity;
		this.path = path;
	}

	@Override
	public final void onFacebookError(FacebookError e) {
		this.activity.runOnUiThread(new AuthErrorToast(this));
		this.sharer.statistics.videoFb(ResultCode.ERROR);
	}

	@Override
	public final void onError(DialogError e) {
		this.activity.runOnUiThread(new AuthErrorToast(this));
		this.sharer.statistics.videoFb(ResultCode.ERROR);
	}

	@Override
	public final void onComplete(Bundle values) {
		String token = values.getString("access_token");
		this.sharer.session.setAccessToken(token);
		AsyncFacebookRunner request = new AsyncFacebookRunner(this.sharer.session);
		Bundle params = new Bundle();
		params.putString("access_token", this.sharer.session.getAccessToken());
		params.putString("message", "Spoony");
		params.putString("filename", this.path);
		File f = new File(this.path);
		// The array is sized from the file's length, and readFully must fill it completely; a
		// short read throws and is caught below.
		byte[] data = new byte[(int)f.length()];
		try (FileInputStream stream = new FileInputStream(f)) {
			new DataInputStream(stream).readFully(data);
			params.putByteArray("video", data);
		} catch (FileNotFoundException e) {
			// the request is sent without the video data
		} catch (IOException e) {
			// the request is sent without the video data
		}
		Resources resources = this.activity.getResources();
		// Stored on the sharer before the request starts, so every FacebookUploadListener callback
		// can dismiss the dialog and clear it.
		this.sharer.progressDialog = ProgressDialog.show(this.activity, resources.getString(R.string.progress_uploading), resources.getString(R.string.progress_post_to_facebook));
		request.request("me/videos", params, "POST", new FacebookUploadListener(this.sharer, this.activity));
	}

	@Override
	public final void onCancel() {
		this.sharer.statistics.videoFb(ResultCode.CANCEL);
	}
}
