/*
 * Holds one search result and picks its localized name, city and owner name out of either plain
 * text or a JSON object keyed by language. Each split method keeps the value for
 * CatOrPlace.deviceLang, and the nested comparator sorts results by that chosen name using the
 * device locale's collation.
 */
package com.belmeno;

import com.belmeno.beans.KMLBean;

import java.io.Serializable;
import java.text.Collator;
import java.text.Normalizer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean for search results, with fields matching those of CatOrPlace.
 */
public class SearchCatOrPlace implements Serializable{

	public KMLBean kmlbean;
	public String Id;
	public String options;
	public String owner_id;
	public String icon;
	public String specailKmlUri;
	public boolean isPlacemark = false;
	public String type;
	private String names = "";
	private String citys;
	private String owner_name;
	public String dod;
	
	
	/**
	 * NFD splits accented letters into a base letter plus combining marks, and the regex then
	 * drops every non-ASCII character, so "Café" becomes "Cafe".
	 */
	public String getNormalizedName() {
	     
        String textval = getName();        
        textval = Normalizer.normalize(textval, Normalizer.Form.NFD);
        textval = textval.replaceAll("[^\\p{ASCII}]", "");
        return textval;
}	
	

	/**
	 * Input containing a brace is parsed as JSON after removing newlines; for
	 * {"en":"Harbor","fr":"Port"} with deviceLang "en" the city becomes "Harbor". If no key
	 * matches or the JSON is invalid the city keeps its previous value, plain text is stored as
	 * given, and a null argument throws on contains.
	 */
	public void splitCity(String citys) {
		try {

		if (citys.contains("{")) {
			citys = citys.replaceAll("\n", "");			
			JSONObject jObj = new JSONObject(citys);

			Iterator<?> iter = jObj.keys(); 
			while (iter.hasNext()) {
				String key = (String) iter.next();	
				if (key.equals(CatOrPlace.deviceLang)) {
					this.citys = jObj.getString(key);
					break;
				}
			}
		}
		else {
			this.citys = citys;
		}
		} catch (JSONException e) {
			e.toString();
			e.printStackTrace();
		}
	
	}

	public String getCity() {
		return citys;
	}

	public String getName() {
		return names;
	}

	public String getOwnerName() {
		return owner_name;
	}
	
	@Override
	public String toString() {
	
		return getName();
	}

	/**
	 * Same language selection as splitCity, applied to the name, which starts empty.
	 */
	public void splitName(String names) {
		try {
			if (names.contains("{")) {
				names = names.replaceAll("\n", "");			
				JSONObject jObj = new JSONObject(names);

				Iterator<?> iter = jObj.keys(); // get keys
				while (iter.hasNext()) {
					String key = (String) iter.next();					
					if (key.equals(CatOrPlace.deviceLang)) {
						this.names = jObj.getString(key);
						break;
					}
				}
			}
			else {
				this.names = names;
			}
		} catch (JSONException e) {			
			e.toString();
			e.printStackTrace();
		}
		
	}
	
	public void splitOwnerName(String owner_name) {
		try {
			if (owner_name.contains("{")) {
				owner_name = owner_name.replaceAll("\n", "");			
				JSONObject jObj = new JSONObject(owner_name);

				Iterator<?> iter = jObj.keys(); // get keys
				while (iter.hasNext()) {
					String key = (String) iter.next();					
					if (key.equals(CatOrPlace.deviceLang)) {
						this.owner_name = jObj.getString(key);
						break;
					}
				}
			}
			else {
				this.owner_name = owner_name;
			}
		} catch (JSONException e) {			
			e.toString();
			e.printStackTrace();
		}
		
	}

	static public class SearchCatOrPlaceComparator implements Comparator<SearchCatOrPlace> {

		/**
		 * One collator per comparator instance, built for the locale that is the default when the
		 * comparator is created.
		 */
		private Collator collator = Collator.getInstance(Locale.getDefault()); 

		public int compare(SearchCatOrPlace catOrPlace1,
				SearchCatOrPlace catOrPlace2) {
			
			// Both names are upper-cased before collation, so letter case does not affect the
			// order.
			return collator.compare(catOrPlace1.getName().toUpperCase(), catOrPlace2.getName().toUpperCase());
		}

	}

}
