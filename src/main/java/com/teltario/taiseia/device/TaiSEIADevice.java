/*
 * Holds the identity and capability fields of one TaiSEIA appliance: one-byte protocol values kept
 * as chars, brand and model strings, and a vector of service data entries. Brand and model pass
 * through StringFilter both when stored and when read, so the getters never return punctuation,
 * whatever was set.
 */
package com.teltario.taiseia.device;

import com.teltario.taiseia.TaiSEIA_Defs;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * TAISEIA Device entry
 */
public class TaiSEIADevice {
	/**
	 * The constructor zeroes every char field except m_classID, which keeps the Java default of
	 * zero.
	 */
	private char m_universe = 0x00;
	private char m_classID;
	private char m_SAANetVerMaster;
	private char m_SAANetVerSlave;
	private char m_baudRate;
	private char m_typeID;
	private String m_brandName;
	private String m_modelName;
	private Vector<TaiSEIA_Defs.TaiSEIAServiceData> vecServiceDatas;
	
	public TaiSEIADevice() {
		m_universe = 0x00;
		m_SAANetVerMaster = 0x00;
		m_SAANetVerSlave = 0x00;
		m_baudRate = 0x00;
		m_typeID = 0x00;
		m_brandName = "";
		m_modelName = "";
		vecServiceDatas = new Vector<TaiSEIA_Defs.TaiSEIAServiceData>();
	}

	public char getUniverse() {
		return m_universe;
	}

	public void setUniverse(char m_universe) {
		this.m_universe = m_universe;
	}
	public char getClassID() {
		return m_classID;
	}

	public void setClassID(char m_classID) {
		this.m_classID = m_classID;
	}


	public char getSAANetVerMaster() {
		return m_SAANetVerMaster;
	}

	public void setSAANetVerMaster(char m_SAANetVerMaster) {
		this.m_SAANetVerMaster = m_SAANetVerMaster;
	}

	public char getSAANetVerSlave() {
		return m_SAANetVerSlave;
	}

	public void setSAANetVerSlave(char m_SAANetVerSlave) {
		this.m_SAANetVerSlave = m_SAANetVerSlave;
	}

	public char getBaudRate() {
		return m_baudRate;
	}

	public void setBaudRate(char m_baudRate) {
		this.m_baudRate = m_baudRate;
	}

	public char getTypeID() {
		return m_typeID;
	}

	public void setTypeID(char m_typeID) {
		this.m_typeID = m_typeID;
	}

	public String getBrandName() {
		// Filtering again on read is idempotent: a value already stored through setBrandName comes
		// back unchanged.
		return StringFilter(m_brandName);
	}

	public void setBrandName(String m_brandName) {
		this.m_brandName = StringFilter(m_brandName);
	}

	public String getModelName() {
		return StringFilter(m_modelName);
	}

	public void setModelName(String m_modelName) {
		this.m_modelName = StringFilter(m_modelName);
	}

	
	/**
	 * Returns the live vector, not a copy, so callers that add or remove entries change this
	 * device's list directly.
	 */
	public Vector<TaiSEIA_Defs.TaiSEIAServiceData> getVecServiceDatas() {
		return vecServiceDatas;
	}

	public void setVecServiceDatas(Vector<TaiSEIA_Defs.TaiSEIAServiceData> vecServiceDatas) {
		this.vecServiceDatas = vecServiceDatas;
	}

	/**
	 * Removes ASCII and full-width punctuation characters and trims the result.
	 * @throws PatternSyntaxException
	 */
	public static String StringFilter(String inStr) throws PatternSyntaxException {
		// The character class mixes ASCII and full-width punctuation and also contains a space. So
		// "Model X-1" becomes "ModelX-1": inner spaces are removed, and '-' stays because it is
		// not in the class.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（） ——+|{}【】'；：”“'。，、？]";
		// The pattern is compiled anew on each call, and a null inStr makes matcher throw
		// NullPointerException.
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(inStr);
		// trim runs after the removal, so leading or trailing whitespace that the class does not
		// list, such as tabs, is also dropped.
		return m.replaceAll("").trim();   
	}
}
