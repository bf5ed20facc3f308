/*
 * Builds and refreshes an ongoing notification that shows a remaining-time countdown, and removes
 * it when the service ends. Clients bind to get this service instance through the binder, then
 * call buildNotification as the time changes. The first successful call creates and caches the
 * builder, and later calls only replace the text. countDownTimer and notificationManager are
 * public fields that this class reads but does not set; onDestroy cancels the timer if present and
 * clears the notification with id 102.
 */
package com.ralbenia.rdplib.screen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralbenia.elcloud.as.data.R;

import androidx.core.app.NotificationCompat;

import app.log.ReleaseLogger;

import java.util.ArrayList;

public class SessionService extends Service {
    public NotificationManager notificationManager;
    public CountDownTimer countDownTimer = null;

    public NotificationCompat.Builder notificationBuilder = null;
    /**
     * Returned from every onBind, so each bound client reaches this same service instance through
     * getService.
     */
    public IBinder mBinder = new SessionServiceBinder();

    public class SessionServiceBinder extends Binder {
        public SessionService getService() {
            return SessionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * On Android O and later this returns null while notificationManager is null, because the
     * channel cannot be registered; no builder is cached in that case, so a later call tries
     * again. Request code 103 with FLAG_UPDATE_CURRENT makes the tap open targetActivity, and
     * CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a new one.
     */
    public final Notification buildNotification(long time, Class<?> targetActivity) {
        ReleaseLogger.logInfo("m_NotificationBuilder = " + notificationBuilder);

        if (notificationBuilder == null) {
            Intent notificationIntent = new Intent(this, targetActivity);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(this, 103, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager == null)
                    return null;

                NotificationChannel notificationChannel = new NotificationChannel("session_service_channel",
                        "Session Service Channel", NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder = new NotificationCompat.Builder(this, "session_service_channel");
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, (String) null);
            }
            notificationBuilder.setSmallIcon(R.drawable.as_launcher_icon_white);
            notificationBuilder.setContentIntent(intent);
            // Only the first build alerts the user; rebuilds that carry new time text update
            // silently.
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setOngoing(true);
                String title = getString(R.string.connected_session_will_be_terminated);
            notificationBuilder.setContentTitle(title);
        }

        // time is split into minutes and zero-padded seconds, so 125 becomes "2:05" after the
        // remaining-time label.
        String expireMessage = String.format("%s:  %d:%02d", getString(R.string.remained_time), time / 60, time % 60);
        notificationBuilder.setContentText(expireMessage);

        return notificationBuilder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stops the service when the user swipes the app's task away, which leads to the cleanup
        // in onDestroy.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Looks up the system manager here instead of using the notificationManager field, which
        // may still be null.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null)
            notificationManager.cancel(102);
        super.onDestroy();
    }
}
