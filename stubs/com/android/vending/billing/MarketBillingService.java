// Stand-in for the Play Store's in-app billing service (a billing service is not rebuilt). It
// answers the billing protocol's Bundles: billing is unavailable, so nothing is ever paid, unless
// a test's own call makes billing available (and then hands the purchase screen's intent).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class MarketBillingService {

    /** Response codes of the protocol. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_DEVELOPER_ERROR = 5;

    private static boolean billingAvailable;
    private static PendingIntent purchaseIntent;
    private static long nextRequestId = 1;
    private static final List<Bundle> requests = new ArrayList<Bundle>();

    private MarketBillingService() {
    }

    /** Test hook: makes billing available, with the intent that opens the purchase screen. */
    public static synchronized void setBillingAvailable(boolean available, PendingIntent intent) {
        billingAvailable = available;
        purchaseIntent = intent;
    }

    /** The requests received so far. */
    public static synchronized List<Bundle> getRequests() {
        return new ArrayList<Bundle>(requests);
    }

    public static synchronized Bundle sendBillingRequest(Bundle request) {
        requests.add(request);
        Bundle response = new Bundle();
        String method = request.getString("BILLING_REQUEST");
        if (method == null || request.getString("PACKAGE_NAME") == null || request.getInt("API_VERSION") != 1) {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return response;
        }
        if (!billingAvailable) {
            response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return response;
        }
        // Only this synchronous reply is given; unlike the Play Store service, no RESPONSE_CODE or
        // IN_APP_NOTIFY broadcast ever follows, so no purchase state arrives.
        response.putInt("RESPONSE_CODE", RESULT_OK);
        if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
            response.putLong("REQUEST_ID", nextRequestId++);
        }
        if ("REQUEST_PURCHASE".equals(method) && request.getString("ITEM_ID") != null) {
            response.putParcelable("PURCHASE_INTENT", purchaseIntent);
        }
        return response;
    }
}
