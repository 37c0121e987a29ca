/*
 * Plain holder for download details: version, size, description and an autodownload flag, all as
 * strings that start empty rather than null.
 */
package com.teltario.zhenaudi.common;

public class OtaGetDownloadInfo {
	public String version;
	public String size;
	public String description;
	public String autodownload;
	
	public OtaGetDownloadInfo() {
		this.version = "";
		this.size = "";
		this.description = "";
		this.autodownload = "";
	}
}
