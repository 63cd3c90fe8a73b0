/*
 * Speaks a random response phrase. speak picks a file from the external "sounds" directory, caches
 * it in SoundPoolCache, plays it through AudioPlayer and tells the owner that responding has
 * started. Status updates from the player come back here. A stop is forwarded to the callback of
 * the latest speak. An error is reposted through the owner and then handled as a stop.
 */
package com.prilano.talkingkote.sound;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.prilano.audio.PlaybackListener;
import com.prilano.talkingkote.R;
import com.prilano.talkingkote.animation.PlaybackHandler;

import java.io.File;
import java.util.Date;
import java.util.Random;

public class ResponsePlayer implements StatusListener {
    private static final String TAG = ResponsePlayer.class.getSimpleName();
    private Context context;
    private AudioPlayer player;
    private PlaybackListener callback;
    private PlaybackHandler owner;
    /**
     * File names from the response_phrases resource array, each naming a file in the sounds
     * directory.
     */
    private String[] responsePhrases;
    private Random random;

    public ResponsePlayer(Context context, PlaybackHandler owner) {
        this.player = new AudioPlayer(context);
        this.player.setListener(ResponsePlayer.this);
        this.responsePhrases = context.getResources().getStringArray(R.array.response_phrases);
        this.context = context;
        this.owner = owner;
        // Seeded with the current time, so the sequence of phrases differs between runs.
        this.random = new Random(new Date().getTime());
    }

    public final String speak(PlaybackListener callback) {
        // A phrase still playing is stopped while its own callback is listening.
        player.stopPlayback();
        this.callback = callback;
        File dir = context.getExternalFilesDir("sounds");
        // nextInt(length) picks an index from 0 to length-1; for example, three phrases give 0, 1
        // or 2. An empty array makes nextInt throw IllegalArgumentException.
        File file = new File(dir, responsePhrases[random.nextInt(responsePhrases.length)]);
        Uri uri = Uri.parse(ContentResolver.SCHEME_FILE + "://" + file.getAbsolutePath());
        // The shared cache loads each file name only once, so repeated phrases reuse the same
        // sample.
        SoundPoolCache.getInstance(context).load(file);
        // play and startResponding run together under this object's lock.
        synchronized (this) {
            player.play(uri);
            owner.startResponding();
        }
        // The absolute path of the chosen phrase file is returned to the caller.
        return file.getAbsolutePath();
    }

    public final void stop() {
        // Stops only while playing, so an idle player does not report another STOPPED.
        if (player != null && player.isPlaying()) {
            player.stopPlayback();
        }
    }

    public final void release() {
        player.release();
    }

    @Override
    public final void onStatusChanged(PlayerStatus status, String info) {
        switch (status) {
            case STATUS_ERROR:
                // Told as a stop once the owner has handled the start of responding, which
                // speak() sends after play() may have failed.
                owner.post(new Runnable() {
                    @Override
                    public void run() {
                        onStatusChanged(PlayerStatus.STATUS_STOPPED, null);
                    }
                });
                break;
            case STATUS_STOPPED:
                // Only the callback from the most recent speak is notified.
                if (callback != null) {
                    callback.onPlaybackFinished();
                }
                break;
        }
    }
}
