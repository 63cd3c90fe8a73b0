/*
 * Runs the installed app's main activity and checks how the cat behaves: the splash and then the
 * idle animations, echoing speech with a pitch shift, recovering when a canned response cannot
 * play, restarting after the surface is recreated, region taps, and screen off and on. setUp
 * launches through AppHost.launchInstalled. Tests follow progress through the analytics tracker's
 * recorded hits, the animation's current name and the number of frames posted to the surface, and
 * they feed speech in through DeviceAudio. Setting sceneController.random to a seeded Random fixes
 * which reaction the scene picks.
 */
package com.prilano.talkingkote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Random;

import host.AppHost;
import host.DeviceAudio;

@RunWith(RobolectricTestRunner.class)
public class TalkingCatTest {

    private ActivityController<TalkingKoteActivity> controller;
    private TalkingKoteActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = AppHost.launchInstalled();
        activity = controller.get();
    }

    static boolean tracked(String hit) {
        // Matches by prefix, so "event:Animations/idle_idle1" matches a hit with anything after
        // it.
        return GoogleAnalyticsTracker.getInstance().getHits().stream().anyMatch(h -> h.startsWith(hit));
    }

    /** Runs until the scene has started (the greeting played) and the cat idles. */
    static void untilGreeted(TalkingKoteActivity activity) {
        assertTrue(AppHost.runUntil(() -> tracked("event:Animations/hello_hello1")
                && "idle".equals(activity.characterAnimation.getCurrentName()), 20000));
    }

    private void untilIdle() {
        untilGreeted(activity);
    }

    @Test
    public void theCatShowsTheSplashThenIdlesThroughItsLists() {
        assertTrue(activity.characterAnimation.isSplash());
        untilIdle();
        assertFalse(activity.characterAnimation.isSplash());
        // Frames are counted after the greeting; during the wait for the idle1 and idle2 hits,
        // more than five further frames must be posted.
        int frames = AppHost.surface(activity).getPostedFrames();
        assertTrue(AppHost.runUntil(() -> tracked("event:Animations/idle_idle1") && tracked("event:Animations/idle_idle2"), 15000));
        assertTrue(AppHost.surface(activity).getPostedFrames() > frames + 5);
    }

    @Test
    public void speechIsEchoedLouderAndPitchedWhileTheCatTalksThenItListensAgain() {
        untilIdle();
        // The scene picks the echo rather than a canned response with this generator.
        activity.sceneController.random = new Random(0);
        DeviceAudio.say(NativeLibrariesTest.tone(200, 8000, 6000));
        // The cat must first start talking, then show the speaking animation within 2 s.
        assertTrue(AppHost.runUntil(() -> activity.characterAnimation.isTalking(), 10000));
        assertTrue(AppHost.runUntil(() -> "speaking".equals(activity.characterAnimation.getCurrentName()), 2000));
        // Only the echo went to an audio track, so exactly one buffer was played.
        List<short[]> played = DeviceAudio.played();
        assertEquals(1, played.size());
        short[] echo = played.get(0);
        int loudest = 0;
        for (short s : echo) {
            loudest = Math.max(loudest, Math.abs(s));
        }
        // The input peaks at 6000, so a peak above 20000 shows the echo was amplified more than
        // threefold.
        assertTrue("echo peaks at " + loudest, loudest > 20000);
        // The unshifted 200 Hz tone would cross zero 4000·2·200/8000 = 200 times in 4000 samples.
        // The echo's crossings over that count should be near 2^(8/12), about 1.587, within 0.15.
        double ratio = (double) NativeLibrariesTest.zeroCrossings(echo, 4000, 8000) / (4000 * 2 * 200 / 8000.0);
        assertEquals(Math.pow(2, 8 / 12.0), ratio, 0.15);

        assertTrue(AppHost.runUntil(() -> !activity.characterAnimation.isTalking(), 10000));
        // A second utterance, with the same seed, must give a second echo once the cat has stopped
        // talking.
        activity.sceneController.random = new Random(0);
        DeviceAudio.say(NativeLibrariesTest.tone(300, 6000, 6000));
        assertTrue(AppHost.runUntil(() -> DeviceAudio.played().size() == 2, 10000));
        // The first echo's track is released once the second plays.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, DeviceAudio.tracks().get(0).getState());
    }

    @Test
    public void aCannedResponseThatCannotPlayLetsTheCatListenAgain() {
        untilIdle();
        // No media file can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        // The scene picks a canned response with this generator.
        activity.sceneController.random = new Random(1);
        DeviceAudio.say(NativeLibrariesTest.tone(200, 8000, 6000));
        // The scene recorded a response file from the sounds directory, which shows a canned
        // response was picked even though none can play.
        assertTrue(AppHost.runUntil(() -> String.valueOf(activity.sceneController.getLastSampleFilePath()).contains("/sounds/response_"), 10000));
        AppHost.run(1000);
        activity.sceneController.random = new Random(0);
        DeviceAudio.say(NativeLibrariesTest.tone(300, 6000, 6000));
        // The echo after the failed response is the only buffer played, which shows the cat
        // listened again.
        assertTrue(AppHost.runUntil(() -> DeviceAudio.played().size() == 1, 10000));
    }

    @Test
    public void aSurfaceMadeAfterAPauseRunsTheCatAgain() {
        untilIdle();
        // The surface is destroyed during the pause, and the activity resumes before a new surface
        // exists, so the animation must restart on the surface created later.
        controller.pause();
        AppHost.surface(activity).destroy();
        controller.resume();
        AppHost.run(200);
        AppHost.surface(activity).create();
        int frames = AppHost.surface(activity).getPostedFrames();
        // More than five new frames within 3 s show that drawing resumed.
        assertTrue(AppHost.runUntil(() -> AppHost.surface(activity).getPostedFrames() > frames + 5, 3000));
    }

    private void tap(float x, float y) {
        View view = activity.findViewById(R.id.view_character);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapOnARegionPlaysItsAnimationAndOutsideEveryRegionNothing() {
        untilIdle();
        // Column 0, row 14: no region there.
        tap(10, 460);
        // runUntil returning false means no poke event was tracked within 1.5 s.
        assertFalse(AppHost.runUntil(() -> tracked("event:Animations/poke"), 1500));
        // Column 4, row 2: the head.
        tap(150, 80);
        assertTrue(AppHost.runUntil(() -> "poke_head".equals(activity.characterAnimation.getCurrentName()), 2000));
        assertTrue(tracked("event:Animations/poke_head_poke_head1"));
    }

    @Test
    public void screenOffPausesTheCatAndTheRecorderAndScreenOnResumes() {
        untilIdle();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Half a second lets the pause settle before the frame count is taken, and the count must
        // not change over the next second.
        AppHost.run(500);
        int frames = AppHost.surface(activity).getPostedFrames();
        AppHost.run(1000);
        assertEquals(frames, AppHost.surface(activity).getPostedFrames());
        DeviceAudio.say(NativeLibrariesTest.tone(200, 8000, 6000));
        AppHost.run(2000);
        // With the recorder paused, speech produces no playback.
        assertTrue(DeviceAudio.played().isEmpty());

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Screen on restarts drawing: more than three frames beyond the count taken while the
        // screen was off, within 3 s.
        assertTrue(AppHost.runUntil(() -> AppHost.surface(activity).getPostedFrames() > frames + 3, 3000));
    }
}
