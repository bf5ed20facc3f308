package app.session.listeners;

import android.view.View;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;
import app.list.ChannelListener;
import app.rdp.channel.TpaChannel;

public final class RunningAppListListener implements View.OnClickListener {
    public final SessionActivity activity;

    public RunningAppListListener(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SessionActivity sessionActivity = this.activity;
        // Each click replaces sessionHelper with a new ChannelListener over the live runningApps
        // list.
        sessionActivity.sessionHelper = new ChannelListener(sessionActivity, sessionActivity.tpdManager.channelInfo.runningApp, sessionActivity.sessionListener);
        sessionActivity.sessionHelper.show();
        TpaChannel tpaChannel = sessionActivity.tpdManager.tpaChannel;
        ChannelListener channelListener = sessionActivity.sessionHelper;
        ReleaseLogger.logDebug("runningAppList(" + channelListener + ")");
        if (channelListener != null) {
            tpaChannel.listenerSlot = channelListener;
        }
        ReleaseLogger.logDebug("[TPA] runningAppList ");
        // The list is requested only after the helper is shown and placed in the channel's
        // listener slot.
        tpaChannel.sendCmdOnly(970, 0);
    }
}
