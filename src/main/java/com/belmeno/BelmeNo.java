package com.belmeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.pritetia.R;
import com.belmeno.common.CommonStateParams;
import com.belmeno.db.DBConnection;
import com.belmeno.db.DBSaveManager;

/**
 * The splash screen and launcher: loads the stored settings, sets up the database off the UI
 * thread, then opens the first-run screen once and the guide's root list after that.
 */
public class BelmeNo extends Activity {

	/**
	 * Created during activity construction, so it posts to the main thread's looper.
	 */
	private Handler _handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.belmeno);
		DBSaveManager.initializeSharedPreferences(this);

		// Each flag defaults to true when nothing has been saved yet.
		CommonStateParams.DEACTIVATE_COMMERCIAL_OFFER_YES = DBSaveManager.fetchBoolean("DEACTIVATE_COMMERCIAL_OFFER_YES", true);
		CommonStateParams.MAP_IN_KM = DBSaveManager.fetchBoolean("MAP_IN_KM", true);
		CommonStateParams.MAP_SATELLITE = DBSaveManager.fetchBoolean("MAP_SATELLITE", true);
		CommonStateParams.PERSONALIZE_VISITOR = DBSaveManager.fetchBoolean("PERSONALIZE_VISITOR", true);
		CommonStateParams.REGISTER_APPLICATION_YES = DBSaveManager.fetchBoolean("REGISTER_APPLICATION_YES", true);

		// The root has ID "0" and is handed to whichever screen opens next as its parent.
		CommonStateParams.rootCatOrPlace = new CatOrPlace("0", null, null, null, null, true);

		// The database is set up on a worker thread. startNextScreen is posted back through
		// _handler, so the next screen starts on the UI thread and only after the database is
		// ready.
		Thread t = new Thread() {
			public void run() {
				DBConnection.getDatabaseInstance(BelmeNo.this);
				_handler.post(new Runnable() {
					public void run() {
						startNextScreen();
					}
				});
			}
		};
		t.start();
	}

	private void startNextScreen() {
		// The root list opens when ONE_TIME_SHOW_SCREEN reads true; otherwise the first-run screen
		// opens.
		Intent intent = new Intent(this, DBSaveManager.fetchBoolean("ONE_TIME_SHOW_SCREEN")
				? ListingActivity.class : OneTimeScreenActivity.class);
		intent.putExtra("Parent_OBJ", CommonStateParams.rootCatOrPlace);
		startActivity(intent);
		// Finishing takes the splash off the back stack, so Back does not return to it.
		finish();
	}
}
