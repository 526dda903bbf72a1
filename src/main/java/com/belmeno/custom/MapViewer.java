/*
 * Shows a map screen for one category or place passed in the launching intent, surrounded by
 * placemarks that background fetch tasks deliver back through listFetched. onCreate reads the
 * extras, centers the camera on a start point, then either draws the owner place and locks the
 * zoom on it, or starts the placemark fetches. Each fetched item becomes its own marker overlay
 * and may widen a min/max box in microdegrees, which zoomAndPan uses to center and zoom. Route
 * requests start a service with a directions URL and a Messenger, whose reply is drawn by
 * httpDistHandler. A banner rotates through the shared list in CommonStateParams, driven by
 * Timer_Tick.
 */
package com.belmeno.custom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.pritetia.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.belmeno.CatOrPlace;
import com.belmeno.DirectionOverlay;
import com.belmeno.DistanceArrayItem;
import com.belmeno.LocationAndDirection;
import com.belmeno.MyTimer;
import com.belmeno.MyTransfer;
import com.belmeno.OldSettingsActivity;
import com.belmeno.beans.KMLPolygonBean;
import com.belmeno.common.AppUtil;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;
import com.belmeno.config.PlacemarkOpenner;
import com.belmeno.db.FetchAllCheckboxPlacemarkListTask;
import com.belmeno.db.FetchAllPlacemarkListTask;
import com.belmeno.db.FetchBannerListTask;
import com.belmeno.db.FetchLiveCheckboxPlacemarkListTask;
import com.belmeno.db.PolygonPlacemarkFetch;
import com.belmeno.imagememory.ResDrawableLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own buttons, map and banner, and as the DBFetchListener
 * passed to every fetch task started here.
 */
public class MapViewer extends MapActivity  implements View.OnClickListener, 
	DBFetchListener{


	/**
	 * Static and assigned in onCreate from the layout; all overlay, zoom and camera work in this
	 * class goes through it.
	 */
	public static CustomMapView map; 
	private static boolean bogus = true;
	/**
	 * The four bounds start at the opposite extremes, so the first point added sets both min and
	 * max; zoomAndPan reads untouched values as "no point added yet".
	 */
	private int minLatitude = Integer.MAX_VALUE;  
	private int minLongitude = Integer.MAX_VALUE;  
	private int maxLatitude = Integer.MIN_VALUE;  
	private int maxLongitude = Integer.MIN_VALUE; 

	/**
	 * From the SHOW_PATH extra: when true, each marker added requests a route to owner, and the
	 * checkbox placemark fetches are skipped.
	 */
	private boolean showpath =false;
	/**
	 * From the LIVE_SHIP extra; it only picks zoom 15 instead of 20 for the single-place zoom in
	 * zoomAndPan.
	 */
	private boolean liveship =false;
	private boolean polygon=false;
	/**
	 * The CATEGORY_OBJ extra; when null only the fetched placemarks fill the map, otherwise it is
	 * excluded from the checkbox lists so it is not drawn twice.
	 */
	private CatOrPlace owner =null;

	private List<CatOrPlace> lstowner =null;

	
	/**
	 * Counts "next" route replies and feeds the progress dialog.
	 */
	int httpIncr = 0;
	
	
	public CatOrPlace selectedMapPoint = null;
	
	
	TextView distText, durText;
	ImageButton meBtn, routeBtn;
	ProgressDialog pb;
	RadioButton alpha, proxi;
	LocationAndDirection ld;
	
	TableLayout mapmenu;
	
	
	Messenger messenger;
	
	TableLayout parent;
	
	public static final String SHOW_ALL = "SHOW_ALL";
	public static final String SHOW_PATH = "SHOW_PATH";
	public static final String LIVE_SHIP = "LIVE_SHIP";
	public static final String POLYGON = "POLYGON";
	public static final String CATEGORY_OBJ = "CATEGORY_OBJ";
	
	
	/**
	 * When true, showMap does not draw the owner itself and allplacemark fetches all placemarks
	 * for it instead.
	 */
	private boolean showAll = false;
	
	/**
	 * Set once the owner has been zoomed to; from then on zoomAndPan does nothing, so later fetch
	 * results cannot move the camera away.
	 */
	private boolean finalizeAndCallZoom = false;
	
	/**
	 * Screen size in inches: 6 or more selects the large banner image, and it is also passed to
	 * each marker overlay.
	 */
	private double screenSize =0.0;

	private TextView titleOfPage;

	private Button backBtn;

	private ImageView bannerImageView;
	TableRow status;


	/**
	 * Handed to MyTimer.onTimeout so a timeout advances the banner rotation.
	 */
	private Runnable Timer_Tick = new Runnable() {
    	public void run() {
    		startBanners();
    	}
    };

	private RelativeLayout topbar;

	private ImageView settingBtn;  
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        // Both layouts must contain every view id looked up below, since none of the lookups is
        // checked for null.
        setContentView(CommonStateParams.TEST_ENVIORNMENT?R.layout.mapviewer:R.layout.mapviewerprod);
        
        titleOfPage = (TextView)this.findViewById(R.id.myText);
		screenSize = CommonUtil.getScreenInches(this);
		
		backBtn = (Button) this.findViewById(R.id.myImage);
		backBtn.setOnClickListener(this);

		topbar = (RelativeLayout) this.findViewById(R.id.table_head);
		if(CommonStateParams.LEAVE_CHECKFOR_PAID){
			topbar.setBackgroundResource(R.drawable.topbarultim);
		}

        settingBtn = (ImageView) findViewById(R.id.myBtn);

        settingBtn.setOnClickListener(this);
		
	
		 // The static list is reset each time the screen is created; httpDistHandler appends route
		 // replies with a non-empty extra to it.
		 distList = new ArrayList<DistanceArrayItem>();

		meBtn = (ImageButton) findViewById(R.id.mapLocationButton);
		// The tag is what onClick's default branch reads to tell this button from the route
		// button.
		meBtn.setTag(new MyTransfer(MyTransfer.clickType.me, null));
		meBtn.setOnClickListener(this);
		
		routeBtn = (ImageButton) findViewById(R.id.mapRouteButton);
		routeBtn.setTag(new MyTransfer(MyTransfer.clickType.route, null));
		routeBtn.setOnClickListener(this);
		
		distText = (TextView) findViewById(R.id.distanceVal);
		durText = (TextView) findViewById(R.id.durationVal);
		status = (TableRow) findViewById(R.id.status);
		
		bannerImageView = (ImageView) findViewById(R.id.banner);
		bannerImageView.setOnClickListener(this);

		map = (CustomMapView) findViewById(R.id.mapViewx);
		
		setZoomControlls();
		
		map.setOnClickListener(this);
		// Starting zoom; defaultZoomLevel afterwards moves only the center, not the zoom.
		map.getController().setZoom(15);
		
		mapmenu = (TableLayout) findViewById(R.id.mapMenu);
		
		// Stays hidden until showPath or showTopMenu reveals it.
		mapmenu.setVisibility(View.INVISIBLE);
		try
		{
			// Without extras getExtras() returns null and this throws; the exception is caught and
			// the shared flyToMe keeps whatever value it had before.
			if(getIntent().getExtras().getBoolean("flyToMe"))
			{
				CommonStateParams.flyToMe = true;
			}
			else
			{
				CommonStateParams.flyToMe = false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
        Bundle extras = getIntent().getExtras();
        // With no extras every flag stays false and owner stays null, so only the placemark
        // fetches run.
        if ( extras != null ) {
        	showAll = extras.getBoolean(SHOW_ALL);
        	
        	//------------------------String of category sent from the category screen------------------- 
        	owner = (CatOrPlace) extras.get(CATEGORY_OBJ);
        	selectedMapPoint = owner;
        	

        	showpath = extras.getBoolean(SHOW_PATH);
        	liveship =extras.getBoolean(LIVE_SHIP);
        }
        // Calculate zoom level  
        defaultZoomLevel(); 
        if (owner != null) {
			showMap(owner);
        } else {
				allplacemark(); 
        }
      
        map.invalidate();

        // Banners are cached in shared state: the first visit fetches them and listFetched starts
        // rotation with a 6000 ms timeout, later visits show the cached list at once with 8000 ms.
        if(CommonStateParams.bannersList == null || CommonStateParams.bannersList.isEmpty()){
        	//------------------------AsyncTask to retrieve list of  banners------------------- 
			new FetchBannerListTask(this, this, false).execute(Integer.valueOf(1));
			
		}else{
			startBanners();
			 MyTimer.onTimeout(this,8000, Timer_Tick);
		}
        
        if(polygon){
        	//------------------------AsyncTask to fetch KML Data for all Placemarks------------------- 
        	new PolygonPlacemarkFetch(this, this, false,CommonStateParams.url).execute(Integer.valueOf(1));
			
        }
        displayMe();
		
		//------------------------Adding an Overlay------------------- 
        MapOverlay mapOverlay = new MapOverlay(this);

        // The overlay added last never consumes touches, so touches reach the map and the overlays
        // below it.
        List<Overlay> listOfOverlays = map.getOverlays();

        listOfOverlays.add(mapOverlay);
		}catch(Exception e){
			
		}
	}

	/**
	 * Replaces the map's built-in zoom buttons with the layout's own ZoomControls.
	 */
	private void setZoomControlls() {
		
		map.setBuiltInZoomControls(false);
		
		ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomcontrols);
		
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {  
					// Zoom in stops at level 20, the same level zoomAndPan uses for a single
					// place; zoom out has no bound here.
					if (map.getZoomLevel() < 20) {
						map.getController().zoomIn();
					}
				} catch (Throwable e) {}
			}
		});
		
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {  
					map.getController().zoomOut();
				} catch (Throwable e) {}
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a change to CommonStateParams.MAP_SATELLITE made on another
		// screen shows when the user returns.
		map.setSatellite(CommonStateParams.MAP_SATELLITE);
		
	}
	
	/**
	 * Creates the shared LocationAndDirection on first use (createService and the me button reuse
	 * it) and marks the user only when location access is available.
	 */
	public void displayMe(){
		
		if(ld == null ){
			ld = new LocationAndDirection(this);
		}
		if(ld.locationAccess){
			ld.showMe();
		}
	}
	
	public void defaultZoomLevel(){
		MapController mapController = map.getController(); 
		
		GeoPoint geoPoint=null;
		// Only these two app names get a start point (in microdegrees); any other name leaves
		// the camera where it is.
		if(CommonStateParams.app_name.equalsIgnoreCase("Pritetia")){
			
			geoPoint = new GeoPoint(47000000,-3000000);	//starcoordinate
		}else if(CommonStateParams.app_name.equalsIgnoreCase("belmeno")){
			
			geoPoint = new GeoPoint(17000000,-62000000);	//starcoordinate
		}
		if(geoPoint != null){
			mapController.animateTo(geoPoint);  
		}
	}
	

	/**
	 * Titles the page with the place, centers on its coordinates, and, unless showAll, adds it as
	 * the main marker and locks the zoom; the remaining placemarks are then requested.
	 */
	public void showMap(CatOrPlace cat){
		try{
			titleOfPage.setText(cat.getName());
			MapController mapController = map.getController(); 

			if(cat.kmlBean  != null){
				// Degrees become the microdegrees GeoPoint takes.
				GeoPoint geoPoint = new GeoPoint((int)(cat.kmlBean.getDLatitude()*1E6),(int)(cat.kmlBean.getDLongitude()*1E6));
				mapController.animateTo(geoPoint);
			}
			if(!showAll){
				//------------------------ Add Selected Category on the map------------------- 
				addToMap(cat,true,true);
				// A single place gives a zero-size box (min equals max), so the extra zoom-out
				// branch sets a fixed zoom and centers on that same point.
				zoomAndPan(true);
				finalizeAndCallZoom =true;
			}
			allplacemark();
			
			map.invalidate();

		}catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	//will be called when the KML fil of the category is fetched
	//to draw overlay using that KML file
	public void polygonKmlFetched(KMLPolygonBean kmlPolygonBean){
		if(kmlPolygonBean!= null){
			if(kmlPolygonBean.type==0&& !CommonUtil.isEmptyString(kmlPolygonBean.coordinates)){
				PolygonMapOverlay ovlay= new PolygonMapOverlay(map, null, owner,kmlPolygonBean);
				map.getOverlays().add(ovlay);
				
			}else if(kmlPolygonBean.type==1){
				GroundOverlay ovlay= new GroundOverlay(map, null, owner,kmlPolygonBean);
				map.getOverlays().add(ovlay);
			}
			map.invalidate();
		}
	}

	
	/**
	 * Each task receives this activity as its listener; with showpath set, only the all-placemarks
	 * fetch can run, and only when showAll is set too.
	 */
	private void allplacemark(){
		if(showAll){
			//------------------------AsyncTask to retrieve a list of all Placemarks------------------- 
			new FetchAllPlacemarkListTask(this, this, true,owner).execute(Integer.valueOf(1));
		}

		if(!showpath){
			
			//------------------------AsyncTask to retrieve a list of Checkbox Placemarks------------------- 
			new FetchAllCheckboxPlacemarkListTask(this, this, false).execute(Integer.valueOf(1));
			
			
			//------------------------AsyncTask to retrieve list of live Checkbox Placemarks------------------- 
			new FetchLiveCheckboxPlacemarkListTask(this, this, false).execute(Integer.valueOf(1));
		
		}
	}

	/**
	 * Holds a reference to the activity and returns false from every touch event, so it never
	 * consumes a touch.
	 */
	class MapOverlay extends com.google.android.maps.Overlay{
		MapViewer main;    

		public MapOverlay(MapViewer myMapViewer) {
			main=myMapViewer;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent e, MapView mapView) 
		{   
			return false;
		}
	}
	/**
	 * Does nothing once finalizeAndCallZoom is set. Otherwise, if any point has been added, it
	 * zooms (fixed or to the box span) and centers on the integer midpoint; for latitudes 47000000
	 * and 47010000 the span is 10000 and the center 47005000.
	 */
	public void zoomAndPan(boolean extraZoomOut) {
		if(!finalizeAndCallZoom){
			MapController mMapController = map.getController();
	
			if (maxLatitude != Integer.MIN_VALUE
		            || minLatitude != Integer.MAX_VALUE
		            || maxLongitude != Integer.MIN_VALUE
		            || minLongitude != Integer.MAX_VALUE) {
	
		        if (extraZoomOut) {
		            mMapController.setZoom(liveship ? 15:20);
		        } else {
		            mMapController.zoomToSpan(maxLatitude - minLatitude,
		                    maxLongitude - minLongitude);
		        }
		        mMapController.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2,
		                (maxLongitude + minLongitude) / 2));
		    }
		}    
	}
	
	/**
	 * Items whose icon lookup returns 0 are skipped entirely, including the showPath call. Each
	 * drawn item gets its own CustomMapOverly, and calculatemin decides whether its point widens
	 * the zoom box.
	 */
	private void addToMap(CatOrPlace item,boolean mainOverlay, boolean calculatemin) {
		
		
		int  resID = CatOrPlace.iconLogic(item, this,"");
		
		if(resID!=0){
			
			Drawable drw=getResources().getDrawable(resID);
			
			try{
				CustomMapOverly ovlay = new  CustomMapOverly(map,drw,item,mainOverlay,screenSize);	
				// Microdegrees, as for the center point; the values also feed the bounding box
				// used by zoomAndPan.
				int lat = (int)(item.kmlBean.getDLatitude()*1E6);
				int lon = (int)(item.kmlBean.getDLongitude()*1E6);
				System.out.println("This is end point at add map latitude  " + lat);
				System.out.println("This is end point at add map  longitude  "+lon);
				if(calculatemin){
					if (lat < minLatitude) {
			            minLatitude = lat;
			        }
			        if (maxLatitude < lat) {
			            maxLatitude = lat;
				}
				    if (lon < minLongitude) {
				        minLongitude = lon;
				    }
				    if (maxLongitude < lon) {
				        maxLongitude = lon;
				    }
			        
				}
				GeoPoint gp = new GeoPoint(lat,lon);
				OverlayItem overlayItem = new OverlayItem(gp, item.getName(), null);
					
				ovlay.addOverlayItem(overlayItem);	
				map.getOverlays().add(ovlay);
				
			}catch(Throwable th){
				System.out.println(th);
				
			}
			showPath();
		}
	}
	
	/**
	 * With showpath set, requests a route to owner, not to the item just added, and shows the map
	 * menu.
	 */
	public void showPath(){
		if(showpath){
			createService(owner, "",0);
		    mapmenu.setVisibility(View.VISIBLE);
			
		}
	}
	public void showTopMenu(){
	    mapmenu.setVisibility(View.VISIBLE);
		
		
	}
	
	 /** When the banners arrive from the server this method will be called */
    @Override
    public void listFetched(List<CatOrPlace> listItems){

    	// Forwards with the listener's DEFAULT type, which the switch below handles only if
    	// DEFAULT equals one of its case constants.
    	listFetched(listItems,DEFAULT);
	}

	@Override
	public void listFetched(List<CatOrPlace> listItems, int type) {

		// An empty list does nothing for any type; an empty banner reply leaves the cache empty
		// and no rotation starts.
		if(!listItems.isEmpty()){
			switch (type) {
			case BANNER_TYPE:
				// Cached in shared state so the next visit to this screen skips the fetch; the
				// first banner is shown right after the timeout is scheduled.
				CommonStateParams.bannersList = listItems;
				MyTimer.onTimeout(this,6000, Timer_Tick);

	    		startBanners();
				
				break;

			case ALL_CATEGORY_PLACEMARK_TYPE:
				for (CatOrPlace cat : listItems) {
					
					// Only items flagged appMapVisible are drawn, and each widens the zoom box.
					if(cat.appMapVisible){
						addToMap(cat, false,true);
					}
				}
				zoomAndPan(false);

	     		map.invalidate();

				break;
			case ALL_CHECKBOX_PLACEMARK_TYPE:

				for (CatOrPlace cat : listItems) {

					// An item qualifies if visible or carrying a special KML link, and is not the
					// owner. Items with a KML link are fetched as polygons instead of markers, so
					// they never widen the zoom box.
					if((cat.appMapVisible || !CommonUtil.isEmptyString(cat.specialKmUri))&&!(owner!=null &&cat.Id.equals(owner.Id))){
						
						if(!CommonUtil.isEmptyString(cat.specialKmUri)){
							
						    new  PolygonPlacemarkFetch(this, this, false,cat.specialKmUri ).execute(Integer.valueOf(1));
						    
						}else{
							addToMap(cat, false,true);
						}
					}
				}
				zoomAndPan(false);
	     		map.invalidate();
				
				break;
				
				
			case LIVE_CHECKBOX_PLACEMARK_TYPE:

				for (CatOrPlace cat : listItems) {

					// Live items skip the owner and never widen the box, so this zoomAndPan only
					// moves the camera if earlier items set it.
					if(owner!=null &&cat.Id.equals(owner.Id)){
					}else{
						addToMap(cat, false,false);
					}
				}
				zoomAndPan(false);
	     		map.invalidate();
				break;
			default:
				break;
			}
			
		}
	}

	@Override
	public void onClick(View v) {
        // The back button finishes the screen, the settings button opens the settings activity,
        // and every other view is dispatched by its MyTransfer tag.
        switch(v.getId()){
	      case R.id.myImage :{ this.finish(); }break;
	
		  case R.id.myBtn: startActivity(new Intent(this,OldSettingsActivity.class));break;
		default:{
			// Map and banner clicks go here; a view without a MyTransfer tag yet (the banner
			// before its first image) does nothing.
			MyTransfer tr = (MyTransfer) v.getTag();
			if(tr == null){
				return;
			}
			
			MyTransfer.clickType ct = tr.clickTipus;
			
			
			// Route asks for a path to owner; me marks the user and flies to them; poi closes the
			// screen; banner opens the placemark the banner showed.
			if (ct == MyTransfer.clickType.route) {
				createService(owner, "",0);
			} else if (ct == MyTransfer.clickType.me) {
				if(ld==null){
					ld = new LocationAndDirection(MapViewer.this);
				}
				if(ld.locationAccess){
					ld.showMe();
					ld.flyTo();
				}
			} else if(ct == MyTransfer.clickType.poi){
				finish();
			} else if(ct == MyTransfer.clickType.banner){
				
				new PlacemarkOpenner(this,((CatOrPlace) tr.obj),true).managePlaceMark();
			} 
		}
		}
		
	}
	
	/**
	 * The one route overlay on the map; setRoute replaces it so only the latest route is drawn.
	 */
	DirectionOverlay actualRoute = null;

	public static CatOrPlace actualForRoute;

	public static ArrayList<DistanceArrayItem> distList;

	/**
	 * Trace text, extended by one line on each createService call.
	 */
	public static String trc = "";
	
	/**
	 * Does nothing without location access. It builds a directions request from the current
	 * location to the place in degrees, records the destination in actualForRoute, and starts the
	 * service with a Messenger so the reply reaches httpDistHandler. A place without coordinates
	 * throws, and the exception is caught and printed.
	 */
	public void createService(CatOrPlace gp, String extra, int index){
		try{
			if(ld == null ){
				ld = new LocationAndDirection(this);
			}
			if(ld.locationAccess){
				ld.showMe();
	
				Intent i = new Intent(this, DistanceArrayItem.class);
	
				
				actualForRoute = gp;
				
				trc+="Start Service for: "+gp.getName()+"\r\n";
				String url= "http://maps.googleapis.com/maps/api/directions/xml?origin="+ld.lat+","+ld.lon+"&destination="+gp.kmlBean.getDLatitude()+","+gp.kmlBean.getDLongitude()+"&sensor=false&units=metric";
				
				System.out.println("url ><><><><><><>>>>>>>>>>>>>>>>>>>>><<<<<<<<<<<<<<<<<<<<<<<<<><><><><><>< "+url);
				
				i.setData(Uri.parse(url));
				i.putExtra("ext", extra);
				i.putExtra("index", index);
				i.putExtra("homeLat", ld.lat);
				i.putExtra("homeLon", ld.lon);
				// If writing the log line fails, a second line with the exception text is written
				// instead.
				try{
					CommonUtil.appendToLogFileForIteneary("homeLat is: "+ld.lat+" homeLon: "+ld.lon+"URL is : "+ url+"\n",getApplicationContext());
					
				}catch (Exception e) {
					e.printStackTrace();
					CommonUtil.appendToLogFileForIteneary("GOT EXCEPTION and homeLat is: "+ld.lat+" , homeLon: "+ld.lon +" exception is: "+ e.toString()+ "URL is : "+ url+"\n" ,getApplicationContext());
				}
				i.putExtra("endLat", gp.kmlBean.getDLatitude());
				System.out.println("This is end point latitude  " + gp.kmlBean.getDLatitude());
				i.putExtra("endLong", gp.kmlBean.getDLongitude());
				System.out.println("This is end point longitude  " + gp.kmlBean.getDLongitude());
				i.putExtra("com.belmeno.EXTRA_MESSENGER", new Messenger(httpDistHandler));
				
				startService(i);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the previous route, draws the new path, centers on its middle point, zooms to its
	 * span, and shows the distance and duration row.
	 */
	protected void setRoute(DistanceArrayItem dai) {
		
		if(actualRoute != null){
			map.getOverlays().remove(actualRoute);
		}
		
		actualRoute = new DirectionOverlay(dai.geopontList);
		
		map.getOverlays().add(actualRoute);
		map.getController().animateTo(dai.middlePoint);
		
		map.getController().zoomToSpan(dai.lat_span,dai.lng_span);

		distText.setText(dai.distance);
		durText.setText(dai.duration);
		status.setVisibility(View.VISIBLE);
		
	}
	

	
	/**
	 * Shows a plain dialog whose only button closes it.
	 */
	public void alert(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
				
			}
		});
		dialog.show();
	}	
	
    /**
     * Position of the next banner to show; startBanners wraps it back to 0 past the end of the
     * list.
     */
    int bannerIndex = 0;



	/**
	 * Shows the banner at bannerIndex and advances. An expired banner is removed without
	 * advancing, so on the next tick the item that shifts into its slot is shown: with three
	 * banners and index 1 expired, the former third banner shows next.
	 */
	private void startBanners() {
    	// Once every entry has been removed as over, there is nothing to show.
    	if(CommonStateParams.bannersList.isEmpty()){
    		return;
    	}
    	if(bannerIndex >= CommonStateParams.bannersList.size()){
    		bannerIndex =0;
    	}
    	
    	CatOrPlace cat = CommonStateParams.bannersList.get(bannerIndex);

    	if(CatOrPlace.isDodOver(cat)){
    		//remove the dod to avoid later loops in here
    		CommonStateParams.bannersList.remove(cat);
    	}else{
    		
        	try{
        		
        		if(screenSize >= 6){
		            // Large screens load the banner's "_large" icon, smaller screens the icon
		            // chosen by iconLogic.
		            bannerImageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in)); // Fade in
	
        			ResDrawableLoader.loadBitmapInActualSize(AppUtil.getResourceIdForIcon(cat.Banner, this,"_large"), bannerImageView,this);
        		}else{
		            bannerImageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in)); // Fade in
		            
        			ResDrawableLoader.loadBitmapInActualSize(CatOrPlace.iconLogic(cat, this,""), bannerImageView, this);
        		}
        		
        	}catch(Throwable ex){
        		ex.printStackTrace();
        		// skip this banner and try the next one, up to the end of the list; the next tick
        		// starts again from the first
        		bannerIndex++;
        		if(bannerIndex < CommonStateParams.bannersList.size()){
        			startBanners();
        		}
        		return;
        	}
    		
    		// The tag is set only after a successful load, so a click opens the banner actually on
    		// screen.
    		bannerImageView.setTag(new MyTransfer(MyTransfer.clickType.banner, cat));
    		
    		bannerIndex++;
    	}
    }
    
    
	/**
	 * HTTP Distance response-handler 
	 */
	private Handler httpDistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        	DistanceArrayItem dai = (DistanceArrayItem) msg.obj;

    	
        	
        	if(dai == null || dai.geopontList == null|| dai.geopontList.size() == 0){
        		alert("Route","Unable to calculate route on google.");
        	}else{
            	
            	String extr = dai.extra;
            	
            	// Both createService calls in this class pass an empty extra, so their replies
            	// always take this branch.
            	if(extr.equals("")){
            		setRoute(dai);
            		
            	}else{
            		distList.add(dai);
            		
            		if(extr.equals("next")){
            			httpIncr++;
            			pb.setProgress(httpIncr);
            		}
            		
            		if(extr.equals("end")){
            			try {
            				pb.dismiss();
						} catch (Exception ex) {
							alert("Route Calc", ex.toString());
						}
            		}
            		
            	}
            	
        	}
     
        }
	};
	
	/**
	 * MapActivity requires this method; it returns false.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Draws the route carried by a message through setRoute; a message without a
	 * DistanceArrayItem, or a failing draw, is ignored.
	 */
	private Handler selectedRoute = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try{
	        	DistanceArrayItem dai = (DistanceArrayItem)msg.obj;
				setRoute(dai);
        	}catch(Exception e ){
        		
        	}
        }
	};
	
}
