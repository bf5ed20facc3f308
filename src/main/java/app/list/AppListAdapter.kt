/*
 * Shows a flat list of app entries in a ListView, drawing each entry either as a group title row
 * or as an app row. An entry whose name is empty becomes a title row showing its groupName; any
 * other entry becomes an app row showing its name and an icon. The icon is loaded asynchronously
 * through VmSessionManager.fetchFile. A new row view is inflated on every getView call, and the
 * layout chosen depends only on that entry's name.
 */
package app.list

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.log.VmSessionManager
import app.cloud.request.ClientInfoRequest
import app.cloud.request.ImageRequest
import com.ralbenia.elcloud.`as`.data.R

/**
 * userId and ctx are used only to fetch each app row's icon. The list order is the row order, so
 * it must already hold title entries in place.
 */
class AppListAdapter(
    val ctx: Context,
    val userId: String,
    val appInfoList: ArrayList<ClientInfoRequest.AppInfo>
) : BaseAdapter() {


    override fun getCount(): Int {
        return appInfoList.size
    }


    override fun getItem(position: Int): Any {
        return appInfoList[position] as Any
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View

        // Entries without a name are group title rows
        if (appInfoList[position].name.isNotEmpty()) {

            view = LayoutInflater.from(parent?.context).inflate(R.layout.app_list_row, parent, false)

            val appTitle = view.findViewById(R.id.app_title) as TextView
            val appIcon = view.findViewById<ImageView>(R.id.icon_app)

            appTitle.text = appInfoList[position].name

            // The icon is set whenever the callback fires. A null bitmap leaves the ImageView with
            // no image.
            VmSessionManager.fetchFile(ctx, userId, appInfoList[position].iconPath, object: ImageRequest.ImageCallback {
                override fun onResult(bitmap: Bitmap?) {
                    appIcon.setImageBitmap(bitmap)
                }

            })

        } else {

            view = LayoutInflater.from(parent?.context).inflate(R.layout.app_list_title_row, parent, false)
            val titleGroupName = view.findViewById(R.id.group_title) as TextView

            titleGroupName.text = appInfoList[position].groupName
        }

        return view
    }

    /**
     * Every row reports id 0, so rows can only be told apart by position.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }
}
