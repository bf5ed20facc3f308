package app.session

import android.graphics.drawable.BitmapDrawable
import app.log.ElringType
import app.session.listeners.DisplayInfo
import com.ralbenia.rdplib.LibFreeRDP

/**
 * RDP 접속에 필요한 기본 정보
 */
data class SessionState(
    @JvmField
    var userId: String,
    @JvmField
    var domain: String,
    @JvmField
    var userPwd: String,
    @JvmField
    var isUsedAGS: Boolean,    // AGS 사용 여부
    @JvmField
    var agsAddress: String,    // AGS 접속할 주소
    @JvmField
    var agsPort: Int,          // AGS 접속 포트

    @JvmField
    var instance: Long = -1,        // 세션 인스턴스 구분
    @JvmField
    var surface: BitmapDrawable? = null,
    @JvmField
    var uiEventListener: LibFreeRDP.SessionCallback? = null,
    @JvmField
    var chEventListener: LibFreeRDP.CustomChannelListener? = null,
    @JvmField
    var resizeX: Int = 0,
    @JvmField
    var resizeY: Int = 0,
    @JvmField
    val displayInfo: DisplayInfo = DisplayInfo(),

    @JvmField
    var resolutionType: Int = 100,
    @JvmField
    var controlMode: Int = 1,
    @JvmField
    var elringType: ElringType = ElringType.ELRING_NEWER,
    @JvmField
    var vmIp: String = "",
    @JvmField
    var vmPort: Int = 0,
    @JvmField
    var tokenId: String = "",
    @JvmField
    var localDiskMapping: Boolean = false,
    @JvmField
    var localUsbMapping: Boolean = false,

    @JvmField
    var shellCommand: String = ""
)
