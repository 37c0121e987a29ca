package com.teltario.zhenaudi.common;

/**
 * The time-series database service: host[:port] (put after "https://") and its credentials.
 */
public class TsdServerEnv {
	/** Read from the system property tsd.base.url, so a run can point it at a local server. */
	public static String TSD_BASE_URL = System.getProperty("tsd.base.url", "vendor.example");
	public static final String SID = "<SID>";
	public static final String PROG_KEY = "<PROG_KEY>";
	public static final String SERVICE_NAME = "<SERVICE_NAME>";
}
