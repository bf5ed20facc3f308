package app.cloud.request

import android.content.Context
import app.session.SessionInfo

class ChangePwdRequest (
        @JvmField
        val context: Context,
        @JvmField val sessionInfo: SessionInfo
) : RequestTool() {

    @JvmField
    val tag = "RequestChangePwd"

    /**
     * Receives exactly one result per request, from either the failure or the success path of
     * ChangePwdCallback.
     */
    interface ChangePwdListener {
        fun onResult(result: ChangePwdResponse)
    }

    /**
     * Result of a password change, read from the Code and Desc elements of the XML reply.
     */
    data class ChangePwdResponse(
            @JvmField
            var code: String = "Unknown",
            @JvmField
            var desc: String = ""
    )

}
