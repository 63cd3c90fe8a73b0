package com.prilano.talkingkote;

import com.prilano.animation.AnimationLogBase;

/**
 * Subclass of AnimationLogBase with no members of its own.
 */
final class TalkingKoteBaseDialog extends AnimationLogBase {
	TalkingKoteBaseDialog(TalkingKoteActivity activity) {
	}
}
