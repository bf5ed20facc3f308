package app.session.listeners;

import android.view.View;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;

/**
 * Click handler that logs the click, then passes key code 19 to the session keyboard's sendWinKey,
 * in the same way as RudderLeftListener.
 */
public final class RudderUpListener implements View.OnClickListener {
    public final SessionActivity activity;

    public RudderUpListener(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SessionActivity sessionActivity = this.activity;
        ReleaseLogger.logDebug("[SessionActivity] rudderUp click");
        sessionActivity.displayKeyboard.sendWinKey(19);
    }
}
