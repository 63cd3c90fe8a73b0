/*
 * Exercises the native-backed audio and video code: pitch shifting through DialogFactory and
 * SoundTouch, speech detection in Speex, restarting VoiceRecorder, deleting cached WAV files
 * without external storage, and GenerateVideoTask writing an MP4 that ffprobe then inspects. tone
 * builds a sine wave at 8000 samples a second, and zeroCrossings counts its sign changes. The
 * tests turn those counts into a pitch ratio, since each cycle crosses zero twice, and
 * TalkingCatTest reuses both helpers.
 */
package com.prilano.talkingkote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.prilano.audio.RecorderListener;
import com.prilano.audio.VoiceRecorder;
import com.prilano.soundtouch.jni.SoundTouch;
import com.prilano.speex.Speex;
import com.prilano.talkingkote.sound.SoundPoolCache;
import com.prilano.wav.WavFileWriter;
import com.prilano.talkingkote.animation.AnimationSource;
import com.prilano.talkingkote.dialogs.DialogFactory;
import com.prilano.talkingkote.video.log.GenerateVideoTask;
import com.prilano.talkingkote.video.log.VideoFragment;
import com.prilano.talkingkote.video.share.NoopSharer;
import com.prilano.talkingkote.video.share.ShareHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import host.AppHost;
import host.DeviceAudio;

@RunWith(RobolectricTestRunner.class)
public class NativeLibrariesTest {

    /**
     * Sample i is amplitude times sin(2π·hz·i/8000), so the buffer always runs at 8000 samples a
     * second. For example, 8000 samples at 200 Hz make one second holding 200 cycles.
     */
    static short[] tone(double hz, int samples, int amplitude) {
        short[] s = new short[samples];
        for (int i = 0; i < samples; i++) {
            s[i] = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / 8000));
        }
        return s;
    }

    /**
     * Counts the positions in (from, to) whose sign differs from the sample before, treating zero
     * as non-negative. A 200 Hz tone gives about 200 crossings over 4000 samples.
     */
    static int zeroCrossings(short[] s, int from, int to) {
        int n = 0;
        for (int i = from + 1; i < to; i++) {
            if ((s[i - 1] < 0) != (s[i] < 0)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void echoThroughSoundTouchIsPitchedUpAndKeepsItsLength() {
        short[] phrase = tone(200, 8000, 10000);
        // The default voice: 8 semitones up, rate and tempo unchanged.
        short[] echo = new DialogFactory(8, 0, 0).processSamples(phrase);
        // The flushed tail is kept: no sample is lost.
        assertTrue("echo has " + echo.length + " samples", echo.length >= phrase.length);
        // Over the same 4000-sample window, the echo's crossings divided by the input's give the
        // frequency ratio. Eight semitones is 2^(8/12), about 1.587, allowed within 0.1.
        double ratio = (double) zeroCrossings(echo, 1000, 5000) / zeroCrossings(phrase, 1000, 5000);
        assertEquals(Math.pow(2, 8 / 12.0), ratio, 0.1);
    }

    @Test
    public void soundTouchWorksAtTheRateItIsGiven() {
        short[][] out = new short[2][];
        for (int i = 0; i < 2; i++) {
            SoundTouch processor = new SoundTouch();
            processor.enableMono();
            // The same 8000-sample input is processed once declared as 8000 Hz and once as 44100
            // Hz; different outputs show that the given rate is used.
            processor.setInSampleRate(i == 0 ? 8000 : 44100);
            processor.setPitchSemiTones(8);
            processor.putSamples(tone(200, 8000, 10000));
            processor.flush();
            out[i] = new short[16000];
            // receiveSamples returns how many samples it wrote into the 16000-sample buffer, and
            // the array is trimmed to that count.
            out[i] = Arrays.copyOf(out[i], processor.receiveSamples(out[i]));
            // Each round creates and disposes its own processor, so the two runs share no
            // instance.
            processor.dispose();
        }
        assertFalse(Arrays.equals(out[0], out[1]));
    }

    @Test
    public void aRestartedRecorderReadsOnOneThreadAndMeasuresNoiseAgain() throws Exception {
        DeviceAudio.plugMicrophone();
        AtomicInteger measured = new AtomicInteger();
        AtomicInteger errors = new AtomicInteger();
        VoiceRecorder recorder = new VoiceRecorder(new RecorderListener() {
            public void onSpeechStart() {
            }

            public void onSpeechEnded(boolean hasData) {
            }

            public void onNoiseMeasured() {
                measured.incrementAndGet();
            }

            public void onRecordError() {
                errors.incrementAndGet();
            }
        });
        // recordThread is private, so reflection reads it to check that a restart stops the first
        // reading thread.
        Field thread = VoiceRecorder.class.getDeclaredField("recordThread");
        thread.setAccessible(true);
        recorder.start(true);
        // The first start must report one noise measurement, and the second start must measure
        // again, bringing the count to 2.
        assertTrue(AppHost.runUntil(() -> measured.get() == 1, 5000));
        Thread first = (Thread) thread.get(recorder);
        recorder.start(true);
        // As soon as the second start returns, the first thread is no longer alive, so reading
        // never runs on two threads at once.
        assertFalse(first.isAlive());
        assertTrue(AppHost.runUntil(() -> measured.get() == 2, 5000));
        // release ends recording, and onRecordError must not have fired in either run.
        recorder.release();
        assertEquals(0, errors.get());
    }

    @Test
    public void deletingCachedSamplesWithoutExternalStorageKeepsTheWriterAlive() throws Exception {
        // getExternalCacheDir returns null here, as on a device without external storage.
        Context noStorage = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread, including any the delete work starts, are collected instead of
        // ending the run. The previous handler is restored in finally either way.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            new WavFileWriter(noStorage, SoundPoolCache.getInstance(noStorage)).deleteCachedFiles();
            // 300 ms of looper time lets any deferred deletion run before the check for crashes.
            AppHost.run(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void speexTellsSpeechFromSilenceOnceNoiseIsMeasured() {
        Speex speex = new Speex();
        // At 8000 Hz, a 160-sample frame is 20 ms, so 100 silent updates give the preprocessor two
        // seconds of noise to measure.
        speex.init(8000, 160);
        short[] quiet = new short[160];
        for (int i = 0; i < 100; i++) {
            speex.update(quiet);
        }
        // A silent frame after the noise measurement must not count as speech.
        boolean silence = speex.preprocess(quiet, 8000);
        boolean speech = false;
        short[] voice = tone(220, 160 * 40, 12000);
        for (int f = 0; f < 40; f++) {
            short[] frame = new short[160];
            System.arraycopy(voice, f * 160, frame, 0, 160);
            // Forty 20 ms frames of a 220 Hz tone, 0.8 s in all, are fed one by one; only one of
            // them needs to be reported as speech.
            speech |= speex.preprocess(frame, 8000);
        }
        speex.destroy();
        assertFalse(silence);
        assertTrue(speech);
    }

    @Test
    public void generateVideoMakesAPlayableMp4OfTwoFragments() throws Exception {
        File dir = Files.createTempDirectory("frames").toFile();
        // installPack puts the animation frames and the video splash under the external files
        // directory read below.
        AppHost.installPack(RuntimeEnvironment.getApplication());
        File animations = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "animations");
        File sound = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("sounds"), "hello.wav");
        VideoFragment idle = new VideoFragment();
        // Four idle frames form the first fragment and five speaking frames the second. The second
        // is marked speaking and carries the sound file, which gives the MP4 its audio stream.
        AnimationSource idleList = new AnimationSource("idle", "idle1", 4, animations + "/idle", null);
        for (int i = 1; i <= 4; i++) {
            idle.appendFramesSet(idleList, i);
        }
        VideoFragment talk = new VideoFragment();
        AnimationSource speaking = new AnimationSource("speaking", "speaking1", 5, animations + "/speaking", null);
        for (int i = 1; i <= 5; i++) {
            talk.appendFramesSet(speaking, i);
        }
        talk.setSpeaking(true);
        talk.setSoundPath(sound.getAbsolutePath());
        File out = new File(dir, "video.mp4");
        AtomicReference<String> done = new AtomicReference<String>();
        // The output size of 320 by 480 is what the ffprobe check below expects; NoopSharer is
        // passed as the share target.
        GenerateVideoTask task = new GenerateVideoTask(320, 480, new NoopSharer(), new VideoFragment[] {idle, talk},
                animations + "/video_splash.jpg", out.getAbsolutePath());
        task.setGenerateVideoTaskListener(new GenerateVideoTask.GenerateVideoTaskListener() {
            public void onProgress(int progress, int maxProgress) {
            }

            public void onCancel(ShareHandler share, String path) {
            }

            public void onDone(ShareHandler share, String path) {
                done.set(path);
            }
        });
        // The activity's class loads the vid library, as the app's start does.
        Class.forName(TalkingKoteActivity.class.getName());
        task.execute();
        // onDone stores the output path, so a non-null value means encoding finished within 60
        // seconds.
        assertTrue(AppHost.runUntil(() -> done.get() != null, 60000));
        // 1 s of splash, 4 frames at 12.5 a second and 5 at 25 a second.
        String probe = run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type,width,height",
                "-of", "compact", out.getAbsolutePath());
        assertTrue(probe, probe.contains("codec_type=video|width=320|height=480"));
        assertTrue(probe, probe.contains("codec_type=audio"));
        // The regex keeps only the number after duration=. The expected total is 1 + 4 × 0.08 + 5
        // × 0.04 = 1.52 s, within 0.15.
        double seconds = Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertEquals(1 + 4 * 0.08 + 5 * 0.04, seconds, 0.15);
    }

    /**
     * Merges stderr into stdout and reads every line before waitFor, so the process cannot stall
     * on a full output pipe.
     */
    static String run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                out.append(line).append('\n');
            }
        }
        p.waitFor();
        return out.toString();
    }
}
