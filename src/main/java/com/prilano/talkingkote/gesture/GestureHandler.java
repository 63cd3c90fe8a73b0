/*
 * Receives a view's touches, runs them through the gesture detector, and turns detected TAP and
 * TICKLE gestures into actions that play animations through the playback engine. Touch positions
 * map onto a grid whose cells are a tenth of the width wide and a fifteenth of the height tall.
 * While an action is set, a touch cancels it instead of being detected, and the action clears
 * itself through onFinished.
 */
package com.prilano.talkingkote.gesture;

import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.prilano.talkingkote.animation.PlaybackHandler;
import com.prilano.talkingkote.gesture.action.Action;
import com.prilano.talkingkote.gesture.action.ActionCallback;
import com.prilano.talkingkote.gesture.action.TapAction;
import com.prilano.talkingkote.gesture.action.TickleAction;

public class GestureHandler implements View.OnTouchListener, ActionCallback {

	private static final String TAG = GestureHandler.class.getSimpleName();

	/** touch screen gesture detector */
	private GestureDetectorWrapper detector;

	/**
	 * Holds the action that is currently running. It is volatile so that onTouch sees the null
	 * written by onFinished.
	 */
	private volatile Action currentAction;

	private final PlaybackHandler engine;

	final int width;

	final int height;

	private final int offsetX;

	private final int rowHeight;

	private final int columnWidth;

	private GestureListener listener;

	public GestureHandler(Context context, PlaybackHandler engine, int width, int height, int exposedWidth,
			GestureListener listener) {
		this.engine = engine;
		this.width = width;
		this.height = height;
		// Shifts X so that touches on the exposed area line up with the full-width grid; for
		// example, width 480 and exposedWidth 320 give an offset of 80.
		offsetX = (width - exposedWidth) / 2;
		rowHeight = height / 15;
		columnWidth = width / 10;
		detector = new GestureDetectorWrapper(this, context);
		this.listener = listener;
	}

	@Override
	public final void onFinished() {
		currentAction = null;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The field is read again inside the lock because it may have become null after the first
		// check.
		if (currentAction != null) {
			synchronized (GestureHandler.class) {
				if (currentAction != null) {
					currentAction.cancel();
				}
			}
		} else {
			detector.feed(event);
		}
		return true;
	}

	final synchronized void dispatch(Gesture gesture, final MotionEvent event, final MotionEvent lastEvent) {
		// While the engine reports splash, every gesture is ignored.
		if (!engine.isSplash()) {
			int x = 0;
			int y = 0;
			if (event != null) {
				// Example: with width 480, height 750 and offset 80, columns are 48 px and rows 50
				// px, so a touch at (100, 120) gives column 3 and row 2.
				x = (int) FloatMath.floor((event.getX() + offsetX) / columnWidth);
				y = (int) FloatMath.floor(event.getY() / rowHeight);
			}

			// Only TAP and TICKLE build a new action; other gestures create none.
			if (currentAction == null) {
				switch (gesture) {
				case TAP:
					currentAction = new TapAction(engine, x, y);
					break;
				case TICKLE:
					currentAction = new TickleAction(engine, x, y);
					break;
				default:
					break;
				}
			}
			if (currentAction != null) {
				currentAction.setCallback(this);
				// The listener is told only when the action found an animation. An invalid action
				// is dropped so that later touches reach the detector again.
				if (currentAction.isValid()) {
					if (listener != null) {
						listener.onGesture(gesture);
					}
					currentAction.execute();
				} else {
					currentAction = null;
				}
			}
		}
	}

	public final void clearListener() {
		listener = null;
	}
}
