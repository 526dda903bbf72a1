/*
 * Downloads a fixed live-boat KML feed and rebuilds the stored boat rows from it. runParseOnKML
 * fetches the XML with getXmlFromUrl, turns each Point Placemark into a name, coordinates and a
 * flattened description, and hands each one to LiveBoatsDAO after the old rows are cleared.
 * extractMMSI then reads the MMSI value back out of that flattened description. When the device is
 * offline the method only shows a toast, posted to the main looper so that the method can run off
 * the UI thread.
 */
package com.belmeno.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belmeno.db.LiveBoatsDAO;
import com.belmeno.db.LiveCheckboxDAO;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LiveBoatsKMLParser {
	
	private static final String TAG = LiveBoatsKMLParser.class.getSimpleName();
	private static final String url = "http://www.kml-feed.example/ais/belmeno.kml";
	
	private static String getXmlFromUrl(String url) throws Exception { 
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			return EntityUtils.toString(httpEntity);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static void runParseOnKML(final Activity context) {
		
		if(!CommonUtil.isIneternetAvailable(context))
		{
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable()
                {
					public void run()
                    {   
                       Toast.makeText(context, "Internet Appears To Be offline", Toast.LENGTH_LONG).show();
                    }
                }
			);    
		}
		else{
			try {
				
				//Read live boats KML
				String strKMLXML = getXmlFromUrl(LiveBoatsKMLParser.url);
				
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.parse(new InputSource(new StringReader(strKMLXML)));
				
				// Get all the placemarks
				NodeList nodeList = doc.getElementsByTagName("Placemark");
				if(nodeList != null){
					
					int length = nodeList.getLength();
					
					// Old rows are cleared only when the feed has at least one Placemark, so an
					// empty feed keeps the previous data.
					if(length != 0){ //Replace the old ship data with the new live ships data

						LiveBoatsDAO.clearLiveBoatData(context); //Deleting old ship data
						
						for(int i = 0; i < length ; i++){
							String name = "";
							String desc = "";
							String longitude = "";
							String latitude = "";
							String range = "";
							String styleURL = "";
							
							// Fields are read in the order name, coordinates, description. If the
							// description element is missing, the lookup throws, the catch leaves
							// desc empty, and the boat is still stored below with a null MMSI,
							// because name and coordinates were already set.
							try {
								//Placemark Element
								Element placemarkElement = (Element) nodeList.item(i);
								
								//Check if placemark is Point
								NodeList pointList = placemarkElement.getElementsByTagName("Point");
								// A continue inside the try skips this placemark, including the
								// insert below.
								if(pointList == null || pointList.getLength() == 0){
									//Can't use points
									continue;
								}
								
								Element pointElement = (Element) pointList.item(0);
								
								//Getting name
								name = placemarkElement.getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();
								name = name.trim();
								
								//Getting and extracting longitude and latitude
								String coordinate = pointElement.getElementsByTagName("coordinates").item(0).getChildNodes().item(0).getNodeValue();
								//Check if coordinate is empty or not
								if (CommonUtil.isEmptyString(coordinate)) {
									//can't used empty coordinate
									continue;
								}
								String[] coordinateSplit = coordinate.split(",");
								if(coordinateSplit.length < 2){
									//Coordinate must have at least longitude and latitude. So discard this
									continue;
								}
								
								longitude = coordinateSplit[0];
								latitude = coordinateSplit[1];
								
								
								//Getting description. Each line is joined with "<lineend>" and its first space becomes "<keyval>"
								desc = placemarkElement.getElementsByTagName("description").item(0).getChildNodes().item(0).getNodeValue();
								
								String[] lineSplit = desc.split("\\n");
								boolean notfirst = false;
								desc = "";
								for (String line : lineSplit) {
									line = line.trim();
									if(notfirst){
										desc += "<lineend>";
									}else{
										notfirst = true;
									}
									// Only the first space splits key from value, so "Ship Name
									// Sea Star" becomes "Ship<keyval>Name Sea Star".
									line = line.replaceFirst(" ", "<keyval>");
									desc += line;
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							//Checking some fields are must requirement
							if(!CommonUtil.isEmptyString(name) && !CommonUtil.isEmptyString(longitude) && !CommonUtil.isEmptyString(latitude)){
								LiveBoatsDAO.insertIntoLiveBoats(name, desc, longitude, latitude, range, styleURL, extractMMSI(desc),context);
							}
						}
						// Runs once, after every placemark has been stored, so the new rows exist
						// when it is called.
						if(LiveCheckboxDAO.isParentSelected()){
							//Check All sub categories
							LiveBoatsDAO.checkAllChildCategories(null,context);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String extractMMSI(String desc){
		// Example: "MMSI<keyval>123456789<lineend>Speed<keyval>10 kn" gives {mmsi=123456789,
		// speed=10 kn} and returns "123456789". Keys are lowercased, a later duplicate key
		// overwrites an earlier one, and null comes back when there is no mmsi key.
		String[] lineSplit = desc.split("<lineend>");
		
		Map<String, String> keyValMap = new HashMap<String, String>();
		
		for (String keyval : lineSplit) {
			if(!CommonUtil.isEmptyString(keyval)){
				int index = keyval.indexOf("<keyval>");
				if(index != -1){
					String[] splitKeyValue = keyval.split("<keyval>");
					keyValMap.put(splitKeyValue[0].toLowerCase(), splitKeyValue[1]);
				}
			}
		}

		return keyValMap.get("mmsi");
	}
	
}
