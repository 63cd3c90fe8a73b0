// Stand-in for the AdWhirl banner layout (an ad service is not rebuilt): an empty layout that
// keeps its listener.
package com.adwhirl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

    public interface AdWhirlInterface {
        void adWhirlGeneric();
    }

    private AdWhirlInterface adWhirlInterface;

    /**
     * Shows no ad here, unlike AdWhirl's layout, which fetches and rotates banners.
     */
    public AdWhirlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdWhirlInterface(AdWhirlInterface listener) {
        adWhirlInterface = listener;
    }

    public AdWhirlInterface getAdWhirlInterface() {
        return adWhirlInterface;
    }
}
