/*
 * Keeps an in-memory registry of sessions keyed by user id and sends HTTP requests to the server
 * of a registered user through Retrofit. Each request method looks up the session and returns
 * silently if there is none. It then wraps the session in a request object, initializes that
 * object's client for SSL or plain HTTP, and builds a service rooted at the session's address and
 * port. Finally it enqueues an asynchronous call whose callback receives the request and the
 * caller's listener. fetchFile first serves images from a per-address folder in external app
 * storage and downloads only on a miss. The settings setters write into the matching VM entry, or
 * else into the app session state.
 */
package app.log

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.util.DisplayMetrics
import app.cloud.request.ApiService
import app.cloud.request.AssignVmCallback
import app.cloud.request.ChangePwdCallback
import app.cloud.request.ChangePwdRequest
import app.cloud.request.ClientInfoRequest
import app.cloud.request.DeviceInfo
import app.cloud.request.GetUserInfoCallback
import app.cloud.request.GetUserInfoRequest
import app.cloud.request.GetVMSessionRequest
import app.cloud.request.ImageDownloadHandler
import app.cloud.request.ImageRequest
import app.cloud.request.LoginCallback
import app.cloud.request.AssignVmRequest
import app.cloud.request.VMSessionResponseHandler
import app.session.SessionInfo
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File
import java.io.FileInputStream
import java.net.URLEncoder
import java.util.LinkedHashMap

/**
 * A single process-wide instance, so the session map and listener are shared by every caller; no
 * synchronization is done here.
 */
object VmSessionManager {
  /**
   * Insertion-ordered map from user id to session; addSession writes it and getSession reads it.
   */
  @JvmField
  val sessions = LinkedHashMap<String, SessionInfo>()

  @JvmField
  var listener: Listener? = null

  fun addSession(
    isSsl: Boolean,
    address: String,
    port: Int,
    userId: String,
    userPwd: String,
    productType: ProductType,
    isUsedAGS: Boolean,
    agsAddress: String,
    agsPort: Int
  ) {
    // Removing first moves a re-added user to the end of the insertion order; a plain put would
    // keep the old position.
    if (null != sessions[userId]) sessions.remove(userId)

    // The password is stored as given and is later sent inside the client info payload.
    sessions[userId] = SessionInfo(
      isSsl,
      address,
      port,
      userId,
      userPwd,
      productType,
      isUsedAGS = isUsedAGS,
      agsAddress = agsAddress,
      agsPort = agsPort
    )
  }

  /**
   * Returns null for an unknown user, which turns every request method below into a no-op that
   * never calls its listener.
   */
  fun getSession(userId: String): SessionInfo? {
    return sessions[userId]
  }

  /**
   * Asks the server to assign vmId to the user; the outcome reaches assignVM through
   * AssignVmCallback.
   */
  fun assignVm(context: Context, userId: String, vmId: String, assignVM: AssignVmRequest.AssignVmListener) {
    val session = getSession(userId) ?: return

    AssignVmRequest(context, session, vmId).apply {
      // initClient runs before getClient so that Retrofit receives the client set up for this
      // session's SSL flag.
      initClient(sessionInfo.isSSL)

      val retrofitBuilder = Retrofit.Builder()
      // The base URL comes from the scheme flag, address and port with an empty path; the
      // ApiService method supplies the endpoint.
      retrofitBuilder.baseUrl(buildUrl(sessionInfo.isSSL, sessionInfo.address, sessionInfo.port.toString(), ""))
      retrofitBuilder.client(getClient())
      // The scalars converter lets calls exchange plain strings and primitives instead of parsed
      // objects.
      retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())

      // The user id is URL-encoded, so a@b becomes a%40b, while vmId is passed unencoded.
      retrofitBuilder.build().create(ApiService::class.java).assignVm(
        "android",
        DeviceInfo.getLocaleCode(this.context),
        URLEncoder.encode(sessionInfo.userId, "UTF-8"),
        this.vmId,
        "",
        Build.MODEL,
        DeviceInfo.getWifiIpAddress(this.context),
        DeviceInfo.getMacAddress(this.context),
        "",
        "2"
      ).enqueue(AssignVmCallback(this, assignVM))
    }
  }

  /**
   * Sends the current and new password for the user; ChangePwdCallback receives the request and
   * callback.
   */
  fun changePassword(
    context: Context,
    userId: String,
    nowUserPwd: String,
    newUserPwd: String,
    callback: ChangePwdRequest.ChangePwdListener
  ) {
    val session = getSession(userId) ?: return

    ChangePwdRequest(context, session).apply {
      initClient(sessionInfo.isSSL)

      val retrofitBuilder = Retrofit.Builder()
      retrofitBuilder.baseUrl(buildUrl(sessionInfo.isSSL, sessionInfo.address, sessionInfo.port.toString(), ""))
      retrofitBuilder.client(getClient())
      retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())

      // Besides the separate encoded fields, the last argument joins the encoded user id, current
      // password and new password with '|', for example u|old|new.
      retrofitBuilder.build().create(ApiService::class.java).changePassword(
        "android",
        "2",
        URLEncoder.encode(sessionInfo.userId, "UTF-8"),
        URLEncoder.encode(nowUserPwd, "UTF-8"),
        URLEncoder.encode(newUserPwd, "UTF-8"),
        "T",
        DeviceInfo.getLocaleCode(this.context),
        URLEncoder.encode(sessionInfo.userId, "UTF-8") + "|" +
          URLEncoder.encode(nowUserPwd, "UTF-8") + "|" +
          URLEncoder.encode(newUserPwd, "UTF-8")
      ).enqueue(ChangePwdCallback(this, callback))
    }
  }

  /**
   * Posts a form-style client description built by hand; LoginCallback receives the request and
   * the clientInfo listener.
   */
  fun reportClientInfo(context: Context, userId: String, clientInfo: ClientInfoRequest.ClientInfoListener) {
    val session = getSession(userId) ?: return
    // Sets the session's own userId to the lookup key, so the payload below carries the id the
    // caller used.
    session.userId = userId

    ClientInfoRequest(context, session).apply {
      initClient(sessionInfo.isSSL)

      val retrofitBuilder = Retrofit.Builder()
      retrofitBuilder.baseUrl(buildUrl(sessionInfo.isSSL, sessionInfo.address, sessionInfo.port.toString(), ""))
      retrofitBuilder.client(getClient())
      retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())
      val apiService = retrofitBuilder.build().create(ApiService::class.java)

      // The string is user|password|wifiIp|mac* and is encoded as a whole, so each '|' becomes
      // %7C, while URLEncoder leaves '*' unchanged.
      val userInfo = sessionInfo.userId + "|" + sessionInfo.userPwd + "|" +
        DeviceInfo.getWifiIpAddress(this.context) + "|" + DeviceInfo.getMacAddress(this.context) + "*"
      val deviceType = "ClientType=android&Data=" + URLEncoder.encode(userInfo, "utf-8")
      // clientInfo carries ip|mac*|deviceId encoded in the same way; the Lang value is appended
      // unencoded.
      val extraInfo = "&clientInfo=" + URLEncoder.encode(
        DeviceInfo.getWifiIpAddress(this.context) +
        "|" +
        DeviceInfo.getMacAddress(this.context) + "*|" + DeviceInfo.getDeviceId(this.context),
          "utf-8"
      ) +
        "&Lang=" + DeviceInfo.getLocaleCode(this.context)
      // The when is an exhaustive expression over ProductType, so a new enum value must get a code
      // here or this will not compile.
      val productType = when (sessionInfo.productType) {
        ProductType.PRODUCT_TYPE_ASTATION -> "&ProductType=AE"
        ProductType.PRODUCT_TYPE_DSTATION -> "&ProductType=DE"
        ProductType.PRODUCT_TYPE_ESTATION -> "&ProductType=EE"
      }
      val params = deviceType + extraInfo + productType
      // The length is the character count of params, which matches its byte length only while
      // every part is ASCII.
      val contentLength = params.length.toString()

      apiService.postClientInfo(contentLength, params).enqueue(LoginCallback(this, clientInfo))
    }
  }

  /**
   * Requests user details for the session's user; GetUserInfoCallback receives the request and the
   * getUserInfo callback.
   */
  fun getUserInfo(context: Context, userId: String, getUserInfo: GetUserInfoRequest.Callback) {
    val session = getSession(userId) ?: return

    GetUserInfoRequest(context, session).apply {
      initClient(sessionInfo.isSSL)

      val retrofitBuilder = Retrofit.Builder()
      retrofitBuilder.baseUrl(buildUrl(sessionInfo.isSSL, sessionInfo.address, sessionInfo.port.toString(), ""))
      retrofitBuilder.client(getClient())
      retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())

      retrofitBuilder.build().create(ApiService::class.java).getUserInfo(
        "android",
        DeviceInfo.getLocaleCode(this.context),
        URLEncoder.encode(sessionInfo.userId, "UTF-8"),
        "2"
      ).enqueue(GetUserInfoCallback(this, getUserInfo))
    }
  }

  /**
   * Requests session data for vmId; VMSessionResponseHandler receives the request and
   * getVMSession.
   */
  fun getVmSession(context: Context, userId: String, vmId: String, getVMSession: GetVMSessionRequest.GetVMSessionCallback) {
    val session = getSession(userId) ?: return

    GetVMSessionRequest(context, session, vmId).apply {
      initClient(sessionInfo.isSSL)

      val retrofitBuilder = Retrofit.Builder()
      retrofitBuilder.baseUrl(buildUrl(sessionInfo.isSSL, sessionInfo.address, sessionInfo.port.toString(), ""))
      retrofitBuilder.client(getClient())
      retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())

      retrofitBuilder.build().create(ApiService::class.java).getVmSession(
        "android",
        DeviceInfo.getLocaleCode(this.context),
        URLEncoder.encode(sessionInfo.userId, "UTF-8"),
        this.vmId
      ).enqueue(VMSessionResponseHandler(this, getVMSession))
    }
  }

  /**
   * Delivers the image from the local cache when present, otherwise downloads it.
   */
  fun fetchFile(context: Context, userId: String, fileName: String, callback: ImageRequest.ImageCallback) {
    val session = getSession(userId) ?: return

    ImageRequest(context, session, fileName).run {
      // An empty name returns the default image at once, without touching disk or network.
      if (this.fileName.isEmpty()) {
        callback.onResult(getDefaultImage(this.context))
        return
      }

      // Cached images live per server address under the Documents folder of app-specific external
      // storage.
      val destPath: String = this.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
          ?.absolutePath + "/" + this.sessionInfo.address

      val localPath = destPath + "/" + this.fileName
      val file = File(localPath)
      // Rejects names that resolve outside destPath; for example, ../x.png canonicalizes into the
      // parent folder and gets the default image.
      if (!isInsideDir(File(destPath), file)) {
        callback.onResult(getDefaultImage(this.context))
        return
      }
      ReleaseLogger.logInfo("localPath = $localPath")
      ReleaseLogger.logDebug("Is a file in local ? : ${file.exists()},size:${file.length()}")

      // Only a non-empty cached file counts as a hit; a zero-length file falls through to a new
      // download.
      if (file.exists() && file.length() > 0) {
        val options = BitmapFactory.Options().also {
          it.inSampleSize = 1
          it.inDensity = DisplayMetrics.DENSITY_MEDIUM
        }

        // decodeFile is tried first, and if it returns null the stream decode runs; its result,
        // which may also be null, is still passed to the callback.
        return@run callback.onResult(
          BitmapFactory.decodeFile(localPath) ?: FileInputStream(localPath).use {
            BitmapFactory.decodeStream(it)
          }
        )
      }

      // On a miss this request builds its own client, and unlike the other requests no scalars
      // converter is added.
      this.initClient(sessionInfo.isSSL)

      val retrofitBuilder = Retrofit.Builder()
      retrofitBuilder.baseUrl(buildUrl(sessionInfo.isSSL, sessionInfo.address, sessionInfo.port.toString(), ""))
      retrofitBuilder.client(getClient())

      // ImageDownloadHandler receives destPath and localPath, the same paths the cache check above
      // reads.
      retrofitBuilder.build().create(ApiService::class.java)
        .getAppIcon(this.fileName).enqueue(ImageDownloadHandler(this, callback, destPath, localPath))
    }
  }

  /**
   * Compares canonical paths, which resolve '..' and symbolic links. The added separator stops
   * /data/a from matching /data/ab, and the base folder itself does not count as inside.
   */
  private fun isInsideDir(baseDir: File, file: File): Boolean {
    val basePath = baseDir.canonicalPath
    val filePath = file.canonicalPath
    return filePath.startsWith(basePath + File.separator)
  }

  /**
   * A VM entry matching vmId takes priority and returns early. Only when there is none is the app
   * session state updated, and nothing changes if that is null too.
   */
  fun setElringType(userId: String, vmId: String, controlMode: Int, elringType: ElringType) {
    val session = getSession(userId) ?: return

    session.vmList[vmId]?.let {
      it.controlMode = controlMode
      it.elringType = elringType
      return
    }

    session.appSessionState?.run {
      this.controlMode = controlMode
      this.elringType = elringType
    }
  }

  /**
   * Uses the same VM-first order as setElringType. A matching VM must have displayInfo or !!
   * throws, while on the app session state a null displayInfo is skipped.
   */
  fun updateVmSettings(userId: String, vmId: String, resolutionType: Int, defaultWidth: Int, defaultHeight: Int) {
    val session = getSession(userId) ?: return

    session.vmList[vmId]?.let {
      it.resolutionType = resolutionType
      val displayInfo = it.displayInfo!!
      displayInfo.defaultWidth = defaultWidth
      displayInfo.defaultHeight = defaultHeight
      return
    }

    session.appSessionState?.run {
      this.resolutionType = resolutionType
      displayInfo?.defaultWidth = defaultWidth
      displayInfo?.defaultHeight = defaultHeight
    }
  }

  /**
   * Receives UI events for a VM id together with optional session options, returning a Boolean.
   */
  interface Listener {
    fun onUiEvent(context: Context, vmId: String, event: UiEvent, options: SessionOptions?): Boolean
  }

  /**
   * Connection lifecycle stages from starting to connect through reconnecting and disconnecting,
   * ending with UI_EVENT_FINISH_VD.
   */
  enum class UiEvent {
    UI_EVENT_START_CONNECT,
    UI_EVENT_CONNECT_SUCCESS,
    UI_EVENT_CONNECT_FAIL,
    UI_EVENT_AUTO_RECONNECTING,
    UI_EVENT_START_DISCONNECT,
    UI_EVENT_DISCONNECTED,
    UI_EVENT_FINISH_VD;
  }
}
