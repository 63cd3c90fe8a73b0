/*
 * Covers the first-run install of the animation pack. Launching without a pack shows a question
 * dialog. Accepting downloads the archive, unpacks it into the external files directory, deletes
 * it and restarts the main activity. Declining exits, and a failed download ends in an error
 * dialog whose button exits. Each test starts from AppHost.freshProcess and takes its server from
 * AppHost, and tearDown restores that server after any resource a test made it forget.
 */
package com.prilano.talkingkote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.prilano.talkingkote.preferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import host.AppHost;
import standin.OutsideServer;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private OutsideServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        server.restore();
    }

    private File installDir() {
        // Pack files land under the root of the app's external files directory, and the tests look
        // for AnimationSet.xml and the frame files there.
        return app.getExternalFilesDir(null);
    }

    @Test
    public void acceptingTheDownloadInstallsThePackAndRestartsIntoTheCat() throws Exception {
        ActivityController<TalkingKoteActivity> firstRun = AppHost.launch();
        TalkingKoteActivity first = firstRun.get();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Download and unpacking end with the first activity finishing, so the test waits up to 60
        // seconds for that.
        assertTrue(AppHost.runUntil(first::isFinishing, 60000));
        assertTrue(new File(installDir(), "AnimationSet.xml").isFile());
        assertTrue(new File(installDir(), "animations/idle/idle1/001.jpg").isFile());
        assertFalse("the archive is deleted once unpacked", new File(installDir(), "animations.zip").exists());
        // The finishing activity starts a new TalkingKoteActivity. The old controller is torn down
        // before the relaunch, so only one instance runs.
        Intent restart = shadowOf(first).getNextStartedActivity();
        assertEquals(TalkingKoteActivity.class.getName(), restart.getComponent().getClassName());
        firstRun.pause().stop().destroy();

        TalkingKoteActivity cat = AppHost.launch().get();
        assertNotNull(cat.characterAnimation);
        // With the pack installed, the new launch builds the character animation and posts frames
        // to its surface within 5 seconds.
        assertTrue(AppHost.runUntil(() -> AppHost.surface(cat).getPostedFrames() > 0, 5000));
    }

    @Test
    public void anInterruptedDownloadResumesWithARange() throws Exception {
        byte[] pack = server.pack(320, 480);
        installDir().mkdirs();
        // The archive is written cut short at its first 5000 bytes, as an interrupted download
        // leaves it.
        Files.write(new File(installDir(), "animations.zip").toPath(), Arrays.copyOf(pack, 5000));
        // With the attempt recorded, the test clicks no dialog and expects the download to run on
        // launch.
        new AppPreferences(app).markDownloadAttempted();

        TalkingKoteActivity activity = AppHost.launch().get();
        assertTrue(AppHost.runUntil(activity::isFinishing, 60000));
        // The resumed request asks for the bytes from offset 5000, the size of the partial file,
        // to the end.
        assertTrue(server.getRequests().contains("GET http://animations.talkingkote.local/pack_320x480.zip bytes=5000-"));
        assertTrue(new File(installDir(), "AnimationSet.xml").isFile());
    }

    @Test
    public void aCatalogTheServerDoesNotHoldEndsInTheErrorDialogWhoseOkExits() throws Exception {
        // Removing animations.xml from the server makes the download fail after the user accepts
        // it.
        server.forget("animations.talkingkote.local/animations.xml");
        TalkingKoteActivity activity = AppHost.launch().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String message = app.getString(R.string.installation_error_message);
        // The error dialog is recognised by its message, and the test waits up to 30 seconds for
        // it to show.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())), 30000));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.run(100);
        assertTrue(activity.isFinishing());
        // Nothing is installed after the failure.
        assertFalse(new File(installDir(), "AnimationSet.xml").exists());
    }

    @Test
    public void decliningTheDownloadExits() throws Exception {
        TalkingKoteActivity activity = AppHost.launch().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(100);
        assertTrue(activity.isFinishing());
        // Declining leaves the installer IDLE, so no download started.
        assertEquals(com.prilano.talkingkote.install.InstallState.IDLE, activity.installer.getState());
    }
}
