/*
 * Handles a failed connection attempt. It marks the activity not ready and logs the failure, then
 * posts a failure text to the UI handler when the activity is not active. It then stops the
 * channel check if a channel exists, clears the shared session state and closes the activity.
 */
package app.session.listeners;

import android.content.Context;
import android.os.Message;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;
import app.rdp.channel.TpaChannel;

public final class ConnectionFailureTask implements Runnable {

    public final Context context;
    public final SessionActivity.SessionEventReceiver holder;

    public ConnectionFailureTask(SessionActivity.SessionEventReceiver holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void run() {

        holder.activity.ready = false;

        // 연결 실패
        ReleaseLogger.logDebug("OnConnectionFailure");

        if (!holder.activity.active) {
            holder.activity.uiHandler.sendMessage(Message.obtain(null, 2, "Failed to establish a connection to the server!"));
        }

        TpaChannel tpa = holder.activity.tpdManager.tpaChannel;
        if(tpa != null){
            tpa.setVcCheck(false);
        }

        // Unlike the error path, the listeners on the old state object are left set before the
        // static reference is dropped.
        SessionActivity.sessionState = null;

        holder.activity.closeActivity();

    }
}
