package com.teltario.zhenaudi.common;

import android.app.Activity;

import com.teltario.taiseia.TaiSEIAConfigFileParser;
import com.teltario.taiseia.TaiSEIA_Defs;

import java.lang.ref.WeakReference;

/**
 * Keeps the TaiSEIA appliance support list and hands out the config file that it names for a
 * type, brand and model. The list (support_list.xml) and the config files are app assets, read
 * through TaiSEIAConfigFileParser.
 */
public class SupportListManager {
	private WeakReference<Activity> mActivity;
	private TaiSEIA_Defs.TaiSEIASupportList mSupportList = null;
	private volatile static SupportListManager instance = null;

	private SupportListManager(){
		mActivity = new WeakReference<Activity>(null);
	}

	public static synchronized SupportListManager getInstance(){
		if(instance == null)
			instance = new SupportListManager();
		return instance;
	}

	public void setActivity(Activity activity){
		mActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * Reloads the support list. Without an activity the list stays as it was.
	 */
	public synchronized void updateSupportList(){
		Activity activity = mActivity.get();
		if(activity != null)
			mSupportList = new TaiSEIAConfigFileParser(activity).parseSupportList();
	}

	/**
	 * The config of the type alone; null when the type is not listed.
	 */
	public TaiSEIA_Defs.TaiSEIAConfigFile getDefaultXml(String typeName){
		return readConfig(typeName, "", "");
	}

	/**
	 * The config of the model, else of the brand, else of the type; null when the type is not
	 * listed.
	 */
	public TaiSEIA_Defs.TaiSEIAConfigFile getConfigXml(String brandName, String modelName, String typeName){
		return readConfig(typeName, brandName, modelName);
	}

	private synchronized TaiSEIA_Defs.TaiSEIAConfigFile readConfig(String typeName, String brandName, String modelName){
		if(mSupportList == null)
			updateSupportList();
		Activity activity = mActivity.get();
		if(mSupportList == null || activity == null)
			return null;
		String config = mSupportList.getConfigName(typeName, brandName, modelName);
		if(config == null || config.isEmpty())
			return null;
		return new TaiSEIAConfigFileParser(activity).readConfigFile(config);
	}
}
