/*
 * Handles clicks in the running-app list. It finds the clicked entry from the view's tag, then
 * branches on the view id: the stop button closes one remote window, or starts a full disconnect
 * when it is the last app left, and the row brings that window to the front. Both branches go
 * through the adapter's listener to the SessionActivity, close its drawers, and make the
 * activity's runningAppDialog the TPA channel's command listener or dismiss it.
 */
package app.list;

import android.view.View;

import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;
import app.log.VmSessionManager;
import app.rdp.channel.TpaChannel;

import java.util.ArrayList;

public final class RunningAppClickListener implements View.OnClickListener {
    public final RunningAppAdapter adapter;

    public RunningAppClickListener(RunningAppAdapter runningAppAdapter) {
        this.adapter = runningAppAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RunningApp runningApp;
        // Stays -1 when the tag is neither an Integer nor a ViewHolder.
        int position = -1;
        RunningAppAdapter runningAppAdapter = this.adapter;
        ReleaseLogger.logDebug("onClick(" + view + ")");
        Object tag = view.getTag();
        int id = view.getId();
        if (tag != null) {
            // The stop button carries its position as an Integer tag, set by
            // RunningAppAdapter.getView on every bind.
            if (tag instanceof Integer) {
                position = ((Integer) tag).intValue();
            } else if (tag instanceof RunningAppAdapter.ViewHolder) {
                // the row carries its holder; the position is kept on the stop button
                RunningAppAdapter.ViewHolder viewHolder = (RunningAppAdapter.ViewHolder) tag;
                position = ((Integer) viewHolder.stopButton.getTag()).intValue();
            }
            // With tag 2, for example, this reads items.get(2); an untagged view leaves runningApp
            // null.
            runningApp = runningAppAdapter.items.get(position);
        } else {
            runningApp = null;
        }
        // The stop button branch; the row branch below activates a window instead.
        if (id == R.id.running_app_stop) {
            RunningAppCallback runningAppCallback = runningAppAdapter.listener;
            if (runningAppCallback != null) {
                // The cast means the listener must be a SessionActivity.RunningAppHandler, or a
                // ClassCastException is thrown.
                SessionActivity.RunningAppHandler handler = (SessionActivity.RunningAppHandler) runningAppCallback;
                handler.activity.drawerLayout.closeDrawers();
                SessionActivity sessionActivity = handler.activity;
                ReleaseLogger.logDebug("stopApp(" + runningApp + ")");
                sessionActivity.runningAppDialog.dismiss();
                ArrayList<RunningApp> arrayList = sessionActivity.tpdManager.channelInfo.runningApp;
                ReleaseLogger.logInfo("runningApps.size() = " + arrayList.size());
                // When only one app is still running, stopping it ends the whole session: a
                // start-disconnect UI event is reported and command 951 is sent with argument 0,
                // rather than closing a single window.
                if (arrayList.size() == 1) {
                    VmSessionManager.Listener listener = sessionActivity.eventSender;
                    String vmId = sessionActivity.vmId;
                    ((MainActivity.SessionCallback) listener).onUiEvent(sessionActivity, vmId, VmSessionManager.UiEvent.UI_EVENT_START_DISCONNECT, sessionActivity.connectionListener);
                    TpaChannel tpaChannel = sessionActivity.tpdManager.tpaChannel;
                    // The listener is set before the command is sent, so the dialog gets the
                    // channel's reply.
                    tpaChannel.commandListener = sessionActivity.runningAppDialog;
                    tpaChannel.sendCmdOnly(951, 0);
                    tpaChannel.setVcCheck(false);
                } else {
                    // With two or more apps, the entry at the clicked position is removed from the
                    // session's list first, and then command 969 is sent with that entry's
                    // windowId.
                    arrayList.remove(position);
                    TpaChannel tpaChannel = sessionActivity.tpdManager.tpaChannel;
                    int windowId = runningApp.windowId;
                    tpaChannel.commandListener = sessionActivity.runningAppDialog;
                    tpaChannel.sendCmdOnly(969, windowId);
                    ReleaseLogger.logDebug("[TPA] closeSpecificWindow = " + windowId);
                }
            }
        } else if (id == R.id.list_running_app_row) {
            RunningAppCallback runningAppCallback2 = runningAppAdapter.listener;
            if (runningAppCallback2 != null) {
                SessionActivity.RunningAppHandler handler2 = (SessionActivity.RunningAppHandler) runningAppCallback2;
                handler2.activity.drawerLayout.closeDrawers();
                SessionActivity sessionActivity2 = handler2.activity;
                ReleaseLogger.logDebug("restartApp(" + runningApp + ")");
                // A row with no entry only logs; nothing is sent and the dialog stays open.
                if (runningApp == null) {
                    ReleaseLogger.logForObject("SessionActivity", "RunningApp is null.");
                } else {
                    // The chosen entry is stored on the activity before command 960 is sent with
                    // its windowId, and the dialog closes even when there is no channel to send
                    // on.
                    sessionActivity2.executeData = runningApp;
                    TpaChannel tpaChannel2 = sessionActivity2.tpdManager.tpaChannel;
                    if (tpaChannel2 != null) {
                        tpaChannel2.sendCmdOnly(960, runningApp.windowId);
                        ReleaseLogger.logDebug("[TPA] activateWindow");
                    }
                    sessionActivity2.runningAppDialog.dismiss();
                }
            }
        }
    }
}
