/*
 * A thread with its own Android message loop. Subclasses supply the Handler through createHandler,
 * which run() calls on the new thread after Looper.prepare. startAndWait blocks until that handler
 * exists, and postQuit stops the loop ahead of any queued messages.
 */
package com.prilano.talkingkote.animation;

import android.os.Handler;
import android.os.Looper;

public class LooperThread extends Thread{

    private String tag = LooperThread.class.getSimpleName();
    protected Handler handler;

    public LooperThread(String name){
        super(name);
    }

    public final void startAndWait(){
        start();
        synchronized (this){
            try {
                // wait until run() has created the handler
                while (handler == null) {
                    wait();
                }
            } catch (InterruptedException e) {
                // interrupted before the looper was ready
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = createHandler();

        synchronized (this){
            // handler is assigned before this notify, so the waiting loop in startAndWait sees it
            // as non-null and returns.
            notify();
        }

        Looper.loop();
    }

    public final void postQuit(){
        if (handler != null){
            // Posted at the front of the queue, so pending messages are not run. Calls made before
            // the handler exists do nothing.
            handler.postAtFrontOfQueue(new QuitLooperTask());
        }
    }

    protected Handler createHandler(){
        return new Handler();
    }
}
