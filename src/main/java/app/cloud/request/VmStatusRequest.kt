package app.cloud.request

import android.content.Context
import app.session.SessionInfo

class VmStatusRequest(
        val context: Context,
        val sessionInfo: SessionInfo
) : RequestTool(){

    val tag = "RequestChangeVMStatus"

    /**
     * This interface declares nothing. VmStatusCallback casts the listener to VmStatusCallback2,
     * so any other implementation fails at that cast.
     */
    interface VmStatusListener {

    }

    /**
     * Result read from the Code and Desc elements and the VMStatus attribute of the VM element.
     */
    data class VmStatusResponse(
            var code: String = "",
            var desc: String = "",
            var status: String = ""
    )
}
