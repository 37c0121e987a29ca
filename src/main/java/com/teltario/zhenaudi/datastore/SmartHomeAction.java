/*
 * Models a home action that links an event on a source device's cluster attribute to a command and
 * payload sent to a target device's cluster. The constructor resolves both devices through
 * RemoteDatastore and loads the trigger into the target device as control parameters, while the
 * getters rebuild control and value parameters from the stored ids. Main-switch helpers ask
 * RemoteDatastore for the owning main switch and its position in the main-switch list, and can
 * rewrite the enable flags in the payload.
 */
package com.teltario.zhenaudi.datastore;

import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.TimeRangeInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class SmartHomeAction {
    private RemoteDatastore Datastore;
    private int TriggerCommandId;

    private SmartHomeDevice mSourceDevice;
    private SmartHomeDevice mTargetDevice;

    private int SourceDeviceId;
    private int SourceClusterId;
    private int SourceAttributeId;
    private int TargetDeviceId;
    private int HomeActionId;
    private int TriggerClusterId;

    private String TriggerPayload;
    private String TriggerEvent;
    private String Description;
    private boolean Enable;
    /**
     * Selection marker; it is 0 after construction and changes only through setChecked.
     */
    private int checked;
    private Date ModifiedTime;

    public SmartHomeAction(int _HomeActionId,
                           int _SourceDeviceId,
                           int _SourceClusterId ,
                           int _SourceAttributeId,
                           String _TriggerEvent,
                           int _TargetDeviceId,
                           int _TriggerClusterId,
                           int _TriggerCommandId,
                           String _TriggerPayload,
                           int _Enable,
                           String _Description,
                           long _ModifiedTime)
    {
        Datastore = RemoteDatastore.get();
        HomeActionId = _HomeActionId;
        SourceDeviceId = _SourceDeviceId;
        SourceClusterId = _SourceClusterId;
        SourceAttributeId = _SourceAttributeId;
        TriggerEvent = _TriggerEvent;
        TargetDeviceId = _TargetDeviceId;
        TriggerClusterId = _TriggerClusterId;
        TriggerCommandId = _TriggerCommandId;
        TriggerPayload = _TriggerPayload;

        // Only 1 enables the action; 0, 2 or any other value leaves it disabled.
        Enable = _Enable == 1;
        checked = 0;
        Description = _Description;
        ModifiedTime = new Date(_ModifiedTime);
        // A lookup returns null for an unknown device, and the target then receives no control
        // parameters.
        mSourceDevice = Datastore.getDeviceById(SourceDeviceId);
        mTargetDevice = Datastore.getDeviceById(TargetDeviceId);
        SmartHomeDevice.ControlParams params = new SmartHomeDevice.ControlParams();
        params.cluster_id = String.valueOf(_TriggerClusterId);
        params.command_id = String.valueOf(_TriggerCommandId);
        params.payload = TriggerPayload;

        if (mTargetDevice != null)
            mTargetDevice.setControlParams(params);
    }

    public SmartHomeDevice getSource() {
        return mSourceDevice;
    }

    public SmartHomeDevice getTarget() {
        return mTargetDevice;
    }

    public String getTriggerEvent() {
        return TriggerEvent;
    }

    public int getTriggerCommandId(){
        return TriggerCommandId;
    }

    /**
     * Builds a new object on every call with the ids as decimal strings, so cluster 6 becomes "6";
     * payload changes made by the main-switch setters appear here.
     */
    public SmartHomeDevice.ControlParams getControlParams() {
        SmartHomeDevice.ControlParams mControlParams = new SmartHomeDevice.ControlParams();
        mControlParams.command_id = String.valueOf(TriggerCommandId);
        mControlParams.payload = TriggerPayload;
        mControlParams.cluster_id = String.valueOf(TriggerClusterId);
        return mControlParams;
    }

    public SmartHomeDevice.ValueParams getValueParams() {
        SmartHomeDevice.ValueParams params = new SmartHomeDevice.ValueParams();
        params.cluster_id = String.valueOf(SourceClusterId);
        params.attribute_id = String.valueOf(SourceAttributeId);
        params.trigerEvent = TriggerEvent;
        return params;
    }

    public boolean getEnabled() {
        return Enable;
    }

    public void setEnabled(boolean enabled) {
        Enable = enabled;
    }

    public String getSourceAttribute(){
        return String.valueOf(SourceAttributeId);
    }

    public int getId() {
        return HomeActionId;
    }

    public Date getModifiedTime() {
        return ModifiedTime;
    }

    public int getSourceClusterId(){
        return SourceClusterId;
    }

    public int getTargetClusterId(){
        return TriggerClusterId;
    }

    public int getTargetDeviceId(){
        return TargetDeviceId;
    }

    public int getSourceDeviceId(){
        return SourceDeviceId;
    }

    /**
     * Returns the id of the main switch that lists this action as a sub-action, or -1 when there
     * is none.
     */
    public int getOwnerMainSwitchID(){
        SmartHomeAction MainSwitch = Datastore.getMainSwitchHomeActionWithSubHAId(getId());
        if(MainSwitch != null)
            return MainSwitch.HomeActionId;
        else
            return -1;
    }

    //return position of the owning main switch in the main switch list
    //return -1 while not found.
    public int getColorIndex(){
        if( GlobalProperty.HIDE_MAIN_SWITCH )
            return -1;

        int MainSwitchId = -1;
        // An action targeting cluster 66 or 67 is located in the list by its own id; any other
        // action by the id of its owning main switch.
        if (getTargetClusterId() == 66 || getTargetClusterId() == 67){
            MainSwitchId = getId();
        }else{
            SmartHomeAction mainSwitchHomeAction = Datastore.getMainSwitchHomeActionWithSubHAId(getId());
            //Just in  case!
            if( mainSwitchHomeAction == null )
                return -1;

            MainSwitchId = mainSwitchHomeAction.HomeActionId;
        }

        ArrayList<SmartHomeAction> list = Datastore.getAllMainSwitchHomeActions();
        int colorIdx = -1;
        // Linear search: with main-switch ids [5, 9, 12] and MainSwitchId 9 the result is 1.
        for( int i = 0; i < list.size(); i++ )
        {
            if( list.get(i).HomeActionId == MainSwitchId )
            {
                colorIdx = i;
                break;
            }
        }
        return colorIdx;
    }

    public void setMainSwitchSubItemEnable( boolean on )
    {

        // Only when the target device id is 66 or 67: switching on turns every ",0</param>" into
        // ",1</param>", and switching off does the reverse, so "<param>3,0</param>" becomes
        // "<param>3,1</param>". The patterns contain no regex metacharacters, so replaceAll
        // matches them literally.
        if(getTarget().getId()==66 || getTarget().getId()==67) {
            String token = "," + ( on? "1" : "0" ) + "</param>";
            if( on )
                TriggerPayload = TriggerPayload.replaceAll( ",0</param>", token );
            else
                TriggerPayload = TriggerPayload.replaceAll( ",1</param>", token );
        }
    }

    /**
     * Replaces the whole payload returned by later getControlParams calls; the parameters given to
     * the target device in the constructor are not updated.
     */
    public void setMainSwitchSelectHAPayload( String payload )
    {
        TriggerPayload = payload;
    }

    /**
     * Joins each range's payload in vector order with no separator; an empty vector gives the
     * empty string.
     */
    public static String getTimeRangePayload( Vector<TimeRangeInfo> infos ) {
        String payload = "";
        for (TimeRangeInfo info : infos)
            payload += info.getPayload();

        return payload;
    }

    public int getChecked(){
        return checked;
    }

    public String getDescrtption() {
        return Description;
    }

    public void setChecked(int select){
        checked=select;
    }
}
