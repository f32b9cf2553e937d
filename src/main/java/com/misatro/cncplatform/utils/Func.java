/*
 * Static helpers: a network availability check, a trim of a phone number to its last four
 * characters, and a search of running services by class name.
 */
package com.misatro.cncplatform.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;

public class Func extends Activity {

	public static boolean isOnline(Context context) {
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    // Both a missing connectivity service and a missing active network count as offline.
	    if (cm == null) return false;
	    
	    if (cm.getActiveNetworkInfo() == null) return false;
	    
	    return cm.getActiveNetworkInfo().isAvailable();
	}	
	
	public static String phoneNoSize(String no) {
		String phoneNo = "";
		
		// Example: "01012345678" gives "5678"; strings of four or fewer characters come back
		// unchanged, and null throws.
		if (no.length() > 4)
			phoneNo = no.substring(no.length()-4, no.length());
		else
			phoneNo = no;
		
		return phoneNo;
	}
	
	//서비스가 동작중인지 여부를 판별합니다.
	public static boolean isMyServiceRunning(Context context, String serviceClsName) { 
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		boolean serviceRunning = false; 

		// Scans the whole list without stopping at a match; serviceClsName must equal the fully
		// qualified name from getClassName.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{ 
			if(serviceClsName.equals(service.service.getClassName())) 
			{ 
				serviceRunning = true; 
			} 
		} 
	    
		return serviceRunning;
	} 

}
