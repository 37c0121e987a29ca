/*
 * Builds the XML request strings sent to a gateway, one static builder per action, and holds the
 * button labels for each action beside the command names that become each request's root element.
 * Each builder starts from an XML declaration, opens an element named by a CMD_ constant, appends
 * child elements whose caller-supplied text goes through escapeXml, and closes the same element;
 * the gateway search is the one exception, with a fixed packet root. The builders keep no state,
 * so they can be called in any order and each returns a complete document by itself.
 */
package com.teltario.zhenaudi.gateway;

/**
 * Holds only static constants and static builders, so no instance state is shared between calls.
 */
public class GatewayActionDefs {
    /* Define Button Name */
    public static final String BTN_NAME_PERMIT_JOIN = "Permit Join";
    /**
     * Labels here are free text with spaces and prefixes, and no builder in this class writes any
     * of them into a payload; only the CMD_ strings below reach the wire.
     */
    public static final String BTN_NAME_GET_DEVICES = "Get Devices";
    public static final String BTN_NAME_DEVICE_CONTROL = "DeviceControl";
    public static final String BTN_NAME_RWATTR_DEVICE = "RWAttribute";
    public static final String BTN_NAME_IR_DEVICE_GETTYPE = "ZI_GetType";
    public static final String BTN_NAME_IR_DEVICE_GETBRAND = "ZI_GetBrand";
    public static final String BTN_NAME_IR_DEVICE_REMOTE_CTRL_ADD = "ZI_RemoteCtrl_Add";
    public static final String BTN_NAME_IR_DEVICE_REMOTE_CTRL_QUERY_CTRL = "ZI_RemoteCtrl_QueryCtrl";
    public static final String BTN_NAME_IR_DEVICE_REMOTE_CTRL_DELETE = "ZI_RemoteCtrl_Delete";
    public static final String BTN_NAME_IR_DEVICE_REMOTE_CTRL_QUERY_KEYS = "ZI_RemoteCtrl_QueryKeys";
    public static final String BTN_NAME_IR_DEVICE_REMOTE_CTRL_SENDKEY = "ZI_RemoteCtrl_SendKey";
    public static final String BTN_NAME_IR_DEVICE_REMOTE_CTRL_QUERY_CTRLS = "ZI_RemoteCtrl_QueryCtrls";
    public static final String BTN_NAME_IR_DEVICE_SMARTPICKER_START = "ZI_SmartPicker_Start";
    public static final String BTN_NAME_IR_DEVICE_SMARTPICKER_STOP = "ZI_SmartPicker_Stop";
    public static final String BTN_NAME_IR_DEVICE_SMARTPICKER_SENDKEY = "ZI_SmartPicker_SendKey";
    public static final String BTN_NAME_IR_DEVICE_SMARTPICKER_REPORTRESULT = "ZI_SmartPicker_ReportRes";
    public static final String BTN_NAME_GET_ALL_PHOTO_ID = "GetPhotoIDs";
    public static final String BTN_NAME_IR_DEVICE_LEARNING_MODE_START = "ZI_RemoteCtrl_LearningStart";
    public static final String BTN_NAME_IR_DEVICE_LEARNING_MODE_STOP = "ZI_RemoteCtrl_LearningStop";
    public static final String BTN_NAME_IR_DEVICE_LEARNING_MODE_CONTINUE="ZI_RemoteCtrl_LearningContinue";
    /**
     * The label reads as a login while the paired command is the user-add request, so match label
     * and command by constant name rather than by label text.
     */
    public static final String BTN_NAME_USER_ADD = "User Login";
    public static final String BTN_NAME_USER_VERIFY = "User Verify";
    public static final String BTN_NAME_IR_DEVICE_CUSTOM_CTRLER_ADD = "ZI_KBK_ADD_CTRLER";
    public static final String BTN_NAME_IR_DEVICE_CUSTOM_KEY_ADD = "ZI_KBK_ADD";
    public static final String BTN_NAME_IR_DEVICE_CUSTOM_KEY_STOP = "ZI_KBK_STOP";
    public static final String BTN_NAME_IR_DEVICE_CUSTOM_KEY_DELETE = "ZI_KBK_DELETE";
    public static final String BTN_NAME_IR_DEVICE_CUSTOM_KEY_UPDATE_DES = "ZI_KBK_UPDATE_DES";
    public static final String BTN_NAME_IR_DEVICE_CUSTOM_KEY_UPDATE_IRDATA = "ZI_KBK_UPDATE_IRDATA";
    public static final String BTN_NAME_IR_DEVICE_GET_REMOTE_STATUS = "ZI_GET_REMOTE_STATUS";
    public static final String BTN_NAME_IR_SIGNALMODE = "ZI_SIGNAL_MODE";


    /* Define Send Packet Command */
    public static final String CMD_USER_ADD = "useradd";
    /**
     * Every CMD_ value is written verbatim as an XML element name, without escapeXml, so it must
     * stay a valid element name with no spaces or markup characters.
     */
    public static final String CMD_USER_VERIFY = "userverify";
    public static final String CMD_DEVICE_PERMIT_JOIN = "devicepermitjoin";
    public static final String CMD_DEVICE_CONTROL = "devicecontrol";
    /**
     * Despite the write name, this is the root of genPayload_RWAttrDevice, whose rwaction element
     * carries the caller's action value.
     */
    public static final String CMD_DEVICE_WRITE_ATTRIBUTE = "devicerwattr";
    public static final String CMD_DEVICE_GET_INFO = "devicegetinfo";
    public static final String CMD_ZIDEVICE_GETTYPE = "irservicegettype";
    public static final String CMD_ZIDEVICE_GETBRAND = "irservicegetbrand";
    public static final String CMD_ZIDEVICE_REMOTE_CTRL_ADD = "irserviceremotectrladd";
    public static final String CMD_ZIDEVICE_REMOTE_CTRL_QUERY_CTRL = "irserviceremotectrlqueryctrl";
    public static final String CMD_ZIDEVICE_REMOTE_CTRL_DELETE = "irserviceremotectrldelete";
    public static final String CMD_ZIDEVICE_REMOTE_CTRL_QUERY_KEYS = "irserviceremotectrlquerykeys";
    public static final String CMD_ZIDEVICE_REMOTE_CTRL_SENDKEY = "irserviceremotectrlsendkey";
    public static final String CMD_ZIDEVICE_REMOTE_CTRL_QUERY_CTRLS = "irserviceremotectrlqueryctrls";
    public static final String CMD_ZIDEVICE_SMARTPICKER_START = "irservicesmartpickerstart";
    public static final String CMD_ZIDEVICE_SMARTPICKER_STOP = "irservicesmartpickerstop";
    /**
     * Several wire strings differ from their constant names, such as keysend here, addstop,
     * report, signalmodeinfo and uploadphotogetinfo, so never rebuild a command string from its
     * constant name.
     */
    public static final String CMD_ZIDEVICE_SMARTPICKER_SENDKEY = "irservicesmartpickerkeysend";
    public static final String CMD_ZIDEVICE_SMARTPICKER_REPORTRESULT = "irservicesmartpickerreport";
    public static final String CMD_RESPONSE_RESULT = "resultcode";
    public static final String CMD_GET_ALL_PHOTO_ID = "uploadphotogetinfo";
    public static final String CMD_ZIDEVICE_LEARNING_MODE_START = "irservicelearningmodestart";
    public static final String CMD_ZIDEVICE_LEARNING_MODE_STOP = "irservicelearningmodestop";
    public static final String CMD_ZIDEVICE_LEARNING_MODE_CONTINUE = "irservicelearningmodecontinue";
    public static final String CMD_ZIDEVICE_CUSTOM_CTRLER_ADD = "irservicecustomremotectrleradd";
    public static final String CMD_ZIDEVICE_CUSTOM_KEY_ADD = "irservicecustomkeyadd";
    public static final String CMD_ZIDEVICE_CUSTOM_KEY_STOP = "irservicecustomkeyaddstop";
    public static final String CMD_ZIDEVICE_CUSTOM_KEY_DELETE = "irservicecustomkeydelete";
    public static final String CMD_ZIDEVICE_CUSTOM_KEY_UPDATE_DES = "irservicecustomkeyupdatedes";
    public static final String CMD_ZIDEVICE_CUSTOM_KEY_UPDATE_IRDATA = "irservicecustomkeyupdateirdata";
    public static final String CMD_ZIDEVICE_GET_REMOTE_STATUS = "irservicegetremotestatus";
    public static final String CMD_ZIDEVICE_SIGNALMODE = "irservicesignalmodeinfo";


    /**
     * These are element text, not element names; genPayload_PermitJoin writes the ZB_DEVICES type
     * and the START action, so every request it builds is a start request, and these values are
     * inserted without escaping.
     */
    private static final String CMD_DEVICE_PERMIT_JOIN_TYPE_ZB_DEVICES = "1";
    private static final String CMD_DEVICE_PERMIT_JOIN_TYPE_WIFI_DEVICE = "7";
    private static final String CMD_DEVICE_PERMIT_JOIN_ACTION_START = "1";
    private static final String CMD_DEVICE_PERMIT_JOIN_ACTION_STOP = "0";
    private static final String CMD_DEVICE_PERMIT_JOIN_ACTION_QUERY = "2";

    /**
     * Replaces the five XML special characters with their predefined entities and copies every
     * other char unchanged, so caller text can sit inside an element without opening or closing a
     * tag.
     */
    private static String escapeXml(String value) {
        // String.valueOf turns a null argument into the four letters null, so a null field is sent
        // as that text instead of throwing; builders that want to omit a field test for null
        // themselves before calling this.
        String text = String.valueOf(value);
        // The input length is only a starting capacity; each escape adds up to five characters,
        // and the builder grows as needed.
        StringBuilder sb = new StringBuilder(text.length());
        // Walks UTF-16 chars; surrogate halves match no case and are copied as they are, so
        // characters outside the basic plane pass through intact.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. The ampersand is escaped
            // once, in one pass, so an existing "&amp;" in the input becomes "&amp;amp;".
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Takes no input: the root is a fixed packet element rather than a CMD_ constant, and it holds
     * a search element with an empty user id, all on one line.
     */
    public static String genPayload_SearchGateway() {
        String msg;

        msg = "";
        // This builder and the two user builders declare the encoding in upper case while the rest
        // use lower case; XML treats encoding names without regard to case.
        msg += "<?xml version='1.0' encoding='UTF-8'?>";

        msg += "<hg100packet>";

        msg += "<searchdevice>";
        msg += "<userid></userid>";
        msg += "</searchdevice>";

        msg += "</hg100packet>";

        return  msg;
    }

    /**
     * The account is written twice, once as the account element and again as username inside
     * userinfo, so both always match; the password and root password are sent as escaped element
     * text.
     */
    public static String genPayload_UserAdd(String userAccount, String userPassWord, String pushId, String rootPassWord){
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='UTF-8'?>";

        msg += "<" + CMD_USER_ADD + ">";
        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";
        msg += "<userinfo>";
        msg += "<username>";
        msg += escapeXml(userAccount);
        msg += "</username>";
        msg += "<password>";
        msg += escapeXml(userPassWord);
        msg += "</password>";
        msg += "<pushid>";
        msg += escapeXml(pushId);
        msg += "</pushid>";
        msg += "<rootpassword>";
        msg += escapeXml(rootPassWord);
        msg += "</rootpassword>";
        msg += "<ostype>";
        // The OS type is fixed at 0; no parameter can change it.
        msg += "0";
        msg += "</ostype>";
        msg += "</userinfo>";
        msg += "</" + CMD_USER_ADD + ">";

        return msg;
    }

    /**
     * The escaped account is the only child of the verify root.
     */
    public static String genPayload_UserVerify(String userAccount){
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='UTF-8'?>";

        msg += "<" + CMD_USER_VERIFY + ">";
        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "</" + CMD_USER_VERIFY + ">";

        return msg;
    }

    /**
     * Only the account varies; device type and action come from the private constants, so for
     * account u the body holds the account u, devicetype 1 and permitjoinaction 1.
     */
    public static String genPayload_PermitJoin(String userAccount) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_DEVICE_PERMIT_JOIN + ">";
        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";
        msg += "<devicetype>";
        msg += CMD_DEVICE_PERMIT_JOIN_TYPE_ZB_DEVICES;
        msg += "</devicetype>";
        msg += "<permitjoinaction>";
        msg += CMD_DEVICE_PERMIT_JOIN_ACTION_START;
        msg += "</permitjoinaction>";
        msg += "</" + CMD_DEVICE_PERMIT_JOIN + ">";

        return  msg;
    }

    /**
     * The account is always written; the device id is optional, so one builder serves both a
     * single-device query and an account-wide query.
     */
    public static String genPayload_GetDevices(String userAccount, String deviceID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_DEVICE_GET_INFO + ">";
        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        // A null or empty id leaves out the deviceid element, so the request carries only the
        // account; an id of one space is not empty and is sent as is.
        if (null != deviceID && false == deviceID.isEmpty()){
            msg += "<deviceid>";
            msg += escapeXml(deviceID);
            msg += "</deviceid>";
        }

        msg += "</" + CMD_DEVICE_GET_INFO + ">";

        return msg;
    }

    /**
     * Account, device, cluster and command id are always written, in that order, and only the
     * payload is optional.
     */
    public static String genPayload_DeviceControl(String userAccount, String deviceID, String clusterID, String devCmdID, String devCmdPayLoad){
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_DEVICE_CONTROL + ">";
        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>";

        msg += "<clusterid>";
        msg += escapeXml(clusterID);
        msg += "</clusterid>";

        msg += "<devicecmdid>";
        msg += escapeXml(devCmdID);
        msg += "</devicecmdid>";

        // Only null leaves out the payload element; an empty string still writes an empty payload
        // element, unlike genPayload_GetDevices, which also drops an empty id.
        if (null != devCmdPayLoad){
            msg += "<payload>";
            msg += escapeXml(devCmdPayLoad);
            msg += "</payload>";
        }

        msg += "</" + CMD_DEVICE_CONTROL + ">";

        return msg;
    }


    /**
     * Writes account, rwaction, device, cluster, attribute and data type in a fixed order, then
     * the optional payload; rwActionCount is written as given into the rwaction element.
     */
    public static String genPayload_RWAttrDevice(String userAccount, String rwActionCount, String deviceID, String clusterID, String attributeID, String attrDataType, String payload) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_DEVICE_WRITE_ATTRIBUTE + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<rwaction>";
        msg += escapeXml(rwActionCount);
        msg += "</rwaction>";

        msg += "<deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>";

        msg += "<clusterid>";
        msg += escapeXml(clusterID);
        msg += "</clusterid>";

        msg += "<attributeid>";
        msg += escapeXml(attributeID);
        msg += "</attributeid>";

        msg += "<attrdatatype>";
        msg += escapeXml(attrDataType);
        msg += "</attrdatatype>";

        // Same null-only rule as genPayload_DeviceControl: null drops the payload element, while
        // an empty string sends an empty one.
        if (null != payload) {
            msg += "<payload>";
            msg += escapeXml(payload);
            msg += "</payload>";
        }
        msg += "</" + CMD_DEVICE_WRITE_ATTRIBUTE + ">";

        return msg;
    }

    /**
     * Location is escaped like the account, so a value such as A&B arrives as A&amp;B inside the
     * location element.
     */
    public static String genPayload_ZIDEV_GETTYPE(String userAccount, String location){
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_GETTYPE + ">";
        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<location>";
        msg += escapeXml(location);
        msg += "</location>";

        msg += "</" + CMD_ZIDEVICE_GETTYPE + ">";

        return  msg;
    }

    /**
     * Same layout as genPayload_ZIDEV_GETTYPE, with an irtypeid element appended after location.
     */
    public static String genPayload_ZIDEV_GETBRAND(String userAccount, String location, String irTypeID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_GETBRAND + ">";
        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<location>";
        msg += escapeXml(location);
        msg += "</location>";

        msg += "<irtypeid>";
        msg += escapeXml(irTypeID);
        msg += "</irtypeid>";

        msg += "</" + CMD_ZIDEVICE_GETBRAND + ">";

        return  msg;
    }

    /**
     * Unlike most builders here, no account element is written; the body holds the device id plus
     * the type, brand and remote ids, in that order.
     */
    public static String genPayload_ZIDEV_REMOTE_CTRL_ADD(String deviceID, String irTypeID, String irBrandID, String irRemoteID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_REMOTE_CTRL_ADD + ">";

        msg += "<deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>";

        msg += "<irtypeid>";
        msg += escapeXml(irTypeID);
        msg += "</irtypeid>";

        msg += "<irbrandid>";
        msg += escapeXml(irBrandID);
        msg += "</irbrandid>";

        msg += "<irremoteid>";
        msg += escapeXml(irRemoteID);
        msg += "</irremoteid>";


        msg += "</" + CMD_ZIDEVICE_REMOTE_CTRL_ADD + ">";

        return  msg;
    }

    /**
     * The irRemotectrlID argument fills the irremotectrlid element, written after the account.
     */
    public static String genPayload_ZIDEV_REMOTE_CTRL_QUERY_CTRL(String userAccount, String irRemotectrlID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_REMOTE_CTRL_QUERY_CTRL + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<irremotectrlid>";
        msg += escapeXml(irRemotectrlID);
        msg += "</irremotectrlid>";


        msg += "</" + CMD_ZIDEVICE_REMOTE_CTRL_QUERY_CTRL + ">";

        return  msg;
    }

    /**
     * Carries only the remote controller id, with no account, so the body has exactly one child
     * element.
     */
    public static String genPayload_ZIDEV_REMOTE_CTRL_DELETE(String irRemotectrlID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_REMOTE_CTRL_DELETE + ">";

        msg += "<irremotectrlid>";
        msg += escapeXml(irRemotectrlID);
        msg += "</irremotectrlid>";


        msg += "</" + CMD_ZIDEVICE_REMOTE_CTRL_DELETE + ">";

        return  msg;
    }

    /**
     * Takes location and controller id but no account; location is written first.
     */
    public static String genPayload_ZIDEV_REMOTE_CTRL_QUERY_KEYS(String location, String irRemotectrlID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_REMOTE_CTRL_QUERY_KEYS + ">";

        msg += "<location>";
        msg += escapeXml(location);
        msg += "</location>";

        msg += "<irremotectrlid>";
        msg += escapeXml(irRemotectrlID);
        msg += "</irremotectrlid>";


        msg += "</" + CMD_ZIDEVICE_REMOTE_CTRL_QUERY_KEYS + ">";

        return  msg;
    }

    /**
     * No account element; device, controller and key ids are written in parameter order.
     */
    public static String genPayload_ZIDEV_REMOTE_CTRL_SENDKEY(String deviceID, String irRemotectrlID, String irkeyID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_REMOTE_CTRL_SENDKEY + ">";

        msg += "<deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>";

        msg += "<irremotectrlid>";
        msg += escapeXml(irRemotectrlID);
        msg += "</irremotectrlid>";

        msg += "<irkeyid>";
        msg += escapeXml(irkeyID);
        msg += "</irkeyid>";

        msg += "</" + CMD_ZIDEVICE_REMOTE_CTRL_SENDKEY + ">";

        return  msg;
    }

    /**
     * The account is the only child, the same body as genPayload_UserVerify and
     * genPayload_GetAllPhotoID apart from the root element name.
     */
    public static String genPayload_ZIDEV_REMOTE_CTRL_QUERY_CTRLS(String userAccount) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_REMOTE_CTRL_QUERY_CTRLS + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "</" + CMD_ZIDEVICE_REMOTE_CTRL_QUERY_CTRLS + ">";

        return  msg;
    }

    /**
     * Account, then type and brand ids; no device id is written here, unlike
     * genPayload_ZIDEV_SMARTPICKER_SENDKEY, which names the device.
     */
    public static String genPayload_ZIDEV_SMARTPICKER_START(String userAccount, String irTypeID, String irBrandID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_SMARTPICKER_START + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";


        msg += "<irtypeid>";
        msg += escapeXml(irTypeID);
        msg += "</irtypeid>";

        msg += "<irbrandid>";
        msg += escapeXml(irBrandID);
        msg += "</irbrandid>";


        msg += "</" + CMD_ZIDEVICE_SMARTPICKER_START + ">";

        return  msg;
    }

    /**
     * Only the account, without the type and brand ids sent to start.
     */
    public static String genPayload_ZIDEV_SMARTPICKER_STOP(String userAccount) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_SMARTPICKER_STOP + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";


        msg += "</" + CMD_ZIDEVICE_SMARTPICKER_STOP + ">";

        return  msg;
    }

    /**
     * The key is sent by name in irsmartpickertestkeyname rather than by id, and no account
     * element is written.
     */
    public static String genPayload_ZIDEV_SMARTPICKER_SENDKEY(String deviceID, String irSmartpickerTestKeyName) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_SMARTPICKER_SENDKEY + ">";

        msg += "<deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>";

        msg += "<irsmartpickertestkeyname>";
        msg += escapeXml(irSmartpickerTestKeyName);
        msg += "</irsmartpickertestkeyname>";


        msg += "</" + CMD_ZIDEVICE_SMARTPICKER_SENDKEY + ">";

        return  msg;
    }

    /**
     * The single argument is written as escaped text without any check, so any string reaches the
     * output, and a null argument becomes the text null.
     */
    public static String genPayload_ZIDEV_SMARTPICKER_REPORTRESULT(String irDeviceHasBeenActivated) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_SMARTPICKER_REPORTRESULT + ">";

        msg += "<irdevicehasbeenactivated>";
        msg += escapeXml(irDeviceHasBeenActivated);
        msg += "</irdevicehasbeenactivated>";


        msg += "</" + CMD_ZIDEVICE_SMARTPICKER_REPORTRESULT + ">";

        return  msg;
    }

    /**
     * The root is the uploadphotogetinfo command although the builder and label speak of photo
     * ids; only the account is sent.
     */
    public static String genPayload_GetAllPhotoID(String userAccount) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_GET_ALL_PHOTO_ID + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "</" + CMD_GET_ALL_PHOTO_ID + ">";

        return  msg;
    }

    /**
     * Account, device, type and brand in that order; genPayload_ZIDEV_LEARNING_MODE_CONTINUE
     * repeats type and brand but leaves out the device id.
     */
    public static String genPayload_ZIDEV_LEARNING_MODE_START(String userAccount, String deviceID, String irTypeID, String irBrandID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_LEARNING_MODE_START + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>";

        msg += "<irtypeid>";
        msg += escapeXml(irTypeID);
        msg += "</irtypeid>";

        msg += "<irbrandid>";
        msg += escapeXml(irBrandID);
        msg += "</irbrandid>";

        msg += "</" + CMD_ZIDEVICE_LEARNING_MODE_START + ">";

        return  msg;
    }

    /**
     * Account and device only, matching the first two elements of the learning start request.
     */
    public static String genPayload_ZIDEV_LEARNING_MODE_STOP(String userAccount, String deviceID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_LEARNING_MODE_STOP + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>";
        
        msg += "</" + CMD_ZIDEVICE_LEARNING_MODE_STOP + ">";

        return  msg;
    }

    /**
     * No device id is written, so this body differs from the learning start body only by that
     * missing element and by its root.
     */
    public static String genPayload_ZIDEV_LEARNING_MODE_CONTINUE(String userAccount, String irTypeID, String irBrandID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_LEARNING_MODE_CONTINUE + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<irtypeid>";
        msg += escapeXml(irTypeID);
        msg += "</irtypeid>";

        msg += "<irbrandid>";
        msg += escapeXml(irBrandID);
        msg += "</irbrandid>";

        msg += "</" + CMD_ZIDEVICE_LEARNING_MODE_CONTINUE + ">";

        return  msg;
    }

    /**
     * Parameter order is device, type, account, but the account element is written first;
     * positional callers must follow the signature, not the XML order. Example: arguments (d1, t2,
     * u3) yield account u3, deviceid d1, irtypeid t2.
     */
    public static String genPayload_ZIDEV_CUSTOM_CTRLER_ADD(String deviceID, String irTypeID, String userAccount) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_CUSTOM_CTRLER_ADD + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>";

        msg += "<irtypeid>";
        msg += escapeXml(irTypeID);
        msg += "</irtypeid>";
        
        msg += "</" + CMD_ZIDEVICE_CUSTOM_CTRLER_ADD + ">";

        return  msg;
    }

    /**
     * The key description is caller-written text, and escaping keeps a value such as Vol <up> from
     * opening a tag: it is sent as Vol &lt;up&gt;.
     */
    public static String genPayload_ZIDEV_CUSTOM_KEY_ADD(String userAccount, String deviceID, String irremotectrlid, String irRemoteCustomKeyDes) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_CUSTOM_KEY_ADD + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>";

        msg += "<irremotectrlid>";
        msg += escapeXml(irremotectrlid);
        msg += "</irremotectrlid>";

        msg += "<irremotecustomkeydes>";
        msg += escapeXml(irRemoteCustomKeyDes);
        msg += "</irremotecustomkeydes>";

        msg += "</" + CMD_ZIDEVICE_CUSTOM_KEY_ADD + ">";

        return  msg;
    }

    /**
     * Account, controller id and key id, with no device id.
     */
    public static String genPayload_ZIDEV_CUSTOM_KEY_DELETE(String userAccount, String irremotectrlid, String irkeyid) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_CUSTOM_KEY_DELETE + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<irremotectrlid>";
        msg += escapeXml(irremotectrlid);
        msg += "</irremotectrlid>";

        msg += "<irkeyid>";
        msg += escapeXml(irkeyid);
        msg += "</irkeyid>";

        msg += "</" + CMD_ZIDEVICE_CUSTOM_KEY_DELETE + ">";

        return  msg;
    }

    /**
     * The root is CMD_ZIDEVICE_CUSTOM_KEY_STOP, whose wire string is the add-stop command; the
     * body carries account and device only, with no key or controller id.
     */
    public static String genPayload_ZIDEV_CUSTOM_KEY_STOP(String userAccount, String deviceID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_CUSTOM_KEY_STOP + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>";


        msg += "</" + CMD_ZIDEVICE_CUSTOM_KEY_STOP + ">";

        return  msg;
    }

    /**
     * Addresses the key by id alone, with no controller or device id, and sends the new
     * description escaped.
     */
    public static String genPayload_ZIDEV_CUSTOM_KEY_UPDATE_DES(String userAccount, String irkeyID, String irRemoteCustomKeyDes) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_CUSTOM_KEY_UPDATE_DES + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<irkeyid>";
        msg += escapeXml(irkeyID);
        msg += "</irkeyid>";

        msg += "<irremotecustomkeydes>";
        msg += escapeXml(irRemoteCustomKeyDes);
        msg += "</irremotecustomkeydes>";


        msg += "</" + CMD_ZIDEVICE_CUSTOM_KEY_UPDATE_DES + ">";

        return  msg;
    }

    /**
     * Sends account, device and key id but no IR data; the body holds only identifiers.
     */
    public static String genPayload_ZIDEV_CUSTOM_KEY_UPDATE_IRDATA(String userAccount, String deviceID, String irkeyID) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_CUSTOM_KEY_UPDATE_IRDATA + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>";

        msg += "<irkeyid>";
        msg += escapeXml(irkeyID);
        msg += "</irkeyid>";


        msg += "</" + CMD_ZIDEVICE_CUSTOM_KEY_UPDATE_IRDATA + ">";

        return  msg;
    }

    /**
     * The irTypeId argument fills the irtypeid element, written after the controller id.
     */
    public static String genPayload_ZIDEV_GET_REMOTE_STATUS(String userAccount, String irremotectrlid, String irTypeId) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>";
        msg += "<" + CMD_ZIDEVICE_GET_REMOTE_STATUS + ">";

        msg += "<asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>";

        msg += "<irremotectrlid>";
        msg += escapeXml(irremotectrlid);
        msg += "</irremotectrlid>";

        msg += "<irtypeid>";
        msg += escapeXml(irTypeId);
        msg += "</irtypeid>";

        msg += "</" + CMD_ZIDEVICE_GET_REMOTE_STATUS + ">";

        return  msg;
    }

    /**
     * The only builder that adds line breaks and two-space indentation, so its output spans
     * several lines and ends with a newline; every other builder returns a single line with no
     * trailing newline.
     */
    public static String genPayload_ZIDEV_SIGNALMODE(String userAccount, String deviceID, String irSignalMode) {
        String msg;

        msg = "";
        msg += "<?xml version='1.0' encoding='utf-8'?>\n";
        msg += "<" + CMD_ZIDEVICE_SIGNALMODE + ">\n";

        msg += "  <asusaccount>";
        msg += escapeXml(userAccount);
        msg += "</asusaccount>\n";

        msg += "  <deviceid>";
        msg += escapeXml(deviceID);
        msg += "</deviceid>\n";

        msg += "  <irsignalmode>";
        msg += escapeXml(irSignalMode);
        msg += "</irsignalmode>\n";


        msg += "</" + CMD_ZIDEVICE_SIGNALMODE + ">\n";

        return  msg;
    }


}
