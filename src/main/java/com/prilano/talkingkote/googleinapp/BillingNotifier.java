/*
 * Static hub that forwards billing events to the one BillingCallback currently registered. Each
 * notify method does nothing while no observer is set. notifyPurchase first updates local state:
 * it marks a Google purchase in the product catalog, records statistics and broadcasts a UI
 * update, or clears purchases on a matching refund. It then hands the event to the observer, which
 * posts it to its handler.
 */
package com.prilano.talkingkote.googleinapp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.api.client.util.Key;
import com.prilano.talkingkote.BuildConfig;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.products.PaymentSource;
import com.prilano.talkingkote.products.Product;
import com.prilano.talkingkote.products.ProductCatalog;
import com.prilano.talkingkote.statistics.StatisticsManager;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

public final class BillingNotifier {
    @Key("@scheme")
    public String scheme;

    @Key("text()")
    public String text;

    /**
     * Only one observer at a time; setObserver replaces any earlier one, and clearObserver makes
     * every notify call a no-op.
     */
    private static BillingCallback observer;

    public static synchronized void setObserver(BillingCallback billingCallback) {
        observer = billingCallback;
    }

    public static synchronized void clearObserver() {
        observer = null;
    }

    public static void notifySupported(boolean supported) {
        if (observer != null) {
            observer.onBillingSupported(supported);
        }
    }

    public static void startIntent(PendingIntent pendingIntent, Intent intent) {
        if (observer != null) {
            observer.startIntent(pendingIntent, intent);
        }
    }

    public static void notifyPurchase(Context context, PurchaseState state,
                                      String itemId, long purchaseTime,
                                      String signedData) {
        AppPreferences appPrefs = new AppPreferences(context);
        ProductCatalog catalog = ProductCatalog.getInstance(context.getApplicationContext(), appPrefs);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(purchaseTime);
        if (BuildConfig.DEBUG) Log.i("BillingNotifier", "[notifyPurchase] state=" + state
                + ", itemId=" + itemId + ", times=" + calendar.getTime().toLocaleString()
                + ", developerPayload=" + signedData);

        // A null result means the catalog has no Google product with this id; neither branch below
        // runs, but the observer is still told.
        Product purchasedProduct = catalog.findProductForSource(PaymentSource.GOOGLE, itemId);
        if (state == PurchaseState.PURCHASED && purchasedProduct != null) {
            // Marked product as bought
            catalog.applyPurchase(PaymentSource.GOOGLE, itemId);

            StatisticsManager stats = new StatisticsManager(context, appPrefs);
            // Statistics are started before and stopped after the tracking calls below, so this
            // instance is used only inside that window.
            stats.start();

            // Update bottom button
            Intent intent = new Intent();
            // Receivers of this action refresh the bottom button to reflect the new purchase.
            intent.setAction("com.prilano.UPDATE_BOTTOM");
            context.sendBroadcast(intent);

            // Report money
            double price = purchasedProduct.getMarketProductCost()
                    .multiply(new BigDecimal("0.7")).doubleValue();
            String productId = purchasedProduct.getId();
            String name = purchasedProduct.getGetjarProductName();
            String category = purchasedProduct.getCategory().getValue();
            stats.buyAnimationSuccess("money");
            // The reported price is 70% of the market cost; for example, a cost of 1.99 gives 1.99
            // × 0.7 = 1.393.
            stats.trackTransaction("Google Play", price, productId, name, category);

            stats.stop();
        } else if (state == PurchaseState.REFUNDED
                && purchasedProduct != null
                && appPrefs.isProductBought(purchasedProduct.getProductIdInCategory())
                && appPrefs.getPurchaseSource() == PaymentSource.GOOGLE) {
            // Clears all stored purchases, but only when the refunded product was recorded as
            // bought and the stored purchase source is Google; refunds for other sources leave
            // preferences untouched.
            appPrefs.clearPurchases();
        }
        // Runs for every state, after the local updates, whether or not the product was found.
        if (observer != null) {
            observer.postPurchaseState(state, itemId, purchaseTime, signedData);
        }
    }

    public static void notifyResponse(ResponseCode responseCode) {
        if (observer != null) {
            observer.onResponseCode(responseCode);
        }
    }
}
