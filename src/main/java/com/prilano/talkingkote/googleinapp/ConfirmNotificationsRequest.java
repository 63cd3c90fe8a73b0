/*
 * Sends a CONFIRM_NOTIFICATIONS request listing the notification ids to acknowledge, passes the
 * response to handleResponse, and returns the service's request id.
 */
package com.prilano.talkingkote.googleinapp;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BillingRequest {
    private String[] notifyIds;

    public ConfirmNotificationsRequest(BillingService billingService, int i, String[] notifyIds) {
        super(billingService, i);
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        Bundle request = makeRequest("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.RequestSender.sendRequest(request);
        handleResponse("confirmNotifications", response);
        // When the response has no REQUEST_ID entry, the result is -1 from BillingDefaults.
        return response.getLong("REQUEST_ID", BillingDefaults.defaultRequestId);
    }
}
