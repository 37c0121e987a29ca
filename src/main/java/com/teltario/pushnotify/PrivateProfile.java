package com.teltario.pushnotify;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Static helpers over SharedPreferences. Each call opens the file named by FileName in
 * MODE_PRIVATE, so only this app can read it, and reads or writes one key. Different file names
 * are separate stores, so the same key can hold different values in each.
 */
public class PrivateProfile {

	/**
	 * Write the static configuration and save them in private profile
	 * @param MActivity is instantiated via this object.
	 * @param Keyword_Name is the keyword your want to save in private profile
	 * @param value is what you want to store in private profile for above key
	 * @param FileName is a filename that the private profile will read or write to.
	 */
	static public void WritePrivateProfileWithBoolean(Activity MActivity,String Keyword_Name, boolean value, String FileName) {
		// apply() updates memory at once and writes to disk in the background, so a following Get
		// sees the value, but a process kill right after may lose it.
		SharedPreferences.Editor editor = MActivity.getSharedPreferences(FileName, MActivity.MODE_PRIVATE).edit();
		editor.putBoolean(Keyword_Name, value);
		editor.apply();
	}
	
	/**
	 * Write the static configuration and save them in private profile
	 * @param MActivity is instantiated via this object.
	 * @param Keyword_Name is the keyword your want to save in private profile
	 * @param value is what you want to store in private profile for above key
	 * @param FileName is a filename that the private profile will read or write to.
	 */
	static public void WritePrivateProfileWithFloat(Activity MActivity,String Keyword_Name, float value, String FileName) {
		// A key written as a float must be read back with GetPrivateProfileWithFloat; reading it
		// as another type throws ClassCastException.
		SharedPreferences.Editor editor = MActivity.getSharedPreferences(FileName, MActivity.MODE_PRIVATE).edit();
		editor.putFloat(Keyword_Name, value);
		editor.apply();
	}
	
	/**
	 * Write the static configuration and save them in private profile
	 * @param MActivity is instantiated via this object.
	 * @param Keyword_Name is the keyword your want to save in private profile
	 * @param value is what you want to store in private profile for above key
	 * @param FileName is a filename that the private profile will read or write to.
	 */
	static public void WritePrivateProfileWithInteger(Activity MActivity,String Keyword_Name, int value, String FileName) {
		// Stored as an int; reading the key as a long or float throws rather than converting.
		SharedPreferences.Editor editor = MActivity.getSharedPreferences(FileName, MActivity.MODE_PRIVATE).edit();
		editor.putInt(Keyword_Name, value);
		editor.apply();
	}

	/**
	 * Write the static configuration and save them in private profile
	 * @param MActivity is instantiated via this object.
	 * @param Keyword_Name is the keyword your want to save in private profile
	 * @param value is what you want to store in private profile for above key
	 * @param FileName is a filename that the private profile will read or write to.
	 */
	static public void WritePrivateProfileWithLong(Activity MActivity,String Keyword_Name, long value, String FileName) {
		// Stored as a long; reading the key as an int throws rather than narrowing.
		SharedPreferences.Editor editor = MActivity.getSharedPreferences(FileName, MActivity.MODE_PRIVATE).edit();
		editor.putLong(Keyword_Name, value);
		editor.apply();
	}

	/**
	 * Write the static configuration and save them in private profile
	 * @param MActivity is instantiated via this object.
	 * @param Keyword_Name is the keyword your want to save in private profile
	 * @param value is what you want to store in private profile for above key
	 * @param FileName is a filename that the private profile will read or write to.
	 */
	static public void WritePrivateProfileWithString(Activity MActivity,String Keyword_Name, String value, String FileName) {
		// Passing null as value removes the key, so a later Get returns its defvalue.
		SharedPreferences.Editor editor = MActivity.getSharedPreferences(FileName, MActivity.MODE_PRIVATE).edit();
		editor.putString(Keyword_Name, value);
		editor.apply();
	}

	/**
	 * Get the static configuration and get them in private profile
	 * @param MActivity is instantiated via this object.
	 * @param Keyword_Name is the keyword your want to get in private profile
	 * @param defvalue is returned when the key is not in the private profile
	 * @param FileName is a filename that the private profile will read or write to.
	 */
	static public boolean GetPrivateProfileWithBoolean(Activity MActivity,String Keyword_Name,boolean defvalue,String FileName){
		SharedPreferences Pref = MActivity.getSharedPreferences(FileName, MActivity.MODE_PRIVATE);
		// defvalue is returned only when the key is absent; a key stored under another type throws
		// ClassCastException instead.
		return Pref.getBoolean(Keyword_Name, defvalue);
	}
	
	/**
	 * Get the static configuration and get them in private profile
	 * @param MActivity is instantiated via this object.
	 * @param Keyword_Name is the keyword your want to get in private profile
	 * @param defvalue is returned when the key is not in the private profile
	 * @param FileName is a filename that the private profile will read or write to.
	 */
	static public float GetPrivateProfileWithFloat(Activity MActivity,String Keyword_Name,float defvalue,String FileName){
		SharedPreferences Pref = MActivity.getSharedPreferences(FileName, MActivity.MODE_PRIVATE);
		return Pref.getFloat(Keyword_Name, defvalue);
	}

	/**
	 * Get the static configuration and get them in private profile
	 * @param MActivity is instantiated via this object.
	 * @param Keyword_Name is the keyword your want to get in private profile
	 * @param defvalue is returned when the key is not in the private profile
	 * @param FileName is a filename that the private profile will read or write to.
	 */
	static public int GetPrivateProfileWithInteger(Activity MActivity,String Keyword_Name,int defvalue,String FileName){
		SharedPreferences Pref = MActivity.getSharedPreferences(FileName, MActivity.MODE_PRIVATE);
		return Pref.getInt(Keyword_Name, defvalue);
	}
	
	/**
	 * Get the static configuration and get them in private profile
	 * @param MActivity is instantiated via this object.
	 * @param Keyword_Name is the keyword your want to get in private profile
	 * @param defvalue is returned when the key is not in the private profile
	 * @param FileName is a filename that the private profile will read or write to.
	 */
	static public long GetPrivateProfileWithLong(Activity MActivity,String Keyword_Name,long defvalue,String FileName){
		SharedPreferences Pref = MActivity.getSharedPreferences(FileName, MActivity.MODE_PRIVATE);
		return Pref.getLong(Keyword_Name, defvalue);
	}
	
	/**
	 * Get the static configuration and get them in private profile
	 * @param MActivity is instantiated via this object.
	 * @param Keyword_Name is the keyword your want to get in private profile
	 * @param defvalue is returned when the key is not in the private profile
	 * @param FileName is a filename that the private profile will read or write to.
	 */
	static public String GetPrivateProfileWithString(Activity MActivity,String Keyword_Name,String defvalue,String FileName){
		SharedPreferences Pref = MActivity.getSharedPreferences(FileName, MActivity.MODE_PRIVATE);
		// Also returns defvalue for a key written with a null value, since that write removed it.
		return Pref.getString(Keyword_Name, defvalue);
	}
}
