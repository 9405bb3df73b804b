/*
 * Runs as a foreground service that shows a recording notification while it is alive. onCreate
 * registers a high-importance channel on Android O and later, then promotes the service with
 * startForeground under a fixed id. onDestroy cancels that same id. onBind returns null, so the
 * service can only be started, not bound.
 */
package com.alvenix.iscore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.alvenix.utils.LogUtils;

/**
 * 前台服务，录音时显示通知
 */
public class NotificationService extends Service {
    private NotificationManager notificationManager;
    /**
     * The same channel id is used to create the channel and to tag the builder, so the
     * notification reaches the registered channel.
     */
    private String notificationId = "isorce_record_123456789";
    private String notificationName = "isorce_record";
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = getNotification();
        // NOTIFICATIONID is an instance field initialised further down, but field initialisers run
        // before onCreate, so it already holds its value here.
        startForeground(NOTIFICATIONID, notification);
        LogUtils.logI(TAG,"NotificationService,onCreate");
    }

    private String TAG = "NotificationService";

    private Notification getNotification(){
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("i评分")
                .setContentText("正在录音");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification must name an existing channel, which onCreate
            // has just created.
            builder.setChannelId(notificationId);
        }
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logI(TAG,"NotificationService,onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    private int NOTIFICATIONID = 1996685;
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Removes the notification posted by startForeground under the same id; any exception
            // is only printed, so shutdown continues.
            notificationManager.cancel(NOTIFICATIONID);
        }catch (Exception e){
            e.printStackTrace();
        }
        LogUtils.logI(TAG,"NotificationService,onDestroy");
    }
}
