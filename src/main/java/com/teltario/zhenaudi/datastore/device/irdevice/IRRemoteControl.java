/*
 * Models an appliance driven through an IR hub as a smart home device, choosing icons, action
 * choices and IR command payloads from the number returned by getZbDeviceType(). The constructor
 * caches the on/off value from cluster 6, attribute 0. It copies the place name from the hub
 * device that RemoteDatastore links to it, and snapshots online and battery state from the device
 * passed in. initControllerParam turns these cached values into ImageSwitch content.
 * selectedToControlParam writes an IR command payload, and getCheckedItemByAction and
 * displayAction read that same payload format back. The device is never an action source, and its
 * event methods return null or 0.
 */
package com.teltario.zhenaudi.datastore.device.irdevice;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.teltario.zhenaudi.HomeActionAddActivity;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAttrbute;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomeEndpoint;

import java.util.ArrayList;

public class IRRemoteControl extends SmartHomeDevice{

    /**
     * Type codes compared with getZbDeviceType(); the methods below test the same numbers as
     * literals, for example 2 for AC and 8 for fan.
     */
    public static final int TYPE_OTHERS = 0;
    public static final int TYPE_TV = 1;
    public static final int TYPE_AC = 2;
    public static final int TYPE_SET_TOP_BOX = 3;
    public static final int TYPE_EXPANSION_MACHIINE = 4;
    public static final int TYPE_DVD = 5;
    public static final int TYPE_MP3 = 6;
    public static final int TYPE_GAME_CONSOLE = 7;
    public static final int TYPE_FAN = 8;
    public static final int TYPE_PROJECTOR = 9;
    public static final int TYPE_ROBOT = 10;

    private int mId;
    /**
     * Snapshot of the device passed to the constructor; both stay false when that device is null,
     * so the controller then shows the offline icon.
     */
    private boolean mIsOnline;
    private boolean mIsBatteryLow;

    /**
     * Read once from the attribute at construction; getValue() returns this cached number.
     */
    private int m_value = 0;

    /**
     * Milliseconds, given to the controller's cooldown timer and also used as the window in which
     * a fired value is still shown as loading.
     */
    private static final int COOLDOWNTIME = 5000;

    public IRRemoteControl(int id, String name, int m_endpointID,
                       int m_profileID, int m_deviceID, long m_deviceVersion,
                       long upgrade_time, long lastSeenTime, long last_operate_time,
                       long uid, int m_status, long last_rpt_ep_info_timestamp,int sort_number, SmartHomeDevice device) {
        super(id, name, m_endpointID, m_profileID, m_deviceID, m_deviceVersion,
                upgrade_time, lastSeenTime, last_operate_time, uid, m_status,last_rpt_ep_info_timestamp,sort_number);

        // Runs after super(), so the attribute lookup uses the endpoint ID the superclass has just
        // stored.
        m_value = this.getValueFromAttr();

        syncPlaceNameWithIRHubName();

        mId = id;
        if(device != null){
            mIsOnline= device.isOnline();
            mIsBatteryLow= device.isBatteryLow();
        }
    }

    @Override
    public DeviceIcon getDeviceIcon() {
        // Types 6, 7 and 10, and any unknown number, fall to the default IR hub icon; each case
        // uses the same icon set for both states.
        switch ((int)this.getZbDeviceType()) {
            case 0: // Other
                return new DeviceIcon(R.drawable.others_normal, R.drawable.others_small, R.drawable.others_large,
                        R.drawable.others_normal, R.drawable.others_small, R.drawable.others_large, R.color.device_off_bg,R.color.device_on_bg);
            case 1: // TV
                return new DeviceIcon(R.drawable.tv_normal, R.drawable.tv_small, R.drawable.tv_large,
                        R.drawable.tv_normal, R.drawable.tv_small, R.drawable.tv_large, R.color.device_off_bg,R.color.device_on_bg);
            case 2: // AC
                return new DeviceIcon(R.drawable.airconditioner_normal, R.drawable.airconditioner_small, R.drawable.airconditioner_large,
                        R.drawable.airconditioner_normal, R.drawable.airconditioner_small, R.drawable.airconditioner_large,R.color.device_off_bg,R.color.device_on_bg);
            case 3: // Set Box
                return new DeviceIcon(R.drawable.setupbox_normal, R.drawable.setupbox_small, R.drawable.setupbox_large,
                        R.drawable.setupbox_normal, R.drawable.setupbox_small, R.drawable.setupbox_large, R.color.device_off_bg,R.color.device_on_bg);
            case 4: // Amplifier
                return new DeviceIcon(R.drawable.amplifier_normal, R.drawable.amplifier_small, R.drawable.amplifier_large,
                        R.drawable.amplifier_normal, R.drawable.amplifier_small, R.drawable.amplifier_large, R.color.device_off_bg,R.color.device_on_bg);
            case 5: // DVD
                return new DeviceIcon(R.drawable.dvdplayer_normal, R.drawable.dvdplayer_small, R.drawable.dvdplayer_large,
                        R.drawable.dvdplayer_normal, R.drawable.dvdplayer_small, R.drawable.dvdplayer_large, R.color.device_off_bg,R.color.device_on_bg);
            case 8: // Fan
                return new DeviceIcon(R.drawable.fan_normal, R.drawable.fan_small, R.drawable.fan_large,
                        R.drawable.fan_normal, R.drawable.fan_small, R.drawable.fan_large, R.color.device_off_bg,R.color.device_on_bg);
            case 9: // Projector
                return new DeviceIcon(R.drawable.projector_normal, R.drawable.projector_small, R.drawable.projector_large,
                        R.drawable.projector_normal, R.drawable.projector_small, R.drawable.projector_large, R.color.device_off_bg,R.color.device_on_bg);
            default:
                return new DeviceIcon(R.drawable.irhub_normal, R.drawable.irhub_small, R.drawable.irhub_large,
                        R.drawable.irhub_normal, R.drawable.irhub_small, R.drawable.irhub_large, R.color.device_off_bg,R.color.device_on_bg);
        }
    }

    @Override
    public boolean forActionSource() {
        return false;
    }

    @Override
    public boolean forActionTarget() {
        // Devices of type 0 (others) cannot be an action target.
        return this.getZbDeviceType() != 0;
    }

    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context) {
        ArrayList<GeneralItem> items = new ArrayList<GeneralItem>();

        items.add(makeNameItem(context));

        items.add(makeLocationItem(1000, context));

        items.add(makeIdentifyItem(context));

        items.add(makePrivacyItem(2, context));

        return items;
    }

    /**
     * Builds the switch content for one redraw from the cached value, the fired state, and the
     * online and battery flags, then hands it to the controller.
     */
    @Override
    public void initControllerParam(Activity activity,ImageSwitch controller) {
        ImageSwitch.ImageSwitchContent state = new ImageSwitch.ImageSwitchContent();
        controller.setCoolDownTimer(COOLDOWNTIME);
        int deviceValue = getValue();

        //if FiredTime is greater than 0, that means it is firing
        if (FiredTime > 0) {
            // Elapsed milliseconds since the command fired.
            long tempTime = System.currentTimeMillis() - FiredTime;
            // Example: fired 2000 ms ago and the device still reports a different value, so
            // FiredValue is shown with 2000 ms of loading. At 6000 ms, or once the device reports
            // the fired value, the firing state is cleared.
            if (0 < tempTime && tempTime < COOLDOWNTIME && deviceValue != FiredValue) {
                state.value = FiredValue;
                state.loadingTime = tempTime;
            } else {
                //Restore to default state
                state.loadingTime = 0;
                setFiredTime(false);
            }
        } else {
            state.loadingTime = 0;
        }

               /* SetIcon ---------------------------------*/
        DeviceIcon deviceIcon = getDeviceIcon();
        state.Photo = getPhoto();
        state.inactiveIconResId = deviceIcon.normalIcon;
        state.activeIconResId = deviceIcon.warningIcon;

        /* Set color --------------------------------*/
        state.inactiveColor = activity.getResources().getColor(R.color.login_background);
        state.activeColor = activity.getResources().getColor(R.color.login_background);
        state.disableColor = activity.getResources().getColor(R.color.device_disable_bg);

        /* Set text ---------------------------------*/
        String name = String.format("Remote\nControl");

        // The same fixed two-line label is shown whether the switch is active or inactive.
        state.inactiveText = name;
        state.activeText = name;

        state.firstUnit = " ";
        state.secondUnit = " ";

          /* Set parameter ----------------------------*/
        state.thumbActiveColor = activity.getResources().getColor(R.color.login_background);
        state.thumbInactiveColor = activity.getResources().getColor(R.color.login_background);
        state.thumbDisableColor = activity.getResources().getColor(R.color.disable_thumb);
        state.activeSmallIconResId = R.drawable.plug_alpha_tiny;
        state.inactiveSmallIconResId = R.drawable.plug_alpha_tiny;
        // Enabling uses the live isOnline(), while the status icon below uses the flag cached in
        // the constructor.
        state.bEnabled = isOnline();

        // Offline takes priority over low battery; -1 means no extra status icon.
        if (!mIsOnline) {
            state.extraStatusIconResId = R.drawable.offline_icon_normal;
        } else {
            if (mIsBatteryLow) { // Battery Low
                state.extraStatusIconResId = R.drawable.low_controlbattery_icon_normal;
            } else { // Normal case
                state.extraStatusIconResId = -1;
            }
        }
        // A value of -1 here means the firing branch set nothing, so the cached device value is
        // shown.
        if(state.value == -1)
            state.value = deviceValue;
        state.type = ImageSwitch.SwitchType.IRDEVICE;
        controller.setConent(state);
    }

    @Override
    public int getValue(){
        return m_value;
    }

    @Override
    public int getValueFromAttr(){
        int value;
        // The on/off attribute is cluster 6, attribute 0, on this device's own endpoint. A
        // non-numeric value makes Integer.valueOf throw NumberFormatException, and that exception
        // comes out of the constructor.
        SmartHomeAttrbute av = getAttrbuteBy_epID_cID_aID(this.m_endpointID, 6, 0);

        if (av != null) {
            value = Integer.valueOf(av.getValue());
        } else {
            value = 0;
        }

        return value;
    }

    /**
     * Takes the first endpoint linked to this device's ID, parses its endpoint ID as a device ID,
     * and gives this device's place that device's name. With no endpoint or no such device, the
     * place name is left unchanged.
     */
    public void syncPlaceNameWithIRHubName() {
        ArrayList<SmartHomeEndpoint> ircs = RemoteDatastore.get().getEndpointByDeviceId(getId());
        if(ircs.size() >= 1){
            SmartHomeDevice boxDevice = RemoteDatastore.get().getDeviceById(Integer.parseInt(ircs.get(0).getEndPoint_Id()));
            if(boxDevice != null){
                m_place.setName(boxDevice.getName());
            }
        }
    }

    @Override
    public SmartHomeDevice.ControlParams generateCtrlParam(int value) {
        // Example: value 3 gives command "3" on cluster 6 with device_status 1; only 0 gives
        // status 0.
        SmartHomeDevice.ControlParams cp = new SmartHomeDevice.ControlParams();
        cp.payload = "";
        cp.cluster_id = "6";
        cp.command_id = Integer.toString(value);
        cp.device_status = (value == 0)? 0: 1;

        return cp;
    }

    @Override
    public HomeActionDisplay displayAction(Context context, SmartHomeDevice.ControlParams cp) {
        Activity activity = (Activity)context;
        HomeActionDisplay item = new HomeActionDisplay();
        item.condition1_editable= true;
        // Only the action-add screen decodes the stored payload; every other context shows the
        // generic label.
        if(context instanceof HomeActionAddActivity) {
            if (cp.payload.equals("")) {
                item.condition1 = "Send IR Key";
            } else {
                // For type 0 with a non-empty payload, condition1 is left unset.
                if(getZbDeviceType() != 0) {

                    // Takes the last line, the text after the last "<param>" and before
                    // "</param>", then splits it on "_". For a payload ending in
                    // "IR_KEY_POWER_TOGGLE" the parts are IR, KEY, POWER, TOGGLE.
                    String split1[] = cp.payload.split("\n");
                    String split2[];
                    String split3[];
                    split2 = split1[split1.length - 1].split("<param>");
                    split2 = split2[split2.length - 1].split("</param>");
                    split3 = split2[split2.length - 1].split("_");
                    // AC and fan show the last part. For example,
                    // "IR_ACKEY_POWER@IR_ACOPT_POWER_OFF" shows "OFF" and "IR_KEY_FAN_POWER" shows
                    // "POWER". Other types show the second-to-last part, so "IR_KEY_POWER_TOGGLE"
                    // shows "POWER".
                    if (getZbDeviceType() == 2 || getZbDeviceType() == 8) {
                        item.condition1 = split3[split3.length - 1];
                    } else {
                        item.condition1 = split3[split3.length - 2];
                    }
                }
            }
        } else {
            item.condition1 = "Send IR Key";
        }

        //
        // Need to display timecondition string
        // if time condition exists
        //
        item = timeConditionDisplayEvent(cp.payload, item);

        return item;
    }

    @Override
    public SmartHomeDevice.ControlParams selectedToControlParam(int index) {

        // The index follows the order of getActionItem: for AC, 0 is off and 1 is on; for fan and
        // other types, 0 is power. Any other index leaves the command empty.
        SmartHomeDevice.ControlParams cp = new SmartHomeDevice.ControlParams();
        cp.payload = "";
        String globalCmd = "";
        int deviceType = (int)this.getZbDeviceType();
        // IR_Control payload
        // Construct payload, only use item[0] and item[1]
        if ((index >= 0)) {
            if (deviceType == 2) { // AC
                switch (index) {
                    case 0: // OFF
                        globalCmd = "IR_ACKEY_POWER"+"@"+"IR_ACOPT_POWER_OFF";
                        break;
                    case 1: // ON
                        globalCmd = "IR_ACKEY_POWER"+"@"+"IR_ACOPT_POWER_ON";
                        break;
                }
            } else if (deviceType == 8) { // Fan
                switch (index) {
                    case 0: // Power
                        globalCmd = "IR_KEY_FAN_POWER";
                        break;
                }
            } else { // Other
                switch (index) {
                    case 0: // PowerToggle
                        globalCmd = "IR_KEY_POWER_TOGGLE";
                        break;
                }
            }
        }

        // Index -1 keeps the payload empty, and getCheckedItemByAction reads that back as -1.
        // Otherwise the payload has three params: the first linked endpoint ID, the last "_"
        // segment of the EUI-64, and the command. With no linked endpoint, ircs.get(0) throws
        // IndexOutOfBoundsException.
        if (index != -1) {
            ArrayList<SmartHomeEndpoint> ircs = RemoteDatastore.get().getEndpointByDeviceId(getId());
            String eui64Split[] = getEui64().split("_");
            cp.payload = "<param>"+ircs.get(0).getEndPoint_Id()+"</param><param>"+eui64Split[eui64Split.length - 1]+"</param><param>"+globalCmd+"</param>";
        }

        cp.cluster_id = String.valueOf(60944);
        // The command ID carries the raw index, including -1.
        cp.command_id = String.valueOf(index);

        return cp;
    }

    @Override
    public String[] getActionItem(Context context) {
        Resources res = context.getResources();
        // AC gets OFF then ON, so the indexes match selectedToControlParam. Every other type gets
        // a single power entry at index 0.
        String items_ac[] = new String[]{res.getString(R.string.OFF), res.getString(R.string.ON)};

        int deviceType = (int)this.getZbDeviceType();
        switch (deviceType) {
            case 2: // AC
                return items_ac;
            default:
                return new String[]{res.getString(R.string.ir_remote_power)};
        }
    }

    @Override
    public int getCheckedItemByAction(SmartHomeDevice.ControlParams cp) {

        // Reads selectedToControlParam's payload back: an empty payload gives -1, an AC payload
        // containing the ON option gives 1, and anything else gives 0.
        int deviceType = (int)this.getZbDeviceType();
        if (cp.payload.equals("")) {
            return -1;
        } else {
            if (deviceType == 2) { // AC
                if (cp.payload.contains("IR_ACOPT_POWER_ON")) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * This device has no value parameters, trigger events or event choices, so these methods
     * return null or 0.
     */
    @Override
    public ValueParams selectedToValueParam(int index) {
        return null;
    }

    @Override
    protected String triggerEvent(int index) {
        return null;
    }

    @Override
    protected int getCheckedItemFromEvent(String payload){ return 0;}
}
