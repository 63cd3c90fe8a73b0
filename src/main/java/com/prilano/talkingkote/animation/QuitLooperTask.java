/*
 * Quits the looper of whichever thread runs it; LooperThread.postQuit queues it.
 */
package com.prilano.talkingkote.animation;

import android.os.Looper;

final class QuitLooperTask implements Runnable{
    @Override
    public final void run() {
        Looper.myLooper().quit();
    }
}
