// Stand-in for the AdMob banner view (an ad service is not rebuilt).
package com.google.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Does nothing in this stub, unlike AdMob's AdView, which stops loading the ad.
     */
    public void stopLoading() {
    }

    public void destroy() {
    }
}
