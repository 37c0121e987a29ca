/*
 * Callbacks that AiCamHelp's pollers post to the UI thread, carrying login status codes and on/off
 * state.
 */
package com.teltario.zhenaudi.common;

public interface AiCamHelpListener {
	public void onLoginStatus(int status);
	public void onOnOffStatus(boolean bOnOff);
}
