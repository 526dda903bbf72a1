/*
 * Lists the children of one category or placemark item, or the bookmark list, and sends taps on to
 * deeper levels, placemarks, maps, live ships and settings. onCreate reads the intent extras,
 * wires the views and builds a root item when no parent is passed. onStart then fills the list in
 * one of three ways: a bookmark task, the owner's cached Items, or a worker-thread database load.
 * Every path ends in listFetched on the main thread. The search box debounces typing through
 * _handler, and a broadcast receiver held from onCreate to onDestroy turns location and GPS
 * actions into toasts.
 */
package com.belmeno;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetia.R;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.config.PlacemarkOpenner;
import com.belmeno.custom.CustomButton;
import com.belmeno.custom.DBFetchListener;
import com.belmeno.custom.NewMapViewer;
import com.belmeno.db.DBSaveManager;
import com.belmeno.db.FetchBookmarkListTask;
import com.belmeno.db.PlacemarkCategoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity class serves every level of the tree and the bookmark view; each level is a new
 * instance started by showSubCategory or showBookmarks. It implements DBFetchListener so it can be
 * passed as the listener to FetchBookmarkListTask, and the same listFetched entry point also takes
 * results from the worker-thread load.
 */
public class CopyOfListingActivity extends BaseListingActivity implements DBFetchListener {
	
	
	/**
	 * Keys for the intent extras read in onCreate. A missing key leaves owner and
	 * list_notification null and both flags false.
	 */
	public static final String PARENT_OBJ = "Parent_OBJ";
	public static final String BOOKMARK_VIEW = "BOOKMARK_VIEW";
	public static final String NOTIFICATION = "NOTIFICATION";
	public static final String LIST_OF_PLACEMARKS = "LIST_OF_PLACEMARKS";
	private ListView listView,listSearchResult;
	/**
	 * True while the search window is visible; onBackPressed checks it so Back first closes search
	 * instead of leaving the screen.
	 */
	private boolean searchShown=false;
	private LinearLayout ll_searchwindow;
	private Runnable sListRunnable,textRunnable;
	private EditText et_search;
	private Button backBtn;
	private ImageView settingBtn,searchCancel;
	/**
	 * Lock held by loadList so two search updates never change the search views at the same time.
	 */
	private Object _mutex=new Object();
	private CustomProgressDialog _progressDialog;
	protected PowerManager.WakeLock mWakeLock;
	private RelativeLayout topbar;
	private TextView titleOfPage;
	private LinearLayout noCategoryFound;
	/**
	 * True in bookmark view or below the root. It decides both the top-left button (back or map)
	 * and whether Back finishes the activity or moves the task to the background.
	 */
	private boolean isNotParentActivity;
	private CheckBox oneweek,onemonth,forever;
	private ArrayList<CatOrPlace> list_notification;
	private Dialog dialog=null;
	private LinearLayout ll_btnHolder;
	 
	/**
	 * Item Ids that onClick and onLongClick compare against before any other routing, so these two
	 * rows open the bookmark list or live ships instead of a sub-category.
	 */
	private static final String BOOKMARK_ID="1215868888";
	private static final String LIVE_SHIP_ID="634536385281108772";
	/**
	 * The item whose children are listed; its Items field caches the last fetched list so onStart
	 * can reuse it.
	 */
	private CatOrPlace owner=null;
	private boolean bookmarkView=false;
	private boolean GPS_NOTIFICATION=false;
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        DBSaveManager.initializeSharedPreferences(this);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_main);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	        if(CommonStateParams.ENABLE_POWER_DISPLAY) invokePowerManager();
			Bundle localBundle = getIntent().getExtras();
			if (localBundle != null) {
				owner=(CatOrPlace) localBundle.get(PARENT_OBJ);
				bookmarkView=localBundle.getBoolean(BOOKMARK_VIEW);
				GPS_NOTIFICATION=localBundle.getBoolean(NOTIFICATION);
				list_notification=(ArrayList<CatOrPlace>) localBundle.get(LIST_OF_PLACEMARKS);
			}
			
			listView=(ListView)findViewById(R.id.scroller);
			listSearchResult=(ListView)findViewById(R.id.scearchResult);
			ll_searchwindow=(LinearLayout)findViewById(R.id.searchwindow);
			topbar=(RelativeLayout)findViewById(R.id.table_head);
	    	titleOfPage = (TextView)findViewById(R.id.myText);
	        noCategoryFound=(LinearLayout)findViewById(R.id.notextfound);
	        noCategoryFound.setVisibility(View.GONE);
	        et_search = (EditText) findViewById(R.id.actb);
	        // Must run after ll_searchwindow is looked up, because hideSearchBar sets its
	        // visibility.
	        hideSearchBar();
	        
	        // Search is run 500 ms after the last keystroke
	        et_search.addTextChangedListener(new TextWatcher() {  
	            public void afterTextChanged(Editable s) {  
	            }  
	          
	            public void beforeTextChanged(CharSequence s, int start,  
	                    int count, int after) {  
	            }  
	          
	            public void onTextChanged(final CharSequence s, int start, int before,  
	                    int count) {
	            	// Each keystroke removes the pending runnable and posts a new one, so only the
	            	// last one fires. Typing "abc" quickly posts three times, removes two, and
	            	// runs loadList("abc") 500 ms after the "c".
	            	if(s.length()>0) {
	            		searchCancel.setVisibility(View.VISIBLE);
	            		_handler.removeCallbacks(sListRunnable);
		            	_handler.removeCallbacks(textRunnable);
		            	textRunnable=new Runnable() {
							public void run() {
								loadList(s.toString());
							}
						};
		    			_handler.postDelayed(textRunnable,500L);
	            	}
	            	else searchCancel.setVisibility(View.GONE);
	            }  
	        }); 
			
			backBtn=(Button)findViewById(R.id.myImage);
			
			// With no parent in the intent, a root item with Id "0" is built. Its title depends on
			// app_name and the paid flag, and it is also stored in
			// CommonStateParams.rootCatOrPlace.
			if(owner==null) {
    			if(CommonStateParams.app_name.equalsIgnoreCase("pritetia")) owner=CommonStateParams.rootCatOrPlace= new CatOrPlace("0", CommonStateParams.LEAVE_CHECKFOR_PAID?"Pritetia Du Morbihan Island Ultimate":"Pritetia Du Morbihan Island",null,null,null,true);
    			else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno")) owner=CommonStateParams.rootCatOrPlace= new CatOrPlace("0", CommonStateParams.LEAVE_CHECKFOR_PAID?"St Barth Island Ultimate":"St Barth Island",null,null,null,true);
    		}
			if(CommonStateParams.LEAVE_CHECKFOR_PAID) topbar.setBackgroundResource(R.drawable.topbarultim);
			// Example: a bookmark view gives true and shows the back button; the root outside
			// bookmark view gives false and shows the map button.
			isNotParentActivity=(bookmarkView||!owner.isRoot)?true:false;
			
			if(isNotParentActivity) {
				backBtn.setBackgroundResource(R.drawable.backbtn);
	    		backBtn.setText(R.string.btn_back);
			} else {
				backBtn.setBackgroundResource(R.drawable.mapbtn);
			    backBtn.setText(R.string.btn_map);
			    
			}
			backBtn.setOnClickListener(this);
			
			settingBtn=(ImageView)findViewById(R.id.myBtn);
			settingBtn.setOnClickListener(this);
			
			searchCancel=(ImageView)findViewById(R.id.searchcancel);
			searchCancel.setVisibility(View.GONE);
			searchCancel.setOnClickListener(this);
			// initializeDialog must come first, since launchGPSPopup fills ll_btnHolder and shows
			// the dialog it creates. list_notification must be non-null here, or the loop over it
			// throws.
			if(GPS_NOTIFICATION) {
				initializeDialog();
				launchGPSPopup();
			}
			// Registered here and unregistered in onDestroy, so the pair spans the whole life of
			// the activity.
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("com.belmeno.networknotavailable");
			intentFilter.addAction("com.belmeno.internetnotavailable");
			intentFilter.addAction("com.belmeno.gpsenabled");
			registerReceiver(broadcastReceiver, intentFilter);
	    }
		
		private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.belmeno.networknotavailable")) CommonUtil.showLongToast(CopyOfListingActivity.this, getString(R.string.text_loc_service_not_available));
				else if(intent.getAction().equals("com.belmeno.internetnotavailable")) {}
				else if(intent.getAction().equals("com.belmeno.gpsenabled")) CommonUtil.showLongToast(CopyOfListingActivity.this, getString(R.string.gps_use_information));
			}
		};
		
		/**
		 * Builds the notification popup once. The close icon dismisses it and a touch outside
		 * cancels it. The three checkboxes have listeners that take no action, and addOptionButton
		 * adds buttons to ll_btnHolder.
		 */
		private void initializeDialog() {
			dialog= new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(R.layout.placemark_dialog);
			dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener()
			{
			    @Override
			    public void onClick(View view) {
			        dialog.dismiss();
			    }
			});
			ll_btnHolder=(LinearLayout)dialog.findViewById(R.id.ll_possibleBtns);
			oneweek = (CheckBox) dialog.findViewById(R.id.chhideweek);
			oneweek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {}
			});
			onemonth = (CheckBox) dialog.findViewById(R.id.chhidemonth);
			onemonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {}
			});
			forever = (CheckBox) dialog.findViewById(R.id.chhidestop);
			forever.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {}
			});
			dialog.setCanceledOnTouchOutside(true);
		}
		
		/**
		 * Adds one button per notified item, then shows the dialog.
		 */
		private void launchGPSPopup() {
			for(CatOrPlace _currentItem :list_notification) addOptionButton(_currentItem);
			dialog.show();
		}
	    
	    private void invokePowerManager() {
			/* This code together with the one in onStart() and onStop() 
			 * will make the screen be always on while this Activity is shown. */
	        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        // The wake lock is acquired here, released in onStop and acquired again in onStart; the
	        // lock exists only when ENABLE_POWER_DISPLAY is set.
	        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
	        mWakeLock.acquire();
		}
	    
	    /**
	     * Three or more characters open the search window and clear old results; shorter or empty
	     * text clears the results and hides the window. For example, "ab" hides the window and
	     * "abc" opens it. New results reach listSearchResult through _handler.handleMessage.
	     */
	    private void loadList(String txtSearch) {
	    	synchronized (_mutex) {
	    		if(!CommonUtil.isEmptyString(txtSearch) && (txtSearch.length()>=3)) {
	    			listSearchResult.setAdapter(null);
	    			ll_searchwindow.setVisibility(View.VISIBLE);
	    			searchShown=true;
		        	txtSearch.toString().toLowerCase();
		    		if(CommonStateParams.searchList != null && !CommonStateParams.searchList.isEmpty()){}
	    		} else {
	    			listSearchResult.setAdapter(null);
	    			hideSearchBar();
	    		}
	    	}
		}
		
		/**
		 * Releases the wake lock if onStop left it held and dismisses the popup so its window does
		 * not outlive the activity. It also unregisters the receiver registered in onCreate.
		 */
		@Override
			protected void onDestroy() {
				if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
				if (dialog != null) dialog.dismiss();
				unregisterReceiver(broadcastReceiver);
				super.onDestroy();
			}

			/**
			 * Runs every time the screen becomes visible, including on return from a child level.
			 * It acquires the wake lock again that onStop released, and it starts a new background
			 * search-data load each time.
			 */
			protected void onStart() 
			{
				super.onStart();
				if (mWakeLock != null && !mWakeLock.isHeld()) mWakeLock.acquire();
				setBackground(owner);
				 LoadSearchDataSilently();
				 if(bookmarkView) {
					 new FetchBookmarkListTask(this, this,true).execute(1);
				 } else if(owner.Items!=null && !owner.Items.isEmpty() && owner.isVisitor==CommonStateParams.PERSONALIZE_VISITOR) listFetched(owner.Items);
				 else {
					 // Stamping the setting before loading lets a later onStart reuse the result
					 // if the setting has not changed.
					 owner.isVisitor=CommonStateParams.PERSONALIZE_VISITOR;
			         LoadListData();
				 }
			}
			@Override
			public void onLowMemory() 
			{
				super.onLowMemory();
				System.gc();
			}
			
			/**
			 * Refreshes the device language on every resume. In paid mode it also resets the top
			 * bar and renames the root item, then shows the new name as the title.
			 */
			@Override
			protected void onResume() {
				super.onResume();
				CatOrPlace.setDeviceLang(this);
				if(CommonStateParams.LEAVE_CHECKFOR_PAID) {
					topbar.setBackgroundResource(R.drawable.topbarultim);
				if(owner.isRoot) {
					owner.splitName(CommonStateParams.LEAVE_CHECKFOR_PAID?"BelmeNo du Morbihan Island Ultimate":"BelmeNo du Morbihan Island");
		    		titleOfPage.setText(owner.getName());
				}
				}
			}
			
			@Override
			protected void onStop() {
				clearExistingViewMemory();
				if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
				super.onStop();
			}
			
	        /**
	         * Shows a progress dialog unless the activity is finishing, then queries the database
	         * on a worker thread. If the query throws, whatever itemList holds, possibly empty, is
	         * still delivered, so the screen shows the placeholder rather than hanging.
	         */
	        private void LoadListData(){
				 _progressDialog = new CustomProgressDialog(this,true);
				 // Each load closes its own dialog, also when a later start has begun another load.
				 final CustomProgressDialog progressDialog = _progressDialog;
				 if(!isFinishing())_progressDialog.show();
				 Thread t=new Thread(){
		        	 public void run(){
		        		 final List<CatOrPlace> itemList = new ArrayList<CatOrPlace>();
		        		 try{
		        			PlacemarkCategoryDao.fetchCategoryData(owner.Id, owner, itemList,CopyOfListingActivity.this);
		        		 }catch(Exception e){
		        			 System.out.println("Exception in the loadListData");
		        			 e.printStackTrace();
		        			 System.out.println("_______ Error end");
		        		 }
		        		 // Posted to _handler so listFetched and the dialog dismissal run on the
		        		 // main thread, the only thread allowed to touch views.
		        		 _handler.post(new Runnable(){
		        			public void run(){
		        				listFetched(itemList);
		        				try{
			        				progressDialog.dismiss();
			        				 _progressDialog=null;
			        			}catch(Exception ex){/*Exception is ignored*/}
		        			}
		        		});
		        		}
		        	};
				t.start();
	        }
	        
	        /**
	         * Loads the complete data set in the background for search; nothing here waits for it,
	         * and failures are only printed.
	         */
	        private void LoadSearchDataSilently(){
	        	Thread t=new Thread(){
	        		public void run(){
	        				try {
	        					PlacemarkCategoryDao.FetchCompleteData(CopyOfListingActivity.this);
	        				} catch (Exception e) {
	        					e.printStackTrace();
	        				}
	        			}
	        	};
	        	t.start();
			}
			
		    /**
		     * Created on the main thread and bound to its looper. It carries the posted runnables
		     * (search debounce, load results), and handleMessage expects msg.obj to be a List of
		     * CatOrPlace for the search list.
		     */
		    private Handler _handler =new Handler(){
		    	@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					listSearchResult.setAdapter(new CatOrPlaceAdaptar(CopyOfListingActivity.this,R.layout.list_item,(List<CatOrPlace>)msg.obj));
				}
		    };
			/**
			 * Acts only on tags of type text and returns true only then, so the long press is
			 * consumed only when handled. Unlike onClick, the live-ship Id is not checked, and
			 * weather categories open as sub-categories while other categories open all maps.
			 */
			@Override
			public boolean onLongClick(View v) {
				boolean returnType=false;
				MyTransfer tr=(MyTransfer) v.getTag();
				if(tr!=null){
					MyTransfer.clickType ct=tr.clickTipus;
			        CatOrPlace cat=(CatOrPlace) tr.obj;
			        if(ct== MyTransfer.clickType.text) {
			        	if(cat.Id.equals(BOOKMARK_ID)) showBookmarks();
			        	else if(cat.isPlacemark) showPlacemark(cat, true);
			    		else if(cat.WEATHER_CATEGORY) showSubCategory(cat);
			    		else showPlacemark(cat, false);
			    		returnType=true;
		        	}
				}
				return returnType;
			}
			
			/**
			 * Routes first by view id (settings, top-left button, search cancel), then by the
			 * MyTransfer tag on list rows and popup buttons. A tag of type back behaves like the
			 * Back key.
			 */
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.myBtn) startActivity(new Intent(this,OldSettingsActivity.class));
				else if(v.getId()==R.id.myImage) {
					if(isNotParentActivity) onBackPressed();
				    else showMapOnMain();
				} else if(v.getId()==R.id.searchcancel) {
					et_search.setText("");
				} else {
					MyTransfer tr=(MyTransfer) v.getTag();
					if(tr!=null){
						MyTransfer.clickType ct=tr.clickTipus;
				        CatOrPlace cat=(CatOrPlace) tr.obj;
				        if(ct== MyTransfer.clickType.text) {
				        	// The live-ship Id is checked before the bookmark Id and the placemark
				        	// flag, so that row always opens live ships or the buy screen.
				        	if(cat.Id.equals(LIVE_SHIP_ID)) showLiveShips(cat);
				        	else if(cat.Id.equals(BOOKMARK_ID)) showBookmarks();
				        	else if(cat.isPlacemark) showPlacemark(cat, true);
				    		else showSubCategory(cat);
			        	} else {
			        		if(ct== MyTransfer.clickType.back)onBackPressed();
			        	}
					}
				}
			}
			
			/**
			 * Opens the map screen with three fixed extras; the garbage-collection calls after it
			 * only request collection.
			 */
			private void showMapOnMain(){
				Intent intent=new Intent(this,NewMapViewer.class);
				intent.putExtra("SHOW_ALL", true);
				intent.putExtra("SHOW_PATH", false);
				intent.putExtra("flyToMe", true);
		    	startActivity(intent);
		    	try {
		    		System.runFinalization();
		    		Runtime.getRuntime().gc();
		    		System.gc();
		    	} catch(Exception e) {}
			}
			
			/**
			 * Starts a new instance in bookmark mode; there isNotParentActivity is true, so Back
			 * finishes it and returns here.
			 */
			private void showBookmarks() {
				Intent intent=new Intent(this,CopyOfListingActivity.class);
				intent.putExtra(CopyOfListingActivity.BOOKMARK_VIEW, true);
				startActivity(intent);
			}
			
			/**
			 * Without the paid flag, the buy screen opens instead. With it, the flag set here
			 * marks the live-ship path and the item name becomes the page title.
			 */
			private void showLiveShips(CatOrPlace cat) {
				if(!CommonStateParams.LEAVE_CHECKFOR_PAID) startActivity(new Intent(this, BuyScreenActivity.class));
				else {
					CommonStateParams.FROM_LIVE_SHIP_CLICK=true;
					Intent _intent = new Intent(this,LiveShipActivity.class);
					_intent.putExtra("TITLE_OF_PAGE", cat.getName());
					startActivity(_intent);
				}
			}
	        
	        /**
	         * Pushes a new level with cat as its owner; since cat is not a root, the new screen
	         * shows a back button and Back finishes it.
	         */
	        private void showSubCategory(CatOrPlace cat){
	        		Intent intent=new Intent(this,CopyOfListingActivity.class);
		        	intent.putExtra(CopyOfListingActivity.PARENT_OBJ, cat);
		        	startActivity(intent);
	        }
	        
	        private void clearExistingViewMemory(){
				listView.setAdapter(null);
				CommonUtil.clearMemoryAllocated();
			}
			
	  /**
	   * The true case opens the placemark together with its category; the false case opens all
	   * maps for the item.
	   */
	  private void showPlacemark(CatOrPlace cat, boolean withCategory){
	    if(withCategory) new PlacemarkOpenner(this, cat).managePlaceMark();
		else new PlacemarkOpenner(this, cat).manageAllMaps();
		}
			
			/**
			 * Stores the list into owner.Items so the next onStart can reuse it; the type argument
			 * is not used. listItems must not be null. An empty list swaps the list view for the
			 * "nothing found" layout, and a non-empty one gets a fresh adapter.
			 */
			@Override
			public void listFetched(List<CatOrPlace> listItems,int type) {
				owner.Items=listItems;
				if(bookmarkView) {
					titleOfPage.setText(getResources().getString(R.string.title_bookmarks));
					if (listItems.isEmpty()) {
						noCategoryFound.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						noCategoryFound.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(new CatOrPlaceAdaptar(this,R.layout.list_item,owner.Items));
					}
				} else {
					titleOfPage.setText(owner.getName());
	        		if (owner.Items.isEmpty()) {
						noCategoryFound.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}// no Text Found
					else {
						noCategoryFound.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(new CatOrPlaceAdaptar(this,R.layout.list_item,owner.Items));
					}// some items found
				}
			}
			@Override
			public void listFetched(List<CatOrPlace> listItems) {
				listFetched(listItems, 0);
			}

			
			private void setBackground(CatOrPlace parent) {
			}
			
			/**
			 * Swallows the Menu key and sends Back to onBackPressed. Other keys return false
			 * without calling the superclass.
			 */
			@Override
	        public boolean onKeyDown(int keyCode, KeyEvent event) {
		       	boolean returnType=false;
		       	if(keyCode == KeyEvent.KEYCODE_MENU) returnType=true;
		       	else if(keyCode == KeyEvent.KEYCODE_BACK) onBackPressed();
		       	return returnType;
	        }
			
			/**
			 * Order of Back: close search if open; otherwise finish a sub-level or bookmark
			 * screen, while the root only moves the task to the background so the activity stays
			 * alive.
			 */
			@Override
	    	public void onBackPressed() {
				if(searchShown){
					et_search.setText("");
					hideSearchBar();
				} else {
					if(isNotParentActivity) finish();
			        else moveTaskToBack(true);
				}
	        }
			
			private void hideSearchBar(){
								searchShown = false;
								ll_searchwindow.setVisibility(View.GONE);
			}
			
			/**
			 * Asks for confirmation. Only the positive button acts: it closes the shared database
			 * connection, finishes, and ends the process; "No" just closes the dialog.
			 */
			public void closing(){
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            switch (which){
			            case DialogInterface.BUTTON_POSITIVE:
			        		CommonStateParams.dbConnection.close();
			        		finish();
							System.exit(0);
			                break;
			            }
			        }
			    };
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage("Are you sure to close?").setPositiveButton("Yes", dialogClickListener)
			        .setNegativeButton("No", dialogClickListener).show();
			}

			/**
			 * Sets the inherited type field so the base class treats this screen as a normal
			 * listing.
			 */
			@Override
			protected void setType() {
				type=BaseListingActivity.TYPE_NORMAL_LISTING;
			}

			/**
			 * setMargins takes pixels: left 10, top 5, right 5, bottom 10. The text-type tag makes
			 * onClick route the button exactly like a list row for the same item.
			 */
			private void addOptionButton(CatOrPlace _currentItem) {
				CustomButton mButton=new CustomButton(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 5, 5, 10);
				mButton.setLayoutParams(layoutParams);
				mButton.setBackgroundPressedBg(R.drawable.btn_pm_options, R.drawable.btn_pm_options_sel, R.drawable.btn_pm_options_sel);
				mButton.setText(_currentItem.getName());
				mButton.setTextColor(Color.WHITE);
				mButton.setTag(new MyTransfer(MyTransfer.clickType.text, _currentItem));
				mButton.setOnClickListener(this);
				ll_btnHolder.addView(mButton);
			}
		}
