/*
 * Handles the Retrofit reply to a VM status-change request. On success it parses the Code and Desc
 * elements and the VM element's VMStatus attribute into a VmStatusResponse, then passes it to the
 * listener's onResult. On failure it sets the VM back to the activity's last known status and
 * reports TR01 with the network-error text. Both paths cast the listener to
 * VmStatusChangeCallback, so that class must be the one passed in.
 */
package app.cloud.request

import android.util.Log
import android.util.Xml
import app.account.VmStatusChangeCallback
import app.log.ReleaseLogger
import com.ralbenia.elcloud.`as`.data.R
import java.io.ByteArrayInputStream
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VmStatusCallback(
        private val repository: VmStatusRequest,
        private val listener: VmStatusRequest.VmStatusListener
) : Callback<String> {

    /**
     * Reads the requested status, VM id and run flag from the listener before deciding how to
     * report.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        Log.e(repository.tag, "onFailure: response = $t")
        /**
         * code = TR01
         * 실패 케이스
         */
        val code = "TR01"
        val desc = repository.context.getString(R.string.network_error)
        val vmStatus = ""
        // The listener must be a VmStatusChangeCallback, or the cast throws ClassCastException.
        // It also supplies the requested status, the VM id and the run flag used below.
        val assign = (listener as VmStatusChangeCallback).activity
        val requestStatus = listener.requestStatus
        val vmId = listener.vmId
        val runVd = listener.runVd
        ReleaseLogger.logInfo("vmStatusResponse = $code")
        if (code == "TR00") {
            if (requestStatus != "1") {
                assign.setVmStatus(vmId,vmStatus)
            }
            assign.scheduleStatusPoll(vmId, requestStatus, runVd, 60 * 1000)
            return
        }
        // The VM's status is set back to the activity's lastVmStatus before the error is reported,
        // so the status shown does not reflect the change that failed.
        assign.setVmStatus(vmId ,assign.lastVmStatus)
        assign.handleVmResult("TR01", desc)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val responseData = response.body()
        val xmlPullParser = Xml.newPullParser()
        val statusResponse = VmStatusRequest.VmStatusResponse()
        // These defaults stay when the body is null or lacks Code/Desc; status stays "" unless a
        // VMStatus attribute is found.
        statusResponse.code = "TR02"
        statusResponse.desc = repository.context.getString(R.string.parser_error)
        responseData?.also {
            val byteArrayInputStream = ByteArrayInputStream(responseData.toByteArray())
            try {
                xmlPullParser.setInput(byteArrayInputStream, null)
                var eventType = xmlPullParser.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        val tagName = xmlPullParser.name
                        if (tagName == "Code")
                            statusResponse.code = xmlPullParser.nextText()
                        if (tagName == "Desc")
                            statusResponse.desc = xmlPullParser.nextText()
                        // Only the VMStatus attribute is used; with several VM elements, the last
                        // one read wins.
                        if (tagName == "VM") {
                            val count = xmlPullParser.attributeCount
                            for (index in 0 until count) {
                                when (xmlPullParser.getAttributeName(index)) {
                                    "VMStatus" ->
                                        statusResponse.status = xmlPullParser.getAttributeValue(index)
                                }
                            }
                        }
                    }
                    eventType = xmlPullParser.next()
                }

            } catch (parserException: XmlPullParserException) {
                // Errors are only printed. Values read before them are kept, and the listener is
                // still called.
                parserException.printStackTrace()
            } catch (ioException: IOException) {
                ioException.printStackTrace()
            }
            Log.d(repository.tag, "parseResponse: vmStatus = $statusResponse")
        }
        (listener as VmStatusChangeCallback).onResult(statusResponse)
    }
}
