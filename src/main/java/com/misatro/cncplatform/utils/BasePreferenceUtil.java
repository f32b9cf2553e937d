/*
 * Gives subclasses typed reads and writes on the app's default shared preferences. Each put opens
 * an editor, writes one key and commits synchronously, so the value is stored when the call
 * returns. Each get reads one key and falls back to a default when it is missing.
 */
package com.misatro.cncplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class BasePreferenceUtil{
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Protected, so instances come only from subclasses or from code in this package.
	 */
	protected BasePreferenceUtil(Context context){
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	protected void put(String name,String data){
		//Editor Commit : 변경
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(name, data);
		edit.commit();
	}
	
	protected String get(String name){
		 // A key that was never stored returns null.
		 return mSharedPreferences.getString(name, null);
	}
	
	protected void put(String name,boolean data){
		
		//Editor Commit : 변경
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putBoolean(name, data);
		edit.commit();
	}
	
	protected boolean get(String name,boolean defValue){
		 return mSharedPreferences.getBoolean(name, defValue);
	}
	
	protected void put(String name,int data){
				//Editor Commit : 변경
				SharedPreferences.Editor edit = mSharedPreferences.edit();
				edit.putInt(name, data);
				edit.commit();
			}
			
	protected int get(String name,int defValue){
		 // The type must match the put used for the key; defValue is returned only when the key is
		 // absent.
		 return mSharedPreferences.getInt(name, defValue);
	}
	
	protected void put(String name,Set<String> data){
		//Editor Commit : 변경
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putStringSet(name, data);
		edit.commit();
	}
	
	protected Set<String> get(String name,Set<String> defValue){
		 // A missing key returns null.
		 return mSharedPreferences.getStringSet(name, null);
	}
}
