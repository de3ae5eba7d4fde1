/*
 * Stores and reads small string values in three private SharedPreferences files. Each setter opens
 * its file, writes one key and commits; each getter returns the stored string or "" when nothing
 * was written, so an unset value and an empty one look the same. The file named by
 * SHAREDPREFERENCES_NAME_2 holds four keys, while each of the other two holds only its date.
 */
package com.elrivia.yy.database;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesAdapter {

	private final String SHAREDPREFERENCES_NAME_1 = "first_pref_constant";
	private final String SHAREDPREFERENCES_NAME_2 = "first_pref_city";
	private final String SHAREDPREFERENCES_NAME_3 = "first_pref_nearbyclinic";

	/**
	 * The same key is used in all three files; the values stay apart because each file is a
	 * separate store.
	 */
	private final String DATE = "cuttDate";
	private final String MSG = "msg";
	private final String MSGTWO = "msgtwo";
	private final String LOGINTEL = "logintel";

	private Context context;

	/**
	 * Only the context is kept; each call looks its file up again by name, so no preferences
	 * object or editor is held between calls.
	 */
	public SharedPreferencesAdapter(Context context) {
		this.context = context;
	}
	
	public void setConstantGuided(String date) {
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_1, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DATE, date);
		// commit writes synchronously and returns whether it succeeded, which is ignored here.
		editor.commit();
	}

	public void setCityGuided(String date) {
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DATE, date);
		editor.commit();
	}
	
	public void setNearbyClinicGuided(String date){
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_3, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DATE, date);
		editor.commit();
	}
	
	
	/**
	 * Shares its file with setCityGuided and setTel but uses its own key, so none of them
	 * overwrites another.
	 */
	public void setConfigureMsg(String date){
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(MSG, date);
		editor.commit();
	}
	
	public void setConfigureMsgTwo(String date){
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(MSGTWO, date);
		editor.commit();
	}
	
	public void setTel(String date){
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LOGINTEL, date);
		editor.commit();
	}
	
	public String getTel(){
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		return preferences.getString(LOGINTEL, "");
	}
	
	
	public String getConfigureMsg(){
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		return preferences.getString(MSG, "");
	}
	
	public String getConfigureMsgTwo(){
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		return preferences.getString(MSGTWO, "");
	}
	
	public String getConstantDate() {
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_1, Context.MODE_PRIVATE);
		return preferences.getString(DATE, "");
	}

	/**
	 * Reads what setCityGuided wrote; getConstantDate and getNearbyClinicDate read the same key
	 * from the other two files.
	 */
	public String getCityDate() {
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_2, Context.MODE_PRIVATE);
		return preferences.getString(DATE, "");
	}
	
	
	public String getNearbyClinicDate(){
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME_3, Context.MODE_PRIVATE);
		return preferences.getString(DATE, "");
	}
}
