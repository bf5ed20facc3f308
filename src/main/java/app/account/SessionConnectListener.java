package app.account;

import android.content.DialogInterface;

import app.log.SessionOptions;
import app.session.listeners.DisconnectEventRunnable;
import app.session.listeners.PostEventRunnable;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.rdplib.LibFreeRDP;
import com.ralbenia.rdplib.screen.SessionActivity;

public final class SessionConnectListener implements DialogInterface.OnClickListener {
    public final MainActivity.SessionCallback holder;

    public final SessionOptions sessionHandle;

    public final String connectionName;

    public SessionConnectListener(MainActivity.SessionCallback instance, SessionOptions session, String name) {
        this.holder = instance;
        this.sessionHandle = session;
        this.connectionName = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.SessionCallback instance = this.holder;
        SessionOptions session = this.sessionHandle;
        String uid = this.connectionName;

        if (instance.activity.accountInfo.type == 1) {
            SessionActivity.SessionListener listener = (SessionActivity.SessionListener) session;
            listener.activity.runOnUiThread(new PostEventRunnable(listener, uid));
            SessionActivity activity = listener.activity;
            activity.closeSession(0);
            LibFreeRDP.disconnect(SessionActivity.sessionState.instance);
        } else {
            SessionActivity.SessionListener listener = (SessionActivity.SessionListener) session;
            listener.activity.runOnUiThread(new DisconnectEventRunnable(listener));
            SessionActivity activity = listener.activity;
            boolean useTpd = (activity.tpdManager.settings.flags & 2) == 2;
            if (useTpd) {
                activity.closeSession(0);
            } else {
                LibFreeRDP.disconnect(SessionActivity.sessionState.instance);
            }
        }
        dialog.dismiss();
    }
}
