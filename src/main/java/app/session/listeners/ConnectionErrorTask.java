/*
 * Runs when a session ends with an error. It marks the activity ready and hides the keyboard, then
 * detaches the activity's listeners from the shared session state and clears that state. Finally
 * it stops the channel check if a channel exists and closes the activity.
 */
package app.session.listeners;

import android.content.Context;
import android.content.Intent;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.rdp.channel.TpaChannel;
import app.session.SessionState;

public final class ConnectionErrorTask implements Runnable {

    public final Context context;
    public final Intent intent;
    public final SessionActivity.SessionEventReceiver holder;

    public ConnectionErrorTask(SessionActivity.SessionEventReceiver holder, Context context, Intent intent) {
        this.holder = holder;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {

        // getExtras() is dereferenced directly, so the intent must carry an extras bundle; a
        // missing EVENT_ERROR entry yields 0.
        int eventError = intent.getExtras().getInt("EVENT_ERROR", 0);

        holder.activity.ready = true;

        holder.activity.displayKeyboard.hideKeyboard();

        // The listeners are cleared on the object before the static reference is dropped, so any
        // other holder of this object no longer calls back into the activity.
        SessionState sessionState = SessionActivity.sessionState;
        sessionState.uiEventListener = null;
        sessionState.chEventListener = null;

        SessionActivity.sessionState = null;

        TpaChannel tpa = holder.activity.tpdManager.tpaChannel;
        if(tpa != null){
            tpa.setVcCheck(false);
        }

        holder.activity.closeActivity();
    }
}
