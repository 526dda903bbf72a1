/*
 * Shows one level of a tree of categories and places as a list, with a search box over a shared
 * search list, and sends taps on to sub-lists, placemarks, bookmarks, live ships, settings or the
 * map. Every start rebuilds the screen: it applies the stored language, stores a screen resolution
 * label, reads the parent category and mode flags from the intent, then fills the list from the
 * bookmark task, from a background database fetch or from items cached on the parent object.
 * Results come back through listFetched on the main thread. Opening a category starts another
 * instance of this activity with that category as parent, so each level is one activity on the
 * back stack.
 */
package com.belmeno;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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
import com.belmeno.MyTransfer.clickType;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;
import com.belmeno.common.CustomProgressDialog;
import com.belmeno.config.PlacemarkOpenner;
import com.belmeno.custom.CustomButton;
import com.belmeno.custom.DBFetchListener;
import com.belmeno.custom.NewMapViewer;
import com.belmeno.db.DBSaveManager;
import com.belmeno.db.FetchBookmarkListTask;
import com.belmeno.db.LiveBoatsDAO;
import com.belmeno.db.LiveCheckboxDAO;
import com.belmeno.db.PlacemarkCategoryDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the DBFetchListener for both the bookmark task and its own database thread; taps on the
 * bar buttons and on views tagged with a MyTransfer, such as the notification dialog buttons, all
 * arrive in onClick.
 */
public class ListingActivity extends BaseListingActivity implements DBFetchListener
{
   /**
    * Key under which onStart stores the resolution label in the MyPrefs preferences file.
    */
   public static final String Name = "phone_resolutions";
   public static final String MyPREFERENCES = "MyPrefs";
   /**
    * Category Id that opens the bookmark list instead of a sub-list, on both a click and a long
    * click.
    */
   private static final String BOOKMARK_ID = "1215868888";
   /**
    * Intent extra keys read in onStart; PARENT_OBJ carries the category whose children are listed,
    * and showSubCategory uses it to pass the tapped category to the next level.
    */
   public static final String LIST_OF_PLACEMARKS = "LIST_OF_PLACEMARKS";
   public static final String PARENT_OBJ = "Parent_OBJ";
   public static final String BOOKMARK_VIEW = "BOOKMARK_VIEW";
   public static final String NOTIFICATION = "NOTIFICATION";
   /**
    * Category Id that, on a normal click, opens the live ship screen, or the buy screen when the
    * paid flag is off.
    */
   private static final String LIVE_SHIP_ID = "634536385281108772";
   protected PowerManager.WakeLock mWakeLock;
   private LinearLayout ll_searchwindow;
   private LinearLayout noCategoryFound;
   /**
    * True while the search result window is visible; onBackPressed checks it so that back closes
    * the search before it leaves the screen.
    */
   private boolean searchShown = false;
   /**
    * Static, so it holds the view of whichever instance started last; et_search and owner_name
    * below behave the same way.
    */
   public static RelativeLayout myMenu;
   private Button backBtn;
   private RelativeLayout topbar;
   private TextView titleOfPage;
   private ImageView searchCancel;
   private ImageView settingBtn;
   private Object _mutex = new Object();
   private Dialog dialog = null;
   private LinearLayout ll_btnHolder;
   /**
    * Category whose children this screen lists; when the intent carries no parent, onStart builds
    * a root with Id "0".
    */
   private CatOrPlace owner = null;
   private boolean bookmarkView = false;
   private boolean GPS_NOTIFICATION = false;
   private boolean receiverRegistered = false;
   private ListView listView;
   private Handler _handler = new Handler();
   private CustomProgressDialog _progressDialog;
   private ListView listSearchResult;
   private CheckBox oneweek, onemonth, forever;
   /**
    * True for bookmark screens and for categories that are not the root; it decides whether back
    * finishes this screen and whether the top button means back or map.
    */
   private boolean isNotParentActivity;
   public static EditText et_search;
   /**
    * Label written in onStart; it stays "" when neither the density nor the screen size rule
    * matches.
    */
   String phone_resolution = "";
   public static String owner_name = "";
   /**
    * Placemarks passed along with the notification flag; launchGPSPopup builds one dialog button
    * for each entry.
    */
   private ArrayList<CatOrPlace> list_notification;
   SharedPreferences sharedpreferences;
   SharedPreferences.Editor editor;
   static SharedPreferences preferences;


   /**
    * Shows a long toast for the location-unavailable and GPS-enabled broadcasts; the
    * internet-unavailable action is registered but shows nothing.
    */
   private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
   {
	  @Override
	  public void onReceive(Context context, Intent intent)
	  {
		 if (intent.getAction().equals("com.belmeno.networknotavailable"))
		 {
			CommonUtil.showLongToast(ListingActivity.this, getString(R.string.text_loc_service_not_available));
		 } else if (intent.getAction().equals("com.belmeno.internetnotavailable"))
		 {

		 } else if (intent.getAction().equals("com.belmeno.gpsenabled"))
		 {
			CommonUtil.showLongToast(ListingActivity.this, getString(R.string.gps_use_information));

		 }
	  }
   };


   @Override
   public void onCreate(Bundle savedInstanceState)
   {
	  // Only the preferences and the no-title window are set up here; the content view and every
	  // view field are set in onStart, so they are rebuilt each time the activity starts.
	  super.onCreate(savedInstanceState);
	  DBSaveManager.initializeSharedPreferences(this);

	  requestWindowFeature(Window.FEATURE_NO_TITLE);
   }


   private void initializeDialog()
   {

	  // Fills dialog and ll_btnHolder, which launchGPSPopup and addOptionButton use, so this
	  // method must run before them.
	  dialog = new Dialog(this);
	  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	  dialog.setContentView(R.layout.placemark_dialog);

	  View iv_close = dialog.findViewById(R.id.iv_close);
	  iv_close.setOnClickListener(new View.OnClickListener()
	  {
		 public void onClick(View v)
		 {
			dialog.dismiss();
		 }
	  });

	  ll_btnHolder = (LinearLayout) dialog.findViewById(R.id.ll_possibleBtns);

	  oneweek = (CheckBox) dialog.findViewById(R.id.chhideweek);
	  oneweek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	  {
		 @Override
		 public void onCheckedChanged(CompoundButton arg0, boolean arg1)
		 {

		 }
	  });

	  onemonth = (CheckBox) dialog.findViewById(R.id.chhidemonth);
	  onemonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	  {
		 @Override
		 public void onCheckedChanged(CompoundButton arg0, boolean arg1)
		 {

		 }
	  });

	  forever = (CheckBox) dialog.findViewById(R.id.chhidestop);
	  forever.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	  {
		 @Override
		 public void onCheckedChanged(CompoundButton arg0, boolean arg1)
		 {

		 }
	  });
	  // Tapping outside the dialog closes it, the same as the close icon wired above.
	  dialog.setCanceledOnTouchOutside(true);

   }


   private void launchGPSPopup()
   {
	  // Each button's tag gives its tap the same route through onClick as a list row.
	  for (CatOrPlace cat : list_notification)
	  {
		 addOptionButton(cat);
	  }

	  dialog.show();
   }


   /**
    * The screen-dim wake lock is held from start until onStop releases it.
    */
   private void invokePowerManager()
   {
	  PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	  mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
	  mWakeLock.acquire();
   }


   private void loadList(String txtSearch)
   {
	  // Serializes filtering so that two calls never interleave on the result list adapter.
	  synchronized (_mutex)
	  {
		 List<CatOrPlace> list = new ArrayList<CatOrPlace>();

		 // Fewer than three characters hides the search window: "ba" clears the results and hides
		 // it, while "bar" opens it and filters.
		 if (CommonUtil.isEmptyString(txtSearch) || txtSearch.length() < 3)
		 {
			listSearchResult.setAdapter(null);
			hideSearchBar();
			return;
		 } else
		 {
			listSearchResult.setAdapter(null);
			ll_searchwindow.setVisibility(View.VISIBLE);
			searchShown = true;
		 }

		 // The typed text keeps its case for the adapter, while matching uses a lowercased copy
		 // against each lowercased normalized name, so "Bar" matches "sandbar".
		 String colorchange_string = txtSearch.toString();
		 txtSearch = txtSearch.toString().toLowerCase();

		 // With no search data the window stays open with an empty result list.
		 if (CommonStateParams.searchList == null || CommonStateParams.searchList.isEmpty())
		 {
			return;
		 }

		 for (int i = 0; i < CommonStateParams.searchList.size(); i++)
		 {
			CatOrPlace cat = CommonStateParams.searchList.get(i);
			// An item whose name lookup throws is left out instead of ending the whole search.
			try
			{
			   if (cat.getNormalizedName().toLowerCase().contains(txtSearch))
			   {
				  list.add(cat);
			   }
			} catch (Exception e)
			{
			}
		 }

		 listSearchResult.setAdapter(new CatOrPlaceAdaptar_search(this, R.layout.list_item, list, colorchange_string));

	  }
   }


   @Override
   protected void onDestroy()
   {

	  // The wake lock exists only when ENABLE_POWER_DISPLAY was set at start; onStop may have
	  // released it already.
	  if (mWakeLock != null && mWakeLock.isHeld())
	  {
		 mWakeLock.release();
	  }

	  // The notification dialog is dismissed before the window goes away; the receiver
	  // unregistered next was registered in onStart.
	  if (dialog != null)
	  {
		 dialog.dismiss();
	  }
	  unregisterReceiver(broadcastReceiver);
	  System.gc();
	  super.onDestroy();
   }


   @Override
   protected void onStart()
   {
	  super.onStart();

	  // Device language, used only as the fallback when no language has been chosen.
	  String lang = Locale.getDefault().getLanguage();

	  CatOrPlace.setDeviceLang(ListingActivity.this);

	  preferences = PreferenceManager.getDefaultSharedPreferences(this);

	  // A stored "selected_language" overrides the device language; the default locale and the
	  // configuration are updated before setContentView, so the layout inflates with strings in
	  // that language.
	  String deviceLang = preferences.getString("selected_language", lang);

	  Locale locale = new Locale(deviceLang);
	  Locale.setDefault(locale);
	  Configuration config = new Configuration();
	  config.locale = locale;
	  getBaseContext().getResources().updateConfiguration(config,
			  getBaseContext().getResources().getDisplayMetrics());

	  setContentView(R.layout.activity_main);

	  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	  if (CommonStateParams.ENABLE_POWER_DISPLAY)
	  {
		 invokePowerManager();
	  }

	  Bundle extras = getIntent().getExtras();

	  sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

	  // For example, DENSITY_HIGH gives "High", while a 1080x1920 screen whose density matches
	  // neither case still gets "xhigh" from the size rule below.
	  DisplayMetrics metrics = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(metrics);
	  switch (metrics.densityDpi)
	  {
		 case DisplayMetrics.DENSITY_HIGH:
			phone_resolution = "High";
			break;
		 case DisplayMetrics.DENSITY_XHIGH:
			phone_resolution = "xhigh";
			break;

	  }

	  int fullscreenheight = metrics.heightPixels;

	  int fullscreenwidth = metrics.widthPixels;

	  if (fullscreenheight >= 1920 && fullscreenwidth >= 1080)
	  {
		 phone_resolution = "xhigh";
	  }

	  editor = sharedpreferences.edit();

	  editor.putString(Name, phone_resolution);
	  // commit writes synchronously, so the label is stored before the rest of the start runs.
	  editor.commit();

	  if (extras != null)
	  {
		 // Boolean extras that are missing read as false, so a plain launch gives a normal listing
		 // that is not a bookmark screen.
		 owner = (CatOrPlace) extras.get(PARENT_OBJ);
		 bookmarkView = extras.getBoolean(BOOKMARK_VIEW);
		 GPS_NOTIFICATION = extras.getBoolean(NOTIFICATION);
		 list_notification = (ArrayList<CatOrPlace>) extras.get(LIST_OF_PLACEMARKS);
	  }

	  listView = (ListView) findViewById(R.id.scroller);

	  listSearchResult = (ListView) findViewById(R.id.scearchResult);

	  ll_searchwindow = (LinearLayout) findViewById(R.id.searchwindow);

	  topbar = (RelativeLayout) findViewById(R.id.table_head);

	  titleOfPage = (TextView) findViewById(R.id.myText);

	  noCategoryFound = (LinearLayout) findViewById(R.id.notextfound);

	  noCategoryFound.setVisibility(View.GONE);

	  et_search = (EditText) findViewById(R.id.actb);

	  myMenu = (RelativeLayout) findViewById(R.id.myMenu);
	  // Drops any adapter left over from an earlier start before the list is filled again.
	  clearExistingViewMemory();
	  // Without search data, the search box is disabled and the menu is drawn at half opacity.
	  if (CommonStateParams.searchList == null || CommonStateParams.searchList.isEmpty())
	  {
		 myMenu.setAlpha((float) 0.5);
		 et_search.setEnabled(false);
	  }

	  NewMapViewer.PLACEMARK_ICONS_ADDED = 0;
	  owner_name = "";

	  hideSearchBar();
	  // Each keystroke filters again and shows the cancel icon only while there is text.
	  et_search.addTextChangedListener(new TextWatcher()
	  {
		 @Override
		 public void onTextChanged(CharSequence s, int start, int before, int count)
		 {
			loadList(s.toString());

			if (s.length() > 0)
			{
			   searchCancel.setVisibility(View.VISIBLE);
			} else
			{
			   searchCancel.setVisibility(View.GONE);
			}
		 }

		 @Override
		 public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		 {

		 }

		 @Override
		 public void afterTextChanged(Editable arg0)
		 {
		 }
	  });

	  backBtn = (Button) findViewById(R.id.myImage);

	  if (owner == null)
	  {
		 // The root gets Id "0" and is also kept in CommonStateParams.rootCatOrPlace; the paid
		 // flag picks the "Ultimate" name.
		 if (CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
		 {
			owner = CommonStateParams.rootCatOrPlace = new CatOrPlace("0", CommonStateParams.LEAVE_CHECKFOR_PAID
					? "Pritetia Du Morbihan Island Ultimate" : "Pritetia Du Morbihan Island", null, null, null, true);
		 } else if (CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
		 {
			owner = CommonStateParams.rootCatOrPlace = new CatOrPlace("0", CommonStateParams.LEAVE_CHECKFOR_PAID
					? "St Barth Island Ultimate" : "St Barth Island", null, null, null, true);
		 }
	  }

	  if (CommonStateParams.LEAVE_CHECKFOR_PAID)
	  {
		 topbar.setBackgroundResource(R.drawable.topbarultim);
	  }

	  // Bookmark screens and child categories show a back button; the root shows a map button that
	  // onClick sends to showMapOnMain.
	  isNotParentActivity = bookmarkView || owner.isRoot == false;

	  if (isNotParentActivity == true)
	  {
		 backBtn.setBackgroundResource(R.drawable.backbtn);
		 backBtn.setText(R.string.btn_back);
	  } else
	  {
		 backBtn.setBackgroundResource(R.drawable.mapbtn);
		 backBtn.setText(getResources().getString(R.string.title_map_settings) + "   ");
	  }

	  backBtn.setOnClickListener(this);

	  settingBtn = (ImageView) findViewById(R.id.myBtn);
	  settingBtn.setOnClickListener(this);

	  searchCancel = (ImageView) findViewById(R.id.searchcancel);
	  searchCancel.setVisibility(View.GONE);

	  searchCancel.setOnClickListener(this);

	  if (GPS_NOTIFICATION)
	  {
		 initializeDialog();
		 launchGPSPopup();

	  }

	  IntentFilter filter = new IntentFilter();
	  filter.addAction("com.belmeno.networknotavailable");
	  filter.addAction("com.belmeno.internetnotavailable");
	  filter.addAction("com.belmeno.gpsenabled");

	  // Registered on the first start only; onDestroy unregisters it.
	  if (!receiverRegistered)
	  {
		 registerReceiver(broadcastReceiver, filter);
		 receiverRegistered = true;
	  }

	  setBackground(owner);
	  // Loads the complete data on its own thread, alongside the list load below.
	  LoadSearchDataSilently();
	  if (bookmarkView)
	  {
		 // Bookmarks load through a task that reports back to this activity through listFetched.
		 new FetchBookmarkListTask(this, this, true).execute(1);
	  } else
	  {
		 // Cached children are reused only when they exist and were loaded under the current
		 // visitor setting; otherwise the flag is updated first, so that the next start compares
		 // against it, and the list is fetched again.
		 if (owner.Items == null || owner.Items.isEmpty()
				 || (owner.isVisitor != CommonStateParams.PERSONALIZE_VISITOR))
		 {
			owner.isVisitor = CommonStateParams.PERSONALIZE_VISITOR;
			LoadListData();
		 } else
		 {
			listFetched(owner.Items);
		 }
	  }
	  System.gc();
   }


   @Override
   protected void onResume()
   {
	  // Sets the title on every resume: for the root, the name is split using the paid or unpaid
	  // variant, owner_name gets the base name, and the title depends on whether getName equals
	  // that base name; any other category shows its own name.
	  super.onResume();
	  NewMapViewer.PLACEMARK_ICONS_ADDED = 0;
	  owner_name = "";

	  // The paid flag also sets the paid top bar image before the title is chosen.
	  if (CommonStateParams.LEAVE_CHECKFOR_PAID)
	  {

		 topbar.setBackgroundResource(R.drawable.topbarultim);

		 if (owner.isRoot)
		 {
			if (CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
			{
			   owner.splitName(CommonStateParams.LEAVE_CHECKFOR_PAID ? "Pritetia Du Morbihan Island Ultimate"
					   : "Pritetia Du Morbihan Island");
			   owner_name = "Pritetia Du Morbihan Island";
			   if (owner.getName().equalsIgnoreCase("Pritetia Du Morbihan Island"))
			   {
				  titleOfPage.setText("Pritetia Du Morbihan Island");
			   } else
			   {
				  titleOfPage.setText("Pritetia Du Morbihan Island Ultimate");
			   }

			} else if (CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
			{
			   owner.splitName(
					   CommonStateParams.LEAVE_CHECKFOR_PAID ? "St Barth Island Ultimate" : "St Barth Island");
			   owner_name = "St Barth Island";

			   if (owner.getName().equalsIgnoreCase("St Barth Island"))
			   {
				  titleOfPage.setText("St Barth Island");
			   } else
			   {
				  titleOfPage.setText("St Barth Island Ultimate");
			   }

			}
		 } else
		 {
			titleOfPage.setText(owner.getName());
		 }


	  } else
	  {
		 if (owner.isRoot)
		 {
			if (CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
			{
			   owner.splitName(CommonStateParams.LEAVE_CHECKFOR_PAID ? "Pritetia Du Morbihan Island Ultimate"
					   : "Pritetia Du Morbihan Island");
			   owner_name = "Pritetia Du Morbihan Island";
			   if (owner.getName().equalsIgnoreCase("Pritetia Du Morbihan Island"))
			   {
				  titleOfPage.setText("Pritetia Du Morbihan Island");
			   } else
			   {
				  titleOfPage.setText("Pritetia Du Morbihan Island Ultimate");
			   }

			} else if (CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
			{
			   owner.splitName(
					   CommonStateParams.LEAVE_CHECKFOR_PAID ? "St Barth Island Ultimate" : "St Barth Island");
			   owner_name = "St Barth Island";

			   if (owner.getName().equalsIgnoreCase("St Barth Island"))
			   {
				  titleOfPage.setText("St Barth Island");
			   } else
			   {
				  titleOfPage.setText("St Barth Island Ultimate");
			   }

			}
		 } else
		 {
			titleOfPage.setText(owner.getName());
		 }


	  }
   }


   @Override
   public void onLowMemory()
   {
	  System.gc();
	  super.onLowMemory();
   }


   @Override
   protected void onStop()
   {
	  // Frees the list adapter and the wake lock while hidden; onStart rebuilds the views and the
	  // adapter.
	  clearExistingViewMemory();
	  if (mWakeLock != null && mWakeLock.isHeld())
	  {
		 mWakeLock.release();
	  }
	  super.onStop();
   }

   private void LoadListData()
   {
	  // Loads the owner's children on a new thread into itemList, then hands them to listFetched
	  // on the main thread.
	  _progressDialog = new CustomProgressDialog(ListingActivity.this, true);
	  // Each load closes its own dialog, also when a later start has begun another load.
	  final CustomProgressDialog progressDialog = _progressDialog;
	  if (!isFinishing())
	  {
		 _progressDialog.show();
	  }

	  Thread t = new Thread()
	  {
		 public void run()
		 {
			final List<CatOrPlace> itemList = new ArrayList<CatOrPlace>();
			try
			{
			   PlacemarkCategoryDao.fetchCategoryData(owner.Id, owner, itemList, ListingActivity.this);
			} catch (Exception e)
			{
			   System.out.println("Exception in the loadListData");
			   e.printStackTrace();
			   System.out.println("_______ Error end");
			}
			// listFetched touches views, so it is posted through _handler, which was created with
			// the activity on the main thread.
			_handler.post(new Runnable()
			{
			   public void run()
			   {
				  listFetched(itemList);
				  // The dismiss is guarded because the activity may be gone by the time the post
				  // runs.
				  try
				  {
					 progressDialog.dismiss();
					 _progressDialog = null;
				  } catch (Exception e)
				  {
				  }
			   }
			});
		 }
	  };
	  t.start();
   }

   private void LoadSearchDataSilently()
   {
	  // Fetches the complete data in the background; nothing is done with the result on the main
	  // thread.
	  Thread t = new Thread()
	  {
		 public void run()
		 {
			try
			{
			   PlacemarkCategoryDao.FetchCompleteData(ListingActivity.this);
			} catch (Exception e)
			{
			   e.printStackTrace();
			}
			_handler.post(new Runnable()
			{
			   public void run()
			   {
			   }
			});
		 }
	  };
	  t.start();
   }


   @Override
   public boolean onLongClick(View arg0)
   {
	  // A long press on a text-tagged view opens bookmarks for the bookmark Id, a placemark for
	  // placemarks, a sub-list for weather categories and all maps of any other category. Unlike
	  // onClick it has no live ship case, and it returns true only when it handled the press.
	  MyTransfer tr = (MyTransfer) arg0.getTag();
	  if (tr != null)
	  {
		 clickType ct = tr.clickTipus;
		 CatOrPlace cat = (CatOrPlace) tr.obj;
		 if (ct == clickType.text)
		 {
			if (cat.Id.equals(BOOKMARK_ID))
			{
			   showBookmarks();
			} else if (cat.isPlacemark)
			{
			   showPlacemark(cat, true);
			} else if (cat.WEATHER_CATEGORY)
			{
			   showSubCategory(cat);
			} else
			{
			   showPlacemark(cat, false);
			}
			return true;
		 }
	  }
	  return false;
   }


   public void onClick(View v)
   {
	  if (v.getId() == R.id.myBtn)
	  {
		 startActivity(new Intent(this, OldSettingsActivity.class));
	  } else if (v.getId() == R.id.myImage)
	  {
		 if (isNotParentActivity)
		 {
			onBackPressed();
		 } else
		 {
			showMapOnMain();
		 }

	  } else if (v.getId() == R.id.searchcancel)
	  {
		 // Clearing the text fires onTextChanged with "", which hides the search window through
		 // loadList and hides this icon.
		 et_search.setText("");
	  } else
	  {
		 MyTransfer tr = (MyTransfer) v.getTag();
		 if (tr != null)
		 {
			clickType ct = tr.clickTipus;
			CatOrPlace cat = (CatOrPlace) tr.obj;
			// Order matters: the live ship Id is checked before the bookmark Id and the placemark
			// flag, and any other category opens a new level.
			if (ct == clickType.text)
			{
			   if (cat.Id.equals(LIVE_SHIP_ID))
			   {
				  showLiveShips(cat);
			   } else if (cat.Id.equals(BOOKMARK_ID))
			   {
				  showBookmarks();
			   } else if (cat.isPlacemark)
			   {
				  showPlacemark(cat, true);
			   } else
			   {
				  showSubCategory(cat);
			   }
			} else if (ct == clickType.back)
			{
			   onBackPressed();
			}
		 }
	  }
   }


   private void showMapOnMain()
   {
	  // Opens the map with everything shown, no path and the view moved to the user's position.
	  Intent intent = new Intent(this, NewMapViewer.class);
	  intent.putExtra("SHOW_ALL", true);
	  intent.putExtra("SHOW_PATH", false);
	  intent.putExtra("flyToMe", true);
	  startActivity(intent);
   }


   private void showBookmarks()
   {
	  // No parent extra is passed, so onStart builds a fresh root as owner; the bookmark flag
	  // still makes it a child screen with a back button.
	  Intent intent = new Intent(this, ListingActivity.class);
	  intent.putExtra(BOOKMARK_VIEW, true);
	  startActivity(intent);
   }

   /*
    * Launch live ship screen
    */
   private void showLiveShips(CatOrPlace cat)
   {

	  // Unpaid installs are sent to the buy screen; otherwise the shared flag is set before the
	  // live ship screen starts, with the category name as its title.
	  if (CommonStateParams.LEAVE_CHECKFOR_PAID == false)
	  {
		 startActivity(new Intent(this, BuyScreenActivity.class));
	  } else
	  {
		 CommonStateParams.FROM_LIVE_SHIP_CLICK = true;
		 Intent intent = new Intent(this, LiveShipActivity.class);
		 intent.putExtra("TITLE_OF_PAGE", cat.getName());
		 startActivity(intent);
	  }


   }


   private void showSubCategory(CatOrPlace cat)
   {
	  // The new instance lists this category's children; finishing it with back returns to this
	  // level.
	  Intent intent = new Intent(this, ListingActivity.class);
	  intent.putExtra(PARENT_OBJ, cat);
	  startActivity(intent);
   }


   private void clearExistingViewMemory()
   {
	  // Clears the list adapter and then calls the shared memory cleanup; onStart and onStop both
	  // call it.
	  listView.setAdapter(null);
	  CommonUtil.clearMemoryAllocated();

   }


   private void showPlacemark(CatOrPlace cat, boolean showPlacemark)
   {
	  // true opens the single placemark through managePlaceMark; false opens every map of the
	  // category through manageAllMaps.
	  if (showPlacemark)
	  {
		 PlacemarkOpenner po = new PlacemarkOpenner(ListingActivity.this, cat);
		 po.managePlaceMark();
	  } else
	  {
		 PlacemarkOpenner po = new PlacemarkOpenner(ListingActivity.this, cat);
		 po.manageAllMaps();
	  }
   }


   @Override
   public void listFetched(final List<CatOrPlace> listItems, int type)
   {
	  // type is not used by this body. Storing the items on owner lets a later start, under the
	  // same visitor setting, reuse them without a fetch.
	  owner.Items = listItems;
	  System.out.println("List size is " + listItems.size());
	  // Bookmark screens set their own title here, because onResume set it from the owner's name.
	  if (bookmarkView)
	  {
		 titleOfPage.setText(getResources().getString(R.string.title_bookmarks));
		 if (listItems.isEmpty())
		 {
			noCategoryFound.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		 } else
		 {
			noCategoryFound.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new CatOrPlaceAdaptar(this, R.layout.list_item, owner.Items));
		 }

	  } else
	  {
		 if (owner.Items.isEmpty())
		 {

			noCategoryFound.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// An empty root list (Id "0") leaves this screen for BelmeNo and finishes it, so the
			// root list is never left showing empty; empty child lists only show the "not found"
			// panel.
			if (owner.Id.equalsIgnoreCase("0"))
			{
			   Intent in = new Intent(this, BelmeNo.class);
			   startActivity(in);
			   finish();
			}
		 } else
		 {
			noCategoryFound.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new CatOrPlaceAdaptar(this, R.layout.list_item, owner.Items));
		 }
	  }

   }


   @Override
   public void listFetched(final List<CatOrPlace> listItems)
   {

	  // Passes 0 as the type, which the two-argument form does not use.
	  listFetched(listItems, 0);
   }


   private void setBackground(CatOrPlace owner)
   {

   }


   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
	  // The menu key is consumed; back goes to onBackPressed, which handles search, child screens
	  // and the root.
	  if (keyCode == KeyEvent.KEYCODE_MENU)
	  {
		 return true;
	  } else if (keyCode == KeyEvent.KEYCODE_BACK)
	  {
		 this.onBackPressed();
	  }
	  return false;
   }


   public void onBackPressed()
   {

	  // An open search is closed first, so back needs a second press to leave the screen.
	  if (searchShown)
	  {
		 et_search.setText("");
		 hideSearchBar();
	  } else
	  {
		 if (isNotParentActivity)
		 {
			this.finish();
		 } else
		 {
			// The root is not finished: the whole task moves to the background and the activity
			// stays alive.
			moveTaskToBack(true);

		 }
	  }
   }


   private void hideSearchBar()
   {

	  // Clears the flag along with the window so that onBackPressed stops treating search as open.
	  searchShown = false;
	  ll_searchwindow.setVisibility(View.GONE);
   }


   public void closing()
   {


	  // Asks before closing: only the positive button acts, closing the shared database connection
	  // and ending the process, while "No" just dismisses because the switch has no case for it.
	  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	  {
		 @Override
		 public void onClick(DialogInterface dialog, int which)
		 {
			switch (which)
			{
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


   @Override
   protected void setType()
   {
	  // Tells the base class this is a normal listing rather than another listing type.
	  type = BaseListingActivity.TYPE_NORMAL_LISTING;
   }


   private void addOptionButton(CatOrPlace _currentItem)
   {
	  // Builds one white-text dialog button named after the placemark, with margins of 10, 5, 5
	  // and 10 pixels for left, top, right and bottom; its MyTransfer tag and this listener make
	  // its tap work like a row click.
	  CustomButton mButton = new CustomButton(this);
	  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	  layoutParams.setMargins(10, 5, 5, 10);
	  mButton.setLayoutParams(layoutParams);
	  {
		 mButton.setBackgroundPressedBg(R.drawable.btn_pm_options, R.drawable.btn_pm_options_sel,
				 R.drawable.btn_pm_options_sel);
		 mButton.setText(_currentItem.getName());
		 mButton.setTextColor(Color.WHITE);
		 mButton.setTag(new MyTransfer(clickType.text, _currentItem));
	  }
	  mButton.setOnClickListener(this);

	  ll_btnHolder.addView(mButton);
   }


   private void liveShipCheckAll(final CatOrPlace cat)
   {
	  if (cat.Id.equals(LIVE_SHIP_ID))
	  {

		 Thread t = new Thread()
		 {
			public void run()
			{
			   LiveCheckboxDAO.setParentSelected(true);
			   LiveBoatsDAO.checkAllChildCategories(null, ListingActivity.this);
			}
		 };
		 t.start();
	  }
   }


   private void openMap(boolean showall, boolean showPath, CatOrPlace cat)
   {
	  Intent intent = new Intent(this, NewMapViewer.class);
	  intent.putExtra("CATEGORY_OBJ", cat);
	  intent.putExtra("SHOW_ALL", showall);
	  intent.putExtra("SHOW_PATH", showPath);
	  startActivity(intent);
   }
}
