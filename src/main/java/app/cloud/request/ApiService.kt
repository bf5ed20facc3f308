/*
 * Declares the Retrofit endpoints that the request classes call: form-encoded POSTs for client
 * info and authentication, and GETs for password change, server info, app icons and the vmService
 * commands. Each method returns an unexecuted Call, so the caller chooses enqueue or execute, and
 * the matching Callback reads the String or ResponseBody.
 */
package app.cloud.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

  @Headers("Content-Type: application/x-www-form-urlencoded")
  @POST("Auth/ClientInfo.aspx")
  fun postClientInfo(
    @Header("Content-Length") contentLength: String,
    @Body requestBody: String
  ): Call<String>

  /**
   * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
   * the base URL.
   */
  @GET("/down/appicon/{fileName}")
  fun getAppIcon(@Path("fileName") fileName: String): Call<ResponseBody>

  /**
   * 修改密碼
   */
  @GET("Auth/changePwd.aspx")
  fun changePassword(
    @Query("ClientType") clientType: String,
    @Query("AuthVersion") authVersion: String,
    @Query(value = "UserID", encoded = true) userID: String,
    @Query(value = "UserPwd", encoded = true) currentPassword: String,
    @Query(value = "NewUserPwd", encoded = true) newPassword: String,
    @Query("OldPwdTF") oldPwdTF: String,
    @Query("Lang") lang: String,
    @Query(value = "Data", encoded = true) data: String
  ): Call<String>

  @Headers("Content-Type: application/x-www-form-urlencoded")
  @POST("Auth/ClientAuth.aspx")
  fun postClientAuth(
    @Header("Content-Length") contentLength: String,
    @Body requestBody: String
  ): Call<String>

  /**
   * Retrofit encodes Data and clientinfo itself here, unlike the encoded values in changePassword.
   */
  @GET("LBWeb/webservice/AppServerInfoEx.aspx")
  fun getAppServerInfo(
    @Query("ClientType") clientType: String,
    @Query("Data") data: String,
    @Query("clientinfo") clientInfo: String,
    @Query("Lang") lang: String,
    @Query("ServiceType") serviceType: String
  ): Call<String>

  @GET("dif2/vmService.aspx?CMD=ASSIGNVM")
  fun assignVm(
    @Query("ClientType") clientType: String,
    @Query("ClientLang") clientLang: String,
    @Query("UserID") userId: String,
    @Query("id") id: String,
    @Query("hostname") hostName: String,
    @Query("ModelName") modelName: String,
    @Query("ClientIp") clientIp: String,
    @Query("ClientMac") clientMac: String,
    @Query("TokenId") tokenId: String,
    @Query("ProtocolID") protocolID: String
  ): Call<String>

  @GET("dif2/vmService.aspx?CMD=GETVMSESSION")
  fun getVmSession(
    @Query("ClientType") clientType: String,
    @Query("ClientLang") clientLang: String,
    @Query("UserID") userId: String,
    @Query("id") id: String
  ): Call<String>

  @GET("dif2/vmService.aspx?CMD=CHGVMSTATUS")
  fun changeVmStatus(
    @Query("ClientType") clientType: String,
    @Query("ClientLang") clientLang: String,
    @Query("id") id: String,
    @Query("VMStatus") vmStatus: String
  ): Call<String>

  @GET("dif2/vmService.aspx?CMD=GETUSERINFO")
  fun getUserInfo(
    @Query("ClientType") clientType: String,
    @Query("ClientLang") clientLang: String,
    @Query("UserID") userId: String,
    @Query("ver") ver: String
  ): Call<String>

}
