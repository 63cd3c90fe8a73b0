/*
 * Data model for a media:group element. The Google API client maps its category, keywords,
 * yt:incomplete, title and description to these public fields by @Key name.
 */
package com.prilano.youtube.media;

import com.google.api.client.util.Key;
import com.prilano.talkingkote.googleinapp.BillingNotifier;

public final class MediaGroup {
    @Key("media:category")
    public BillingNotifier category;

    @Key("media:keywords")
    public String keywords;

    @Key("yt:incomplete")
    public MediaIncomplete incomplete;

    @Key("media:title")
    public String title;

    @Key("media:description")
    public String description;
}
