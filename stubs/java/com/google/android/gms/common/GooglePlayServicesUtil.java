/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the stand-in services are always
 * there, so they are always available and there is no error to recover from.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No code but SUCCESS is ever given, and SUCCESS is no error. */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode != ConnectionResult.SUCCESS;
	}

	/** There is nothing to resolve for SUCCESS, the only code given, so there is no dialog. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
