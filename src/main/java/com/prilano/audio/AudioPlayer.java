package com.prilano.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

import com.prilano.talkingkote.IntMapper;
import com.prilano.talkingkote.animation.AnimationController;

/**
 * Asynchronous audio data player.<br>
 * Plays PCM samples with an {@link AudioTrack}, tracks playback progress on a
 * separate handler thread and maps the current loudness to a mouth scale.
 */
public class AudioPlayer implements
		// Tracks playback progress
		AudioTrack.OnPlaybackPositionUpdateListener,
		// Maps loudness to mouth scale
		IntMapper {
	/** The Constant TAG. */
	private static final String TAG = AudioPlayer.class.getSimpleName();

	/**
	 * Must match the 8000 Hz rate of the recorded samples.
	 */
	private static final int SAMPLE_RATE = 8000;

	// Number of samples between periodic notifications and per envelope value
	private static final int SPEEX_FRAME_SIZE = 320;

	private Handler handler;
	private AudioTrack track;
	private AudioManager audioManager;

	// Listener called when playing is finished
	private PlaybackListener listener;

	/**
	 * Peaks at or above this level give the largest mouth scale.
	 */
	private int threshold = 25000;
	private AudioTrack currentTrack;

	private int frameIndex;

	// Audio player is the only object that writes to this array
	private short[] loudness;

	private AnimationController sceneController;

	private short[] envelope;

	private volatile boolean released = false;

	/**
	 * Number of periodic notifications received for the current track.
	 */
	private int notifiedFrames;

	/**
	 * Creates audio player.
	 * 
	 * @param audioMgr the audio mgr
	 * @param sceneController the controller whose interaction is paused on playback
	 */
	public AudioPlayer(AudioManager audioMgr, AnimationController sceneController) {
		this.sceneController = sceneController;
		
		HandlerThread thread = new HandlerThread("audio playback update handler thread");
		thread.start();
		
		// Playback callbacks run on this thread, so notifiedFrames is updated here rather than on
		// the caller's thread.
		handler = new Handler(thread.getLooper());
		
		this.audioManager = audioMgr;
	}
	
	/**
	 * Creates an AudioTrack, registers this object for playback events,
	 * starts playing and writes the sample to the track.
	 * 
	 * @param sample playing sample data array
	 * @param listener the listener to call when playback is finished
	 * @param envelopeData the envelope data
	 * @return true if track was created and data was accepted by the system and
	 *         false otherwise
	 */
	@SuppressWarnings("deprecation")
	public final boolean playAudio(short[] sample, PlaybackListener listener, short[] envelopeData) {
		boolean result = true;
		
		// Subscribe the listener.
		this.listener = listener;
		
		int minSize = AudioTrack.getMinBufferSize(AudioPlayer.SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (minSize <= 0) {
			result = false;
		} else {
			// In stream mode with a buffer of twice the minimum, write() blocks until the whole
			// sample is queued.
			AudioTrack newTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AudioPlayer.SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					minSize << 1,
					AudioTrack.MODE_STREAM);
			float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			newTrack.setStereoVolume(volume, volume);
			newTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
			
			int state = newTrack.getState();
			if (state != AudioTrack.STATE_INITIALIZED) {
				// We can't play anything, so reject to play any sample with this object.
				result = false;
			} else {
				// Register listener
				newTrack.setPlaybackPositionUpdateListener(this, handler);
				
				// 320 samples at 8000 Hz is 40 ms; one envelope value per notification lets
				// notifiedFrames index loudness.
				newTrack.setPositionNotificationPeriod(SPEEX_FRAME_SIZE);
				
				int size = sample.length;
				// Mono 16-bit means one frame per sample, so the marker fires after the whole
				// sample has played.
				newTrack.setNotificationMarkerPosition(size);

				// When separate envelope data is given, its length sets how long map() returns
				// levels.
				if (envelopeData == null) {
					computeEnvelope(sample);
				} else {
					computeEnvelope(envelopeData);
				}
				
				// Reset before play so map() indexes the envelope from its start.
				notifiedFrames = 0;
				
				// Shares the lock with release(): after release no new track is started or stored.
				synchronized (this) {
					if (released) {
						newTrack.release();
						return false;
					} else {
						// Start playing
						newTrack.play();
						
						// Interaction is paused while playing
						sceneController.pauseInteraction();
						
						// The previous track is done with; link the new track and our object
						if (track != null) {
							track.release();
						}
						track = newTrack;
					}
				}
				
				int written = 0;
				try {
					// Written outside the lock because it blocks for the whole sample, so
					// release() can proceed meanwhile.
					written = newTrack.write(sample, 0, sample.length);
					// A negative result is an error code and stops playback.
					if (written >= 0) {
						return true;
					}
				} catch (Exception e) {
					return false;
				}
				stopPlayback();
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Computes the peak amplitude of each frame of the sample.
	 * 
	 * @param sample the sample
	 */
	private void computeEnvelope(short[] sample) {
		int cur_max;
		// Number of audio frames: samples / frame_size
		int frameCount = sample.length / SPEEX_FRAME_SIZE;
		// Envelope array
		this.loudness = new short[frameCount];
		int offset = 0;
		for (int i = 0; i < frameCount; i++) {
			offset = SPEEX_FRAME_SIZE * i;
			cur_max = 0;
			
			int end = offset + SPEEX_FRAME_SIZE;
			
			for (int j = offset; j < end; j++) {
				// abs on an int turns -32768 into 32768; the clamp below makes it 32767, so the
				// short cast stays positive.
				int val = Math.abs(sample[j]);
				if (cur_max < val) {
					cur_max = val;
				}
				
				if (cur_max > Short.MAX_VALUE) {
					cur_max = Short.MAX_VALUE;
				}
			}
			this.loudness[i] = (short) cur_max;
		}
	}
	
	/**
	 * Stops audio playback if playing is active.
	 */
	public final void stopPlayback() {
		// No-op when nothing is playing, so the listener is not notified twice.
		if (track == null || track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
			return;
		}
		track.flush();
		track.stop();
		if (listener != null) {
			listener.onPlaybackFinished();
		}
	}
	
	/**
	 * Stops everything, calls method release() on the previously allocated AudioTrack object
	 * and sets field track to null.
	 */
	public final void release() {
		// Set before taking the lock so that a playAudio waiting on it sees the flag.
		released = true;
		synchronized (this) {
			// Quitting the looper stops further marker and periodic callbacks.
			handler.getLooper().quit();
			
			if (track != null) {
				try {
					track.stop();
					track.release();
				} catch (IllegalStateException e) {
					// The track was not initialized
				}
				track = null;
			}
			listener = null;
			sceneController = null;
		}
	}
	
	/**
	 * Called when we got last marker notification, i.e. played all current audio samples.
	 * Stops and flushes the track.
	 */
	@Override
	public void onMarkerReached(AudioTrack track) {
		track.stop();
		track.flush();
		
		// Notify the listener
		if (listener != null) {
			listener.onPlaybackFinished();
		}
	}
	
	/**
	 * Called every {@link #SPEEX_FRAME_SIZE} played frames; counts the notifications.
	 * 
	 * @param track the track
	 */
	@Override
	public void onPeriodicNotification(AudioTrack track) {
		notifiedFrames++;
	}
	
	/**
	 * Mapping between sound volume to amplitude of mouth movement.
	 * 
	 * @param maxScale the largest mouth scale
	 * @return the mouth scale, 1 when nothing is playing, maxScale when the
	 * sound is louder than the threshold
	 */
	@Override
	public final int map(int maxScale) {
		// maxScale must exceed 1, because threshold / 0 would throw.
		int result = maxScale;
		
		// Read once so the null check and state check use the same track.
		this.currentTrack = track;
		
		if (currentTrack == null) {
			result = 1;
		} else if (currentTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			result = 1;
		} else {
			// We are guaranteed to have a playing AudioTrack
			frameIndex = notifiedFrames;
			
			envelope = loudness;
			
			if (envelope == null) {
				result = 1;
			} else if (frameIndex >= envelope.length) {
				result = 1;
			} else {
				short level = envelope[frameIndex];
				if (level <= threshold) {
					// For example, with maxScale 5: f = 25000 / 4 = 6250, level 12500 gives 3,
					// level 25000 gives 5.
					int f = threshold / (maxScale - 1);
					result = level / f + 1;
				}
			}
		}
		return result;
	}
	
	/**
	 * Reset threshold.
	 */
	public final void resetThreshold() {
		threshold = 25000;
	}
}
