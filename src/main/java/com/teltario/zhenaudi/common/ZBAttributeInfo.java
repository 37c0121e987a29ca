/*
 * Holds an attribute's id, data type and value as strings, each empty by default.
 */
package com.teltario.zhenaudi.common;

public class ZBAttributeInfo {
	public String zbAttrId = "";
	public String zbAttrDataType = "";
	public String zbAttrValue = "";
}
