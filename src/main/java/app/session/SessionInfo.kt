package app.session

import app.log.ProductType
import app.cloud.request.ClientInfoRequest

/**
 * RDP 접속에 필요한 기본 정보
 */
data class SessionInfo(
    @JvmField
    val isSSL: Boolean,
    @JvmField
    val address: String,
    @JvmField
    val port: Int,
    @JvmField
    var userId: String,
    @JvmField
    var userPwd: String,
    @JvmField
    var productType: ProductType,
    @JvmField
    var hostName: String = "",
    @JvmField
    var domain: String = "",
    @JvmField
    var isUsedAGS: Boolean = false,
    @JvmField
    var agsAddress: String = "",
    @JvmField
    var agsPort: Int = 0,
    @JvmField
    var passwordMin: String = "",
    @JvmField
    var passwordMax: String = "",
    @JvmField
    var passwordLimit: String = "",
    @JvmField
    var installPath: String = "",
    @JvmField
    var logSequence: String = "",
    @JvmField
    var userTag: MutableMap<String, String> = linkedMapOf(),
    @JvmField
    var vmList: MutableMap<String, SessionState> = linkedMapOf(),
    @JvmField
    var applicationInfo: ClientInfoRequest.ApplicationInfo = ClientInfoRequest.ApplicationInfo(),
    @JvmField
    var appSessionState: SessionState? = null,
    @JvmField
    var sessionType: Int = -1
)
