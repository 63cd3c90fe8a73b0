/*
 * A Handler on the BitmapLoader thread that decodes the requested frame of an AnimationSource and
 * hands the bitmap to the loader's listener.
 */
package com.prilano.talkingkote.animation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class LoaderHandler extends Handler{

    static final int LOAD      = 1;
    private BitmapLoader loader;

    LoaderHandler(BitmapLoader loader){
        // Binds to the constructing thread's looper, which is the loader thread, because
        // createHandler is called from run().
        super();
        this.loader = loader;
    }

    @Override
    public final void handleMessage(Message msg) {

        // only the latest queued load request is served
        if (msg.what == LOAD && !hasMessages(LOAD)){
            AnimationSource source = (AnimationSource)msg.obj;

            int srcFrameIndex = msg.arg1;

            // Decodes on the loader thread with the loader's shared options; a null result is
            // dropped.
            Bitmap bitmap = source.loadFrame(loader.context, srcFrameIndex, loader.decodeOptions);

            if (bitmap != null && loader.listener != null){
                loader.listener.onBitmapReady(bitmap);
            }
        }

        super.handleMessage(msg);
    }
}
