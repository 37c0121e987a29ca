/*
 * Turns a stored place name into display text. Names that begin with one of four reserved "@" tags
 * are replaced by a localized string, and any other name passes through unchanged.
 */
package com.teltario.zhenaudi.common;

import android.content.Context;

import com.teltario.zhenaudi.R;

public class PlaceParser {
	public static String makePlaceName(Context context, String originPlaceName) {
		String newPlaceName = null;
		// A null input skips every branch and returns null.
		if(originPlaceName != null){
			// These are prefix tests, so "@KitchenNorth" still maps to the kitchen string; they
			// are checked top to bottom, and the first match wins.
			if(originPlaceName.startsWith("@DiningRoom")){
				newPlaceName = context.getResources().getString(R.string.dining_room);
			}else if(originPlaceName.startsWith("@Kitchen")){
				newPlaceName = context.getResources().getString(R.string.kitchen);
			}else if(originPlaceName.startsWith("@LivingRoom")){
				newPlaceName = context.getResources().getString(R.string.living_room);
			}else if(originPlaceName.startsWith("@Uncategorized")){
				newPlaceName = context.getResources().getString(R.string.Uncategory);
			}else{
				newPlaceName = originPlaceName;
			}
		}
		
		return newPlaceName;
		
	}

}
