/*
 * Process-wide singleton that remembers the current Activity through a weak reference, so holding
 * it here does not keep the Activity from being garbage collected.
 */
package com.teltario.zhenaudi.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ResourcesManager {
	private WeakReference<Activity> mActivity;
	private volatile static ResourcesManager instance = null;
	
	private ResourcesManager(){
		mActivity = new WeakReference<Activity>(null);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ResourcesManager getInstance(){
		if(instance == null)   
			instance = new ResourcesManager();
		return instance;
	}
	
	public Activity getActivity(){
		// Returns null before any setActivity call, and again once the Activity has been
		// collected.
		return mActivity.get();
	}
	
	public void setActivity(Activity activity){
		mActivity = new WeakReference<Activity>(activity);
	}
	
}
