package app.cloud.request

import android.util.Log
import android.util.Xml
import app.account.VmStatusCallback2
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

    override fun onFailure(call: Call<String>, t: Throwable) {
        Log.e(repository.tag, "onFailure: response = $t")
        /**
         * code = TR01
         * 실패 케이스
         */
        var code = "TR01"
        var desc = ""
        var vmStatus = ""
        desc = repository.context.getString(R.string.network_error)
        // The listener must be a VmStatusCallback2, or the cast throws ClassCastException. It also
        // supplies the VM id, name and retry flag used below.
        val assign = (listener as VmStatusCallback2).activity
        val vmId = listener.vmId
        val vmName = listener.vmName
        val isRetry = listener.isRetry
        ReleaseLogger.logInfo("vmStatusResponse = $code")
        if (code == "TR00") {
            if (vmId != "1") {
                assign.setVmStatus(vmName,vmStatus)
            }
            assign.scheduleStatusPoll(vmName, vmId, isRetry, 60 * 1000)
            return
        }
        // On a network failure, the VM's last known status is restored before TR01 is reported
        // with the network error text.
        assign.setVmStatus(vmName ,assign.lastVmStatus)
        assign.handleVmResult("TR01", desc)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val responseData = response.body()
        val xmlPullParser = Xml.newPullParser()
        val statusResponse = VmStatusRequest.VmStatusResponse()
        // The defaults give TR02 with the parser error text. The status stays empty when there is
        // no VM element or it carries no VMStatus attribute.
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
                        if (tagName == "VM") {
                            val count = xmlPullParser.attributeCount
                            // Only VMStatus is read and every other attribute is ignored. If
                            // several VM elements appear, the last one's status wins.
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
                // Errors are only logged. Whatever was parsed before the error is still passed to
                // the listener.
                parserException.printStackTrace()
            } catch (ioException: IOException) {
                ioException.printStackTrace()
            }
            Log.d(repository.tag, "parseResponse: vmStatus = $statusResponse")
        }
        (listener as VmStatusCallback2).onResult(statusResponse)
    }
}
