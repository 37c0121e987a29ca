/*
 * Value holder for a device's integer icon identifiers, normal and warning, each as a main, small
 * and large variant plus a tag, together with background, foreground and thumb colours.
 */
package com.teltario.zhenaudi.datastore;

public class DeviceIcon {
	public int normalIcon = -1;
	public int normalIconSmall = -1;
	public int normalIconLarge = -1;
	public int normalIconTag = -1;
	
	public int warningIcon = -1;
	public int warningIconSmall = -1;
	public int warningIconLarge = -1;
	public int warningIconTag = -1;
	
	public int backColor;
	public int frontColor;
	public int thumbColor;
	
	
	/**
	 * Short form: the thumb colour copies the background colour and each tag copies its small
	 * icon, so nm_S 5 gives normalIconTag 5.
	 */
	public DeviceIcon(int nm_Icon, int nm_S, int nm_L, int wrg_Icon, int wrg_S, int wrg_L, int bckColor, int frtColor){
		this.normalIcon = nm_Icon;
		this.normalIconSmall = nm_S;
		this.normalIconLarge = nm_L;
		this.warningIcon = wrg_Icon;
		this.warningIconLarge = wrg_L;
		this.warningIconSmall = wrg_S;
		this.backColor = bckColor;
		this.frontColor = frtColor;
		this.thumbColor = bckColor;
		this.normalIconTag = nm_S;
		this.warningIconTag = wrg_S;
	}
	
	/**
	 * Takes the two tags explicitly; the thumb colour still copies bckColor.
	 */
	public DeviceIcon(int nm_Icon, int nm_S, int nm_L, int wrg_Icon, int wrg_S, int wrg_L, int bckColor, int frtColor, int normalIconTag, int warningIconTag){
		this.normalIcon = nm_Icon;
		this.normalIconSmall = nm_S;
		this.normalIconLarge = nm_L;
		this.warningIcon = wrg_Icon;
		this.warningIconLarge = wrg_L;
		this.warningIconSmall = wrg_S;
		this.backColor = bckColor;
		this.frontColor = frtColor;
		this.thumbColor = bckColor;
		this.normalIconTag = normalIconTag;
		this.warningIconTag = warningIconTag;
	}
}
