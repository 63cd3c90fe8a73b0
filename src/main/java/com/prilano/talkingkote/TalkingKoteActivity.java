/*
 * Runs the main screen. On creation it checks the install state of the downloaded animation set,
 * and either shows an install dialog or builds the character scene by wiring a PlaybackHandler to
 * the surface view, gestures, aux animations, product buttons and statistics. Many fields are set
 * only on that full setup path, and the SceneController only on the first onStart after it, so
 * lifecycle methods test them for null. Recording snapshots the logged video fragments.
 * generateVideo renders them once into a temporary file that is shared and reused until a new
 * recording, cancel or destroy deletes it.
 */
package com.prilano.talkingkote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.adwhirl.AdWhirlLayout;
import com.prilano.animation.AnimationLogBase;
import com.prilano.animation.AnimationLogger;
import com.prilano.talkingkote.ads.AdBannerController;
import com.prilano.talkingkote.animation.Animation;
import com.prilano.talkingkote.animation.AnimationConfig;
import com.prilano.talkingkote.animation.PlaybackHandler;
import com.prilano.talkingkote.animation.PlaybackListener;
import com.prilano.talkingkote.auxanimation.AuxAnimationController;
import com.prilano.talkingkote.gesture.Gesture;
import com.prilano.talkingkote.gesture.GestureHandler;
import com.prilano.talkingkote.gesture.GestureListener;
import com.prilano.talkingkote.compatibility.CompatibilityService;
import com.prilano.talkingkote.dialogs.DialogFactory;
import com.prilano.talkingkote.install.InstallListener;
import com.prilano.talkingkote.install.InstallManager;
import com.prilano.talkingkote.install.InstallState;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.products.ProductButtonListener;
import com.prilano.talkingkote.sound.SoundPoolCache;
import com.prilano.talkingkote.statistics.ResultCode;
import com.prilano.talkingkote.statistics.StatisticsManager;
import com.prilano.talkingkote.storage.VideoFiles;
import com.prilano.talkingkote.video.log.GenerateVideoController;
import com.prilano.talkingkote.video.log.GenerateVideoTask;
import com.prilano.talkingkote.video.log.VideoFragment;
import com.prilano.talkingkote.video.share.ShareHandler;
import com.prilano.youtube.VideoUploader;
import com.prilano.log.AppInfo;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Main activity of the application. It is responsible to check needed updates
 * in external storage then to show Kote and handle Kote interactions.
 */
public class TalkingKoteActivity extends Activity implements View.OnClickListener, AdWhirlLayout.AdWhirlInterface,
        GestureListener, PlaybackListener, SceneListener, GenerateVideoController.GenerateVideoListener {

    static {
        // Runs once when the class is first loaded, so the native library is in place before any
        // instance is built.
        System.loadLibrary("vid");
    }

    /**
     * Word set handed out by getWords in tutorial mode; it holds only "idle".
     */
    private static final HashSet<String> idleStates = new HashSet<String>();
    static {
        idleStates.add("idle");
    }

    static final String tag = TalkingKoteActivity.class.getSimpleName();

    private Handler handler;
    /**
     * Read by onWindowFocusChanged, onStart and onResume; it starts false and nothing shown here
     * changes it.
     */
    boolean paused = false;

    private AnimationLogger animationLogger;

    private SoundPoolCache soundPoolCache;

    SceneController sceneController;
    AuxAnimationController auxAnimations;

    private SurfaceView characterView;
    private GestureHandler touchListener;
    PlaybackHandler characterAnimation;

    private ProductButtonListener productButtonListener;
    StatisticsManager statistics;
    AdBannerController adBanner;
    AppPreferences settings;
    /**
     * Built at field initialisation with this activity, and given to the AnimationLogger created
     * in onStart.
     */
    private AnimationLogBase animationLogData = new TalkingKoteLogData(this);

    VideoUploader videoUploader;

    ScreenStateReceiver screenStateReceiver;
    private UpdateReceiver updateReceiver;
    InstallManager installer;

    /**
     * Frame size taken from the animation config and passed to each GenerateVideoTask.
     */
    int videoWidth;
    int videoHeight;
    String animationSetName;
    GenerateVideoController videoGenerator;
    /**
     * Temporary file of the last generated video, or null when there is none; a record click, a
     * cancelled generation and onDestroy delete it.
     */
    String videoPath;
    /**
     * Snapshot of the logged fragments taken on a record click; generateVideo turns it into an
     * array for the task.
     */
    LinkedList<VideoFragment> videoFragments;
    Set<String> videoAttachBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        Context appContext = getApplicationContext();
        AppInfo appInfo = new AppInfo(appContext);

        handler = new Handler();

        settings = new AppPreferences(this);
        statistics = new StatisticsManager(getApplicationContext(), settings);
        // Counters saved by onSaveInstanceState are restored before start and openApp run.
        if (savedInstanceState != null) {
            statistics.restoreState(savedInstanceState);
        }
        statistics.start();
        statistics.openApp();
        adBanner = new AdBannerController(this, settings, this, statistics);

        installer = InstallManager.getInstance(this);
        File installDir = getExternalFilesDir(null);
        File animationsFile = new File(installDir, "AnimationSet.xml");
        InstallState state = installer.getState();
        boolean triedDownload = settings.hasTriedDownload();
        // Only the default branch, which the IDLE case also reaches when the animations file
        // exists, builds the scene; every other path leaves the scene fields null.
        switch (state) {
        case DOWNLOADING:
        case UNPACKING:
            showDialog(5);
            settings.setOldUser(false);
            break;
        case ERROR:
            showDialog(6);
            settings.setOldUser(false);
            break;
        // With no animations file: if a download was already tried, the progress dialog is shown
        // and the download restarts at once; otherwise the user is asked to confirm first.
        case IDLE:
            if (!animationsFile.exists()) {
                if (triedDownload) {
                    showDialog(5);
                    installer.startDownload();
                } else {
                    showDialog(4);
                }
                settings.setOldUser(false);
                break;
            }
            // fall through when the animations file exists
        default:
            // After the reset, a downloaded package leads to the same prompt-or-download choice as
            // a missing file, instead of the scene setup.
            installer.reset();
            if (installer.isDownloaded()) {
                if (triedDownload) {
                    showDialog(5);
                    installer.startDownload();
                } else {
                    showDialog(4);
                }
                settings.setOldUser(false);
                break;
            }
            if (!settings.hasOldUserFlag()) {
                settings.setOldUser(true);
            }
            findViewById(R.id.installation_splash).setVisibility(View.GONE);

            // Debuggable builds start the compatibility service on every launch; other builds
            // start it only until the data transfer flag is set.
            if (appInfo.isDebuggable() || !settings.isDataTransferPerformed()) {
                startService(CompatibilityService.createIntent(getApplicationContext()));
            }

            File animationsDir = new File(installDir, "animations");

            characterView = (SurfaceView) findViewById(R.id.view_character);
            soundPoolCache = SoundPoolCache.getInstance(getApplicationContext());

            // Animation definitions come from the installed XML, with frame and sound files
            // resolved under the animations folder.
            AnimationConfig animationConfig = AnimationConfig.load(getApplicationContext(), animationsFile
                    .getAbsolutePath(), animationsDir.getAbsolutePath());

            videoWidth = animationConfig.getWidth();
            videoHeight = animationConfig.getHeight();
            animationSetName = animationConfig.getVideoSplashPath();

            characterAnimation = new PlaybackHandler(characterView, animationConfig, soundPoolCache, statistics);

            Display display = getWindow().getWindowManager().getDefaultDisplay();

            // The activity serves as both the context and the gesture listener, so onGesture
            // receives recognised gestures.
            touchListener = new GestureHandler(this, characterAnimation, animationConfig.getWidth(),
                    animationConfig.getHeight(), display.getWidth(), this);

            characterView.setOnTouchListener(touchListener);
            findViewById(R.id.btn_record).setOnClickListener(this);
            findViewById(R.id.btn_gallery).setOnClickListener(this);

            auxAnimations = new AuxAnimationController(this, characterAnimation, settings, statistics);

            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            productButtonListener = new ProductButtonListener(this, settings, statistics);

            String[] uploadKeywords = getResources().getStringArray(R.array.youtube_upload_keywords);
            videoUploader = new VideoUploader(uploadKeywords, appInfo);

            // Registered only on this path; onDestroy unregisters it only when the field is
            // non-null.
            IntentFilter bottomFilter = new IntentFilter("com.prilano.UPDATE_BOTTOM");
            updateReceiver = new UpdateReceiver(this);
            registerReceiver(updateReceiver, bottomFilter);

            // Lets the playback call getWords and onWordMatched; onWordMatched removes it again,
            // so word matching ends after the first match.
            characterAnimation.addListener(this);
            break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus pauses interaction and stops aux animations; regaining it resumes
        // interaction.
        if (hasFocus) {
            if (sceneController != null) {
                sceneController.resumeInteraction();
            }
        } else {
            if (sceneController != null) {
                sceneController.pauseInteraction();
            }
            if (auxAnimations != null) {
                auxAnimations.stop();
            }
        }
        if (paused) {
            runOnUiThread(new SetAuxButtonsVisibilityRunnable(this, hasFocus));
        }
        if (hasFocus) {
            // Fullscreen is applied again one second after focus returns, through the decor view's
            // message queue.
            getWindow().getDecorView().postDelayed(new FullscreenRunnable(this), 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // While a replay runs, Back cancels it, brings back the bottom buttons and shows the video
        // dialog instead of leaving the activity.
        if (characterAnimation != null && characterAnimation.isReplaying()) {
            characterAnimation.cancelReplay();
            findViewById(R.id.bottom_aux_buttons_container).setVisibility(View.VISIBLE);
            showDialog(10);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onSceneStarted() {
        // runOnUiThread runs the task directly on the UI thread and posts it from any other
        // thread, so these scene callbacks can come from any thread.
        runOnUiThread(new WindowFocusRunnable(this));
    }

    @Override
    public final void onSceneStopped() {
        runOnUiThread(showAudioErrorTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_record:
            // The video is made of what was logged so far; the previous video is dropped.
            videoFragments = new LinkedList<VideoFragment>(animationLogger.getVideoFragments());
            VideoFiles.deleteFile(videoPath);
            videoPath = null;
            // Posted, so the dialog is shown after this click handler returns.
            handler.post(showVideoDialogTask);
            break;
        case R.id.btn_gallery:
            startActivity(new Intent(this, VideoGalleryActivity.class));
            break;
        }
    }

    @Override
    public void adWhirlGeneric() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (characterAnimation != null) {
            // The first start builds the SceneController; later starts only toggle its
            // interaction.
            if (sceneController != null) {
                sceneController.toggleInteraction();
            } else {
                sceneController = new SceneController(characterAnimation, getApplicationContext(), SoundPoolCache
                        .getInstance(this), statistics, settings);
                sceneController.attachListener(this);
            }
            if (screenStateReceiver == null) {
                screenStateReceiver = new ScreenStateReceiver(this);
            }
            // The receiver is created once but is given the current scene and flag and registered
            // on every start; onStop unregisters it.
            screenStateReceiver.setListener(sceneController);
            screenStateReceiver.setResumeOnFocus(paused);
            screenStateReceiver.register();
            // Created once and needs both sceneController and auxAnimations, which exist at this
            // point.
            if (animationLogger == null) {
                animationLogger = new AnimationLogger(sceneController, auxAnimations, animationLogData);
            }
            characterAnimation.setCallback(animationLogger);
            // Paired with productButtonListener.onPause() in onStop.
            productButtonListener.onResume();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A non-null sceneController implies the full setup in onCreate ran, so
        // productButtonListener and auxAnimations exist too.
        if (sceneController != null) {
            sceneController.pauseInteraction();
            adBanner.hideBanner();
            productButtonListener.cleanupSetup();
            auxAnimations.stop();
            // Cancels the banner check posted by onResume. For example, a pause two seconds after
            // resume stops it from running two seconds later.
            handler.removeCallbacks(bannerVisibilityTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sceneController != null) {
            if (paused) {
                productButtonListener.prepareSetup();
            }
            if (hasWindowFocus()) {
                sceneController.resumeInteraction();
                if (auxAnimations != null) {
                    auxAnimations.show();
                }
            } else if (paused) {
                sceneController.pauseInteraction();
            }
            // Banner visibility is checked four seconds after each resume; onPause removes the
            // pending check.
            handler.postDelayed(bannerVisibilityTask, 4000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Bundle state = outState;
        // A fresh Bundle is used when none is passed, so saveState never gets null.
        if (outState == null) {
            state = new Bundle();
        }
        if (statistics != null) {
            statistics.saveState(state);
        }
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (statistics != null) {
                statistics.restoreState(savedInstanceState);
            }
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    public final void refreshPlayback() {
        if (sceneController != null) {
            sceneController.stop();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
        case 2:
            // args must carry the aux animation number; number 3 also resets the jokes counters
            // before the payment dialog is built.
            int auxAnimationNumber = args.getInt("extra_aux_animation_number");
            Animation auxAnim = auxAnimations.getAuxAnimation(auxAnimationNumber);
            if (auxAnimationNumber == 3) {
                settings.resetJokesCounterToTen();
                settings.resetJokesCounter();
            }
            dialog = DialogFactory.createPaymentTypeDialog(this, productButtonListener, new CancelCallback(this), auxAnim);
            break;
        case 11:
            // Without arguments or a watch URL there is nothing to share, so the request goes to
            // the default handling.
            if (args == null) {
                return super.onCreateDialog(id, args);
            }
            String watchUrl = args.getString("key_watch_url");
            if (watchUrl == null) {
                return super.onCreateDialog(id, args);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(R.string.video_share_link_confirmation_message);
            builder.setPositiveButton(android.R.string.ok, new ShareLinkConfirmListener(this, watchUrl));
            builder.setNegativeButton(android.R.string.no, new CancelDialogListener(this));
            dialog = builder.create();
            break;
        }
        // The platform's default for this overload calls the one-argument onCreateDialog, so ids
        // other than 2 and 11 are built there.
        if (dialog == null) {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getString(R.string.progress_collecting_speech));
            break;
        case 9:
            // Relies on generateVideo setting videoGenerator before it calls showDialog(9).
            dialog = videoGenerator.getDialog(this);
            break;
        case 10:
            dialog = DialogFactory.createVideoDialog(this, new GalleryActionsHandler(this));
            break;
        case 3:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.payment_can_not_start_google_in_dialog_message));
            builder.setOnKeyListener(new DismissOnKeyListener());
            dialog = builder.create();
            break;
        case 4:
            dialog = DialogFactory.createDownloadConfirmDialog(this, new DialogActionsHandler(this));
            break;
        case 6:
            dialog = DialogFactory.createInstallErrorDialog(this, new ExitActionsHandler(this));
            break;
        case 5:
            dialog = DialogFactory.createInstallProgressDialog(this, new ResultActionsHandler(this));
            break;
        case 8:
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // Not cancelable, so the only way out is the OK button and its KillProcessListener.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(R.string.audio_input_initialization_error);
            dialogBuilder.setPositiveButton(android.R.string.ok, new KillProcessListener());
            dialog = dialogBuilder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (sceneController != null) {
            sceneController.destroy();
            sceneController = null;
        }
        if (soundPoolCache != null) {
            soundPoolCache.stop();
            soundPoolCache = null;
        }
        // The temporary video is removed even when videoPath is null; the call receives it as it
        // is.
        VideoFiles.deleteFile(videoPath);
        if (statistics != null) {
            statistics.stop();
            statistics = null;
        }
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        animationLogger = null;
        if (characterView != null) {
            characterView.setOnTouchListener(null);
            characterView = null;
        }
        if (adBanner != null) {
            adBanner.destroy();
        }
        if (characterAnimation != null) {
            characterAnimation.release();
        }
        characterAnimation = null;
        if (auxAnimations != null) {
            auxAnimations.saveState();
            auxAnimations = null;
        }
        if (touchListener != null) {
            touchListener.clearListener();
        }
        touchListener = null;
        if (productButtonListener != null) {
            // Only the catalog helper is released here; the listener's own pause step ran in
            // onStop.
            productButtonListener.getCatalog().releaseHelper();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (sceneController != null) {
            sceneController.pauseOrStop();
        }
        if (productButtonListener != null) {
            productButtonListener.onPause();
        }
        if (screenStateReceiver != null) {
            screenStateReceiver.unregister();
        }
        if (installer != null) {
            // Clears the install listener so the installer no longer calls back into a stopped
            // activity.
            installer.setListener((InstallListener) null);
        }
        super.onStop();
        // The platform caches dialogs by id, so removing the payment dialog makes the next
        // showDialog(2) build it again from fresh arguments.
        removeDialog(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The email and VK share requests are counted as OK whatever resultCode the target
        // returned.
        if (requestCode == 32) {
            statistics.videoEmail(ResultCode.OK);
        } else if (requestCode == 44) {
            statistics.videoVk(ResultCode.OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shares the already generated video, or starts generating it when no generation is running.
     */
    void generateVideo(ShareHandler action) {
        // Three cases. A non-empty file is shared at once. With no generator running, a new temp
        // file is rendered from the fragment snapshot under progress dialog 9, and
        // onGenerateVideoDone shares it. A call made while a generation is running does nothing.
        if (VideoFiles.isNonEmptyFile(videoPath)) {
            action.prepareAndShare(videoPath, this);
        } else if (videoGenerator == null) {
            videoPath = VideoFiles.createTempVideoPath(this);
            VideoFragment[] fragments = videoFragments.toArray(new VideoFragment[0]);
            GenerateVideoTask task = new GenerateVideoTask(videoWidth, videoHeight, action, fragments,
                    animationSetName, videoPath);
            videoGenerator = new GenerateVideoController(task, this);
            showDialog(9);
            videoGenerator.start();
        }
    }

    /**
     * Runs a share target on the video, generating it first when needed.
     */
    void runOnThread(ShareHandler action) {
        generateVideo(action);
    }

    /**
     * Deletes the files left at the root of the cache folder.
     */
    void deleteRootCacheFrames() {
        // Only regular files directly in the cache folder are deleted; subfolders and their
        // contents stay. listFiles returns null when the folder cannot be listed.
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }

    boolean checkSdCardExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public void onGenerateVideoDone(ShareHandler action) {
        // Clearing the generator lets the next generateVideo call start again; dropping dialog 9
        // makes the next generation build a fresh dialog.
        videoGenerator = null;
        removeDialog(9);
        if (videoPath != null) {
            action.prepareAndShare(videoPath, this);
        }
    }

    @Override
    public void onGenerateVideoAbort(ShareHandler action) {
    }

    @Override
    public void onGenerateVideoCancel(ShareHandler action) {
        // The partial file is deleted and the path cleared, so the next generateVideo renders from
        // scratch instead of sharing a broken file.
        videoGenerator = null;
        removeDialog(9);

        if (videoPath != null) {
            new File(videoPath).delete();
            videoPath = null;
        }
    }

    /**
     * Each runnable holds this activity; they are built once, at field initialisation.
     */
    private final Runnable showVideoDialogTask = new ShowVideoDialogRunnable(this);
    private final Runnable bannerVisibilityTask = new VisibilityCheckRunnable(this);
    private Runnable showAudioErrorTask = new ShowAudioErrorRunnable(this);

    @Override
    public final Set<String> getWords(boolean tutorial) {
        // Outside the tutorial no words are given; null is returned.
        return tutorial ? idleStates : null;
    }

    @Override
    public final void onWordMatched() {
        characterAnimation.removeListener(this);
    }

    @Override
    public final void onGesture(Gesture g) {
        // Any recognised gesture stops the running aux animation.
        auxAnimations.stop();
    }
}
