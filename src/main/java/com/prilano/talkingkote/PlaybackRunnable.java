/*
 * Builds and plays the echo of the user's last phrase on a worker thread started by
 * SceneController. About one run in five plays a stock response instead. Otherwise the recorder's
 * frames are joined, normalized, clamped to the short range and processed with the voice's pitch,
 * rate and tempo. The result is written to a WAV file and handed to the audio player. An empty
 * recording posts PLAYBACK_FINISHED so the controller can go on.
 */
package com.prilano.talkingkote;

import com.prilano.audio.VoiceRecorder;
import com.prilano.talkingkote.dialogs.DialogFactory;
import com.prilano.talkingkote.voice.Voice;

import java.util.List;

final class PlaybackRunnable implements Runnable {
	private SceneController sceneController;

	PlaybackRunnable(SceneController sceneController) {
		this.sceneController = sceneController;
	}

	@Override
	public final void run() {
		// nextInt() can be negative, but a remainder of zero still comes up for about one value in
		// five.
		if (sceneController.random.nextInt() % 5 == 0) {
			sceneController.lastSampleFilePath = sceneController.responsePlayer.speak(sceneController);
			return;
		}

		sceneController.lastSampleFilePath = null;
		List<short[]> samples = sceneController.recorderController.getFrames();
		if (samples.size() == 0) {
			sceneController.handler.obtainMessage(SceneEvent.PLAYBACK_FINISHED.getCode()).sendToTarget();
			return;
		}
		// Every frame is assumed to be as long as the first; e.g. 10 frames of 160 samples give
		// 1600.
		int totalLength = samples.get(0).length * samples.size();
		short[] phrase = new short[totalLength];
		int offset = 0;
		for (short[] sample : samples) {
			System.arraycopy(sample, 0, phrase, offset, sample.length);
			offset += sample.length;
		}
		Voice playerEffects = sceneController.playerEffects;
		short maxValue = VoiceRecorder.maxAbs(phrase);
		// A silent phrase has a peak of 0, which would divide by zero below, so it is treated as
		// 1.
		if (maxValue == 0) {
			maxValue = 1;
		}
		// scale the loudest sample up to 25000
		double multiplier = 1d;
		if (maxValue < 25000) {
			// E.g. a peak of 5000 gives a multiplier of 5.0; a peak of 25000 or more keeps 1.0.
			multiplier = 25000d / maxValue;
		}

		int value;
		final int MIN_SHORT = Short.MIN_VALUE;
		final int MAX_SHORT = Short.MAX_VALUE;
		for (int i = 0; i < phrase.length; i++) {
			value = (int) Math.round(phrase[i] * multiplier * playerEffects.getLevelMagnifier());
			// The level magnifier can push values past 16 bits; they are clamped to the limits
			// because a plain cast would wrap them.
			if (value <= MAX_SHORT && value >= MIN_SHORT) {
				phrase[i] = (short) value;
			} else if (value > MAX_SHORT) {
				phrase[i] = MAX_SHORT;
			} else if (value < MIN_SHORT) {
				phrase[i] = MIN_SHORT;
			}
		}

		boolean emulateLimitedSpeechLength = false;
		short[] speechSamples;
		if (emulateLimitedSpeechLength) {
			// cut the speech to its first 24000 samples
			if ((phrase.length / 8000) < 3) {
				speechSamples = phrase;
			} else {
				speechSamples = new short[24000];
				System.arraycopy(phrase, 0, speechSamples, 0, 24000);
			}
		} else {
			speechSamples = phrase;
		}
		if (playerEffects == null) {
			sceneController.handler.obtainMessage(SceneEvent.PLAYBACK_FINISHED.getCode()).sendToTarget();
			return;
		}

		int pitch = playerEffects.getPitch();
		int rate = playerEffects.getRate();
		int tempo = playerEffects.getTempo();
		// These processed samples are both saved as the WAV and played, so the video sound matches
		// what was heard.
		sceneController.playbackSamples = new DialogFactory(pitch, rate, tempo)
				.processSamples(speechSamples);

		// The echo's file is the sound of the talking frames in a recorded video.
		sceneController.lastSampleFilePath = sceneController.getWavFileWriter().writeSample(sceneController.playbackSamples);
		sceneController.audioPlayer.playAudio(sceneController.playbackSamples,
				sceneController, sceneController.playbackSamples);
	}
}
