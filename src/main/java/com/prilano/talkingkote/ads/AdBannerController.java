/*
 * Shows or hides an ad banner container depending on whether a Google purchase is recorded in the
 * settings, and counts taps on it. The constructor looks up the container, the AdWhirl layout and
 * a touch-intercepting view inside the container, then sets up ads only for users without that
 * purchase. Touches on the interceptor are reported to the statistics manager without being
 * consumed. destroy() can release the ad view only if hideBanner() found it earlier among the
 * layout's children.
 */
package com.prilano.talkingkote.ads;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.google.ads.AdView;
import com.prilano.talkingkote.R;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.products.PaymentSource;
import com.prilano.talkingkote.statistics.StatisticsManager;

@SuppressWarnings("unused")
public class AdBannerController implements View.OnTouchListener {

	private static final String TAG = AdBannerController.class.getSimpleName();
	private ViewGroup bannerContainer;
	private AdWhirlLayout adWhirlLayout;
	private View touchInterceptor;
	private StatisticsManager statistics;
	private AppPreferences settings;
	private AdView adView;

	public AdBannerController(Activity activity, AppPreferences settings,
			AdWhirlLayout.AdWhirlInterface listener, StatisticsManager statistics) {
		this.settings = settings;
		this.bannerContainer = (ViewGroup) activity.findViewById(R.id.banner_container);
		this.adWhirlLayout = (AdWhirlLayout) this.bannerContainer.findViewById(R.id.adwhirl_layout);
		this.statistics = statistics;
		this.touchInterceptor = this.bannerContainer.findViewById(R.id.banner_touch_interceptor);

		// With a Google purchase the layout gets no AdWhirl interface and the interceptor no touch
		// handler, so taps are never counted.
		if (this.settings.hasPurchaseSource(PaymentSource.GOOGLE)) {
			this.bannerContainer.setVisibility(View.GONE);
		} else {
			// 1000 * 60 * 4 is 240000 ms, so the ad configuration expires after four minutes.
			AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 4);
			AdWhirlTargeting.setTestMode(false);
			this.adWhirlLayout.setAdWhirlInterface(listener);
			this.bannerContainer.setVisibility(View.VISIBLE);
			this.touchInterceptor.setOnTouchListener(this);
		}
	}

	public final void updateVisibility() {
		try {
			// Any error while reading settings or changing visibility is swallowed.
			if (this.settings.hasPurchaseSource(PaymentSource.GOOGLE)) {
				this.bannerContainer.setVisibility(View.GONE);
			} else {
				this.bannerContainer.setVisibility(View.VISIBLE);
			}
		} catch (Throwable t) {
			// ignored
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == this.touchInterceptor) {
			// Counting only ACTION_DOWN records one tap per gesture, and returning false lets the
			// event reach the banner below.
			if (this.bannerContainer.getVisibility() != View.GONE && event.getAction() == MotionEvent.ACTION_DOWN) {
				this.statistics.trackBanner();
			}
		}
		return false;
	}

	public final void hideBanner() {
		// remember the AdMob view so that destroy() can release it
		if (this.adWhirlLayout != null) {
			// If several children are AdView instances, the last one found is kept.
			for (int i = 0; i < this.adWhirlLayout.getChildCount(); i++) {
				View adWhirlChild = this.adWhirlLayout.getChildAt(i);
				if (adWhirlChild instanceof AdView) {
					this.adView = (AdView) adWhirlChild;
				}
			}
		}
		try {
			this.bannerContainer.setVisibility(View.GONE);
		} catch (Throwable t) {
			// ignored
		}
	}

	public final void destroy() {
		if (this.touchInterceptor != null) {
			this.touchInterceptor.setOnTouchListener(null);
		}
		if (this.adView != null) {
			this.adView.stopLoading();
			this.adView.destroy();
			this.adView = null;
		}
	}


}
