/*
 * Loads a polygon KML from a URL in the background and passes the parsed KMLPolygonBean to
 * NewMapViewer. The task is built with the activity, the viewer, the dialog flag and the URL, and
 * is then executed. onPreExecute may show a progress dialog on the UI thread, and doInBackground
 * parses the URL. onPostExecute closes the dialog and delivers the result, unless the activity is
 * finishing.
 */
package com.belmeno.db;

import android.app.Activity;
import android.os.AsyncTask;

import com.belmeno.beans.KMLPolygonBean;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.common.PolygonKMLParser;
import com.belmeno.custom.NewMapViewer;

public class NewPolygonPlacemarkFetch extends
        AsyncTask<Object, Void, KMLPolygonBean> {

    private boolean showDialog = false;

    private NewMapViewer fetchListener;

    private CustomProgressDialog _progressDialog;

    private String url;

    private Activity _activity;

    @Override
    protected KMLPolygonBean doInBackground(Object... params) {

        // A parse failure is logged and leaves the result null, and that null still reaches
        // polygonKmlFetched.
        KMLPolygonBean kmlPolygonBean = null;
        try {
            kmlPolygonBean = PolygonKMLParser.runParseOnKML(_activity, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return kmlPolygonBean;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            _progressDialog = new CustomProgressDialog(_activity, false);
            _progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(KMLPolygonBean result) {
        if (showDialog) {
            // Any error while dismissing is ignored, so the result is still delivered.
            try {
                _progressDialog.dismiss();
                _progressDialog = null;
            } catch (Exception e) {
            }
        }
        if (!_activity.isFinishing()) {
            fetchListener.polygonKmlFetched(result);
        }
    }

    public NewPolygonPlacemarkFetch(Activity activity,
                                    NewMapViewer fetchListener, boolean showDialog, String url) {
        super();
        _activity = activity;
        this.fetchListener = fetchListener;
        this.showDialog = showDialog;
        this.url = url;
    }

}
