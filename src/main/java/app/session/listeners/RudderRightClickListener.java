/*
 * A click handler for a rudder button that logs the click and sends the right arrow key code
 * through the session keyboard's sendWinKey.
 */
package app.session.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;

public final class RudderRightClickListener implements View.OnClickListener {

    public final SessionActivity activity;

    public RudderRightClickListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ReleaseLogger.logDebug("[SessionActivity] rudderRight click");
        activity.displayKeyboard.sendWinKey(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

}
