/*
 * Builds request URLs and a shared OkHttpClient that logs full request and response bodies.
 * buildUrl stores the address that the secure client's hostname check compares against, so it has
 * to run before any HTTPS request. initClient has to run before getClient.
 */
package app.cloud.request

import android.util.Log
import java.security.SecureRandom
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

open class RequestTool {

  val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }

  lateinit var address: String

  private lateinit var client: OkHttpClient

  fun buildUrl(secure: Boolean, address: String, port: String, target: String): String {
    this.address = address

    val result = "${if (secure) "https://" else "http://"}$address:$port"

    return "$result/${target}"
  }

  fun initClient(secure: Boolean) {
    val clientBuilder = OkHttpClient.Builder()
    // 如果为 HTTPS 连接，就忽略掉所有的证书。
    if (secure) {
      // 创建一个不验证证书的信任管理器
      val trustAllCerts = arrayOf<TrustManager>(AcceptAllTrustManager())

      // 创建一个不验证证书的 SSL 套接字工厂
      val sslContext = SSLContext.getInstance("SSL").apply {
        init(null, trustAllCerts, SecureRandom())
      }

      // 配置 OkHttpClient
      clientBuilder.sslSocketFactory(
        sslContext.socketFactory,
        trustAllCerts[0] as X509TrustManager
      )
      clientBuilder.hostnameVerifier(object : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
          Log.d("RequestTool", "verify: hostname = $hostname")
          // Reads address at handshake time, so only a hostname exactly equal to the most recent
          // buildUrl address passes.
          return hostname == address
        }
      })
    }

    clientBuilder.interceptors().add(loggingInterceptor)

    client = clientBuilder.build()
  }

  /**
   * Throws UninitializedPropertyAccessException if initClient has not run.
   */
  fun getClient(): OkHttpClient {
    return client
  }

}
