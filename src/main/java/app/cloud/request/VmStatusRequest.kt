package app.cloud.request

import android.content.Context
import app.session.SessionInfo

class VmStatusRequest(
        @JvmField
        val context: Context,
        @JvmField val sessionInfo: SessionInfo
) : RequestTool(){

    @JvmField
    val tag = "RequestChangeVMStatus"

    /**
     * This interface declares nothing. VmStatusCallback casts the listener to VmStatusChangeCallback,
     * so any other implementation fails at that cast.
     */
    interface VmStatusListener {

    }

    /**
     * Result read from the Code and Desc elements and the VMStatus attribute of the VM element.
     */
    data class VmStatusResponse(
            @JvmField
            var code: String = "",
            @JvmField
            var desc: String = "",
            @JvmField
            var status: String = ""
    )
}
