package com.prilano.talkingkote.gesture.action;

import com.prilano.talkingkote.animation.PlaybackHandler;
import com.prilano.talkingkote.gesture.model.AnimationCode;
import com.prilano.talkingkote.gesture.model.AnimationSet;
import com.prilano.talkingkote.gesture.model.GestureType;

import java.util.Map;

/**
 * Base for work triggered by a gesture; stays valid unless a subclass clears the flag in its
 * constructor.
 */
public abstract class Action {
	
	private static final String TAG = Action.class.getSimpleName();
	
	/** parent object that will be notified when this action will be finished */
	protected ActionCallback callback;
	
	/** animation and sound engine */
	protected final PlaybackHandler engine;

	/**
	 * true - if action is allowed and must be executed immediately, false -
	 * when action is skipped
	 */
	protected boolean valid;

	/**
	 * Constructor that should be used by any Action implementation
	 * 
	 * @param engine
	 *            animation engine that will reproduce requested code
	 */
	public Action(PlaybackHandler engine) {
		this.engine = engine;
		valid = true;
	}

	public final void setCallback(ActionCallback callback) {
		this.callback = callback;
	}

	/**
	 * Check that this action is allowed to run. If it returns true, method
	 * {@link #execute()} will be called.
	 * 
	 * @return true if we should execute this action, false otherwise
	 */
	public final boolean isValid() {
		return valid;
	}	
	
	/**
	 * Resolves a grid cell to a playable animation name for this action's gesture type.
	 */
	protected final String lookupAnimation(int x, int y) {
		Map<Integer, AnimationCode> map = engine.getAnimationMap();

		if (map == null) {
			return null;
		}

		// Cell id is y * 10 + x, e.g. column 3, row 2 gives 23.
		AnimationCode animationCode = map.get(y * 10 + x);
		
		if (animationCode == null) {
			return null;
		}

		String code = animationCode.getCode();

		Map<GestureType, AnimationSet> gestureAnimations = engine.getGestureAnimations();
		if (gestureAnimations != null) {
			AnimationSet animations = gestureAnimations.get(getGestureType());
			if (animations != null) {
				String animation = animations.getAnimation(code);
				if (animation != null) {
					if (engine.hasSequence(animation)) {
						return animation;
					}
				}
			}
		}
		// Null when a map or entry is missing, or the engine has no sequence with that name.
		return null;
	}	

	/**
	 * Run this action with all required arguments
	 */
	public abstract void execute();
	
	/**
	 * Cancel this action
	 */
	public abstract void cancel();	
	
	public abstract GestureType getGestureType();
}
