/*
 * A text view that draws its text in the Roboto Black font loaded from the app's assets.
 */
package com.prilano.talkingkote.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoBlackTextView extends TextView {
	
	/**
	 * Each constructor calls this after super, so this typeface replaces any typeface the
	 * superclass set from attributes; the asset is read again for every new view.
	 */
	private void applyTypeface(Context c) {
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Black.ttf");
        this.setTypeface(tf);
    }

	public RobotoBlackTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface(context);
	}

	public RobotoBlackTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context);
	}

	public RobotoBlackTextView(Context context) {
		super(context);
		applyTypeface(context);
	}
}
