/*
 * Steps through a logged list of video fragments one frame at a time for replay. Each fragment
 * holds frame sets, and each set is a start-to-finish range of frames from one animation. advance
 * moves one frame forward, asks the owner's bitmap loader for that frame, and shows the bitmap
 * that arrived through setPendingBitmap since the last call. When a fragment's first set is
 * reached, its sound is started, or audio is stopped if the fragment has none.
 */
package com.prilano.talkingkote.animation;

import android.graphics.Bitmap;

import com.prilano.talkingkote.video.log.FramesSet;
import com.prilano.talkingkote.video.log.VideoFragment;

import java.io.File;
import java.util.LinkedList;
import java.util.ListIterator;

final class FrameSequencer {

	boolean speaking;
	private FramesSet currentSet;
	private Bitmap pendingBitmap;
	private int frameIndex;
	private ListIterator<VideoFragment> fragmentIterator;
	private ListIterator<FramesSet> frameSetIterator;
	private PlaybackHandler owner;

	FrameSequencer(PlaybackHandler playback, LinkedList<VideoFragment> sequence) {
		this.owner = playback;
		this.fragmentIterator = sequence.listIterator();
	}

	public final boolean advance() {
		// A set is done once frameIndex has reached its finish index, and this call then moves on
		// to the following set.
		if (this.currentSet != null && this.frameIndex >= this.currentSet.getFinishFrameIndex())
			this.currentSet = null;
		if (this.currentSet == null) {
			FramesSet set = null;
			if (this.frameSetIterator != null && this.frameSetIterator.hasNext()) {
				set = this.frameSetIterator.next();
			} else {
				// Fragments without frame sets are skipped. The loop ends with set still null once
				// the fragments run out.
				while (set == null) {
					VideoFragment frag = null;
					if (this.fragmentIterator != null && this.fragmentIterator.hasNext()) {
						frag = this.fragmentIterator.next();
					}
					if (frag == null)
						break;
					// speaking follows the latest fragment read, and the handler uses it to choose
					// the shorter 40 ms frame delay.
					this.speaking = frag.isSpeaking();
					LinkedList<FramesSet> frames = frag.getFramesSets();
					if (frames != null && !frames.isEmpty()) {
						this.frameSetIterator = frames.listIterator();
					}
					if (this.frameSetIterator != null && this.frameSetIterator.hasNext()) {
						set = this.frameSetIterator.next();
					}
					if (set != null) {
						String soundPath = frag.getSoundPath();
						if (soundPath != null) {
							// Only the file name goes to the audio cache; for example,
							// "/x/snd/a.ogg" becomes "a.ogg".
							soundPath = new File(soundPath).getName();
							if (soundPath != null && this.owner.audio != null)
								this.owner.audio.play(soundPath);
						} else if (this.owner.audio != null)
							this.owner.audio.stop();
					}
				}
			}
			this.currentSet = set;
			if (this.currentSet != null)
				this.frameIndex = this.currentSet.getStartFrameIndex() - 1;
		}
		boolean showing = true;
		// With no set left, any waiting frame is shown once, and returning false tells the handler
		// that the replay has ended.
		if (this.currentSet == null) {
			showing = false;
			if (this.pendingBitmap != null) {
				if (this.owner.renderer != null) {
					this.owner.renderer.showBitmap(this.pendingBitmap);
				}
				this.pendingBitmap = null;
			}
		} else {
			this.frameIndex++;
			// The bitmap requested here arrives later through setPendingBitmap and is shown on a
			// later call, so display runs behind the requests.
			if (this.frameIndex <= this.currentSet.getFinishFrameIndex() && this.owner.bitmapLoader != null) {
				this.owner.bitmapLoader.requestLoad(this.currentSet.getAnimationList(), this.frameIndex);
			}
			if (this.pendingBitmap != null) {
				if (this.owner.renderer != null) {
					this.owner.renderer.showBitmap(this.pendingBitmap);
				}
				this.pendingBitmap = null;
			}
		}
		return showing;
	}

	public final void setPendingBitmap(Bitmap pendingBitmap) {
		// A previous bitmap that was never shown is recycled before it is replaced, so only the
		// latest arrival is kept.
		if (this.pendingBitmap != null)
			this.pendingBitmap.recycle();
		this.pendingBitmap = pendingBitmap;
	}
}
