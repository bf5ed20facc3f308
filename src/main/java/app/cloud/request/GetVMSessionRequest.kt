package app.cloud.request

import android.content.Context
import app.session.SessionInfo

class GetVMSessionRequest (val context: Context, val sessionInfo: SessionInfo, val vmId: String) : RequestTool() {
    val logTag = "RequestGetVMSession"

    /**
     * Every field defaults to an empty string, so a response without a tag leaves that field
     * empty, never null.
     */
    data class GetVMSessionResponse(
            var code: String = "",
            var desc: String = "",
            var vmId: String = "",
            var vmGroupId: String = "",
            var vmName: String = "",
            var lastState: String = "",
            var lastClientIP: String = "",
            var lastClientMAC: String = ""
    )

    interface GetVMSessionCallback {
        fun onResult(response: GetVMSessionResponse)
    }
}
