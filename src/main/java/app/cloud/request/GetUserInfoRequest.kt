package app.cloud.request

import android.content.Context
import app.session.SessionInfo

/**
 * Holds the context and session that GetUserInfoCallback reads and fills while parsing.
 */
class GetUserInfoRequest(context: Context, sessionInfo: SessionInfo): RequestTool() {

    /**
     * Code and Desc come from the reply's elements; vmList gets one entry per VMInfo element.
     */
    data class GetUserInfoResponse(
        var code: String = "",
        var desc: String = "",
        val   vmList: ArrayList<VmInfo> = arrayListOf()
    )

    data class VmInfo(
        var vmId: String = "",
        var vmName: String = "",
        var hostId: String = "",
        var vmOSName: String = "",
        var assignType: String = "",
        var vmStatus: String = "",
        var memorySizeMB: String = "",
        var diskSizeMB: String = ""
    )

    val tag = "RequestGetUserInfo"

    val context : Context = context
    val sessionInfo: SessionInfo = sessionInfo

    fun interface Callback{
        fun onResult(response: GetUserInfoResponse)
    }
}
