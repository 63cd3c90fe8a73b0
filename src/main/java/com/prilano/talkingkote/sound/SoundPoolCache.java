/*
 * Process-wide singleton around a SoundPool that plays at most one stream at a time. load caches a
 * file's sample id under the file's name. play starts a cached sample at the current music volume.
 * stop ends the last stream started by play. pauseAll and resumeAll pause and resume every stream
 * at once. unload forgets a name and frees its sample.
 */
package com.prilano.talkingkote.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.prilano.talkingkote.BuildConfig;

import java.io.File;
import java.util.HashMap;

public class SoundPoolCache {
    private static final String TAG = SoundPoolCache.class.getSimpleName();
    /**
     * Created on the first getInstance call; that call's context supplies the AudioManager.
     */
    private static SoundPoolCache instance;
    private final SoundPool soundPool;
    private final AudioManager audioManager;
    /**
     * Keys are bare file names, so files with the same name in different directories share one
     * entry.
     */
    private final HashMap<String, Integer> loadedSounds;
    private int currentSoundId;
    /**
     * -1 means no stream is tracked, either none started yet or it was already stopped.
     */
    private int streamId = -1;

    private SoundPoolCache(Context context) {
        // maxStreams 1 limits playback to one stream; srcQuality 0 is the default.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        loadedSounds = new HashMap<>();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static SoundPoolCache getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundPoolCache.class) {
                if (instance == null) {
                    instance = new SoundPoolCache(context);
                }
            }
        }
        return instance;
    }

    public final void play(final String fileName) {
        if (audioManager == null) {
            if (BuildConfig.DEBUG) Log.d(TAG, "[play]  - Audio manager is null.");
        }
        if (!loadedSounds.containsKey(fileName)) {
            if (BuildConfig.DEBUG) Log.d(TAG, "[play]  - No such file in cache: " + fileName);
        } else {
            currentSoundId = loadedSounds.get(fileName);
            // Volume is the ratio of the current to the maximum music volume; for example, 6 of 15
            // gives 0.4 on both channels.
            float curVol = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Priority 1, loop 0 to play once, and rate 1.0 for normal speed.
            streamId = soundPool.play(currentSoundId, curVol, curVol, 1, 0, 1.0f);
            if (BuildConfig.DEBUG)
                Log.d(TAG, "[play]  - Just play file " + fileName + " as " + currentSoundId);
        }
    }

    public final void stop() {
        // Only the stream from the last play is stopped; -1 marks that nothing is tracked any
        // more.
        if (streamId != -1) {
            soundPool.stop(streamId);
            streamId = -1;
        }
    }

    public final void pauseAll() {
        soundPool.autoPause();
    }

    public final void resumeAll() {
        soundPool.autoResume();
    }

    public final void load(File file) {
        // A name already cached is not loaded again, even if the file now has different contents.
        if (!loadedSounds.containsKey(file.getName())) {
            int id = soundPool.load(file.getAbsolutePath(), 1);
            if (BuildConfig.DEBUG)
                Log.d(TAG, "[load]  - Just cashed file " + file.getAbsolutePath() + " as " + id);
            loadedSounds.put(file.getName(), id);
        }
    }

    public final void unload(File file) {
        String fName = file.getName();
        if (BuildConfig.DEBUG)
            Log.d(TAG, "[unload]  - Trying to unload file " + fName);
        if (!loadedSounds.containsKey(fName)) {
            if (BuildConfig.DEBUG) Log.d(TAG, "[unload]  - No such file in cache: " + fName);
        } else {
            // The entry is removed from the map before the sample is unloaded, so later play calls
            // for this name log a cache miss.
            int id = loadedSounds.get(fName);
            loadedSounds.remove(fName);
            soundPool.unload(id);
        }
    }
}
