package app.session

import app.log.ProductType
import app.cloud.request.ClientInfoRequest

/**
 * RDP 접속에 필요한 기본 정보
 */
data class SessionInfo(
    val isSSL: Boolean,
    val address: String,
    val port: Int,
    var userId: String,
    var userPwd: String,
    var productType: ProductType,
    var hostName: String = "",
    var domain: String = "",
    var isUsedAGS: Boolean = false,
    var agsAddress: String = "",
    var agsPort: Int = 0,
    var passwordMin: String = "",
    var passwordMax: String = "",
    var passwordLimit: String = "",
    var installPath: String = "",
    var logSequence: String = "",
    var userTag: MutableMap<String, String> = linkedMapOf(),
    var vmList: MutableMap<String, SessionState> = linkedMapOf(),
    var applicationInfo: ClientInfoRequest.ApplicationInfo = ClientInfoRequest.ApplicationInfo(),
    var appSessionState: SessionState? = null,
    var sessionType: Int = -1
)
