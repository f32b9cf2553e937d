/*
 * Saves notification on/off flags in the private "alarm" preferences file: one flag per division
 * key plus one overall flag, each written with a synchronous commit.
 */
package com.misatro.cncplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AlarmUtil {
	
	private SharedPreferences sp;
	/**
	 * Shares the file with the division keys, so a division key spelled the same would overwrite
	 * the overall flag.
	 */
	private String wholeNoti = "wholeNoti";
	public AlarmUtil(Context context){
		sp = context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
	}
	
	
	public void setNotiCondition(String divisionseq, boolean result){
		sp.edit().putBoolean(divisionseq, result).commit();
	}
	
	public boolean getNotiCondition(String divisionseq){
		
		// Keys never set read as false, so notifications start off until turned on.
		return sp.getBoolean(divisionseq, false);
	}
	
	public void setWholeNotiCondition(boolean result){
		sp.edit().putBoolean(wholeNoti, result).commit();
	}
	
	public boolean getWholeNotiCondition(){
		return sp.getBoolean(wholeNoti, false);
	}
}
