/*
 * Looks up a network hardware vendor from a MAC address in an SQLite OUI database on external
 * storage. The constructor derives the directory and file path once from string resources.
 * isDbPresent tests that path, while getVendor opens the database read-only on each call, queries
 * the oui table and closes it again. Every failure in getVendor yields an empty string rather than
 * an exception.
 */
package co.uk.gardaza.android.lib.networkInfoIi.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import co.uk.gardaza.android.lib.networkInfoIi.R;

import java.io.File;

public class DbAccessOui {
	private final String TAG = this.getClass().getName();
	
	private Context mContext;
	private String localDbLocation = "";
	private String localDbFullPath = "";

	public DbAccessOui(Context context){
		mContext = context;
		doDbPathStuff();
	}
	
	public boolean isDbPresent() {
		final File file = new File(localDbFullPath);
		
		if(!file.exists()){
			Log.e(TAG, "^ Database not found: " + localDbFullPath);
			return false;
		} else {
			return true;
		}
	}
    
	private void doDbPathStuff(){
		// Paths are joined by plain concatenation with no separator added, so any slashes must
		// come from the resource strings themselves.
		localDbLocation = Environment.getExternalStorageDirectory() + mContext.getString(R.string.sd_db_oui_location);
		localDbFullPath = localDbLocation + mContext.getString(R.string.sd_db_oui_name);
	}
	
	public String getLocalDbFullPath(){
		return localDbFullPath; 
	}
	
	public String getLocalDbLocation(){
		return localDbLocation;
	}

	/**
	 * Re-derives the paths rather than reading the fields, and accepts either the current or the
	 * older file name, preferring the current one; isDbPresent checks only the current name.
	 */
	public String getVendor(String macAddress) {
		final String LOCATION = Environment.getExternalStorageDirectory() + mContext.getString(R.string.sd_db_oui_location);
		final String FILENAME_NEW = LOCATION + mContext.getString(R.string.sd_db_oui_name);
		final String FILENAME_OLD = LOCATION + mContext.getString(R.string.sd_db_oui_name_old);

		SQLiteDatabase myDB = null;
		Cursor cur = null;
		String result = "";

		if (macAddress == null) {
			return result;
		} else if (macAddress.length() == 0) {
			return result;
		}

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Log.d(TAG, "^ SD card not available.");
			return result;
		}
		
		final File file1 = new File(FILENAME_NEW);
	    final File file2 = new File(FILENAME_OLD);
	    
		if(!file1.exists() && !file2.exists()){
			Log.e(TAG, "^ Database not found: " + FILENAME_NEW);
			return result;
		}
		
		// Only the first six hex digits (the OUI) are looked up
		macAddress = macAddress.trim().replace(":", "").replace("-", "");
		// Example: "00:1A:2B:3C:4D:5E" becomes "001A2B3C4D5E" and then "001A2B"; input of six
		// characters or fewer is queried unchanged.
		if(macAddress.length()>6) macAddress = macAddress.substring(0,6);
		
		try {
			if(new File(FILENAME_NEW).exists()){
				myDB = SQLiteDatabase.openDatabase(FILENAME_NEW, null, SQLiteDatabase.OPEN_READONLY);
			} else {
				myDB = SQLiteDatabase.openDatabase(FILENAME_OLD, null, SQLiteDatabase.OPEN_READONLY);
			}
			
			if (!myDB.isOpen()) {
				Log.e(TAG, "^ DB was not opened! Aboring...");
				return result;
			}

			// With no wildcard in the argument, LIKE matches the whole mac value, ignoring ASCII
			// case, and the ordering makes the first row the lowest matching mac.
			cur = myDB.query("oui", new String[] { "mac", "company" }, "mac LIKE ?", new String[] { macAddress }, null, null,"mac ASC");
		
			cur.moveToFirst();

		    if (false == cur.isAfterLast()) {
		        result = cur.getString(1);
		        // Only the first row's company column is used, trimmed, with doubled single quotes
		        // collapsed, so "A''B" becomes "A'B".
		        result = result.trim().replace("''", "'");
		    }
		} catch (Exception e) {
			Log.e(TAG, "^ getOUI(): " + e.getMessage());
			return "";
		} finally {
			if (cur != null) cur.close();
			if (myDB != null) myDB.close();
		}
		return result;
	}
  
}
