/*
 * Adds a data section of two shorts, nDataLength as the caller set it and then nCmdCode, each
 * byte-swapped, giving a 14-byte packet.
 */
package com.teltario.pushnotify;

public class CPacketInfoNormal extends CEasyRemotePacketInfo
{
	public short nCmdCode = 0;
	
	public CPacketInfoNormal()
	{
	}

	@Override
	protected void serializeData()
	{
		try 
		{
			out.writeShort(swapShort(nDataLength));	//	nDataLength
			out.writeShort(swapShort(nCmdCode)); 		//	nCmdCode
		}
		catch(Exception e)
		{
			
		}
	}
}
