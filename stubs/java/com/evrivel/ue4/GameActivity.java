/*
 * Stand-in for the game engine's activity. It creates the Java wrappers the way the engine's
 * plug-in code does, forwards its lifecycle to LLHSDKWrapper, and its thunks run the background
 * download service.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;

import com.galsario.BSSWrapper;
import com.galsario.BackgroundServiceWrapper;
import com.galsario.DownloadService;
import com.galnotra.sdk.ue4.LLHSDKWrapper;
import com.microsoft.appcenter.ue4.AppCenterWrapper;

public class GameActivity extends Activity {
    private static GameActivity sActivity;

    public LLHSDKWrapper llhsdkWrapper;
    public AppCenterWrapper appCenterWrapper;
    public BSSWrapper bssWrapper;
    public BackgroundServiceWrapper backgroundServiceWrapper;

    private DownloadService.DownloadBinder mDownloadBinder;
    private final ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof DownloadService.DownloadBinder) {
                mDownloadBinder = (DownloadService.DownloadBinder) service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadBinder = null;
        }
    };

    public static GameActivity Get() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        llhsdkWrapper = new LLHSDKWrapper(this);
        appCenterWrapper = new AppCenterWrapper(this, appCenterSecret());
        bssWrapper = new BSSWrapper(this);
        backgroundServiceWrapper = new BackgroundServiceWrapper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        llhsdkWrapper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        llhsdkWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        llhsdkWrapper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        llhsdkWrapper.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        llhsdkWrapper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        llhsdkWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        llhsdkWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return llhsdkWrapper.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        llhsdkWrapper.onWindowFocusChanged(hasFocus);
    }

    /** The App Center app secret is a setting: the application's meta-data "appcenter_app_secret". */
    private String appCenterSecret() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("appcenter_app_secret");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void AndroidThunkJava_Background_StartService() {
        Intent intent = new Intent(this, DownloadService.class);
        startForegroundService(intent);
        bindService(intent, mDownloadConnection, BIND_AUTO_CREATE);
    }

    public void AndroidThunkJava_Background_StopService() {
        if (mDownloadBinder != null) {
            mDownloadBinder.GetDownloadService().Shutdown();
            unbindService(mDownloadConnection);
            mDownloadBinder = null;
        }
    }

    public void AndroidThunkJava_Background_StartDownloadThread() {
        if (mDownloadBinder != null) {
            mDownloadBinder.GetDownloadService().StartDownloadThread();
        }
    }

    public void AndroidThunkJava_Background_StopDownloadThread() {
        if (mDownloadBinder != null) {
            mDownloadBinder.GetDownloadService().StopDownloadThread();
        }
    }

    public void AndroidThunkJava_BackStage_StartService() {
        AndroidThunkJava_Background_StartService();
    }

    public void AndroidThunkJava_BackStage_StopService() {
        AndroidThunkJava_Background_StopService();
    }

    public void AndroidThunkJava_BackStage_StartDownloadThread() {
        AndroidThunkJava_Background_StartDownloadThread();
    }

    public void AndroidThunkJava_BackStage_StopDownloadThread() {
        AndroidThunkJava_Background_StopDownloadThread();
    }

}
