/*
 * Opens the application list when the view is clicked. Each click builds a new AppListDialog from
 * the session's user id and application info, with a SessionHolder wrapping the activity, and
 * shows it.
 */
package app.session.listeners;

import android.view.View;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.list.AppListDialog;

public final class DialogOpenListener implements View.OnClickListener {
    public final SessionActivity activity;

    public DialogOpenListener(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SessionActivity sessionActivity = this.activity;
        new AppListDialog(sessionActivity, sessionActivity.sessionInfo.userId, sessionActivity.sessionInfo.applicationInfo, new SessionHolder(sessionActivity)).show();
    }
}
