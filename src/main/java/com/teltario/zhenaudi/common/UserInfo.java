/*
 * Holds one user's account, name, photo id and date strings, each starting empty.
 */
package com.teltario.zhenaudi.common;

public class UserInfo {
	public String asusAccount = "";
	public String userName = "";
	public String photoId = "";
	public String timeadded = "";
	public String modifiedDate = "";
	public String photoModifiedDate = "";
}
