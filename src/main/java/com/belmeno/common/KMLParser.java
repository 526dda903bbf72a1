/*
 * Pulls a map position into a KMLBean from either a JSON description or a KML document. runParse
 * reads the JSON "pnt" or "lat" object, then lets setColor pick marker style values from the "st"
 * object according to a yyyy-MM-dd date string. runParseOnKML reads the first coordinates element,
 * or a LookAt block when there is none. Both swallow exceptions and return whatever was filled in
 * before the failure.
 */
package com.belmeno.common;

import com.belmeno.beans.KMLBean;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class KMLParser {
	private static final String TAG = KMLParser.class.getSimpleName();
	/** used to parse the JSON position and style data of a description */
	public static KMLBean runParse(String description,String DOD){
		KMLBean kmlbean = new KMLBean();
		try {
			// Text without a brace is not treated as JSON, and the empty bean is returned.
			if(description.contains("{")){
				description = description.replaceAll("\n", "");
				JSONObject jsonobject = new JSONObject(description);
				if(jsonobject.has("pnt")){
					JSONObject pntobj = jsonobject.getJSONObject("pnt");
					kmlbean.latitude = pntobj.getString("la");
					kmlbean.longitude = pntobj.getString("lo");
				}else if(jsonobject.has("lat")){
					JSONObject latobj = jsonobject.getJSONObject("lat");
					kmlbean.latitude = latobj.getString("lat");
					kmlbean.longitude= latobj.getString("lon");
				}
				setColor(kmlbean, jsonobject,DOD);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return kmlbean;
	}
	/** used to set color of Map marker */
	private static void setColor(KMLBean kmlbean,JSONObject jsonobject,String DOD) throws Exception{
		// Nothing is set unless "st" holds "n" and DOD is non-empty; a DOD that is not yyyy-MM-dd
		// throws, and runParse catches it after latitude and longitude are already set.
		if(jsonobject.has("st")){
			JSONObject stobj = jsonobject.getJSONObject("st");
			if(stobj.has("n")){
				if(DOD.length()>0){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					Date dod_date =formatter.parse(DOD);
					Date now1 =new Date();
					// Formatting and reparsing today drops the time of day, so a DOD equal to
					// today does not count as after now and takes the 0.8/0.6 branch.
					String today_date = formatter.format(now1);
					Date now =formatter.parse(today_date);
					if(now.before(dod_date)){
						Date customDate = formatter.parse("2045-06-01");
						// Only for this exact DOD are ls and is read from the JSON; any other
						// future DOD gets is 1.0 and ls 0.9.
						if(customDate.equals(dod_date)){
							JSONObject nobj = stobj.getJSONObject("n");
							if(nobj.has("lc")){
								kmlbean.color = nobj.getString("lc");
							}
							if(nobj.has("ls")){
								kmlbean.ls = nobj.getDouble("ls");
							}
							if(nobj.has("is")){
								kmlbean.is = nobj.getDouble("is");
							}
						}else{
							JSONObject nobj = stobj.getJSONObject("n");
							if(nobj.has("lc")){
								kmlbean.color = nobj.getString("lc");
							}
							kmlbean.is = 1.0;
							kmlbean.ls = 0.9;
						}
					}else{
						JSONObject nobj = stobj.getJSONObject("n");
						if(nobj.has("lc")){
							kmlbean.color = nobj.getString("lc");
						}
						kmlbean.is = 0.8;
						kmlbean.ls = 0.6;
					}
				}
			}
		}
	}
	/** this method is used to parse KML document */
	public static KMLBean runParseOnKML(String response) {
		
		// Stays null when neither element exists, or when parsing fails before a bean is created.
		KMLBean kmlbean = null;
		
		try {
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(response)));
			

			// KML lists coordinates as longitude,latitude[,altitude], so "12.5,41.9,0" gives
			// longitude "12.5" and latitude "41.9"; with a single value the bean is returned
			// without coordinates.
			NodeList nodes = doc.getElementsByTagName("coordinates");
			if(nodes.getLength() > 0){
				
				kmlbean = new KMLBean();
				
				String coordinate = nodes.item(0).getChildNodes().item(0).getNodeValue();
				String[] coordinateSplit = coordinate.split(",");
				
				if(coordinateSplit.length > 1){
					kmlbean.longitude = coordinateSplit[0];
					kmlbean.latitude = coordinateSplit[1];
				}
			}else{
				
				nodes = doc.getElementsByTagName("LookAt");
				if(nodes.getLength() > 0){
					kmlbean = new KMLBean();
					Element eElement = (Element) nodes.item(0);
					kmlbean.longitude = eElement.getElementsByTagName("longitude").item(0).getChildNodes().item(0).getNodeValue();
					kmlbean.latitude = eElement.getElementsByTagName("latitude").item(0).getChildNodes().item(0).getNodeValue();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return kmlbean;
	}
	
}
