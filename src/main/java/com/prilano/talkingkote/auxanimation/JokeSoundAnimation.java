/*
 * Plays one joke sound file while the animation engine runs the talking frames alongside it. The
 * constructor picks the file from the pack chosen by the flags and the index, counts the joke in
 * statistics and preloads the file into the sound cache. start() plays the sound, and when the
 * player first reports PLAYING, every talking code but the last is played as a list. The last code
 * is spoken once the sound stops or fails, unless onWordMatched stopped it early.
 */
package com.prilano.talkingkote.auxanimation;

import android.content.Context;
import android.net.Uri;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.animation.PlaybackHandler;
import com.prilano.talkingkote.animation.PlaybackListener;
import com.prilano.talkingkote.sound.AudioPlayer;
import com.prilano.talkingkote.sound.PlayerStatus;
import com.prilano.talkingkote.sound.SoundPoolCache;
import com.prilano.talkingkote.sound.StatusListener;
import com.prilano.talkingkote.statistics.StatisticsManager;

import java.io.File;
import java.util.LinkedList;
import java.util.Set;

/**
 * Represents a joke animation
 */
public class JokeSoundAnimation implements Animation, PlaybackListener, StatusListener {

    private static final String logTag = JokeSoundAnimation.class.getSimpleName();
    private StatisticsManager statistics;
    private boolean fullPack;
    private boolean saltPack;
    private Context context;
    private PlaybackHandler animationEngine;
    /**
     * Set once the player reports PLAYING; isFinished stays false until then.
     */
    private boolean playing;
    private LinkedList<String> codes;
    private File soundFile;
    private Uri soundUri;
    private AudioPlayer player;
    /**
     * Set by onWordMatched so that a later STOPPED status does not speak the closing code.
     */
    private boolean stopRequested;
    /**
     * Guards player.release so repeated stop() calls release the player only once.
     */
    private boolean stopped;
    private String[] freePhrases;
    private String[] pack1Phrases;
    private String[] pack2Phrases;


    public JokeSoundAnimation(Context ctx,
                              PlaybackHandler engine,
                              boolean salt, boolean full,
                              StatisticsManager statistics, int index) {
        this.stopRequested = false;
        player = new AudioPlayer(ctx);
        this.context = ctx;
        this.fullPack = full;
        this.saltPack = salt;
        this.statistics = statistics;

        if (engine == null) {
            throw new IllegalArgumentException("animationEngine can't be null");
        }
        this.animationEngine = engine;
        this.freePhrases = context.getResources().getStringArray(R.array.joke_phrases_free);
        this.pack1Phrases = context.getResources().getStringArray(R.array.joke_phrases_pack1);
        this.pack2Phrases = context.getResources().getStringArray(R.array.joke_phrases_pack2);

        codes = new LinkedList<String>(engine.getFrames("talking"));

        File path = this.context.getExternalFilesDir("sounds");

        // The salt flag takes priority over full. Full-pack indexes cover the free phrases first
        // and then pack1: with 5 free phrases, index 7 maps to pack1Phrases[2].
        if (saltPack) {
            soundFile = new File(path, pack2Phrases[index]);
            statistics.track18PlusJoke();
        } else {
            if (fullPack) {
                if (index >= freePhrases.length) {
                    soundFile = new File(path, pack1Phrases[index - freePhrases.length]);
                } else {
                    soundFile = new File(path, freePhrases[index]);
                }
                statistics.trackNormalJoke("full");
            } else {
                soundFile = new File(path, freePhrases[index]);
                statistics.trackNormalJoke("free");
            }
        }
        SoundPoolCache.getInstance(this.context).load(soundFile);
        soundUri = Uri.parse("file://" + soundFile.getAbsolutePath());
    }

    @Override
    public final boolean isFinished() {
        // True only after playback has begun and the player is idle, so a joke whose sound never
        // reported PLAYING is not finished.
        return !player.isPlaying() && playing;
    }

    @Override
    public final void stop() {
        // The engine listener is removed on every call, but the player is released only on the
        // first.
        this.animationEngine.removeListener(this);
        if (!stopped) {
            stopped = true;
            player.release();
        }
    }

    @Override
    public final void start() {
        this.player.setListener(this);
        player.play(soundUri);
        // Reset after play so the coming PLAYING status starts the frames exactly once.
        playing = false;
    }

    @Override
    public final boolean containsCode(String code) {
        return codes.contains(code);
    }

    @Override
    public final Set<String> getWords(boolean isNetworkAvailable) {
        return null;
    }

    @Override
    public final void onWordMatched() {
        stopRequested = true;
        if (!isFinished()) {
            stop();
        }
    }

    @Override
    public final void onStatusChanged(PlayerStatus status, String path) {
        if (status == PlayerStatus.STATUS_PLAYING) {
            if (!playing) {
                animationEngine.addListener(this);
                // A copy is trimmed so that codes keeps its last element for releaseLastCode.
                LinkedList<String> cc = new LinkedList<String>(codes);
                cc.removeLast();
                animationEngine.playList(cc);
                playing = true;
            }
        } else if (status == PlayerStatus.STATUS_ERROR) {
            if (playing) {
                releaseLastCode();
            }
        } else if (status == PlayerStatus.STATUS_STOPPED && !stopRequested) {
            if (playing) {
                releaseLastCode();
            }
        }
    }

    private void releaseLastCode() {
        String endCode = codes.getLast();
        animationEngine.speak(endCode);
    }

    public final String getSoundPath() {
        return soundFile.getAbsolutePath();
    }
}
