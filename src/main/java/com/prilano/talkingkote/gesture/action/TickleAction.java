/*
 * Handles a tickle. The constructor looks up the animation for the touched cell under the TICKLE
 * gesture type and marks the action invalid when there is none. execute asks the engine to speak
 * it and reports finished at once.
 */
package com.prilano.talkingkote.gesture.action;

import android.text.TextUtils;

import com.prilano.talkingkote.animation.PlaybackHandler;
import com.prilano.talkingkote.gesture.model.GestureType;

public final class TickleAction extends Action {

	private String code;

	public TickleAction(PlaybackHandler engine, int x, int y) {
		super(engine);

		code = lookupAnimation(x, y);

		String currentAnimation = engine.getCurrentName();

		if (TextUtils.isEmpty(code)) {
			valid = false;
		}
		
		// A tickle on a cell whose animation is already the engine's current one is skipped, so
		// that animation is not restarted.
		if (valid && currentAnimation != null && currentAnimation.equals(code)) {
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
		return GestureType.TICKLE;
	}
}
