/*
 * Counts down a session timeout for the service. Each tick refreshes notification 102 with the
 * remaining whole seconds. On finish it broadcasts the timeout action, cancels that notification
 * and stops the service.
 */
package app.session.listeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.CountDownTimer;

import com.ralbenia.rdplib.screen.SessionService;

public class SessionTimeoutTimer extends CountDownTimer {

    public SessionTimeoutTimer(SessionService service, long total, long update, Class<?> clazz) {
        super(total, update);
        this.service = service;
        this.notificationClass = clazz;
    }

    public final SessionService service;
    public final Class<?> notificationClass;

    @Override
    public void onFinish() {
        Intent intent = new Intent();
        intent.setAction("com.ralbenia.elcloud.SessionService.timeout");
        service.sendBroadcast(intent);

        // The broadcast goes out even when no manager is set, but in that case the service is left
        // running.
        NotificationManager notificationManager = service.notificationManager;
        if (notificationManager == null)
            return;

        notificationManager.cancel(102);
        service.stopSelf();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (service.notificationManager == null)
            return;

        // Whole seconds, truncated: 4999 ms shows as 4.
        long sec = millisUntilFinished / 1000;
        Notification notification = service.buildNotification(sec, notificationClass);
        service.notificationManager.notify(102, notification);
    }
}
