/*
 * Plays a sound file from the app's external sounds folder while the engine runs a given list of
 * animation codes. The constructor rejects a missing file, a null engine or an empty code list,
 * then preloads the file into the sound cache. After start(), the first PLAYING status plays all
 * codes but the last, and the last is spoken when the sound stops on its own or fails. As a
 * PlaybackListener it offers its codes as words when offline and stops early when a word matches.
 */
package com.prilano.talkingkote.auxanimation;

import android.content.Context;
import android.net.Uri;

import com.prilano.talkingkote.animation.PlaybackHandler;
import com.prilano.talkingkote.animation.PlaybackListener;
import com.prilano.talkingkote.sound.AudioPlayer;
import com.prilano.talkingkote.sound.PlayerStatus;
import com.prilano.talkingkote.sound.SoundPoolCache;
import com.prilano.talkingkote.sound.StatusListener;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SoundAnimation implements Animation, PlaybackListener, StatusListener {

    private static final String logTag = SoundAnimation.class.getSimpleName();
    private PlaybackHandler animationEngine;
    private boolean playing;
    private LinkedList<String> codes;
    private Set<String> codeSet;
    private File soundFile;
    private Uri soundUri;
    private AudioPlayer player;
    private boolean stopRequested;
    private boolean stopped;


    public SoundAnimation(Context ctx,
                              PlaybackHandler engine,
                              List<String> animationCodes,
                              String soundName) {
        this.stopRequested = false;
        player = new AudioPlayer(ctx);
        File path = ctx.getExternalFilesDir("sounds");

        soundFile = new File(path, soundName);
        // The file is checked before the engine, so a missing file is reported even when the other
        // arguments are invalid too.
        if (!(soundFile.exists() && soundFile.isFile())) {
            throw new IllegalArgumentException(
                    String.format("%s does not exist or NOT a file", soundName));
        }
        soundUri = Uri.parse("file://" + soundFile.getAbsolutePath());
        if (engine == null) {
            throw new IllegalArgumentException("animationEngine can't be null");
        }
        this.animationEngine = engine;
        if (animationCodes == null || animationCodes.isEmpty()) {
            throw new IllegalArgumentException("animationCodes can't be null or empty");
        }
        // codes keeps playback order with the closing code last; codeSet holds the same codes for
        // getWords.
        codes = new LinkedList<String>(animationCodes);
        codeSet = new HashSet<String>(animationCodes);
        SoundPoolCache.getInstance(ctx).load(soundFile);
    }

    @Override
    public final boolean isFinished() {
        // True only after the first PLAYING status, once the player is idle again.
        return !player.isPlaying() && playing;
    }

    @Override
    public final void stop() {
        this.animationEngine.removeListener(this);
        // Repeated stop() calls, such as one from the controller's toggle followed by saveState,
        // release the player only once.
        if (!stopped) {
            stopped = true;
            player.release();
        }
    }

    @Override
    public final void start() {
        this.player.setListener(this);
        player.play(soundUri);
        // Cleared after play so the coming PLAYING status starts the frames exactly once.
        playing = false;
    }

    @Override
    public final boolean containsCode(String code) {
        return codes.contains(code);
    }

    @Override
    public final void onStatusChanged(PlayerStatus status, String path) {
        if (status == PlayerStatus.STATUS_PLAYING) {
            if (!playing) {
                LinkedList<String> cc = new LinkedList<String>(codes);
                // The closing code is left out here and spoken by releaseLastCode when the sound
                // ends.
                cc.removeLast();
                animationEngine.addListener(this);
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

    @Override
    public final Set<String> getWords(boolean isNetworkAvailable) {
        // Returns the code set only when no network is available, and null otherwise.
        if (isNetworkAvailable) {
            return null;
        } else {
            return codeSet;
        }
    }

    @Override
    public final void onWordMatched() {
        stopRequested = true;
        if (!isFinished()) {
            stop();
        }
    }
}
