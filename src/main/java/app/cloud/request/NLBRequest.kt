/*
 * Bundles the context, session and app info for an NLB request, along with the result record and
 * callback used to report it.
 */
package app.cloud.request

import android.content.Context
import app.cloud.request.ClientInfoRequest.AppInfo
import app.session.SessionInfo

class NLBRequest (@JvmField val context: Context, @JvmField val sessionInfo: SessionInfo, @JvmField val appInfo: AppInfo) : RequestTool() {
    @JvmField val logTag = "RequestNLB"

    /**
     * A fresh record starts with isSuccess false, result "F", empty ip and port 0 until filled.
     */
    data class NLBInfo(
            @JvmField
            var isSuccess: Boolean = false,
            @JvmField
            var result: String = "F",
            @JvmField
            var desc: String = "",
            @JvmField
            var ip: String = "",
            @JvmField
            var port: Int = 0,
            @JvmField
            var detailSequence: Int = 0
    )

    interface NLBCallback {
        fun onResult(info: NLBInfo)
    }
}
