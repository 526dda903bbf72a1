/*
 * Builds a popup dialog of actions for one place or category object and carries out the action the
 * user picks. A public manage method fills the dialog's button holder with option buttons, opening
 * hours, annual closing dates, phone numbers or a show-all-map button, then calls
 * openPlaceMarkWindow, which shows the dialog only while a static count of open dialogs is below
 * five. Button clicks come back through onClick, which dismisses the dialog and dispatches on the
 * button's integer tag. Paid-content checks through CommonStateParams and UltimDAO can send the
 * user to the buy screen instead. Web actions hand their address to WebViewActivity through the
 * shared static CommonStateParams.url, so that field must be set just before each start.
 */
package com.belmeno.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetia.R;
import com.belmeno.BuyScreenActivity;
import com.belmeno.CatOrPlace;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;
import com.belmeno.custom.CustomButton;
import com.belmeno.custom.NewMapViewer;
import com.belmeno.custom.WebViewActivity;
import com.belmeno.db.BookmarkDAO;
import com.belmeno.db.LiveBoatsDAO;
import com.belmeno.db.LiveCheckboxDAO;
import com.belmeno.db.UltimDAO;
import com.belmeno.imagememory.ResDrawableLoader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one dialog and is the click listener for the favourite icon, the close icon
 * and every button made by addOptionButton.
 */
public class PlacemarkOpenner implements OnClickListener{

	/**
	 * Places with this owner id skip the dialog: managePlaceMark pulls the first http or https
	 * link out of the description and opens it in a browser.
	 */
	private static final String CAT_PARENT_360_ID = "1374059023016";
		
	/**
	 * For this category id, the show-all-map action also selects all child categories, and that
	 * action is treated as paid content.
	 */
	private static final String LIVE_SHIP_ID = "634536385281108772";

	/**
	 * Action codes that addOptionButton stores as each button's tag and that onClick reads back;
	 * the values only need to differ from one another.
	 */
	private static final int EMAP = 1;
	private static final int EITINERARY = 2;
	private static final int EWEBSITE = 3;
	private static final int EMENU = 4;
	private static final int EEMAIL = 5;
	private static final int ECALL = 6;	
	private static final int EBOOKING = 8;
	private static final int EOPENINGHOURS = 9;
	private static final int EANNUALCLOSING = 10;
	private static final int SHOWALLMAP = 20;
	private static final int ESKYPE = 21;
	private static final int DIRECTWEBSITE = 101;
	private static final int YOUTUBEVIDEOWEBSITE = 102;
	private static final int VIDEOWEBSITE = 103;
	private static final int PDFWEBSITE = 104;
	private CatOrPlace cat;
	private Activity context;	
	private static final String ULTIMATE_HTML="http://www.placeguide.example/pages/ultimate/ultimate.php";	
	/**
	 * Receives each entry read in managePhoneNumbers_array's loop before it is copied into a
	 * per-button final variable.
	 */
	String number = "";
	/**
	 * Set only by managePlaceMark: the number of options added and the code of the last one added,
	 * which together decide whether to show the dialog or run one action directly.
	 */
	private int option_count = 0;
	private int option_index = 0;
	
	private ImageView iv_logo,iv_fav;
	private TextView tv_title,tv_itemtitle;
	private LinearLayout ll_btnHolder;
	private static final String URL_360 = "http://www.placeguide.example/php/360.php?POI_ID=";
	
	/**
	 * LinkedHashMap keeps insertion order, so iterating lists Monday to Sunday; the keys are the
	 * two-letter day keys expected in hours JSON.
	 */
	private static Map<String,Integer> weekPair = new LinkedHashMap<String,Integer>();
	/**
	 * Two-digit month keys in calendar order, used both to list months and by formatClosingDate to
	 * turn a month number into a name resource.
	 */
	private static Map<String,Integer> annualPair = new LinkedHashMap<String,Integer>();
	private Dialog dialog = null;
	/**
	 * When false, managePlaceMark adds no map button; the showHrs constructor always clears it.
	 */
	private boolean showMap = true;
	/**
	 * Raw text (JSON object, JSON array or plain text) read by the manage methods for hours,
	 * closing dates and phone numbers; those methods need it to be non-null.
	 */
	private String showHrs;
	/**
	 * Shared by all instances: raised when a dialog is shown and lowered by the dismiss listener,
	 * so it counts dialogs currently open.
	 */
	public static int openCtr = 0;

	static{
		weekPair.put("mo",R.string.days_monday);
		weekPair.put("tu",R.string.days_tuesday);
		weekPair.put("we",R.string.days_wednesday);
		weekPair.put("th",R.string.days_thursday);
		weekPair.put("fr",R.string.days_friday);
		weekPair.put("sa",R.string.days_saturday);
		weekPair.put("su",R.string.days_sunday);
		annualPair.put("01",R.string.month_jan);
		annualPair.put("02",R.string.month_feb);
		annualPair.put("03",R.string.month_mar);
		annualPair.put("04",R.string.month_apr);
		annualPair.put("05",R.string.month_may);
		annualPair.put("06",R.string.month_jun);
		annualPair.put("07",R.string.month_jui);
		annualPair.put("08",R.string.month_aou);
		annualPair.put("09",R.string.month_sep);
		annualPair.put("10",R.string.month_oct);
		annualPair.put("11",R.string.month_nov);
		annualPair.put("12",R.string.month_dec);
	}
	
	/**
	 * Constructor for the normal option list, where the map option stays allowed.
	 */
	public PlacemarkOpenner(Activity context,final CatOrPlace cat){
		initialize(context, cat);
	}
	
	/**
	 * Constructor for sub-lists: the text is stored before initialize runs, and the map option is
	 * turned off.
	 */
	public PlacemarkOpenner(Activity context,final CatOrPlace cat, 
			final String showHrs){
		showMap = false;
		this.showHrs = showHrs;
		initialize(context, cat);
	}
	
	public PlacemarkOpenner(Activity context,final CatOrPlace cat, 
			final boolean showMapOption){
		showMap = showMapOption;
		initialize(context, cat);
	}
	
	/**
	 * Builds a borderless, title-less dialog and wires the close and favourite icons; the
	 * favourite icon shows the bookmark state as it is at build time.
	 */
	private void initialize(Activity context,final CatOrPlace cat){
		this.context = context;
		this.cat = cat;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.placemark_dialog);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv_title = (TextView)dialog.findViewById(R.id.tv_popup);
		tv_itemtitle = (TextView)dialog.findViewById(R.id.tv_itemtitle);
		iv_logo = (ImageView)dialog.findViewById(R.id.iv_logo);
		iv_fav = (ImageView)dialog.findViewById(R.id.iv_fav);
		iv_fav.setImageResource(BookmarkDAO.existPlacemark(cat.Id) 
				? R.drawable.bookmarks:R.drawable.bookmarks_off);
		iv_fav.setOnClickListener(this);
		ll_btnHolder = (LinearLayout)dialog.findViewById(R.id.ll_possibleBtns);
		dialog.findViewById(R.id.iv_close).setOnClickListener(this);
		tv_title.setText(cat.getName());
		// A failure while loading the logo is swallowed, so the dialog still opens, just without a
		// logo.
		try {
			ResDrawableLoader.loadBitmapInActualSize(CatOrPlace.iconLogic(cat, context,""), iv_logo, context);
		} catch (Exception e) {
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// Runs on every kind of dismissal (close icon, touch outside, back key, the dismiss in
		// onClick), which keeps openCtr balanced with the increment in openPlaceMarkWindow.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		     public void onDismiss(DialogInterface dialog) {
		    	 openCtr--;
		     }
		});
	}
	
	private void openPlaceMarkWindow(){
		// At five or more open dialogs the request is dropped without any message.
		if(openCtr<5){
			// Places under owner "381" or "1242" never show the dialog and go straight to their
			// website, so only a shown dialog raises the counter.
			if(cat.ownerId.equalsIgnoreCase("381")|| cat.ownerId.equalsIgnoreCase("1242")){
				openWebsite();
			}else{
				openCtr++;
				dialog.show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Any view other than the two icons must carry an Integer tag, as addOptionButton sets;
		// phone-number buttons have their own listeners and never reach this method.
		switch(v.getId()){
		case R.id.iv_fav:
			toggleBookmark();
			break;
		case R.id.iv_close:
			dialog.dismiss();
			break;
		default:
			// The dialog is closed before the action runs, so the action's activity or sub-dialog
			// opens without this one behind it.
			dialog.dismiss();
			invokeClickOperation((Integer) v.getTag());
			break;
		}
	}

	/**
	 * Reads the stored state on each tap instead of a cached flag, so repeated taps alternate
	 * between removing and saving the bookmark.
	 */
	private void toggleBookmark(){
		if(BookmarkDAO.existPlacemark(cat.Id)){
			BookmarkDAO.removePlacemark(cat.Id);
			iv_fav.setImageResource(R.drawable.bookmarks_off);
		}else{
			iv_fav.setImageResource(R.drawable.bookmarks_on);
			BookmarkDAO.savePlacemark(cat.Id);
		}
	}
	
	/**
	 * The show-all map for the live category goes to the buy screen unless paid checks are off.
	 * Map, itinerary, call and show-all run with no further check, and every other code first
	 * passes goToPaidUrlIfNotavailable. For example, EWEBSITE with checks on and the place listed
	 * in UltimDAO opens the buy screen instead of the website.
	 */
	private void invokeClickOperation(int type) {
		if(type == SHOWALLMAP && 
				(cat.LIVESHIPMAP_CATEGORY || cat.Id.equals(LIVE_SHIP_ID)) && 
					 !CommonStateParams.LEAVE_CHECKFOR_PAID){
			moveToPaidUrl();
		}else{
			switch(type){
			case EMAP:
				openMap(false,false);
				break;
			case EITINERARY:
				openMap(false,true);
				break;
			case ECALL:
				openCall();
				break;
			case SHOWALLMAP:
				liveShipCheckAll();
				openMap(true,false);
				break;
			default:
				if(!goToPaidUrlIfNotavailable()){
					switch(type){
					case EMAP:
						openMap(false,false);
						break;
					case EITINERARY:
						openMap(false,true);
						break;
					case EWEBSITE:
						openWebsite();
						break;
					case EMENU:
						openMenu();
						break;
					case EEMAIL:
						openEmail();
						break;
					case EBOOKING:
						openBookingUrl();
						break;
					case EOPENINGHOURS:
						openClosingHours();
						break;
					case EANNUALCLOSING:
						openAnnualClosing();
						break;
					case DIRECTWEBSITE:
						openDirectWebsite();
						break;
					case YOUTUBEVIDEOWEBSITE:
						openYoutubeVideo();
						break;
					case VIDEOWEBSITE:
						openWebsiteInNative();
						break;
					case PDFWEBSITE:
						openPdfLink();
						break;
					}
				}
				break;
			}
		}
	}

	private void liveShipCheckAll() {
		// The database updates run on a background thread so the click returns at once; the caller
		// starts the map straight after without waiting for them.
		if(cat.Id.equals(LIVE_SHIP_ID)){
			Thread t = new Thread(){
				public void run() {
					LiveCheckboxDAO.setParentSelected(true);
					LiveBoatsDAO.checkAllChildCategories(null, context);
				}
			};
			t.start();
		}
	}
	
	/**
	 * Returns true only when it has opened the buy screen, telling the caller to skip the action.
	 */
	private boolean goToPaidUrlIfNotavailable() {
		boolean result = false;
		if(!CommonStateParams.LEAVE_CHECKFOR_PAID){
			if(UltimDAO.existUltimPlacemark(cat.Id)){
				moveToPaidUrl();
				result = true;
			}
		}
		return result;
	}

	private boolean checkAvailableForUse() {
		// True when paid checks are off or the place is not listed in UltimDAO; callers use the
		// result only to colour buttons, not to block them.
		return CommonStateParams.LEAVE_CHECKFOR_PAID ? true:(UltimDAO.existUltimPlacemark(cat.Id) ? false:true);
	}
	
	private void moveToPaidUrl() {
		context.startActivity(new Intent(context,BuyScreenActivity.class));
	}

	/**
	 * With JSON text, adds one row per weekday key present, in Monday-to-Sunday order, and shows
	 * an empty value as the closed text. For example, {"mo":"9-18","tu":""} gives a Monday row
	 * "9-18 " and a Tuesday row marked closed, and the other days are skipped. Plain text becomes
	 * one row with the whole text as its title. Parse errors are printed and the dialog still
	 * opens with the rows added so far. showHrs must be non-null because the print before the try
	 * dereferences it.
	 */
	public void manageOpeningHours(){
		LinearLayout ll;
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		double screenSize = CommonUtil.getScreenInches(context);		
			tv_itemtitle.setVisibility(View.VISIBLE);
		tv_itemtitle.setText(R.string.btn_business_time);
		System.out.println("showHrs is "+showHrs.toString());
		try{
			if(showHrs.contains("{")){
				// Newlines are removed before parsing.
				showHrs = showHrs.replaceAll("\n", "");
				JSONObject obj = new JSONObject(showHrs);
				Iterator<String> iter = weekPair.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if(obj.has(key)){
						// Screens of six inches or more use the tablet row layout.
						if (screenSize >= 6) {
							ll = (LinearLayout) inflater.inflate(R.layout.hours_item_tab,
									null);							
						} else {
							ll = (LinearLayout) inflater.inflate(R.layout.hours_item,
									null);
						}
						((TextView)ll.findViewById(R.id.tv_title)).setText(context.getString(weekPair.get(key)));
						if(CommonUtil.isEmptyString(obj.getString(key))){
							((TextView)ll.findViewById(R.id.tv_parentcategory)).setText(R.string.btn_closed);						
						}else{
							((TextView)ll.findViewById(R.id.tv_parentcategory)).setText(obj.getString(key)+ " ");
						}
						ll_btnHolder.addView(ll);
					}
				}
			}else{
				if (screenSize >= 6) {
					ll = (LinearLayout) inflater.inflate(R.layout.hours_item_tab,
							ll_btnHolder, false);					
				} else {
					ll = (LinearLayout) inflater.inflate(R.layout.hours_item,
							ll_btnHolder, false);
				}				
				((TextView)ll.findViewById(R.id.tv_title)).setText(showHrs);
				((TextView)ll.findViewById(R.id.tv_parentcategory)).setText(" ");
				ll_btnHolder.addView(ll);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		openPlaceMarkWindow();
	}
		
	/**
	 * Same pattern as manageOpeningHours, but with month keys: each month present becomes one row
	 * whose text comes from formatClosingDate, and plain text becomes one formatted row.
	 */
	public void manageAnnualClosing(){
		LinearLayout ll;
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			tv_itemtitle.setVisibility(View.VISIBLE);
		tv_itemtitle.setText(R.string.btn_annual_close);
		try{
			if(showHrs.contains("{")){
				showHrs = showHrs.replaceAll("\n", "");
				JSONObject obj = new JSONObject(showHrs);
				Iterator<String> iter = annualPair.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					// The months are listed in calendar order, and each month's value is
					// formatted as a date range.
					if(obj.has(key)){
						ll = (LinearLayout) inflater.inflate(R.layout.year_item,
								null);
						((TextView)ll.findViewById(R.id.tv_title)).setText(formatClosingDate(obj.getString(key)));
						ll_btnHolder.addView(ll);
					}
				}
			}else{
				System.out.println("DO Not Contains {");
					ll = (LinearLayout) inflater.inflate(R.layout.year_item,
							ll_btnHolder, false);
				((TextView)ll.findViewById(R.id.tv_title)).setText(formatClosingDate(showHrs));
				ll_btnHolder.addView(ll);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		openPlaceMarkWindow();
	}

	/**
	 * Expects "day/month-day/month" with two-digit months. For example, "15/07-31/08" becomes the
	 * from text, then 15 and the 07 month name, then the to text, then 31 and the 08 month name.
	 * The month part is trimmed before lookup. Text without a dash or a slash throws an index
	 * error, which the callers' catch blocks absorb.
	 */
	private String formatClosingDate(String date) {
		String[] fromTo = date.split("-");
		StringBuffer finalDate = new StringBuffer();
		finalDate.append(CommonUtil.loadStringResource(context, R.string.text_from));
		finalDate.append(" ");
		String[] singleDate = fromTo[0].split("/");
		finalDate.append(singleDate[0]);
		finalDate.append(" ");
		finalDate.append(CommonUtil.loadStringResource(context, 
				annualPair.get(singleDate[1].trim())));
		finalDate.append(" ");
		finalDate.append(CommonUtil.loadStringResource(context, R.string.text_to));
		finalDate.append(" ");
		singleDate = fromTo[1].split("/");
		finalDate.append(singleDate[0]);
		finalDate.append(" ");
		finalDate.append(CommonUtil.loadStringResource(context, 
				annualPair.get(singleDate[1].trim())));
		return finalDate.toString();
	}
	
	/**
	 * Expects a JSON array of strings. Before parsing, every c in the whole text becomes "Cell: "
	 * and every p becomes "Phone: ", so ["c0123","p0456"] yields buttons labelled "Cell: 0123" and
	 * "Phone: 0456". Errors are swallowed, and the dialog opens with whatever buttons were added.
	 */
	public void managePhoneNumbers_array(){
		Button mButton; 
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 5, 5, 10);
		try{			
			showHrs = showHrs.replaceAll("\n", "");
			showHrs = showHrs.replaceAll("c","Cell: ");
			showHrs = showHrs.replaceAll("p","Phone: ");
			JSONArray obj = new JSONArray(showHrs);			
			int count = obj.length();
			for(int i =0;i<count;i++){
				number = obj.getString(i);				
				if(!CommonUtil.isEmptyString(number)){
					// Each button dials its own number
					final String buttonNumber = number;
					mButton = new CustomButton(context);
					mButton.setLayoutParams(layoutParams);
					((CustomButton)mButton).setBackgroundPressedBg(R.drawable.btn_pm_options, 
							R.drawable.btn_pm_options_sel, R.drawable.btn_pm_options_sel);
					mButton.setText(number);
					mButton.setTextSize(14.0f);
					mButton.setTextColor(Color.WHITE);
					mButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The substring offsets 6 and 7 are the lengths of "Cell: " and
							// "Phone: ", so only the number is dialled; a label containing neither
							// word does nothing on click.
							if(buttonNumber.contains("Cell")){
								selectNumber(buttonNumber.substring(6,buttonNumber.length()));
							}else if(buttonNumber.contains("Phone")){
								selectNumber(buttonNumber.substring(7,buttonNumber.length()));
							}
						}
					});
					ll_btnHolder.addView(mButton);
				}
			}
		}catch(Exception ex){
			ex.getMessage();
		}
		openPlaceMarkWindow();
	}
	
	/**
	 * Expects a JSON object that maps labels to numbers. Each non-empty number gets a button
	 * labelled "label: number", and a click dials the raw number.
	 */
	public void managePhoneNumbers(){
		Button mButton; 
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 5, 5, 10);
		try{			
			showHrs = showHrs.replaceAll("\n", "");
			JSONObject obj = new JSONObject(showHrs);
			Iterator<String> iter = obj.keys();
			while(iter.hasNext()){
				String key = iter.next();
				final String number = obj.getString(key);
				if(!CommonUtil.isEmptyString(number)){
					mButton = new CustomButton(context);
					mButton.setLayoutParams(layoutParams);
					((CustomButton)mButton).setBackgroundPressedBg(R.drawable.btn_pm_options, 
							R.drawable.btn_pm_options_sel, R.drawable.btn_pm_options_sel);
					mButton.setText(key+": "+number);
					mButton.setTextSize(14.0f);
					mButton.setTextColor(Color.WHITE);
					mButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectNumber(number);
						}
					});
					ll_btnHolder.addView(mButton);
				}
			}
		}catch(Exception ex){
			ex.getMessage();
		}
		openPlaceMarkWindow();
	}
	
	/**
	 * Main entry point. It records the selected place and owner in CommonStateParams for other
	 * screens, then takes one of three paths: the link-only owner, a special URI opened in
	 * WebViewActivity, or a list of option buttons.
	 */
	public void managePlaceMark(){
		boolean available = checkAvailableForUse();
		String url;
		// Cleared first so that no address from an earlier place is reused.
		CommonStateParams.url = null;
		CommonStateParams.selectedCat = cat;
		CommonStateParams.owner_id = cat.ownerId;
		if(CAT_PARENT_360_ID.equals(cat.ownerId)) {
				CommonStateParams.url = cat.getDescription();
				String data[] = CommonStateParams.url.split("\"");
				String urlForBrowse = "";
				for(int i=0;i<data.length;i++) {
					if(data[i].contains("http://") || data[i].contains("https://")) {
						urlForBrowse = data[i];
						break;
					}				
				}
				try {
					// A description without a link leaves an empty address that no activity opens.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlForBrowse));
					context.startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {}
		}else if(!CommonUtil.isEmptyString(cat.specialKmUri)){
			if(!goToPaidUrlIfNotavailable()){
				CommonStateParams.url = cat.specialKmUri;
				context.startActivity(new Intent(context,WebViewActivity.class));
			}
		}else{		
			if(cat.appMapVisible && showMap) {
				option_count ++;
				option_index = EMAP;
				addOptionButton(EMAP, context.getString(R.string.btn_show_on_map), true);
			}
			// A phone value of "0" counts as no phone, and the same holds for email, hours and
			// closing dates below.
			if((!CommonUtil.isEmptyString(cat.Contact_phone)) && 
					(!cat.Contact_phone.equals("0"))) {
				option_count ++;
				option_index = ECALL;
				addOptionButton(ECALL, context.getString(R.string.btn_call), true);		
			}
			if(cat.appMapItinerary) {
				option_count ++;
				option_index = EITINERARY;
				addOptionButton(EITINERARY, context.getString(R.string.btn_itinerary), true);
			}
			// Map, call and itinerary are always drawn as available, while description, menu,
			// booking, email, hours and closing buttons take their colour from the paid check.
			if(!CommonUtil.isEmptyString(cat.getDescription()) && cat.getDescription().length() > 0) {
				// These owner ids get fixed labels and actions, compared as they stand.
				if("634506092304866555".equals(cat.ownerId)) {
					addOptionButton(VIDEOWEBSITE, context.getString(R.string.btn_see_video), available);
					option_index = VIDEOWEBSITE;
				} else if("634504864356371780".equals(cat.ownerId)) {
					addOptionButton(DIRECTWEBSITE, context.getString(R.string.btn_listen_radio), available);
					option_index = DIRECTWEBSITE;
				} else {
					if(cat.getDescription().contains("youtube")) {
						addOptionButton(YOUTUBEVIDEOWEBSITE, context.getString(R.string.btn_see_video), available);
						option_index = YOUTUBEVIDEOWEBSITE;
					} else {
						addOptionButton(EWEBSITE, context.getString(R.string.btn_visit_website), available);		
						option_index = EWEBSITE;
					}
				}
				// Counted once, whichever of the four description buttons was added.
				option_count ++;
			}
			url = cat.getMenuUrl();
			
			if(!CommonUtil.isEmptyString(url) &&
					url.length()>0) {
				option_count ++;
				// EMENU is overwritten with PDFWEBSITE when the menu link is a PDF.
				option_index = EMENU;
				if(url.contains(".pdf")){
					addOptionButton(PDFWEBSITE, context.getString(R.string.btn_see_menu), available);
					option_index = PDFWEBSITE;
				}else{
					addOptionButton(EMENU, context.getString(R.string.btn_see_menu), available);
				}
			}
			if(!CommonUtil.isEmptyString(cat.getBookingUrl()) && 
					cat.getBookingUrl().length()>0){
				option_count ++;
				option_index = EBOOKING;
				addOptionButton(EBOOKING, context.getString(R.string.btn_reservation), available);				
			}
			if(!CommonUtil.isEmptyString(cat.Contact_email) && 
					(!cat.Contact_email.equals("0"))){
				option_count ++;
				option_index = EEMAIL;
				addOptionButton(EEMAIL, context.getString(R.string.btn_email), available);
			}
			if((!CommonUtil.isEmptyString(cat.dailyHourBusiness)) && 
				(!cat.dailyHourBusiness.equals("0"))){
				option_count ++;
				option_index = EOPENINGHOURS;
				addOptionButton(EOPENINGHOURS, context.getString(R.string.btn_business_time), available);
			}
			if(!CommonUtil.isEmptyString(cat.annualclosedate) && 
					(!cat.annualclosedate.equals("0"))){
				option_count ++;
				option_index = EANNUALCLOSING;
				addOptionButton(EANNUALCLOSING, context.getString(R.string.btn_annual_close), available);
			}
			// Two or more options, or a single call or itinerary option, show the dialog. A single
			// website, video, direct link, map or email option runs at once through
			// invokeClickOperation, still under paid checks. A single menu, PDF, booking, hours or
			// closing option, or no option at all, shows nothing. For example, a place with only a
			// website opens it directly.
			if(option_count != 0) {		
				if(option_count > 1 || option_index==ECALL || option_index==EITINERARY) {
					openPlaceMarkWindow();	
					return;	
				} else if(option_index == VIDEOWEBSITE || option_index == YOUTUBEVIDEOWEBSITE || 
						option_index == EWEBSITE || option_index == DIRECTWEBSITE || option_index == EMAP || option_index == EEMAIL) {
					invokeClickOperation(option_index);
				}
			}
		}

	}

	/**
	 * Tag is the action code read back in onClick. Screens of six inches or more get a 500-pixel
	 * minimum width and wider margins. Unavailable buttons are greyed but stay clickable, and
	 * their click goes through the paid check.
	 */
	private void addOptionButton(int type, String txt,boolean available) {
		CustomButton mButton = new CustomButton(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		if(CommonUtil.getScreenInches(context)>= 6){
			mButton.setMinWidth(500);
			layoutParams.setMargins(30, 5, 30, 10);			
		}else{
			layoutParams.setMargins(10, 5, 5, 10);
		}
		mButton.setLayoutParams(layoutParams);
		if(available){
			mButton.setBackgroundPressedBg(R.drawable.btn_pm_options, 
					R.drawable.btn_pm_options_sel, R.drawable.btn_pm_options_sel);
			mButton.setTextColor(Color.WHITE);
		}else{
			mButton.setBackgroundPressedBg(R.drawable.btn_grey_pm_options, 
					R.drawable.btn_grey_pm_options_sel, R.drawable.btn_grey_pm_options_sel);
			mButton.setTextColor(Color.DKGRAY);
		}
		mButton.setText(txt);
		mButton.setOnClickListener(this);
		mButton.setTag(type);
		ll_btnHolder.addView(mButton);
	}
	
	private void openClosingHours() {
		// Opens a separate dialog from a new instance built with the hours text; this one was
		// already dismissed in onClick.
		new PlacemarkOpenner(context,cat, cat.dailyHourBusiness).manageOpeningHours();		
	}
	
	private void openAnnualClosing() {
		new PlacemarkOpenner(context,cat, cat.annualclosedate).manageAnnualClosing();	
	}	
	
	private void openCall() {	
		// A brace means a labelled JSON object, a bracket means a JSON array, and anything else is
		// dialled as a single number.
		if (cat.Contact_phone.contains("{")) {
			new PlacemarkOpenner(context,cat, cat.Contact_phone).managePhoneNumbers();
		} else if(cat.Contact_phone.contains("[")) {
			new PlacemarkOpenner(context,cat, cat.Contact_phone).managePhoneNumbers_array();
		} else {
			selectNumber(cat.Contact_phone);
		}
	}
	
	private void openBookingUrl() {
		openLanguageSpecificUrl(cat.getBookingUrl());
	}
	
	private void openMap(boolean showall,boolean showPath) {
		Intent intent = new Intent(context, NewMapViewer.class);
		// The place object travels as an extra, so it must be Serializable or Parcelable for
		// putExtra to accept it.
		intent.putExtra("CATEGORY_OBJ", cat);
		intent.putExtra("SHOW_ALL", showall);
		intent.putExtra("SHOW_PATH", showPath);
		context.startActivity(intent);
	}
	
	private void selectNumber(final String number) {
		// Devices without telephony use a skype: URI. Otherwise ACTION_CALL dials directly, and
		// any failure, including a missing call permission, shows the not-supported toast.
		if(!context.getPackageManager().hasSystemFeature("android.hardware.telephony")){
			openSkype(number);
		}else{
			try {
				Intent sIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
				context.startActivity(sIntent);
			} catch (Exception e) {
				Toast.makeText(context, context.getResources().getText(R.string.text_call_not_supported),
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void openSkype(String number) {
		try{
			 Intent sky = new Intent("android.intent.action.VIEW");
			 sky.setData(Uri.parse("skype:"+number)); 
			 context.startActivity(sky);
		}catch(ActivityNotFoundException e){}		
	}

	private void openLanguageSpecificUrl(String name){
		// JSON text is read as a map from language code to address. For example,
		// {"en":"A","fr":"B"} with deviceLang "fr" gives B. A parse error or a missing language
		// falls back to the raw text.
		if(name.contains("{")){
			try {
				name = name.replaceAll("\n", "");
				JSONObject obj = new JSONObject(name);
				CommonStateParams.url = obj.getString(CatOrPlace.deviceLang);
			} catch (JSONException e) {
				CommonStateParams.url = name;				
			}
		}else{
			CommonStateParams.url = name;
		}
		context.startActivity(new Intent(context,WebViewActivity.class));
	}
	
	private void openMenu() {
		CommonStateParams.url = cat.getMenuUrl();
		context.startActivity(new Intent(context,WebViewActivity.class));
	}
	
	private void openEmail() {
		// The place's email is the only recipient.
		CommonUtil.sendEmail(context, "", "", new String[]{cat.Contact_email});
	}
	
	/**
	 * Open Placemark website
	 */
	private void openWebsite() {
		String url = cat.getDescription();
		// Except for place id 711, descriptions that are neither Twitter nor PDF links get query
		// parameters appended in this order: language, contacts, daily hours, then booking and
		// menu. Each appender checks for "?", so the first one added starts the query and the rest
		// use "&".
		if(!cat.Id.equalsIgnoreCase("711")){
		if (!url.contains("twitter.com") &&  (!url.contains(".pdf"))) {
			url = appendLocale(cat, url);
			url = appendPhoneNumber(cat, url);
			url = appendOpenningHours(cat, url);
			url = appendUrls(cat, url);
		}
		if (!url.contains("iframe"))
			CommonStateParams.url = CommonUtil.removeSpaces(url);
		else
			CommonStateParams.url = url;
		}else{
			CommonStateParams.url = url;
		}
		// The test runs on the processed address: PDFs go to an app chooser, and everything else
		// opens in WebViewActivity through the shared field.
		if(CommonStateParams.url.contains(".pdf")){
			Intent baseIntent=new Intent(android.content.Intent.ACTION_VIEW);
			baseIntent.setData(Uri.parse(CommonStateParams.url));
			Intent chooserIntent = Intent.createChooser(baseIntent, "Select Application");
	        context.startActivity(chooserIntent);
		}else{
		context.startActivity(new Intent(context,WebViewActivity.class));
		}
	}
	
	private void openYoutubeVideo() {
		try{
			// Any failure in extracting or opening the video link is swallowed.
			String url = CommonUtil.extractYoutubeurl(cat.getDescription());
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(browserIntent);
		}catch(Exception ex){
			
		}
	}
	/**
	 * Open Placemark website
	 */
	private void openDirectWebsite() {
		String url = cat.getDescription();
		CommonStateParams.url = CommonUtil.removeSpaces(url);
		context.startActivity(new Intent(context,WebViewActivity.class));
	}
	
	private void openWebsiteInNative(){
		// The description is used as the address exactly as written, with no parameters added.
		String url = cat.getDescription();
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browserIntent);
	}
	
	private void openPdfLink(){
		// The menu link opens in an external viewer rather than in WebViewActivity.
		String url = cat.getMenuUrl();
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browserIntent);
	}
	
	
	/**
	 * For example, "page.php" with deviceLang "en" becomes page.php?lang={"name":"en"}, with the
	 * JSON-like text appended raw.
	 */
	private String appendLocale(CatOrPlace cat, String url) {
		boolean ifExists = url.contains("?");
		String str = 	"{\"name\":\""+CatOrPlace.deviceLang+"\"}";
		return ifExists ? url+"&lang="+str:url+"?lang="+str;
	}

	/**
	 * Builds {"name":"Contacts","mail":...,"Cell1":...}. Numbers from a JSON phone object become
	 * Cell1, Cell2 and so on, skipping empty values. A parse error is printed and only the mail
	 * entry is kept. Nothing is appended when both email and phone are empty.
	 */
	private String appendPhoneNumber(CatOrPlace cat, String url) {
		String str = "";
		boolean ifExists = url.contains("?");
		String email = cat.Contact_email;
		if(!CommonUtil.isEmptyString(email) &&
				email.length()>0) {
			str += ",\"mail\":\""+email+"\"";
		}
		String phoneNumber = cat.Contact_phone;
		if(!CommonUtil.isEmptyString(phoneNumber) &&
				phoneNumber.length()>0){
			phoneNumber = phoneNumber.replaceAll("\n", "");
			if(phoneNumber.contains("{")){
				try {
					JSONObject obj = new JSONObject(phoneNumber);
					Iterator<String> iter = obj.keys();
					int ctr = 1;
					while(iter.hasNext()){
						String key = iter.next();
						final String number = obj.getString(key);
						if(!CommonUtil.isEmptyString(number)){
							str += ",\"Cell"+ctr+"\":\""+number+"\"";
							ctr++;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				str += ",\"Cell1\":\""+phoneNumber+"\"";
			}
		}
		if(!CommonUtil.isEmptyString(str)){
			str = "{\"name\":\"Contacts\""+str+"}";
			if(ifExists)
				url +="&contacts="+str;
			else
				url +="?contacts="+str;
		}
		return url;
	}
	
	private String appendUrls(CatOrPlace cat, String url) {
		String str = cat.getBookingUrl();
		boolean ifExists = url.contains("?");
		if(!CommonUtil.isEmptyString(str) &&
				str.length()>0){
			str = "{\"name\":\"Booking\",link:\""+str+"\"}";
			if(ifExists)
				url += "&booking="+str;
			else{
				// After "?booking" starts the query, the flag is set so that the menu parameter
				// uses "&".
				ifExists = true;
				url += "?booking="+str;
			}
		}
		str = cat.getMenuUrl();
		if(!CommonUtil.isEmptyString(str) &&
				str.length()>0){
			str = "{\"name\":\"Menu name\",link:\""+str+"\"}";
			if(ifExists)
				url += "&restoMenu="+str;
			else
				url += "?restoMenu="+str;	
		}
		return url;
	}
	
	/**
	 * Applies only to JSON hours and uses localized day names as keys. Because getString throws
	 * for a missing day, an object lacking any weekday drops the whole daily parameter.
	 */
	private String appendOpenningHours(CatOrPlace cat, String url) {
		String str = cat.dailyHourBusiness;
		boolean ifExists = url.contains("?");
		if(!CommonUtil.isEmptyString(str) &&
				str.length() != 0 && str.contains("{")){
			str = str.replaceAll("\n", "");
			try {
				JSONObject obj = new JSONObject(str);
				str = "";
				Iterator<String> iter = weekPair.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if(CommonUtil.isEmptyString(obj.getString(key))){
						str = str+",\""+context.getString(weekPair.get(key))+"\":\""+context.getString(R.string.btn_closed)+"\"";
					}else{
						str = str+",\""+context.getString(weekPair.get(key))+"\":\""+obj.getString(key)+"\"";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				str = "";
			}
			if(!CommonUtil.isEmptyString(str)){
				str = "{\"name\":\"Daily Open\""+str+"}";
				if(ifExists)
					url+= "&daily="+str;
				else
					url+= "?daily="+str;
			}
		}
		return url;
	}
	
	/**
	 * Shows a single show-all-map button with the favourite icon hidden; its click goes through
	 * invokeClickOperation's SHOWALLMAP path.
	 */
	public void manageAllMaps(){
		iv_fav.setVisibility(View.INVISIBLE);
		addOptionButton(SHOWALLMAP, context.getString(R.string.title_show_all_on_map), true);
		openPlaceMarkWindow();
	}
}
