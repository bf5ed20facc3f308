/*
 * Shows the session's running apps in a dialog, with a button that disconnects the whole session.
 * It also acts as a ChannelCommandListener: command 1017 pushes a fresh copy of runningAppList
 * into the adapter and redraws it. runningAppList is shared with the code that refills it, while
 * the adapter only ever holds copies taken at creation and at each refresh. onCreate must run
 * before a 1017 command arrives, since the refresh reads the lateinit adapter.
 */
package app.list

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.log.ReleaseLogger
import app.log.VmSessionManager
import app.rdp.channel.ChannelCommandListener
import com.ralbenia.elcloud.`as`.data.R
import com.ralbenia.rdplib.screen.SessionActivity
import androidx.appcompat.app.AppCompatDialog

class RunningAppListDialog(
    val sessionActivity: SessionActivity,
    val runningAppList: ArrayList<RunningApp>,
    val runningAppListener: RunningAppCallback
): AppCompatDialog(sessionActivity, 0) ,ChannelCommandListener{

    /**
     * Set only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var runningAppListAdapter: RunningAppAdapter

    override fun onCommand(type: Int) {
        ReleaseLogger.logInfo("cmd = $type")
        // Any other command type is only logged.
        when(type) {
            1017 -> {
                // The redraw is posted to the UI thread because adapters must be notified there.
                // The adapter's copy is refreshed there too, as the channel thread refills the list.
                sessionActivity.runOnUiThread({
                    runningAppListAdapter.items = ArrayList(runningAppList)
                    runningAppListAdapter.notifyDataSetChanged()
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_running_app_list)

        val closeButton = findViewById<TextView>(R.id.tv_close_all_app)

        closeButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // The disconnect-start UI event goes to eventSender before disconnectSession tears
                // the session down.
                sessionActivity.eventSender.onUiEvent(
                    sessionActivity,
                    sessionActivity.vmId,
                    VmSessionManager.UiEvent.UI_EVENT_START_DISCONNECT,
                    sessionActivity.connectionListener)
                sessionActivity.disconnectSession(0)
            }

        })

        val appListView = findViewById<ListView>(R.id.list_running_app)

        // A copy is taken so that later refills of runningAppList stay invisible until a 1017
        // refresh replaces the adapter's items.
        runningAppListAdapter = RunningAppAdapter(context, ArrayList(runningAppList))
        runningAppListAdapter.listener = runningAppListener
        appListView?.adapter = runningAppListAdapter
    }

}
