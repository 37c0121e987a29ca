/*
 * Asks the gateway for the key list of one remote controller in the device's display language,
 * always with the progress dialog shown.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.gateway.GatewayActionDefs;
import com.teltario.zhenaudi.zi.MultipleStrings;

import java.util.ArrayList;

public class GetKeyListByCtrlerTask extends GatewayAccessTask<Integer, ArrayList<MultipleStrings>> {
	private static final String LOG="OtaCheckUpdateTask";
	
	public GetKeyListByCtrlerTask(Activity activity, AsyncGatewayAccessResponder<ArrayList<MultipleStrings>> responder) {
		super(activity, true, responder);
	}

	@Override
	protected ArrayList<MultipleStrings> access(Activity activity, Integer mode) {
		Resources r = activity.getResources();
		Configuration config = r.getConfiguration();
		String language = config.locale.getLanguage();
		// A Chinese locale is sent as "tw"; any other language code is sent unchanged.
		if (language.equals("zh"))
			language = "tw";
		
		// The controller mode goes into the payload as a decimal string, for example 3 becomes
		// "3".
		String payload = GatewayActionDefs.genPayload_ZIDEV_REMOTE_CTRL_QUERY_KEYS(language, String.valueOf(mode));
		return AccountManager.getInstance().getGateway().irGetKeyListByCtrlerWait(activity, payload);
	}
}
