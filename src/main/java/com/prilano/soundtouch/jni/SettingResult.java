/*
 * Empty marker object returned by SoundTouch.setSetting; it carries no value.
 */
package com.prilano.soundtouch.jni;

public final class SettingResult {

	protected SettingResult() {
	}
}
