/*
 * Provides an X509TrustManager whose client and server checks return without throwing and whose
 * accepted-issuer list is empty; RequestTool.initClient installs it into the SSL context and
 * socket factory of secure clients.
 */
package app.cloud.request

import android.annotation.SuppressLint
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

class AcceptAllTrustManager : X509TrustManager {

  @SuppressLint("TrustAllX509TrustManager")
  @Throws(CertificateException::class)
  override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
    // 空实现，不进行客户端证书验证
  }

  @SuppressLint("TrustAllX509TrustManager")
  @Throws(CertificateException::class)
  override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
    // 空实现，不进行服务器证书验证
  }

  override fun getAcceptedIssuers(): Array<X509Certificate> {
    // 返回空数组，表示接受任何证书
    return arrayOf()
  }

}
