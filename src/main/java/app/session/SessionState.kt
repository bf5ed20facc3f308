package app.session

import android.graphics.drawable.BitmapDrawable
import app.log.ElringType
import app.session.listeners.DisplayInfo
import com.ralbenia.rdplib.LibFreeRDP

/**
 * RDP 접속에 필요한 기본 정보
 */
data class SessionState(
    var userId: String,
    var domain: String,
    var userPwd: String,
    var isUsedAGS: Boolean,    // AGS 사용 여부
    var agsAddress: String,    // AGS 접속할 주소
    var agsPort: Int,          // AGS 접속 포트

    var instance: Long = -1,        // 세션 인스턴스 구분
    var surface: BitmapDrawable? = null,
    var uiEventListener: LibFreeRDP.SessionCallback? = null,
    var chEventListener: LibFreeRDP.CustomChannelListener? = null,
    var resizeX: Int = 0,
    var resizeY: Int = 0,
    val displayInfo: DisplayInfo = DisplayInfo(),

    var resolutionType: Int = 100,
    var controlMode: Int = 1,
    var elringType: ElringType = ElringType.ELRING_NEWER,
    var vmIp: String = "",
    var vmPort: Int = 0,
    var tokenId: String = "",
    var localDiskMapping: Boolean = false,
    var localUsbMapping: Boolean = false,

    var shellCommand: String = ""
)
