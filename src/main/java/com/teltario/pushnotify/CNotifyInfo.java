/*
 * Holds one notification: a type (result or command), a code, an optional command payload and
 * retry settings, with helpers that copy the payload rather than share it.
 */
package com.teltario.pushnotify;

public class CNotifyInfo 
{
	public static final byte TYPE_RESULT		= 0x0;
	public static final byte TYPE_COMMAND		= 0x1;
	
	public static final byte RESULT_UNKNOWN		= 0x1F;
	
	public byte btNotifyType	= TYPE_COMMAND;
	public byte btNotifyCode	= RESULT_UNKNOWN;
	
	public int iCmdDataLength	= 0;
	public byte[] pbt_CmdData   = null;
	public int iCmdRetryInterval = 50;
	public int iCmdRetryTimes = 3;
	
	public CNotifyInfo()
	{
	}
	
	public void SetCmdData(byte[] buf)
	{
		// A null buffer leaves the existing payload and length unchanged.
		if (buf != null)
		{
			pbt_CmdData = new byte[buf.length];
			System.arraycopy(buf, 0, pbt_CmdData, 0, buf.length);
			iCmdDataLength = pbt_CmdData.length;
		}
	}
	
	public void AssignNotifyInfo(CNotifyInfo oNotifyInfo, int iSize)
	{
		btNotifyType		= oNotifyInfo.btNotifyType;
		btNotifyCode		= oNotifyInfo.btNotifyCode;
		iCmdDataLength		= oNotifyInfo.iCmdDataLength;
		iCmdRetryInterval	= oNotifyInfo.iCmdRetryInterval;
		iCmdRetryTimes		= oNotifyInfo.iCmdRetryTimes;

		// iSize 0 copies the source payload; any other size allocates a zeroed buffer instead, for
		// example iSize 16 gives 16 zero bytes and iCmdDataLength 16.
		if (iSize == 0)
		{
			if (oNotifyInfo.pbt_CmdData != null)
			{
				pbt_CmdData = new byte[oNotifyInfo.iCmdDataLength];
				System.arraycopy(oNotifyInfo.pbt_CmdData, 0, pbt_CmdData, 0, oNotifyInfo.iCmdDataLength);
			}
		}
		else
		{
			iCmdDataLength	= iSize;
			pbt_CmdData     = new byte[iCmdDataLength];
		}
	}
}
