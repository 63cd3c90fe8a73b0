/*
 * Handles clicks on the two unlock buttons of a locked animation. The clicked view's tag carries
 * the Animation; onClick looks up the matching ANIMATIONS product in the shared ProductCatalog,
 * records the sequence in statistics, then starts either a feedback flow or a Google Play purchase
 * depending on the button id. The billing objects are created on the first Google click and kept
 * in fields, so onResume and onPause re-register or clear the purchase observer only after such a
 * click has happened.
 */
package com.prilano.talkingkote.products;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.prilano.log.AppInfo;
import com.prilano.talkingkote.R;
import com.prilano.talkingkote.animation.Animation;
import com.prilano.talkingkote.feedback.FeedbackController;
import com.prilano.talkingkote.feedback.FeedbackTarget;
import com.prilano.talkingkote.googleinapp.BillingNotifier;
import com.prilano.talkingkote.googleinapp.BillingService;
import com.prilano.talkingkote.googleinapp.ToastPurchaseCallback;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.statistics.StatisticsManager;

/**
 * Handles clicks on the buttons that unlock an animation.
 */
public class ProductButtonListener implements View.OnClickListener {

    private static final String LOG_TAG = ProductButtonListener.class.getSimpleName();

    private Activity activity;

    private Handler handler;
    
    private ProductCatalog catalog;

    /**
     * Null until the first Google payment click; onResume and onPause test it before touching
     * BillingNotifier.
     */
    private ToastPurchaseCallback purchaseObserver;

    private BillingService billingService;
    private StatisticsManager statistics;
    
    /**
     * Creates the listener and loads the product catalog.
     * 
     * @param a
     * @param prefs
     * @param stat
     */
    public ProductButtonListener(Activity a, AppPreferences prefs, StatisticsManager stat) {
        if (a == null) {
            throw new IllegalArgumentException("activity can't be null");
        }
        activity = a;

        // prefs is needed only to build the catalog; stat is not checked and must be non-null for
        // onClick to work.
        if (prefs == null) {
            throw new IllegalArgumentException("preferences can't be null");
        }
        statistics = stat;

        AppInfo info = new AppInfo(activity);
        if (info.isDebuggable()) {
            activity.getString(R.string.test_get_jar_token);
        } else {
            activity.getString(R.string.get_jar_token);
        }
        
        // ProductCatalog is a singleton, so prefs takes effect only if this call is the one that
        // creates it.
        catalog = ProductCatalog.getInstance(activity.getApplicationContext(), prefs);
    }

    public static void prepareSetup() {
    }
    
    public static void cleanupSetup() {
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without a tag are ignored; any non-null tag must be an Animation or the cast
        // throws ClassCastException.
        if (tag != null) {
            Animation animation = (Animation) tag;
            activity.removeDialog(2);

            // Null when no animation product has this sequence as its in-category id.
            Product product = catalog.findProduct(ProductType.ANIMATIONS, animation.getSequence());
            statistics.setAnimationSequence(animation.getSequence());
            
            switch (v.getId()) {

            case R.id.btn_unlock_via_feedback:
                FeedbackController feedback = new FeedbackController(activity, statistics);
                // Interruptible animations always go to the market target even if they also loop;
                // an animation that is neither starts no feedback, though its sequence was already
                // recorded.
                if (animation.isInterruptible()) {
                    statistics.buyAnimation(FeedbackTarget.MARKET.getValue());
                    feedback.start(animation.getSequence(), FeedbackTarget.MARKET);
                } else if (animation.isLooping()) {
                    // use the default feedback source
                    FeedbackTarget target = FeedbackTarget.fromValue(activity.getString(R.string.animation_feedback_source_default));
                    statistics.buyAnimation(target.getValue());
                    feedback.start(animation.getSequence(), target);
                }
                break;

            case R.id.btn_pay_via_google:
                statistics.buyAnimation("money");
                // our implementation of payments through Android Market
                handler = new Handler();
                billingService = new BillingService();
                billingService.setContext(activity);
                purchaseObserver = new ToastPurchaseCallback(activity, handler, billingService);
                // The observer is registered before the purchase request so the request's
                // callbacks have a receiver.
                BillingNotifier.setObserver(purchaseObserver);
                purchaseObserver.requestPurchase(product.getMarketProductId());
                break;

            default:
                // Only the two unlock buttons may use this listener; any other view id throws.
                throw new IllegalArgumentException("Unknown button id=" + v.getId());
            }
        }
    }

    public final void onResume() {
        // register our purchase observer
        if (purchaseObserver != null) {
            BillingNotifier.setObserver(purchaseObserver);
        }
    }

    public final void onPause() {
        if (purchaseObserver != null) {
            // unregister our purchase observer
            BillingNotifier.clearObserver();
        }
    }
    
    public final ProductCatalog getCatalog() {
        return catalog;
    }

}
