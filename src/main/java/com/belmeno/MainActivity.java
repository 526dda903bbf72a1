/*
 * Runs the category and place browser on a map-capable activity. Setup loads stored flags into
 * CommonStateParams, shows the root item and wires the search box. prgStack records how deep the
 * user has gone, and showedItem holds the item on screen. Row clicks carry a MyTransfer tag whose
 * click type picks the action: open a subcategory, open a place or map, open web content, go back
 * or close. Back pops one level and shows the owner of the current item. The static main and
 * myInstance let other screens start activities or finish this one.
 */
package com.belmeno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetia.R;
import com.google.android.maps.MapActivity;
import com.belmeno.common.AppUtil;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;
import com.belmeno.config.PlacemarkOpenner;
import com.belmeno.db.DBSaveManager;
import com.belmeno.db.PlacemarkCategoryDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

@SuppressLint("WrongViewCast")
public class MainActivity extends MapActivity implements View.OnClickListener, View.OnLongClickListener {
	public List<CatOrPlace> Banners = null;

	private ImageView backBtn,settingBtn;
	private TextView titleOfPage;
	
	private ListView listView;
	private ArrayAdapter<CatOrPlace> mAdapter = null;
	/**
	 * The item now on screen. showMe, showSubCategory and a search pick set it, and onBackPressed
	 * moves to its owner.
	 */
	public static CatOrPlace showedItem = null;
	
	private ImageView searchCancel;
	private AutoCompleteTextView acTextView;

	
	LinearLayout belmenoBlock,mapMenu;
	
	/**
	 * Set in onCreate. The static startWebOrVideo starts activities through it, and MyWebViewer
	 * finishes this activity through it.
	 */
	public static MainActivity main = null;
	public CatOrPlace selectedMapPoint = null;
	public static Settings stg=null;
	public SharedPreferences pf;
	/**
	 * One entry per level. main sits at the bottom from onCreate, and each showSubCategory pushes
	 * subcat.
	 */
	private Stack<PrStatus> prgStack;

	protected PowerManager.WakeLock mWakeLock;
	
	DistanceArrayItem dai;
	

	private LinearLayout table_block;
	public static CatOrPlace belmeno;
	public MyTransfer myTransfer;

	private static MainActivity myInstance;

	/**
	 * This class pushes only main and subcat.
	 */
	public enum PrStatus { main,map,subcat,placemark }

	/**
	 * The menu key is consumed by returning true. Back runs onBackPressed but still returns false.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retValue = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			retValue = true;
		}
		
	    else if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	onBackPressed();
	    }

		return retValue;
	}

	Boolean multiPlace = false;
	
@SuppressLint("WrongViewCast")
@Override
public void onCreate(Bundle savedInstanceState) {
	// From here on, getInstance returns this activity.
	myInstance = this;
    super.onCreate(savedInstanceState);
    try{
	// requestWindowFeature must run before setContentView, which Android enforces by throwing.
	requestWindowFeature(Window.FEATURE_NO_TITLE); // hide default titlebar
	setContentView(R.layout.activity_main);
	
	main = this;

	Banners = new ArrayList<CatOrPlace>();

	pf = getSharedPreferences("belmeno", Activity.MODE_PRIVATE);		

	PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);       
	// Keeps the screen from sleeping while this activity is shown; onStop releases the lock and
	// onStart acquires it again.
	mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");        

	mWakeLock.acquire(); 
	
	stg = new Settings(this);

   	// Keeps the keyboard closed at start even though the search box is on screen.
   	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	prgStack = new Stack<PrStatus>();
	// Keeping main at the bottom lets onBackPressed ask to close once the user is back at the
	// first level.
	prgStack.add(PrStatus.main);
	
	// belmenoBlock and table_block both refer to the R.id.table_block view.
	belmenoBlock = (LinearLayout)findViewById(R.id.table_block);
 	mapMenu = (LinearLayout)findViewById(R.id.table_map); 
 	
 	listView = (ListView)findViewById(R.id.scroller);

 	
	titleOfPage = (TextView)findViewById(R.id.myText);
	
	
	backBtn = (ImageView)findViewById(R.id.myImage);
	backBtn.setVisibility(View.INVISIBLE);
	backBtn.setOnClickListener(this);
	
	table_block=(LinearLayout)findViewById(R.id.table_block);

	settingBtn = (ImageView)findViewById(R.id.myBtn);
	settingBtn.setOnClickListener(this);
	
	searchCancel = (ImageView)findViewById(R.id.searchcancel);
	searchCancel.setOnClickListener(this);
	
	// Each flag is read with true as the second argument and copied into a static field of
	// CommonStateParams, where other code can read it.
	Boolean flagValue = DBSaveManager.fetchBoolean("DEACTIVATE_COMMERCIAL_OFFER_YES", true);
	CommonStateParams.DEACTIVATE_COMMERCIAL_OFFER_YES = flagValue;

	flagValue = DBSaveManager.fetchBoolean("MAP_IN_KM", true);
	CommonStateParams.MAP_IN_KM = flagValue;

	flagValue = DBSaveManager.fetchBoolean("MAP_SATELLITE", true);
	CommonStateParams.MAP_SATELLITE = flagValue;

	flagValue = DBSaveManager.fetchBoolean("PERSONALIZE_VISITOR", true);
	CommonStateParams.PERSONALIZE_VISITOR = flagValue;

	flagValue = DBSaveManager.fetchBoolean("REGISTER_APPLICATION_YES", true);
	CommonStateParams.REGISTER_APPLICATION_YES = flagValue;
	
	// belmeno is static and is not set here; it must already hold the root item, otherwise this
	// call throws and the catch below skips the auto-suggest setup.
	showMe(belmeno);
	activateAutoSuggest();
    }
    catch(Exception ex){
    	// Any setup failure is only printed. The activity stays open with whatever views were set
    	// up before the failure.
    	ex.printStackTrace();
    }
}

/**
 * A threshold of 3 means suggestions appear once three characters are typed. The fetch runs before
 * the adapter is built, so the adapter gets CommonStateParams.searchList as it stands after the
 * fetch.
 */
private void activateAutoSuggest() {
	acTextView = (AutoCompleteTextView) findViewById(R.id.actb);
	acTextView.setThreshold(3);
	// The suggestions are the search data: the searchable categories, then the places.
	PlacemarkCategoryDao.FetchCompleteData(this);
	mAdapter = new ArrayAdapter<CatOrPlace>(this, android.R.layout.simple_dropdown_item_1line,
			CommonStateParams.searchList);
	acTextView.setAdapter(mAdapter);
	acTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
		
			// A pick changes showedItem and the title but pushes nothing. With only main on the
			// stack, the next back press asks to close.
			CatOrPlace sel = mAdapter.getItem(pos);
			showedItem = sel;
			titleOfPage.setText(sel.getName());
			if(sel.isPlacemark)startMap();
		}
	});
}
@SuppressWarnings("unused")
private void startMap() {
	
}

@Override
protected void onStart() {
	super.onStart();
	// onCreate has already acquired the lock before the first onStart. The isHeld check stops a
	// second acquire, which a reference-counted wake lock would need two releases to undo.
	if (mWakeLock != null && !mWakeLock.isHeld()) mWakeLock.acquire();
}

@Override
protected void onStop() {
	if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
	super.onStop();
}

@Override
protected void onDestroy() {
	// Balanced with the acquire in onCreate or onStart; if onCreate failed before the acquire,
	// mWakeLock is null here.
	if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
    super.onDestroy();
 }

@Override	
public boolean onCreateOptionsMenu(Menu menu) {

	// Returns true without adding items, so the options menu stays empty.
	return true;
}
/**
 * Null until onCreate runs, then the most recently created instance.
 */
public static MainActivity getInstance(){
	return myInstance;
}

/**
 * The settings button opens OldSettingsActivity and finishes this activity, and the search-cancel
 * button clears the query. Every other view must carry a MyTransfer tag that holds a CatOrPlace. A
 * text click opens a place or a subcategory. Click types not matched by name, such as next or map,
 * fall through to showSubCategory.
 */
public void onClick(View v) {
	if(v.getId() == R.id.myBtn)
	{
		Intent i = new Intent(this,OldSettingsActivity.class);
		startActivity(i);
		
		finish();
	}
	else if(v.getId() == R.id.searchcancel) acTextView.setText("");
	else{
		MyTransfer tr = (MyTransfer)v.getTag();
		MyTransfer.clickType ct = tr.clickTipus;
		CatOrPlace cat = (CatOrPlace)tr.obj;
		if(ct == MyTransfer.clickType.text){
			if(cat.isPlacemark)showPlacemark(cat,true);
			else showSubCategory(cat);
		}
		else if (ct == MyTransfer.clickType.back) onBackPressed();
		else if (ct == MyTransfer.clickType.close) closing();
		else if (ct == MyTransfer.clickType.web){startWebOrVideo(cat);}
		else showSubCategory(cat);
		
	}
}


/**
 * true opens the single place and false opens all maps. onClick always passes true, while
 * onLongClick passes cat.isPlacemark.
 */
private void showPlacemark(CatOrPlace cat,boolean placemarks) {
	if(placemarks)new PlacemarkOpenner(this,cat).managePlaceMark();
	else new PlacemarkOpenner(this,cat).manageAllMaps();
	
}

private void showSubCategory(CatOrPlace cat){
	while(!cat.loaded);
	showedItem = cat;
	// The level is pushed even when cat has no items, and then the title and background keep their
	// previous values.
	prgStack.add(PrStatus.subcat);

	if(cat.Items!=null && cat.Items.size()>0){
		titleOfPage.setText(cat.getName());
		
		// The old background is cleared first. If resolving the named resource throws, the error
		// is swallowed and the block is left with no background.
		if(!CommonUtil.isEmptyString(cat.background)){
		    try{
			table_block.setBackgroundDrawable(null);
			table_block.setBackgroundResource(AppUtil.getResourceIdForBG(cat.background,this));
			
		 }catch(Throwable ex){}

		}
	}
}

/**
 * Shows cat without touching prgStack. It is used for the root item and for stepping back to an
 * owner.
 */
private void showMe(CatOrPlace cat) {
	while(!cat.loaded);
	showedItem = cat;
	
	titleOfPage.setText(cat.getName());
	if(!CommonUtil.isEmptyString(cat.background)){
		try{
			table_block.setBackgroundDrawable(null);
			table_block.setBackgroundResource(AppUtil.getResourceIdForBG(cat.background,this));
		}catch(Exception ex){}
	 
	}
	
}

@Override
public boolean onLongClick(View v) {
	// Returning true consumes the long press, so onClick does not also fire.
	MyTransfer tr = (MyTransfer)v.getTag();
	CatOrPlace cat = (CatOrPlace)tr.obj;
	showPlacemark(cat,cat.isPlacemark);
	
	return true;
}

/**
 * Empty descriptions do nothing. A description containing "youtube" is opened as a URI by whatever
 * app handles ACTION_VIEW, and any other description goes to MyWebViewer. The call depends on main
 * having been set.
 */
public static void startWebOrVideo(CatOrPlace cat) {

	String html = cat.getDescription();
	if (html.length() != 0) {
		if(html.contains("youtube")){
			Uri uri = Uri.parse(html);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			main.startActivity(intent);
		}else{
			Intent i = new Intent(main,MyWebViewer.class);
			i.putExtra(MyWebViewer.MYHTML, html);
			main.startActivity(i);
		}
	}
}
public void closing(){
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
            	finish();
            	// After finish, System.exit ends the whole process.
            	System.exit(0);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
        }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Are you sure to close?")
        .setPositiveButton("Yes", dialogClickListener)
        .setNegativeButton("No", dialogClickListener).show();

}

@Override
protected boolean isRouteDisplayed() {
	return false;
}
	 
@Override
public void onBackPressed() {
	// The stack is cleared before the dialog appears, so it stays empty if the user picks No.
	// Example: with [main, subcat] and a subcategory whose owner is the root, back pops to [main]
	// and shows the root. The next back finds main on top and asks to close.
	if(prgStack.size()==0 || showedItem.owner==null){
		prgStack.clear();

		closing();
		
	}
	else{
		PrStatus st = prgStack.get(prgStack.size()-1);
		if(st==PrStatus.main)closing();
		else{
			prgStack.pop();

			if(showedItem.owner!=null){
			showMe( showedItem.owner);
			
			}
		}
	}
}

/**
 * Shows a title and message with an OK button that only dismisses the dialog.
 */
public void alert(String title, String message) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                    dialog.cancel();
            }
    });
    dialog.show();
}
}
