/*
 * Sends queued command packets over a pair of byte streams and reports results to Observers as
 * CNotifyInfo objects. Callers queue packets with CtrlPacket. A looping send thread takes the
 * oldest packet, writes it, reads one ack and accepts the ack if its XOR checksum holds. A looping
 * alive thread queues a keep-alive packet every 10 s and counts the cycles that pass without an
 * ack. Workers never notify observers themselves: SendToMainProc posts the result to a
 * ConnectedHandler on the main looper, then blocks until that handler has notified observers and
 * woken it.
 */
package com.teltario.pushnotify;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Observable;

public class SocketBase extends Observable implements ThreadCtrlBase.ThreadRunListener {
    public static final byte RESULT_CONNECT_SUCCESS=0x11;
    public static final byte RESULT_CONNECT_FAILED=0x12;
    public static final byte RESULT_RECV_COMMAND=0x13;
    public static final byte RESULT_DISCONNECTED=0x14;

    public static final int SEND_NORMAL = 1;
    public static final int SEND_TILL_FINISH = 2;

    public static final byte PACKET_TYPE_INSERT = 1;
    public static final byte PACKET_TYPE_REMOVE = 2;

    public static final int ACTION_PLUS_ONE = 0x3;
    public static final int ACTION_READ = 0x1;
    public static final int ACTION_WRITE = 0x2;


    protected static final int iSendThreadID=0x1001;
    protected static final int iAliveThreadID=0x1002;
    protected static final int iConnectThreadID=0x1003;

    protected static final int iMsgWhat=15;
    protected ThreadCtrlBase m_SendThread;
    protected ThreadCtrlBase m_AliveThread;
    protected ThreadCtrlBase m_ConnectThread;

    protected InputStream is = null;
    protected OutputStream out = null;
    /**
     * The send thread writes this before posting RESULT_RECV_COMMAND and the handler reads it; the
     * send thread then blocks, so it does not replace the object until it is woken or 10 s pass.
     */
    CNotifyInfo m_PacketAck=null;//wait ack packet

    /**
     * The handler sets this once it has processed a posted result; SendToMainProc clears it before
     * posting and skips its wait if it is set again by the time of the check.
     */
    private boolean bIsFinishProcCmd = false;
    Activity m_MainActivity=null;
    /**
     * A FIFO of packets waiting to be sent; it is touched only while this object's lock is held.
     */
    LinkedList<CNotifyInfo> listPacket=new LinkedList();

    /**
     * The int literal is -81, which fits in a byte, so no cast is needed; the handler also uses
     * this byte to spot keep-alive acks.
     */
    private  static final byte btAliveGroup=0xffffffaf;
    private  static final byte btAliveFunc=0x01;

    private int iAliveFlag=0;

    protected SocketBase(){
        Log.e("@@@@@@@@@@@@","construct socket base");
        m_SendThread=new ThreadCtrlBase(iSendThreadID,this,false);
        m_AliveThread=new ThreadCtrlBase(iAliveThreadID,this,false);
    }

    public int Connect(String strIPAddr, int iPort){
        return RESULT_CONNECT_SUCCESS;
    }
    public boolean IsSocketReady(){
        return true;
    }
    /**
     * Runs on the main looper: the workers stop and the streams close before observers hear of the
     * disconnect, with msg.arg1 as the notify code.
     */
    public void DoDisconnected(Message msg){
         CloseSocketData();
         //notify observers that the connection was closed
         CNotifyInfo info = new CNotifyInfo();
         info.btNotifyType = 0;
         info.btNotifyCode = (byte) msg.arg1;
         Notify(info);
         bIsFinishProcCmd = true;
         m_AliveThread.WaitAndNotify(m_SendThread.TYPE_NOTIFY, 0);
    }
    public void Destroy(){
        CloseSocketData();
        m_SendThread=null;
        m_AliveThread=null;
    }
    public void StartRoutineThread(){
        m_SendThread.startThread();
        m_AliveThread.startThread();
        CtrlAliveFlag(ACTION_WRITE,0);
    }
    /**
     * Pending packets are dropped under the lock that CtrlPacket uses; then each worker is
     * stopped, and stopThread waits up to 3 s for each one.
     */
    public void StopRoutineThread(){
        synchronized (this) {
            listPacket.clear();
        }
        m_SendThread.stopThread();
        m_AliveThread.stopThread();
    }
    public void StopConnectThread(){
        m_ConnectThread.stopThread();
    }
    public void CloseSocketData() {
        StopRoutineThread();
        CloseSocket();
    }

    protected void CloseSocket() {
        try {
            if (is != null) {
                is.close();
                is = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
        } catch (Exception _exp) {
            _exp.printStackTrace();
        }
    }

    public void SetMainActivity(Activity m_MainActivity) {
        this.m_MainActivity = m_MainActivity;
    }

    /**
     * An insert appends to the tail only when the packet has data; a remove copies the head into
     * the caller's pakInfo and returns false if the queue is empty. Any other btType returns true
     * with no change.
     */
    public synchronized boolean CtrlPacket(int btType, CNotifyInfo pakInfo) {
        if (IsSocketReady() == false) return false;
        switch (btType) {
            case PACKET_TYPE_INSERT:
                if (pakInfo.iCmdDataLength > 0 && pakInfo.pbt_CmdData != null) {
                    listPacket.addLast(pakInfo);
                } else {
                    return false;
                }
                break;
            case PACKET_TYPE_REMOVE:
                if (listPacket.size() > 0) {
                    CNotifyInfo info = listPacket.removeFirst();
                    pakInfo.AssignNotifyInfo(info, 0);
                } else {
                    return false;
                }
                break;
        }
        return true;
    }


    @Override
    public void ThreadRun(int iID){
        switch(iID){
            // If a packet is queued it gets up to iCmdRetryTimes attempts, so a count of 0 drops
            // it unsent; if the queue is empty the thread sleeps 10 ms and loops.
            case iSendThreadID:
                CNotifyInfo pakInfo=new CNotifyInfo();
                if (CtrlPacket(PACKET_TYPE_REMOVE, pakInfo) == true) {
                    for (int i = 0; i < pakInfo.iCmdRetryTimes; i++) {
                        byte[] ackData = new byte[512];
                        LogNotifyInfo(pakInfo);
                        try {
                            Log.d("@@@@@@@@@@ Remote Control Log @@@@@@@@@@", "begin send...");
                            out.write(pakInfo.pbt_CmdData);
                            //try to read packet ack
                            int ackSize=is.read(ackData,0,ackData.length);
                            m_PacketAck=new CNotifyInfo();
                            m_PacketAck.AssignNotifyInfo(pakInfo,ackSize);
                            m_PacketAck.btNotifyCode=RESULT_RECV_COMMAND;
                            System.arraycopy(ackData,0,m_PacketAck.pbt_CmdData,0,ackSize);
                            // Only a checksum match ends the attempts. A bad ack, or any exception
                            // from the write or the read, leads to a fixed 100 ms pause and then
                            // the next attempt.
                            if(checkSum(m_PacketAck.pbt_CmdData)==true) {
                                //SendMessage to Main Process
                                SendToMainProc(RESULT_RECV_COMMAND, 0, m_SendThread);
                                Log.d("@@@@@@@@@@ Remote Control Log @@@@@@@@@@", "end send...");
                                break;
                            }
                        }catch (Exception _exp) {
                            Log.d("@@@@@@@@@@ Remote Control Log @@@@@@@@@@", "end send with error...");
                        }
                        if (m_SendThread != null) {
                            m_SendThread.sleep(100);
                        }
                    }
                } else {
                    if (m_SendThread != null) {
                        m_SendThread.sleep(10);
                    }
                }
                break;
            case iAliveThreadID:
                //Generate ALiveCmd
                CNotifyInfo aliveInfo = new CNotifyInfo();
                aliveInfo.iCmdRetryTimes = 1;
                aliveInfo.iCmdRetryInterval = 1000;
                CPacketInfoNormal packetInfo=new CPacketInfoNormal();
                packetInfo.ucGroupID=btAliveGroup;
                packetInfo.ucFunctionID=btAliveFunc;
                packetInfo.nDataLength=2;
                packetInfo.nCmdCode = 0x1;
                aliveInfo.SetCmdData(packetInfo.serialize());
                CtrlPacket(PACKET_TYPE_INSERT, aliveInfo);

                // Only an ack resets the counter. Starting from 0, the third cycle with no ack
                // reads 3 and reports RESULT_DISCONNECTED, about 30 s after the last ack.
                CtrlAliveFlag(ACTION_PLUS_ONE,0);
                if(CtrlAliveFlag(ACTION_READ,0) >=3) {
                    SendToMainProc(RESULT_DISCONNECTED,0,m_AliveThread);
                }
                if (m_AliveThread != null) {
                    m_AliveThread.sleep(10000);
                }
                break;
        }
    }

    /**
     * ACTION_READ returns the counter and the other actions return 0; for example, a write of 0
     * followed by two plus-one calls makes the next read return 2.
     */
    private synchronized int CtrlAliveFlag(int btAction,int setValue){
        int iRet=0;
        if (btAction==ACTION_READ){
            iRet = iAliveFlag;
        }else if (btAction==ACTION_WRITE){
            iAliveFlag = setValue;
        }else if (btAction==ACTION_PLUS_ONE){
            iAliveFlag++;
        }
      return iRet;
    }

    //after sending to Main Process, it should wait
    protected class ConnectedHandler extends Handler {
        public ConnectedHandler(Looper looper) {
            super(looper);
        }
        /**
         * Each branch notifies observers, sets bIsFinishProcCmd and wakes the worker tied to that
         * result, which ends that worker's timed wait early. Exceptions are swallowed, so the
         * worker then waits out its timeout.
         */
        @Override
        public void handleMessage(Message msg) {
            try{
                if (msg.arg1 == RESULT_CONNECT_SUCCESS || msg.arg1 == RESULT_CONNECT_FAILED) {
                    Log.e("connect", "start success.");
                    CNotifyInfo info = new CNotifyInfo();
                    info.btNotifyType = 0;
                    info.btNotifyCode = (byte) msg.arg1;
                    Log.e("connect", "begin notify.");
                    Notify(info);
                    Log.e("connect", "end notify.");
                    bIsFinishProcCmd = true;
                    m_ConnectThread.WaitAndNotify(m_ConnectThread.TYPE_NOTIFY, 0);
                } else if (msg.arg1 == RESULT_RECV_COMMAND) {
                    // A keep-alive ack with byte 10 equal to 0 means the peer ended the session.
                    // An ack shorter than 11 bytes is handled as an ordinary ack.
                    if (m_PacketAck.pbt_CmdData[0] == btAliveGroup
                            && m_PacketAck.pbt_CmdData[1] == btAliveFunc
                            && m_PacketAck.pbt_CmdData.length > 10
                            && m_PacketAck.pbt_CmdData[10] == 0) {
                        msg.arg1 = RESULT_DISCONNECTED;
                        DoDisconnected(msg);
                    }
                    // Any ack clears the missed-alive count, not only a keep-alive ack; after the
                    // disconnect branch has run, observers still receive this ack.
                    CtrlAliveFlag(ACTION_WRITE,0);
                    Notify(m_PacketAck);
                    bIsFinishProcCmd = true;
                    m_SendThread.WaitAndNotify(m_SendThread.TYPE_NOTIFY, 0);
                } else if(msg.arg1==RESULT_DISCONNECTED){
                    DoDisconnected(msg);
                }
            }catch(Exception e){
              ;
            }
         }
    }

    /**
     * setChanged is needed because notifyObservers does nothing unless the changed flag is set,
     * and it clears the flag again. Observers run on the calling thread while this object's lock
     * is held.
     */
    protected synchronized void Notify(Object obj) {
        super.setChanged();
        Log.e("connect", "begin notifyObservers.");
        notifyObservers(obj);
        Log.e("connect", "end notifyObservers.");
    }

    /**
     * Masking with 0xFF prints negative bytes as 0 to ff rather than as sign-extended ints.
     */
    public synchronized void LogNotifyInfo(CNotifyInfo pakInfo){
        String strTypeCode,strCmdData;
        strTypeCode = "Type:"+Integer.toHexString(pakInfo.btNotifyType&0xFF)+" ; "+"Code:"+Integer.toHexString(pakInfo.btNotifyCode&0xFF)+" ; ";
        strTypeCode = strTypeCode+"Times:"+pakInfo.iCmdRetryTimes+" ; "+"Interval:"+pakInfo.iCmdRetryInterval;
        strCmdData = "Length:"+pakInfo.iCmdDataLength+" ; ";
        if(pakInfo.iCmdDataLength>0) {
            for (int i = 0; i < pakInfo.iCmdDataLength; i++) {
                strCmdData += Integer.toHexString(pakInfo.pbt_CmdData[i]&0xFF)+",";
            }
        }
        Log.d(strTypeCode, strCmdData);
    }
    /**
     * Takes the last byte as the XOR of all the bytes before it: for {0x01, 0x02, 0x03}, 0x01 ^
     * 0x02 is 0x03, so this returns true. Arrays of 0 or 1 byte are rejected.
     */
    protected boolean checkSum(byte[] data){
        int a=1,b;
        if(data.length<=1) return false;
        for(b=data[0];a<data.length-1;a++){
            b=b^data[a];
        }
        if((byte)b==data[data.length-1]){
            return true;
        }else{
            return false;
        }
    }
    public class ObjINT{public int iValue=0;}
    protected void sleep(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception _exp) {

        }
    }
    /**
     * Posts btMsgCode as arg1 and iArgValue as arg2, then blocks the given worker on its own
     * thread monitor for up to 10 s. If the handler has already finished by the check, the wait is
     * skipped; a null thread never waits.
     */
    protected void SendToMainProc(int btMsgCode,int iArgValue,ThreadCtrlBase thread){
        final int iMaxWaitTime=10000;
        ConnectedHandler message=null;
        bIsFinishProcCmd=false;
        message=new ConnectedHandler(Looper.getMainLooper());
        message.sendMessage(message.obtainMessage(iMsgWhat, btMsgCode, iArgValue, ""));
        if(bIsFinishProcCmd==false && thread!=null) {
            thread.WaitAndNotify(m_SendThread.TYPE_WAIT, iMaxWaitTime);
        }
    }

    /**
     * The layout is group, function, the length bytes as given, the parameter count as two
     * little-endian bytes, the parameters, an XOR byte and a 0. With 2 length bytes and 3
     * parameters the result is 11 bytes: indices 4-5 hold 3 and 0, index 9 holds the XOR of bytes
     * 0 to 8, and index 10 holds the 0.
     */
    public byte[] constructCmd( byte bytGroupID,byte bytFunctionID, byte[] length,byte[] param) {
        int len=6+length.length+param.length-2;
        byte[] cmd = new byte[len+2];
        int pos=0;
        cmd[pos]=bytGroupID;pos++;
        cmd[pos]=bytFunctionID;pos++;
        System.arraycopy(length, 0, cmd, pos, length.length);
        pos+=length.length;
        cmd[pos]=(byte)(param.length&0xff);pos++;
        cmd[pos]=(byte)(param.length>>8);pos++;
        System.arraycopy(param, 0, cmd, pos, param.length);
        pos+=param.length;
        // pos is reused as the XOR accumulator, starting from the group byte.
        pos=cmd[0];
        for(int i=1;i<cmd.length-2;i++){
            pos=pos^cmd[i];
        }
        cmd[cmd.length-2]=(byte)(pos&0xff);
        cmd[cmd.length-1]=0x0;
        return cmd;
    }
    /**
     * Each number takes (bytBodyLenType & 7) bytes: its magnitude in little-endian order, with the
     * sign in the top bit of its last byte. A header of group, function, payload length plus 1 and
     * the type byte comes first, and an XOR byte comes last. With width 2 and {300, -5}, the
     * result is group, function, 5, type, 2C, 01, 05, 80, XOR.
     */
    public byte[] constructNumberCmd(byte bytGroupID,byte bytFunctionID,byte bytBodyLenType,int[] iParamArr){
        byte[] cmd=null;
        int iLengthType=bytBodyLenType&0x7;
        int len=iParamArr.length*iLengthType;
        cmd=new byte[len+5];
        int pos=0;
        cmd[pos]=bytGroupID;pos++;
        cmd[pos]=bytFunctionID;pos++;
        cmd[pos]=(byte)(len+0x01);pos++;
        cmd[pos]=bytBodyLenType;pos++;
        byte[] param=new byte[len];
        for(int i=0;i<iParamArr.length;i++){
            int iNum=Math.abs(iParamArr[i]);
            int iStartPos=i*iLengthType;
            for(int j=0;j<iLengthType;j++){
                param[iStartPos+j]=(byte)((iNum>>(j*8))&0xff);
            }
            if(iParamArr[i]<0){
                param[iStartPos+iLengthType-1]=(byte)(param[iStartPos+iLengthType-1]|0x80);
            }
        }
        System.arraycopy(param, 0, cmd, 4, param.length);

        pos=cmd[0];
        for(int i=1;i<cmd.length-1;i++){
            pos=pos^cmd[i];
        }
        cmd[cmd.length-1]=(byte)(pos&0xff);
        return cmd;
    }
}
