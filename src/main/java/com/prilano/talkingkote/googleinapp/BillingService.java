/*
 * Entry point for in-app billing. The caller sets a Context first, then each public call builds a
 * BillingRequest subclass and runs it, and that request sends its bundle to MarketBillingService
 * through RequestSender. Apart from the boolean each call returns, results reach the app through
 * BillingNotifier's static methods.
 */
package com.prilano.talkingkote.googleinapp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.MarketBillingService;

/**
 * Talks to the Play Store's billing service.
 */
public class BillingService {

    /**
     * Read by BillingRequest.makeRequest for the package name, so it must be set before any
     * request runs.
     */
    private Context context;

    public BillingService() {
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    final Context getContext() {
        return context;
    }

    /** The answer comes through BillingNotifier.notifySupported; false when nothing was sent. */
    public final boolean checkBillingSupported() {
        return new CheckBillingSupportedRequest(this).run();
    }

    /** Starts the store's purchase screen; false when the store gave none. */
    public final boolean requestPurchase(String productId, String developerPayload) {
        RequestPurchase request = new RequestPurchase(this, productId, developerPayload);
        // Both conditions must hold. run is false when the service threw, and started is false
        // when the answer had no purchase intent. For example, a response without PURCHASE_INTENT
        // makes this return false even though the call itself succeeded.
        return request.run() && request.started;
    }

    /** Sends the requests to the store's billing service. */
    public static final class RequestSender {
        private RequestSender() {
        }

        public static Bundle sendRequest(Bundle request) throws RemoteException {
            return MarketBillingService.sendBillingRequest(request);
        }
    }

    private static final class RequestPurchase extends BillingRequest {
        private final String productId;
        private final String developerPayload;
        private boolean started;

        RequestPurchase(BillingService service, String productId, String developerPayload) {
            super(service, -1);
            this.productId = productId;
            this.developerPayload = developerPayload;
        }

        @Override
        protected long sendRequest() throws RemoteException {
            Bundle request = makeRequest("REQUEST_PURCHASE");
            request.putString("ITEM_ID", productId);
            request.putString("DEVELOPER_PAYLOAD", developerPayload);
            Bundle response = RequestSender.sendRequest(request);
            PendingIntent purchaseIntent = response.getParcelable("PURCHASE_INTENT");
            // started is set while run is still executing, so requestPurchase can read it as soon
            // as run returns. The purchase screen is launched through BillingNotifier with an
            // empty fill-in intent.
            started = purchaseIntent != null;
            if (purchaseIntent != null) {
                BillingNotifier.startIntent(purchaseIntent, new Intent());
            }
            // The response code is passed on even when no purchase intent came back.
            handleResponse("requestPurchase", response);
            // A response without REQUEST_ID yields BillingDefaults.defaultRequestId.
            return response.getLong("REQUEST_ID", BillingDefaults.defaultRequestId);
        }
    }
}
