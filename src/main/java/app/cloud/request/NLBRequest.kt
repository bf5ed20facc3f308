package app.cloud.request

import android.content.Context
import app.cloud.request.ClientInfoRequest.AppInfo
import app.session.SessionInfo

class NLBRequest (val context: Context, val sessionInfo: SessionInfo, val appInfo: AppInfo) : RequestTool() {
    val logTag = "RequestNLB"

    /**
     * The defaults describe an unsuccessful result: isSuccess false, result "F", an empty ip and
     * port 0.
     */
    data class NLBInfo(
            var isSuccess: Boolean = false,
            var result: String = "F",
            var desc: String = "",
            var ip: String = "",
            var port: Int = 0,
            var detailSequence: Int = 0
    )

    interface NLBCallback {
        fun onResult(info: NLBInfo)
    }
}
