/*
 * Draws frames onto the SurfaceRenderer's surface on the renderer thread, choosing by message
 * type. The source is either a bitmap carried in the message, the renderer's base bitmap, or the
 * frame file decoded from framePath. Each draw locks the canvas and draws with the renderer's
 * scaling matrix, or, without one, horizontally centred at the top, then posts the canvas.
 * currentBitmap is shared state. A passed bitmap or the base frame recycles it, and the frame-file
 * draw decodes it again when it is missing.
 */
package com.prilano.talkingkote.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

final class RenderHandler extends Handler{

    static final int DRAW_BITMAP      = 1;
    static final int DRAW_BACKGROUND  = 2;
    static final int DRAW_FRAME_FILE  = 3;
    private SurfaceRenderer renderer;

    RenderHandler(SurfaceRenderer renderer){
        super();
        this.renderer = renderer;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == DRAW_BITMAP){
            // The cached frame-file bitmap is discarded first, so a later DRAW_FRAME_FILE decodes
            // it again.
            if (renderer.currentBitmap != null){
                renderer.currentBitmap.recycle();
                renderer.currentBitmap = null;
            }
            final Bitmap bitmap = (Bitmap)msg.obj;
            if (bitmap != null){
                // a newer frame is already queued, so this one is skipped
                if (!hasMessages(DRAW_BITMAP)){
                    Canvas canvas = renderer.holder.lockCanvas();
                    synchronized (renderer.holder){
                        if (canvas != null && bitmap != null){

                            if (renderer.matrix == null) {
                                // Without a matrix the animation is at least as wide as the
                                // surface. For example, surface 720 and width 1080 give x = -180,
                                // so the middle of the frame shows.
                                canvas.drawBitmap(bitmap, (renderer.surfaceWidth - renderer.width) / 2, 0, renderer.paint);
                            }else{
                                canvas.drawBitmap(bitmap, renderer.matrix, renderer.paint);
                            }
                        }
                    }
                    if (canvas != null){
                        renderer.holder.unlockCanvasAndPost(canvas);
                    }
                }
                // The passed bitmap is recycled whether or not it was drawn, so the sender must
                // not use it after showBitmap.
                if (!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }


        }else if (msg.what == DRAW_BACKGROUND){
            if (renderer.currentBitmap != null){
                renderer.currentBitmap.recycle();
                renderer.currentBitmap = null;
            }
            // baseBitmap is decoded once in the constructor and is not recycled here, so it can be
            // redrawn any number of times.
            if (renderer.baseBitmap != null){
                Canvas canvas = renderer.holder.lockCanvas();
                synchronized (renderer.holder){
                    if (canvas != null && renderer.baseBitmap != null){

                        if (renderer.matrix == null) {
                            canvas.drawBitmap(renderer.baseBitmap, (renderer.surfaceWidth - renderer.width) / 2, 0, renderer.paint);
                        }else{
                            canvas.drawBitmap(renderer.baseBitmap, renderer.matrix, renderer.paint);
                        }
                    }
                }
                if (canvas != null){
                    renderer.holder.unlockCanvasAndPost(canvas);
                }
            }
        }else if (msg.what == DRAW_FRAME_FILE){
            // Decoded again after a DRAW_BITMAP or DRAW_BACKGROUND has recycled the cached copy.
            // If the decode fails, nothing is drawn.
            if (renderer.currentBitmap == null){
                renderer.currentBitmap = BitmapFactory.decodeFile(renderer.framePath);
            }
            if (renderer.currentBitmap != null){
                Canvas canvas = renderer.holder.lockCanvas();
                synchronized (renderer.holder){
                    if (canvas != null && renderer.currentBitmap != null){

                        if (renderer.matrix == null) {
                            canvas.drawBitmap(renderer.currentBitmap, (renderer.surfaceWidth - renderer.width) / 2, 0, renderer.paint);
                        }else{
                            canvas.drawBitmap(renderer.currentBitmap, renderer.matrix, renderer.paint);
                        }
                    }
                }
                if (canvas != null){
                    renderer.holder.unlockCanvasAndPost(canvas);
                }
            }
        }


        super.handleMessage(msg);
    }
}
