/*
 * Forwards start and stop requests for the background service and the download thread to the held
 * activity's AndroidThunkJava_Background_* methods, but only when that activity is a GameActivity;
 * for a null or other activity, each call does nothing. Any exception from a forwarded call is
 * caught and logged, so it never reaches the caller. TryLaunchSubTasksQueue is a native entry
 * point that DownloadThread calls on each pass of its loop.
 */
package com.galsario;

import android.app.Activity;

import com.evrivel.ue4.GameActivity;
import com.evrivel.ue4.Logger;

public  class  BackgroundServiceWrapper  {

	/**
	 * Set once by the constructor; it may be null, and every method checks for that.
	 */
	protected  Activity  gameActivity;
	public  static  Logger	Log = new Logger("UE4", "BackgroundServiceWrapper");

	public  BackgroundServiceWrapper(Activity activity) {
		gameActivity = activity;
	}

	public void	Misc_StartService()
	{
		try
		{
			if (gameActivity != null)
			{
				if (gameActivity instanceof GameActivity)
				{
					((GameActivity) gameActivity).AndroidThunkJava_Background_StartService();
				}
			}
		}

		catch (Exception e)
		{
			Log.error("BackgroundService_Misc_StartService:Expection",e);
		}

	}

	public	void Misc_StopService()
	{
		try
		{
			if (gameActivity != null)
			{
				if (gameActivity instanceof GameActivity)
				{
					((GameActivity) gameActivity).AndroidThunkJava_Background_StopService();
				}
			}
		}

		catch (Exception e)
		{
			Log.error("BackgroundService_Misc_StopService:Expection",e);
		}

	}


	public 	void Misc_StartDownloadThread()
	{
		try
		{
			if (gameActivity != null)
			{
				if (gameActivity instanceof GameActivity)
				{
					((GameActivity) gameActivity).AndroidThunkJava_Background_StartDownloadThread();
				}
			}
		}

		catch (Exception e)
		{
			Log.error("BackgroundService_Misc_StartDownloadThread:Expection",e);
		}

	}

	public 	void Misc_StopDownloadThread()
	{
		try
		{
			if (gameActivity != null)
			{
				if (gameActivity instanceof GameActivity)
				{
					((GameActivity) gameActivity).AndroidThunkJava_Background_StopDownloadThread();
				}
			}
		}

		catch (Exception e)
		{
			Log.error("BackgroundService_Misc_StopDownloadThread:Expection",e);
		}

	}


	public static native void TryLaunchSubTasksQueue();


}
