/*
 * Outcome of a billing operation: a response code and a readable message. Only code 0 counts as
 * success, and toString shows both values for logging.
 */
package ir.ellarix.bazzar.inapppurchase.model;

import ir.ellarix.bazzar.inapppurchase.IabHelper;

public class IabResult {

    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }

}
