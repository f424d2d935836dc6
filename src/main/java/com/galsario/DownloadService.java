/*
 * Runs as a started foreground service that also returns a binder exposing itself, so a bound
 * client can call StartDownloadThread, StopDownloadThread and Shutdown directly. Each start
 * command posts a minimal ongoing notification and moves the service into the foreground, and
 * START_STICKY asks the system to recreate the service after it is killed. At most one
 * DownloadThread is held at a time, and stopping clears the reference so that a later start
 * creates a fresh thread.
 */
package com.galsario;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class DownloadService extends Service {
    private DownloadThread Background_DownloadThread = null;

    public void StartDownloadThread()
    {
        // A second start while a thread exists is ignored, so only one polling loop runs.
        if (Background_DownloadThread != null) {
            return;
        }
        Background_DownloadThread = new DownloadThread();
        Background_DownloadThread.Init();
    }

    public void StopDownloadThread()
    {
        if (Background_DownloadThread == null) {
            return;
        }
        // Only clears the thread's running flag; the loop ends after its current pass, and this
        // method does not wait for that.
        Background_DownloadThread.Shutdown();
        Background_DownloadThread = null;
    }

    public class DownloadBinder extends Binder {
        // 持有Service这个类的引用，在onBind()中返回
        private DownloadService Background_DownloadService;

        public DownloadBinder( DownloadService service) {
            Background_DownloadService = service;
        }

        // will be called to get the reference to DownloadService class
        public DownloadService GetDownloadService() {
            return Background_DownloadService;
        }
    }
    public void Shutdown() {
        // STOP_FOREGROUND_REMOVE is used from API 34; older versions use the boolean form, where
        // true likewise removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder(this);
    }

    /**
     * 启动服务时会调用该方法
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotification();
        return START_STICKY;
    }


    private void createNotification() {
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只在Android O之上需要渠道
            String channelName = "ForegroundService";
            channelId = createNotificationChannel("kim.hsl", channelName);
        }
//使用了兼容版本的Builder，使用同一套api，不需要区分版本
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The fixed notification id 1 means repeated start commands update the same
            // notification; from API 34 the data-sync foreground type is also passed.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1, notification);
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {
        // IMPORTANCE_NONE keeps this channel's notifications out of the shade; creating a channel
        // that already exists with the same id does not add a second one.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        return channelId;
    }

}
