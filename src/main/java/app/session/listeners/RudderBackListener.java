package app.session.listeners;

import android.view.View;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;

/**
 * Click handler that logs the click and hides the rudder controls by calling
 * setRudderVisible(false) on the activity; no key is sent.
 */
public final class RudderBackListener implements View.OnClickListener {
    public final SessionActivity activity;

    public RudderBackListener(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SessionActivity sessionActivity = this.activity;
        ReleaseLogger.logDebug("[SessionActivity] rudderBack click");
        sessionActivity.setRudderVisible(false);
    }
}
