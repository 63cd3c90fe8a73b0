/*
 * Handles results sent back from the GetJar SDK as a Bundle, checking each value by its response
 * type. A successful purchase is matched to a catalog product, applied to the catalog, counted as
 * an animation purchase and recorded as a statistics transaction, with a toast when the product is
 * an animation. Blacklist, close and other purchase responses are only logged in debug builds. The
 * StatisticsManager passed in may be stopped, in which case a temporary one is started just to
 * record the transaction.
 */
package com.prilano.talkingkote.offerwall.getjar;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.getjar.sdk.response.BlacklistedResponse;
import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.PurchaseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.prilano.talkingkote.BuildConfig;
import com.prilano.talkingkote.R;
import com.prilano.talkingkote.products.PaymentSource;
import com.prilano.talkingkote.products.Product;
import com.prilano.talkingkote.products.ProductCatalog;
import com.prilano.talkingkote.products.ProductType;
import com.prilano.talkingkote.statistics.StatisticsManager;

import java.math.BigDecimal;
import java.util.Iterator;

public class RewardsReceiver extends ResultReceiver
{
	private static final String TAG = RewardsReceiver.class.getSimpleName();
	
	private final Activity context;
	private final ProductCatalog catalog;
	private final StatisticsManager manager;

	protected RewardsReceiver(Activity context, ProductCatalog catalog, StatisticsManager manager)
	{
		// A null Handler makes ResultReceiver run onReceiveResult directly on the thread that
		// sends the result.
		super(null);
		this.context = context;
		this.catalog = catalog;
		this.manager = manager;
	}

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        if(BuildConfig.DEBUG)
        Log.d(TAG, String.format("onReceiveResult: [result_code: %s resultData: %s]", resultCode, resultData));

        Iterator<String> responseKeys = resultData.keySet().iterator();
        if(null == responseKeys || !responseKeys.hasNext())
            return;

        while(responseKeys.hasNext()) {

            String responseKey = responseKeys.next();
            Object response = resultData.get(responseKey);

            if(BuildConfig.DEBUG)
            Log.i(TAG, String.format("onReceiveResult: result type: %s", response));

            if (response instanceof PurchaseSucceededResponse) {

                PurchaseSucceededResponse pr = (PurchaseSucceededResponse) response;
                if(BuildConfig.DEBUG)
                Log.d(TAG, String.format(
                        "onReceiveResult: [itemCost: %d itemId: %s itemName: %s transactionId: %s]",
                        pr.getAmount(), pr.getProductId(), pr.getProductName(), pr.getTransactionId()));

                Product product = catalog.findProductForSource(PaymentSource.GET_JAR, pr.getProductId());
                // An id missing from the catalog stops the loop, so keys after it in the bundle
                // are not examined.
                if(product == null) break;

                catalog.applyPurchase(PaymentSource.GET_JAR, pr.getProductId());

                // GetJar credits are converted to dollars at 0.009 each using BigDecimal; for
                // example a cost of 100 credits becomes 0.900, passed on as 0.9.
                BigDecimal CreditsToDollars = new BigDecimal("0.009");
                double value = new BigDecimal(product.getGetjarProductCost()).multiply(CreditsToDollars).doubleValue();
                String orderId = product.getId();
                String productName = product.getGetjarProductName();
                String category = product.getCategory().getValue();

                // A stopped manager is not restarted; a short-lived manager on the application
                // context is started, records the transaction and is stopped again, while the
                // animation-purchase count still goes to the given manager.
                if(manager.isStopped()) {
                    StatisticsManager tempManager = new StatisticsManager(context.getApplicationContext(), null);
                    tempManager.start();

                    manager.buyAnimationSuccess("oferwall");
                    tempManager.trackTransaction("GetJar", value, orderId, productName, category);

                    tempManager.stop();
                } else {
                    manager.buyAnimationSuccess("oferwall");
                    manager.trackTransaction("GetJar", value, orderId, productName, category);
                }

                if(product.getCategory() == ProductType.ANIMATIONS)
                    Toast.makeText(context, R.string.payment_new_animations_available, Toast.LENGTH_LONG).show();

            }
            else if (response instanceof BlacklistedResponse) {

                if(BuildConfig.DEBUG)
                Log.e(TAG, "onReceiveResult: User has been blacklisted");
            }
            else if (response instanceof CloseResponse) {
                if(BuildConfig.DEBUG)
                Log.w(TAG, "onReceiveResult: GetJarActivity closed");

            }
            else if (PurchaseResponse.class.isAssignableFrom(response.getClass())) {

                PurchaseResponse pr = (PurchaseResponse) response;

                if(BuildConfig.DEBUG)
                Log.d(TAG, String.format(
                        "onReceiveResult: [itemCost: %d itemId: %s itemName: %s transactionId: %s]",
                        pr.getAmount(), pr.getProductId(), pr.getProductName(), pr.getTransactionId()));

            }
        }
    }
}
