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

import e.h.b.h_2;
import e.h.b.i_2;
import e.h.b.j_2;

import app.log.ReleaseLogger;

import java.util.ArrayList;

/**
 * Bound service whose notification uses id 102. Removing the task stops it, and destroying it
 * cancels the timer and that notification.
 */
public class SessionService extends Service {
    public NotificationManager notificationManager;
    public CountDownTimer countDownTimer = null;

    public i_2 notificationBuilder = null;
    public IBinder mBinder = new SessionServiceBinder();

    public class SessionServiceBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * time is in seconds and is shown as minutes:seconds, so 125 gives "2:05". A negative time
     * prints like "0:-5". The builder is created once and reused, so targetActivity only matters
     * on the first call. Later calls only refresh the text.
     */
    public final Notification buildNotification(long time, Class<?> targetActivity) {
        ReleaseLogger.logInfo("m_NotificationBuilder = " + notificationBuilder);

        if (notificationBuilder == null) {
            Intent notificationIntent = new Intent(this, targetActivity);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(this, 103, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later, a null manager returns null before the builder is cached, so a
                // later call can retry the setup.
                if (notificationManager == null)
                    return null;

                // A channel is required on O and later. Creating it again with the same id adds no
                // second channel.
                NotificationChannel notificationChannel = new NotificationChannel("session_service_channel",
                        "Session Service Channel", NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder = new i_2(this, "session_service_channel");
            } else {
                notificationBuilder = new i_2(this, null);
            }
            notificationBuilder.k.icon = R.drawable.as_launcher_icon_white;
            notificationBuilder.f = intent;
            notificationBuilder.a(8, true);
            notificationBuilder.a(2, true);
            // Title and text are capped at 5120 characters
            String title = getString(R.string.connected_session_will_be_terminated);
            notificationBuilder.d = title != null && title.length() > 5120 ? title.subSequence(0, 5120) : title;
        }

        // time / 60 gives minutes and %02d pads seconds, for example 65 gives "1:05".
        String expireMessage = String.format("%s:  %d:%02d", getString(R.string.remained_time), time / 60, time % 60);
        notificationBuilder.e = expireMessage != null && expireMessage.length() > 5120 ? expireMessage.subSequence(0, 5120) : expireMessage;

        // Assemble the platform notification from the builder's state
        new ArrayList<>();
        Bundle extras = new Bundle();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(notificationBuilder.a, notificationBuilder.i);
        } else {
            builder = new Notification.Builder(notificationBuilder.a);
        }
        Notification base = notificationBuilder.k;
        // These are the platform flag bits: 0x2 ongoing, 0x8 only alert once, 0x10 auto cancel,
        // 0x80 high priority for the full-screen flag.
        builder.setWhen(base.when).setSmallIcon(base.icon, base.iconLevel).setContent(base.contentView)
                .setTicker(base.tickerText, null).setVibrate(base.vibrate).setLights(base.ledARGB, base.ledOnMS, base.ledOffMS)
                .setOngoing((base.flags & 0x2) != 0).setOnlyAlertOnce((base.flags & 0x8) != 0)
                .setAutoCancel((base.flags & 0x10) != 0).setDefaults(base.defaults)
                .setContentTitle(notificationBuilder.d).setContentText(notificationBuilder.e)
                .setContentInfo(null).setContentIntent(notificationBuilder.f).setDeleteIntent(base.deleteIntent)
                .setFullScreenIntent(null, (base.flags & 0x80) != 0).setLargeIcon((Bitmap) null).setNumber(0)
                .setProgress(0, 0, false);
        builder.setSubText(null).setUsesChronometer(false).setPriority(0);
        for (h_2 action : notificationBuilder.b) {
            int sdkInt = Build.VERSION.SDK_INT;
            // Actions carry no icon, title or intent, only default extras.
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(null, null, null);
            Bundle actionExtras = new Bundle();
            actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
            // Each setter exists only from the API level checked. Calling it on an older device
            // would fail with NoSuchMethodError.
            if (sdkInt >= 24) {
                actionBuilder.setAllowGeneratedReplies(false);
            }
            actionExtras.putInt("android.support.action.semanticAction", 0);
            if (sdkInt >= 28) {
                actionBuilder.setSemanticAction(0);
            }
            if (sdkInt >= 29) {
                actionBuilder.setContextual(false);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", false);
            actionBuilder.addExtras(actionExtras);
            builder.addAction(actionBuilder.build());
        }
        // This local copy is applied only below API 24, where setExtras is called just before
        // build.
        Bundle builderExtras = notificationBuilder.h;
        if (builderExtras != null) {
            extras.putAll(builderExtras);
        }
        builder.setShowWhen(notificationBuilder.g);
        builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null);
        builder.setCategory(null).setColor(0).setVisibility(0).setPublicVersion(null)
                .setSound(base.sound, base.audioAttributes);
        for (String person : notificationBuilder.l) {
            builder.addPerson(person);
        }
        // Adds one placeholder bundle per entry of c, keyed "0", "1", and so on. It is written
        // both to h and to the local extras, so both API paths carry it.
        if (notificationBuilder.c.size() > 0) {
            // h must exist before getBundle is called on it.
            if (notificationBuilder.h == null) {
                notificationBuilder.h = new Bundle();
            }
            Bundle carExtensions = notificationBuilder.h.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle invisibleActions = new Bundle();
            for (int index = 0; index < notificationBuilder.c.size(); index++) {
                String key = Integer.toString(index);
                Bundle actionBundle = new Bundle();
                actionBundle.putInt("icon", 0);
                actionBundle.putCharSequence("title", null);
                actionBundle.putParcelable("actionIntent", null);
                Bundle actionExtras = new Bundle();
                actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                actionBundle.putBundle("extras", actionExtras);
                actionBundle.putParcelableArray("remoteInputs", j_2.a(null));
                actionBundle.putBoolean("showsUserInterface", false);
                actionBundle.putInt("semanticAction", 0);
                invisibleActions.putBundle(key, actionBundle);
            }
            carExtensions.putBundle("invisible_actions", invisibleActions);
            if (notificationBuilder.h == null) {
                notificationBuilder.h = new Bundle();
            }
            notificationBuilder.h.putBundle("android.car.EXTENSIONS", carExtensions);
            extras.putBundle("android.car.EXTENSIONS", carExtensions);
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 24) {
            // From API 24 the builder's own bundle is passed directly and may be null.
            builder.setExtras(notificationBuilder.h).setRemoteInputHistory((CharSequence[]) null);
        }
        if (sdkVersion >= 26) {
            builder.setBadgeIconType(0).setShortcutId(null).setTimeoutAfter(0L).setGroupAlertBehavior(0);
            // With a channel id set, the channel controls sound, lights and vibration, so
            // per-notification values are cleared.
            if (!TextUtils.isEmpty(notificationBuilder.i)) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (sdkVersion >= 29) {
            builder.setAllowSystemGeneratedContextualActions(notificationBuilder.j);
            builder.setBubbleMetadata(null);
        }
        Notification notification;
        if (sdkVersion >= 26) {
            notification = builder.build();
        } else if (sdkVersion >= 24) {
            notification = builder.build();
        } else {
            builder.setExtras(extras);
            notification = builder.build();
        }
        return notification;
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
        // stopSelf(int) stops the service only if 102 is the most recent start id.
        stopSelf(102);
    }

    @Override
    public void onDestroy() {
        // Cancel the timer first so it cannot post an update after the notification is removed.
        if (countDownTimer != null)
            countDownTimer.cancel();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null)
            notificationManager.cancel(102);
        super.onDestroy();
    }
}
