/*
 * A single Robolectric test, with native graphics so that drawing reaches real bitmap pixels. It
 * can install the pack, then launches the activity, lets the host run and writes a screenshot of
 * the activity; the pack must be installed before the launch so that the activity finds it when it
 * starts.
 */
package host;

import com.prilano.talkingkote.TalkingKoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start in its host: launches the main activity with the outside-server stand-in up and
 * saves what the screen shows to target/start.png. With -Dstart.pack=installed the animation pack
 * is installed first, so the cat shows instead of the download question of a fresh install.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Only the exact value "installed" counts: a missing property is null, and equals then
        // returns false.
        if ("installed".equals(System.getProperty("start.pack"))) {
            AppHost.installPack(RuntimeEnvironment.getApplication());
        }
        TalkingKoteActivity activity = AppHost.launch().get();
        AppHost.run(3000);
        // The path is relative, so it resolves against the process's working directory, which is
        // the module root when Maven runs the test.
        File shot = new File("target/start.png");
        AppHost.screenshot(activity, shot);
        System.out.println("The app is running; its screen is in " + shot.getAbsolutePath());
    }
}
