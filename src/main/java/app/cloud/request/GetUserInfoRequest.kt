/*
 * Holds the context and session info that GetUserInfoCallback reads and updates. It also defines
 * the data types that callback fills from the XML reply and the single-method callback through
 * which the parsed response is delivered.
 */
package app.cloud.request

import android.content.Context
import app.session.SessionInfo

class GetUserInfoRequest(context: Context, sessionInfo: SessionInfo): RequestTool() {

    data class GetUserInfoResponse(
        @JvmField
        var code: String = "",
        @JvmField
        var desc: String = "",
        @JvmField
        val   vmList: ArrayList<VmInfo> = arrayListOf()
    )

    /**
     * All VM fields keep the raw attribute strings, including memory and disk sizes, and default
     * to empty.
     */
    data class VmInfo(
        @JvmField
        var vmId: String = "",
        @JvmField
        var vmName: String = "",
        @JvmField
        var hostId: String = "",
        @JvmField
        var vmOSName: String = "",
        @JvmField
        var assignType: String = "",
        @JvmField
        var vmStatus: String = "",
        @JvmField
        var memorySizeMB: String = "",
        @JvmField
        var diskSizeMB: String = ""
    )

    @JvmField
    val tag = "RequestGetUserInfo"

    @JvmField
    val context : Context = context
    @JvmField
    val sessionInfo: SessionInfo = sessionInfo

    fun interface Callback{
        fun onResult(response: GetUserInfoResponse)
    }
}
