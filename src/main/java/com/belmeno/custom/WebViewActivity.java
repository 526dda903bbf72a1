/*
 * Shows the content of the currently selected category, CommonStateParams.url, in a WebView or
 * hands it to another app, with a header bar holding back and settings buttons. onCreate sets up
 * the view and shows a progress dialog, then reloadFragment decides by the url's text whether to
 * open it externally, load it directly or build a map-overlay page for KML/KMZ sources. For KML
 * the page waits on a Google Play Services location client, whose connect callbacks call showKML
 * with the last known location. The WebView clients route tel:, callto:, mailto: and http(s) links
 * and close the progress dialog when a page finishes.
 */
package com.belmeno.custom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetia.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.belmeno.LocationAndDirection;
import com.belmeno.OldSettingsActivity;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.db.DBSaveManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class represents the web view activity.
 */
public class WebViewActivity extends Activity implements View.OnClickListener,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	private WebView webview;
	private RelativeLayout headerBar;
	private CustomProgressDialog _progressDialog;
	/**
	 * Only the handler clears this flag (on message 0 or null), and closeDialog leaves the dialog
	 * up while it is true.
	 */
	private boolean keepShowingDialog = false;
	/**
	 * Diagonal in inches, read once in onCreate; showKML compares it with 6 to set the overlay's
	 * iPad flag.
	 */
	private double screenSize = 0;

	private TextView titleOfPage;
	private ImageView settingBtn;
	private Button backBtn;
	
	private LocationClient locationclient;
	private LocationRequest locationrequest;
	/**
	 * Last known location from the location client; stays null until onConnected, and showKML then
	 * falls back to LocationAndDirection.
	 */
	Location loc = null;

	private String KML_URL = "http://map-overlay.example/php/WebOverlay/GoogleMapOverlay.php?kml_src={0}&map_id=google.maps.MapTypeId.{1}&lat={2}&long={3}&id={4}";

	/**
	 * CustomWebViewClient sends message 4 here when a page finishes, so the flag is left as is and
	 * only the dialog is closed.
	 */
	final Handler afterTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null || msg.what == 0)
				keepShowingDialog = false;
			closeDialog();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webcomponent);

		webview = (WebView) findViewById(R.id.webview);
		headerBar = (RelativeLayout) findViewById(R.id.table_head);

		WebSettings settings = webview.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setPluginsEnabled(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setDefaultTextEncodingName("utf-8");
		
		// Read before reloadFragment, because a KML load on this call path can reach showKML,
		// which uses it.
		screenSize = CommonUtil.getScreenInches(this);

		_progressDialog = new CustomProgressDialog(this, true);
		if (CommonStateParams.LEAVE_CHECKFOR_PAID) {
			headerBar.setBackgroundResource(R.drawable.topbarultim);
		} 
		headerBar.setVisibility(View.VISIBLE);
		titleOfPage = (TextView) findViewById(R.id.myText);
		// CommonStateParams.selectedCat and CommonStateParams.url must already be set by the
		// screen that starts this one, since both are dereferenced here.
		titleOfPage.setText(CommonStateParams.selectedCat.getName());
		
		backBtn = (Button) findViewById(R.id.myImage);
		backBtn.setOnClickListener(this);
		settingBtn = (ImageView) findViewById(R.id.myBtn);
		settingBtn.setOnClickListener(this);

		// Any url containing "360" turns zoom off again after it was enabled above.
		if (CommonStateParams.url.contains("360")) {
			settings.setSupportZoom(false);
		}

		// The dialog is shown before loading so a page's onPageFinished can dismiss it; if
		// reloadFragment hands the url to the browser and finishes, the dialog is never dismissed
		// here.
		_progressDialog.show();
		reloadFragment();

		// This client replaces the CustomWebViewClient that reloadFragment() just installed and
		// keeps its tel:, mailto: and http(s) link routing; afterTimeHandler is never messaged
		// from its onPageFinished.
		webview.setWebViewClient(new CustomWebViewClient() {
			// Set once a load error has been reported
			boolean bReceivedError = false;

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The flag keeps onPageFinished, which still runs after an error, from making the
				// hidden view visible again.
				bReceivedError = true;
				view.setVisibility(View.GONE);
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(failingUrl));
					startActivity(i);
				} catch (Exception ex) {
					// Ignore. So it doesnt crashes the app if the failing url
					// is a invalid link
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// the default handling cancels the load
				super.onReceivedSslError(view, handler, error);
				// This installs a fresh CustomWebViewClient and starts the load over, so later
				// pages no longer go through this anonymous client.
				reloadFragment();
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// We are ok if the url is loaded correctly
				if (!bReceivedError) {
					view.setVisibility(View.VISIBLE);
				}

				closeDialog();
			}
		});
	}

	/**
	 * This handles what action to call after clicking on items on the web view
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myBtn) {
			// Settings button

			Intent intent = new Intent(WebViewActivity.this,
					OldSettingsActivity.class);
			startActivity(intent);
			// The settings screen replaces this one instead of stacking on it.
			finish();

		
		} else if (v.getId() == R.id.myImage) {
			// Back button
			finish();

		}

	}

	/**
	 * This refreshes the web view or the web item.
	 */
	public void reloadFragment() {

			// Installed before any branch, so links in the loaded page always go through the tel:,
			// mailto: and http(s) routing.
			webview.setWebViewClient(new CustomWebViewClient());
			
			
			// This owner's pages open in the browser only, and the screen closes.
			if (CommonStateParams.owner_id.equalsIgnoreCase("1242")) {
				//this is how to call the browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonStateParams.url));
				startActivity(browserIntent);
				
				finish();
				return;
			}
			
				// Checks run in this order, so a YouTube url that also contains "iframe" or "kml"
				// takes this branch.
				if (CommonStateParams.url.contains("youtube")) {
					webview.loadUrl(CommonUtil.extractYoutubeurl(CommonStateParams.url));
				} 
			 else if (CommonStateParams.url.contains("iframe")) {
				
				// Only attribute values that are exactly these sizes (width and height) are
				// replaced, so the same digits inside a src value stay.
				CommonStateParams.url = CommonStateParams.url.replaceAll("\"853\"", "\" 100%\"");
				CommonStateParams.url = CommonStateParams.url.replaceAll("\"480\"", "\" 100%\"");
				CommonStateParams.url = CommonStateParams.url.replaceAll("\"850\"", "\" 100%\"");
				CommonStateParams.url = CommonStateParams.url.replaceAll("\"425\"", "\" 100%\"");
				CommonStateParams.url = CommonStateParams.url.replaceAll("\"630\"", "\" 100%\"");
				CommonStateParams.url = CommonStateParams.url.replaceAll("\"315\"", "\" 100%\"");
	            
		        // parse() overwrites CommonStateParams.url with the first iframe src, so the
		        // browser intent below opens that src rather than the iframe markup; an iframe
		        // without a src opens nothing.
		        parse(CommonStateParams.url);
		        if (CommonStateParams.url != null) {
					//this is how to call the browser.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonStateParams.url));
					startActivity(browserIntent);
		        }
		        finish();

			} else if (CommonStateParams.url.contains("kml") || CommonStateParams.url.contains("kmz")) {
				// With Play Services the map waits for onConnected or onConnectionFailed to call
				// showKML; without it the map is built at once from LocationAndDirection.
				int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
				if(resp == ConnectionResult.SUCCESS){
					  locationclient = new LocationClient(this, this, this);
					  locationclient.connect();
					
					
				}else {
					showKML();
				}
				
			}   else {
				
				webview.loadUrl(CommonStateParams.url);
			}

	}

	private void showKML() {
		try {
				double lon = 0, lat = 0;
				// If neither source has a location, lat and lon stay 0 and the url carries
				// "&lat=0.0&long=0.0".
				if(loc != null) {
					lon = loc.getLongitude();
					lat = loc.getLatitude();
				} else {
					LocationAndDirection ld = new LocationAndDirection(this, false);
					
					if(ld.locationAccess) {						
						lon = ld.lon;
						lat = ld.lat;
					}
				}

				CommonStateParams.MAP_SATELLITE = DBSaveManager.fetchBoolean("MAP_SATELLITE", false);
				String type = "google.maps.MapTypeId.";
				
				String kmlurl;
				// Both branches use SATELLITE and the MAP_SATELLITE value read just above is not
				// used here; the 6-inch screen size only switches the iPad flag between 1 and 0.
				// The KML address is encoded, so its own query stays in kml_src.
				if(this.screenSize >= 6){
					type += "SATELLITE";
					kmlurl = "http://map-overlay.example/php/WebOverlay/GoogleMapOverlay.php?kml_src="
							+ Uri.encode(CommonStateParams.url, ":/") + "&map_id="+type+"&lat="+lat+"&long="+lon+"&placemark_id="+ CommonStateParams.selectedCat.Id +"&category_id="+ CommonStateParams.selectedCat.ownerId+"&landscape=1&iPad=1";
				}else{
					type += "SATELLITE";
					
					kmlurl = "http://map-overlay.example/php/WebOverlay/GoogleMapOverlay.php?kml_src="
							+ Uri.encode(CommonStateParams.url, ":/") + "&map_id="+type+"&lat="+lat+"&long="+lon+"&placemark_id="+ CommonStateParams.selectedCat.Id +"&category_id="+ CommonStateParams.selectedCat.ownerId+"&landscape=1&iPad=0";
				}

				webview.loadUrl(kmlurl);
		
		} catch (Exception e) {
			// Any failure while building the url is only logged, leaving the WebView on whatever
			// it showed before.
			e.printStackTrace();
		}
	}
	
	private void showKMLv0() {
		try {
			// Loads a bundled HTML template and fills its placeholder comments with the KML url
			// and the map type before rendering it.
			InputStream is = getAssets().open("GoogleMap.html");

			String kml = null;
			kml = CommonUtil.readFileasString(is);

			kml = kml.replace("/**placeholder**/", CommonStateParams.url);
			kml = kml.replace("/**maptype**/",
					CommonStateParams.MAP_SATELLITE ? "SATELLITE" : "ROADMAP");

			webview.loadData(kml, "text/html", "utf-8");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The number is everything after the first colon, so "tel:+123" dials "+123".
				if (url.startsWith("callto:") || url.startsWith("tel:")) {
					String tel = url.substring(url.indexOf(":") + 1);
					selectNumber(tel, view.getContext());

				}

				else if (url.startsWith("http:") || url.startsWith("https:")) {
					// Web links are loaded in this same WebView rather than in the browser.
					view.loadUrl(url);
				}else if (url.startsWith("mailto:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(url));
						intent.setType("message/rfc822");
						String recipient = url.substring(url.indexOf(":") + 1);

						if (!TextUtils.isEmpty(recipient)) {
							 CommonUtil.sendEmail(WebViewActivity.this,"", "", new String[]{recipient});
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			// Returning true for every url means the WebView never loads anything itself; schemes
			// not matched above are dropped.
			return true;
		}

		private void selectNumber(String number, Context context) {

			// Devices without telephony get a skype: URI instead of the dialer.
			if (!context
					.getPackageManager()
					.hasSystemFeature(
							PackageManager.FEATURE_TELEPHONY)) {
				openSkype(number, context);
			} else {
				Intent sIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + number));
				context.startActivity(sIntent);
			}
		}

		private void openSkype(String number, Context context) {
			try {
				Intent sky = new Intent(Intent.ACTION_VIEW);
				sky.setData(Uri.parse("skype:" + number));
				context.startActivity(sky);
			} catch (ActivityNotFoundException activityException) {
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			afterTimeHandler.sendEmptyMessage(4);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen rather than going back in the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	/**
	 * Looks up a public no-argument WebView method by name and calls it; if the method is missing
	 * or the call throws, nothing happens.
	 */
	private void callHiddenWebViewMethod(String name){
        if(webview != null){
            try{
                Method method = WebView.class.getMethod(name);
                method.invoke(webview);
            }
            catch(NoSuchMethodException e) {
            }
            catch(IllegalAccessException e){

            }
            catch(InvocationTargetException e){

            }
        }
	}
	
    @Override
    protected void onPause(){
        super.onPause();
        if(isFinishing()){
            // When the screen is closing, the page is replaced by a blank one so it is not left
            // running after the activity goes away.
            webview.loadUrl("about:blank");
        }
        callHiddenWebViewMethod("onPause");
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        callHiddenWebViewMethod("onResume");
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webview != null) {
			// Clears what the WebView shows.
			webview.clearView();
		}
		// The location client of a KML page stops its updates with the screen.
		if (locationclient != null) {
			locationclient.disconnect();
		}
	}

	private void closeDialog() {
		try {
			// Setting the field to null makes later calls, from either client or the handler, do
			// nothing.
			if (!keepShowingDialog && _progressDialog != null) {
				_progressDialog.dismiss();
				_progressDialog = null;
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
	
	
	/**
	 * Reads the markup as XML and stores the src of the first iframe tag in CommonStateParams.url,
	 * stopping there; if no iframe is found the url is left unchanged.
	 */
	public void parse(String xmlString) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			// Relaxed, as iframe markup is HTML: an attribute may come without a value.
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			parser.setInput(new StringReader(xmlString));
			int eventType = parser.getEventType();
			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("iframe")) {
							
							CommonStateParams.url = parser.getAttributeValue(null, "src");
							System.out.println(CommonStateParams.url);
						done = true;
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Parse errors are rethrown unchecked, so they propagate out of reloadFragment.
			throw new RuntimeException(e);
		}
	}

	 @Override
		public void onConnected(Bundle connectionHint) {
			locationrequest = LocationRequest.create();
			// Updates are requested every 100 ms until onDestroy disconnects, but onLocationChanged
			// ignores them, so only the last known location read below is used.
			locationrequest.setInterval(100);
			
			locationclient.requestLocationUpdates(locationrequest, this);
			
			// May be null when no fix is known yet, in which case showKML uses
			// LocationAndDirection.
			loc = locationclient.getLastLocation();
			
			// Checked again because the callback arrives later, after reloadFragment has returned.
			if (CommonStateParams.url.contains("kml") || CommonStateParams.url.contains("kmz")) {
				showKML();
			}
	    }

	  @Override
	  public void onDisconnected() {
	  }

	  @Override
	  public void onLocationChanged(Location location) {
	  }

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a location client the map is still shown, using LocationAndDirection for the
		// position since loc is null.
		if (CommonStateParams.url.contains("kml") || CommonStateParams.url.contains("kmz")) {
			showKML();
		}
	}



}
