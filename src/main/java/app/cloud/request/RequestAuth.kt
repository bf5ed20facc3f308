/*
 * Carries the context and session an authentication request works with, the response model that
 * AuthResponseParser fills, and the callback that receives it.
 */
package app.cloud.request

import android.content.Context
import app.session.SessionInfo

class RequestAuth(@JvmField val context: Context, @JvmField val sessionInfo: SessionInfo) : RequestTool() {

    @JvmField
    val logTag = "RequestAuth"

    /**
     * Every field defaults to an empty string; the parser sets code and desc itself before filling
     * the rest from XML.
     */
    data class ClientAuthResponse(
        @JvmField
        var code: String = "",
        @JvmField
        var desc: String = "",
        @JvmField
        var data: String = "",
        @JvmField
        var domainName: String = "",
        @JvmField
        var installPath: String = "",
        @JvmField
        var adType: String = "",
        @JvmField
        var front: String = "",
        @JvmField
        var userId: String = ""
    )

    interface AuthCallback {
        fun onResult(response: ClientAuthResponse)
    }
}
