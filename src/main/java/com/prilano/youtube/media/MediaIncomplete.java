/*
 * Has no fields; MediaGroup binds it to yt:incomplete, so it can record only whether that element
 * is present.
 */
package com.prilano.youtube.media;

public final class MediaIncomplete {
}
