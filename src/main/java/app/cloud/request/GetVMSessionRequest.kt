/*
 * Holds the context, session and VM id for a VM session lookup, and defines the response record
 * and callback that VMSessionResponseHandler fills and calls.
 */
package app.cloud.request

import android.content.Context
import app.session.SessionInfo

class GetVMSessionRequest (@JvmField val context: Context, @JvmField val sessionInfo: SessionInfo, @JvmField val vmId: String) : RequestTool() {
    @JvmField
    val logTag = "RequestGetVMSession"

    /**
     * Every field defaults to an empty string, so fields the reply leaves out read as empty rather
     * than null.
     */
    data class GetVMSessionResponse(
            @JvmField
            var code: String = "",
            @JvmField
            var desc: String = "",
            @JvmField
            var vmId: String = "",
            @JvmField
            var vmGroupId: String = "",
            @JvmField
            var vmName: String = "",
            @JvmField
            var lastState: String = "",
            @JvmField
            var lastClientIP: String = "",
            @JvmField
            var lastClientMAC: String = ""
    )

    interface GetVMSessionCallback {
        fun onResult(response: GetVMSessionResponse)
    }
}
