/*
 * Holds the code string assigned to one grid cell. Equality and the hash depend on that code
 * alone.
 */
package com.prilano.talkingkote.gesture.model;

public final class AnimationCode {

	private String code;

	public final String getCode() {
		return code;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	@Override
	public final String toString() {
		return code;
	}
	
	@Override
	public final int hashCode() {
		// Starts from 31, so a null code hashes to 31 and a non-null code hashes to 31 plus the
		// string's hash. Two null codes are equal.
		int result = 31;
		result += (code == null) ? 0 : code.hashCode();
		return result;
	}
	
	@Override
	public final boolean equals(final Object obj) {
		boolean result = true;
		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			final AnimationCode other = (AnimationCode) obj;
			if (code == null) {
				if (other.code != null) {
					result = false;
				}
			} else if (!code.equals(other.code)) {
				result = false;
			}
		}
		return result;
	}

}
