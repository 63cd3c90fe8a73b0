/*
 * Data model for a feed entry that the Google API client fills by @Key name: a category and the
 * media:group block. clone hands the work to DataUtil.clone.
 */
package com.prilano.youtube.media;

import com.google.api.client.util.DataUtil;
import com.google.api.client.util.Key;
import com.prilano.talkingkote.googleinapp.BillingNotifier;

public final class MediaEntry implements Cloneable {
    @Key("category")
    public BillingNotifier category;

    @Key("media:group")
    public MediaGroup group;

    @Override
    protected final Object clone() {
        return DataUtil.clone(this);
    }
}
