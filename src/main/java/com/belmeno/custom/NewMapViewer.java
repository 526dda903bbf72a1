/*
 * Shows placemarks, live ships, KML polygons, ground overlays, rotating banners and an optional
 * route on a Google map in one activity. onCreate reads the intent extras, prepares the map and
 * location client, then drawOnMap starts background fetch tasks whose results come back through
 * listFetched (by type code) or polygonKmlFetched. Fetched lists are added to the map by timers in
 * batches of 15, each marker built by addMarkers and drawTextOnBitmap and posted to the main
 * thread through handler, while placemarksMap maps each marker snippet back to its item for
 * clicks. In route mode createService asks DistanceArrayItem for directions to the owner and
 * httpDistHandler draws the reply. Location updates fill the static myLatestLoc, which route
 * requests, area checks and the ME marker read.
 */
package com.belmeno.custom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetia.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.belmeno.CatOrPlace;
import com.belmeno.DistanceArrayItem;
import com.belmeno.MyTimer;
import com.belmeno.MyTransfer;
import com.belmeno.OldSettingsActivity;
import com.belmeno.ShipInformationActivity;
import com.belmeno.beans.KMLPolygonBean;
import com.belmeno.common.AppUtil;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;
import com.belmeno.config.PlacemarkOpenner;
import com.belmeno.db.DBSaveManager;
import com.belmeno.db.FetchAllCheckboxPlacemarkListTask;
import com.belmeno.db.FetchAllPlacemarkListTask;
import com.belmeno.db.FetchBannerListTask;
import com.belmeno.db.FetchLiveCheckboxPlacemarkListTask;
import com.belmeno.db.NewPolygonPlacemarkFetch;
import com.belmeno.imagememory.ResDrawableLoader;
import com.belmeno.memory.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity itself receives fetch results, view clicks, location client callbacks, location
 * fixes and camera changes, so each listener method below runs against this one shared state.
 */
public class NewMapViewer extends FragmentActivity implements DBFetchListener,View.OnClickListener,GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,LocationListener, GoogleMap.OnCameraChangeListener{

	/**
	 * Taken from the SupportMapFragment in setUpMapIfNeeded and reused for every marker, polygon,
	 * overlay, polyline and camera move in this class.
	 */
	private GoogleMap mMap;
	private TableLayout parent;
	private ImageView bannerImageView,bannerImageView2;
	private TextView mapTitle;
	private Button backBtn;
	private ImageView settingBtn;
	/**
	 * Copy of the latest fix made in onLocationChanged; static, so a new instance of this activity
	 * starts with the previous instance's fix and it is null only until the first update arrives.
	 */
	private static Location myLatestLoc;
	SharedPreferences.Editor editor;
	/**
	 * Gap in pixels between the label text and the icon in drawTextOnBitmap; it is added both to
	 * the canvas height and to the icon's y offset.
	 */
	public static final int TITLE_MARGIN=3;
	private TableLayout mapmenu;
	Location mLocation;
	LocationManager locationManager;
	/**
	 * Filled from the intent in loadExtras; showpath switches drawOnMap from checkbox fetches to
	 * route mode, and polygon decides whether setupPolygons fetches anything.
	 */
	private boolean showpath = false,liveship=false,polygon=false;
	/**
	 * The placemark the map was opened for; when set it gives the title, is drawn on its own, is
	 * skipped in every fetched list, is the route destination and gets the first camera move.
	 */
	private CatOrPlace owner = null;
	private boolean showAll = false;
	/**
	 * Diagonal in inches; the thresholds 6.0, 6.5, 8.0, 9.0 and 10 used below choose icon scaling,
	 * label size, the ME icon size and the zoom level.
	 */
	private double screenSize = 0;
	/**
	 * Set once the camera has moved to the owner in listFetched; from then on the zoom helpers
	 * return early so later fetch results do not pull the camera away.
	 */
	private boolean zoomToOwnerDone = false;
    public static float FONT_SIZE_LARGE_DEVICE=28;
    public static float FONT_SIZE_LARGE_DEVICE_SMALL=24;
    
    /**
     * Working font sizes, rewritten in drawTextOnBitmap as the base sizes times the placemark's ls
     * factor, e.g. ls 0.8 gives 22.4 and 19.2.
     */
    public static float FONT_SIZE_LARGE_DEVICE_TOBEUSED=28;
    public static float FONT_SIZE_LARGE_DEVICE_SMALL_TOBEUSED=24;
	/**
	 * Written on the download thread in getBitmapFromUrl and read by the UI runnable that thread
	 * posts right afterwards.
	 */
	private BitmapDescriptor groundOverlayImage;
	
	/**
	 * The three marker timers are created in listFetched and bannerTimer in setUpBanners;
	 * onDestroy cancels all four.
	 */
	private Timer checkboxTimer,liveShipTimer,placemarkTimer,bannerTimer;
	/**
	 * Next list index each marker timer will add from; each tick advances it by 15. Static, so the
	 * value is shared by every instance.
	 */
	public static int CHECKBOX_ICONS_ADDED = 0,LIVE_SHIP_ICONS_ADDED = 0,PLACEMARK_ICONS_ADDED = 0;
	/**
	 * Intent extra keys read by loadExtras; a caller that omits one gets false or null for it.
	 */
	public static final String CATEGORY_OBJ = "CATEGORY_OBJ";
	public static final String SHOW_PATH = "SHOW_PATH";
	public static final String LIVE_SHIP = "LIVE_SHIP";
	public static final String POLYGON = "POLYGON";
	public static final String SHOW_ALL = "SHOW_ALL";
	private TextView distText, durText;
	private TableRow status; 
	private RelativeLayout topbar;
	public static LinearLayout ll_progress;
	/**
	 * Shown by createService and dismissed either by httpDistHandler when the route reply arrives
	 * or in createService's catch.
	 */
	private ProgressDialog itenaryDialog;
	/**
	 * Set false in drawOnMap when a fetch is started and true when it is skipped or when
	 * listFetched receives a non-empty list of that type.
	 */
	private boolean ALL_CHECKBOX_FETCHED = false,ALL_PLACEMARKS_FETCHED = false;
	private boolean LIVE_SHIP_FETCHED = false;
	/**
	 * Keyed by placemark name, the same string used as marker snippet, so setOnClicksForMarkers
	 * can map a tapped marker back to its item; cleared in drawOnMap.
	 */
	private Map<String,CatOrPlace> placemarksMap = new HashMap<String, CatOrPlace>();
	/**
	 * Static holder for the current route destination, written by createService just before the
	 * directions service is started.
	 */
	public static CatOrPlace actualForRoute;
	/**
	 * Route state: DRAW after onCreate, IN_PRGRESS when createService starts, NOT_DRAW when no
	 * location could be read (onLocationChanged then retries createService), DRAW_DONE once the
	 * service intent is about to be sent.
	 */
	DRAW_PATH draw_path;

	public enum DRAW_PATH {
		DRAW,IN_PRGRESS,NOT_DRAW,DRAW_DONE
	}
	
	//phone resolution
	public static final String Name = "phone_resolutions";
	SharedPreferences sharedpreferences;
	public static final String MyPREFERENCES = "MyPrefs" ;
	String phone_resolution = "";

	/**
	 * Its handleMessage is empty, so any message sent to this handler is consumed with no effect.
	 */
	public Handler listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	/**
	 * If Play services report a user-recoverable problem only the error dialog is shown; onResume
	 * later prepares the map and location client, but drawOnMap, the banners and the marker click
	 * listener are not set up by it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, otherwise the framework
		// throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_map_view);
		ll_progress = (LinearLayout)findViewById(R.id.ll_loadingView);
		if(checkGooglePlayServicesAvailable()){
			checkLocationProvidersAvailable();
			//memory optimization
			CommonUtil.clearMemoryAllocated();
			bannerImageView = (ImageView)findViewById(R.id.banner);
			bannerImageView2 = (ImageView)findViewById(R.id.banner2);
			bannerImageView.setOnClickListener(this);
			bannerImageView2.setOnClickListener(this);
			backBtn = (Button)findViewById(R.id.myImage);
			backBtn.setOnClickListener(this);
			settingBtn = (ImageView) findViewById(R.id.myBtn);
			settingBtn.setOnClickListener(this);
			status = (TableRow) findViewById(R.id.status);
			screenSize = CommonUtil.getScreenInches(this);
			distText = (TextView) findViewById(R.id.distanceVal);
			durText = (TextView) findViewById(R.id.durationVal);
			mapmenu = (TableLayout) findViewById(R.id.mapMenu);
			mapTitle = (TextView)findViewById(R.id.myText);
			mapmenu.setVisibility(View.INVISIBLE);
			// The resolution label stays empty when the key is absent, so only a stored "xhigh"
			// value changes the label size later.
			sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

			if (sharedpreferences.contains(Name))
			{
				phone_resolution = sharedpreferences.getString(Name, "");
			}
			topbar = (RelativeLayout)findViewById(R.id.table_head);
			
			if(CommonStateParams.LEAVE_CHECKFOR_PAID)
				topbar.setBackgroundResource(R.drawable.topbarultim);
	
			setUpLocationClientIfNeeded();
			// Connecting is asynchronous; location updates are requested in onConnected once the
			// client reports it is connected.
			mLocationClient.connect();
			draw_path = DRAW_PATH.DRAW;
			// The order matters: loadExtras sets owner and the flags drawOnMap reads, and
			// setUpMapIfNeeded must have produced mMap before markers, listeners and polygons use
			// it. Any exception here silently skips every remaining step.
			try{
				loadExtras();
				setUpMapIfNeeded();
				drawOnMap();
				// Only the two known app names move the camera; any other name leaves the default
				// camera.
				if(CommonStateParams.app_name.equalsIgnoreCase("pritetia")){
					zoomToPritetiaCenter();
				}
				else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno")){
					zoomToBelmeNoCenter();
				}
				setOnClicksForMarkers();
				setUpBanners();
				setupPolygons();
				//Set orientation for banners(Added one separate banner for landscape and one for portrait)
				setOrientationForBanners(getResources().getConfiguration().orientation);
			}catch(Exception e){}
		}
	}
	
	@SuppressLint("InlinedApi")
	boolean checkGooglePlayServicesAvailable() {
		  // Returns false only for a user-recoverable status, after queuing the dialog; success
		  // and non-recoverable codes both return true, so callers go on in those cases.
		  final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		  if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
			 showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
			  return false;
		   }
		return true;	
	}
	
	@SuppressLint("InlinedApi")
	void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
		   // Posted with runOnUiThread so the dialog is built and shown on the main thread
		   // whichever thread calls this method.
		   runOnUiThread(new Runnable() {
		   @Override
		       public void run() {
		    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode,
		     NewMapViewer.this,
		     PLAY_SERVICES_RESOLUTION_REQUEST);
		    if (dialog == null) {
		     Toast.makeText(NewMapViewer.this, "incompatible version of Google Play Services", Toast.LENGTH_LONG).show();
		    }
		    dialog.show();
		   }
		   });
	}
	
	/**
	 * Any orientation other than portrait or landscape leaves both banner containers as they were.
	 */
	private void setOrientationForBanners(int orientation) {
		if(orientation==Configuration.ORIENTATION_PORTRAIT){
			//Show the banner for portrait and hide the other
			((LinearLayout)findViewById(R.id.ll_bannerView_port)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.ll_bannerView_land)).setVisibility(View.GONE);
		} else if(orientation==Configuration.ORIENTATION_LANDSCAPE){
			//Show the banner for landscape and hide the other
			((LinearLayout)findViewById(R.id.ll_bannerView_land)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.ll_bannerView_port)).setVisibility(View.GONE);
		}
	}

	/**
	 * A tap looks the marker's snippet up in placemarksMap: live ships open
	 * ShipInformationActivity, other items go through PlacemarkOpenner, and unknown snippets do
	 * nothing. Returning false keeps the map's default handling, which centres the marker and
	 * shows its info window.
	 */
	private void setOnClicksForMarkers() {
		System.out.println("Inside on click!");
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				String markerval = marker.getSnippet();
				CatOrPlace cat = placemarksMap.get(markerval);
				if(cat!=null){
					if(cat.liveship){
						Intent myIntent = new Intent(NewMapViewer.this,
								ShipInformationActivity.class);
						myIntent.putExtra("Parent_OBJ", cat);
						startActivity(myIntent);
					}else
						new PlacemarkOpenner(NewMapViewer.this, cat,false).managePlaceMark();
				}
				return false;
			}
		});
	}

	private void setupPolygons() {
		if(polygon){
			// The fetched KML comes back through polygonKmlFetched, which adds a polygon or ground
			// overlay depending on its type.
			NewPolygonPlacemarkFetch task = new NewPolygonPlacemarkFetch(this,this,false,CommonStateParams.url);
			task.execute(1);
		}
	}

	private void loadExtras() {
		// With no extras every flag stays false, owner stays null and the title is left as laid
		// out; a missing boolean key reads as false.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			showAll = extras.getBoolean(SHOW_ALL);
			owner = (CatOrPlace)extras.get(CATEGORY_OBJ);
			showpath = extras.getBoolean(SHOW_PATH);
			liveship = extras.getBoolean(LIVE_SHIP);
			polygon = extras.getBoolean(POLYGON);
			if(owner!=null)
				mapTitle.setText(owner.getName());
			else{
				if(CommonStateParams.app_name.equalsIgnoreCase("pritetia")){
					if(CommonStateParams.LEAVE_CHECKFOR_PAID)
						mapTitle.setText("Pritetia Du Morbihan Island Ultimate");
					else
						mapTitle.setText("Pritetia Du Morbihan Island");
				}
				else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno")){
					if(CommonStateParams.LEAVE_CHECKFOR_PAID)
						mapTitle.setText("St Barth Island Ultimate");
					else
						mapTitle.setText("St Barth Island");
				}
			}
		}
	}

	private void setUpBanners() {
		// With no cached banners a fetch is started; its result reaches listFetched as
		// BANNER_TYPE, which stores the list and calls this method again so the else branch starts
		// the rotation. An empty result never comes back here.
		if(CommonStateParams.bannersList==null||CommonStateParams.bannersList.isEmpty()){
			// From API 11 AsyncTask.execute runs tasks one after another, so the thread pool
			// executor is used to let this fetch run beside the placemark fetches.
			if(Build.VERSION.SDK_INT>=11)
				new FetchBannerListTask(this, this,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
			else
				new FetchBannerListTask(this, this,false).execute(1);
		}
		else{
			startBanners();
			// Rotates every 8 seconds through MyTimer until onDestroy cancels it.
			bannerTimer = MyTimer.onTimeout(this,8*1000, Timer_Tick);
		}
	}

	/**
	 * Each timeout from MyTimer shows the next banner via startBanners.
	 */
	private Runnable Timer_Tick = new Runnable() {
		  public void run() {
			  startBanners();
		  }
	 };

	/**
	 * Position of the banner to show next; kept between calls so the rotation continues where it
	 * stopped.
	 */
	int bannerIndex = 0;
	/**
	 * Shows the banner at bannerIndex in both the portrait and landscape views and then advances
	 * the index, wrapping to 0 past the end. An expired banner is removed and nothing is shown on
	 * this call; with no banner left nothing is shown. A banner that fails to load is skipped for
	 * the next one, up to the end of the list.
	 */
	private void startBanners() {
		if(CommonStateParams.bannersList.isEmpty())
			return;
		// The list can shrink when expired banners are removed, so the index is wrapped before it
		// is used.
		if(bannerIndex>=CommonStateParams.bannersList.size())
			bannerIndex = 0;
		CatOrPlace cat = CommonStateParams.bannersList.get(bannerIndex);
		// Removing without advancing the index means the next call shows the banner that moved
		// into this slot.
		if (CatOrPlace.isDodOver(cat)) {
			CommonStateParams.bannersList.remove(cat);
		} else{
			try{
				// Screens of 6 inches or more use the "_large" resource variant of the banner;
				// smaller screens take the icon chosen by CatOrPlace.iconLogic.
				if (screenSize >= 6.0) {
					bannerImageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),android.R.anim.fade_in));
					ResDrawableLoader.loadBitmapInActualSize(AppUtil.getResourceIdForIcon(cat.Banner,this,"_large"), bannerImageView, this);
					bannerImageView2.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
					ResDrawableLoader.loadBitmapInActualSize(AppUtil.getResourceIdForIcon(cat.Banner,this,"_large"), bannerImageView2, this);
				} else {
					bannerImageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
					ResDrawableLoader.loadBitmapInActualSize(CatOrPlace.iconLogic(cat, this,""), bannerImageView, this);
					bannerImageView2.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
					ResDrawableLoader.loadBitmapInActualSize(CatOrPlace.iconLogic(cat, this,""), bannerImageView2, this);
				}
			}
			catch(Throwable ex){
				ex.printStackTrace();
				// Tries the following banner at once; the recursion stops at the end of the list,
				// and the next timer call wraps back to 0.
				bannerIndex++;
				if(bannerIndex<CommonStateParams.bannersList.size())
					startBanners();
				return;
			}
			// onClick reads this tag to open the banner's placemark when either banner view is
			// tapped.
			bannerImageView.setTag(new MyTransfer(MyTransfer.clickType.banner, cat));
			bannerImageView2.setTag(new MyTransfer(MyTransfer.clickType.banner, cat));
			bannerIndex++;
		}
	}
	
	private void drawOnMap() {
		// Clearing draw_already is what allows the same ids to be drawn again after mMap.clear
		// removed all markers.
		placemarksMap.clear();
		draw_already.clear();
		if (mMap != null) {
			mMap.clear();
		}
		// showAll fetches every placemark of the owner; without it the placemark fetch counts as
		// done.
		if (showAll) {
			ALL_PLACEMARKS_FETCHED = false;
			new FetchAllPlacemarkListTask(this, this, false, owner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,1);
		} else {
			ALL_PLACEMARKS_FETCHED = true;
		}
		// Normal mode fetches checkbox placemarks and live ships in parallel; route mode skips
		// both, marks them done, requests the route and draws only the owner.
		if (!showpath) {
			ALL_CHECKBOX_FETCHED = false;
			LIVE_SHIP_FETCHED = false;
			new FetchAllCheckboxPlacemarkListTask(this, this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
			new FetchLiveCheckboxPlacemarkListTask(this, this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
		} else {
			ALL_CHECKBOX_FETCHED = true;
			LIVE_SHIP_FETCHED = true;
			createService(owner, "", 0);
			mapmenu.setVisibility(View.VISIBLE);
			addToMap(owner);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(checkGooglePlayServicesAvailable()){
			setUpMapIfNeeded();
			setUpLocationClientIfNeeded();
			mLocationClient.connect();
		}
	}
	
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext(), this,  this); 
		}
	}

	private void setUpMapIfNeeded() {
		try {
			// The satellite setting is re-read from storage on every call, so a change saved
			// elsewhere takes effect on the next resume.
			CommonStateParams.MAP_SATELLITE =DBSaveManager.fetchBoolean("MAP_SATELLITE", false);
			// The compass is turned off only on calls where the map already existed; the first
			// call only fetches the map from the fragment.
			if (mMap == null) {
				mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			} else {
				if (CommonStateParams.MAP_SATELLITE) {
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				} else {
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				UiSettings setting = mMap.getUiSettings();
				setting.setCompassEnabled(false);
			}
			if(mMap!=null)
				mMap.setOnCameraChangeListener(this);
			if (CommonStateParams.MAP_SATELLITE){
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}else{
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			mMap.setIndoorEnabled(true);
		} catch (Exception e) {
		}
	}

	@Override
	public void listFetched(final List<CatOrPlace> listItems, int type) {
		try{
			if (owner != null) {
				addToMap(owner);
				if (!zoomToOwnerDone) {
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(owner.kmlBean.getDLatitude(),owner.kmlBean.getDLongitude()), 18));
				}
				zoomToOwnerDone = true;
			}
		}catch (Throwable t) {
			zoomToOwnerDone = false;
		}
		if (!listItems.isEmpty()) {
			switch (type) {
			case BANNER_TYPE:
				CommonStateParams.bannersList = listItems;
				setUpBanners();
				break;
			case ALL_CATEGORY_PLACEMARK_TYPE:
				ALL_PLACEMARKS_FETCHED = true;
				// Reset before scheduling, as the first run at delay 0 starts at once on the timer
				// thread.
				PLACEMARK_ICONS_ADDED = 0;
				// Every 3 seconds the timer adds the next 15 items, first run at once. With 40
				// items the ticks add 0–14, 15–29 and then 30–39, and the last tick cancels the
				// task. Only visible items or items with a special KML Uri are used; the owner is
				// skipped, and an item with a special Uri gets a polygon fetch instead of a
				// marker.
				placemarkTimer = new Timer();
				placemarkTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						final int start = PLACEMARK_ICONS_ADDED;
						PLACEMARK_ICONS_ADDED += 15;
						final int listsize = listItems.size();
						boolean flag = false;
						if (PLACEMARK_ICONS_ADDED >= listsize) {
							flag = true;
						}
						final int max = flag ? listsize : PLACEMARK_ICONS_ADDED;
						if (flag) {
							this.cancel();
						}
						for (int x = start; x < max; x++) {
							if(listItems.get(x).appMapVisible||!CommonUtil.isEmptyString(listItems.get(x).specialKmUri)){
								if(owner==null||!listItems.get(x).Id.equals(owner.Id)){
									if(!CommonUtil.isEmptyString(listItems.get(x).specialKmUri)){
										new NewPolygonPlacemarkFetch(NewMapViewer.this,NewMapViewer.this,false,listItems.get(x).specialKmUri).execute(1);
									}else
										addToMap(listItems.get(x));
								}
							}
						}
					}
				}, 0, 3000);
				// Both branches zoom the same way: on the user when the last fix lies inside the
				// app's rectangle, otherwise on the app's centre. The zoom helpers return early
				// once the owner zoom has been done.
				if(owner==null){
					if(myLatestLoc!=null){
						if(checkMyLocationInArea(listItems))
							zoomAroundMe();
						else{
							if(CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
								zoomToPritetiaCenter();
							else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
								zoomToBelmeNoCenter();
						}
					}else{
						if(CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
							zoomToPritetiaCenter();
						else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
							zoomToBelmeNoCenter();
					}
				}else{
					if(myLatestLoc!=null){
						if(checkMyLocationInArea(listItems))
							zoomAroundMe();
						else{
							if(CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
								zoomToPritetiaCenter();
							else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
								zoomToBelmeNoCenter();
						}
					}else{
						if(CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
							zoomToPritetiaCenter();
						else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
							zoomToBelmeNoCenter();
					}
				}
				break;
			case ALL_CHECKBOX_PLACEMARK_TYPE:
				ALL_CHECKBOX_FETCHED = true;
				// Case 2 counts in CHECKBOX_ICONS_ADDED and case 3 in LIVE_SHIP_ICONS_ADDED, so both
				// timers can run at once; each is reset before its timer starts.
				CHECKBOX_ICONS_ADDED = 0;
				checkboxTimer = new Timer();
				// Same batching as the placemark timer, 15 items every 3 seconds with the same
				// visibility, owner and special Uri rules.
				checkboxTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						final int start = CHECKBOX_ICONS_ADDED;
						CHECKBOX_ICONS_ADDED += 15;
						final int listsize = listItems.size();
						boolean flag = false;
						if (CHECKBOX_ICONS_ADDED >= listsize) {
							flag = true;
						}
						final int max = flag ? listsize : CHECKBOX_ICONS_ADDED;
						if (flag) {
							this.cancel();
						}
						for (int x = start; x < max; x++) {
							final CatOrPlace listItem = listItems.get(x);
							if(listItem.appMapVisible||!CommonUtil.isEmptyString(listItem.specialKmUri)){
								if(owner==null||!listItem.Id.equals(owner.Id)){
									if(!CommonUtil.isEmptyString(listItem.specialKmUri)){
										new NewPolygonPlacemarkFetch(NewMapViewer.this,NewMapViewer.this,false,listItem.specialKmUri).execute(1);
									}else
										addToMap(listItem);
								}
							}
						}
					}
				}, 0, 3000);
				// Only a map with no owner moves the camera for this list; with an owner the
				// checkbox result leaves it alone.
				if(owner==null){
					if(myLatestLoc!=null){
						if(checkMyLocationInArea(listItems))
							zoomAroundMe();
						else{
							if(CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
								zoomToPritetiaCenter();
							else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
								zoomToBelmeNoCenter();
						}
					}else{
						if(CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
							zoomToPritetiaCenter();
						else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
							zoomToBelmeNoCenter();
					}
				}
				break;
			case LIVE_CHECKBOX_PLACEMARK_TYPE:
				LIVE_SHIP_FETCHED = true;
				LIVE_SHIP_ICONS_ADDED = 0;
				liveShipTimer = new Timer();
				// Unlike the other two lists, every live ship except the owner is added, with no
				// visibility or Uri filter. Ticks are 30 seconds apart, so 40 ships take ticks at
				// 0, 30 and 60 seconds.
				liveShipTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						final int start = LIVE_SHIP_ICONS_ADDED;
						LIVE_SHIP_ICONS_ADDED += 15;
						final int listsize = listItems.size();
						boolean flag = false;
						if (LIVE_SHIP_ICONS_ADDED >= listsize) {
							flag = true;
						}
						final int max = flag ? listsize : LIVE_SHIP_ICONS_ADDED;
						if (flag) {
							this.cancel();
						}
						for (int x = start; x < max; x++) {
							final CatOrPlace listItem = listItems.get(x);
							if(owner==null||!listItem.Id.equals(owner.Id))
								addToMap(listItem);
						}
					}
				}, 0, 30000);
				// With no owner the user is zoomed on only when inside the app rectangle; with an
				// owner the centre helper is called, which does nothing once the owner zoom is
				// done.
				if(owner==null){
					if(myLatestLoc!=null&&checkMyLocationInArea(listItems))
						zoomAroundMe();
					else{
						if(CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
							zoomToPritetiaCenter();
						else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
							zoomToBelmeNoCenter();
					}
				}else{
					if(CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
						zoomToPritetiaCenter();
					else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
						zoomToBelmeNoCenter();
				}
				break;
			}
		}
	}
	private synchronized void addToMap(CatOrPlace listItem) {
		if(listItem!=null){
			// Keyed by name, which is also the marker snippet, so the marker click lookup finds
			// it. Two placemarks with the same name keep only the last one. Synchronized, as the
			// timer threads add at once.
			placemarksMap.put(listItem.getName(), listItem);
			// A failure for one item is logged and does not stop the rest of the batch.
			try{
				addMarkers(listItem);
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	public void showPath() {
		// Starts the route request and shows the distance menu, as route mode in drawOnMap does,
		// but adds no marker.
		if (showpath) {
			createService(owner, "", 0);
			mapmenu.setVisibility(View.VISIBLE);
		}
	}

	public void polygonKmlFetched(KMLPolygonBean kmlPolygonBean) {
		// KML type 0 with coordinates becomes a filled polygon, type 1 a ground overlay; any other
		// type or a null bean is ignored.
		if (kmlPolygonBean != null) {
			if (kmlPolygonBean.type == 0 && !CommonUtil.isEmptyString(kmlPolygonBean.coordinates))
				addPolyGon(kmlPolygonBean);
			else if (kmlPolygonBean.type == 1) {
				drawGroundOverlay(kmlPolygonBean);
			}
		}
	
	}

	private void drawGroundOverlay(KMLPolygonBean kmlPolygonBean) {
		// Exceptions thrown while starting the download are ignored; errors inside the download
		// thread are only logged.
		try{
			getBitmapFromUrl(kmlPolygonBean);
		}catch(Throwable t){}
	}

	/**
	 * Downloads the image at href on a new thread, decodes it and posts a runnable to the main
	 * thread that places it between the south-west and north-east corners at 50% transparency. The
	 * stream is closed in finally whether or not decoding worked.
	 */
	private void getBitmapFromUrl(final KMLPolygonBean kmlPolygonBean) throws MalformedURLException, IOException {
		Thread t = new Thread() {
			public void run() {
				InputStream input = null;
				try {
					URL url = new URL(kmlPolygonBean.href);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestProperty("User-agent", "Mozilla/4.0");
					connection.connect();
					input = connection.getInputStream();
					groundOverlayImage = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(input));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// LatLngBounds takes the south-west corner first and the north-east
							// corner second, so south/west and north/east are paired in that
							// order.
							LatLngBounds overlayBounds = new LatLngBounds(new LatLng(Double.parseDouble(kmlPolygonBean.south), Double.parseDouble(kmlPolygonBean.west)),
									new LatLng(Double.parseDouble(kmlPolygonBean.north), Double.parseDouble(kmlPolygonBean.east)));
							GroundOverlayOptions overlayOptions = new GroundOverlayOptions().image(groundOverlayImage).positionFromBounds(overlayBounds).transparency(0.5f);
							mMap.addGroundOverlay(overlayOptions);
						}
					});
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if(input!=null){
						try{
							input.close();
						}catch (Throwable t) {}
						input = null;
					}
				}

			}
		};
		t.start();
	}

	@Override
	public void onLowMemory() {
		// Asks for finalization and garbage collection before the framework's own low-memory
		// handling runs.
		try {
			System.runFinalization();
			Runtime.getRuntime().gc();
			System.gc();
		} catch (Exception e) {
		}
		super.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		// The marker and banner timers keep running and holding this activity unless they are
		// cancelled here.
		if (checkboxTimer != null)
			checkboxTimer.cancel();
		if (liveShipTimer != null)
			liveShipTimer.cancel();
		if (placemarkTimer != null)
			placemarkTimer.cancel();
		if (bannerTimer != null)
			bannerTimer.cancel();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Holds the options of the marker most recently built; each one is handed to handler inside
	 * its own message right after being created.
	 */
	private MarkerOptions markerOption;
	/**
	 * Ids already given a marker; a second addMarkers call for the same id is ignored until
	 * drawOnMap clears the list.
	 */
	ArrayList<String> draw_already = new ArrayList<String>();
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; it adds the
	 * marker in msg.obj and opens its info window, ignoring failures. The map shows one info
	 * window at a time, so the marker added last keeps its window open.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			try {
				mMap.addMarker((MarkerOptions) msg.obj).showInfoWindow();
			} catch (final Throwable e) {
			}
			super.handleMessage(msg);
		}
	};
	
	private void addMarkers(final CatOrPlace cat) {
			// Items without a name get no marker, as the name is both the label and the snippet
			// placemarksMap is keyed by.
			if (cat.getName() != null && cat.getName().length() != 0) {
	  				String markerText = cat.getName();
					final double lat = cat.kmlBean.getLatitude();
					final double lon = cat.kmlBean.getLongitude();
					final int iconResId = CatOrPlace.iconLogic(cat, this,"");
					// The icon is decoded at a sampled size near 35 by 35 to keep memory low
					// before drawTextOnBitmap rescales it.
					Bitmap bitmap = ImageLoader.decodeSampledBitmapFromResource(getResources(), iconResId, 35, 35);
					if(cat.lsNotPresent)
					markerText = "";
	
					String lat_s = lat+"";
					// The longitude is shifted by 0.00008, and both values go through
					// Float.parseFloat, which keeps about seven significant digits: a latitude
					// such as 17.89772799 ends up near 17.897728.
					String lon_s = (lon + 0.00008f)+"";
					try{
					// The id is recorded before the bitmap is built, so an item whose bitmap fails
					// stays marked as drawn.
					if (!draw_already.contains(cat.getiD())) {
						draw_already.add(cat.getiD());
						markerOption = new MarkerOptions().snippet(cat.getName()).position(new LatLng(Float.parseFloat(lat_s), Float.parseFloat(lon_s)))
								.icon(BitmapDescriptorFactory.fromBitmap(drawTextOnBitmap(bitmap, markerText,cat)));
						
						// Posting to handler puts addMarker on the main thread even when this runs
						// on a timer thread.
						final Message message = handler.obtainMessage(1, markerOption);
						handler.sendMessage(message);
					}
				}catch(Exception e){}
			}
	}

	/**
	 * Request code handed to the Play services error dialog for its resolution activity.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 69;
	/**
	 * Asks for high-accuracy updates as often as every 100 ms, but only after the device has moved
	 * at least 15 metres.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
	         .setInterval(100)
	         .setFastestInterval(100)
	         .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
	         .setSmallestDisplacement(15);
	/**
	 * Target bitmap for the labelled icon; replaced on every drawTextOnBitmap call that draws a
	 * label.
	 */
	private Bitmap textBitmap = null;
	/**
	 * Set after a route is drawn; the next call to a centre-zoom helper only clears it, so the
	 * camera stays on the route.
	 */
	private static boolean zoomToItenary = false;
	/**
	 * Static text log to which createService appends each route destination's name; it keeps
	 * growing across instances.
	 */
	public static String trc  = "";
	/**
	 * Replaced on every location update after the old marker is removed.
	 */
	private Marker myLocationMarker;
	
	/**
	 * Normalises the icon size, scales it by the placemark's icon factor is, and when the label
	 * factor ls is above 0.1 draws the name centred above the icon on a new bitmap. Returns the
	 * scaled icon alone when there is no label.
	 */
	private Bitmap drawTextOnBitmap(Bitmap bitmap, String title,CatOrPlace cat) throws Exception{
		
		try {
			title = title.trim();
			int height_icon = bitmap.getHeight();
			int width_icon = bitmap.getWidth();
			// Large screens turn icons wider than 70 px into 80 by 45; after that, exactly 70 by
			// 70 icons become 45 by 45.
			if (screenSize >= 6.0&&width_icon>70) {
				bitmap = Bitmap.createScaledBitmap(bitmap, 80, 45, true);
			}
			height_icon = bitmap.getHeight();
			width_icon = bitmap.getWidth();
			if(height_icon==70&&width_icon==70){
				bitmap = Bitmap.createScaledBitmap(bitmap, 45, 45, true);
			}
			// A factor above 0.1 other than 1 is reduced by 0.05 on large screens or 0.1 on small
			// ones, and written back into the bean, so drawing the same placemark again starts
			// from the reduced value (0.8, then 0.7, then 0.6 on a small screen).
			if(cat!=null){
				if(cat.kmlBean.is>0.1f){
					if (screenSize >= 6.0) {
						if(cat.kmlBean.is!=1)
							cat.kmlBean.is = cat.kmlBean.is - 0.05; 
					} else {
						if(cat.kmlBean.is!=1)
							cat.kmlBean.is = cat.kmlBean.is - 0.1;
					}
				}
				else
				{
					// Factors of 0.1 or less become 0.9 icon and 0.8 label for live ships, and 0
					// for other items.
					if(cat.liveship){
						cat.kmlBean.is = 0.9;
						cat.kmlBean.ls =0.8;
					}
					else
						cat.kmlBean.is = 0.0;
				}
			}
			
		} catch(Throwable t) {				
		}
		// A 45 by 45 icon with factor 0.7 becomes 31 by 31, as the cast truncates 31.5. A factor
		// of 0 asks for a 0 by 0 bitmap, which createScaledBitmap rejects with an exception;
		// addMarkers catches it and no marker is added.
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * cat.kmlBean.is), (int)(bitmap.getHeight() * cat.kmlBean.is), false);
		
		try {
			//do font changes
			if(cat.kmlBean!=null&&cat.kmlBean.ls>0.1f){
				FONT_SIZE_LARGE_DEVICE_TOBEUSED = (float)(FONT_SIZE_LARGE_DEVICE*cat.kmlBean.ls);
				FONT_SIZE_LARGE_DEVICE_SMALL_TOBEUSED = (float)(FONT_SIZE_LARGE_DEVICE_SMALL*cat.kmlBean.ls);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		// Only a label factor above 0.1 draws text; otherwise the scaled icon is returned as it
		// is.
		if (cat.kmlBean.ls>0.1f) {
			final Paint textPaint = new Paint();
			textPaint.setLinearText(true);
			Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
			textPaint.setTypeface(font);
			try{
	            // set the text color
            	if(CatOrPlace.mapTextColorLogic(cat,this)==0){
            		if(CommonStateParams.MAP_SATELLITE)
            			 textPaint.setColor(Color.WHITE);
            		else
            		   textPaint.setColor(Color.BLACK);
            	}
            	else
	               textPaint.setColor(CatOrPlace.mapTextColorLogic(cat,this));
			}catch(Exception e){}
            textPaint.setTextAlign(Paint.Align.CENTER);
           
            // 6.5 to under 10 inches use 80% of the large size (28 becomes 22.4 at ls 1), 10
            // inches and up the large size minus 5, smaller screens the small size, plus 20 when
            // the stored resolution is "xhigh".
            if (screenSize >= 6.5) {
            	if(screenSize>=6.5&&screenSize<10)
            		textPaint.setTextSize(FONT_SIZE_LARGE_DEVICE_TOBEUSED-((FONT_SIZE_LARGE_DEVICE_TOBEUSED*2.0f)/10.0f));
            	else
            		textPaint.setTextSize(FONT_SIZE_LARGE_DEVICE_TOBEUSED-5);
            } else {
            	if(phone_resolution.equalsIgnoreCase("xhigh"))
            		textPaint.setTextSize(FONT_SIZE_LARGE_DEVICE_SMALL_TOBEUSED+20);
                else	
            		textPaint.setTextSize(FONT_SIZE_LARGE_DEVICE_SMALL_TOBEUSED);
            }
            //  now measure the full width of the text
            Rect txtBounds = new Rect();
            textPaint.getTextBounds(title, 0, title.length(), txtBounds);
            
            int height_icon = bitmap.getHeight();
            int width_icon = bitmap.getWidth();
            // The canvas is as wide as the wider of icon and text and as tall as both plus margin
            // and 2. A 31 by 31 icon with 60 by 14 text gives 60 by 50, with the icon drawn at x
            // 14, y 17.
            int bitmap_width = width_icon;
            
            if(txtBounds.width()>width_icon)
            	width_icon = txtBounds.width();
            int height = height_icon + txtBounds.height() + TITLE_MARGIN + 2;
            
            float start_x =0,start_y = 0,start_title_x = 0;
            if(txtBounds.width()>bitmap_width)
              start_x = (txtBounds.width()-bitmap_width)/2;
            start_y = txtBounds.height() + TITLE_MARGIN;
            if(txtBounds.width()>bitmap_width)
            	start_title_x = 0;
            else
            	start_title_x = (bitmap_width - txtBounds.width())/2;
            try{
            	textBitmap = null;
                textBitmap = Bitmap.createBitmap(width_icon, height, Bitmap.Config.ARGB_8888);	
            }catch(Throwable e){e.printStackTrace();}
                // now create the canvas
                final Canvas canvas = new Canvas(textBitmap);
                // for some canvas reason, we have to redraw the icon on the canvas, not the best practice, but works.
                final Paint cPaint = new Paint();
                cPaint.setDither(true);
                canvas.drawBitmap(bitmap, start_x , start_y, cPaint);
                // now draw the text, ideally the background color of the text could be draw here, to give a nice look
                canvas.drawText(title, start_title_x, 0, cPaint);
                
                
                // With centre alignment x is the middle of the canvas, and a baseline at the text
                // height puts the name in the strip above the icon.
                canvas.drawText(title, width_icon / 2, txtBounds.height(), textPaint);
                bitmap = textBitmap;
		}
		
		return bitmap;
	}

	/**
	 * Fits the camera to the smallest box around all points with 50 px padding; it needs at least
	 * two points and does nothing once the owner zoom is done. The Integer limits used as starting
	 * extremes lie beyond any latitude or longitude, so the first point replaces them.
	 */
	private void zoomToClusture(final List<CatOrPlace> pointsList) {
		if (zoomToOwnerDone)
			return;
		if (pointsList.size() < 2)
			return;
		System.out.println("ZOOM AROUND CLUSTURE CALLED!");
		double maxLat = Integer.MIN_VALUE;
		double minLat = Integer.MAX_VALUE;
		double minLon = Integer.MAX_VALUE;
		double maxLon = Integer.MIN_VALUE;
		for (CatOrPlace point : pointsList) {
				maxLat = Math.max(Double.parseDouble(point.kmlBean.latitude), maxLat);
				minLat = Math.min(Double.parseDouble(point.kmlBean.latitude), minLat);
				maxLon = Math.max(Double.parseDouble(point.kmlBean.longitude), maxLon);
				minLon = Math.min(Double.parseDouble(point.kmlBean.longitude), minLon);
		}
		final LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(maxLat, maxLon)).include(new LatLng(minLat, minLon)).build();
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
	}

	/**
	 * With an owner the camera goes to the owner at zoom 15; otherwise to the last fix at zoom 15.
	 * Failures, such as no fix yet, are only logged.
	 */
	private void zoomAroundMe() {
		if (zoomToOwnerDone)
			return;
		try {
			if (owner != null) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(owner.kmlBean.getDLatitude(), owner.kmlBean.getDLongitude()), 15));
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			final double lat = myLatestLoc.getLatitude();
			final double lon = myLatestLoc.getLongitude();
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tests whether the last known location is within the app's fixed rectangle. For an app_name
	 * other than pritetia or belmeno, bounds stays null.
	 */
	private boolean checkMyLocationInArea(List<CatOrPlace> listFetched) {
		LatLngBounds bounds = null;
		if (CommonStateParams.app_name.equalsIgnoreCase("pritetia")) {
			bounds = new LatLngBounds.Builder().include(new LatLng(47.742733, -3.182801)).include(new LatLng(47.498387,-2.414495)).build();
		} else if (CommonStateParams.app_name.equalsIgnoreCase("belmeno")) {
			bounds = new LatLngBounds.Builder().include(new LatLng(17.929641,-62.873434))
					.include(new LatLng(17.876895,-62.788706)).build();
		}
		// The builder makes the smallest box holding both corners, so the order of the two points
		// does not matter.
		return bounds.contains(new LatLng(myLatestLoc.getLatitude(),myLatestLoc.getLongitude()));
	}

	/**
	 * A pending route flag is cleared instead of moving the camera. This helper handles both app
	 * names; the "Pritetia" test uses equalsIgnoreCase, so it matches the same name as elsewhere,
	 * and any other name does not move the camera.
	 */
	private void zoomToBelmeNoCenter() {
		if (zoomToItenary) {
			zoomToItenary = false;
		} else {
			if (zoomToOwnerDone)
				return;
			int zoom = 12;
			// Screens from 6.5 to 8 inches use 13, larger screens 14 and smaller ones 12. Pritetia
			// uses the same steps shifted down by 3.
			if (screenSize >= 6.5 && screenSize <= 8.0) {
				zoom = 13;
			} else if (screenSize >= 6.5) {
				zoom = 14;
			} else {
				zoom = 12;
			}
			if (CommonStateParams.app_name.equalsIgnoreCase("Pritetia")) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.58301031, -2.844085693), zoom));
			} else if (CommonStateParams.app_name.equalsIgnoreCase("belmeno")) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(17.89772799, -62.83029556), zoom));
			}
		}
	}

	@Override
	public void listFetched(List<CatOrPlace> listItems) {
		listFetched(listItems, DEFAULT);
	}

	@Override
	public void onClick(View v) {
		// Back finishes the activity and settings opens OldSettingsActivity; other views are
		// handled through their MyTransfer tag, and a view without a usable tag is ignored by the
		// catch.
		switch(v.getId()){
		case R.id.myImage:
			killActivity();
			break;
		case R.id.myBtn:
			startActivity(new Intent(this,OldSettingsActivity.class));
			break;
		default:
			try{
				MyTransfer tr = (MyTransfer)v.getTag();
	    		MyTransfer.clickType ct = tr.clickTipus;
	    		// A poi tag closes the map; a banner tag opens that banner's placemark through
	    		// PlacemarkOpenner.
	    		if(ct==MyTransfer.clickType.poi)
					finish();
			    else if(ct==MyTransfer.clickType.banner)
			    	new PlacemarkOpenner(this, (CatOrPlace)tr.obj,true).managePlaceMark();
			    }catch(Exception e){}
		}
	}
	
	/**
	 * Finishes first, then asks for finalization and garbage collection.
	 */
	private void killActivity(){
		finish();
		try {
			System.runFinalization();
			Runtime.getRuntime().gc();
			System.gc();
		} catch (Exception e) {}
	}

	@Override
	public void onBackPressed(){
		killActivity();
    }
	
	/**
	 * Shows a progress dialog, makes sure a location is known, builds a directions URL from
	 * myLatestLoc to gp and starts DistanceArrayItem as a service. Its reply arrives through the
	 * Messenger wrapping httpDistHandler.
	 */
	public void createService(CatOrPlace gp, String extra, int index) {
		itenaryDialog = new ProgressDialog(NewMapViewer.this);
		itenaryDialog.setTitle("Loading");
		itenaryDialog.setMessage("Please wait..");
		itenaryDialog.show();
		draw_path = DRAW_PATH.IN_PRGRESS;
		try {
			// With no fix yet this block cannot fill myLatestLoc and ends in NOT_DRAW; the URL
			// step below then fails into the catch, which closes the dialog without an alert, and
			// onLocationChanged calls this method again on the next fix.
			if (myLatestLoc == null) {
				try{
					mLocationClient.requestLocationUpdates(REQUEST, this);
					myLatestLoc.setLatitude(mLocationClient.getLastLocation().getLatitude());
					myLatestLoc.setLongitude(mLocationClient.getLastLocation().getLongitude());
					}catch(Exception e){
						draw_path = DRAW_PATH.NOT_DRAW;
					}
				}
			Intent i = new Intent(this,DistanceArrayItem.class);
			actualForRoute = gp;
			trc = trc+"Start Service for: "+gp.getName()+"\r\n";
			// The query asks for the route from the current fix to the placemark in metric units.
			String url = "http://maps.googleapis.com/maps/api/directions/xml?origin=" + myLatestLoc.getLatitude() + "," + myLatestLoc.getLongitude() + "&destination="+ gp.kmlBean.getDLatitude() + "," + gp.kmlBean.getDLongitude() + "&sensor=false&units=metric";
			System.out.println("url "+url);
			i.setData(Uri.parse(url));
			i.putExtra("ext", extra);
			i.putExtra("index", index);
			i.putExtra("homeLat", myLatestLoc.getLatitude());
			i.putExtra("homeLon", myLatestLoc.getLongitude());
			try{
				CommonUtil.appendToLogFileForIteneary("homeLat is: "+myLatestLoc.getLatitude()+" homeLon: "+myLatestLoc.getLongitude()+"URL is : "+url+"\n",this.getApplicationContext());
			}catch(Throwable t){
				t.printStackTrace();
				CommonUtil.appendToLogFileForIteneary("GOT Throwable and homeLat is: "+myLatestLoc.getLatitude()+" , homeLon: "+myLatestLoc.getLongitude() +" exception is: "+t.toString()+ "URL is : "+url+"\n",this.getApplicationContext());
			}
			i.putExtra("endLat", gp.kmlBean.getDLatitude());
			i.putExtra("endLong", gp.kmlBean.getDLongitude());
			// The Messenger lets the service send its result back to httpDistHandler on the main
			// thread.
			i.putExtra("com.belmeno.EXTRA_MESSENGER", new Messenger(httpDistHandler));
			draw_path = DRAW_PATH.DRAW_DONE;
			startService(i);
		} catch (Throwable e) {
			itenaryDialog.dismiss();
			// The alert appears only for failures other than the missing-location case, which is
			// retried silently.
			if(!draw_path.equals(DRAW_PATH.NOT_DRAW)){
				alert("", "Unable to calculate your location.\nPlease try again later.");
				mapmenu.setVisibility(View.GONE);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread when the service replies: no result or an empty point list gives an
	 * alert, a centre zoom and a hidden menu; otherwise the route is drawn.
	 */
	private Handler httpDistHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			itenaryDialog.dismiss();
			DistanceArrayItem dai = (DistanceArrayItem) msg.obj;
			if (dai == null||dai.geopontList==null||dai.geopontList.size()==0) {
				alert("Route", "Unable to calculate route on google.");
				if(CommonStateParams.app_name.equalsIgnoreCase("pritetia"))
					zoomToPritetiaCenter();
				else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno"))
					zoomToBelmeNoCenter();
				mapmenu.setVisibility(View.GONE);
			} else {
				drawPath(dai);
			}
		}
	};

	/**
	 * Route points arrive as integer micro-degrees, so 47583010 becomes 47.58301. The owner's own
	 * coordinate is appended so the line ends on the placemark. The camera is fitted to
	 * DistanceArrayItem.routeBounds and then animated one zoom level out for a margin.
	 */
	private void drawPath(DistanceArrayItem dai) {
		ArrayList<LatLng> latLngArr = new ArrayList<LatLng>();
		for (int x = 0; x < dai.geopontList.size(); x++) {
			final double latitude = dai.geopontList.get(x).getLatitudeE6() / 1e6;
			final double longitude = dai.geopontList.get(x).getLongitudeE6() / 1e6;
			latLngArr.add(new LatLng(latitude, longitude));
		}
		latLngArr.add(new LatLng(owner.kmlBean.getDLatitude(),owner.kmlBean.getDLongitude()));
		mMap.addPolyline(new PolylineOptions().addAll(latLngArr).color(Color.BLUE).width(4));
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(DistanceArrayItem.routeBounds,0));
		float zoom = mMap.getCameraPosition().zoom;
		mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom-1));
		// Stops the next centre-zoom call from moving the camera away from the route.
		zoomToItenary = true;
		distText.setText(dai.distance);
		durText.setText(dai.duration);
		status.setVisibility(View.VISIBLE);
	}

	public void alert(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void addPolyGon(KMLPolygonBean kmlPolygonBean) {
		// polyColor is read as 8 hex digits, so parseColor treats it as AARRGGBB. KML stores
		// colours as aabbggrr, so the values named R and B are really blue and red, and argb(A, B,
		// G, R) puts them back: "7f0000ff" gives half-transparent red.
		int color = Color.parseColor("#"+kmlPolygonBean.polyColor);
		String coords = kmlPolygonBean.coordinates.replace("\n", "");
		coords = coords.replace("\t", "");
		// Points are space-separated "lon,lat[,alt]" tuples once newlines and tabs are gone; a
		// token that does not parse becomes the first point, or 0,0 when the first token itself
		// fails.
		String[] split = coords.split(" ");
		final int size = split.length;
		int A = (color >> 24) & 0xff; 
		int R = (color >> 16) & 0xff; 
		int G = (color >>  8) & 0xff; 
		int B = (color >>  0) & 0xff;
		LatLng firstPoints = convertStringToCoordinates(split[0],new LatLng(0, 0));
		List<LatLng> points = new ArrayList<LatLng>();
		for (int x = 0; x < size; x++) {
			points.add(convertStringToCoordinates(split[x],firstPoints));
		}
		PolygonOptions polygonOptions = new PolygonOptions().addAll(points).fillColor(Color.argb(A, B, G, R)).strokeWidth(1); 
		mMap.addPolygon(polygonOptions);
	}

	/**
	 * KML lists longitude before latitude, so "-2.84,47.58,0" becomes LatLng(47.58, -2.84).
	 * Reassigning firstPoint only changes the local copy; the caller keeps its own first point.
	 */
	private LatLng convertStringToCoordinates(String coordinate, LatLng firstPoint) {
		String[] parts = coordinate.split(",");
		double lat = 0,lon = 0;
		try{
			lat = Double.parseDouble(parts[1]);
			lon = Double.parseDouble(parts[0]);
		}catch (Throwable t) {
			return firstPoint;
		}
		firstPoint = new LatLng(lat, lon);
		return firstPoint;
	}

	@Override
	public void onLocationChanged(Location location) {
		System.out.println("ON LOC CHANGED CALLED!");
		myLatestLoc = new Location(location);
		try{
			myLocationMarker.remove();
		}catch(Exception e){}
		try {
			// The ME marker is drawn only while the location client is connected.
			if (mLocationClient != null && mLocationClient.isConnected()) {
				Bitmap btmp = null;
				try{
					Bitmap bitmap = ImageLoader.decodeSampledBitmapFromResource(this.getResources(), R.drawable.www_vr_map_me, 7, 7);
					// 6.5 to 9 inches use a 22 px icon (9.0 itself still gets 22), larger screens
					// 30 px, smaller screens 45 px for the "xhigh" resolution in CommonStateParams
					// and 22 px otherwise.
					if (screenSize >= 6.5 && screenSize <= 9.0) {
						btmp = Bitmap.createScaledBitmap(bitmap, 22, 22,false);
					} else if (screenSize >= 9.0) {
						btmp = Bitmap.createScaledBitmap(bitmap,30, 30, false);
					} else {
						if (CommonStateParams.phone_resolution.equalsIgnoreCase("xhigh")) {
							btmp = Bitmap.createScaledBitmap(bitmap,45, 45, false);
						} else {
							btmp = Bitmap.createScaledBitmap(bitmap,22, 22, false);
						}
					}	
				}catch(Exception e){}
				try{
					myLocationMarker = mMap.addMarker(new MarkerOptions().title("ME").position(new LatLng(location.getLatitude(), location.getLongitude())).snippet("ME").icon(BitmapDescriptorFactory.fromBitmap(btmp)).draggable(true));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(draw_path.equals(DRAW_PATH.NOT_DRAW)){
				createService(owner, "", 0);
			}
		} catch (Exception e) {}
	}

	@Override
	protected void onPause() {
		// Disconnecting stops the updates; onResume connects again and onConnected requests them
		// anew.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		super.onPause();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	private void showMe() {
		if (mLocationClient != null && mLocationClient.isConnected()) {
			Location currentLocation = mLocationClient.getLastLocation();
			myLocationMarker = mMap.addMarker(new MarkerOptions().title("ME"));
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Updates are requested on every connect, because onPause disconnects the client and with
		// it the requested updates.
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}

	@Override
	public void onDisconnected() {
	}


	@Override
	public void onCameraChange(CameraPosition camera) {
		// Caps the zoom: above 20, e.g. 20.5, the camera steps out one level to 19.5; that move
		// fires this callback again, which then passes.
		float max = 20.f;
		if(camera.zoom>max){
			mMap.moveCamera(CameraUpdateFactory.zoomOut());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
	    super.onConfigurationChanged(newConfig);
	    // Checks the orientation of the screen and shows the matching banner
	    if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			setOrientationForBanners(newConfig.orientation);
	    }
	    else if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
	    	setOrientationForBanners(newConfig.orientation);
	    }
	}
	
	/**
	 * Created once in setUpLocationClientIfNeeded with this activity as both connection and
	 * failure listener.
	 */
	private LocationClient mLocationClient;

	/**
	 * Warns when neither the GPS nor the network provider is enabled and offers to open the system
	 * location settings; a provider check that throws counts as disabled.
	 */
	private void checkLocationProvidersAvailable() {
		LocationManager lm = null;
		boolean gps_enabled = false, network_enabled = false;
		if (lm == null)
			lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		if (!gps_enabled && !network_enabled) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Info");
			dialog.setMessage("GPS network/Location Services are not enabled.");
			dialog.setPositiveButton("Open Settings",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface paramDialogInterface,int paramInt) {
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					NewMapViewer.this.startActivity(myIntent);
				}
			});
			dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Same steps as zoomToBelmeNoCenter, three zoom levels lower and always at its own fixed
	 * centre: a 7-inch screen gets zoom 10.
	 */
	private void zoomToPritetiaCenter() {
		if (zoomToItenary) {
			zoomToItenary = false;
		} else {
			if (zoomToOwnerDone)
				return;
			int zoom = 9;
			if (screenSize >= 6.5 && screenSize <= 8.0) {
				zoom = 10;
			} else if (screenSize >= 6.5) {
				zoom = 11;
			} else {
				zoom = 9;
			}
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.58301031, -2.844085693), zoom));

		}
	}
}
