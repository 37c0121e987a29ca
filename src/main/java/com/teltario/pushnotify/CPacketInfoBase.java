/*
 * Base for packets, with byte-order helpers that reverse the bytes of a value.
 */
package com.teltario.pushnotify;

public class CPacketInfoBase 
{
	public byte[] serialize()			{	return null;	}
	protected short swapShort(short nValue)
	{
		// Swaps the two bytes: 0x1234 becomes 0x3412.
		return (short) ((( nValue << 8 ) & 0xFF00 ) | (( nValue >> 8) & 0xFF));
	}
	
	protected char swapChar(char cValue)
	{
		return (char) ((( cValue << 8 ) & 0xFF00 ) | (( cValue >> 8) & 0xFF));
	}
	
	protected int swapInt(int nValue)
	{
		// Reverses all four bytes: 0x11223344 becomes 0x44332211.
		return (int) ( (((nValue>>24)&0xFF) ) | 
				(((nValue << 24 ) & 0xFF000000 ) ) | 
				(((nValue << 8 ) & 0xFF0000 ) ) |
				(((nValue >> 8) & 0xFF00)) );
	}
}
