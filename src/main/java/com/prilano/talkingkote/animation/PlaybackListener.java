/*
 * Supplies two word sets chosen by the flag and receives onWordMatched calls from
 * PlaybackController.
 */
package com.prilano.talkingkote.animation;

import java.util.Set;

public interface PlaybackListener {

	public Set<String> getWords(boolean word);

	public void onWordMatched();
}
