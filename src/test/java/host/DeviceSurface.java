/*
 * Replaces SurfaceView's holder in tests with one that draws into a bitmap the size of the system
 * display, so the app's surface drawing leaves real pixels. The app locks a canvas on that bitmap
 * and posts it, and posting only bumps a frame count. The test reads the pixels through
 * getDeviceHolder().getScreen() and the count through getPostedFrames. create and destroy replay
 * the callbacks that showing and hiding a window send, so the test decides when the surface
 * exists.
 */
package host;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Part of the host: a SurfaceView whose surface is a screen-sized bitmap, as a device gives one.
 * Robolectric's own surface has no canvas and no frame.
 */
@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public Holder getDeviceHolder() {
        return holder;
    }

    /** The surface: a bitmap the app draws on, counting the frames it posts. */
    public static class Holder extends FakeSurfaceHolder {
        private final Bitmap screen;
        private int posted;

        Holder() {
            // The size is read once, when the shadow is built, so a later change to the display
            // metrics never resizes the screen.
            DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
            screen = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
        }

        public Bitmap getScreen() {
            return screen;
        }

        public synchronized int getPostedFrames() {
            return posted;
        }

        /** The surface appears, as when the window is shown. */
        public void create() {
            // Loops over a copy, so a callback may add or remove callbacks during the call without
            // breaking the loop.
            for (Callback callback : getCallbacks().toArray(new Callback[0])) {
                callback.surfaceCreated(this);
                callback.surfaceChanged(this, 0, screen.getWidth(), screen.getHeight());
            }
        }

        /** The surface goes, as when the window is hidden. */
        public void destroy() {
            for (Callback callback : getCallbacks().toArray(new Callback[0])) {
                callback.surfaceDestroyed(this);
            }
        }

        @Override
        public Canvas lockCanvas() {
            // Each call makes a new Canvas over the same bitmap, and nothing clears it, so
            // whatever a frame leaves undrawn keeps the previous frame's pixels.
            return new Canvas(screen);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            posted++;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, screen.getWidth(), screen.getHeight());
        }
    }
}
