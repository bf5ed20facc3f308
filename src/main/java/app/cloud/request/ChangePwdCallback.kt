/*
 * Turns the Retrofit reply to a password-change request into a ChangePwdResponse and passes it to
 * the listener's onResult once per call. A failed request yields TR01 with the network-error text.
 * A reply is parsed for its Code and Desc elements, starting from TR02 with the parser-error text.
 */
package app.cloud.request

import android.util.Log
import android.util.Xml
import com.ralbenia.elcloud.`as`.data.R
import java.io.ByteArrayInputStream
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePwdCallback (
        private val repository: ChangePwdRequest,
        private val listener: ChangePwdRequest.ChangePwdListener
) : Callback<String> {

    /**
     * No body exists here, so the error result is built directly and parsing is skipped.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        Log.e(repository.tag, "onFailure: response = $t")
        val errorResponse = ChangePwdRequest.ChangePwdResponse()
        errorResponse.code = "TR01"
        errorResponse.desc = repository.context.getString(R.string.network_error)
        listener.onResult(errorResponse)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val responseData = response.body()
        val xmlPullParser = Xml.newPullParser()
        val pwdChanged = ChangePwdRequest.ChangePwdResponse()
        // These defaults survive a null body or missing elements. For example, a body containing
        // only a Desc element with text x yields code TR02 and desc x.
        pwdChanged.code = "TR02"
        pwdChanged.desc = repository.context.getString(R.string.parser_error)
        responseData?.also {
            val byteArrayInputStream = ByteArrayInputStream(responseData.toByteArray())
            try {
                xmlPullParser.setInput(byteArrayInputStream, null)
                var eventType = xmlPullParser.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        val tagName = xmlPullParser.name
                        if (tagName == "Code")
                            // nextText leaves the parser on the end tag; if several Code or Desc
                            // elements appear, the last one read wins.
                            pwdChanged.code = xmlPullParser.nextText()
                        if (tagName == "Desc")
                            pwdChanged.desc = xmlPullParser.nextText()
                    }
                    eventType = xmlPullParser.next()
                }

            } catch (parserException: XmlPullParserException) {
                // Errors are only printed, and whatever was read before them is still delivered.
                parserException.printStackTrace()
            } catch (ioException: IOException) {
                ioException.printStackTrace()
            }
            Log.d(repository.tag, "parseResponse: responseData = $pwdChanged")
        }
        listener.onResult(pwdChanged)
    }
}
