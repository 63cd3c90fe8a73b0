/*
 * Translates Android GestureDetector callbacks into Gesture values and passes them to the
 * handler's dispatch. The handler's width and height set the distance thresholds. onDown records
 * the time of the press, and onScroll and onFling compare the time since then against 250 ms to
 * tell slow drags from quick flings.
 */
package com.prilano.talkingkote.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

	private long lastDownTime;
	private GestureDetectorWrapper wrapper;

	GestureDetectorListener(GestureDetectorWrapper wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public final boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
		if (downEvent != null && event != null) {
			// Only a drag held for more than 250 ms counts here. A downward move of over a fifth
			// of the height reports SWIPE_DOWN_FREEZED; for example, with an 800 px height the
			// move must exceed 160 px.
			if (elapsedSinceDown() > 250) {
				if (event.getY() - downEvent.getY() > wrapper.handler.height / 5) {
					wrapper.handler.dispatch(Gesture.SWIPE_DOWN_FREEZED, null, null);
				}
			}
		}
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		wrapper.handler.dispatch(Gesture.TAP, event, null);
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent downEvent, MotionEvent event, float velocityX, float velocityY) {
		if (elapsedSinceDown() < 250) {
			// Horizontal travel of more than a third of the width is checked first, and only a
			// right-to-left move is dispatched, so a long rightward fling reports nothing.
			if (Math.abs(event.getX() - downEvent.getX()) > wrapper.handler.width / 3) {
				if (!(downEvent.getX() < event.getX())) {
					wrapper.handler.dispatch(Gesture.SWIPE_LEFT, null, null);
				}
			} else if (event.getY() - downEvent.getY() > wrapper.handler.height / 5) {
				if (downEvent.getY() < event.getY()) {
					wrapper.handler.dispatch(Gesture.SWIPE_DOWN, null, null);
				}
			} else if (Math.abs(event.getY() - downEvent.getY()) < wrapper.handler.width / 3 || Math.abs(event.getX() - downEvent.getX()) < wrapper.handler.width / 3) {
				wrapper.handler.dispatch(Gesture.TICKLE, downEvent, null);// depends on event coordinates
			}
		}
		return true;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		// Wall-clock time of the latest press, which is the starting point for both 250 ms checks.
		lastDownTime = System.currentTimeMillis();
		return true;
	}

	private long elapsedSinceDown() {
		return System.currentTimeMillis() - lastDownTime;
	}
}
