/*
 * Receives each decoded frame; LoaderHandler calls it on the loader thread.
 */
package com.prilano.talkingkote.animation;

import android.graphics.Bitmap;

public interface BitmapListener {

    void onBitmapReady(Bitmap bitmap);
}
