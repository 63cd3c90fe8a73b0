/*
 * Plays audio from a Uri through one reused MediaPlayer and reports status changes to a single
 * StatusListener. play resets the player, sets the source and prepares it asynchronously.
 * onPrepared then requests audio focus and starts playback. Completion, errors and explicit stops
 * all go through stopPlayback, which resets the player, abandons focus and reports STOPPED once.
 * Focus loss pauses playback while keeping the PLAYING status, so a later focus gain can resume
 * it. release must be the last call.
 */
package com.prilano.talkingkote.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.prilano.talkingkote.BuildConfig;

public class AudioPlayer implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    private final static String TAG = AudioPlayer.class.getSimpleName();
    private Context appContext;
    /**
     * One instance for the player's whole life; it is reset between clips and released only in
     * release(), after which play must not be called.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Fetched lazily on the first onPrepared; until then stopPlayback has no focus to abandon.
     */
    private AudioManager audioManager;
    private StatusListener listener;
    private PlayerStatus status = PlayerStatus.STATUS_STOPPED;

    public AudioPlayer(Context context) {
        // The application context outlives any single activity that creates the player.
        appContext = context.getApplicationContext();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(AudioPlayer.this);
        mediaPlayer.setOnErrorListener(AudioPlayer.this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(AudioPlayer.this);
    }

    public final void play(Uri uri) {
        final String METHOD_TAG = "[play] ";
        try {
            // Resetting returns the player to the idle state that setDataSource requires; a
            // failure here is only logged, and the new source is still tried.
            stopPlayback();
        } catch (Exception e) {
            if (BuildConfig.DEBUG) Log.e(TAG, "Media player reset() exception.");
        }

        try {
            mediaPlayer.setDataSource(appContext, uri);
            if (BuildConfig.DEBUG) Log.d(TAG, METHOD_TAG + "setDataSource()");
            // Returns at once; playback actually begins in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (BuildConfig.DEBUG)
                Log.e(TAG, METHOD_TAG + "prepare() failed ", e);
            // Resetting back to idle lets the next play set a source again.
            mediaPlayer.reset();
            status = PlayerStatus.STATUS_ERROR;
            notifyStatus();
        }
    }

    public final void stopPlayback() {
        final String METHOD_TAG = "[stopPlayback] ";
        // isPlaying is false while paused or still preparing; in those cases the player is only
        // reset.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (BuildConfig.DEBUG) Log.d(TAG, METHOD_TAG + "Player was playing.");
        } else if (BuildConfig.DEBUG) {
            Log.d(TAG, METHOD_TAG + "Player was NOT playing.");
        }
        mediaPlayer.reset();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(AudioPlayer.this);
        }
        // The listener is told only on a real change, so repeated stops report STOPPED once.
        if (status != PlayerStatus.STATUS_STOPPED) {
            status = PlayerStatus.STATUS_STOPPED;
            notifyStatus();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        final String METHOD_TAG = "[onCompletion] ";
        if (BuildConfig.DEBUG) Log.d(TAG, METHOD_TAG + "Playback successful stop.");
        stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        final String METHOD_TAG = "[onPrepared] ";
        if (BuildConfig.DEBUG) Log.d(TAG, METHOD_TAG + "Media player prepared.");
        if (audioManager == null) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
        // The result is only logged; playback starts even if focus is denied.
        int result = audioManager.requestAudioFocus(
                AudioPlayer.this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (BuildConfig.DEBUG) Log.d(TAG, METHOD_TAG + "Audio focus request " + result);

        mp.start();
        status = PlayerStatus.STATUS_PLAYING;
        notifyStatus();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        final String METHOD_TAG = "[onAudioFocusChange] ";
        if (BuildConfig.DEBUG) Log.d(TAG, METHOD_TAG + "focusChange = " + focusChange);
        // Other focus changes, such as a duck-able transient loss, are ignored.
        switch (focusChange) {
            // Pause playback
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                try {
                    // The status stays PLAYING while paused, which is what lets the gain case
                    // below resume playback.
                    if (status == PlayerStatus.STATUS_PLAYING && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if (BuildConfig.DEBUG) Log.d(TAG, METHOD_TAG + "Playback paused.");
                    }
                } catch (IllegalStateException e) {
                    if (BuildConfig.DEBUG) Log.e(TAG, METHOD_TAG + e.getMessage(), e);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                // Resume playback, unless it has ended meanwhile
                try {
                    // Resumes only while the status is still PLAYING; a stop in between sets
                    // STOPPED, so an ended clip is not restarted.
                    if (status == PlayerStatus.STATUS_PLAYING) mediaPlayer.start();
                    if (BuildConfig.DEBUG)
                        Log.d(TAG, METHOD_TAG + "AUDIOFOCUS_GAIN(_TRANSIENT). mediaPlayer.start().");
                } catch (IllegalStateException e) {
                    if (BuildConfig.DEBUG) Log.e(TAG, METHOD_TAG + e.getMessage(), e);
                }
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (BuildConfig.DEBUG)
            Log.e(TAG, "[onError] " + "Playback error: what=" + what + " extra=" + extra
                    + "\nTrying to reset the mediaplayer anyway");
        status = PlayerStatus.STATUS_ERROR;
        notifyStatus();
        // Returning false makes MediaPlayer call onCompletion, so the listener sees ERROR followed
        // by STOPPED.
        return false;
    }

    public final boolean isPlaying() {
        return status == PlayerStatus.STATUS_PLAYING;
    }

    public final void setListener(StatusListener listener) {
        this.listener = listener;
    }

    private void notifyStatus() {
        if (listener != null) {
            // info is always null for this player.
            listener.onStatusChanged(status, null);
        }
    }

    public final void release() {
        // Stopping first abandons focus and reports STOPPED before the player is freed.
        stopPlayback();
        mediaPlayer.release();
        if (BuildConfig.DEBUG) Log.d(TAG, "Released resources.");
    }
}
