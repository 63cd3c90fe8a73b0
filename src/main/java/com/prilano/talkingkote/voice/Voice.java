/*
 * Voice settings (id, pitch, rate, tempo and level multiplier) read through fromXml from one voice
 * element of an XML resource. There are no setters. The constructor rejects an empty id or title
 * and any parameter equal to -999, the value fromXml uses when an attribute is missing.
 */
package com.prilano.talkingkote.voice;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.lib.facebook.FacebookRequest;

public final class Voice {
	
	private String voiceId;
	
	private int pitch; 
	
	private int rate;
	
	private int tempo;
	
	private int levelMagnifier;

	private Voice(String id, String title, int pitch, int rate, int tempo, int levelMagnifier) {
		if(TextUtils.isEmpty(id)) {
			throw new IllegalArgumentException("id can't be null or empty"); //$NON-NLS-1$
		}
		voiceId = id;
		
		if(TextUtils.isEmpty(title)) {
			throw new IllegalArgumentException("title can't be null or empty"); //$NON-NLS-1$
		}
		
		// -999 is the default that fromXml passes for a missing pitch, rate or tempo, so leaving
		// any of them out fails here. levelMagnifier defaults to 1 and so may be omitted.
		if(rate==-999 || pitch==-999 || tempo==-999 || levelMagnifier==-999) {
			throw new IllegalArgumentException("one of the voice parameters has invalid value");			 //$NON-NLS-1$
		}
		
		this.rate = rate;
		this.tempo = tempo;
		this.pitch = pitch;
		this.levelMagnifier = levelMagnifier;
	}
	
	/**
	 * Creates Voice object reading properties specified from current tag of XmlResourceParser. 
	 */
	public static Voice fromXml(XmlResourceParser parser, Context context) {
		// The parser must be positioned on a voice start tag; attributes are read without a
		// namespace.
		String id = parser.getAttributeValue(null, "id"); //$NON-NLS-1$
		
		String title = parser.getAttributeValue(null, "title"); //$NON-NLS-1$
		// the title may also name a string resource
		int titleResource = FacebookRequest.getResourceId(context, "string", title); //$NON-NLS-1$
		// A nonzero id means the title names a string resource, and that string's text replaces
		// the literal title.
		if(titleResource!=0) {
			title = context.getString(titleResource);
		}

		int pitch = parser.getAttributeIntValue(null, "pitch", -999); //$NON-NLS-1$
		int rate = parser.getAttributeIntValue(null, "rate", -999); //$NON-NLS-1$
		int tempo = parser.getAttributeIntValue(null, "tempo", -999); //$NON-NLS-1$
		int level = parser.getAttributeIntValue(null, "levelMagnifier", 1);

		return new Voice(id, title, pitch, rate, tempo, level);
	}

	/**
	 * @return the voiceId
	 */
	public final String getVoiceId() {
		return voiceId;
	}

	/**
	 * @return the pitch
	 */
	public final int getPitch() {
		return pitch;
	}

	/**
	 * @return the rate
	 */
	public final int getRate() {
		return rate;
	}

	/**
	 * @return the tempo
	 */
	public final int getTempo() {
		return tempo;
	}

	/**
	 * @return the levelMagnifier
	 */
	public final int getLevelMagnifier() {
		return levelMagnifier;
	}

}
