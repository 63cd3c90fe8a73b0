/*
 * Runs the talking cycle of recording a phrase, playing it back and recording again. Public calls
 * and audio callbacks mostly post SceneEvent codes to a private handler thread, and handleMessage
 * acts on them there. Animation state changes from the PlaybackHandler decide whether recording
 * restarts or stops, and the state field gates START_RECORDER. The voice loader is created on the
 * first message, and DESTROY releases the audio objects and quits the looper.
 */
package com.prilano.talkingkote;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.prilano.audio.AudioPlayer;
import com.prilano.audio.PlaybackListener;
import com.prilano.audio.RecorderListener;
import com.prilano.audio.VoiceRecorder;
import com.prilano.talkingkote.animation.PlaybackHandler;
import com.prilano.talkingkote.animation.PlaybackState;
import com.prilano.talkingkote.animation.StateListener;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.sound.ResponsePlayer;
import com.prilano.talkingkote.sound.SoundPoolCache;
import com.prilano.talkingkote.statistics.StatisticsManager;
import com.prilano.talkingkote.voice.Voice;
import com.prilano.talkingkote.voice.VoiceLoader;
import com.prilano.wav.WavFileWriter;

import java.util.Date;
import java.util.Random;

/**
 * Manages the recorder and the player and coordinates them on a handler thread.
 * <br />Also notifies the listener when the scene starts or stops.
 */
public class SceneController
	implements Handler.Callback, RecorderListener, PlaybackListener, StateListener {


	static final String TAG = SceneController.class.getSimpleName();
	private VoiceLoader audioEffectsHolder;

	/**
	 * Current voice effects, loaded by the first handled message and read by PlaybackRunnable.
	 */
	Voice playerEffects;

	private WavFileWriter wavFileWriter;

	/**
	 * Created by the first START_RECORDER and set back to null on DESTROY or a record error.
	 */
	VoiceRecorder recorderController;
	private SceneState state = SceneState.IDLE;

	/**
	 * Equals 10 raised to the power 4.5, about 31623.
	 */
	private static final double playerVolume = Math.pow(10d, 4.5d);
	/**
	 * WAV path of the last echo or response; it is null while a new echo is being built.
	 */
	String lastSampleFilePath;
	private SceneListener listener;
	AudioPlayer audioPlayer;
	private PlaybackHandler playbackHandler;
	/**
	 * Seeded with the construction time; PlaybackRunnable uses it to choose between a response and
	 * the echo.
	 */
	Random random;

	/**
	 * The handler thread is started before the Handler is built because the handler needs its
	 * looper.
	 */
	public SceneController(PlaybackHandler aPlaybackHandler, Context context, SoundPoolCache soundPlayerCache,
			StatisticsManager statistics, AppPreferences settings) {
		this.context = context;
		this.settings = settings;
		HandlerThread handlerThread = new HandlerThread("SceneController handler thread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), this);
		playbackHandler = aPlaybackHandler;
		aPlaybackHandler.setStateListener(this);

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioPlayer == null) {
			audioPlayer = new AudioPlayer(audioManager, aPlaybackHandler);
			audioPlayer.resetThreshold();
		}

		random = new Random(new Date().getTime());
		aPlaybackHandler.setTiming(audioPlayer);
		responsePlayer = new ResponsePlayer(this.context, aPlaybackHandler);

		wavFileWriter = new WavFileWriter(context, soundPlayerCache);
		noiseMeasured = false;
		this.statistics = statistics;
	}

	/**
	 * Acts only on IDLE. After a response, an existing recorder is stopped and the scene goes
	 * idle. Otherwise recording starts at once if there is no recorder yet or it is paused.
	 */
	@Override
	public final void onStateChangedWithFlag(PlaybackState newState, boolean currentRespondingFlag) {
		if (newState == PlaybackState.IDLE) {
			if (currentRespondingFlag) {
				if (recorderController != null) {
					setState(SceneState.IDLE);
					stop();
				}
			} else {
				if (recorderController == null) {
					setState(SceneState.RECORDING);
					Message message = handler.obtainMessage(SceneEvent.START_RECORDER.getCode());
					message.sendToTarget();
				} else if (recorderController.isPaused()) {
					setState(SceneState.RECORDING);
					Message message = handler.obtainMessage(SceneEvent.START_RECORDER.getCode());
					message.sendToTarget();
				}
			}
		}
	}

	private void setState(SceneState state) {
		this.state = state;
	}

	/**
	 * Here, becoming idle only restarts an existing recorder. Interactivity, replay and responding
	 * put the scene in IDLE and stop audio.
	 */
	@SuppressWarnings("incomplete-switch")
	@Override
	public final void onStateChanged(PlaybackState state) {
		if (state == PlaybackState.IDLE) {
			if (recorderController != null) {
				setState(SceneState.RECORDING);
				// restart recording shortly after the animation becomes idle
				Message message = handler.obtainMessage(SceneEvent.START_RECORDER.getCode());
				handler.sendMessageDelayed(message, 300L);
			}
		} else if (state == PlaybackState.INTERACTIVITY || state == PlaybackState.REPLAYING
				|| state == PlaybackState.RESPONDING) {
			setState(SceneState.IDLE);
			if (recorderController != null) {
				stop();
			}
		} else {
			switch (state) {
			case TALKING:
				break;
			case LISTENING:
				break;
			}
		}
	}

	Handler handler;
	/** for playing responses */
	ResponsePlayer responsePlayer;
	/**
	 * Processed echo samples, set by PlaybackRunnable and cleared when playback finishes or on
	 * DESTROY.
	 */
	short[] playbackSamples;
	private boolean interactionPaused = false;
	/**
	 * Set in onNoiseMeasured; onSceneStarted is sent only after this.
	 */
	private boolean noiseMeasured;
	private Context context;
	private AppPreferences settings;
	private AudioManager audioManager;
	private StatisticsManager statistics;

	/**
	 * PAUSE and RESUME have no case here and fall to default, which returns false.
	 */
	@Override
	public boolean handleMessage(Message message) {
		boolean handled = true;
		SceneEvent event = SceneEvent.fromCode(message.what);
		// The voice is loaded on the handler thread by whichever message arrives first.
		if (audioEffectsHolder == null) {
			audioEffectsHolder = new VoiceLoader(context, settings);
			playerEffects = audioEffectsHolder.getCurrentVoice();
		}

		// while paused only DESTROY is handled
		if (interactionPaused && event != SceneEvent.DESTROY) {
			return true;
		}

		switch (event) {
		case START_RECORDER:
			if (state == SceneState.IDLE) {
				break;
			}
			// arg1 is 1 only when startRecorderWith asks for the greeting; messages from other
			// senders carry 0.
			boolean playGreetingAnimation = message.arg1 == 1;
			if (recorderController == null) {
				recorderController = new VoiceRecorder(this);
				recorderController.start(playGreetingAnimation);
			} else if (recorderController.isPaused() && !recorderController.isCancelled()) {
				recorderController.resumeFromPause();
			} else if (recorderController.isPaused() || recorderController.isCancelled()) {
				recorderController.start(playGreetingAnimation);
			}
			break;
		case STOP_ANY_AUDIO_OPERATION:
			stop();
			break;
		case START_PLAYER:
			// Audio is stopped first, and the echo is built on its own thread so the handler
			// thread stays free.
			stop();
			statistics.talking();
			new Thread(new PlaybackRunnable(this)).start();
			break;
		case PLAYBACK_FINISHED:
			// Stops audio and ends the talking, responding and listening animations.
			stop();
			playbackHandler.stopTalking();
			playbackHandler.stopResponding();
			playbackHandler.stopListening();
			break;
		case STOP_RECORDER:
			stop();
			break;
		case START_LISTENING:
			statistics.listen();
			playbackHandler.startListening();
			break;
		case START_ANIMATION:
			playbackHandler.playGreeting();
			break;
		case NOISE_MEASURING_FINISHED:
			// Both conditions must hold, so a listener attached after measurement is told on a
			// later NOISE_MEASURING_FINISHED.
			if (noiseMeasured && listener != null) {
				listener.onSceneStarted();
			}
			break;
		case DESTROY:
			// Recorder and player are released first, then the looper quits, so messages still
			// queued are dropped.
			if (recorderController != null) {
				recorderController.release();
				recorderController = null;
			}
			if (audioPlayer != null) {
				audioPlayer.release();
			}
			listener = null;
			playbackSamples = null;
			handler.getLooper().quit();
			wavFileWriter.stop();
			responsePlayer.release();
			audioManager = null;

			playbackHandler = null;
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * The recorder is paused, not released, so a later START_RECORDER can resume it.
	 */
	public final void stop() {
		if (recorderController != null) {
			recorderController.pause();
		}
		if (audioPlayer != null) {
			audioPlayer.stopPlayback();
		}
		if (responsePlayer != null) {
			responsePlayer.stop();
		}
	}

	@Override
	public final void onSpeechStart() {
		handler.obtainMessage(SceneEvent.START_LISTENING.getCode()).sendToTarget();
	}

	/**
	 * STOP_RECORDER is queued before the next step, so recording stops before playback or reset.
	 */
	@Override
	public final void onSpeechEnded(boolean success) {
		handler.obtainMessage(SceneEvent.STOP_RECORDER.getCode()).sendToTarget();
		if (success) {
			handler.obtainMessage(SceneEvent.START_PLAYER.getCode()).sendToTarget();
		} else {
			handler.obtainMessage(SceneEvent.PLAYBACK_FINISHED.getCode()).sendToTarget();
		}
	}

	/**
	 * The greeting is queued before the started notice, so they run in that order.
	 */
	@Override
	public final void onNoiseMeasured() {
		noiseMeasured = true;
		handler.obtainMessage(SceneEvent.START_ANIMATION.getCode()).sendToTarget();
		handler.obtainMessage(SceneEvent.NOISE_MEASURING_FINISHED.getCode()).sendToTarget();
	}

	/**
	 * Runs on the caller's thread; with the recorder gone, the next START_RECORDER creates a new
	 * one.
	 */
	@Override
	public final void onRecordError() {
		if (recorderController != null) {
			recorderController.stop();
			recorderController = null;
		}

		if (listener != null) {
			listener.onSceneStopped();
		}
	}

	/**
	 * Teardown is queued, so messages posted before it still run.
	 */
	public final void destroy() {
		handler.obtainMessage(SceneEvent.DESTROY.getCode()).sendToTarget();
	}

	/**
	 * The samples are cleared at once on the caller's thread, while the finish event runs later.
	 */
	@Override
	public final void onPlaybackFinished() {
		handler.obtainMessage(SceneEvent.PLAYBACK_FINISHED.getCode()).sendToTarget();
		playbackSamples = null;
	}

	public final String getLastSampleFilePath() {
		return lastSampleFilePath;
	}

	public final WavFileWriter getWavFileWriter() {
		return wavFileWriter;
	}

	/**
	 * Attaching starts recording with the greeting animation (arg1 = 1).
	 */
	public final void attachListener(SceneListener paramListener) {
		listener = paramListener;
		startRecorderWith(true);
	}

	/**
	 * The state is set before posting, so the IDLE check in handleMessage does not drop the
	 * message.
	 */
	private void startRecorderWith(boolean playAnimation) {
		setState(SceneState.RECORDING);
		Message message = handler.obtainMessage(SceneEvent.START_RECORDER.getCode());
		message.arg1 = playAnimation ? 1 : 0;
		message.sendToTarget();
		interactionPaused = false;
	}

	/**
	 * A second call returns early. Otherwise it stops audio, then stops the animation with
	 * stop(false).
	 */
	public final void pauseInteraction() {
		if (interactionPaused) {
			return;
		}
		interactionPaused = true;
		stop();
		if (playbackHandler != null) {
			playbackHandler.stop(false);
		}
	}

	/**
	 * Restarts the animation with begin() and only then clears the pause flag.
	 */
	public final void resumeInteraction() {
		if (!interactionPaused) {
			return;
		}
		if (playbackHandler != null) {
			playbackHandler.begin();
		}
		interactionPaused = false;
	}

	/**
	 * Pauses if needed, then stops the recorder fully, since pauseInteraction only pauses it.
	 */
	public final void pauseOrStop() {
		if (!interactionPaused) {
			pauseInteraction();
		}
		if (recorderController != null) {
			recorderController.stop();
		}
	}

	/**
	 * When not paused, this restarts recording without the greeting instead of pausing.
	 */
	public final void toggleInteraction() {
		if (interactionPaused) {
			resumeInteraction();
		} else {
			startRecorderWith(false);
		}
	}
}
