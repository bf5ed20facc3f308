/*
 * A click handler for a rudder button that logs the click and sends the Enter key code through the
 * session keyboard's sendWinKey.
 */
package app.session.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;

public final class RudderEnterClickListener implements View.OnClickListener {

    public final SessionActivity activity;

    public RudderEnterClickListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ReleaseLogger.logDebug("[SessionActivity] rudderEnter click");
        activity.displayKeyboard.sendWinKey(KeyEvent.KEYCODE_ENTER);
    }

}
