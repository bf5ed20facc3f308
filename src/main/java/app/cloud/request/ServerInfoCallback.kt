/*
 * Turns the XML reply of a server-info request into an NLBInfo for the caller's NLBCallback,
 * reporting once per callback invocation. When a body arrives, it seeds a fresh SessionState from
 * the session info and copies IP and Port into it while parsing. It then maps the Result code: N
 * and O succeed and set the session type, and everything else is rewritten to TR02 with an error
 * text. Network failures report TR01 instead.
 */
package app.cloud.request

import android.util.Log
import android.util.Xml
import app.cloud.request.NLBRequest.NLBCallback
import app.cloud.request.NLBRequest.NLBInfo
import app.log.ReleaseLogger
import app.session.SessionState
import com.ralbenia.elcloud.`as`.data.R
import java.io.ByteArrayInputStream
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServerInfoCallback(private val service: NLBRequest, private val callback: NLBCallback) : Callback<String> {

  override fun onFailure(call: Call<String>, t: Throwable) {
    Log.e(service.logTag, "onFailure: response = $t")
    callback.onResult(NLBInfo().also {
      it.result = "TR01"
      it.desc = service.context.getString(R.string.network_error)
    })
  }

  override fun onResponse(call: Call<String>, response: Response<String>) {
    // body() is null for unsuccessful HTTP responses, which then report the TR02 parser-error
    // default unchanged.
    val xml = response.body()
    val xmlPullParser = Xml.newPullParser()
    val result = NLBInfo().apply {
      this.result = "TR02"
      this.desc = service.context.getString(R.string.parser_error)
    }
    if (xml != null) {
      with(service.sessionInfo) {
        // Replaced before parsing so that the IP and Port handlers below write into this new state
        // rather than an older one.
        service.sessionInfo.appSessionState =
          SessionState(userId, domain, userPwd, isUsedAGS, agsAddress, agsPort)
      }
      val inputStream = ByteArrayInputStream(xml.toByteArray())
      try {
        xmlPullParser.setInput(inputStream, null)
        var eventType = xmlPullParser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
          if (eventType == XmlPullParser.START_TAG) {
            val startTag = xmlPullParser.name
            ReleaseLogger.logInfo("startTag = $startTag")

            // nextText reads the element's text; if a tag repeats, its last value wins.
            if (startTag == "Result") {
              result.result = xmlPullParser.nextText()
            }
            if (startTag == "Desc") {
              result.desc = xmlPullParser.nextText()
            }
            if (startTag == "IP") {
              result.ip = xmlPullParser.nextText().also {
                service.sessionInfo.appSessionState?.vmIp = it
              }
            }
            if (startTag == "Port") {
              // A non-numeric port such as "abc" becomes 0 and is still copied into the session
              // state.
              result.port = try {
                xmlPullParser.nextText().toInt()
              } catch (e: NumberFormatException) {
                0
              }.also {
                service.sessionInfo.appSessionState?.vmPort = it
              }
            }
            if (startTag == "DetailSequence") {
              result.detailSequence = try {
                xmlPullParser.nextText().toInt()
              } catch (e: NumberFormatException) {
                0
              }
            }
          }
          eventType = xmlPullParser.next()
        }

        // R is marked successful here but reset in the rejection branch below, so only N and O end
        // successful.
        if ("N".equals(result.result, ignoreCase = true) ||
          "O".equals(result.result, ignoreCase = true) ||
          "R".equals(result.result, ignoreCase = true)
        ) {
          result.isSuccess = true
        }

        if ("N".equals(result.result, ignoreCase = true)) {
          service.sessionInfo.sessionType = 100
        } else if ("O".equals(result.result, ignoreCase = true)) {
          service.sessionInfo.sessionType = 101
        } else {
          // A missing Result element leaves the default TR02, which lands here and gets the E_004
          // text.
          val rejected = "R".equals(result.result, ignoreCase = true)
          result.isSuccess = false
          result.result = "TR02"
          if (rejected) {
            result.desc = service.context.getString(R.string.E_101)
          } else {
            result.desc = service.context.getString(R.string.E_004)
          }
          // Any other result skips the session command and the result log
          callback.onResult(result)
          return
        }

        service.sessionInfo.appSessionState?.apply {
          // For example installPath C:\App and userId u1 give C:\App\mobile\ASMobile.exe -u u1
          // followed by the fixed flags and the app version.
          shellCommand = "${service.sessionInfo.installPath}\\mobile\\ASMobile.exe -u ${service.sessionInfo.userId} -os android -appmode -v \"as4andorid ${
            DeviceInfo.getAppVersionWithBuild(
              service.context
            )
          }\""
        }
      } catch (e: XmlPullParserException) {
        // A parse error skips the Result mapping, so the callback gets whatever fields were read
        // before the error.
        e.printStackTrace()
      } catch (e: IOException) {
        e.printStackTrace()
      }

      ReleaseLogger.logInfo("result = $result")
    }
    callback.onResult(result)
  }
}
