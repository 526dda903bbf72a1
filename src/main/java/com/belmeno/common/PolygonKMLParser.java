/*
 * Downloads a KML file from the given URL and reads either polygon data or ground-overlay data
 * into a KMLPolygonBean. runParseOnKML fetches and parses the XML, then fills coordinates and
 * style values from the first Placemark; when there is no Placemark, it hands the document to
 * tryGroundOverlay. A bean is always returned. When offline, on failure, or with neither element
 * present, its fields stay as the new bean had them, and fields set before an exception stay set.
 */
package com.belmeno.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belmeno.beans.KMLPolygonBean;

import java.io.StringReader;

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

public class PolygonKMLParser {
	
	private static final String TAG = PolygonKMLParser.class.getSimpleName();
	
	private static String getXmlFromUrl(String url) throws Exception { 
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			return EntityUtils.toString(httpEntity);
		} finally {
			// The body is already read when this runs, so each call releases its connection
			// manager even when the request throws.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static KMLPolygonBean runParseOnKML(final Activity context, String url) {
		
		KMLPolygonBean kmlPolygonBean = new KMLPolygonBean();
		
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
				
				String strKMLXML = getXmlFromUrl(url);
				
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.parse(new InputSource(new StringReader(strKMLXML)));
				
				// Get all the Placemark
				NodeList nodeList = doc.getElementsByTagName("Placemark");
				if(nodeList != null && nodeList.getLength() != 0){
					Element el = (Element) nodeList.item(0);
					// Coordinates come from the first Placemark only, but the style elements below
					// are the first ones in the whole document, not necessarily inside that
					// Placemark.
					kmlPolygonBean.coordinates = el.getElementsByTagName("coordinates").item(0).getChildNodes().item(0).getNodeValue().trim();
					Element tempEle = (Element) doc.getElementsByTagName("PolyStyle").item(0);
					kmlPolygonBean.polyColor = tempEle.getElementsByTagName("color").item(0).getChildNodes().item(0).getNodeValue();
					// tempEle is reused for the first LineStyle, which supplies both the line
					// color and the width.
					tempEle = (Element) doc.getElementsByTagName("LineStyle").item(0);
					kmlPolygonBean.lineColor  = tempEle.getElementsByTagName("color").item(0).getChildNodes().item(0).getNodeValue();
					kmlPolygonBean.lineWidth  = tempEle.getElementsByTagName("width").item(0).getChildNodes().item(0).getNodeValue();
				}else {
					tryGroundOverlay(kmlPolygonBean, doc);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		return kmlPolygonBean; 
	}
	
	public static void tryGroundOverlay(KMLPolygonBean kmlPolygonBean, Document doc) {
		NodeList nodeList;
		nodeList = doc.getElementsByTagName("GroundOverlay");
		// Without a GroundOverlay the bean is left unchanged.
		if(nodeList != null && nodeList.getLength() != 0){
			// href is taken from the first href anywhere in the document, not only within the
			// GroundOverlay; type 1 is set last, so it stays unset if any lookup above it throws.
			kmlPolygonBean.href = doc.getElementsByTagName("href").item(0).getChildNodes().item(0).getNodeValue();
			Element tempEle = (Element) doc.getElementsByTagName("LatLonBox").item(0);
			kmlPolygonBean.north  = tempEle.getElementsByTagName("north").item(0).getChildNodes().item(0).getNodeValue();
			kmlPolygonBean.south  = tempEle.getElementsByTagName("south").item(0).getChildNodes().item(0).getNodeValue();
			kmlPolygonBean.east  = tempEle.getElementsByTagName("east").item(0).getChildNodes().item(0).getNodeValue();
			kmlPolygonBean.west  = tempEle.getElementsByTagName("west").item(0).getChildNodes().item(0).getNodeValue();
			kmlPolygonBean.type = 1;
		}
	}
	
}
