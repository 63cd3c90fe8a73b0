/*
 * Runs one animation step per tick on the playback handler's thread and picks which sequence to
 * play from the handler's state. Word lists passed to loadWords are played one sequence per word
 * in INTERACTIVITY. TALKING and RESPONDING use the "speaking" type, LISTENING shows a base frame,
 * and when nothing else is loaded the "idle" type is used. Each tick requests the next frame
 * bitmap from the loader and shows the one handed over through setFrame, so display trails the
 * requests. talk, respond, listen and idle drop the current sequence, so the next tick loads a
 * fresh one.
 */
package com.prilano.talkingkote.animation;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Set;

public final class PlaybackController {

	final PlaybackHandler playback;
	private AnimationSource currentSequence;
	private int frameIndex;
	private List<String> pendingWords;
	private boolean interactive;
	private String lastWord;
	private Bitmap pendingFrame;

	public PlaybackController(PlaybackHandler playback) {
		this.playback = playback;
	}


	public final void tick() {
		// The splash state only redraws the splash image and does not play any sequence.
		if (this.playback.state == PlaybackState.SPLASH) {
			this.playback.renderer.showFrameFile();
		} else if (
			this.playback.state != PlaybackState.INTERACTIVITY && this.interactive
		) {
			// skip this tick
		} else {
			if (this.playback.state == PlaybackState.INTERACTIVITY) {
				if (this.pendingWords != null && !this.pendingWords.isEmpty()) {
					// A new word is taken only after the previous sequence has finished and
					// cleared currentSequence.
					if (this.currentSequence == null) {
						String word = this.pendingWords.remove(0);
						this.loadSequence(word);
						// In an interrupting list, the final word is remembered and keeps
						// replaying after the list is used up.
						if (this.playback.interrupting && this.pendingWords.isEmpty()) {
							this.lastWord = word;
						}
					}
				}
			}
			if (this.playback.interrupting && this.currentSequence == null) {
				this.loadSequence(this.lastWord);
			}
			if (this.playback.state == PlaybackState.TALKING) {
				// In TALKING the frame comes from the timing mapper instead of a counter.
				// frameIndex is set one below the mapped value because the shared increment below
				// adds one before use; for example, mapped 3 gives 2, which becomes 3.
				int mapped = this.playback.timing.map(this.playback.frameRate);
				if (this.currentSequence == null) {
					this.loadSequence("speaking");
				}
				this.frameIndex = mapped - 1;
			}
			// RESPONDING increments frameIndex here as well as in the shared increment below, so
			// it advances two frames per tick.
			if (this.playback.state == PlaybackState.RESPONDING) {
				if (this.currentSequence == null) {
					this.loadSequence("speaking");
				}
				this.frameIndex++;
			}
			if (this.playback.state == PlaybackState.LISTENING && this.currentSequence == null) {
				this.playback.renderer.showBaseFrame();
			} else {
				if (this.currentSequence == null) {
					this.loadSequence("idle");
				}
				// frameIndex 0 marks a sequence that was just loaded. Its sound starts, or audio
				// stops if it has none, and the state listener is told whether a sound plays;
				// interrupting lists always report true.
				if (this.currentSequence != null && this.frameIndex == 0) {
					String sound = this.currentSequence.getFileName();
					if (sound != null && this.playback.audio != null) {
						this.playback.audio.play(sound);
					} else if (this.playback.audio != null)
						this.playback.audio.stop();
					if (this.playback.interrupting) {
						if (this.playback.stateListener != null)
							this.playback.stateListener.onStateChangedWithFlag(this.playback.state, true);
					} else if (this.playback.stateListener != null)
						this.playback.stateListener.onStateChangedWithFlag(this.playback.state, sound != null);
				}
				this.frameIndex++;
				if (this.playback.callback != null) {
					if (this.playback.isTalking())
						this.playback.callback.onFrameReleased(this.currentSequence, this.frameIndex);
					else
						this.playback.callback.onFrameLoaded(this.currentSequence, this.frameIndex);
				}
				// Frames run from 1 to getFrameCount. Past the end, currentSequence is cleared so
				// the next tick loads the next word or another idle sequence.
				if (this.frameIndex <= this.currentSequence.getFrameCount()) {
					if (this.playback.bitmapLoader != null) {
						this.playback.bitmapLoader.requestLoad(this.currentSequence, this.frameIndex);
					}
				} else {
					this.currentSequence = null;
					// A finished word list that is not interrupting returns the handler to IDLE,
					// which notifies the state listener.
					if ((this.pendingWords == null || this.pendingWords.isEmpty()) &&
							this.playback.state == PlaybackState.INTERACTIVITY && !this.playback.interrupting) {
						this.playback.setState(PlaybackState.IDLE);
					}
				}
				// The bitmap shown here was requested on an earlier tick and handed over by
				// setFrame.
				if (this.pendingFrame != null) {
					if (this.playback.renderer != null)
						this.playback.renderer.showBitmap(this.pendingFrame);
					this.pendingFrame = null;
				}
			}
		}
	}

	public final void setFrame(Bitmap bmp) {
		// A frame that was never shown is recycled before it is replaced, so frames that arrive
		// faster than ticks are dropped.
		if (this.pendingFrame != null)
			this.pendingFrame.recycle();
		this.pendingFrame = bmp;
	}

	/**
	 * The list is stored as given and consumed from its head by remove(0). The idle type's shuffle
	 * is also reset.
	 */
	public final void loadWords(List<String> words, boolean interactive) {
		this.interactive = interactive;
		this.pendingWords = words;
		this.playback.setState(PlaybackState.INTERACTIVITY);
		this.currentSequence = null;
		this.playback.idleSource.resetShuffle();
	}

	public final void queueWord(String word) {
		// The word goes to the head of the list so it plays next, and it is ignored outside
		// INTERACTIVITY.
		if (this.playback.state == PlaybackState.INTERACTIVITY) {
			this.pendingWords.add(0, word);
		}
	}

	public final void talk() {
		// A running word list is not interrupted. Otherwise the current sequence and sound stop,
		// and the next tick loads the "speaking" type.
		if (this.playback.state != PlaybackState.INTERACTIVITY) {
			this.currentSequence = null;
			this.playback.audio.stop();
			this.playback.setState(PlaybackState.TALKING);
			this.playback.idleSource.resetShuffle();
		}
	}

	public final void respond() {
		if (this.playback.state != PlaybackState.INTERACTIVITY) {
			this.currentSequence = null;
			this.playback.audio.stop();
			this.playback.setState(PlaybackState.RESPONDING);
			this.playback.idleSource.resetShuffle();
		}
	}

	public final void listen() {
		if (this.playback.state != PlaybackState.INTERACTIVITY) {
			this.currentSequence = null;
			this.playback.audio.stop();
			this.playback.setState(PlaybackState.LISTENING);
			this.playback.idleSource.resetShuffle();
		}
	}

	public final void idle() {
		// Unlike talk, respond and listen, idle also runs during INTERACTIVITY and discards any
		// remaining words.
		if (this.pendingWords != null && !this.pendingWords.isEmpty())
			this.pendingWords.clear();
		this.pendingWords = null;
		this.currentSequence = null;
		if (this.playback.audio != null)
			this.playback.audio.stop();
		this.playback.setState(PlaybackState.IDLE);
	}

	public final String getCurrentName() {
		return this.currentSequence != null ? this.currentSequence.getAnimationName() : null;
	}

	/**
	 * Every call from tick happens while currentSequence is null, so an unknown key leaves it
	 * null. frameIndex is always reset to 0, which the next steps of the tick use to start the
	 * sequence's sound.
	 */
	private void loadSequence(String key) {
		AnimationType source = this.playback.dataSource.getType(key);
		if (source != null) {
			this.currentSequence = source.nextFrame();
		}
		if (this.currentSequence != null) {
			String name = source.getName();
			// Listeners are consulted only when the type name is not the same reference as the
			// last one. A listener whose interactive set contains the name, or whose random set
			// lacks it, gets onWordMatched, and it can get it twice.
			if (this.playback.currentKey != name) {
				this.playback.currentKey = name;
				for (PlaybackListener listener : this.playback.pendingListeners) {
					Set<String> interactives = listener.getWords(true);
					Set<String> randoms = listener.getWords(false);
					if (interactives != null && interactives.contains(name))
						listener.onWordMatched();
					if (randoms != null && !randoms.contains(name))
						listener.onWordMatched();
				}
			}
			// Statistics record the type name and sequence name joined by an underscore, except
			// while in TALKING.
			if (!this.playback.isTalking()) {
				playback.statistics.trackAnimation(String.format("%s_%s", source.getName(), this.currentSequence.getName()));
			}
		}
		this.frameIndex = 0;
	}
}
