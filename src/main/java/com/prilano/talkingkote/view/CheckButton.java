/*
 * An image button that keeps a checked flag and shows the active or normal recording image to
 * match it.
 */
package com.prilano.talkingkote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.prilano.talkingkote.R;

public class CheckButton extends ImageButton {
	/**
	 * Package-visible so BlinkTask can pick the image to show between its transparent phases.
	 */
	boolean checked;
	
	public CheckButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		new BlinkTask(this);
	}

	public CheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		new BlinkTask(this);
	}

	public CheckButton(Context context) {
		super(context);
		new BlinkTask(this);
	}

	/**
	 * The flag is stored before the background changes, so a later BlinkTask run reads the same
	 * state.
	 */
	public void setChecked(boolean isChecked) {
		checked = isChecked;
		if (checked) {
			setBackgroundResource(R.drawable.talking_kote_icon_rec_movie_act);
		} else {
			setBackgroundResource(R.drawable.talking_kote_icon_rec_movie);
		}
	}
}
