/*
 * Loads the voice list once, at construction, from the voices XML resource, then resolves the
 * current voice from app preferences against it. The resource must hold a voices element whose
 * default attribute names one of its voice children; otherwise construction fails. getCurrentVoice
 * reads the preference on every call. When none is set or the id is unknown, it falls back to the
 * default voice.
 */
package com.prilano.talkingkote.voice;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.prilano.talkingkote.R;
import com.prilano.talkingkote.preferences.AppPreferences;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VoiceLoader {
	
	private static final String TAG = VoiceLoader.class.getSimpleName();

	private AppPreferences preferences;
	private HashMap<String, Voice> voices; 
	private Voice defaultVoice;

	
	public VoiceLoader(Context context, AppPreferences preferences) {
		try {
			// Voices are loaded before preferences is checked. I/O and parser failures are
			// rethrown as Error, so callers never handle a checked exception.
			loadVoices(context);
		} catch (IOException e) {
			Log.e(TAG, "can't load voices", e); //$NON-NLS-1$
			throw new Error(e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "can't load voices", e); //$NON-NLS-1$
			throw new Error(e);
		}
		if(preferences == null) {
			throw new IllegalArgumentException("preferences can't be null"); //$NON-NLS-1$
		}
		this.preferences = preferences;
	}

	private void loadVoices(Context context) throws IOException, XmlPullParserException {

		voices = null;
		Voice defaultVoiceBuffer = null;
		Voice voiceBuffer = null;
		String defaultVoice = null;
		
		// we'll create HashMap when we meet 'voices' start tag
		// we'll add new Voice items and finally assign it to the Voices field
		HashMap<String, Voice> voicesBuffer = null;
		
		XmlResourceParser parser = context.getResources().getXml(R.xml.voices);

		int eventType;
		do {
			// State carries across iterations. voicesBuffer exists only after a voices start tag,
			// and voiceBuffer holds the latest voice until its end tag stores it.
			eventType = parser.next();
			
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				if(tagName.equalsIgnoreCase("voices")) { //$NON-NLS-1$
					voicesBuffer = new HashMap<String, Voice>();
					defaultVoice = parser.getAttributeValue(null, "default"); //$NON-NLS-1$
				} else if(tagName.equalsIgnoreCase("voice")) { //$NON-NLS-1$
					voiceBuffer = Voice.fromXml(parser, context);
				} else {
					// Any tag other than voices or voice aborts loading; tag names are compared
					// ignoring case.
					throw new IllegalArgumentException("Unexpected start tag "+String.valueOf(tagName)); //$NON-NLS-1$
				}
				break;
			case XmlPullParser.END_TAG:
				tagName = parser.getName();
				if(tagName.equalsIgnoreCase("voices")) { //$NON-NLS-1$
					// voices is set only at the voices end tag, so a document without one leaves
					// it null and fails the check below.
					voices = voicesBuffer;
				} else if(tagName.equalsIgnoreCase("voice")) { //$NON-NLS-1$
					if(voiceBuffer!=null) {
						// voicesBuffer is null until a voices start tag, so voice elements must be
						// nested inside voices. A repeated id replaces the earlier entry.
						voicesBuffer.put(voiceBuffer.getVoiceId(), voiceBuffer);
						// The default attribute is matched ignoring case, but getCurrentVoice
						// looks ids up in the map with exact case.
						if(voiceBuffer.getVoiceId().equalsIgnoreCase(defaultVoice)) {
							defaultVoiceBuffer = voiceBuffer;
						}
					}
				} else {
					throw new IllegalArgumentException("Unexpected end tag "+String.valueOf(tagName)); //$NON-NLS-1$
				}
				break;
			case XmlPullParser.TEXT:
				break;
			default:
				break;
			}
		} while(eventType!=XmlPullParser.END_DOCUMENT);
		parser.close();
		
		if(voices==null) {
			Log.e(TAG, "no voices section found in XML!!!"); //$NON-NLS-1$
			throw new IllegalArgumentException("no voices section found in XML!!!"); //$NON-NLS-1$
		}
		
		if(defaultVoiceBuffer==null) {
			throw new IllegalArgumentException("defaultVoice can't be null or empty"); //$NON-NLS-1$
		}
		
		// finally assign default voice to class field
		this.defaultVoice = defaultVoiceBuffer;
		Log.d(TAG, "voices loaded, total "+String.valueOf(this.voices.size())+" voices"); //$NON-NLS-1$ //$NON-NLS-2$
		Log.d(TAG, "default voice is "+String.valueOf(defaultVoiceBuffer.getVoiceId())); //$NON-NLS-1$
	}
	
	public final Voice getCurrentVoice() {
		String voiceId = this.preferences.getCurrentVoice();
		Voice result = null;
		
		if(voiceId == null) {
			Log.d(TAG, "current voice preference is empty, using default one"); //$NON-NLS-1$
			result = this.defaultVoice;
		} else {
			Log.d(TAG, "current voice preference is "+String.valueOf(voiceId)); //$NON-NLS-1$
			// Unknown ids fall back to the default voice rather than returning null, so once
			// loading has succeeded the result is never null.
			if(!this.voices.containsKey(voiceId)) {
				Log.e(TAG, "there's no voice with id '"+String.valueOf(voiceId)+"' in list, using default voice"); //$NON-NLS-1$ //$NON-NLS-2$
				result = this.defaultVoice;
			} else {
				result = this.voices.get(voiceId);
			}
		}
		
		return result;
	}

}
