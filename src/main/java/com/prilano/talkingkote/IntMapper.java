/*
 * Single-method interface that maps one int value to another.
 */
package com.prilano.talkingkote;

public interface IntMapper {
	int map(int input);
}
