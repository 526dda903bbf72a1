/*
 * Turns background and icon names into drawable resource ids in the app's own package through
 * Resources.getIdentifier, which returns 0 when nothing matches.
 */
package com.belmeno.common;

import android.content.Context;

public class AppUtil {
	

	public static int getResourceIdForBG (String bg,Context _currentContext){
		int resID=0;
		String resourceName="";
		
		// A substring test on the whole list: "meteo" becomes "meteo_bg", while a name outside the
		// list is looked up unchanged.
		if("lodging,meteo,beauty".contains(bg)){
			resourceName=bg+"_"+"bg";
		}else{
			resourceName=bg;
		}
		
		resID = _currentContext.getResources().getIdentifier(resourceName , "drawable", _currentContext.getPackageName());
		return resID;
	}

    public static int getResourceIdForIcon (String filename,Context _currentContext,String iconType){

        String fileName=CommonUtil.getFileNameWithoutExtFromUrl(filename);
        if(fileName.charAt(0)>='0' && fileName.charAt(0)<='9'){
            fileName="chg_"+fileName;
        }
        // Example: "3 Star-Hotel" became "chg_3 Star-Hotel" above and turns into "chg_3starhotel"
        // here, before iconType is appended.
        fileName= fileName.replaceAll("[\\s-']", "").toLowerCase();
        fileName=fileName+iconType;
        int resID = _currentContext.getResources().getIdentifier(fileName , "drawable", _currentContext.getPackageName());
        return resID;
    }

}
