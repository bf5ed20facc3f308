/*
 * Holds what AssignVmCallback needs to handle a VM assignment reply: the context for error
 * strings, the session info whose vmList it updates, and the requested vmId that replaces the
 * reply's VMID. AssignVMResponse carries the parsed reply as mutable strings. Its equality, hash
 * and text forms all cover the same twelve fields in the same order.
 */
package app.cloud.request

import android.content.Context
import app.session.SessionInfo

class AssignVmRequest(@JvmField val context: Context, @JvmField val sessionInfo: SessionInfo, @JvmField val vmId: String) : RequestTool() {
    /**
     * AssignVmCallback uses this as the log tag for both its failure log and its parse log.
     */
    @JvmField val requestName: String = "RequestGetUserInfo"

    /**
     * AssignVmCallback casts its listener to SessionLaunchListener before calling onEvent, so any
     * other implementation fails at that cast.
     */
    interface AssignVmListener {
        fun onEvent(response: AssignVMResponse)
    }

    /**
     * Every field defaults to an empty string and is set one at a time during parsing, so a field
     * absent from the reply stays empty. The callback presets code and desc to TR02 and the
     * parser-error text.
     */
    class AssignVMResponse
    (@JvmField var code: String = "", @JvmField var desc: String = "", @JvmField var hostName: String = "", @JvmField var vmId: String = "", @JvmField var vmGroupId: String = "",
     @JvmField var vmIp: String = "", @JvmField var vmPort: String = "", @JvmField var assignCode: String = "", @JvmField var tokenId: String = "", @JvmField var lastState: String = "",
     @JvmField var lastClientIp: String = "", @JvmField var lastClientMac: String = "") {

        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true

            // Any other type, or null, falls through to false.
            if (other is AssignVMResponse) {
                return (code == other.code &&
                        desc == other.desc &&
                        hostName == other.hostName &&
                        vmId == other.vmId &&
                        vmGroupId == other.vmGroupId &&
                        vmIp == other.vmIp &&
                        vmPort == other.vmPort &&
                        assignCode == other.assignCode &&
                        tokenId == other.tokenId &&
                        lastState == other.lastState &&
                        lastClientIp == other.lastClientIp &&
                        lastClientMac == other.lastClientMac
                        )
            }

            return false
        }

        override fun hashCode(): Int {
            // Folds the twelve fields that equals compares, each step multiplying by 31, so equal
            // responses get equal hashes. Changing a field after the object is used as a hash key
            // changes its hash.
            var result = code.hashCode()
            result = 31 * result + desc.hashCode()
            result = 31 * result + hostName.hashCode()
            result = 31 * result + vmId.hashCode()
            result = 31 * result + vmGroupId.hashCode()
            result = 31 * result + vmIp.hashCode()
            result = 31 * result + vmPort.hashCode()
            result = 31 * result + assignCode.hashCode()
            result = 31 * result + tokenId.hashCode()
            result = 31 * result + lastState.hashCode()
            result = 31 * result + lastClientIp.hashCode()
            result = 31 * result + lastClientMac.hashCode()
            return result
        }

        override fun toString(): String {
            val sb = StringBuilder()
            // Some labels differ in case from the field names, e.g. vmGroupID and vmIP. This text
            // is what the callback's parseResponse debug log prints.
            sb.append("AssignVMResponse(code=").append(code)
            sb.append(", desc=").append(desc)
            sb.append(", hostName=").append(hostName)
            sb.append(", vmId=").append(vmId)
            sb.append(", vmGroupID=").append(vmGroupId)
            sb.append(", vmIP=").append(vmIp)
            sb.append(", vmPort=").append(vmPort)
            sb.append(", assignCode=").append(assignCode)
            sb.append(", tokenID=").append(tokenId)
            sb.append(", lastState=").append(lastState)
            sb.append(", lastClientIP=").append(lastClientIp)
            sb.append(", lastClientMAC=").append(lastClientMac)
            sb.append(")")

            return sb.toString()
        }
    }
}
