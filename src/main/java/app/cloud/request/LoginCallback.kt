/*
 * Handles the result of a login client-info HTTP call. On failure the listener is cast to
 * MainCallback, and its activity gets the TR01 network error, a cleared title and a tab reset one
 * second later. On success the XML reply is walked with a pull parser. This fills a
 * ClientInfoResponse and writes domain, user id, user attributes, password limits, log sequence
 * and a prefixed password into the shared session info. AppGroup elements are passed to the
 * request's parseClientInfo, and the result, which defaults to TR02 with a parser error text, goes
 * to the listener's onResult.
 */
package app.cloud.request

import android.os.Handler
import android.util.Log
import android.util.Xml
import app.account.MainCallback
import app.account.ResetTabRunnable
import app.log.ProductType
import app.log.ReleaseLogger
import com.ralbenia.elcloud.`as`.data.R
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/*
 * retrofit2 callback - login
 */
class LoginCallback(private val login: ClientInfoRequest, private val callback: ClientInfoRequest.ClientInfoListener): Callback<String?>{
    /**
     * Unlike onResponse, this path never calls the listener's onResult; it drives the activity
     * directly.
     */
    override fun onFailure(call: Call<String?>, t: Throwable) {
        Log.e(login.logTag, "onFailure: response = $t")

        val code = "TR01"
        val msg = login.context.getString(R.string.network_error)

        val activity = (callback as MainCallback).activity

        // The shown user name is cleared to an empty string.
        activity.vmListViewModel.title.setValue("")
        activity.handleVmResult(code, msg)

        // Handler() binds to the looper of the thread running this callback, so the
        // ResetTabRunnable runs on that thread after 1000 ms.
        val handler = Handler()
        val runnable: Runnable = ResetTabRunnable(activity)
        handler.postDelayed(runnable, 1000)
    }

    override fun onResponse(call: Call<String?>, response: Response<String?>) {
        val responseString: String? = response.body()

        val parser = Xml.newPullParser()

        // Starts as a parse failure; the code stays TR02 if the body is null, has no Code element,
        // or parsing fails before Code is read.
        var result = ClientInfoRequest.ClientInfoResponse()
        result.code = "TR02"
        result.desc = login.context.getString(R.string.parser_error)

        if(responseString != null){
            val inputStream = responseString.byteInputStream()

            try{
                parser.setInput(inputStream, null)

                var eventType = parser.eventType
                while(eventType != XmlPullParser.END_DOCUMENT){
                    when(eventType){
                        XmlPullParser.START_TAG ->{
                            if(parser.name == "Code"){
                                result.code = parser.nextText()
                            }
                            if(parser.name == "Desc"){
                                result.desc = parser.nextText()
                            }
                            if(parser.name == "DomainName"){
                                login.sessionInfo.domain = parser.nextText()
                            }
                            if(parser.name == "User"){
                                for(i in 0 until parser.attributeCount){
                                    // Each User attribute is stored in userTag under its name, and
                                    // the ADType check under Front depends on the User element
                                    // coming earlier in the document.
                                    login.sessionInfo.userTag[parser.getAttributeName(i)] = parser.getAttributeValue(i)
                                    if(parser.getAttributeName(i).equals("UserID")){
                                        login.sessionInfo.userId = parser.getAttributeValue(i)
                                    }
                                    if(parser.getAttributeName(i).equals("UserName")){
                                        result.userName = parser.getAttributeValue(i)
                                    }
                                }
                            }
                            if(parser.name == "ValueLimit"){
                                for(i in 0 until parser.attributeCount){
                                    when(parser.getAttributeName(i)){
                                        "passwordMin"->{
                                            // Password limits are kept as strings in both the
                                            // result and the session info.
                                            result.passwordMin = parser.getAttributeValue(i)
                                            login.sessionInfo.passwordMin = parser.getAttributeValue(i)
                                        }
                                        "passwordMax"->{
                                            result.passwordMax = parser.getAttributeValue(i)
                                            login.sessionInfo.passwordMax = parser.getAttributeValue(i)
                                        }
                                        "passwordLimit"->{
                                            result.passwordLimit = parser.getAttributeValue(i)
                                            login.sessionInfo.passwordLimit = parser.getAttributeValue(i)
                                        }
                                    }
                                }
                            }
                            if(parser.name == "LogSequence"){
                                for(i in 0 until parser.attributeCount){
                                    if(parser.getAttributeName(i).equals("Sequence")){
                                        login.sessionInfo.logSequence = parser.getAttributeValue(i)
                                        ReleaseLogger.logInfo("sessionInfo.logSequence = " + login.sessionInfo.logSequence)
                                    }
                                }
                            }

                            if(parser.name == "Applications"){
                                for(i in 0 until parser.attributeCount){
                                    if(parser.getAttributeName(i).equals("AppGroupNumber")){
                                        result.applicationInfo.groupNumber = parser.getAttributeValue(i).toInt()
                                    }
                                }
                            }

                            if(parser.name == "AppGroup"){
                                login.parseClientInfo(parser, result)
                                // the parser has already been advanced, so re-check its current position
                                continue
                            }

                            if(parser.name == "Front"){

                                ReleaseLogger.logInfo("sessionInfo.userTag[ADType] = " + login.sessionInfo.userTag["ADType"])

                                // A missing ADType gives null, which the null-safe String equals
                                // treats as unequal, so Front is then skipped without reading its
                                // text.
                                if(login.sessionInfo.userTag["ADType"].equals("1")) {
                                    val frontPwd = parser.nextText()

                                    // prepend the front part to the password unless it is already contained
                                    val pwd = login.sessionInfo.userPwd
                                    // Example: userPwd "abc" with Front "X1" becomes "X1abc"; a
                                    // later login with the same Front finds "X1" already inside
                                    // and leaves the password unchanged.
                                    if(!pwd.contains(frontPwd)) {
                                        login.sessionInfo.userPwd = frontPwd + login.sessionInfo.userPwd
                                    }
                                }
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

            // Only for the ASTATION product type does the parsed application info replace the one
            // in the session info, and this also runs after a parse error.
            if(login.sessionInfo.productType == ProductType.PRODUCT_TYPE_ASTATION) {
                login.sessionInfo.applicationInfo = result.applicationInfo
            }

            ReleaseLogger.logInfo("result = $result")
        }

        // A null body skips parsing and logging, and the listener gets the TR02 default.
        callback.onResult(result)
    }
}
