/*
 * Parses the XML body of a VM session lookup into a GetVMSessionResponse and hands it to the
 * callback on both failure and success. A transport failure reports code TR01 with the network
 * error text. A received response starts as TR02 with the parser error text, which holds unless
 * the XML supplies Code and Desc elements. While reading the VM element's attributes it also adds
 * a SessionState for the requested VM id to the session's vmList when none exists, copying the
 * user and gateway settings from SessionInfo. Parse errors are only logged, and whatever was
 * filled before them is still delivered.
 */
package app.cloud.request

import android.util.Log
import android.util.Xml
import app.session.SessionState
import com.ralbenia.elcloud.`as`.data.R
import java.io.ByteArrayInputStream
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VMSessionResponseHandler(
        private val request: GetVMSessionRequest
        , private val callback: GetVMSessionRequest.GetVMSessionCallback
) : Callback<String> {
    override fun onFailure(call: Call<String>, t: Throwable) {
        Log.e(request.logTag, "onFailure: response = $t")

        val clientAuthInfo = GetVMSessionRequest.GetVMSessionResponse(
                code = "TR01"
                , desc = request.context.getString(R.string.network_error)
        )

        callback.onResult(clientAuthInfo)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val parser = Xml.newPullParser()

        var clientAuthInfo = GetVMSessionRequest.GetVMSessionResponse()

        // These defaults survive a null body or XML without Code and Desc elements.
        clientAuthInfo.code = "TR02"
        clientAuthInfo.desc = request.context.getString(R.string.parser_error)

        // A null body skips parsing entirely, so the callback receives TR02.
        val responseXml = response.body()

        if (responseXml != null) {
            val inputStream = ByteArrayInputStream(responseXml.toByteArray(Charsets.UTF_8))

            try {
                var eventType: Int

                // A null encoding lets the pull parser detect it from the document.
                parser.setInput(inputStream, null)
                eventType = parser.eventType

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_TAG -> {
                            val tagName = parser.name

                            // nextText returns the element text and moves the parser to its end
                            // tag.
                            if (tagName == "Code") clientAuthInfo.code = parser.nextText()
                            if (tagName == "Desc") clientAuthInfo.desc = parser.nextText()


                            if (tagName == "VM") {
                                // Attributes may come in any order, and names not listed below are
                                // ignored.
                                for (i in 0 until parser.attributeCount) {
                                    when (parser.getAttributeName(i)) {
                                        "VMID" -> {
                                            clientAuthInfo.vmId = parser.getAttributeValue(i)

                                            // The requested VM id always wins over the one reported by the server
                                            if (clientAuthInfo.vmId != request.vmId)
                                                clientAuthInfo.vmId = request.vmId

                                            // For example a server reporting VM "b" for a request
                                            // of "a" still stores "a", and an entry is created
                                            // under "a" only if one is not already there, so an
                                            // existing state is kept.
                                            if (request.sessionInfo.vmList[clientAuthInfo.vmId] == null) {
                                                request.sessionInfo.vmList[clientAuthInfo.vmId] = SessionState(
                                                        userId = request.sessionInfo.userId,
                                                        domain = request.sessionInfo.domain,
                                                        userPwd = request.sessionInfo.userPwd,
                                                        isUsedAGS = request.sessionInfo.isUsedAGS,
                                                        agsAddress = request.sessionInfo.agsAddress,
                                                        agsPort = request.sessionInfo.agsPort
                                                )
                                            }
                                        }
                                        "VMGroupID" -> clientAuthInfo.vmGroupId = parser.getAttributeValue(i)
                                        "VMName" -> clientAuthInfo.vmName = parser.getAttributeValue(i)
                                        "LastState" -> clientAuthInfo.lastState = parser.getAttributeValue(i)
                                        "LastClientIP" -> clientAuthInfo.lastClientIP = parser.getAttributeValue(i)
                                        "LastClientMAC" -> clientAuthInfo.lastClientMAC = parser.getAttributeValue(i)
                                    }
                                }
                            }
                        }
                    }

                    // The loop ends at END_DOCUMENT, so every element in the body is visited.
                    eventType = parser.next()
                }
            } catch (e: XmlPullParserException) {
                // Fields set before the error keep their values and are delivered below.
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            Log.d(request.logTag, "parseResponse: clientAuthInfo = $clientAuthInfo")
        }

        // Called exactly once per response, parsed or not.
        callback.onResult(clientAuthInfo)
    }
}
