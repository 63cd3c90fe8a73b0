package com.prilano.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.prilano.speex.Speex;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads audio from the microphone on a separate thread, detects speech with Speex
 * and reports recorded phrases to a {@link RecorderListener}.
 * Usage: 
 * 1. Use start() method to start reading audio on a new thread.
 * 2. To pause phrase detection, use method pause().
 * 3. To resume phrase detection, call resumeFromPause().
 * 4. To cancel recording and release the AudioRecord object, call stop() method.
 * 5. To also release native Speex resources, call release() method.
 */
public class VoiceRecorder implements Runnable {

	/** The Constant TAG. */
	private static final String TAG = VoiceRecorder.class.getSimpleName();

	/**
	 * Number of silent frames tolerated before a phrase is considered finished.
	 */
	private static final int MIN_SILENCE_AFTER_USER_WORDS = 10;

	/**
	 * 160 samples at 8000 Hz is 20 ms per frame; Speex is initialised with the same size.
	 */
	private static final int SPEEX_FRAME_SIZE = 160;
	private static final int SAMPLE_RATE = 8000;
	/**
	 * Counts consecutive silent frames while recording; reset on speech and on resume.
	 */
	private int silenceCount = 0;

	/**
	 * Noise is measured over twice this number of frames.
	 */
	private int noiseFrameCount = 50;

	/**
	 * Whether the read loop should stop.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Reads audio to temporary buffer from AudioRecord
	 */
	private AudioRecord audioRecord;

	/**
	 * NDK wrapper for native voice preprocessor
	 */
	private Speex speex;

	/**
	 * Stores PCM data for a single phrase spoken by user.
	 */
	private LinkedList<short[]> framesBuffer;

	private short[] currentFrame;

	/**
	 * We read audio on this thread
	 */
	private Thread recordThread;

	/**
	 * if true, then background task is in execution
	 */
	private volatile boolean running = false;

	// State of the voice recorder
	private volatile RecordState recordState;
	// State of audio reader
	private ReadState readState = ReadState.IDLE;

	// Listener
	private RecorderListener listener;

	/** if we measure noise in this particular recording procedure. */
	private boolean measuringNoise;
	
	/** Pending frames, cleared when resuming from pause. */
	private LinkedList<short[]> pendingFrames;

	/**
	 * While paused, frames are still read and passed to Speex, but none are buffered.
	 */
	private volatile boolean paused;

	/** if we schedule to destroy the speex object. */
	private volatile boolean destroyRequested;

	/** if we schedule to release audioRecord object. */
	private volatile boolean releaseRequested;

	/** Creates new audio recorder task object
	 * @param recorderListener the recorder listener
	 */
	public VoiceRecorder(RecorderListener recorderListener) {
		// Required because the read loop calls the listener without null checks.
		if (recorderListener == null) {
			throw new IllegalArgumentException("listener can't be null");
		} else {
			this.listener = recorderListener;
		}
		measuringNoise = false;
		speex = new Speex();
		speex.init(VoiceRecorder.SAMPLE_RATE, SPEEX_FRAME_SIZE);
		
		// Initialize internal fields prior to background thread startup
		reset();
	}

	/**
	 * Initialize recorder and internal fields.
	 */
	private void reset() {
		releaseRequested = false;
		destroyRequested = false;
		// Record state goes first because setReadState validates against it; IDLE read state
		// requires IDLE record state.
		setRecordState(RecordState.IDLE);
		setReadState(ReadState.IDLE);
		
		// LinkedList is the simplest variable size collection in Java,
		// and is FIFO conform
		framesBuffer = new LinkedList<short[]>();
		pendingFrames = new LinkedList<short[]>();
		
		// Stays cancelled until start() clears the flag, so the loop never runs on a fresh object.
		cancelled = true;
		paused = false;
	}
	
	/**
	 * reads data from AudioRecord audioRecord object to buffer.
	 * 
	 * @throws AudioException   the audio exception if recording data from microphone fails.
	 */
	private void recordLoop() throws AudioException {
		int readSize;
		
		short speexBuffer[] = new short[VoiceRecorder.SPEEX_FRAME_SIZE];
		
		// Read data from the hardware and store to our Java buffers for later processing
		while (!cancelled) {
			if (audioRecord == null) {
				continue;
			}
			
			// An uninitialised recorder ends the loop and is reported as an error.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				// Failed to record audio, stop the loop
				requestCancel();
				listener.onRecordError();
				continue;
			}
			// The first pass only starts recording and sets the states; reading begins on the next
			// pass.
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				try {
					// Start the recording
					audioRecord.startRecording();
				} catch (Exception e) {
					requestCancel();
					listener.onRecordError();
					continue;
				}
				// Recording is expected to start from IDLE; an existing VAD state is reported as
				// an error and ends the loop.
				if (recordState != RecordState.VAD) {
					setRecordState(RecordState.VAD);
				} else {
					requestCancel();
					listener.onRecordError();
					continue;
				}
				// First audio read
				if (measuringNoise) {
					setReadState(ReadState.MEASURING_NOISE);
				} else {
					setReadState(ReadState.VAD);
				}
				continue;
			}
			
			readSize = audioRecord.read(speexBuffer, 0, speexBuffer.length);
			
			// Error codes throw and end the loop through run(); a zero-length read just retries.
			if (readSize == AudioRecord.ERROR_BAD_VALUE) {
				throw new AudioException("ERROR_BAD_VALUE audioRecord.read");
			} else if (readSize == AudioRecord.ERROR_INVALID_OPERATION) {
				throw new AudioException("ERROR_INVALID_OPERATION audioRecord.read");
			} else if (readSize == 0) {
				continue;
			}
			if (paused) {
				speex.update(speexBuffer);
				continue;
			}
			if (recordState != RecordState.IDLE) {
				if (readState == ReadState.MEASURING_NOISE) {
					speex.update(speexBuffer);
					bufferFrame(speexBuffer);
					
					// 50 << 1 = 100 frames, 2 s at 20 ms each; the measured frames are then
					// discarded.
					if (framesBuffer.size() == noiseFrameCount << 1) {
						framesBuffer.clear();
						setReadState(ReadState.VAD);
						listener.onNoiseMeasured();
						continue;
					} else {
						continue;
					}
				}
				if (readState == ReadState.IDLE) {
					continue;
				}
				boolean isSpeech = false;
				boolean finishedPhrase = false;
				// State partition. We can record, listen for voice 
				// beginning or be in idle state.
				if (recordState == RecordState.VAD) {
					isSpeech = speex.preprocess(speexBuffer, SAMPLE_RATE);
					
					if (!isSpeech) {
						// Since we don't have speech yet, discard current audio frames
						framesBuffer.clear();
						continue;
					} else {
						// Check if we have enough frames to be sure that there is
						// a speech.
						if (framesBuffer.size() < 20) {
							bufferFrame(speexBuffer);
							continue;
						} else {
							// Reached after 20 consecutive speech frames; this 21st is buffered
							// below, so a phrase starts with 420 ms of audio.
							setRecordState(RecordState.RECORDING);
							if (!paused) {
								listener.onSpeechStart();
							}
						}
					}
				} else if (recordState == RecordState.RECORDING) {
					if (paused) {
						finishedPhrase = true;
					} else {
						isSpeech = speex.preprocess(speexBuffer, SAMPLE_RATE);
						if (isSpeech) {
							// Silence end reset
							silenceCount = 0;
						} else {
							// Silent frames increment the count to 11; the 12th consecutive silent
							// frame, 240 ms, ends the phrase.
							if (silenceCount > MIN_SILENCE_AFTER_USER_WORDS) {
								finishedPhrase = true;
							} else {
								silenceCount++;
							}
						}
					}
					if (finishedPhrase) {
						// Pausing stops buffering, so the phrase stays in framesBuffer until
						// resumeFromPause clears it.
						setRecordState(RecordState.VAD);
						pause();
					}
				}
				
				bufferFrame(speexBuffer);
				if (finishedPhrase) {
					// Notify our listener
					listener.onSpeechEnded(framesBuffer.size() > 0);
				}
			}
		}
	}

	/**
	 * Stops the recording and request the system to release native AudioRecord resources.
	 */
	public final void stop() {
		// Cancel first so the loop exits; a running thread releases the AudioRecord itself when
		// run() ends, never during a read.
		requestCancel();
		synchronized (this) {
			if (running) {
				// Schedule to release audioRecord object when current task is finished.
				releaseRequested = true;
			}
		}
		if (!releaseRequested) {
			// Release audioRecord object immediately.
			releaseAudioRecord();
		}
	}

	/**
	 * Releases AudioRecord object.
	 */
	private synchronized void releaseAudioRecord() {
		if (audioRecord != null) {
			audioRecord.release();
		}
		audioRecord = null;
	}

	/**
	 * Buffers a copy of a PCM frame.
	 * 
	 * @param data the data
	 */
	private void bufferFrame(short[] data) {
		// A copy is required because the same read buffer is refilled on every pass.
		currentFrame = new short[data.length];
		System.arraycopy(data, 0, currentFrame, 0, data.length);
		
		framesBuffer.add(currentFrame);

		currentFrame = null;
	}
	
	/**
	 * Sets the read state.
	 * 
	 * @param state the new read state
	 */
	private void setReadState(ReadState state) {
		// The state is assigned before the checks, so it remains set even when an Error is thrown.
		readState = state;
		if (readState == ReadState.MEASURING_NOISE && recordState != RecordState.VAD) {
			throw new Error("Invalid state transition to MEASURING_NOISE in goToAudioReadState, recordState was " + recordState);
		}
		if (readState == ReadState.IDLE && recordState != RecordState.IDLE) {
			throw new Error("Invalid state transition to IDLE in goToAudioReadState, recordState was " + recordState);
		}
	}
	
	/**
	 * Sets the record state.
	 * 
	 * @param state the new record state
	 */
	private void setRecordState(RecordState state) {
		recordState = state;
	}
	
	/**
	 * Returns the largest absolute value in the specified buffer.
	 * 
	 * @param sample Audio data.
	 * @return Max sample value.
	 */
	public static short maxAbs(short[] sample) {
		// An empty array gives 0; -32768 has no positive short and counts as 32767.
		short max = 0;
		for (short current : sample) {
			current = (short) Math.min(Math.abs(current), Short.MAX_VALUE);
			if (current > max) {
				max = current;
			}
		}
		return max;
	}
	
	/**
	 * Gets the frames.
	 * 
	 * @return the frames
	 */
	public final List<short[]> getFrames() {
		// The live buffer is returned, and the read loop clears it for later phrases.
		return framesBuffer;
	}
	
	/**
	 * Sets cancel flag so task will stop as soon as possible.
	 */
	private void requestCancel() {
		// Also clears pause so that a restarted loop does not begin paused.
		cancelled = true;
		paused = false;
	}
	
	@Override
	public void run() {
		// Does nothing unless called on the thread created by start().
		if (Thread.currentThread().getId() != recordThread.getId()) {
			return;
		}
		synchronized (this) {
			running = true;
		}
		
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT); 

		if (minSize == AudioRecord.ERROR || minSize == AudioRecord.ERROR_BAD_VALUE) {
			// If we can't create audio recording object, notify the listener and cancel
			// recording startup immediately
			listener.onRecordError();
			requestCancel();
		}
		int bufferSize = minSize * 5;
		// An AudioRecord kept from this recorder's previous run is reused.
		if (audioRecord == null && !cancelled) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					VoiceRecorder.SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, 
					bufferSize);
		}
		if (audioRecord == null && !cancelled) {
			// If we can't create audio recording object, notify the listener and cancel
			// recording startup immediately
			listener.onRecordError();
			requestCancel();
		}
		
		try {
			// Main loop for reading audio frames from audio hardware
			recordLoop();
		} catch (AudioException e) {
			// Reading stops on unrecoverable audio errors
			listener.onRecordError();
		}

		// Cleared under the lock that stop() and release() use to decide whether to defer
		// releasing.
		synchronized (this) {
			running = false;
		}
		if (releaseRequested) {
			// Release audioRecord object
			releaseAudioRecord();
		} else if (audioRecord != null) {
			// Just stop recording, keep the audioRecord object.
			try {
				audioRecord.stop();
			} catch (IllegalStateException e) {
				// The recorder was not recording
			}
		}
		if (destroyRequested) {
			// Destroy speex object
			destroySpeex();
		}
	}
	
	/**
	 * Starts reading audio on a new thread.
	 * 
	 * @param measureNoise Whether we must measure noise in this particular recording procedure.
	 * If false, phrase detection starts at once. Either way, internal state is reset.
	 */
	public final void start(boolean measureNoise) {
		measuringNoise = measureNoise;
		requestCancel();
		// The previous thread must see the cancel flag and end before the new one starts.
		if (recordThread != null && recordThread != Thread.currentThread()) {
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// The previous run's states and frames are dropped either way.
		reset();
		if (!measuringNoise) {
			// Without noise measuring, we should just go to phrase detecting state.
			setReadState(ReadState.VAD);
		}
		
		// Cleared only after the states are set, just before the new thread starts.
		cancelled = false;
		recordThread = new Thread(this, "AudioRecordTask read audio thread");
		recordThread.start();
	}

	/**
	 * Continues audio recording in case audio recorder was paused.
	 */
	public final void resumeFromPause() {
		if (paused) {
			// During noise measuring, the frames are kept so that the measurement continues
			// towards 100 frames.
			if (readState != ReadState.MEASURING_NOISE) {
				pendingFrames.clear();
				framesBuffer.clear();
			}
			silenceCount = 0;
			setRecordState(RecordState.VAD);
			paused = false;
		}
	}

	/**
	 * Pauses audio recording, but do not kill the thread.
	 */
	public final void pause() {
		paused = true;
	}

	/**
	 * Checks if we're in pause state.
	 *
	 * @return true, if is paused
	 */
	public final boolean isPaused() {
		return paused;
	}

	/**
	 * Checks if running background task is canceled or not executed at all.
	 *
	 * @return true, if is cancelled
	 */
	public final boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Cancel current task, release all internal resources (e.g. Speex native memory) of this recorder.
	 */
	public final void release() {
		// If a thread is running, Speex is destroyed at the end of run() rather than during a
		// read.
		synchronized (this) {
			if (running) {
				// Schedule to destroy speex object.
				destroyRequested = true;
			}
		}
		stop();
		if (!destroyRequested) {
			// Destroy speex object immediately.
			destroySpeex();
		}
	}

	/**
	 * Destroy speex object.
	 */
	private synchronized void destroySpeex() {
		// Nulled so a second call does nothing.
		if (speex != null) {
			speex.destroy();
			speex = null;
		}
	}
	
}
