/*
 * Base for billing requests. A subclass builds its bundle with makeRequest, adds its own keys,
 * sends it, and passes the answer to handleResponse. run wraps sendRequest so that a
 * RemoteException becomes false instead of an exception.
 */
package com.prilano.talkingkote.googleinapp;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * One request to the store's billing service. Subclasses send it in sendRequest, which
 * answers the request id.
 */
abstract class BillingRequest {

    protected final BillingService service;
    private final int startId;

    public BillingRequest(BillingService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    /**
     * Sends the request; false when the billing service could not be reached.
     */
    final boolean run() {
        // Only RemoteException is caught; any other exception from sendRequest reaches the caller
        // of run.
        try {
            sendRequest();
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Every request starts with these three keys. The package name comes from the service's
     * context, so setContext must have been called first; otherwise getContext() is null and this
     * line throws.
     */
    protected final Bundle makeRequest(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getContext().getPackageName());
        return request;
    }

    protected final void handleResponse(String method, Bundle response) {
        // The integer code is mapped through ResponseCode.fromIndex. A response without
        // RESPONSE_CODE gives Bundle.getInt's default of 0.
        BillingNotifier.notifyResponse(ResponseCode.fromIndex(response.getInt("RESPONSE_CODE")));
    }

    protected abstract long sendRequest() throws RemoteException;
}
