package app.cloud.request

import android.content.Context
import app.session.SessionInfo

class RequestAuth(val context: Context, val sessionInfo: SessionInfo) : RequestTool() {

    val logTag = "RequestAuth"

    /**
     * Fields not filled by the parser stay empty strings, so callers see "" rather than null for
     * absent elements.
     */
    data class ClientAuthResponse(
        var code: String = "",
        var desc: String = "",
        var data: String = "",
        var domainName: String = "",
        var installPath: String = "",
        var adType: String = "",
        var front: String = "",
        var userId: String = ""
    )

    interface AuthCallback {
        fun onResult(response: ClientAuthResponse)
    }
}
