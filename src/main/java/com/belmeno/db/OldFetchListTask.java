/*
 * Builds a throwaway DBConnection off the main thread, copies the asset database if it is absent,
 * and opens it without keeping the connection. Any exception is printed and dropped. showDialog is
 * false and never changed in the shown code, so no progress dialog appears, and onPostExecute has
 * no visible effect.
 */
package com.belmeno.db;

import android.app.Activity;
import android.os.AsyncTask;

import com.belmeno.common.CustomProgressDialog;

public class OldFetchListTask extends AsyncTask<Object, Void, Void>{

	private boolean showDialog = false;
	private CustomProgressDialog _progressDialog;
	private Activity _activity;
	
    public OldFetchListTask(Activity activity){
    	_activity = activity;
    } 
    
	@Override
	protected Void doInBackground(Object... params) {
		try{
			
			DBConnection  dbConnection = new DBConnection (_activity);
			dbConnection.createDataBase(); //This will copy over main db file if it not already existing.
			dbConnection.openDataBase();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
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
	protected void onPostExecute(Void result) {
	
		if(showDialog)
		{
			try {
				_progressDialog.dismiss();
				_progressDialog = null;
			} catch (Exception e) {
			}
		}
	
		if(_activity.isFinishing())
		{
		}
	}
	

}
