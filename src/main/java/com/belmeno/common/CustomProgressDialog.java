/*
 * A progress dialog for an activity, with an indeterminate spinner, an empty title and a
 * "Loading..." message.
 */
package com.belmeno.common;

import android.app.Activity;
import android.app.ProgressDialog;

public class CustomProgressDialog extends ProgressDialog {
	
	Activity _activity = null;
	boolean _closeActivityOnBackKey = false;
	
	public CustomProgressDialog(Activity activity, boolean closeActivityOnBackKey ) {
		super(activity);
		_activity = activity;
		_closeActivityOnBackKey = closeActivityOnBackKey;
		
		setTitle("");
		setMessage("Loading...");
		setIndeterminate(true);
		
		// The back key can cancel the dialog only when the flag is true.
		setCancelable(closeActivityOnBackKey);
	}

}
