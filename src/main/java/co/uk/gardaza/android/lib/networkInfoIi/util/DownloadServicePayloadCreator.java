/*
 * Collects download jobs as three parallel lists, holding url, target and description, and packs
 * them into a Bundle of extras for DownloadService.
 */
package co.uk.gardaza.android.lib.networkInfoIi.util;

import android.os.Bundle;

import co.uk.gardaza.android.lib.networkInfoIi.services.DownloadService;

import java.util.ArrayList;

public class DownloadServicePayloadCreator {
	ArrayList<String> mUrlList = new ArrayList<String>();
	ArrayList<String> mTargetList = new ArrayList<String>();
	ArrayList<String> mDescriptionList = new ArrayList<String>();
	
	public DownloadServicePayloadCreator(){}
	
	/**
	 * Each call appends to all three lists, so index i in every list describes the same download;
	 * null values are stored as given.
	 */
	public void addItem(String from, String to, String description){
		mUrlList.add(from);
		mTargetList.add(to);
		mDescriptionList.add(description);
	}

	/**
	 * Empties all three lists at once so their indices stay aligned for reuse.
	 */
	public void clear(){
		mUrlList.clear();
		mTargetList.clear();
		mDescriptionList.clear();
	}
	
	/**
	 * These return the internal lists themselves. A caller that adds or removes items breaks the
	 * index alignment unless it changes all three lists alike.
	 */
	public ArrayList<String> getDescriptionList() {
		return mDescriptionList;
	}
	public ArrayList<String> getTargetList() {
		return mTargetList;
	}
	public ArrayList<String> getUrlList() {
		return mUrlList;
	}
	
	/**
	 * Puts the live lists, not copies, into the given bundle, or into a new one when input is
	 * null. The action is always ACTION_DOWNLOAD_FILES.
	 */
	public Bundle prepareBundle(Bundle input){
		Bundle output;
		
		if(input == null){
			output = new Bundle();
		} else{
			output = input;
		}
		
		output.putStringArrayList(DownloadService.EXTRA_URL_LIST, this.getUrlList());
		output.putStringArrayList(DownloadService.EXTRA_TARGET_LOCATION_LIST, this.getTargetList());
		output.putStringArrayList(DownloadService.EXTRA_FILE_DESCRIPTION_LIST, this.getDescriptionList());
		output.putInt(DownloadService.EXTRA_ACTION, DownloadService.ACTION_DOWNLOAD_FILES);
		
		return output;
	}
}
