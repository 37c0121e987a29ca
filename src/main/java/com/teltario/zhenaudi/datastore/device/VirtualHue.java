/*
 * Models a colour bulb as a smart-home device. It reads on/off, hue, saturation and brightness
 * from the attributes the superclass holds, builds the property screen and the switch widget from
 * them, and converts between picker rows, stored ControlParams and display text for home actions.
 * A config fetched from SupportListManager under "philipsHue" supplies the payload, cluster and
 * command for each named profile. Most methods that read it fetch it again if it is still null.
 * m_value is captured once in the constructor, and getValue returns that snapshot.
 */
package com.teltario.zhenaudi.datastore.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.teltario.taiseia.TaiSEIAConfigFileParser;
import com.teltario.taiseia.TaiSEIA_Defs;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.common.ResourcesManager;
import com.teltario.zhenaudi.common.SupportListManager;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeAttrbute;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.ArrayList;

/**
 * Status 3 (red blink) is handled apart from on/off in the icon, the switch widget and the circle
 * photo colours.
 */
public class VirtualHue extends SmartHomeDevice {

    /**
     * These strings are the description keys passed to getControlparametersBydes, so they must
     * match the config's entries. selectedToControlParam uses literals with the same text instead
     * of these fields.
     */
    private static String HUE_PROFILE_WHITE = "White";
    private static String HUE_PROFILE_RED = "Red";
    private static String HUE_PROFILE_BLUE = "Blue";
    private static String HUE_PROFILE_RED_BLINK = "Red Blink";
    private static String HUE_PROFILE_PURPLE = "Purple";
    
    /**
     * Milliseconds used as the switch cool-down and as the window in which a recently fired value
     * is still shown as pending.
     */
    private static final int COOLDOWNTIME = 5000;
    private static final int HUE_STATUS_OFF = 0;
    private static final int HUE_STATUS_ON = 1;
    /**
     * Compared with getStatus(). HUE_STATUS_ON is also compared with a parsed command id in
     * displayAction and forced as the alarm switch value.
     */
    private static final int HUE_STATUS_REDBLINK = 3;

    /**
     * Set only in the constructor, so getValue reports the on/off attribute as it was when this
     * object was built.
     */
    private int m_value = 0;

    /**
     * Stays null if the lookup finds no "philipsHue" config. getPropertyLayout, displayAction and
     * selectedToControlParam retry the lookup before use.
     */
    private TaiSEIA_Defs.TaiSEIAConfigFile m_config = null;

    public VirtualHue(int var_virtualDeviceID, String var_virtualDeviceName, int icon,
            int virtualDeviceType, int virtualDeviceStatus, long createdTime, long updatedTime,
            long lastSeenTime, long RegisterId, long placeId, int attrbuteVersion,long FiredTime,int FiredValue) {
        super(var_virtualDeviceID, var_virtualDeviceName, icon, virtualDeviceType, virtualDeviceStatus,
                createdTime, updatedTime, lastSeenTime, RegisterId, placeId, attrbuteVersion,FiredTime,FiredValue);

        // Reads the attribute before the config lookup; the two do not depend on each other.
        m_value = getValueFromAttr();
        m_config = SupportListManager.getInstance().getDefaultXml("philipsHue");
    }

    @Override
    public DeviceIcon getDeviceIcon() {
        // In red-blink status both colour slots take the warning thumb colour, so the circle photo
        // looks the same whether the value reads on or off.
        if (getStatus() == HUE_STATUS_REDBLINK) {
            return new DeviceIcon(
                    R.drawable.philips_bulb_l, R.drawable.philipsbulb_s, R.drawable.philips_bulb_xl,
                    R.drawable.philips_bulb_l, R.drawable.philipsbulb_s, R.drawable.philips_bulb_xl,
                    R.color.sensor_warning_thumb, R.color.sensor_warning_thumb);
        } else {
            return new DeviceIcon(
                    R.drawable.philips_bulb_l, R.drawable.philipsbulb_s, R.drawable.philips_bulb_xl,
                    R.drawable.philips_bulb_l, R.drawable.philipsbulb_s, R.drawable.philips_bulb_xl,
                    R.color.device_off_bg, R.color.device_on_bg);
        }
    }

    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context) {
        Resources res = context.getResources();

        if (null == m_config) {
            m_config = SupportListManager.getInstance().getDefaultXml("philipsHue");
        }
        ArrayList<GeneralItem> layout = new ArrayList<GeneralItem>();

        layout.add(this.makeNameItem(context));
        layout.add(this.makeLocationItem(1000, context));

        // The three seek bars read their attributes fresh on each call, unlike getValue. Their
        // maxima are 65534 for hue and 254 for saturation and luminance.
        layout.add(this.makePrivacyItem(2, context));

        layout.add(this.makeSeekBarItem(1007
                ,res.getString(R.string.hue_seek_bar_hue), getValueFromHue(),65534,
                R.drawable.philips_hue, context));
        layout.add(this.makeSeekBarItem(1008
                ,res.getString(R.string.hue_seek_bar_saturation), getValueFromSaturation(),254,
                R.drawable.philips_saturation, context));
        layout.add(this.makeSeekBarItem(1009
                ,res.getString(R.string.hue_seek_bar_luminance), getValueFromBrightness(),254,
                R.drawable.philips_luminance, context));
        return layout;
    }

    @Override
    public void initControllerParam(Activity activity, ImageSwitch imageSwitch) {
        Resources res = activity.getResources();
        ImageSwitch.ImageSwitchContent imageSwitchContent = new ImageSwitch.ImageSwitchContent();
        imageSwitch.setCoolDownTimer(COOLDOWNTIME);
        // A fired command counts as pending only while it is under COOLDOWNTIME old and the device
        // has not yet reached FiredValue. For example, with a fire 2000 ms ago, a cached value of
        // 0 and FiredValue 1, the switch shows 1 with loadingTime 2000. Once the value matches or
        // the window has passed, the fired marker is cleared through setFiredTime(false).
        int value = getValue();
        if ( FiredTime > 0 ) { 
            long DiffTime = System.currentTimeMillis()-FiredTime;
            if( 0 < DiffTime && DiffTime < COOLDOWNTIME && value != FiredValue) {
                imageSwitchContent.value = FiredValue;
                imageSwitchContent.loadingTime = DiffTime;
            }
            else {
                imageSwitchContent.loadingTime = 0;
                setFiredTime(false);
            }
        } else {
            imageSwitchContent.loadingTime = 0;
        }

        DeviceIcon deviceIcon = getDeviceIcon();
        imageSwitchContent.Photo = getPhoto();
        imageSwitchContent.inactiveIconResId =deviceIcon.normalIcon;
        // DeviceIcon's warningIcon slot serves as the active icon; here it holds the same
        // drawables as normalIcon.
        imageSwitchContent.activeIconResId =deviceIcon.warningIcon;

        imageSwitchContent.inactiveColor = res.getColor(R.color.plug_off_bg);
        imageSwitchContent.activeColor = res.getColor(R.color.plug_on_bg);
        imageSwitchContent.disableColor = res.getColor(R.color.device_disable_bg);
        imageSwitchContent.inactiveText = res.getString(R.string.OFF);
        imageSwitchContent.activeText = res.getString(R.string.ON);

        imageSwitchContent.thumbActiveColor = res.getColor(R.color.device_on_bg);
        imageSwitchContent.thumbInactiveColor = res.getColor(R.color.device_off_bg);
        imageSwitchContent.thumbDisableColor = res.getColor(R.color.disable_thumb);

        imageSwitchContent.activeSmallIconResId = R.drawable.plug_alpha_tiny;
        imageSwitchContent.inactiveSmallIconResId =R.drawable.plug_alpha_tiny;

        imageSwitchContent.bEnabled = isOnline();
        // Status 0 shows the offline badge, and the low-battery badge is checked only when the
        // status is non-zero.
        if (getStatus() == 0) {
            imageSwitchContent.extraStatusIconResId = R.drawable.offline_icon_normal;
        } else if (isBatteryLow()) {
            imageSwitchContent.extraStatusIconResId = R.drawable.low_battery_icon_normal;
        } else {
            imageSwitchContent.extraStatusIconResId = -1;
        }

        // The cached on/off value is used unless the content already holds something other than
        // -1, such as the pending FiredValue set above.
        if (imageSwitchContent.value == -1) {
            imageSwitchContent.value = value;
        }
        imageSwitchContent.type = ImageSwitch.SwitchType.SWITCH;

        // Red blink overrides everything set above. It becomes an ALARM switch showing normal and
        // warning text, forced on and enabled even when the device is offline.
        if (getStatus() == HUE_STATUS_REDBLINK) {
            imageSwitchContent.inactiveText = res.getString(R.string.hue_status_normal);
            imageSwitchContent.activeText = res.getString(R.string.hue_status_warning);
            imageSwitchContent.inactiveColor = res.getColor(R.color.sensor_warning_thumb);
            imageSwitchContent.activeColor = res.getColor(R.color.sensor_warning_bg);

            imageSwitchContent.thumbActiveColor = res.getColor(R.color.sensor_warning_thumb);
            imageSwitchContent.thumbInactiveColor = res.getColor(R.color.sensor_warning_thumb);
            imageSwitchContent.type = ImageSwitch.SwitchType.ALARM;
            imageSwitchContent.value = HUE_STATUS_ON;
            imageSwitchContent.bEnabled = true;
        }

        imageSwitch.setConent(imageSwitchContent);
    }

    @Override
    public int getValue() {
        return m_value;
    }

    @Override
    public int getValueFromAttr() {
        int value = 0;
        // Reads cluster 0x006, attribute 0x0000 on this device's endpoint. A missing attribute
        // yields 0, and a non-numeric value makes Integer.valueOf throw NumberFormatException.
        SmartHomeAttrbute attr = getAttrbuteBy_epID_cID_aID(m_endpointID,0x006, 0x0000);
        if (null != attr) {
            value = Integer.valueOf(attr.getValue());
        }
        return value;
    }
    
    public int getValueFromHue() {
        int value = 0;
        // Same lookup as getValueFromAttr but on cluster 0x300. The result feeds the hue seek bar,
        // whose maximum is 65534.
        SmartHomeAttrbute attr = getAttrbuteBy_epID_cID_aID(m_endpointID,0x300, 0x0000);
        if (null != attr) {
            value = Integer.valueOf(attr.getValue());
        }
        return value;
    }
    
    public int getValueFromBrightness() {
        int value = 0;
        // Cluster 0x008 value for the luminance seek bar (maximum 254), or 0 when the attribute is
        // absent.
        SmartHomeAttrbute attr = getAttrbuteBy_epID_cID_aID(m_endpointID,0x008, 0x0000);
        if (null != attr) {
            value = Integer.valueOf(attr.getValue());
        }
        return value;
    }
    
    public int getValueFromSaturation() {
        int value = 0;
        // Cluster 0x301 value for the saturation seek bar (maximum 254), or 0 when the attribute
        // is absent.
        SmartHomeAttrbute attr = getAttrbuteBy_epID_cID_aID(m_endpointID,0x301, 0x0000);
        if (null != attr) {
            value = Integer.valueOf(attr.getValue());
        }
        return value;
    }

    /**
     * Ignores status. It sends getSceneValue() as the command on cluster "0" with an empty
     * payload.
     */
    public ControlParams generateCtrlParam(int status) {
        ControlParams params = new ControlParams();
        params.payload = "";
        params.cluster_id = "0";
        params.command_id = Integer.toString(getSceneValue());
        return params;
    }

    /**
     * Turns stored ControlParams back into the text shown for an action. A cluster matching the
     * config's ON entry shows ON for command 1 and OFF for any other command. Cluster "771" is
     * matched by payload against each named profile. Anything unmatched keeps the default ON text.
     */
    public HomeActionDisplay displayAction(Context context, ControlParams controlParams) {
        HomeActionDisplay action = new HomeActionDisplay();
        Resources res = context.getResources();

        action.condition1_editable = true;
        action.condition1 = res.getString(R.string.ON);

        // Reloads a config that was missing at construction, as done elsewhere. parseInt below
        // throws on a non-numeric command_id.
        if (null == m_config) {
            m_config = SupportListManager.getInstance().getDefaultXml("philipsHue");
        }
        // Looks up the "ON" entry on every call and compares only its cluster, so any command on
        // that cluster lands in this branch.
        if (controlParams.cluster_id.equals(m_config.getControlparametersBydes("ON").getCluster())) {
            if (Integer.parseInt(controlParams.command_id) == HUE_STATUS_ON) {
                action.condition1 = res.getString(R.string.ON);
            } else {
                action.condition1 = res.getString(R.string.OFF);
            }
        } else if (controlParams.cluster_id.equals("771")) {
            if (controlParams.payload
                    .equals(m_config.getControlparametersBydes(HUE_PROFILE_WHITE).getPayload())) {
                action.condition1 = res.getString(R.string.hue_profile_white);
            } else if (controlParams.payload
                    .equals(m_config.getControlparametersBydes(HUE_PROFILE_RED).getPayload())) {
                action.condition1 = res.getString(R.string.hue_profile_red);
            } else if (controlParams.payload
                    .equals(m_config.getControlparametersBydes(HUE_PROFILE_PURPLE).getPayload())) {
                action.condition1 = res.getString(R.string.hue_profile_purple);
            } else if (controlParams.payload
                    .equals(m_config.getControlparametersBydes(HUE_PROFILE_BLUE).getPayload())) {
                action.condition1 = res.getString(R.string.hue_profile_blue);
            } else if (controlParams.payload
                    .equals(m_config.getControlparametersBydes(HUE_PROFILE_RED_BLINK).getPayload())) {
                action.condition1 = res.getString(R.string.hue_profile_red_blink);
            }
        }

        return action;
    }

    /**
     * Maps a picker row from getActionItem to control parameters. Rows 0 to 6 follow that list's
     * order (OFF, ON, White, Red, Blue, Purple, Red Blink) and copy payload, cluster and command
     * from the matching config entry.
     */
    public ControlParams selectedToControlParam(int status) {
        if (null == m_config) {
            m_config = SupportListManager.getInstance().getDefaultXml("philipsHue");
        }

        // -1 is treated as row 7, the custom setting. It has an empty payload, cluster "770" and
        // command "-1", which getCheckedItemByAction maps back to -1.
        if (status == -1) {
            status = 7;
        }

        ControlParams controlParams = new ControlParams();
        // A status outside -1 to 7 matches no case and returns the ControlParams unfilled.
        switch (status) {
            case 0: // turn off
                controlParams.payload = m_config.getControlparametersBydes("OFF").getPayload();
                controlParams.cluster_id = m_config.getControlparametersBydes("OFF").getCluster();
                controlParams.command_id = m_config.getControlparametersBydes("OFF").getCommand();
                break;
            case 1: // turn on
                controlParams.payload = m_config.getControlparametersBydes("ON").getPayload();
                controlParams.cluster_id = m_config.getControlparametersBydes("ON").getCluster();
                controlParams.command_id = m_config.getControlparametersBydes("ON").getCommand();
                break;
            case 2: // White
                controlParams.payload = m_config.getControlparametersBydes("White").getPayload();
                controlParams.cluster_id = m_config.getControlparametersBydes("White").getCluster();
                controlParams.command_id = m_config.getControlparametersBydes("White").getCommand();
                break;
            case 3: // Red
                controlParams.payload = m_config.getControlparametersBydes("Red").getPayload();
                controlParams.cluster_id = m_config.getControlparametersBydes("Red").getCluster();
                controlParams.command_id = m_config.getControlparametersBydes("Red").getCommand();
                break;
            case 4: // Blue
                controlParams.payload = m_config.getControlparametersBydes("Blue").getPayload();
                controlParams.cluster_id = m_config.getControlparametersBydes("Blue").getCluster();
                controlParams.command_id = m_config.getControlparametersBydes("Blue").getCommand();
                break;
            case 5: // Purple
                controlParams.payload = m_config.getControlparametersBydes("Purple").getPayload();
                controlParams.cluster_id = m_config.getControlparametersBydes("Purple").getCluster();
                controlParams.command_id = m_config.getControlparametersBydes("Purple").getCommand();
                break;
            case 6: // Red Blink
                controlParams.payload = m_config.getControlparametersBydes("Red Blink").getPayload();
                controlParams.cluster_id = m_config.getControlparametersBydes("Red Blink").getCluster();
                controlParams.command_id = m_config.getControlparametersBydes("Red Blink").getCommand();
                break;
            case 7: // customize
                controlParams.payload = "";
                controlParams.cluster_id = "770"; // 0x302
                controlParams.command_id = "-1";
                break;
        }
        return controlParams;
    }

    @Override
    public String triggerEvent(int event) {
        return null;
    }

    @Override
    public String[] getActionItem(Context context) {
        Resources res = context.getResources();
        // The row order must stay in step with the switch cases in selectedToControlParam. The
        // profile names are literal and not translated.
        String[] actions = {
                res.getString(R.string.OFF),
                res.getString(R.string.ON),
                "White", "Red", "Blue", "Purple", "Red Blink", };

        return actions;
    }

    @Override
    public int getCheckedItemByAction(ControlParams params) {
        int action = -1;

        if (params.command_id.equals("-1")) {
            action = -1;
        } else if (params.payload.equals("")) {
            if (params.command_id.equals("0")) {
                action = 0;
            } else {
                action = 1;
            }
        }
        if (null != m_config) {
            // Every profile is checked and the last match wins. The row is the index in
            // getProfileData(), so the profile order in the config decides which picker row is
            // reported. When m_config is null this scan is skipped rather than reloaded.
            for (int i = 0; i < m_config.getProfileData().size(); i++) {
                String payload = m_config.getProfileData().get(i).getCotrolParameters().getPayload();

                // A new parser is built for each profile from ResourcesManager's current activity.
                TaiSEIAConfigFileParser parser = new TaiSEIAConfigFileParser(ResourcesManager
                        .getInstance().getActivity());
                if (parser.comparePayloadByXml(payload, params.payload)) {
                    action = i;
                }
            }
        }
        return action;
    }

    @Override
    public boolean forActionSource() {
        return false;
    }

    @Override
    public boolean forActionTarget() {
        return true;
    }

    @Override
    protected int getCheckedItemFromEvent(String event) {
        return 0;
    }

    @Override
    public ValueParams selectedToValueParam(int status) {
        return null;
    }
    
    @Override
    public Bitmap MakeDefaultCirclePhoto(Context context, int compositSize,HG100Define.ICON_TYPE iconSize) {
        DeviceIcon deviceIcon = getDeviceIcon();
        int iconResId = 0;
        int backColor = 0;
        // Values 0 and 8 get the back colour and the inactive icon size. Every other value gets
        // the front colour and the active icon.
        if(this.getValue() == 0 || this.getValue() == 8 ) {
            backColor    = context.getResources().getColor(deviceIcon.backColor);
            iconResId = getIconResourceIdBYSizeType(deviceIcon,iconSize,false);
            
        }else {
            backColor    = context.getResources().getColor(deviceIcon.frontColor);
            iconResId = getIconResourceIdBYSizeType(deviceIcon,iconSize,true);
        }

        // offline devices get a grey background
        if (getStatus() == 0 ) { backColor = -2434085; }            
        return MakeSquareBackground( context, iconResId, backColor,compositSize,compositSize);
    }

    @Override
    public Bitmap getMiddleIcon(Context context) {
        Bitmap icon = makeIcon(context, HG100Define.getMiddleIconSize(context), HG100Define.ICON_TYPE.Middle);

        // The offline badge takes precedence, so the battery badge is added only for a device
        // whose status is non-zero.
        if (getStatus() == 0 ) {
            icon = PhotoUtils.mergeOfflineState(context, icon, HG100Define.ICON_TYPE.Normal);
        } else if (isBatteryLow() && getStatus() != 0) {
            icon = PhotoUtils.mergeBatteryState(context, icon, HG100Define.ICON_TYPE.Normal);
        }
        // The private badge is added only when the place is not public, belongs to another
        // account, and the device is neither virtual nor id 17.
        if ( ! m_place.isPublic() 
                && ! m_place.getOwnerId().equals(AccountManager.getInstance().getId())
                && ! isVirtualDevice(getId())
                && getId() != 17) {
            icon = PhotoUtils.mergePrivateState(context, icon, HG100Define.ICON_TYPE.Normal);
        }
        return icon;
    }
}
