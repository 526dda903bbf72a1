/*
 * Shows the URL passed under MYHTML in a WebView with JavaScript and zoom enabled. Clicks ask for
 * confirmation, and Yes finishes both this screen and MainActivity.
 */
package com.belmeno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pritetia.R;

public class MyWebViewer extends Activity implements
		android.view.View.OnClickListener {

	public static final String MYHTML = "com.belmeno.MYHTML";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewer);


		WebView wview = (WebView) findViewById(R.id.webViewer);
		wview.getSettings().setJavaScriptEnabled(true);

		// Show zoom control
		wview.getSettings().setBuiltInZoomControls(true);

		// Enable zoom support
		wview.getSettings().setSupportZoom(true);

		Intent intent = getIntent();
		String message = intent.getStringExtra(MYHTML);

		// Only text containing an http or https scheme is loaded, so any other text leaves the
		// view blank.
		if (message.contains("http://") || message.contains("https://"))
			wview.loadUrl(message);
	}

	public void onClick(View v) {
		
		closing();
	}
	public void closing(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                	finish();
                	// Finishes MainActivity through its static main, so Yes leaves both screens
                	// rather than returning to the browser.
                	MainActivity.main.finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to close?").setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show();

    }

}
