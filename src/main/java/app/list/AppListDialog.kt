/*
 * Flattens an ApplicationInfo's app groups into one list and shows it through AppListAdapter. Each
 * group's apps are placed after a title entry for that group. Tapping an app row hands that app to
 * the session activity to run, then closes the dialog; tapping a title row does nothing. The click
 * path casts appItemClickListener to SessionHolder, so the listener passed in must be a
 * SessionHolder or the cast throws ClassCastException.
 */
package app.list

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import app.cloud.request.ClientInfoRequest
import app.session.listeners.SessionHolder
import com.ralbenia.elcloud.`as`.data.R
import androidx.appcompat.app.AppCompatDialog

class AppListDialog(
    ctx: Context,
    val userId: String,
    val appInfo: ClientInfoRequest.ApplicationInfo,
    val appItemClickListener: AppItemClickListener
) : AppCompatDialog(ctx, 0) {

    var ctx: Context

    /**
     * AppItemClickListener declares no members and serves only as the type that is later cast to
     * SessionHolder.
     */
    interface AppItemClickListener

    init {
        this.ctx = ctx
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_app_list)

        val appListView = findViewById<ListView>(R.id.list_app)

        // Each group is preceded by a title entry that only carries the group name
        val appInfoList: ArrayList<ClientInfoRequest.AppInfo> = ArrayList<ClientInfoRequest.AppInfo>()
        // For example, group A with apps a1 and a2 plus group B with b1 gives [title A, a1, a2,
        // title B, b1], five rows. ListView positions map straight onto this list's indices, which
        // the click handler relies on.
        for (dtoAppGroup in appInfo.appGroupList) {
            // This entry counts as a title only if a new AppInfo has an empty name, because both
            // the adapter and the click handler test name.isNotEmpty().
            var fakeDto = ClientInfoRequest.AppInfo()
            fakeDto.groupName = dtoAppGroup.name
            appInfoList.add(fakeDto)
            for (appInfo in dtoAppGroup.appList) {
                appInfoList.add(appInfo)
            }
        }

        var adapter: AppListAdapter? = AppListAdapter(ctx, userId, appInfoList)

        appListView?.adapter = adapter

        appListView?.onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (appInfoList[position].name.isNotEmpty()) {
                    // start app
                    val sessionActivity = (appItemClickListener as SessionHolder).activity
                    // executeData is set before runApp so that runApp sees the tapped app; dismiss
                    // comes last.
                    sessionActivity.drawerLayout.closeDrawers()
                    sessionActivity.executeData = appInfoList[position]
                    sessionActivity.runApp()
                    dismiss()
                }
            }
        }
    }

}
