/*
 * Shows a first-run screen where the user picks visitor or resident; either choice stores the flag
 * in memory and in DBSaveManager, marks the screen as shown, starts loading search data on a
 * background thread and moves on to ListingActivity.
 */
package com.belmeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pritetia.R;
import com.belmeno.common.CommonStateParams;
import com.belmeno.db.DBSaveManager;
import com.belmeno.db.PlacemarkCategoryDao;

/** 
 * First time user screen
 */
public class OneTimeScreenActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onetimescreen);
        
        // The shared preferences are initialized here, before either choice handler calls
        // DBSaveManager.saveBoolean.
        DBSaveManager.initializeSharedPreferences(OneTimeScreenActivity.this);
    }
    
    public void iamVisitor(View v){
    	CommonStateParams.PERSONALIZE_VISITOR = true;
    	
    	DBSaveManager.saveBoolean("PERSONALIZE_VISITOR", true);
    	DBSaveManager.saveBoolean("ONE_TIME_SHOW_SCREEN", true);
    	
    	startNextScreen();
    	
    }
    
    public void iamResident(View v){
    	CommonStateParams.PERSONALIZE_VISITOR = false;
    	
    	DBSaveManager.saveBoolean("PERSONALIZE_VISITOR", false);
    	DBSaveManager.saveBoolean("ONE_TIME_SHOW_SCREEN", true);
    	
    	startNextScreen();
    	
    }
    
    /**
     * Loads completely search data in background
     */
    private void LoadSearchDataSilently()
    {
    	Thread t = new Thread() {
			public void run() {
				PlacemarkCategoryDao.FetchCompleteData(OneTimeScreenActivity.this);
			}
		};
		t.start();
    }
    
    public void startNextScreen(){
    	Intent intentSettings = new Intent(OneTimeScreenActivity.this,
    			ListingActivity.class);
    	intentSettings.putExtra("Parent_OBJ", CommonStateParams.rootCatOrPlace);
    	
    	// The loading thread is not waited on, so ListingActivity may open before the search data
    	// is complete; finish then drops this screen so back does not return to it.
    	LoadSearchDataSilently();
		
		startActivity(intentSettings);
		
		finish();
    }
    
}
