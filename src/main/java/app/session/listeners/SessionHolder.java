/*
 * Wraps the session activity as an AppListDialog item click listener and keeps only the activity
 * reference.
 */
package app.session.listeners;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.list.AppListDialog;

public final class SessionHolder implements AppListDialog.AppItemClickListener {

    public final SessionActivity activity;

    public SessionHolder(SessionActivity activity) {
        this.activity = activity;
    }
}
