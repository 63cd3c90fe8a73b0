/*
 * Starts and steers the app under Robolectric. launchInstalled forgets the previous test's process
 * state, installs the animation pack from the OutsideServer, then calls launch. launch wires the
 * proxy, media durations and microphone before building the activity and creating its surface.
 * Tests then advance time only through run and runUntil, which idle the main looper in 20 ms steps
 * while real sleeps give the app's own threads time to work. The server and the list of launched
 * controllers are static and shared across tests, and freshProcess is what tears the controllers
 * down.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.TalkingKoteActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.OutsideServer;

/**
 * Part of the host: runs the app as a device would, with the outside-server stand-in as the
 * network, and lets time pass.
 */
public final class AppHost {

    private static OutsideServer server;
    /**
     * Every controller that launch made, kept so freshProcess can destroy them.
     */
    private static final java.util.List<ActivityController<?>> launched = new java.util.ArrayList<ActivityController<?>>();

    private AppHost() {
    }

    /** The outside-server stand-in, started once and set as this JVM's HTTP proxy. */
    public static synchronized OutsideServer server() throws IOException {
        if (server == null) {
            server = new OutsideServer(0, new File("stubs/standin"));
        }
        // Set as the proxy on every call, not only when first created.
        server.useAsProxy();
        return server;
    }

    /**
     * Forgets the app's process-wide singletons, as a new process on a device starts without them;
     * Robolectric keeps static fields from one test to the next.
     */
    public static void freshProcess() throws ReflectiveOperationException {
        // The previous test's app ends with its process: its activities are destroyed.
        for (ActivityController<?> controller : launched) {
            try {
                // The activities are torn down before the singletons they used are cleared below.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed
            }
        }
        launched.clear();
        // Each pair names a class and a static field that is set to null by reflection; a renamed
        // field makes the launch fail with NoSuchFieldException.
        String[][] statics = {
            {"com.prilano.talkingkote.install.InstallManager", "instance"},
            {"com.prilano.talkingkote.sound.SoundPoolCache", "instance"},
            {"com.prilano.talkingkote.products.ProductCatalog", "instance"},
            {"com.prilano.talkingkote.googleinapp.BillingNotifier", "observer"},
        };
        for (String[] s : statics) {
            java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Puts the stand-in's animation pack where a finished install leaves it. */
    public static void installPack(Context context) throws IOException {
        File dir = context.getExternalFilesDir(null);
        // Every zip entry is written under the app's external files directory, creating parent
        // folders and overwriting files left by an earlier test.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server().pack(320, 480)))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                File f = new File(dir, e.getName());
                f.getParentFile().mkdirs();
                Files.copy(zip, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Media files play for as long as their sound lasts (8000 Hz 16-bit mono WAV), as on a device. */
    public static void mediaPlaysFiles() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
                f.setAccessible(true);
                File file = new File(String.valueOf(f.get(source)).replaceFirst("^file://", ""));
                // After the 44-byte WAV header, 8000 two-byte samples per second are 16 bytes per
                // ms, so a 16044-byte file plays for 1000 ms; a path that is no file gives null.
                return file.isFile() ? new ShadowMediaPlayer.MediaInfo((int) ((file.length() - 44) / 16), 0) : null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A fresh process with the pack installed and no statistics hits yet, then the app's launch. */
    public static ActivityController<TalkingKoteActivity> launchInstalled() throws Exception {
        freshProcess();
        // Clearing hits lets each test's tracked checks see only its own events.
        com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance().clearHits();
        installPack(org.robolectric.RuntimeEnvironment.getApplication());
        return launch();
    }

    /** Launches the app's main activity through create, start and resume, and gives it its surface. */
    public static ActivityController<TalkingKoteActivity> launch() throws IOException {
        server();
        mediaPlaysFiles();
        DeviceAudio.plugMicrophone();
        // The window in front gets the focus before the first sound is read, as on a device.
        DeviceAudio.holdMicrophone(true);
        ActivityController<TalkingKoteActivity> controller = Robolectric.buildActivity(TalkingKoteActivity.class).setup()
                .windowFocusChanged(true);
        surface(controller.get()).create();
        // The microphone is released only once the surface exists, so reads begun during setup
        // wait until then.
        DeviceAudio.holdMicrophone(false);
        launched.add(controller);
        return controller;
    }

    public static DeviceSurface.Holder surface(Activity activity) {
        SurfaceView view = (SurfaceView) activity.findViewById(R.id.view_character);
        return ((DeviceSurface) Shadow.extract(view)).getDeviceHolder();
    }

    /** Lets ms of the main thread's time pass, giving the app's other threads time to work too. */
    public static void run(long ms) {
        // Each 20 ms step idles the main looper by that much and sleeps 8 ms of real time, so
        // run(100) takes five steps and any ms from 1 to 20 takes one.
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(8);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the app until the condition holds; false when it did not within ms of app time. */
    public static boolean runUntil(BooleanSupplier condition, long ms) {
        // Checks before each 20 ms step and once more at the end, so a condition already true
        // costs no time and runUntil(c, 0) just checks c.
        for (long t = 0; t < ms; t += 20) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(20);
        }
        return condition.getAsBoolean();
    }

    /** Saves what the screen shows: the views, the cat's surface beneath the bars, and the top dialog. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        DeviceSurface.Holder surface = surface(activity);
        // The shot is as large as the surface's screen bitmap. The decor is drawn first, then the
        // surface over it, then every visible child of the surface's parent from index 1 on, each
        // at its own offset.
        Bitmap shot = Bitmap.createBitmap(surface.getScreen().getWidth(), surface.getScreen().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        canvas.drawBitmap(surface.getScreen(), 0, 0, null);
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.view_character).getParent();
        for (int i = 1; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                canvas.save();
                canvas.translate(child.getLeft(), child.getTop());
                child.draw(canvas);
                canvas.restore();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            // A showing dialog is centred, so a 300-pixel-wide dialog on a 320-pixel shot is drawn
            // 10 pixels in.
            canvas.translate((shot.getWidth() - d.getWidth()) / 2f, (shot.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
