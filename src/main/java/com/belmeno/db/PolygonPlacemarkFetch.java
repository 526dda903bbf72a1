/*
 * Parses the KML at url off the main thread with PolygonKMLParser and hands the resulting
 * KMLPolygonBean to the MapViewer listener on the main thread. A parse exception is printed and
 * the listener then receives null, so polygonKmlFetched must accept null. When the dialog flag is
 * set, a progress dialog is shown before the work starts and dismissed afterward.
 */
package com.belmeno.db;

import android.app.Activity;
import android.os.AsyncTask;

import com.belmeno.beans.KMLPolygonBean;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.common.PolygonKMLParser;
import com.belmeno.custom.MapViewer;

public class PolygonPlacemarkFetch extends AsyncTask<Object, Void, KMLPolygonBean>{
	
	private boolean showDialog = false;
	private CustomProgressDialog _progressDialog;
	private Activity _activity;
	private MapViewer fetchListener;
	private String url;
	
    public PolygonPlacemarkFetch(Activity _activity,MapViewer fetchListener, boolean dialog, String url){
    	this._activity = _activity;
    	this.fetchListener = fetchListener;
    	this.showDialog = dialog;
    	this.url = url;
    } 
    
	@Override
	protected KMLPolygonBean doInBackground(Object... params) {
		KMLPolygonBean kmlPolygonBean= null;
		try{
			kmlPolygonBean = PolygonKMLParser.runParseOnKML(_activity, url);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return kmlPolygonBean;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(showDialog)
		{
			_progressDialog = new CustomProgressDialog(_activity, false);
			_progressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(KMLPolygonBean result) {
	
		if(showDialog)
		{
			try {
				// The dialog is dismissed before the listener runs. Dismiss failures are
				// swallowed, for example once the user has left and the window is gone.
				_progressDialog.dismiss();
				_progressDialog = null;
			} catch (Exception e) {
			}
		}
	
		// The listener is skipped while the activity is finishing, so a screen that is closing
		// gets no result.
		if(!_activity.isFinishing())
		{
			fetchListener.polygonKmlFetched(result);
		}
	}
	

}
