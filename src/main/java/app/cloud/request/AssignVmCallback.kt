/*
 * Handles the Retrofit reply to a VM-assignment request. On success it parses the XML body into an
 * AssignVMResponse and hands it to the listener's onEvent. While reading the VM element's
 * attributes, it copies the IP, port and token into the session's VM map entry for the requested
 * VM. On failure it reports a network error through the listener's activity instead. The listener
 * must be a SessionLaunchListener. The repository supplies the context, the log tag, the requested
 * vmId and the shared sessionInfo.
 */
package app.cloud.request

import android.content.Intent
import android.util.Log
import android.util.Xml
import app.account.SessionLaunchListener
import app.log.ProductType
import app.session.SessionState
import com.ralbenia.elcloud.`as`.data.R
import com.ralbenia.rdplib.screen.SessionActivity
import java.io.ByteArrayInputStream
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssignVmCallback(
        private val repository: AssignVmRequest,
        private val listener: AssignVmRequest.AssignVmListener)
  : Callback<String> {

    /**
     * Retrofit calls this when the request could not complete. The result goes to the listener's
     * activity, not to onEvent.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        Log.e(repository.requestName, "onFailure: response = " + t)
        val vmId = ""
        val code = "TR01"
        val desc = repository.context.getString(R.string.network_error)
        // The listener must be a SessionLaunchListener, or this cast throws ClassCastException;
        // its activity receives the outcome.
        val assignCall = (listener as SessionLaunchListener).activity
        if (code == "TR00") {
            val intent = Intent(assignCall, SessionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("sessionInfo.userId", assignCall.accountInfo.host)
            intent.putExtra("sessionInfo.vmId", vmId)
            assignCall.startActivity(intent)
            val pd = assignCall.progressDialog
            pd?.let {
                it.dismiss()
                assignCall.progressDialog = null
            }
            return
        }
        // The failure reaches the activity as code TR01 with the localized network-error text.
        assignCall.handleVmResult("TR01", desc)
    }

    /**
     * Parses the body if there is one, then calls onEvent once, whether parsing succeeded, failed
     * or was skipped.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        // Retrofit gives a null body for unsuccessful HTTP statuses, so such replies skip parsing
        // and arrive as TR02.
        val responseData = response.body()
        val xmlPullParser = Xml.newPullParser()
        val assignVMResponse = AssignVmRequest.AssignVMResponse()
        // These defaults stay unless the XML overrides them. For example, a body with no Code
        // element reaches the listener as TR02 with the parser-error text.
        assignVMResponse.code = "TR02"
        assignVMResponse.desc = repository.context.getString(R.string.parser_error)
        responseData?.also {
            val byteArrayInputStream = ByteArrayInputStream(responseData.toByteArray())
            try {
                // A null encoding lets the parser detect it from the document; toByteArray encodes
                // the string as UTF-8.
                xmlPullParser.setInput(byteArrayInputStream, null)
                var eventType = xmlPullParser.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        val tagName = xmlPullParser.name
                        if (tagName == "Code")
                            // nextText consumes the element's text and leaves the parser on its
                            // end tag, so next() continues after it. A later Code element
                            // overwrites this one.
                            assignVMResponse.code = xmlPullParser.nextText()
                        if (tagName == "Desc")
                            assignVMResponse.desc = xmlPullParser.nextText()
                        // Attributes are read in document order, and the map updates below depend
                        // on that order.
                        if (tagName == "VM") {
                            val count = xmlPullParser.attributeCount
                            var i: Int = 0
                            while (i < count) {
                                val name = xmlPullParser.getAttributeName(i)
                                when (name) {
                                    "HostName" ->
                                        assignVMResponse.hostName = xmlPullParser.getAttributeValue(i)

                                    "VMGroupID" ->
                                        assignVMResponse.vmGroupId = xmlPullParser.getAttributeValue(i)

                                    "VMIP" -> {
                                        assignVMResponse.vmIp = xmlPullParser.getAttributeValue(i)
                                        // The map is looked up by vmId as it stands at this
                                        // moment. The IP reaches sessionInfo only if VMID came
                                        // earlier in the attribute list and an entry for that id
                                        // exists; otherwise only the response field is set.
                                        repository.sessionInfo.vmList[assignVMResponse.vmId]?.vmIp =
                                                assignVMResponse.vmIp
                                    }

                                    "VMPort" -> {
                                        assignVMResponse.vmPort= xmlPullParser.getAttributeValue(i)
                                        // Uses the same keying as VMIP; the entry stores the port
                                        // as an Int, parsed from the attribute string.
                                        repository.sessionInfo.vmList[assignVMResponse.vmId]?.vmPort =
                                                assignVMResponse.vmPort.toInt()
                                    }

                                    "VMID" -> {
                                        assignVMResponse.vmId = xmlPullParser.getAttributeValue(i)
                                        // the requested VM id wins over the one in the reply
                                        if (assignVMResponse.vmId != repository.vmId) {
                                            assignVMResponse.vmId = repository.vmId
                                        }
                                        // For ASTATION only, a SessionState built from the
                                        // session's credentials and AGS settings is added when
                                        // absent, so later TokenID, VMIP and VMPort attributes
                                        // have an entry to fill. For other products the entry must
                                        // already exist.
                                        if (repository.sessionInfo.productType == ProductType.PRODUCT_TYPE_ASTATION) {
                                            if (repository.sessionInfo.vmList[assignVMResponse.vmId] == null)
                                                repository.sessionInfo.vmList[assignVMResponse.vmId] =
                                                        SessionState(repository.sessionInfo.userId, repository.sessionInfo.domain,
                                                                repository.sessionInfo.userPwd, repository.sessionInfo.isUsedAGS,
                                                                repository.sessionInfo.agsAddress, repository.sessionInfo.agsPort)
                                        }
                                    }

                                    "TokenID" -> {
                                        // Copied into the requested VM's entry when one exists;
                                        // for example, vmId "7" with an entry in vmList gets this
                                        // token.
                                        assignVMResponse.tokenId = xmlPullParser.getAttributeValue(i)
                                        repository.sessionInfo.vmList[assignVMResponse.vmId]?.tokenId =
                                                assignVMResponse.tokenId
                                    }

                                    "AssignCode" ->
                                        assignVMResponse.assignCode = xmlPullParser.getAttributeValue(i)

                                    "LastState" ->
                                        assignVMResponse.lastState = xmlPullParser.getAttributeValue(i)

                                    "LastClientIP" ->
                                        assignVMResponse.lastClientIp = xmlPullParser.getAttributeValue(i)

                                    "LastClientMAC" ->
                                        assignVMResponse.lastClientMac = xmlPullParser.getAttributeValue(i)

                                }
                                // i advances for every attribute, so names not matched above are
                                // skipped.
                                i++
                            }
                        }
                    }
                    eventType = xmlPullParser.next()
                }

            } catch (parserException: XmlPullParserException) {
                // Parse and I/O errors are only printed. Fields read before the error stay set,
                // and the listener still receives the object.
                parserException.printStackTrace()
            } catch (ioException: IOException) {
                ioException.printStackTrace()
            }
            Log.d(repository.requestName, "parseResponse: clientAuthInfo = " + assignVMResponse)
        }
        (listener as SessionLaunchListener).onEvent(assignVMResponse)
    }
}
