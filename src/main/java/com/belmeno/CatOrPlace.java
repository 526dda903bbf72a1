/*
 * Holds one category or placemark entry and turns its raw fields into display values. Text fields
 * arrive either as plain strings or as JSON objects keyed by language code, and the split methods
 * resolve them using the static deviceLang at the moment they run. For that reason setDeviceLang
 * has to run before the constructor or any split call if localized text should follow the device.
 * The static helpers choose an icon resource and a label color from the dod date and the Options
 * JSON, and they write the shared specialcolor flag while doing so. CatOrPlaceComparator orders
 * entries by name.
 */
package com.belmeno;

import android.app.Activity;
import android.graphics.Color;

import com.belmeno.beans.KMLBean;
import com.belmeno.common.AppUtil;
import com.belmeno.common.CommonStateParams;
import com.belmeno.common.CommonUtil;
import com.belmeno.db.DBSaveManager;
import com.belmeno.db.PlacemarkCategoryDao;
import com.belmeno.db.UltimDAO;

import java.io.Serializable;
import java.text.Collator;
import java.text.Normalizer;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CatOrPlace implements Serializable {

	/**
	 * Language codes used as keys in the localized JSON strings. NONE is the result for any code
	 * that has no match.
	 */
	public static enum LANGS_ENUM {
		EN("en"), DE("de"), SP("sp"), SV("sv"), GE("ge"), BR("br"), JA("ja"), CN("cn"), AR(
				"ar"), FR("fr"), IT("it"), PT("pt"), PO("po"), RU("ru"),ZH("zh"),NONE("none");

		private String text;

		LANGS_ENUM(String text) {
			this.text = text;
		}

		public String getText() {
			return this.text;
		}

		public static int getSize() {
			return LANGS_ENUM.values().length;
		}

		/**
		 * Matches the code without regard to case, so "FR" returns FR. Null or an unknown code
		 * returns NONE, not null.
		 */
		public static LANGS_ENUM fromString(String text) {
			if (text != null) {
				for (LANGS_ENUM b : LANGS_ENUM.values()) {
					if (text.equalsIgnoreCase(b.text)) {
						return b;
					}
				}
			}
			return NONE;
		}
		/**
		 * Same case-insensitive match as fromString but returns the ordinal. A miss returns NONE's
		 * ordinal, which is 15 because NONE is the last of the 16 values.
		 */
		public static int stringPosition(String text) {
            if (text != null) {
                for (LANGS_ENUM b : LANGS_ENUM.values()) {
                    if (text.equalsIgnoreCase(b.text)) {
                        return b.ordinal();
                    }
                }
            }
            return NONE.ordinal();
        }
	}

	/**
	 * Read by every split method at parse time. Text parsed before setDeviceLang runs resolves
	 * with "en".
	 */
	public static String deviceLang = "en";
	private String names = null;
	private String citys = null;
	private String descr_s = null;
	private String booking_map=null;
	private String menu_map=null;

	/**
	 * NFD splits accented letters into a base letter plus a combining mark, and the pattern then
	 * removes every non-ASCII character. For example, "Café" becomes "Cafe", while letters with no
	 * ASCII base are dropped entirely.
	 */
	public String getNormalizedName() {
		String text = getName();
		String temp = Normalizer.normalize(text, Normalizer.Form.NFD);
		Pattern pattern = Pattern.compile("[^\\p{ASCII}]");
		return pattern.matcher(temp).replaceAll("");
	}

	public String ownerId;
	public String localSaleUrl;
	public String localSaleDistance;
	public CatOrPlace owner = null;
	public String Id;
	public String Icon;
	public String background;
	public List<CatOrPlace> Items;
	public String Type;
	public String Banner;
	public boolean isPlacemark = false;
	public boolean isRoot = false;
	public String Contact_phone = "";
	public String Contact_email = "";
	public String appVisibilityAltURL = "";
	public Boolean appMapVisible = false;
	public Boolean lsNotPresent = false;
	public Boolean appMapItinerary = false;
	public Boolean IsInSearch = false;
	public String dod;
	public String annualclosedate;
	public String dailyHourBusiness;
	public String Options;
	public boolean loaded = false;

	public boolean isVisitor = true;
	public boolean liveship = false;
	public boolean WEATHER_CATEGORY = false;
	public boolean LIVESHIPMAP_CATEGORY = false;
	/**
	 * Written by textColorLogic and mapTextColorLogic on each call. It tells their byte unpacking
	 * whether the color came from Options (argb order) or from the KML color (abgr order).
	 */
	public boolean specialcolor = false;
	public String specialKmUri;
	public KMLBean kmlBean;

	/**
	 * When LEAVE_CHECKFOR_PAID is set, this returns false without touching the store. Otherwise it
	 * returns whether the placemark id is recorded in UltimDAO, and iconLogic adds that record
	 * once a dod has passed.
	 */
	public static boolean checkPaid(CatOrPlace place) {
		if (CommonStateParams.LEAVE_CHECKFOR_PAID)
			return false;
		else
			return UltimDAO.existUltimPlacemark(place.getiD());
	}

	/**
	 * Uses the plain Icon when dod is empty or unparseable, and also once dod is in the past. Only
	 * while dod lies ahead is a Specialicon from Options tried.
	 */
	public static int iconLogic(CatOrPlace placemarkdto,
			Activity _currentContext, String iconType) {
		int res;
		if (CommonUtil.isEmptyString(placemarkdto.dod)) {
			res = AppUtil.getResourceIdForIcon(placemarkdto.Icon,
					_currentContext, iconType);
		} else {
			Date date = CommonUtil.getDateForFormat(placemarkdto.dod,
					"yyyy-MM-dd");
			if (date == null) {
				res = AppUtil.getResourceIdForIcon(placemarkdto.Icon,
						_currentContext, iconType);
			} else {
				if (date.before(new Date())) {
					// Records the id on the way, so from then on checkPaid reports this placemark
					// as present.
					UltimDAO.saveUltimPlacemark(placemarkdto.Id);
					res = AppUtil.getResourceIdForIcon(placemarkdto.Icon,
							_currentContext, iconType);
				} else {
					// check if they have special icon
					JSONObject options = null;
					// If Options fails to parse, options stays null. Both lookups below then
					// throw, the catches absorb it, and the code falls back to the plain Icon.
					try {
						options = new JSONObject(placemarkdto.Options);
					} catch (Exception e) {
					}
					String urlIcon = "";
					// Specialicon is accepted either as an object holding "val" or as a plain
					// string. If both forms fail, the normal Icon is used.
					try {
						urlIcon = options.getJSONObject("Specialicon").getString(
								"val");
						res = AppUtil.getResourceIdForIcon(urlIcon,
								_currentContext, iconType);
					} catch (Exception e) {
						try {
							urlIcon = options.getString("Specialicon");
							res = AppUtil.getResourceIdForIcon(urlIcon,
									_currentContext, iconType);
						} catch (Exception e1) {
							res = AppUtil.getResourceIdForIcon(
									placemarkdto.Icon, _currentContext, iconType);
						}
					}

				}
			}
		}
		return res;
	}

	/**
	 * Returns true only when dod parses and lies before the current moment. An empty or
	 * unparseable dod returns false.
	 */
	public static boolean isDodOver(CatOrPlace placemarkdto) {
		Date date = CommonUtil.getDateForFormat(placemarkdto.dod, "yyyy-MM-dd");
		if (date == null) {
			return false;
		} else {
			if (date.before(new Date())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the label color from the KML color, or from the Options "Namecolor" entry while dod
	 * lies ahead. kmlBean must be set, because its color is read before any check.
	 */
	public static int textColorLogic(CatOrPlace placemarkdto,
			Activity _currentContext) {
		// The KML color string is stored without a leading "#", so one is added here. A Namecolor
		// from Options replaces the whole string and must bring its own "#".
		String strcolor = "#" + placemarkdto.kmlBean.color;
		// Set again on each call, so once the dod has passed the KML color is read as such.
		placemarkdto.specialcolor = false;
		// while the dod date lies ahead, a special name color from the options applies
		if (!CommonUtil.isEmptyString(placemarkdto.dod)
				&& !CommonUtil.isEmptyString(placemarkdto.Options)) {
			Date date = CommonUtil.getDateForFormat(placemarkdto.dod,
					"yyyy-MM-dd");
			if (date == null) {

			} else {
				if (new Date().before(date)) {
					try {
						strcolor = new JSONObject(placemarkdto.Options)
								.getJSONObject("Namecolor").getString("val");
						// specialcolor holds for this call only; textColorLogic clears it first.
						placemarkdto.specialcolor = true;
					} catch (JSONException e) {
						try {
							strcolor = new JSONObject(placemarkdto.Options)
									.getString("Namecolor");
							placemarkdto.specialcolor = true;
						} catch (Exception ex) {
						}
					}
				}
			}
		}

		// Both branches start from opaque white, so MAP_SATELLITE only changes the log line. White
		// is the result whenever parseColor throws.
		int a;
		int r;
		int g;
		int b;

		if (CommonStateParams.MAP_SATELLITE) {
			a = 255;
			r = 255;
			g = 255;
			b = 255;
			System.out.println("inside color case of satellite map");
		} else {
			a = 255;
			r = 255;
			g = 255;
			b = 255;
			System.out.println("inside color case of plain map");

		}
		try {
			// parseColor reads "#aarrggbb" or "#rrggbb" with the high byte as alpha. For KML text
			// the middle bytes are swapped. For example, "ff0000ff" gives mColor 0xFF0000FF, so
			// a=255, b=0, g=0, r=255, which is opaque red. A special color such as "#00FF00" is
			// read in normal order: opaque green.
			int mColor = Color.parseColor(strcolor);
			if (!placemarkdto.specialcolor) {
				// KML color is stored as aabbggrr
				a = (mColor >> 24) & 0xFF;
				b = (mColor >> 16) & 0xFF;
				g = (mColor >> 8) & 0xFF;
				r = (mColor >> 0) & 0xFF;
			}

			else {
				a = (mColor >> 24) & 0xFF;
				r = (mColor >> 16) & 0xFF;
				g = (mColor >> 8) & 0xFF;
				b = (mColor >> 0) & 0xFF;
			}
		} catch (Exception e) {
		}
		return Color.argb(a, r, g, b);
	}
	
	/**
	 * Uses the same color choice and unpacking as textColorLogic. The difference is the fallback
	 * when parsing fails: opaque white on the satellite map, and fully transparent black (argb 0)
	 * otherwise.
	 */
	public static int mapTextColorLogic(CatOrPlace placemarkdto,
			Activity _currentContext) {
		String strcolor = "#" + placemarkdto.kmlBean.color;
		// Set again on each call, so once the dod has passed the KML color is read as such.
		placemarkdto.specialcolor = false;
		// while the dod date lies ahead, a special name color from the options applies
		if (!CommonUtil.isEmptyString(placemarkdto.dod)
				&& !CommonUtil.isEmptyString(placemarkdto.Options)) {
			Date date = CommonUtil.getDateForFormat(placemarkdto.dod,
					"yyyy-MM-dd");
			if (date == null) {

			} else {
				if (new Date().before(date)) {
					try {
						strcolor = new JSONObject(placemarkdto.Options)
								.getJSONObject("Namecolor").getString("val");
						placemarkdto.specialcolor = true;
					} catch (JSONException e) {
						try {
							strcolor = new JSONObject(placemarkdto.Options)
									.getString("Namecolor");
							placemarkdto.specialcolor = true;
						} catch (Exception ex) {
						}
					}
				}
			}
		}

		// Only logs here; the map type matters solely in the parse-failure branch below.
		if (CommonStateParams.MAP_SATELLITE) {
			System.out.println("inside color case of satellite map");
		} else {
			System.out.println("inside color case of plain map");
		}

		int a;
		int r;
		int g;
		int b;

		try {
			int mColor = Color.parseColor(strcolor);
			if (!placemarkdto.specialcolor) {
				// KML color is stored as aabbggrr
				a = (mColor >> 24) & 0xFF;
				b = (mColor >> 16) & 0xFF;
				g = (mColor >> 8) & 0xFF;
				r = (mColor >> 0) & 0xFF;
			}

			else {
				a = (mColor >> 24) & 0xFF;
				r = (mColor >> 16) & 0xFF;
				g = (mColor >> 8) & 0xFF;
				b = (mColor >> 0) & 0xFF;
			}
		} catch (Exception e) {
			// Reached when strcolor is not a valid color. The fallback depends on the map type.
			if (CommonStateParams.MAP_SATELLITE) {
				a = 255;
				r = 255;
				g = 255;
				b = 255;
				System.out.println("inside color case of satellite map");
			} else {
				a = 0;
				r = 0;
				g = 0;
				b = 0;
				System.out.println("inside color case of plain map");

			}
		}
		return Color.argb(a, r, g, b);
	}

	public String getName() {
		return names;
	}

	public String getCity() {
		return citys;
	}

	public String getDescription() {
		return descr_s;
	}

	public String getiD() {
		return Id;
	}

	public String getMenuUrl() {
		return menu_map;
	}

	public String getBookingUrl() {
		return booking_map;
	}

	public CatOrPlace() {
	}

	public String toString() {
		return getName();
	}

	/**
	 * Name and description are localized right here with the current deviceLang. City, booking and
	 * menu text need their own split calls.
	 */
	public CatOrPlace(String id, String dname, String description,
			String icon, String backgrd, boolean _isRoot) {
		super();
		this.Id = id;
		splitName(dname);
		splitDescription(description);
		this.Icon = icon;
		this.background = backgrd;
		this.isRoot = _isRoot;
	}

	/**
	 * Takes the first two letters of the ISO3 language code. For example, "deu" gives "de", which
	 * is then stored as "ge", while "jpn" gives "jp", which is not in the list, so deviceLang
	 * becomes "en".
	 */
	public static void setDeviceLang(final Activity context) {

		String deviceLang1 = Locale.getDefault().getISO3Language()
				.substring(0, 2);
		// The check is a substring test on this colon-separated list, so any two-letter code
		// appearing in it is accepted.
		String lang = "en:de:sp:es:fr:it:pt:po:ru:zh:";

		if (!CommonUtil.isEmptyString(deviceLang1)
				&& lang.contains(deviceLang1)) {

			// Renames device codes to the keys the data uses; for example, "de" becomes "ge" and
			// "zh" becomes "cn".
			if ("de".equals(deviceLang1))
				deviceLang1 = "ge";
			else if ("es".equals(deviceLang1))
				deviceLang1 = "sp";
			else if ("zh".equals(deviceLang1))
				deviceLang1 = "cn";
			else if ("po".equals(deviceLang1))
				deviceLang1 = "br";

			deviceLang = deviceLang1;
			// The first run stores the language. If the stored value differs from the current
			// language, the complete data is fetched again on a background thread so that the text
			// is localized anew.
			if (CommonUtil.isEmptyString(DBSaveManager.fetchString("DEVICE_LANG")))
				DBSaveManager.saveString("DEVICE_LANG", deviceLang);
			if (!DBSaveManager.fetchString("DEVICE_LANG").equals(deviceLang)) {

				Thread t = new Thread() {
					public void run() {

						try {
							PlacemarkCategoryDao.FetchCompleteData(context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				};

				t.start();
			}

		} else
			deviceLang = "en";
	}

	/**
	 * Text containing "{" is treated as a JSON object keyed by language, with newlines removed
	 * before parsing. For example, {"ge":"Hafen","fr":"Port"} gives "Hafen" when deviceLang is
	 * "ge". With "sp", there is no "en" key, so the result is "Port" in either app branch.
	 */
	public void splitName(String name) {

		if (CommonUtil.isEmptyString(name)) {
			this.names = "";
		} else {
			try {
				if (name.contains("{")) {

					name = name.replaceAll("\n", "");
					JSONObject obj = new JSONObject(name);
					// Lookup order is deviceLang, then EN before FR for the belmeno app, and FR
					// before EN for every other app.
					if (obj.has(deviceLang))
						this.names = obj.getString(deviceLang);
					else if (CommonStateParams.app_name.equalsIgnoreCase("belmeno")) {
						if (obj.has(LANGS_ENUM.EN.getText()))
							this.names = obj.getString(LANGS_ENUM.EN
									.getText());
						else if (obj.has(LANGS_ENUM.FR.getText()))
							this.names = obj.getString(LANGS_ENUM.FR
									.getText());
						else
							this.names = "";
					} else {
						if (obj.has(LANGS_ENUM.FR.getText()))
							this.names = obj.getString(LANGS_ENUM.FR
									.getText());
						else if (obj.has(LANGS_ENUM.EN.getText()))
							this.names = obj.getString(LANGS_ENUM.EN
									.getText());
						else
							this.names = "";
					}
				} else {
					this.names = name;
				}
			} catch (JSONException e) {
				// Not JSON after all: the value is used as it is.
				this.names = name;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resolves in the order deviceLang, then "en", then "fr", and falls back to "" when no key
	 * matches. On a JSON error the field keeps its previous value, unlike splitName, which keeps
	 * the raw text.
	 */
	public void splitBookingUrl(String name) {

		if (CommonUtil.isEmptyString(name)) {
			this.booking_map = "";
		} else {
			try {
				if (name.contains("{")) {

					name = name.replaceAll("\n", "");
					JSONObject obj = new JSONObject(name);
					if (obj.has(deviceLang))
						this.booking_map = obj.getString(deviceLang);
					else if (obj.has(LANGS_ENUM.EN.getText()))
						this.booking_map = obj.getString(LANGS_ENUM.EN
								.getText());
					else if (obj.has(LANGS_ENUM.FR.getText()))
						this.booking_map = obj.getString(LANGS_ENUM.FR
								.getText());
					else
						this.booking_map = "";
				} else {
					this.booking_map = name;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same lookup order and error handling as splitBookingUrl, applied to the menu
	 * address.
	 */
	public void splitMenuUrl(String name) {

		if (CommonUtil.isEmptyString(name)) {
			this.menu_map = "";
		} else {
			try {
				if (name.contains("{")) {

					name = name.replaceAll("\n", "");
					JSONObject obj = new JSONObject(name);
					if (obj.has(deviceLang))
						this.menu_map = obj.getString(deviceLang);
					else if (obj.has(LANGS_ENUM.EN.getText()))
						this.menu_map = obj.getString(LANGS_ENUM.EN
								.getText());
					else if (obj.has(LANGS_ENUM.FR.getText()))
						this.menu_map = obj.getString(LANGS_ENUM.FR
								.getText());
					else
						this.menu_map = "";
				} else {
					this.menu_map = name;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike splitName, newlines are not stripped before parsing. On a JSON error the city keeps
	 * its previous value.
	 */
	public void splitCity(String name) {

		if (CommonUtil.isEmptyString(name)) {
			this.citys = "";
		} else {
			try {
				if (name.contains("{")) {
					JSONObject obj = new JSONObject(name);
					if (obj.has(deviceLang))
						this.citys = obj.getString(deviceLang);
					else if (obj.has(LANGS_ENUM.EN.getText()))
						this.citys = obj.getString(LANGS_ENUM.EN
								.getText());
					else if (obj.has(LANGS_ENUM.FR.getText()))
						this.citys = obj.getString(LANGS_ENUM.FR
								.getText());
					else
						this.citys = "";
				} else {
					this.citys = name;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the same rules as splitCity, applied to the description.
	 */
	public void splitDescription(String name) {

		if (CommonUtil.isEmptyString(name)) {
			this.descr_s = "";
		} else {
			try {
				if (name.contains("{")) {
					JSONObject obj = new JSONObject(name);
					if (obj.has(deviceLang))
						this.descr_s = obj.getString(deviceLang);
					else if (obj.has(LANGS_ENUM.EN.getText()))
						this.descr_s = obj.getString(LANGS_ENUM.EN
								.getText());
					else if (obj.has(LANGS_ENUM.FR.getText()))
						this.descr_s = obj.getString(LANGS_ENUM.FR
								.getText());
					else
						this.descr_s = "";
				} else {
					this.descr_s = name;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sorts entries by the upper-cased name with a collator for the default locale. The locale is
	 * fixed when the comparator is built.
	 */
	public static class CatOrPlaceComparator implements
			Comparator<CatOrPlace> {
		private Collator collator;

		public CatOrPlaceComparator() {
			this.collator = Collator.getInstance(Locale.getDefault());
		}

		@Override
		public int compare(CatOrPlace obj1, CatOrPlace obj2) {
			return collator.compare(obj1.getName().toUpperCase(), obj2
					.getName().toUpperCase());
		}
	}
}
