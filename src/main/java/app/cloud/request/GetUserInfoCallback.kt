/*
 * Turns the result of a user-info HTTP call into a GetUserInfoResponse and hands it to the
 * caller's callback. A transport failure gives code TR01 with the network error text. A received
 * body is scanned with an XML pull parser for Code, Desc and VMInfo elements, and each VMInfo
 * becomes a VmInfo in the result list. While parsing, each VM id not yet in the request's session
 * info gets a new SessionState seeded from that session's credentials and gateway settings, so the
 * session info changes before the callback runs.
 */
package app.cloud.request

import android.util.Log
import android.util.Xml
import app.session.SessionState
import com.ralbenia.elcloud.`as`.data.R
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/*
 * retrofit2 callback
 */
class GetUserInfoCallback(private val request: GetUserInfoRequest, private val callback: GetUserInfoRequest.Callback): Callback<String?>{
    /**
     * Called when no HTTP response arrived; the callback still gets one onResult, with only a code
     * and a message and an empty VM list.
     */
    override fun onFailure(call: Call<String?>, t: Throwable) {
        Log.e(request.tag, "onFailure: response = $t")
        val response =  GetUserInfoRequest.GetUserInfoResponse()
        response.code = "TR01"
        response.desc = request.context.getString(R.string.network_error)

        callback.onResult(response)
    }

    override fun onResponse(call: Call<String?>, response: Response<String?>) {
        val responseString: String? = response.body()

        val parser = Xml.newPullParser()

        val result = GetUserInfoRequest.GetUserInfoResponse()
        // The result starts out as a parse failure, and its code stays TR02 if the body is null,
        // has no Code element, or parsing throws before a Code element is read.
        result.code = "TR02"

        result.desc = request.context.getString(R.string.parser_error)

        if(responseString != null){
            // The string is encoded as UTF-8 bytes; passing null as the encoding on the next line
            // lets the parser work out the encoding itself.
            val inputStream = responseString.byteInputStream()

            try{
                parser.setInput(inputStream, null)

                var eventType = parser.eventType
                while(eventType != XmlPullParser.END_DOCUMENT){
                    when(eventType){
                        XmlPullParser.START_TAG ->{
                            if(parser.name == "Code"){
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so the name checks below still see the same name and
                                // the loop's next() moves past it.
                                result.code = parser.nextText()
                            }
                            if(parser.name == "Desc"){
                                result.desc = parser.nextText()
                            }
                            if(parser.name == "VMInfo"){

                                val vmInfo = GetUserInfoRequest.VmInfo()
                                // Attributes are matched by name, so their order does not matter;
                                // unknown attributes are ignored and missing ones keep their
                                // empty-string defaults.
                                for(i in 0 until parser.attributeCount){
                                    when(parser.getAttributeName(i)){
                                        "HostId" ->{
                                            vmInfo.hostId = parser.getAttributeValue(i)
                                        }
                                        "VMName" ->{
                                            vmInfo.vmName = parser.getAttributeValue(i)
                                        }
                                        "AssignType" ->{
                                            vmInfo.assignType = parser.getAttributeValue(i)
                                        }
                                        "VMID" ->{
                                            vmInfo.vmId = parser.getAttributeValue(i)

                                            if(request.sessionInfo.vmList.get(vmInfo.vmId) == null){ //do not have vmId in SessionInfo's vmList yet
                                                // The new state copies user id, domain, password and
                                                // gateway fields from the shared session info; an
                                                // existing entry is left untouched, so repeated
                                                // calls keep the per-VM state.
                                                request.sessionInfo.vmList.put(vmInfo.vmId, SessionState(
                                                    userId = request.sessionInfo.userId,
                                                    domain = request.sessionInfo.domain,
                                                    userPwd = request.sessionInfo.userPwd,
                                                    isUsedAGS = request.sessionInfo.isUsedAGS,
                                                    agsAddress = request.sessionInfo.agsAddress,
                                                    agsPort = request.sessionInfo.agsPort))
                                            }
                                        }
                                        "DiskSizeMB" ->{
                                            vmInfo.diskSizeMB = parser.getAttributeValue(i)
                                        }
                                        "MemorySizeMB" ->{
                                            vmInfo.memorySizeMB = parser.getAttributeValue(i)
                                        }
                                        "VMOSName" ->{
                                            vmInfo.vmOSName = parser.getAttributeValue(i)
                                        }
                                        "VMStatus" ->{
                                            vmInfo.vmStatus = parser.getAttributeValue(i)
                                        }
                                    }
                                }

                                // A VMInfo element with no attributes still adds an entry whose
                                // fields are all empty.
                                result.vmList.add(vmInfo)
                            }
                        }
                    }

                    eventType = parser.next()
                }
            }catch(e: XmlPullParserException){
                e.printStackTrace()
            }catch(e: IOException){
                e.printStackTrace()
            }

            Log.d(request.tag, "parseResponse: clientAuthInfo = $result")
        }

        callback.onResult(result)
    }
}
