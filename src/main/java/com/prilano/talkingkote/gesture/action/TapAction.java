/*
 * Handles a tap. The constructor looks up the animation for the touched cell under the TOUCH
 * gesture type and marks the action invalid if none is found. execute asks the engine to speak it
 * and reports finished at once, so cancel has nothing to stop.
 */
package com.prilano.talkingkote.gesture.action;

import android.text.TextUtils;

import com.prilano.talkingkote.animation.PlaybackHandler;
import com.prilano.talkingkote.gesture.model.GestureType;

public class TapAction extends Action {

	private static final String TAG = TapAction.class.getSimpleName();

	private String code;

	public TapAction(PlaybackHandler engine, int x, int y) {
		super(engine);

		code = lookupAnimation(x, y);
		if (TextUtils.isEmpty(code)) {
			valid = false;
		}
	}

	@Override
	public final void execute() {
		if (!TextUtils.isEmpty(code)) {
			engine.speak(code);
		}
		if (callback != null) {
			callback.onFinished();
		}
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final GestureType getGestureType() {
		return GestureType.TOUCH;
	}
}
