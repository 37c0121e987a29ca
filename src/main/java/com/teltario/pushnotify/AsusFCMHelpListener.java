/*
 * Callback base class; override onDidRegister, which setRegistrationId invokes with each new id.
 */
package com.teltario.pushnotify;

public class AsusFCMHelpListener 
{
	public void onDidRegister(String strAsusId)
	{
		
	}
}
