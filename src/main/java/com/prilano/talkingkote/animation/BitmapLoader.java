/*
 * A background thread that decodes animation frames. requestLoad queues a LOAD message, and
 * LoaderHandler decodes that frame and passes the bitmap to the listener.
 */
package com.prilano.talkingkote.animation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

public class BitmapLoader extends LooperThread{

    static final String  TAG = BitmapLoader.class.getSimpleName();
    Context  context;
    BitmapListener listener;
    BitmapFactory.Options decodeOptions;

    public BitmapLoader(Context context, BitmapListener listener){
        super(TAG);
        this.listener = listener;
        this.context = context;
        decodeOptions = new BitmapFactory.Options();
        // A single 16 KiB scratch buffer reused by every decode on this thread.
        decodeOptions.inTempStorage = new byte[16 * 1024];
    }

    public final void requestLoad(AnimationSource source, int index){
        // Requests made before startAndWait has created the handler are dropped.
        if (handler != null){
            handler.sendMessage(handler.obtainMessage(LoaderHandler.LOAD, index, -1, source));
        }
    }

    @Override
    protected final Handler createHandler() {
        return new LoaderHandler(this);
    }


}
