/*
 * Owns the animation loop on the thread of its Looper. Most public methods only post numbered
 * messages, and handleMessage applies them, so controller and replay state change on that one
 * thread. Message 5 is the frame tick: it reschedules itself every 80 ms, or 40 ms while talking
 * or replaying a speaking fragment, for as long as ready is true. Surface callbacks create and
 * stop the renderer and bitmap loader, and loaded bitmaps come back as message 6. While a replay
 * sequencer is set, it takes the place of the PlaybackController for ticks and bitmaps.
 */
package com.prilano.talkingkote.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prilano.talkingkote.IntMapper;
import com.prilano.talkingkote.sound.SoundPoolCache;
import com.prilano.talkingkote.gesture.model.AnimationCode;
import com.prilano.talkingkote.gesture.model.AnimationSet;
import com.prilano.talkingkote.gesture.model.GestureType;
import com.prilano.talkingkote.statistics.StatisticsManager;
import com.prilano.talkingkote.video.log.VideoFragment;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlaybackHandler extends Handler implements SurfaceHolder.Callback, BitmapListener, AnimationController {

	static final String TAG = PlaybackHandler.class.getSimpleName();
	final SoundPoolCache audio;
	/**
	 * Frame count of the "speaking" type's primary sequence, or 10 when there is no such type. The
	 * controller passes it to the timing mapper during TALKING.
	 */
	final int frameRate;
	BitmapLoader bitmapLoader;
	SurfaceRenderer renderer;
	StatisticsManager statistics;
	final AnimationType idleSource;
	FrameListener callback;
	IntMapper timing;
	StateListener stateListener;
	String currentKey;
	PlaybackState state = PlaybackState.SPLASH;
	/**
	 * Written by dispatch on the calling thread and read by ticks on the handler thread. It is
	 * true only for lists sent through playList.
	 */
	volatile boolean interrupting = false;
	AnimationConfig dataSource;
	List<PlaybackListener> pendingListeners = new LinkedList<PlaybackListener>();
	private PlaybackController controller;
	private SurfaceHolder holder;
	/**
	 * null means no loop has started, or a resume happened without a surface. true means tick
	 * messages are being scheduled, and false means paused or the surface is gone.
	 */
	private Boolean ready = null;
	private Context appContext;
	/**
	 * Non-null while a replay runs; tick and bitmap messages then go to it instead of the
	 * controller.
	 */
	private FrameSequencer replaySequencer;
	/**
	 * Set by message 16 and cleared by 17. While it is set, word lists sent as message 7 are
	 * dropped.
	 */
	private boolean suspended;

	public PlaybackHandler(SurfaceView view, AnimationConfig dataSource, SoundPoolCache audio, StatisticsManager stats) {
		this.appContext = view.getContext().getApplicationContext();
		this.dataSource = dataSource;
		idleSource = this.dataSource.getType("idle");
		controller = new PlaybackController(this);
		holder = view.getHolder();
		holder.addCallback(this);
		this.audio = audio;
		this.statistics = stats;
		AnimationType speakingSource = this.dataSource.getType("speaking");
		frameRate = speakingSource == null ? 10 : speakingSource.getPrimaryFrame().getFrameCount();
	}

	/**
	 * Message 1 sets state to IDLE without notifying the listener and then loads the word, even
	 * while word input is suspended.
	 */
	public final void playGreeting() {
		List<String> words = new LinkedList<String>();
		words.add("hello");
		sendMessage(obtainMessage(1, words));
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		sendEmptyMessage(15);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		sendEmptyMessage(2);
	}

	@Override
	public final void onBitmapReady(Bitmap bmp) {
		sendMessage(obtainMessage(6, bmp));
	}

	public final void playUtterance(String utterance) {
		// The configured list is copied, so the controller's remove(0) calls consume the copy and
		// leave the config's list as it is.
		List<String> words = new LinkedList<String>(this.dataSource.getSequence(utterance));
		this.dispatch(words, false, false);
	}

	public final void speak(String text) {
		this.enqueue(text, false);
	}

	public final void enqueue(String word, boolean immediate) {
		List<String> words = new LinkedList<String>();
		words.add(word);
		this.dispatch(words, immediate, false);
	}

	private void dispatch(List<String> words, boolean immediate, boolean interrupt) {
		// interrupting is set at send time, before the message is handled, so a later dispatch
		// overwrites it for lists that are still queued. arg1 carries immediate as 1 or 0 and
		// becomes the controller's interactive flag.
		this.interrupting = interrupt;
		sendMessage(obtainMessage(7, immediate ? 1 : 0, 0, words));
	}

	public final void playList(List<String> words) {
		this.dispatch(words, false, true);
	}

	public final void stop(boolean force) {
		// The Integer travels as msg.obj, so arg1 is 0 and case 3 keeps the current animation. The
		// force argument is not read.
		Integer code = 0;
		sendMessage(this.obtainMessage(3, code));
	}

	public final void begin() {
		this.sendEmptyMessage(4);
	}

	public final boolean isReplaying() {
		return this.replaySequencer != null;
	}

	public final Map<Integer, AnimationCode> getAnimationMap() {
		return this.dataSource.getCodes();
	}

	public final Map<GestureType, AnimationSet> getGestureAnimations() {
		return this.dataSource.getGestureAnimations();
	}

	public final void addListener(PlaybackListener listener) {
		this.post(new AddListenerTask(this, listener));
	}

	public final void removeListener(PlaybackListener listener) {
		this.post(new RemoveListenerTask(this, listener));
	}

	public final boolean hasSequence(String sequence) {
		return this.dataSource != null && this.dataSource.hasType(sequence);
	}

	/**
	 * Replays the logged fragments in place of the live animation.
	 */
	public final void replay(LinkedList<VideoFragment> fragments) {
		// Replay starts only when this message is handled; until then isReplaying returns false.
		this.sendMessage(this.obtainMessage(9, fragments));
	}

	public final void cancelReplay() {
		// Sent to the front of the queue, like the listen, talk and respond controls below, so it
		// is handled before any ticks or bitmaps already waiting.
		this.sendMessageAtFrontOfQueue(this.obtainMessage(10));
	}

	public final void startListening() {
		this.sendMessageAtFrontOfQueue(this.obtainMessage(11));
	}

	public final void stopListening() {
		this.sendMessageAtFrontOfQueue(this.obtainMessage(12));
	}

	public final void startTalking() {
		this.sendMessageAtFrontOfQueue(this.obtainMessage(13));
	}

	public final void startResponding() {
		this.sendMessageAtFrontOfQueue(this.obtainMessage(18));
	}

	public final void stopResponding() {
		this.sendMessageAtFrontOfQueue(this.obtainMessage(19));
	}

	/**
	 * Audio playback of the echo has started: the cat talks until SceneController stops it.
	 */
	@Override
	public final void pauseInteraction() {
		startTalking();
	}

	public final void stopTalking() {
		this.sendMessageAtFrontOfQueue(this.obtainMessage(14));
	}

	public final void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}

	public final void setCallback(FrameListener callback) {
		this.callback = callback;
	}

	final void setState(PlaybackState state) {
		// The listener hears only real changes, and it hears them before the field is updated, so
		// during the callback state still holds the old value.
		if (this.state != state && this.stateListener != null)
			this.stateListener.onStateChanged(state);
		this.state = state;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 6: // frame bitmap loaded
				// Each bitmap goes to whichever producer is active when it arrives, so one the
				// controller requested just before a replay started is passed to the sequencer.
				if (this.replaySequencer != null) {
					this.replaySequencer.setPendingBitmap((Bitmap) msg.obj);
				} else
					this.controller.setFrame((Bitmap) msg.obj);
				break;
			case 7: // add words
				if (!this.suspended) {
					this.controller.loadWords((List<String>) msg.obj, msg.arg1 > 0);
				}
				break;
			case 1: // set words
				// Assigned directly, so the state listener is not told about IDLE; loadWords then
				// moves to INTERACTIVITY through setState.
				this.state = PlaybackState.IDLE;
				this.controller.loadWords((List<String>) msg.obj, false);
				break;
			case 5: { // next frame
				int delay = 80;
				if (this.replaySequencer != null) {
					// When advance reports the end, the replay is dropped and the controller goes
					// idle during this same tick.
					if (!this.replaySequencer.advance()) {
						this.replaySequencer = null;
						this.controller.idle();
					} else if (this.replaySequencer.speaking) {
						delay = 40;
					}
				} else {
					this.controller.tick();
					if (this.isTalking())
						delay = 40;
				}
				// Only a true ready reschedules the tick. Pause and surface loss set it to false
				// and remove queued ticks, which ends the loop.
				if (this.ready) {
					this.sendEmptyMessageDelayed(5, delay);
				}
			}
			break;
			case 2: { // surface destroyed
				if (this.renderer != null) {
					this.renderer.stop();
				}
				if (this.bitmapLoader != null) {
					this.bitmapLoader.stop();
				}
				// Queued ticks are removed so that none run after the renderer and loader are set
				// to null.
				this.removeMessages(5);
				this.ready = false;
				this.renderer = null;
				this.bitmapLoader = null;
			}
			break;
			case 15: { // surface created
				int width = this.dataSource.getWidth();
				this.dataSource.getHeight();
				this.renderer = new SurfaceRenderer(
					this.holder,
					width,
					this.dataSource.getListeningPath(),
					this.dataSource.getSplashPath()
				);
				// The loader reports back through onBitmapReady, which posts each bitmap as
				// message 6.
				this.bitmapLoader = new BitmapLoader(this.appContext, this);
				this.renderer.start();
				this.bitmapLoader.start();
				// The first surface, or one created after a resume, starts the loop. Later ones draw
				// one tick, and resume (4) restarts the loop.
				if (this.ready == null) {
					this.ready = true;
					this.sendEmptyMessage(5);
				} else {
					this.controller.tick();
				}
			}
			break;
			case 3: { // pause
				// The loop is stopped only when a renderer exists, but audio is paused either way.
				if (this.renderer != null) {
					this.removeMessages(5);
					this.ready = false;
				}
				if (msg.arg1 == 1)
					this.controller.idle();
				this.audio.pauseAll();
			}
			break;
			case 4: { // resume
				// Outside a replay, the controller is reset to idle, which drops any word list.
				if (this.state != PlaybackState.REPLAYING) {
					this.controller.idle();
				}
				// The loop restarts if a surface exists and the loop was paused; without a surface,
				// the next surface creation starts it.
				if (this.renderer != null && !this.ready) {
					this.ready = true;
					this.sendEmptyMessage(5);
				} else if (this.renderer == null) {
					this.ready = null;
				}
				this.audio.resumeAll();
			}
			break;
			case 16: // suspend word input
				this.suspended = true;
				break;
			case 17: // resume word input
				this.suspended = false;
				break;
			case 8: // queue word
				this.controller.queueWord((String) msg.obj);
				break;
			case 9: { // start replay
				LinkedList<VideoFragment> sequence = (LinkedList<VideoFragment>) msg.obj;
				// The state becomes REPLAYING, which keeps resume from resetting the controller.
				// The controller keeps its sequence but gets no ticks until the replay ends.
				this.replaySequencer = new FrameSequencer(this, sequence);
				this.setState(PlaybackState.REPLAYING);
			}
			break;
			case 10: // cancel replay
				// Unlike a replay that runs out, a bitmap still waiting in the sequencer is
				// dropped without being shown.
				this.replaySequencer = null;
				this.controller.idle();
				break;
			case 11: { // start listening
				// Listening, talking and responding start only while the loop runs and no replay
				// is active. ready is checked for null first because it is a Boolean, and unboxing
				// null would throw.
				if (this.ready != null && this.ready && this.replaySequencer == null) {
					this.controller.listen();
				}
				break;
			}
			case 13: { // start talking
				if (this.ready != null && this.ready && this.replaySequencer == null) {
					this.controller.talk();
				}
				break;
			}
			case 12: { // stop listening
				// Stopping listening only changes the state and does not call idle, so no word
				// list is cleared and no sound is stopped.
				if (this.controller.playback.state == PlaybackState.LISTENING) {
					this.controller.playback.setState(PlaybackState.IDLE);
				}
				break;
			}
			case 19: { // stop responding
				if (this.controller.playback.state == PlaybackState.RESPONDING) {
					this.controller.idle();
				}
				break;
			}
			case 14: { // stop talking
				if (this.controller.playback.state == PlaybackState.TALKING) {
					this.controller.idle();
				}
				break;
			}
			case 18: { // start responding
				if (this.ready != null && this.ready && this.replaySequencer == null) {
					this.controller.respond();
				}
				break;
			}
		}
	}

	public final String getCurrentName() {
		return this.controller.getCurrentName();
	}

	public final boolean isSplash() {
		return this.state == PlaybackState.SPLASH;
	}

	public final boolean isTalking() {
		return this.state == PlaybackState.TALKING;
	}

	public final List<String> getFrames(String word) {
		return this.dataSource.getSequence(word);
	}

	public final void setTiming(IntMapper timing) {
		this.timing = timing;
	}

	public final void release() {
		// Unregisters from the surface holder so that no further surface messages are sent;
		// messages already queued remain.
		if (this.holder != null) {
			this.holder.removeCallback(this);
		}
	}
}
