/*
 * Asks the billing service whether in-app billing is supported and reports the yes/no answer
 * through BillingNotifier.notifySupported.
 */
package com.prilano.talkingkote.googleinapp;

import android.os.Bundle;
import android.os.RemoteException;

final class CheckBillingSupportedRequest extends BillingRequest {
    public CheckBillingSupportedRequest(BillingService service) {
        super(service, -1);
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        Bundle request = makeRequest("CHECK_BILLING_SUPPORTED");
        Bundle response = BillingService.RequestSender.sendRequest(request);
        int responseCodeIndex = response.getInt("RESPONSE_CODE");
        // fromIndex maps out-of-range codes to RESULT_ERROR, so an unknown code counts as
        // unsupported.
        ResponseCode responseCode = ResponseCode.fromIndex(responseCodeIndex);
        boolean billingSupported = (responseCode == ResponseCode.RESULT_OK);
        BillingNotifier.notifySupported(billingSupported);
        // No request id is tracked for this check, so the default -1 is returned.
        return BillingDefaults.defaultRequestId;
    }
}
