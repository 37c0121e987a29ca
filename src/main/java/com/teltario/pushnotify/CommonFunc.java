/*
 * Process-wide helpers: a singleton, weak references to the current and main activities plus an
 * activity id, a sleep that swallows interruption, and a wait/notify helper on a mutex supplied by
 * the caller.
 */
package com.teltario.pushnotify;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CommonFunc 
{
	public static final byte TYPE_WAIT		= 0x1;
	public static final byte TYPE_NOTIFY	= 0x2;

	protected static CommonFunc m_instance = null;
	
	private static WeakReference<Activity> m_activity = null;
	private static WeakReference<Activity> m_activityMain = null;
	private static int iActivityID;
	protected CommonFunc()
	{
		m_activity = new WeakReference<Activity>(null);
		m_activityMain = new WeakReference<Activity>(null);
	}
	
	public static synchronized CommonFunc getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new CommonFunc();
		}
		
		return m_instance;
	}
	
	public void Destroy()
	{
		if (m_instance != null)
		{
			m_instance = null;
			m_activity = null;
		}
	}
	
	public void sleep(int nTime)
	{
		try 
		{
	        Thread.sleep(nTime);  
		} 
        catch (Exception e) 
        {  
            // do nothing  
        }  
	}
	
	/**
	 * TYPE_WAIT blocks on mutex until it is notified or nWaitTime ms pass, with -1 meaning no
	 * limit; any other type wakes one waiting thread. A notify sent before the waiter reaches wait
	 * is lost.
	 */
	public void WaitAndNotifySendPacket(Object mutex, int nType, int nWaitTime)
	{
		try 
		{
			if (nType == TYPE_WAIT)
			{
				synchronized(mutex)
				{
					if (nWaitTime == -1)
					{
						mutex.wait();
					}
					else
					{
						mutex.wait(nWaitTime);
					}
				}
			}
			else
			{
				synchronized(mutex)
				{
					mutex.notify();
				}
			}
			
		} catch (Exception e) {}
	}

	public static void setActivity(Activity t, int iActivityIDValue)
	{
		m_activity = new WeakReference<Activity>(t);
		iActivityID = iActivityIDValue;
	}
	
	/**
	 * m_activity is null until the constructor or setActivity assigns it, and Destroy nulls it
	 * again, so getActivity needs one of those to have run first.
	 */
	public static Activity getActivity()
	{
		return m_activity.get();
	}

	public static int getActivityID()
	{
		return iActivityID;
	}
	
	public static void setMainActivity(Activity t)
	{
		m_activityMain = new WeakReference<Activity>(t);
	}
	
	public static Activity getMainActivity()
	{
		return m_activityMain.get();
	}
}
