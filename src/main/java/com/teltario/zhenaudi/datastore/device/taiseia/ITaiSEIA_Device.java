/*
 * Models a device that speaks the TaiSEIA protocol, building its state from three things: cluster
 * 65450 attributes 2 and 3, and a brand/model XML config from SupportListManager. Its reported
 * service values are matched against the config's service entries, both to lay out the property
 * screen and to open a chooser dialog. Each choice becomes a ControlParams whose payload carries
 * the type ID, the service ID plus 128 and the config pair value for the chosen index. Subclasses
 * read m_vecServiceData for their own state.
 */
package com.teltario.zhenaudi.datastore.device.taiseia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.teltario.taiseia.TaiSEIACommandHelper;
import com.teltario.taiseia.TaiSEIAPayloadParser;
import com.teltario.taiseia.TaiSEIA_Defs;
import com.teltario.taiseia.device.TaiSEIADevice;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.adapter.TaiseiaItem;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.SupportListManager;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAttrbute;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.TaiSEIADeviceControlTask;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

abstract public class ITaiSEIA_Device extends SmartHomeDevice {

	private TaiSEIADevice m_TaiSEIADevice = null;

	private TaiSEIA_Defs.TaiSEIAConfigFile m_ConfigFile;
	/**
	 * Service entries decoded from attribute 3; getValueByServiceID, getCurrentItem and
	 * getPropertyLayout match them to config entries by service ID.
	 */
	Vector<TaiSEIA_Defs.TaiSEIAServiceData> m_vecServiceData = null;
	public final static int TAISEIA_ACTION_ONOFF_SWITCH = 0;
	private static final String TAISEIA_ACTION_CONTROL_ITEM_SWITCH = "0";
	private static final String TAISEIA_ACTION_CONTROL_ITEM_ARROW = "1";
	private static final String TAISEIA_ACTION_DISPLAY_ITEM_ARROW = "-1";
	private static final int SCENE_ACTION_IGNORE = -1;

	public ITaiSEIA_Device(int deviceId, String deviceName, int cloupId,
							  int zigbeeNodeId, int zigbeeDeviceId, long zigbeeFirmwareVer,
							  long zigbeeHwVer, long lastCmdTime, long lastNotifyTime,
							  long lastUpdateDevTime, int state, long uiVersion, int is_hidden) {

		super(deviceId, deviceName, cloupId,
				zigbeeNodeId, zigbeeDeviceId, zigbeeFirmwareVer,
				zigbeeHwVer, lastCmdTime, lastNotifyTime,
				lastUpdateDevTime, state, uiVersion, is_hidden);

		// The order matters: parsingConfig reads m_TaiSEIADevice, so the device must be parsed
		// first or the config always stays null.
		m_TaiSEIADevice = 	parsingDevice();
		m_vecServiceData = 	parsingServiceData();
		m_ConfigFile=		parsingConfig();

		if(GlobalProperty.ENABLE_TAISEIA_MONITOR_TOOL){
			TaiSEIA_MonitorTool.getInstance().setTargetToMonitor(this);
		}
	}

	@Override
	public ControlParams selectedToControlParam(int checkedItem) {
		// Checked item 0 or 1 on service 0 (TAISEIA_ACTION_ONOFF_SWITCH), which becomes service
		// "128" in the payload.
		return selectedToControlParamForTaiSEIA(TAISEIA_ACTION_ONOFF_SWITCH, checkedItem);
	}


	@Override
	public ControlParams switchOnOff(int serviceID ,boolean onOff){
		if(onOff) {
				return selectedToControlParamForTaiSEIA(serviceID, 1);
		}

		return selectedToControlParamForTaiSEIA(serviceID, 0);
	}




	public String getControlPayload(int actionId, int selectIndex) {

		TaiSEIACommandHelper helper = new TaiSEIACommandHelper();
		// m_TaiSEIADevice must be non-null here; its type ID is sent as the model field.
		String modelId = String.valueOf((int) m_TaiSEIADevice.getTypeID());
		// The service ID on the wire is offset by 128, so actionId 5 is sent as "133".
		String serviceId = String.valueOf(actionId + 128);
		String dataValue = getValueByIndex(actionId, selectIndex);

		return	helper.makeTaiSEIAHttpRequestParam(modelId, serviceId, dataValue);
	}


	@Override
	public ControlParams selectedToControlParamForTaiSEIA(int actionId, int selectIndex) {
		ControlParams params = new ControlParams();
		params.attribute_id = "0";
		params.cluster_id = "65450";
		params.payload = getControlPayload(actionId,selectIndex);

		// command_id keeps the raw index, which displayAction and getCheckedItemByAction later
		// parse back into ON/OFF.
		params.command_id = Integer.toString(selectIndex);
		// Index -1 (SCENE_ACTION_IGNORE) maps to status 2, index 0 to 0, and any other index to 1.
		if(selectIndex == SCENE_ACTION_IGNORE){
			params.device_status = 2;
		}else if(selectIndex == 0) {
			params.device_status = 0;
		} else {
			params.device_status = 1;
		}
		return params;
	}

	@Override
	public HomeActionDisplay displayAction(Context context, ControlParams param) {
		HomeActionDisplay display = new HomeActionDisplay();
		Resources res = context.getResources();
		display.condition1_editable = true;

		// Only command 1 shows ON; 0, -1 and every other value show OFF.
		if (Integer.parseInt(param.command_id) == 1) {
			display.condition1 = res.getString(R.string.ON);
		} else {
			display.condition1 = res.getString(R.string.OFF);
		}

		return display;
	}

	@Override
	public String[] getActionItem(Context context) {
		Resources res = context.getResources();
		String[] aItems = new String[] {res.getString(R.string.OFF),
				res.getString(R.string.ON) };
		return aItems;
	}

	@Override
	public int getCheckedItemByAction(ControlParams param) {
		return Integer.parseInt(param.command_id) == 0 ? 0 : 1;
	}

	@Override
	public ControlParams generateCtrlParam(int checkedItem) {
		ControlParams ctrlParams = new ControlParams();
		ctrlParams.payload = "";
		ctrlParams.cluster_id = "65450";
		ctrlParams.command_id = Integer.toString(checkedItem);
		return ctrlParams;
	}

	private TaiSEIADevice parsingDevice(){
		// The device description comes from attribute 2 of cluster 65450 on this device's
		// endpoint; a missing attribute leaves the result null.
		int cluster_id = Integer.parseInt("65450");
		int att_id = Integer.parseInt("2");
		SmartHomeAttrbute attr =  getAttrbuteBy_epID_cID_aID(m_endpointID, cluster_id, att_id);
		TaiSEIADevice taiseiaDevice=null;

		if(attr != null){
			String sDeviceConfig = attr.getValue();

			TaiSEIAPayloadParser helper = new TaiSEIAPayloadParser();
			taiseiaDevice =  helper.parsingForNewDevice(sDeviceConfig);
		}

		return taiseiaDevice;
	}
	private Vector<TaiSEIA_Defs.TaiSEIAServiceData> parsingServiceData(){
		String sData = "";
		int cluster_id = Integer.parseInt("65450");
		int att_id = Integer.parseInt("3");
		SmartHomeAttrbute attr =  getAttrbuteBy_epID_cID_aID(m_endpointID, cluster_id, att_id);

		if(attr != null){
			sData = attr.getValue();
		}
		// With no attribute, sData stays empty and the length argument becomes 0/2-1 = -1; with 10
		// characters it is 4.
		TaiSEIAPayloadParser helper = new TaiSEIAPayloadParser();
		return helper.parsingServiceData(sData, 1, sData.length()/2-1);
	}





	private  TaiSEIA_Defs.TaiSEIAConfigFile parsingConfig() {
		TaiSEIA_Defs.TaiSEIAConfigFile config=null;
		if(m_TaiSEIADevice!=null){
			int modelId = m_TaiSEIADevice.getTypeID();
			// The default type name is indexed by the numeric type ID; it selects the fallback XML
			// when no brand/model-specific config exists.
			String modelName = TaiSEIA_Defs.TAISEIA_TYPE_DEFAULT_NAME[modelId];

			SupportListManager sl = SupportListManager.getInstance();
			// Brand and model are upper-cased with Locale.US so the lookup does not change with
			// the phone's language.
			config=sl.getConfigXml(m_TaiSEIADevice.getBrandName().toUpperCase(Locale.US), m_TaiSEIADevice.getModelName().toUpperCase(Locale.US), modelName);

			if(config==null)
				config=sl.getDefaultXml(modelName);
		}
		return config;
	}


	@Override
	public boolean forActionSource() {
		return false;
	}

	@Override
	public boolean forActionTarget() {
		return true;
	}


	protected int getValueByServiceID(int serviceID){

		int result=0;
        for(TaiSEIA_Defs.TaiSEIAServiceData taiseiaData:m_vecServiceData){
			if(taiseiaData.getServiceID()==serviceID){
				// High byte and low byte are combined: high 0x01 and low 0x2C give 300. With no
				// break, the last entry with that ID wins, and 0 is returned if none matches.
				result = (taiseiaData.getDataHigh()<< 8)|taiseiaData.getDataLow();
			}
		}
		return result;
	}

	private int getDataLowByServiceID(int serviceID){

		int result=0;
		for(TaiSEIA_Defs.TaiSEIAServiceData taiseiaData:m_vecServiceData){
			if(taiseiaData.getServiceID()==serviceID){
				result = taiseiaData.getDataLow();
			}
		}
		return result;
	}

	Vector<TaiSEIA_Defs.TaiSEIAServiceData> getServiceData(){
		return m_vecServiceData;
	}

	public TaiseiaItem createSwitchCBItem(int img, String name, String message, int action) {
		return new TaiseiaItem(img, name, message, GeneralItem.OperatorType.SwitchCB, action);
	}

	private TaiseiaItem createArrowItem(int img, String name, String message, int action) {
		return new TaiseiaItem(img, name, message, GeneralItem.OperatorType.Arrow, action);
	}

	TaiseiaItem createLineItem(int img, String name, String message, int action) {
		// The message argument is ignored; title rows always show a single space.
		return new TaiseiaItem(img, name, " ", GeneralItem.OperatorType.Title, action);
	}

	TaiseiaItem createNoneItem(int img, String name, String message, int action) {
		return new TaiseiaItem(img, name, message, GeneralItem.OperatorType.None, action);
	}

	@Override
	public ArrayList<GeneralItem> getPropertyLayout(Context ctxt) {
		Resources res = ctxt.getResources();
		ArrayList<GeneralItem> property = new ArrayList<GeneralItem>();
		ArrayList<GeneralItem> function_state = new ArrayList<GeneralItem>();
		ArrayList<GeneralItem> ret = new ArrayList<GeneralItem>();

		property.add(createLineItem(0, ctxt.getResources().getString(R.string.history_information), "", -1));
		property.add(makeNameItem(ctxt));
		if(m_TaiSEIADevice!=null){
			property.add(createNoneItem(0, res.getString(R.string.taiseia_brand_name_title), m_TaiSEIADevice.getBrandName(), -1));
			property.add(createNoneItem(0, res.getString(R.string.taiseia_model_title), m_TaiSEIADevice.getModelName(), -1));
		}
		property.add(makeLocationItem(1000, ctxt));
		property.add(makeIdentifyItem(ctxt));

		property.add(makePrivacyItem(2, ctxt));

		// Without both service data and config, only the property rows are shown. Otherwise the
		// function rows come first under their own title.
		if(m_vecServiceData!=null&&m_ConfigFile!=null){
			for(TaiSEIA_Defs.TaiSEIAConfigFile.ServiceData serviceData:m_ConfigFile.getServiceData()){
				int serviceId=Integer.parseInt(serviceData.getID());
				String type =serviceData.getType();
				String itemName = serviceData.getDescription();

				// Each config service is matched against every reported service with the same ID,
				// so duplicates in either list add repeated rows.
				for(TaiSEIA_Defs.TaiSEIAServiceData taiseiaData:m_vecServiceData){
					int id=taiseiaData.getServiceID();

					if(serviceId==id) {
						// Type "0" is an ON/OFF switch, except for service 0; type "-1" is
						// read-only text; type "1" is an arrow row that opens the chooser in
						// doTaiseiaAction.
						if(type.equals(TAISEIA_ACTION_CONTROL_ITEM_SWITCH)&&serviceId!= 0){
							TaiseiaItem item=createSwitchCBItem(2000, itemName, "", serviceId);
							String cItem = getCurrentItem(id, Integer.valueOf(type));

							// The switch is checked only when the config description of the
							// current value is exactly "ON".
							if(cItem.equals("ON")){
								item.bSwitchChecked = true;
								item.message = "ON";
							}else{
								item.bSwitchChecked = false;
								item.message = "OFF";
							}
							function_state.add(item);
						}else if(type.equals(TAISEIA_ACTION_DISPLAY_ITEM_ARROW)){
							function_state.add(createNoneItem(2000, itemName, 	getCurrentItem(id, Integer.valueOf(type)), serviceId));
						}else if(type.equals(TAISEIA_ACTION_CONTROL_ITEM_ARROW)){
							function_state.add(createArrowItem(2000, itemName,  getCurrentItem(id,Integer.valueOf(type)), serviceId));

						}

					}
				}
			}

			ret.add(createLineItem(0, ctxt.getResources().getString(R.string.history_function_and_state), "", -1));
			ret.addAll(function_state);
			ret.addAll(property);
		}else{
			ret.addAll(property);
		}

		return ret;
	}



	@Override
	public void doTaiseiaAction(int serviceID, Activity activity, int mDeviceId) {

		Resources res = activity.getApplicationContext().getResources();
		final SmartHomeDevice device = RemoteDatastore.get().getDeviceById(mDeviceId);
		final JsCustomDialog.Builder builder = new JsCustomDialog.Builder(activity);

		if (!m_ConfigFile.getTypeById(String.valueOf(serviceID)).equals("-1")) {

			// i ends as the position of the pair whose value equals the current low byte; if none
			// matches it equals the pair count.
			int i = 0;
			for(TaiSEIA_Defs.TaiSEIAConfigFile.ServicePairData pair:(m_ConfigFile.getServicePairDataById(String.valueOf(serviceID)))) {
				if (getDataLowByServiceID(serviceID) == Integer.parseInt(pair.getValue())) {
					break;
				} else {
					i++;
				}
			}
			builder.setSingleChoiceItems(getDisplayItem(serviceID), i, null);
			builder.setNegativeButton(res.getString(R.string.Cancel), null);
			builder.setPositiveButton(res.getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The checked list position is used as selectIndex; getValueByIndex maps it
					// back to the pair value. This requires getDisplayItem and
					// getServicePairDataById to list the pairs in the same order.
					int value = ((JsCustomDialog) dialog).getListView().getCheckedItemPosition();

					// Uses the device looked up by mDeviceId from RemoteDatastore, not this
					// instance, to build the command.
					ControlParams params = device.selectedToControlParamForTaiSEIA(serviceID, value);

					new TaiSEIADeviceControlTask(activity,new AsyncGatewayControlResponder(){

						@Override
						public void onSuccess() {
						}
					}).execute(new TaiSEIADeviceControlTask.TaiSEIADeviceControlInfo(String.valueOf(mDeviceId),params.cluster_id,params.attribute_id, params.payload) );

				}
			});
		}
		// The dialog is created and shown on the UI thread, so this method may be called from
		// another thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.create().show();

			}
		});


	}

	protected String getCurrentItem(int serviceID,int type) {
		String result = "";
		// The unit may be null, in which case nothing is appended.
		String unit=m_ConfigFile.getUnitById(String.valueOf(serviceID));

		if(m_vecServiceData!=null) {
			for (int i = 0; i < m_vecServiceData.size(); i++) {
				if (m_vecServiceData.get(i).getServiceID() == serviceID) {//match for target ServiceID
					// A selectable type returns the description of the pair whose value equals the
					// low byte. Type -1 returns the raw low byte plus unit, so 26 with unit "%"
					// gives "26%". With no match the result is "".
					if(!String.valueOf(type).equals("-1")) {
						for (TaiSEIA_Defs.TaiSEIAConfigFile.ServicePairData pair : (m_ConfigFile.getServicePairDataById(String.valueOf(serviceID)))) {
							if (m_vecServiceData.get(i).getDataLow() == Integer.parseInt(pair.getValue())) {
								if(unit!=null)
									result = pair.getDescription()+unit;
								else
									result = pair.getDescription();
							}
						}
					}else{
						result = Integer.toString(m_vecServiceData.get(i).getDataLow());
						result = result+(unit!=null?unit:"");
					}
				}
			}
		}
		return result;
	}

	private String[] getDisplayItem(int serviceID){
		ArrayList<String> displayItem = new ArrayList<String>();

		if(m_ConfigFile!=null) {

			for (TaiSEIA_Defs.TaiSEIAConfigFile.ServiceData serviceData:m_ConfigFile.getServiceData()) {
				if(Integer.parseInt(serviceData.getID())==serviceID) {

					for (TaiSEIA_Defs.TaiSEIAConfigFile.ServicePairData pairData : serviceData.getServicePairData()) {
						// A null unit becomes "", so each entry is the description alone or the
						// description followed by the unit.
						String unit=serviceData.getUnit()==null?"":serviceData.getUnit();


						displayItem.add(pairData.getDescription()+unit);
					}

				}
			}

		}

		// Empty when there is no config or no service with this ID.
		return displayItem.toArray(new String[0]);
	}

	/*return the pair value at selectIndex for ServiceID*/
	protected String getValueByIndex(int serviceID, int selectIndex) {
		String result = String.valueOf(-1);
		// The scene "ignore" choice is passed through as "-1".
		if (selectIndex == SCENE_ACTION_IGNORE) return result;

		// Counts selectIndex down once per pair, so the pair at that position is taken: with
		// values "0","1","2" and index 1, "1" is returned. An index past the end leaves "-1".
		for(TaiSEIA_Defs.TaiSEIAConfigFile.ServicePairData pairData:(m_ConfigFile.getServicePairDataById(String.valueOf(serviceID)))){
			if (selectIndex == 0) {
				result = pairData.getValue();
			}
			selectIndex--;
		}


		return result;
	}




}
