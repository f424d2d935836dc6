/*
 * Holds the Activity passed to its constructor and forwards four Misc_ calls to the matching
 * AndroidThunkJava_BackStage_ methods when that activity is a GameActivity; for any other activity
 * each call does nothing. Exceptions from those calls are logged and not rethrown. Three static
 * methods are declared native, so their bodies live in native code.
 */
package com.galsario;

import android.app.Activity;

import com.evrivel.ue4.GameActivity;
import com.evrivel.ue4.Logger;

public class BSSWrapper {
    /**
     * One shared logger for every instance, used only to report exceptions from the Misc_
     * forwarders.
     */
    static public Logger Log = new Logger("UE4", "BSSWrapper");

    protected Activity gameActivity;

    public BSSWrapper(Activity activity) {
        gameActivity = activity;
    }

    /**
     * Native, so a matching native library must be loaded before any of these three is called.
     */
    public native static boolean IsManagerInitFinished();

    public native static void SetManagerInitFinished(boolean finished);

    public native static void TryLaunchSubTasksQueue();

    public void Misc_StartService() {
        try {
            // The instanceof test is what makes the cast safe; a plain Activity skips the call.
            if (gameActivity != null && gameActivity instanceof GameActivity) {
                ((GameActivity) gameActivity).AndroidThunkJava_BackStage_StartService();
            }
        } catch (Exception e) {
            // Logs the exception and returns normally, so the caller cannot tell whether the
            // service started.
            Log.error("BSS_Misc_StartService:Expection", e);
        }
    }

    public void Misc_StopService() {
        try {
            if (gameActivity != null && gameActivity instanceof GameActivity) {
                ((GameActivity) gameActivity).AndroidThunkJava_BackStage_StopService();
            }
        } catch (Exception e) {
            Log.error("BSS_Misc_StopService:Expection", e);
        }
    }

    /**
     * Same forwarding pattern as the service methods, for the download thread.
     */
    public void Misc_StartDownloadThread() {
        try {
            if (gameActivity != null && gameActivity instanceof GameActivity) {
                ((GameActivity) gameActivity).AndroidThunkJava_BackStage_StartDownloadThread();
            }
        } catch (Exception e) {
            Log.error("BSS_Misc_StartDownloadThread:Expection", e);
        }
    }

    public void Misc_StopDownloadThread() {
        try {
            if (gameActivity != null && gameActivity instanceof GameActivity) {
                ((GameActivity) gameActivity).AndroidThunkJava_BackStage_StopDownloadThread();
            }
        } catch (Exception e) {
            Log.error("BSS_Misc_StopDownloadThread:Expection", e);
        }
    }

}
