/*
 * Billing callback that runs a two-step purchase and reports results as toasts. requestPurchase
 * stores the product id and asks the service to check billing support. The answer arrives in
 * onBillingSupported, which then requests the purchase with a time-based nonce. Any failure along
 * the way shows dialog id 3. Purchase results come back on the handler's thread and are shown as a
 * long toast.
 */
package com.prilano.talkingkote.googleinapp;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.prilano.talkingkote.BuildConfig;
import com.prilano.talkingkote.R;

import java.util.Calendar;
import java.util.Locale;

public class ToastPurchaseCallback extends BillingCallback {
    private static final String TAG = ToastPurchaseCallback.class.getSimpleName();
    private BillingService service;
    /**
     * The product waiting between requestPurchase and onBillingSupported; it is cleared when
     * billing is unavailable or the check cannot be sent.
     */
    private String productId;
    private boolean billingSupported;
    /**
     * The current time in milliseconds as a decimal string; for example, 123456789 ms gives
     * "123456789".
     */
    private String nonce;

    public ToastPurchaseCallback(Activity activity, Handler handler, BillingService service) {
        super(activity, handler);
        this.service = service;
    }

    @Override
    public final void onBillingSupported(boolean supported) {
        if (BuildConfig.DEBUG) Log.d(TAG, "[onBillingSupported] e=" + supported);
        this.billingSupported = supported;
        if (!this.billingSupported) {
            // Clearing the id stops a later support answer from buying this product.
            this.productId = null;
            activity.showDialog(3);
        } else if (TextUtils.isEmpty(this.productId)) {
            activity.showDialog(3);
        } else {
            Calendar cal = Calendar.getInstance();
            this.nonce = Long.toString(cal.getTimeInMillis());
            // A false result means the purchase request could not be sent to the service.
            if (!service.requestPurchase(productId, nonce)) {
                activity.showDialog(3);
            }
        }
    }

    @Override
    public final void onPurchaseStateChanged(PurchaseState state,
                                             String itemId, long purchaseTime,
                                             String developerPayload) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(purchaseTime);
        if (BuildConfig.DEBUG) Log.i(TAG, "[onPurchaseStateChange] state=" + state + ", itemId=" +
                itemId + ", times=" + cal.getTime().toLocaleString() + ", developerPayload=" +
                developerPayload);
        // Every other state, including CANCELED and REFUNDED, shows the rejection toast.
        if (state == PurchaseState.PURCHASED) {
            Toast.makeText(activity, activity.getString(R.string.payment_new_animations_available),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.payment_rejected),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onResponseCode(ResponseCode responseCode) {
        if (BuildConfig.DEBUG) Log.d(TAG, "[onResponseCode] " + responseCode);
    }

    public final void requestPurchase(String productId) {
        this.productId = productId;
        // A false result means the support check could not be sent, so no onBillingSupported call
        // will follow for this product.
        if (!service.checkBillingSupported()) {
            this.productId = null;
            activity.showDialog(3);
        }
    }
}
