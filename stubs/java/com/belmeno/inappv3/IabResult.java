/*
 * Stand-in for the in-app billing v3 helper's IabResult: the response code and message of a billing
 * operation.
 */
package com.belmeno.inappv3;

public class IabResult {

	/** The billing response code: 0 is success. */
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
