/*
 * Log data type for the activity; everything it offers comes from AnimationLogBase.
 */
package com.prilano.talkingkote;

import com.prilano.animation.AnimationLogBase;

/**
 * Subclass of AnimationLogBase with no members of its own.
 */
final class TalkingKoteLogData extends AnimationLogBase {
	TalkingKoteLogData(TalkingKoteActivity activity) {
	}
}
