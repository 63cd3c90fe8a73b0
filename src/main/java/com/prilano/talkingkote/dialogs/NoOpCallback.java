/*
 * An empty class that can be constructed only within this package; dialogs just store an instance
 * of it.
 */
package com.prilano.talkingkote.dialogs;

public final class NoOpCallback {
	NoOpCallback() {
	}
}
