/*
 * Builds and parses a fixed binary packet: a group byte, a function byte, six reserve bytes, a
 * data section supplied by subclasses and a two-byte checksum. serialize and Deserialize run the
 * header, data and checksum steps in that order, and subclasses fill in the data steps and their
 * logging. After serializing, the checksum bytes are overwritten with the XOR of every earlier
 * byte followed by zero.
 */
package com.teltario.pushnotify;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CEasyRemotePacketInfo extends CPacketInfoBase 
{
	/**
	 * Declared before puc_Reserve so it is already 6 when that array is sized; moving it below
	 * would give a zero-length array.
	 */
	protected byte byReserveSize = 6;
	
	protected ByteArrayOutputStream outArray	= null;
	protected DataOutputStream out = null;
	protected byte[] data = null;
	
	protected ByteArrayInputStream inArray = null;
	protected DataInputStream in = null;
	protected String strResultInfo = "";
	
	public byte ucGroupID = 0;
	public byte ucFunctionID = 0;
	public byte[] puc_Reserve = new byte[byReserveSize];

	public short nDataLength;
	public short nCheckSum;
	
	public CEasyRemotePacketInfo()
	{
		for (int i=0 ; i < byReserveSize ; i++)
		{
			puc_Reserve[i] = 0;
		}
		
		nCheckSum = 0;
	}
	
	@Override
	public byte[] serialize()
	{
		try {			
			this.outArray = new ByteArrayOutputStream();
			this.out      = new DataOutputStream(outArray);
						
			this.serializeHeader();
			this.serializeData();
			// Writes a placeholder that MakeCheckSum replaces once the whole byte array exists.
			this.serializeCheckSum();
			
			this.out.flush();
			this.out.close();
			this.outArray.close();
			
			this.data = this.outArray.toByteArray();
			MakeCheckSum(data);
			
			return this.data;
			
		} catch(Exception e) {
		}

		return null;
	}
	
	protected void serializeHeader()
	{
		try 
		{
			this.out.writeByte(this.ucGroupID);
			this.out.writeByte(this.ucFunctionID);
			this.out.write(this.puc_Reserve);
			
		} catch(Exception e) {
		}
	}	

	protected void serializeData()
	{
	}

	protected void serializeCheckSum()
	{
		try 
		{
			this.out.writeShort(swapShort(this.nCheckSum));
			
		} catch(Exception e) {
		}
	}
	
	protected void MakeCheckSum(byte[] pucData)
	{
		// For a base packet of 10 bytes starting 0x01, 0x02 with zero reserve, the XOR of the
		// first 8 bytes is 0x03, so the last two bytes become 0x03, 0x00.
		byte ucCheckSum = pucData[0];
		
		for(int i = 1 ; i < pucData.length - 2 ; i++)
		{
			ucCheckSum = (byte)(ucCheckSum ^ pucData[i]);	
		}
		
		pucData[pucData.length - 2] = ucCheckSum;
		pucData[pucData.length - 1] = 0x0;
	}
	
	/**
	 * Each step swallows its own exceptions, so short input leaves later fields at their earlier
	 * values; a 5-byte input reads the group, the function and three reserve bytes, then the
	 * checksum read fails and nCheckSum stays unchanged.
	 */
	public void Deserialize(byte[] pbyData)
	{
		try 
		{			
			this.inArray = new ByteArrayInputStream(pbyData);
			this.in      = new DataInputStream(this.inArray);
			
			this.DeserializeHeader();
			this.DeserializeData();
			this.DeserializeCheckSum();
			
			this.in.close();
			this.inArray.close();
			
		} catch(Exception e) {
		}
	}
	
	protected void DeserializeHeader()
	{
		try
		{
			this.ucGroupID = this.in.readByte();
			this.ucFunctionID = this.in.readByte();
			this.in.read(this.puc_Reserve, 0, byReserveSize);
			
		} catch(Exception e){
		}
	}	

	protected void DeserializeData()
	{
	}
	
	protected void DeserializeCheckSum()
	{
		try 
		{
			this.nCheckSum = this.swapShort(this.in.readShort());
			
		} catch(Exception e) {
		}
	}
	
	public void LogPacketInfo()
	{
		strResultInfo = "";
		this.LogHeaderPacketInfo();
		this.LogDataPacketInfo();
		strResultInfo += "CheckSum:" + Integer.toHexString(this.nCheckSum & 0xFFFF) + " ; ";
		Log.e("@@@@@@ Print Packet Result @@@@@@", strResultInfo);
	}

	protected void LogHeaderPacketInfo()
	{
		strResultInfo += "Group:" + Integer.toHexString(this.ucGroupID & 0xFF) + " ; ";
		strResultInfo += "Function:" + Integer.toHexString(this.ucFunctionID & 0xFF) + " ; ";
		strResultInfo += "Reserve:";
		for (int i=0 ; i< byReserveSize ; i++)
		{
			strResultInfo += Integer.toHexString(this.puc_Reserve[i] & 0xFF) + " ; ";
		}
	}

	protected void LogDataPacketInfo()
	{
	}
}
