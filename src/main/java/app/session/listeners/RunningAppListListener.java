package app.session.listeners;

import android.view.View;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;
import app.list.RunningAppListDialog;
import app.rdp.channel.TpaChannel;

public final class RunningAppListListener implements View.OnClickListener {
    public final SessionActivity activity;

    public RunningAppListListener(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SessionActivity sessionActivity = this.activity;
        // Each click replaces runningAppDialog with a new RunningAppListDialog over the live runningApps
        // list.
        sessionActivity.runningAppDialog = new RunningAppListDialog(sessionActivity, sessionActivity.tpdManager.channelInfo.runningApp, sessionActivity.sessionListener);
        sessionActivity.runningAppDialog.show();
        TpaChannel tpaChannel = sessionActivity.tpdManager.tpaChannel;
        RunningAppListDialog channelListener = sessionActivity.runningAppDialog;
        ReleaseLogger.logDebug("runningAppList(" + channelListener + ")");
        if (channelListener != null) {
            tpaChannel.commandListener = channelListener;
        }
        ReleaseLogger.logDebug("[TPA] runningAppList ");
        // The list is requested only after the dialog is shown and placed in the channel's
        // listener slot.
        tpaChannel.sendCmdOnly(970, 0);
    }
}
