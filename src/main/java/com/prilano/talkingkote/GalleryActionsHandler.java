/*
 * Routes the video dialog's buttons to actions on the activity. Each share choice builds a sharer
 * and hands it to the activity's runOnThread; saving, YouTube and Facebook also feed the
 * statistics object. Play replays the recorded fragments through the character animation. Close
 * releases the attachment bitmap and deletes the video file, the cached frames and the cached WAV
 * files.
 */
package com.prilano.talkingkote;

import android.app.Dialog;
import android.view.View;

import com.prilano.talkingkote.dialogs.VideoDialogCallback;
import com.prilano.talkingkote.storage.VideoFiles;
import com.prilano.talkingkote.video.share.EmailSharer;
import com.prilano.talkingkote.video.share.FacebookSharer;
import com.prilano.talkingkote.video.share.NoopSharer;
import com.prilano.talkingkote.video.share.VkSharer;
import com.prilano.talkingkote.video.share.YouTubeSharer;

final class GalleryActionsHandler implements VideoDialogCallback {

	private TalkingKoteActivity activity;

	GalleryActionsHandler(TalkingKoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onEmailShare() {
		activity.runOnThread(new EmailSharer());
	}

	@Override
	public final void onSaveToGallery() {
		activity.statistics.videoSave();
		activity.runOnThread(new NoopSharer());
	}

	@Override
	public final void onPostYoutube() {
		activity.runOnThread(new YouTubeSharer(activity.videoUploader, activity.statistics));
	}

	@Override
	public final void onPostVk() {

		activity.runOnThread(new VkSharer());
	}

	@Override
	public final void onPostFacebook() {
		activity.runOnThread(new FacebookSharer(activity.statistics, activity.getApplicationContext()));
	}

	@Override
	public final void onPlay(Dialog dialog) {
		activity.statistics.videoPlay();
		// The bottom buttons are hidden before the replay starts; SetAuxButtonsVisibilityRunnable
		// also keeps them hidden while the animation reports replaying.
		activity.findViewById(R.id.bottom_aux_buttons_container).setVisibility(View.INVISIBLE);
		activity.characterAnimation.replay(activity.videoFragments);
		dialog.dismiss();
	}

	@Override
	public final void onClose(Dialog dialog) {
		// The attachment bitmap may never have been created, so it is cleared only when present.
		if (activity.videoAttachBitmap != null) {
			activity.videoAttachBitmap.clear();
		}
		dialog.dismiss();
		VideoFiles.deleteFile(activity.videoPath);
		activity.deleteRootCacheFrames();
		activity.sceneController.getWavFileWriter().deleteCachedFiles();
	}
}
