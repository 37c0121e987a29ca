package com.teltario.zhenaudi.common;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * The cipher of the values the gateway sends encrypted (useradd's p2pid and p2ppw): AES/CBC with
 * PKCS5 padding, the AES key is the SHA-256 of the UTF-8 key string, and the text is the Base64
 * of the 16-byte IV followed by the cipher text.
 */
public class EncryptHelp {
	private final SecretKeySpec mKey;

	public EncryptHelp(String key) {
		try {
			mKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Throws IllegalArgumentException when text was not encrypted with the same key. */
	public String decrypt(String text) {
		try {
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
