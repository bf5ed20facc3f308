/*
 * A click handler for a rudder button that logs the click and sends the down arrow key code
 * through the session keyboard's sendWinKey.
 */
package app.session.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;

public final class RudderDownClickListener implements View.OnClickListener {

    public final SessionActivity activity;

    public RudderDownClickListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ReleaseLogger.logDebug("[SessionActivity] rudderDown click");
        activity.displayKeyboard.sendWinKey(KeyEvent.KEYCODE_DPAD_DOWN);
    }

}
