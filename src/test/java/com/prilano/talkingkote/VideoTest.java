/*
 * Drives the app's video feature end to end on the host. setUp launches the installed app, says a
 * tone into the microphone, presses Record while the cat repeats it, and keeps the dialog that
 * opens. Each test presses that dialog's buttons through press, and savedVideo waits for the
 * generated file and its gallery copy. The tests then check what play, save, email, VK, YouTube
 * and Facebook do with that copy. Results are read from the activity's fields, the tracked
 * statistics events, the started intents, the OutsideServer's uploads and Facebook's recorded
 * posts.
 */
package com.prilano.talkingkote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.facebook.android.Facebook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.AppHost;
import host.DeviceAudio;
import standin.OutsideServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private TalkingKoteActivity activity;
    private Dialog videoDialog;

    @Before
    public void setUp() throws Exception {
        // launchInstalled clears the process-wide singletons and statistics hits first, so each
        // test starts from a freshly installed app.
        activity = AppHost.launchInstalled().get();
        TalkingCatTest.untilGreeted(activity);
        // A seeded generator makes the scene's random choices the same on every run; one test
        // swaps in another seed to reach a canned response.
        activity.sceneController.random = new java.util.Random(0);
        DeviceAudio.say(NativeLibrariesTest.tone(200, 8000, 6000));
        // Record is pressed while the cat repeats the phrase.
        assertTrue(AppHost.runUntil(() -> activity.characterAnimation.isTalking(), 10000));
        AppHost.run(100);
        activity.findViewById(R.id.btn_record).performClick();
        AppHost.run(100);
        assertTrue(AppHost.runUntil(() -> !activity.characterAnimation.isTalking(), 10000));
        // Waiting for the talking to end leaves the dialog opened by Record as the latest one,
        // which is the dialog every test presses on.
        videoDialog = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        // Signing out resets Facebook's account, which is static and would otherwise carry over
        // into the next test.
        Facebook.signIn(null);
    }

    private void press(int button) {
        videoDialog.findViewById(button).performClick();
        // Each press lets 100 ms pass so the work the click posted runs before the next assertion.
        AppHost.run(100);
    }

    /** Runs until the video is generated and copied to the gallery folder; returns the copy. */
    private File savedVideo() {
        // The video is ready when its path is set, the file has bytes and videoGenerator has been
        // cleared; generation may take up to 60 s of app time.
        assertTrue(AppHost.runUntil(() -> activity.videoPath != null && new File(activity.videoPath).length() > 0
                && activity.videoGenerator == null, 60000));
        // The gallery copy keeps the generated file's name, inside the folder named by the string
        // resource under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.name_of_folder_to_save_videos_to) + "/" + new File(activity.videoPath).getName());
        // A video saved earlier under the same name is shared as it is.
        assertTrue(AppHost.runUntil(() -> saved.length() > 0, 10000));
        return saved;
    }

    @Test
    public void recordOpensTheVideoDialogWithWhatWasLoggedAndPlayReplaysIt() {
        assertTrue(videoDialog.isShowing());
        assertFalse(activity.videoFragments.isEmpty());
        // Play closes the dialog and replays the logged fragments with the bottom auxiliary
        // buttons hidden; Back ends the replay and brings the dialog back.
        press(R.id.btn_play);
        assertFalse(videoDialog.isShowing());
        assertTrue(activity.characterAnimation.isReplaying());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_aux_buttons_container).getVisibility());
        activity.onBackPressed();
        AppHost.run(100);
        assertFalse(activity.characterAnimation.isReplaying());
        assertTrue(videoDialog.isShowing());
    }

    @Test
    public void saveMakesAnMp4OfTheLoggedFramesAndSoundInTheGalleryAndCloseDeletesIt() throws Exception {
        press(R.id.btn_save_to_gallery);
        File saved = savedVideo();
        // ffprobe prints one codec_type per stream in compact form, and its output doubles as the
        // failure message.
        String probe = NativeLibrariesTest.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "compact", saved.getAbsolutePath());
        assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
        assertTrue(TalkingCatTest.tracked("event:Video/save"));
        // The echo is in the sound track: well above the silence of an empty track.
        assertTrue(maxVolume(saved) > -30);
        File cache = activity.getExternalCacheDir();
        // WAV files sit in the external cache while the dialog is open; closing it deletes the
        // generated video and, within 2 s, those WAV files too.
        assertTrue(cache.list((dir, name) -> name.endsWith(".wav")).length > 0);
        press(R.id.close_button);
        assertFalse(videoDialog.isShowing());
        assertFalse(new File(activity.videoPath).exists());
        assertTrue(AppHost.runUntil(() -> cache.list((dir, name) -> name.endsWith(".wav")).length == 0, 2000));
    }

    /** The loudest sound of a video's sound track, in dB. */
    private static double maxVolume(File video) throws Exception {
        String volume = NativeLibrariesTest.run("ffmpeg", "-i", video.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-");
        // volumedetect prints a line such as max_volume: -12.5 dB; the group captures -12.5, and
        // when no such line exists the assertion fails with the whole ffmpeg output.
        java.util.regex.Matcher max = java.util.regex.Pattern.compile("max_volume: (-?[0-9.]+) dB").matcher(volume);
        assertTrue(volume, max.find());
        return Double.parseDouble(max.group(1));
    }

    @Test
    public void aVideoRecordedDuringACannedResponseCarriesIt() throws Exception {
        press(R.id.close_button);
        // Removing managed dialog 10 makes the next Record build the dialog anew, so the latest
        // dialog is a fresh one.
        activity.removeDialog(10);
        AppHost.run(1000);
        // The scene picks a canned response with this generator.
        activity.sceneController.random = new java.util.Random(1);
        DeviceAudio.say(NativeLibrariesTest.tone(300, 8000, 6000));
        // The scene has made its choice once the last sample played comes from the response
        // sounds; Record is then pressed 300 ms into it.
        assertTrue(AppHost.runUntil(() -> String.valueOf(activity.sceneController.getLastSampleFilePath()).contains("/sounds/response_"), 10000));
        AppHost.run(300);
        activity.findViewById(R.id.btn_record).performClick();
        AppHost.run(100);
        videoDialog = ShadowDialog.getLatestDialog();
        // The newest logged fragment must carry the canned response's sound file, and the video
        // saved from it must be audibly loud.
        assertEquals(activity.sceneController.getLastSampleFilePath(), activity.videoFragments.getLast().getSoundPath());
        press(R.id.btn_save_to_gallery);
        assertTrue(maxVolume(savedVideo()) > -30);
    }

    @Test
    public void emailAndVkGetTheVideoAndTheirReturnIsRecorded() throws Exception {
        press(R.id.btn_send_via_email);
        File saved = savedVideo();
        // Email goes through a chooser started for a result; the send intent wrapped in
        // EXTRA_INTENT carries the gallery copy's file URI.
        ShadowActivity.IntentForResult email = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(32, email.requestCode);
        Intent send = email.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Returning RESULT_OK to the activity is what records the email event.
        shadowOf(activity).receiveResult(email.intent, Activity.RESULT_OK, null);
        assertTrue(AppHost.runUntil(() -> TalkingCatTest.tracked("event:Video/email/OK"), 2000));

        // With the VK app installed the dialog offers it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/mp4");
        ComponentName vk = new ComponentName("com.vkontakte.android", "com.vkontakte.android.SendActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(vk);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(vk, filter);
        press(R.id.close_button);
        activity.removeDialog(10);
        activity.findViewById(R.id.btn_record).performClick();
        AppHost.run(100);
        videoDialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, videoDialog.findViewById(R.id.btn_post_to_vkontacte).getVisibility());
        press(R.id.btn_post_to_vkontacte);
        savedVideo();
        ShadowActivity.IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(44, post.requestCode);
        // The started intent itself names the VK package.
        assertEquals("com.vkontakte.android", post.intent.getPackage());
        shadowOf(activity).receiveResult(post.intent, Activity.RESULT_OK, null);
        assertTrue(AppHost.runUntil(() -> TalkingCatTest.tracked("event:Video/VK/OK"), 2000));
    }

    private void fillUploadForm(String user, String password) {
        // Fills whatever dialog is latest, so callers first wait for one that has the upload
        // button.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.username)).setText(user);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        ((EditText) form.findViewById(R.id.title)).setText("My talking cat");
        ((EditText) form.findViewById(R.id.description)).setText("He repeats me");
        form.findViewById(R.id.btn_upload).performClick();
    }

    /** Waits for dialog 11 after an upload, presses its OK and returns the link it shares. */
    private String sharedLink() {
        String question = activity.getString(R.string.video_share_link_confirmation_message);
        // Allows up to 20 s for the upload to finish and show the AlertDialog asking to share the
        // link; matching its message tells it apart from other dialogs.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && question.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())), 20000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        // OK starts a chooser whose wrapped intent holds the watch URL as EXTRA_TEXT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String watchUrl = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(watchUrl, watchUrl.startsWith("http://www.youtube.com/watch?v="));
        return watchUrl;
    }

    @Test
    public void youTubeRefusesAWrongPasswordThenUploadsAndSharesEachUploadsLink() throws Exception {
        OutsideServer server = AppHost.server();
        press(R.id.btn_post_to_youtube);
        File saved = savedVideo();
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload) != null, 2000));
        // A wrong password shows the auth error toast and leaves the form open for another try.
        fillUploadForm("kote.demo@example.com", "wrong");
        String authError = activity.getString(R.string.youtube_upload_auth_error);
        assertTrue(AppHost.runUntil(() -> authError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        server.addAccount("anna@example.com", "secret");
        fillUploadForm("anna@example.com", "secret");
        String watchUrl = sharedLink();
        // The video id follows v= in the watch URL, so watch?v=abc gives abc; the server's upload
        // under that id must equal the gallery copy byte for byte.
        File upload = server.getUpload(watchUrl.substring(watchUrl.indexOf("v=") + 2));
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(upload.toPath()));
        assertTrue(AppHost.runUntil(() -> TalkingCatTest.tracked("event:Video/share_link/OK"), 2000));

        // A second upload's dialog shares its own link, not the first one's.
        press(R.id.btn_post_to_youtube);
        // Waits for a showing dialog with the upload button, which serves as the second form.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload) != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        fillUploadForm("anna@example.com", "secret");
        String second = sharedLink();
        assertFalse(second.equals(watchUrl));
        assertTrue(server.getUpload(second.substring(second.indexOf("v=") + 2)).length() > 0);
    }

    @Test
    public void facebookUploadsOnlyWithAnAccountSignedIn() throws Exception {
        // Posts are counted first, so the checks hold whatever earlier tests posted.
        int before = Facebook.getPosts().size();
        press(R.id.btn_post_to_facebook);
        File saved = savedVideo();
        // With no account signed in, the upload is cancelled and nothing is posted.
        assertTrue(AppHost.runUntil(() -> TalkingCatTest.tracked("event:Video/FB/Cancel"), 2000));
        assertEquals(before, Facebook.getPosts().size());

        Facebook.signIn("token-of-clara");
        press(R.id.btn_post_to_facebook);
        assertTrue(AppHost.runUntil(() -> TalkingCatTest.tracked("event:Video/FB/OK"), 10000));
        // The new post sits at the old count's index; it targets me/videos with the gallery copy's
        // bytes and has been given an id.
        Bundle post = Facebook.getPosts().get(before);
        assertEquals("me/videos", post.getString("graphPath"));
        assertArrayEquals(Files.readAllBytes(saved.toPath()), post.getByteArray("video"));
        assertNotNull(post.getString("id"));
    }
}
