/*
 * Owns an Android GestureDetector whose listener calls back into the shared GestureHandler. feed
 * passes each touch event straight to that detector.
 */
package com.prilano.talkingkote.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureDetectorWrapper {

	final GestureHandler handler;

	private GestureDetector detector;
	
	public GestureDetectorWrapper(GestureHandler handler, Context context) {
		this.handler = handler;
		detector = new GestureDetector(context, new GestureDetectorListener(this));
	}

	public final void feed(MotionEvent event) {
		detector.onTouchEvent(event);
	}
}
