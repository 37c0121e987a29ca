package com.brireria.tsdbase;

public class Base64 {

	/**
	 * Standard Base64 of the bytes, without line breaks
	 */
	public static byte[] encodeToByte(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
