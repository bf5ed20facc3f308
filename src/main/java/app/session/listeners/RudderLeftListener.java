package app.session.listeners;

import android.view.View;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;

/**
 * Click handler that logs the click, then passes key code 21 to the session keyboard's sendWinKey;
 * no view state is changed.
 */
public final class RudderLeftListener implements View.OnClickListener {
    public final SessionActivity activity;

    public RudderLeftListener(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SessionActivity sessionActivity = this.activity;
        ReleaseLogger.logDebug("[SessionActivity] rudderLeft click");
        sessionActivity.displayKeyboard.sendWinKey(21);
    }
}
