/*
 * Turns the XML body of an authentication call into a RequestAuth.ClientAuthResponse and passes it
 * to the given AuthCallback. onResponse starts from a default error result coded TR02 with a
 * parser-error message. It then overwrites fields with the text of each matching element as the
 * pull parser walks the document, and also copies DomainName and InstallPath into the request's
 * sessionInfo. onFailure instead builds a TR01 result with a network-error message. Both paths
 * call onResult once.
 */
package app.cloud.request

import android.util.Log
import android.util.Xml
import app.log.ProductType
import com.ralbenia.elcloud.`as`.data.R
import java.io.ByteArrayInputStream
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthResponseParser(
            val authRequest: RequestAuth,
            val callback: RequestAuth.AuthCallback
        ) : Callback<String> {

        override fun onResponse(call: Call<String>, response: Response<String>) {
            val content = response.body()
            val parser = Xml.newPullParser()
            // These defaults survive when the body is null or has no Code or Desc element, so an
            // empty reply reports TR02.
            val clientAuthInfo = RequestAuth.ClientAuthResponse().apply {
                code = "TR02"
                desc = authRequest.context.getString(R.string.parser_error)
            }

            if (content != null) {
                // The string is encoded with Kotlin's default UTF-8, and the null encoding passed
                // to setInput lets the parser detect it itself.
                val inputStream = ByteArrayInputStream(content.toByteArray())
                try {
                    parser.setInput(inputStream, null)
                    var eventType = parser.eventType
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            val nodeName = parser.name
                            // Tags are matched by exact, case-sensitive name at any depth;
                            // nextText leaves the parser on the end tag, which the next() below
                            // then steps past.
                            if (nodeName == "Code") clientAuthInfo.code = parser.nextText()
                            if (nodeName == "Desc") clientAuthInfo.desc = parser.nextText()
                            if (nodeName == "Data") clientAuthInfo.data = parser.nextText()
                            if (nodeName == "DomainName") {
                                clientAuthInfo.domainName = parser.nextText()
                                // The shared session is updated as soon as the element is read, so
                                // the domain sticks even if a later parse error occurs.
                                authRequest.sessionInfo.domain = clientAuthInfo.domainName
                            }
                            if (nodeName == "InstallPath") {
                                clientAuthInfo.installPath = parser.nextText()
                                authRequest.sessionInfo.installPath = clientAuthInfo.installPath
                            }
                            if (nodeName == "ADType") clientAuthInfo.adType = parser.nextText()
                            if (nodeName == "Front") clientAuthInfo.front = parser.nextText()
                            if (nodeName == "UserId") clientAuthInfo.userId = parser.nextText()
                        }
                        eventType = parser.next()
                    }
                } catch (e: XmlPullParserException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                Log.d(authRequest.logTag, "parseResponse: clientAuthInfo = $clientAuthInfo")
                // For this product type the session's own user id replaces the one from the response
                if (authRequest.sessionInfo.productType == ProductType.PRODUCT_TYPE_ASTATION) {
                    clientAuthInfo.userId = authRequest.sessionInfo.userId
                }
            }

            // Reached on every response, whether or not parsing succeeded.
            callback.onResult(clientAuthInfo)
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
            Log.e(authRequest.logTag, "onFailure: response = $t")
            val clientAuthInfo = RequestAuth.ClientAuthResponse().apply {
                code = "TR01"
                desc = authRequest.context.getString(R.string.network_error)
            }
            callback.onResult(clientAuthInfo)
        }
    }
