/*
 * The render thread for one SurfaceHolder. It keeps the decoded base and frame images, the
 * animation width and, when the surface is wider than the animation, a matrix that scales the
 * frames up to the surface width. The show methods only queue messages, and RenderHandler does the
 * drawing on this thread.
 */
package com.prilano.talkingkote.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

public class SurfaceRenderer extends LooperThread{

    static final String TAG = SurfaceRenderer.class.getSimpleName();
    final SurfaceHolder holder;
    final int width;
    final String     framePath;
    final Bitmap     baseBitmap;
    final Paint      paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    final Matrix     matrix;

    /**
     * After construction it is written and recycled only by RenderHandler.
     */
    Bitmap   currentBitmap;
    int      surfaceWidth;

    public SurfaceRenderer(SurfaceHolder holder, int width, String basePath, String framePath){
        super(TAG);
        this.holder = holder;
        this.framePath = framePath;
        baseBitmap = BitmapFactory.decodeFile(basePath);
        currentBitmap = BitmapFactory.decodeFile(framePath);
        this.width = width;

        // The surface width is read once here, so later size changes are not picked up.
        Rect rect = this.holder.getSurfaceFrame();
        surfaceWidth = rect.right - rect.left;

        Matrix m = null;
        if (this.width < surfaceWidth){
            int animation = this.width;
            int surface = surfaceWidth;
            // For example, animation 720 and surface 1080 give factor 1.5. 720 * 1.5 rounds to
            // 1080, so the gap and left offset are 0, and height scales by the same factor.
            float factor = (float)surface / (float)animation;
            int gap = surface - Math.round(animation * factor);
            int left = gap > 0 ? gap / 2 : 0;
            m = new Matrix();
            m.preTranslate(left, 0);
            m.preScale(factor, factor);
        }
        matrix = m;
    }

    public final void showBitmap(Bitmap bitmap){
        // Messages sent before startAndWait has run are dropped, because the handler is still
        // null.
        if (handler != null){
            Message msg = handler.obtainMessage(RenderHandler.DRAW_BITMAP, bitmap);
            handler.sendMessage(msg);
        }
    }

    public final void showFrameFile(){
        if (handler != null){
            Message msg = handler.obtainMessage(RenderHandler.DRAW_FRAME_FILE);
            handler.sendMessage(msg);
        }
    }

    public final void showBaseFrame(){
        if (handler != null){
            Message msg = handler.obtainMessage(RenderHandler.DRAW_BACKGROUND);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final Handler createHandler() {
        return new RenderHandler(this);
    }
}
