package com.teltario.zhenaudi.datastore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.Log;
import android.widget.ListView;

import com.teltario.taiseia.TaiSEIAPayloadParser;
import com.teltario.taiseia.device.TaiSEIADevice;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.adapter.GeneralItem.OperatorType;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.HG100Define.ICON_TYPE;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.common.TimeRangeInfo;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.device.AiCampera;
import com.teltario.zhenaudi.datastore.device.Alarm;
import com.teltario.zhenaudi.datastore.device.DescriptionDevice;
import com.teltario.zhenaudi.datastore.device.DoorLock;
import com.teltario.zhenaudi.datastore.device.MotionSensor;
import com.teltario.zhenaudi.datastore.device.Notifier;
import com.teltario.zhenaudi.datastore.device.OnOffDevice;
import com.teltario.zhenaudi.datastore.device.OnOffPostDevice;
import com.teltario.zhenaudi.datastore.device.SmokeSensor;
import com.teltario.zhenaudi.datastore.device.T_H_Sensor;
import com.teltario.zhenaudi.datastore.device.TimerDevice;
import com.teltario.zhenaudi.datastore.device.VirtualHue;
import com.teltario.zhenaudi.datastore.device.VirtualMainSwitch;
import com.teltario.zhenaudi.datastore.device.VirtualNas;
import com.teltario.zhenaudi.datastore.device.VirtualScene;
import com.teltario.zhenaudi.datastore.device.VirtualUnKnow;
import com.teltario.zhenaudi.datastore.device.WindowCovering;
import com.teltario.zhenaudi.datastore.device.WindowSensor;
import com.teltario.zhenaudi.datastore.device.device.AmarylloCampera;
import com.teltario.zhenaudi.datastore.device.irdevice.IRDevice;
import com.teltario.zhenaudi.datastore.device.irdevice.IRRemoteControl;
import com.teltario.zhenaudi.datastore.device.itri.SmartMeter;
import com.teltario.zhenaudi.datastore.device.taiseia.TaiSEIADevAC;
import com.teltario.zhenaudi.datastore.device.taiseia.TaiSEIADevDehumidifier;
import com.teltario.zhenaudi.datastore.device.taiseia.TaiSEIADevDongle;
import com.teltario.zhenaudi.datastore.device.taiseia.TaiSEIADevFan;
import com.teltario.zhenaudi.datastore.device.taiseia.TaiSEIADevOldFan;
import com.teltario.zhenaudi.datastore.device.taiseia.TaiSEIADevRefrigerator;
import com.teltario.zhenaudi.datastore.device.taiseia.TaiSEIADevWM;
import com.teltario.zhenaudi.dialog.JsCustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.util.TextUtils;

public abstract class SmartHomeDevice {
    public static final int Location_Item_Id = 1000;
    public static final int Name_Item_Id = 1001;
    public static final int Identify_Item_Id = 1002;
    public static final int SN_Item_Id = 1003;
    public static final int AiCamLogin_Item_Id = 1004;
    public static final int AiCamStatus_Item_Id = 1005;
    public static final int AmarylloPair_Item_Id = 1006;
    public static final int Hue_Item_Id = 1007;
    public static final int Saturation_Item_Id = 1008;
    public static final int Luminance_Item_Id = 1009;
    public static final int SkypeId_Item_Id = 1010;
    public static final int IR_Signal_Mode_Item_Id = 1200;

    public static final int ZB_DEVICE_TYPE = 0; // ZigBee devices
    public static final int REMOTE_CONTROL_TYPE = 4;
    public static final int TAISEIA_DEVICE_Item_Id = 2000;

    public static final int Window_Covering_Open_Item_Id = 1100;
    public static final int Window_Covering_Close_Item_Id = 1101;
    public static final int Window_Covering_Stop_Item_Id = 1102;
    public static final int ITRI_Smart_Meter_Item_Id = 1477;

    protected int m_endpointID = 0;
    protected ControlParams mControlParams = null;
    protected int CPStatus = -2;
    protected long ZbDeviceId;
    protected long ZbDeviceType;
    protected RemoteDatastore Datastore = RemoteDatastore.get();
    protected SmartHomePlace m_place;
    protected Bitmap Photo;
    protected long FiredTime;
    protected int FiredValue;
    private boolean Availble;
    private int Id;
    private String Name;
    private int Type;
    private int Status;
    private int PlaceId;
    private int PhotoId;
    private int SceneValue;
    private long DeviceOwner;
    private Date ModifiedTime;
    private Date AddedTime;
    private static boolean readData = false;
    String m_placeName;
    private boolean m_batteryLow;

    protected SmartHomeDevice(int Id, long ZbDeviceId, long ZbDeviceType) {
        this.Id = Id;
        this.ZbDeviceId = ZbDeviceId;
        this.ZbDeviceType = ZbDeviceType;
    }

    protected SmartHomeDevice(int Id, String Name, int Type, int PlaceId, int PhotoId, long m_ModifiedTime,
                              long AddedTime, long ZbDeviceId, long ZbDeviceType, long DeviceOwner, int m_status,
                              long fired_time, int fired_value) {
        this.Id = Id;
        this.Name = Name;
        this.Type = Type;
        this.PlaceId = PlaceId;
        this.PhotoId = PhotoId;
        this.ModifiedTime = new Date(m_ModifiedTime);
        this.AddedTime = new Date(AddedTime);
        this.Photo = null;
        this.SceneValue = 0;

        this.ZbDeviceId = ZbDeviceId;
        this.ZbDeviceType = ZbDeviceType;
        this.DeviceOwner = DeviceOwner;
        Status = m_status;
        FiredTime = fired_time;
        FiredValue = fired_value;

        m_place = Datastore.getPlacesById(this.PlaceId);
        if (null == m_place) {
            m_place = new SmartHomePlace(this.PlaceId, null, 0, 0, 0, "");
        }

        m_batteryLow = checkBatteryLow();
        m_endpointID = getEndpointIDByDeviceID();
    }

    public void setCPStatus(int cpStatus) {
        CPStatus = cpStatus;
    }

    public int getCPStatus() {
        return CPStatus;
    }

    public static SmartHomeDevice create(int Id, String Name, int Type, int PlaceId, int PhotoId, long m_ModifiedTime,
                                         long AddedTime, long ZbDeviceId, long ZbDeviceType, long DeviceOwner, int m_status,
                                         long fired_time, int fired_value, SmartHomeDevice old_dev) {
        SmartHomeDevice createItem = null;
        DeviceGroup deviceGroup = getDeviceGroup(Id, ZbDeviceId, Type);
        switch (deviceGroup) {
            case OnOffDevice:
                createItem = new OnOffDevice(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case OnOffPostDevice:
                createItem = new OnOffPostDevice(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case WindowCovering:
                createItem = new WindowCovering(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case WindowSensor:
                createItem = new WindowSensor(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;
            case T_H_Sensor:
                createItem = new T_H_Sensor(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;
            case Alarm:
                createItem = new Alarm(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case DoorLock:
                createItem = new DoorLock(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case MotionSensor:
                createItem = new MotionSensor(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;
            case SmokeSensor:
                createItem = new SmokeSensor(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;
            case AiCampera:
                createItem = new AiCampera(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;
            case AmarylloCampera:
                createItem = new AmarylloCampera(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;
            case Notifier:
                createItem = new Notifier(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;
            case Timer:
                createItem = new TimerDevice(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;

            case VirtualScene:
                createItem = new VirtualScene(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;

            case VirtualNas:
                createItem = new VirtualNas(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;

            case VirtualHue:
                createItem = new VirtualHue(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;

            case VirtualMainSwitch:
                createItem = new VirtualMainSwitch(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;

            case TaiSEIA_Dehumidifier:
                createItem = new TaiSEIADevDehumidifier(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime,
                        ZbDeviceId, ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case TaiSEIA_AC:
                createItem = new TaiSEIADevAC(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case TaiSEIA_Fan:
                createItem = new TaiSEIADevFan(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case TaiSEIA_Old_Fan:
                createItem = new TaiSEIADevOldFan(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case TaiSEIA_Dongle:
                createItem = new TaiSEIADevDongle(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case Unknown:
                createItem = new VirtualUnKnow(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status);
                break;
            case TAISEIA_REFRIGERATOR:
                createItem = new TaiSEIADevRefrigerator(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case TAISEIA_WM:
                createItem = new TaiSEIADevWM(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case IRDevice:
                createItem = new IRDevice(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            case IRController:
                createItem = new IRRemoteControl(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value, old_dev);
                break;
            case SmartMeter:
                createItem = new SmartMeter(Id, Name, Type, PlaceId, PhotoId, m_ModifiedTime, AddedTime, ZbDeviceId,
                        ZbDeviceType, DeviceOwner, m_status, fired_time, fired_value);
                break;
            default:
                createItem = null;
                break;
        }
        return createItem;
    }

    public static SmartHomeDevice createForHistory(int Id, String Name, long fired_time, int fired_value) {
        return new DescriptionDevice(Id, fired_time, fired_value);
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public int getType() {
        return Type;
    }

    public int getStatus() {
        return Status;
    }

    public boolean getAvailible()
    {
        return Availble;
    }

    public Bitmap getSmallIcon(Context context) {
        Bitmap icon = makeIcon(context, HG100Define.getSmallIconSize(context), ICON_TYPE.Small);
        if (!isOnline()) {
            icon = PhotoUtils.mergeOfflineState(context, icon, ICON_TYPE.Small);
        } else if (isBatteryLow() && isOnline()) {
            icon = PhotoUtils.mergeBatteryState(context, icon, ICON_TYPE.Small);
        }
        // merge private placed state
        if (!m_place.isPublic() && !m_place.getOwnerId().equals(AccountManager.getInstance().getId()) && !isVirtualDevice(getId()) && (getId() != 0x11)) {
            icon = PhotoUtils.mergePrivateState(context, icon, ICON_TYPE.Small);
        }

        return icon;
    }

    public Bitmap getMiddleIcon(Context context) {
        Bitmap icon = makeIcon(context, HG100Define.getMiddleIconSize(context), ICON_TYPE.Middle);
        if (!isOnline()) {
            icon = PhotoUtils.mergeOfflineState(context, icon, ICON_TYPE.Normal);
        } else if (isBatteryLow() && isOnline()) {
            icon = PhotoUtils.mergeBatteryState(context, icon, ICON_TYPE.Normal);
        }
        // merge private placed state
        if (!m_place.isPublic() && !m_place.getOwnerId().equals(AccountManager.getInstance().getId()) && !isVirtualDevice(getId()) && (getId() != 0x11)) {
            icon = PhotoUtils.mergePrivateState(context, icon, ICON_TYPE.Normal);
        }

        return icon;
    }

    public Bitmap getNormalIcon(Context context) {
        Bitmap icon = makeIcon(context, HG100Define.getNormalIconSize(context), ICON_TYPE.Normal);
        if (!isOnline()) {
            icon = PhotoUtils.mergeOfflineState(context, icon, ICON_TYPE.Normal);
        } else if (isBatteryLow() && isOnline()) {
            icon = PhotoUtils.mergeBatteryState(context, icon, ICON_TYPE.Normal);
        }

        // merge private placed state
        if (!m_place.isPublic() && !m_place.getOwnerId().equals(AccountManager.getInstance().getId()) && !isVirtualDevice(getId()) && (getId() != 0x11)) {
            icon = PhotoUtils.mergePrivateState(context, icon, ICON_TYPE.Normal);
        }

        return icon;
    }

    public Bitmap getLargeIcon(Context context) {
        Bitmap icon = makeIcon(context, HG100Define.getLargeIconSize(context), ICON_TYPE.Large);
        if (!isOnline()) {
            icon = PhotoUtils.mergeOfflineState(context, icon, ICON_TYPE.Large);
        } else if (isBatteryLow() && isOnline()) {
            icon = PhotoUtils.mergeBatteryState(context, icon, ICON_TYPE.Large);
        }

        // merge private placed state
        if (!m_place.isPublic() && !m_place.getOwnerId().equals(AccountManager.getInstance().getId()) && !isVirtualDevice(getId()) && (getId() != 0x11)) {
            icon = PhotoUtils.mergePrivateState(context, icon, ICON_TYPE.Large);
        }

        return icon;
    }

    public Drawable getDefaultIconDrawable(Context context, int status, ICON_TYPE type) {
        DeviceIcon pinInfo = getDeviceIcon();
        int resid = -1;
        if (status == 0) {
            resid = getIconResourceIdBYSizeType(pinInfo, type, false);
        } else {
            resid = getIconResourceIdBYSizeType(pinInfo, type, true);
        }
        return context.getResources().getDrawable(resid);
    }

    public Bitmap makeIcon(Context context, int size, ICON_TYPE type) {
        Bitmap photo = null;
        if (Photo == null) {
            photo = MakeDefaultCirclePhoto(context, size, type);
            photo = PhotoUtils.makeCircleFrame(photo, context, type);
        } else {
            photo = Bitmap.createScaledBitmap(Photo, size, size, false);
            boolean gray = !isOnline();
            if (gray) {
                photo = PhotoUtils.toGrayscale(photo);
            }

            photo = PhotoUtils.makeCircleFrame(photo, context, type);
        }
        return photo;
    }

    public Drawable getThumbBackgrund(Context context) {
        DeviceIcon pinInfo = getDeviceIcon();
        int color = 0;
        int bgResid = 0;
        if (getValue() == 0) {
            bgResid = pinInfo.backColor;
            color = context.getResources().getColor(bgResid);
        } else {
            bgResid = pinInfo.frontColor;
            color = context.getResources().getColor(bgResid);
        }

        if (!isOnline()) {
            color = context.getResources().getColor(R.color.disable_thumb);
        }

        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb_outter);

        Bitmap bg = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(bg);
        can.setDensity(0);
        Paint paint = new Paint();
        Rect rec = new Rect(0, 0, bg.getWidth(), bg.getHeight());
        paint.setStyle(Style.FILL);
        paint.setColor(color);
        can.drawRect(rec, paint);

        bg = PhotoUtils.putAlphaMask3(bg, mask);

        return new BitmapDrawable(context.getResources(), bg);

    }

    public Drawable makeTumbPhotoDrawable(Context context, Bitmap img) {
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb_inner);
        img = Bitmap.createScaledBitmap(img, mask.getWidth(), mask.getHeight(), false);
        img = PhotoUtils.putAlphaMask3(img, mask);
        return new BitmapDrawable(context.getResources(), img);

    }

    public int getPhotoId() {
        return PhotoId;
    }

    public Bitmap getPhoto() {
        return Photo;
    }

    public Bitmap getWarningPhoto(Context context) {
        if (Photo == null) {
            return MakeWarningDevicePhoto(context);
        }

        return Photo;
    }

    public Bitmap getWarninEllipsegPhoto(Context context) {
        if (Photo == null) {
            return MakeWarningEllipseDevicePhoto(context);
        }

        return Photo;
    }

    public int getValue() {
        return getValueFromAttr();
    }

    public Date getAddedTime() {
        return AddedTime;
    }

    public Date getModifiedTime() {
        return ModifiedTime;
    }

    public SmartHomePlace getPlace() {
        return m_place;
    }

    public String getPlaceName() {
        return m_placeName;
    }

    public void setPlace(int _newPlace) {
        if (PlaceId != _newPlace) {
            PlaceId = _newPlace;
            m_place = Datastore.getPlacesById(PlaceId);
            if (null == m_place) {
                m_place = new SmartHomePlace(PlaceId, null, 0, 0, 0, "");
            }
        }
    }

    public void setFiredTime(boolean lastStatus) {
        if (lastStatus) {
            FiredTime = System.currentTimeMillis();
        } else {
            FiredTime = 0;
        }

        Datastore.setDeviceFiredTime(Id, lastStatus);
    }

    public void setFiredValue(int _newValue) {
        Datastore.setDeviceFiredValue(Id, _newValue);
    }

    public DeviceControl getControlType() {
        DeviceGroup group = getDeviceGroup();
        if (group == DeviceGroup.OnOffDevice || group == DeviceGroup.DoorLock)
            return DeviceControl.OnOff;
        else if (group == DeviceGroup.Alarm)
            return DeviceControl.Warner;
        else
            return DeviceControl.Sensor;
    }

    public DeviceGroup getDeviceGroup() {
            return getDeviceGroup(Id, ZbDeviceId, Type);
    }

    public boolean isWorkWithTimer() {
        return true;
    }

    public static boolean isNeedAddToDis(DeviceGroup deviceGroup) {
        boolean isNeedAdd;
        if (deviceGroup == DeviceGroup.OnOffDevice || deviceGroup == DeviceGroup.OnOffPostDevice ||
                deviceGroup == DeviceGroup.VirtualNas || deviceGroup == DeviceGroup.VirtualHue ||
                deviceGroup == DeviceGroup.TaiSEIA_AC || deviceGroup == DeviceGroup.TaiSEIA_Dehumidifier ||
                deviceGroup == DeviceGroup.TaiSEIA_Fan || deviceGroup == DeviceGroup.TaiSEIA_Old_Fan ||
                deviceGroup == DeviceGroup.OnOffPostDevice || deviceGroup == DeviceGroup.WindowCovering ||
                deviceGroup == DeviceGroup.IRController) {
            isNeedAdd = true;
        } else {
            isNeedAdd = false;
        }

        return isNeedAdd;
    }

    public static DeviceGroup getDeviceGroup(int DeviceId, long ZbDeviceId, int Type) {
        return getDeviceGroup(DeviceId, ZbDeviceId, Type, -1);
    }

    public static DeviceGroup getDeviceGroup(int DeviceId, long ZbDeviceId, int Type, int TypeID) {
        switch (DeviceId) {
            case 1:
                return DeviceGroup.Timer;
            case 66:
            case 67:
                return DeviceGroup.VirtualMainSwitch;
            case 33:
                return DeviceGroup.Notifier;
            case 17:
                return DeviceGroup.VirtualScene;
            default:
                if (DeviceId <= 512) {
                    return DeviceGroup.Unknown;
                }
                break;

        }
        if (GlobalProperty.USE_COMPUTEX) {
            if (ZbDeviceId == 65537L) {
                return DeviceGroup.VirtualNas;
            }
            else if (ZbDeviceId == 258L) {
                return DeviceGroup.VirtualHue;
            }
        }

        switch ((int) ZbDeviceId)
        {
        case 44800:
            return DeviceGroup.SmartMeter;
        case 59905:
            return DeviceGroup.TaiSEIA_AC;
        case 59906:
            return DeviceGroup.TaiSEIA_Dehumidifier;
        case 59907:
            return DeviceGroup.TaiSEIA_Fan;
        case 59908:
            return DeviceGroup.TaiSEIA_Dongle;
        case 59909:
            return DeviceGroup.TAISEIA_REFRIGERATOR;
        case 59910:
            return DeviceGroup.TAISEIA_WM;
        case 59911:
            return DeviceGroup.TAISEIA_TV;
        case 59912:
            return DeviceGroup.TAISEIA_DRYER;
        case 59913:
            return DeviceGroup.TAISEIA_HPWHS;
        case 59914:
            return DeviceGroup.TAISEIA_AIR_PURIFIER;
        case 59915:
            return DeviceGroup.TAISEIA_RICE_COOKER;
        case 59916:
            return DeviceGroup.TAISEIA_WATER_DISPENSER;
        case 59917:
            return DeviceGroup.TAISEIA_INDUCTION_COOKER;
        case 59918:
            return DeviceGroup.TAISEIA_DISH_DRYER;
        case 59919:
            return DeviceGroup.TAISEIA_MICROWAVE;
        case 59920:
            return DeviceGroup.TAISEIA_LOSSNAY;
        case 60929:
            return DeviceGroup.IRDevice;
        case 60930:
            return DeviceGroup.IRController;

        }


        // Older TaiSEIA dongles report their appliance type in a commissioning attribute
        if ((int) ZbDeviceId == 7) {
            SmartHomeAttrbute newDev = getAttrbuteWithAid(DeviceId, 65450, 2);
            if (newDev != null) {
                String payload_str = newDev.getValue();
                TaiSEIADevice dev = new TaiSEIAPayloadParser().parsingForNewDevice(payload_str);
                if ( null != dev )
                {
                    switch (dev.getTypeID())
                    {
                        case '\u0001':
                            return DeviceGroup.TaiSEIA_AC;
                        case '\u0013':
                            return DeviceGroup.TaiSEIA_Old_Fan;
                        case '\u0004':
                            return DeviceGroup.TaiSEIA_Dehumidifier;
                        case '\u000f':
                            return DeviceGroup.TaiSEIA_Fan;
                        default:
                            return DeviceGroup.TaiSEIA_Dongle;
                    }
                } else {
                    return DeviceGroup.TaiSEIA_Dongle;
                }
            }
        }

        if ((int) ZbDeviceId == 1026 && TypeID == -1)
        {
            SmartHomeAttrbute typeId = getAttrbuteWithAid(
                    DeviceId,
                    1280,
                    1);
            if (typeId != null) {
                TypeID = Integer.valueOf(typeId.getValue());
            }
        }

        if (ZbDeviceId == 81L) {
            return DeviceGroup.OnOffDevice;
        } else if (ZbDeviceId == 2L) {
            return DeviceGroup.OnOffPostDevice;
        } else if (ZbDeviceId == 514L)
        {
            return DeviceGroup.WindowCovering;
        }else if (Type == 0) {
            if ((int) ZbDeviceId == 770)// T/H sensor
            {
                return DeviceGroup.T_H_Sensor;
            } else if ((int) ZbDeviceId == 1026 && TypeID == 13) // Motion sensor
            {
                return DeviceGroup.MotionSensor;
            } else if ((int) ZbDeviceId == 1026 && TypeID == 21) {
                return DeviceGroup.WindowSensor;
            } else if ((int) ZbDeviceId == 1026 && TypeID == 32777) {
                return DeviceGroup.SmokeSensor;
            } else if ((int) ZbDeviceId == 1027) // Alarm
            {
                return DeviceGroup.Alarm;
            } else if ((int) ZbDeviceId == 10) // Door lock
            {
                return DeviceGroup.DoorLock;
            } else if ((int) ZbDeviceId == 1026) {
                return DeviceGroup.Unknown;
            }
        } else if (Type == 1) {
            if ((int) ZbDeviceId == 65530) {
                return DeviceGroup.AmarylloCampera;
            } else {
                return DeviceGroup.AiCampera;
            }
        } else if (Type == 65536)
        {
            if ( (int)ZbDeviceId == 65530 )
            {
                return DeviceGroup.AmarylloCampera;
            }
        }


        if ((int) ZbDeviceId == 7)
        {
            return DeviceGroup.SmartMeter;
        }
        return DeviceGroup.OnOffDevice;
    }

    public void setSceneValue(int newStatus) {
        SceneValue = newStatus;
    }

    public int getSceneValue() {
        return SceneValue;
    }

    public long getZbDeviceId() {
        return ZbDeviceId;
    }

    public long getZbDeviceType() {
        return ZbDeviceType;
    }

    public long getDeviceOwner() {
        return DeviceOwner;
    }

    public String getEui64() {
        ArrayList<SmartHomeEndpoint> endpoint_list = Datastore
                .getEndpointByDeviceId(getId());

        if (endpoint_list.size() == 0) {
            Log.e(SmartHomeDevice.class.getName(), "Error: No endpoint info from getEui64()");
            return null;
        }

        return endpoint_list.get(0).getEUI64();
    }

    public static String getEui64(int deviceId) {
        ArrayList<SmartHomeEndpoint> endpoint_list = RemoteDatastore
                .get().getEndpointByDeviceId(deviceId);

        if (endpoint_list.size() == 0) {
            Log.e(SmartHomeDevice.class.getName(), "Error: No endpoint info from getEui64()");
            return null;
        }

        return endpoint_list.get(0).getEUI64();
    }

    public ArrayList<SmartHomeCluster> getCluster() {
        String eui64 = getEui64();
        if (TextUtils.isEmpty(eui64))
            return null;

        return Datastore.getClusterByEUI64(eui64);
    }

    public SmartHomeCluster getClusterWithCid(int cid) {
        ArrayList<SmartHomeCluster> cluster_list = getCluster();
        if (cluster_list == null)
            return null;

        Iterator<SmartHomeCluster> iterator = cluster_list.iterator();
        while (iterator.hasNext()) {
            SmartHomeCluster cl = iterator.next();
            if (Integer.parseInt(cl.getClusterId()) == cid) {
                return cl;
            }
        }
        return null;
    }

    public SmartHomeAttrbute getAttrbuteWithAid(int cid, int aid) {
        String eui64 = getEui64();
        if (TextUtils.isEmpty(eui64))
            return null;

        ArrayList<SmartHomeAttrbute> attribute_list = Datastore
                .getAttrbuteByClusterIdAndEUI64AndAttrId(
                        String.valueOf(cid), eui64, String.valueOf(aid));

        if (attribute_list.size() == 0)
            return null;

        return attribute_list.get(0);
    }

    public SmartHomeAttrbute getAttrbuteBy_epID_cID_aID(int epId, int cid, int aid) {
        String eui64 = getEui64();
        if (TextUtils.isEmpty(eui64)) {
            return null;
        }

        ArrayList<SmartHomeAttrbute> attribute_list = Datastore
                .getAttrbuteBy_eui64_epID_cID_aID(eui64, String.valueOf(epId),
                        String.valueOf(cid), String.valueOf(aid));

        if (attribute_list.size() == 0)
            return null;


        return attribute_list.get(0);
    }

    private int getEndpointIDByDeviceID() {
        ArrayList<SmartHomeEndpoint> endpoint_list = Datastore.getEndpointByDeviceId(Id);

        if ( null == endpoint_list)
        {
            return 0;
        }

        if (endpoint_list.size() == 0) {
            return 0;
        }

        String epID = endpoint_list.get(0).getEndPoint_Id();
        if (null == epID) {
            return 0;
        }

        if (epID.isEmpty()) {
            return 0;
        }

        return Integer.parseInt(epID);
    }

    public static SmartHomeAttrbute getAttrbuteWithAid(int Id, int ClusterId,
                                                       int AttributeId) {
        String eui64 = getEui64(Id);
        if (TextUtils.isEmpty(eui64))
            return null;

        ArrayList<SmartHomeAttrbute> attribute_list = RemoteDatastore
                .get()
                .getAttrbuteByClusterIdAndEUI64AndAttrId(
                        String.valueOf(ClusterId), eui64, String.valueOf(AttributeId));


        if (attribute_list.size() == 0)
            return null;

        return attribute_list.get(0);
    }

    protected static String getStringFromInputStream(InputStream stream) throws IOException {
        String string = null;
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();

            byte[] byteBuffer = new byte[1024];
            byte[] byteData = null;
            int nLength = 0;
            while ((nLength = stream.read(byteBuffer)) != -1) {
                baos.write(byteBuffer, 0, nLength);
            }
            byteData = baos.toByteArray();

            string = new String(byteData);
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            Log.e("err", "[getStringFromInputStream] " + ex.toString());
        } finally {
            if (stream != null)
                stream.close();
            if (baos != null)
                baos.close();
        }

        return string;
    }

    public enum DeviceGroup {
        OnOffDevice, WindowSensor, T_H_Sensor, Alarm, DoorLock, MotionSensor, SmokeSensor, AiCampera, AmarylloCampera, Notifier, Timer, VirtualScene, VirtualNas,
        VirtualHue, VirtualMainSwitch, Unknown, TaiSEIA_Dehumidifier, TaiSEIA_Fan, TaiSEIA_Old_Fan, TaiSEIA_AC,
        TaiSEIA_Dongle, TAISEIA_REFRIGERATOR, TAISEIA_WM, TAISEIA_TV, TAISEIA_DRYER, TAISEIA_HPWHS,
        TAISEIA_AIR_PURIFIER, TAISEIA_RICE_COOKER, TAISEIA_WATER_DISPENSER, TAISEIA_INDUCTION_COOKER,
        TAISEIA_DISH_DRYER, TAISEIA_MICROWAVE, TAISEIA_LOSSNAY,
        OnOffPostDevice, WindowCovering, IRDevice, IRController, SmartMeter
    }

    public enum SmartHomeDeviceType {
        Reserved_0, OnOffDevice, WanringSensor, StatusSensor, AiCampera, StatusTemper, StatusMotion, StatusSmoke
    }

    private enum DeviceControl {
        Warner, Sensor, OnOff
    }

    public static class ValueParams {
        public String cluster_id;
        public String attribute_id;
        public String trigerEvent;

    }

    public static class ControlParams {

        public static final int DEVICE_STATUS_SLIDE_LEFT = 0;
        public static final int DEVICE_STATUS_SLIDE_RIGHT = 1;
        public static final int DEVICE_STATUS_SLIDE_IGNORE = 2;

        public String cluster_id;
        public String command_id;
        public String payload;
        public String attribute_id;
        public int device_status = DEVICE_STATUS_SLIDE_LEFT;

    }

    public static class HomeActionDisplay {
        public boolean always = true;
        public String condition1;
        public boolean condition1_editable;
        public String condition2;
        public boolean condition2_editable;
        public String time;
        public String repeat;
        public int everyday = 0; // 0 : all day, 1 : some day
        public boolean[] week = {false, false, false, false, false, false,
                false};

        public Time startTime = new Time();
        public Time endTime = new Time();

    }

    public static abstract class OnActionChoosedListener {
        public abstract void onClick(ControlParams params);
    }

    public static abstract class OnEventChoosedListener {
        public abstract void onClick(ValueParams params);
    }

    public abstract ValueParams selectedToValueParam(int selected);
    public abstract ControlParams generateCtrlParam(int selected);

    protected abstract String triggerEvent(int selected);

    public abstract int getValueFromAttr();

    public abstract DeviceIcon getDeviceIcon();

    public ControlParams defaultControlParam() {
        return selectedToControlParam(0);
    }

    public ValueParams defaultValueParam() {
        return selectedToValueParam(0);
    }

    public String getDeviceVersionNumber() {
        SmartHomeAttrbute version = getAttrbuteWithAid(0, 0x4000);
        if (version != null) {
            return version.getValue();
        }

        return "";
    }

    public boolean updateAtrribute(int value) {
        DeviceGroup groupType = getDeviceGroup();
        if (groupType == DeviceGroup.OnOffDevice || groupType == DeviceGroup.OnOffPostDevice) {
            SmartHomeAttrbute status = getAttrbuteWithAid(
                    6, 0);
            if (status != null) {
                return Datastore.UpdateAttrbute(
                        status.getAttribute_Id(), status.getEUI64(),
                        status.getEndPointId(), status.getClusterId(),
                        status.getDataType(), Integer.toString(value));
            }
        }
        if (groupType == DeviceGroup.Alarm) {
            SmartHomeAttrbute status = getAttrbuteWithAid(
                    0x500, 0x02);
            if (status != null) {
                int ate = Integer.valueOf(status.getValue());
                if (value == 0) {
                    ate = ate & ~1;
                } else {
                    ate = ate | 1;
                }
                return Datastore.UpdateAttrbute(
                        status.getAttribute_Id(), status.getEUI64(),
                        status.getEndPointId(), status.getClusterId(),
                        status.getDataType(), Integer.toString(ate));
            }
        }
        if (groupType == DeviceGroup.TaiSEIA_AC || groupType == DeviceGroup.TaiSEIA_Dehumidifier ||
                groupType == DeviceGroup.TaiSEIA_Fan) {
            return true;
        }

        return false;
    }

    public ControlParams switchOnOff(int Id, boolean isOn) {
        setFiredTime(true);
        setFiredValue(isOn == true ? 1 : 0);
        return selectedToControlParam(isOn == true ? 1 : 0);
    }

    public Drawable makeCapsuleBackgroundDrawable(Context context) {
        DeviceIcon pinInfo = getDeviceIcon();
        int color = 0;
        int bgResid = 0;
        if (getValue() == 0) {
            bgResid = pinInfo.backColor;
            color = context.getResources().getColor(bgResid);
        } else {
            bgResid = pinInfo.frontColor;
            color = context.getResources().getColor(bgResid);
        }

        if (!isOnline()) {
            color = 0xffbbbbbb;
        }

        Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.capsule_mask);

        Bitmap bg = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(bg);
        can.setDensity(0);
        Paint paint = new Paint();
        Rect rec = new Rect(0, 0, bg.getWidth(), bg.getHeight());
        paint.setStyle(Style.FILL);
        paint.setColor(color);
        can.drawRect(rec, paint);

        bg = PhotoUtils.putAlphaMask3(bg, mask);

        return new BitmapDrawable(context.getResources(), bg);

    }

    public Bitmap makeDefaultCircelBackground(Context context) {

        DeviceIcon pinInfo = getDeviceIcon();
        int color = context.getResources().getColor(pinInfo.backColor);
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.circle_normal);

        int bg_width = mask.getWidth();
        int bg_height = mask.getHeight();

        Bitmap bg = Bitmap.createBitmap(bg_width,
                bg_height, Bitmap.Config.ARGB_8888);

        Canvas can = new Canvas(bg);
        can.setDensity(0);
        Paint paint = new Paint();
        Rect rec = new Rect(0, 0, bg.getWidth(), bg.getHeight());
        paint.setStyle(Style.FILL);
        paint.setColor(color);
        can.drawRect(rec, paint);

        bg = PhotoUtils.putAlphaMask3(bg, mask);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                pinInfo.normalIcon);
        int icon_top = (bg_height - icon.getHeight()) / 2;
        int icon_left = (bg_width - icon.getWidth()) / 2;

        int width = bg_width;
        int height = bg_height;

        Rect area = new Rect(0, 0, width, height);

        return MergeBackground(context, bg, icon, area, icon_left, icon_top);
    }

    public Drawable makeCapsulePhotoDrawable(Context context, Bitmap img) {
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.capsule_photo_mask);
        img = Bitmap.createScaledBitmap(img, mask.getWidth(), mask.getHeight(),
                false);
        img = PhotoUtils.putAlphaMask3(img, mask);
        return new BitmapDrawable(context.getResources(), img);
    }

    protected Bitmap MakeSquareBackground(Context context, int resourceByColor, int bkColor, int bg_width, int bg_height) {

        Bitmap bg = Bitmap.createBitmap(bg_width, bg_height,
                Bitmap.Config.ARGB_8888);

        Canvas can = new Canvas(bg);
        can.setDensity(0);
        Paint paint = new Paint();
        Rect rec = new Rect(0, 0, bg.getWidth(), bg.getHeight());
        paint.setStyle(Style.FILL);
        paint.setColor(bkColor);
        can.drawRect(rec, paint);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resourceByColor);
        icon = Bitmap.createScaledBitmap(icon, bg_width, bg_height, false);

        int width = bg_width;
        int height = bg_height;

        Rect area = new Rect(0, 0, width, height);

        return MergeBackground(context, bg, icon, area, 0, 0);
    }

    private Bitmap MakeHalfRectangleBackground(Context context, int resourceIdByColor, int bkColor, int bg_width, int bg_height) {

        Bitmap bg = Bitmap.createBitmap(bg_width, bg_height, Bitmap.Config.ARGB_8888);

        Canvas can = new Canvas(bg);
        can.setDensity(0);
        Paint paint = new Paint();
        Rect rec = new Rect(0, 0, bg.getWidth(), bg.getHeight());
        paint.setStyle(Style.FILL);
        paint.setColor(bkColor);
        can.drawRect(rec, paint);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resourceIdByColor);
        int icon_top = (bg_height - icon.getHeight()) / 2;
        int bg_cx = bg_width / 2;
        int icon_left = (bg_cx - icon.getWidth()) / 2;

        int width = bg_cx;
        int height = bg_height;

        Rect area = new Rect(0, 0, width, height);

        return MergeBackground(context, bg, icon, area, icon_left, icon_top);
    }

    public Bitmap MakeDefaultCirclePhoto(Context context, int size, ICON_TYPE type) {
        int resourceIdByColor = 0;
        int currentFrameColorId = 0;
        DeviceIcon pinInfo = getDeviceIcon();
        if (getValue() == 0 || getValue() == 8) {
            currentFrameColorId = pinInfo.backColor;
            resourceIdByColor = getIconResourceIdBYSizeType(pinInfo, type, false);
        } else {
            currentFrameColorId = pinInfo.frontColor;
            resourceIdByColor = getIconResourceIdBYSizeType(pinInfo, type, true);
        }

        int currentframeColor = context.getResources().getColor(currentFrameColorId);
        if (!isOnline()) {
            currentframeColor = 0xffdadbdb;
        }

        return MakeSquareBackground(context, resourceIdByColor, currentframeColor, size, size);
    }

    protected int getIconResourceIdBYSizeType(DeviceIcon pinInfo, ICON_TYPE type, boolean isForWarn) {
        int resourceId = -1;
        if (!isForWarn) {
            switch (type) {
                case Normal:
                    resourceId = pinInfo.normalIcon;
                    break;
                case Middle:
                    resourceId = pinInfo.normalIcon;
                    break;
                case Small:
                    resourceId = pinInfo.normalIconSmall;
                    break;
                case Large:
                    resourceId = pinInfo.normalIconLarge;
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case Normal:
                    resourceId = pinInfo.warningIcon;
                    break;
                case Middle:
                    resourceId = pinInfo.warningIcon;
                    break;
                case Small:
                    resourceId = pinInfo.warningIconSmall;
                    break;
                case Large:
                    resourceId = pinInfo.warningIconLarge;
                    break;
                default:
                    break;
            }
        }

        return resourceId;
    }

    private Bitmap MakeDefaultEllipseDevicePhoto(Context context) {
        int resourceIdByColor = 0;
        int frameColor = 0;

        DeviceIcon pinInfo = getDeviceIcon();
        if (getValue() == 0) {
            resourceIdByColor = pinInfo.normalIcon;
            frameColor = context.getResources().getColor(pinInfo.backColor);
        } else {
            resourceIdByColor = pinInfo.warningIcon;
            frameColor = context.getResources().getColor(pinInfo.frontColor);
        }

        if (!isOnline()) {
            frameColor = 0xffbbbbbb;
        }

        HG100Define.IconSize size = HG100Define.getEllipseIconSize(context);

        return MakeHalfRectangleBackground(context, resourceIdByColor, frameColor, size.width, size.height);
    }


    private Bitmap MergeBackground(Context context, Bitmap bg, Bitmap icon, Rect area, int left, int top) {
        Bitmap newBitmap = bg.copy(Bitmap.Config.ARGB_8888, true);

        Canvas can = new Canvas(newBitmap);
        can.setDensity(0);

        can.save();
        can.clipRect(area);
        can.drawBitmap(icon, left, top, null);
        can.restore();
        return newBitmap;


    }

    private Bitmap MakeWarningDevicePhoto(Context context) {
        return MakeDefaultCirclePhoto(context, HG100Define.getNormalIconSize(context), ICON_TYPE.Large);
    }

    private Bitmap MakeWarningEllipseDevicePhoto(Context context) {
        return MakeDefaultEllipseDevicePhoto(context);
    }

    public GeneralItem makeTitleItem(int Id, String message) {
        GeneralItem item = new GeneralItem(Id, message,
                OperatorType.TitleSmall);
        item.message = "";

        return item;
    }

    protected GeneralItem makeNameItem(Context context) {
        Resources r = context.getResources();
        String str = r.getString(R.string.name);
        GeneralItem item = new GeneralItem(Name_Item_Id, str,
                OperatorType.Arrow);
        item.message = Name;
        return item;
    }


    protected GeneralItem makeTimeAddItem(Context context) {
        Resources r = context.getResources();
        String str = r.getString(R.string.device_join_time);
        GeneralItem item = new GeneralItem(Name_Item_Id, str,
                OperatorType.None);
        item.message = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(AddedTime);
        return item;
    }

    protected GeneralItem makeTaiSEIADeviceRadioItem(int itemID, Context context, String message) {
        Resources r = context.getResources();

        GeneralItem item = new GeneralItem(itemID, message,
                OperatorType.Arrow);
        item.message = "";
        return item;
    }

    protected GeneralItem makeLocationItem(int locationID, Context context) {
        Resources r = context.getResources();
        String str = r.getString(R.string.location);
        GeneralItem item = new GeneralItem(locationID, str,
                OperatorType.Arrow);
        item.message = getPlace().getName(context);
        return item;
    }

    protected GeneralItem makeIdentifyItem(Context context) {
        Resources r = context.getResources();
        String str = r.getString(R.string.device_identify);
        GeneralItem item = new GeneralItem(Identify_Item_Id, str,
                OperatorType.Identify);
        item.message = " ";
        return item;
    }

    protected GeneralItem makeIRSignalModeItem(Context context, int signalmode) {
        String power_saving = context.getString(R.string.ir_hub_signal_mode_power_saving);
        String normal = context.getString(R.string.ir_hub_signal_mode_normal);
        String msg = signalmode == 1 ? normal : power_saving;
        Resources r = context.getResources();
        String str = r.getString(R.string.ir_hub_signal_mode);
        GeneralItem item = new GeneralItem(SmartHomeDevice.IR_Signal_Mode_Item_Id, str,
                OperatorType.Arrow);
        item.message = msg;
        return item;
    }

    protected GeneralItem makePrivacyItem(int item_id, Context context) {
        Resources r = context.getResources();
        String str = r.getString(R.string.privacy);
        GeneralItem item = new GeneralItem(item_id, str,
                OperatorType.None);

        if (getPlace().isPublic()) {
            item.message = r.getString(R.string.public_place);
        } else {
            item.message = r.getString(R.string.private_place);
        }

        return item;
    }

    protected GeneralItem makeVersionItem(int item_id, Context context) {
        Resources r = context.getResources();
        String str = r.getString(R.string.devVersion);
        GeneralItem item = new GeneralItem(item_id, str,
                OperatorType.None);
        item.message = getDeviceVersionNumber();
        return item;
    }

    protected GeneralItem makeBatteryItem(int item_id, Context context) {
        Resources r = context.getResources();
        String str = r.getString(R.string.battery);
        GeneralItem item = new GeneralItem(item_id, str,
                OperatorType.None);

        if (!isBatteryLow()) {
            item.message = r.getString(R.string.normal);
        } else {
            item.message = r.getString(R.string.low_battery);
        }

        return item;
    }

    protected GeneralItem makeLoginItem(int item_id, Context context) {
        Resources r = context.getResources();
        String str = r.getString(R.string.authenticate);
        GeneralItem item = new GeneralItem(item_id, str,
                OperatorType.Arrow);
        item.message = "";
        return item;
    }

    protected GeneralItem makeSkypeIdItem(Context context, String s) {
        Resources r = context.getResources();
        GeneralItem item = new GeneralItem(SmartHomeDevice.SkypeId_Item_Id, "Skype ID",
                OperatorType.None);
        item.message = s;
        return item;
    }

    protected GeneralItem makePairItem(int item_id, Context context) {
        Resources r = context.getResources();
        String str = r.getString(R.string.authenticate);
        GeneralItem item = new GeneralItem(item_id, str,
                OperatorType.Arrow);
        item.message = "";
        return item;
    }

    protected GeneralItem makeAiCamStatusItem(Context context, String s) {
        Resources r = context.getResources();
        String str = r.getString(R.string.status);
        GeneralItem item = new GeneralItem(AiCamStatus_Item_Id, str,
                OperatorType.None);
        item.message = s;
        return item;
    }

    protected GeneralItem makeSeekBarItem(int itemId, String message, int min, int max, int defvalue, Context context) {
        GeneralItem item = new GeneralItem(itemId, message, min, max, defvalue, OperatorType.Seekbar);
        item.message = "";
        return item;
    }
	
    public int getBatteryVoltage() {
        SmartHomeAttrbute batteyVoltage = getAttrbuteWithAid(1, 32);
        if (batteyVoltage != null) {
            int voltage = Integer.valueOf(batteyVoltage.getValue());
            if (voltage >= 255) {
                voltage = 0;
            }

            return voltage;
        }

        return 0;
    }

    public boolean checkBatteryLow() {
        boolean isBatteryLow = false;

        SmartHomeAttrbute batteyStatus = getAttrbuteWithAid(1, 53);
        if (batteyStatus != null) {
            int statusvalue = Integer.valueOf(batteyStatus.getValue());
            if ((statusvalue & 0x01) == 0x01)
                isBatteryLow = true;
            else
                isBatteryLow = false;
        }

        return isBatteryLow;
    }

    public boolean isBatteryLow() {
        return m_batteryLow;
    }

    public boolean isOnline() {
        return Status == 1;
    }

    public static SmartHomeDevice makeVirtualDevice(int Id) {
        SmartHomeDevice virtualDevice = null;
        switch (Id) {
            case 1:
                virtualDevice = makeTimerDevice();
                break;
            case 17:
                virtualDevice = makeSceneDevice();
                break;
            case 33:
                virtualDevice = makeNotificationDevice();
                break;
            case 66:
            case 67:
                virtualDevice = makeMainSwitchDevice(Id);
                break;
            default:
                if (Id <= 512) {
                    virtualDevice = makeUnKnowDevice(Id);
                    break;
                }
        }

        return virtualDevice;
    }

    private static SmartHomeDevice makeNotificationDevice() {
        return SmartHomeDevice.create(33, "Notifier", 0, 0, 0, 0, 0, 0, 0, 0, 1,
                0, 0, null);
    }

    private static SmartHomeDevice makeTimerDevice() {
        return SmartHomeDevice.create(1, "Timer", 0, 0, 0, 0, 0, 0, 0, 0, 1,
                0, 0, null);
    }

    private static SmartHomeDevice makeSceneDevice() {
        return SmartHomeDevice.create(17, "Scene", 0, 0, 0, 0, 0, 0, 0, 0, 1,
                0, 0, null);
    }

    private static SmartHomeDevice makeMainSwitchDevice(int Id) {
        return SmartHomeDevice.create(Id, "MainSwitch", 0, 0, 0, 0, 0, 0, 0, 0, 1,
                0, 0, null);
    }

    private static SmartHomeDevice makeUnKnowDevice(int Id) {
        return SmartHomeDevice.create(Id, "UnKnow", 0, 0, 0, 0, 0, 0, 0, 0, 1,
                0, 0, null);
    }

    public static ArrayList<SmartHomeDevice> MakeAllVirtualDevices() {
        ArrayList<SmartHomeDevice> list = new ArrayList<SmartHomeDevice>();
        list.add(makeNotificationDevice());
        list.add(makeTimerDevice());
        list.add(makeSceneDevice());
        return list;
    }

    public static boolean isVirtualDevice(int Id) {
        if ((Id == 33) ||
                (Id == 1) ||
                (Id == 17) ||
                (Id == 66) ||
                (Id == 67)) {
            return true;
        }

        return false;
    }

    public boolean doRefreshSelfInSwitchOnOff() {
        return true;
    }

    public HomeActionDisplay displayAction(Context context, ControlParams params) {
        return null;
    }

    public HomeActionDisplay displayEvent(Context context, String event) {
        return null;
    }

    public HomeActionDisplay displayEvent(Context context, ValueParams params) {
        return displayEvent(context, params.trigerEvent);
    }

    public void popActionDialog(Context context, ControlParams active, OnActionChoosedListener onClick) {
        Activity activity = (Activity) context;
        DeviceGroup group = getDeviceGroup();
        String[] item = getActionItem(context);

        JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
        final int checkedItem = getCheckedItemByAction(active);
        builder.setSingleChoiceItems(item, checkedItem, null);
        builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                JsCustomDialog TempDialog = (JsCustomDialog) dialog;
                ListView lv = TempDialog.getListView();

                int checkedPosition = lv.getCheckedItemPosition();

                if (checkedPosition == checkedItem)
                    return;

                ControlParams params = null;
                Integer template = checkedPosition;
                // door lock items are listed in reverse order
                if (group == DeviceGroup.DoorLock) {
                    template = template == 1 ? 0 : 1;
                }

                params = selectedToControlParam(template.intValue());
                onClick.onClick(params);
            }
        });

        builder.show();
    }


    public String[] getActionItem(Context context) {
        return new String[]{"ON", "OFF"};
    }

    public ControlParams selectedToControlParam(int selected) {
        return null;
    }

    public int getCheckedItemByAction(ControlParams params) {
        return 0;
    }

    public ControlParams selectedToControlParamForTaiSEIA(int selected, int nodeID) {
        return null;
    }

    protected abstract int getCheckedItemFromEvent(String event);

    public void popTriggerDialog(Context context, ValueParams params, OnEventChoosedListener onClick) {
        String[] item = getTriggerItem(context);

        JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
        final int checkedItem = getCheckedItemFromEvent(params.trigerEvent);
        builder.setSingleChoiceItems(item, checkedItem, null);
        builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                JsCustomDialog TempDialog = (JsCustomDialog) dialog;
                ListView lv = TempDialog.getListView();

                int checkedPosition = lv.getCheckedItemPosition();

                if (checkedPosition == checkedItem)
                    return;

                ValueParams params = null;
                params = selectedToValueParam(checkedPosition);
                onClick.onClick(params);
            }
        });
        builder.show();

    }

    protected String[] getTriggerItem(Context context) {
        return new String[]{"Activate", "Idle"};
    }

    public abstract boolean forActionSource();

    public abstract boolean forActionTarget();

    public abstract void initControllerParam(Activity activity, ImageSwitch controller);

    public void setControlParams(ControlParams params) {
        mControlParams = params;
    }

    public ArrayList<GeneralItem> getPropertyLayout(Context context) {
        return null;
    }

    public void deviceIdentify(final Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ControlParams params = new ControlParams();
                params.cluster_id = "3";
                params.command_id = "0";
                params.payload = "<param>5</param>";
                AccountManager.getInstance().getGateway()
                        .deviceControlWait(activity,
                                String.valueOf(getId()),
                                params.cluster_id,
                                params.command_id,
                                params.payload);
            }
        });
        thread.start();
    }

    public ArrayList<SmartHomeAction> getHomeActions() {
        return null;
    }

    public void setPlaceName(String placeName) {
        this.m_placeName = placeName;
    }

    public Bitmap getMSMiddleIcon(Context context, int circleSize, boolean status) {
        int bkColor = 0;

        if (status == true) {
            bkColor = context.getResources().getColor(R.color.main_switch_on_bg);
        } else {
            bkColor = context.getResources().getColor(R.color.main_switch_disable_bg);
        }

        if (!isOnline()) {
            bkColor = context.getResources().getColor(R.color.main_switch_disable_bg);
        }

        Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.circle_middle);

        int bg_width = mask.getWidth();
        int bg_height = mask.getHeight();

        Bitmap bg = Bitmap.createBitmap(bg_width,
                bg_height, Bitmap.Config.ARGB_8888);

        Canvas can = new Canvas(bg);
        can.setDensity(0);
        Paint paint = new Paint();
        Rect rec = new Rect(0, 0, bg.getWidth(), bg.getHeight());
        paint.setStyle(Style.FILL);
        paint.setColor(bkColor);
        can.drawRect(rec, paint);

        bg = PhotoUtils.putAlphaMask3(bg, mask);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.homeaction_mainswitch_icon);
        int icon_top = (bg_height - icon.getHeight()) / 2;
        int icon_left = (bg_width - icon.getWidth()) / 2;

        int width = bg_width;
        int height = bg_height;

        Rect area = new Rect(0, 0, width, height);

        Bitmap b = MergeBackground(context, bg, icon, area, icon_left, icon_top);

        int value = getValue();
        if (isOnline() && status == true) {
            b = PhotoUtils.mergeDLState4MS(context, b, value);
        }
        return b;
    }

    public HomeActionDisplay timeConditionDisplayEvent(String exp, HomeActionDisplay display) {
        String match_id = TimeRangeInfo.getMatchPayload(exp, "66");

        if (!TextUtils.isEmpty(match_id)) {
            display.always = false;

            TimeRangeInfo[] info = TimeRangeInfo.splitRange(match_id);

            boolean timeRangeFinish = false;

            for (TimeRangeInfo item : info) {
                // only the first range sets the start and end time
                if (!timeRangeFinish) {

                    Time startTime = new Time();
                    startTime.switchTimezone("GMT");
                    startTime.hour = item.stCal.get(Calendar.HOUR_OF_DAY);
                    startTime.minute = item.stCal.get(Calendar.MINUTE);
                    startTime.second = 0;
                    startTime.year = 1980;
                    startTime.month = 1;
                    startTime.monthDay = 2;
                    display.startTime.switchTimezone("GMT");
                    display.startTime = startTime;

                    Time endtime = new Time();
                    endtime.switchTimezone("GMT");
                    endtime.hour = item.edCal.get(Calendar.HOUR_OF_DAY);
                    endtime.minute = item.edCal.get(Calendar.MINUTE);
                    endtime.second = 0;
                    endtime.year = 1980;
                    endtime.month = 1;
                    endtime.monthDay = 2;
                    display.endTime.switchTimezone("GMT");
                    display.endTime = endtime;

                    timeRangeFinish = true;
                }

                if (item.stDay == 0) {
                    display.everyday = 0;
                } else {
                    display.everyday = 1;
                    if (item.stDay >= 1 && item.stDay <= 7) {
                        display.week[item.stDay - 1] = true;
                    }
                }
            }
        }

        return display;
    }


    public void doTaiseiaAction(int nodeID, Activity activity, int s) {

    }
}
