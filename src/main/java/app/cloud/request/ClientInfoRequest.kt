/*
 * Defines the model for a client-info reply: result code, password limits and a list of app
 * groups, each holding its apps. It also declares a listener interface for delivering that reply.
 * parseClientInfo must be called with the parser on an app group's start tag. It reads that tag's
 * attributes, collects each later AppInfo start tag into the group, and appends the group to the
 * response when it meets any other start tag or the end of the document.
 */
package app.cloud.request

import android.content.Context
import app.session.SessionInfo
import java.io.Serializable
import org.xmlpull.v1.XmlPullParser

class ClientInfoRequest(@JvmField val context: Context, @JvmField val sessionInfo: SessionInfo) : RequestTool() {

    @JvmField
    val logTag = "RequestClientInfo"

    /**
     * Fields are mutable so a parser can fill them in place; applicationInfo is a val, but its
     * group list is mutable.
     */
    data class ClientInfoResponse(
        @JvmField
        var code: String = "",
        @JvmField
        var desc: String = "",
        @JvmField
        var userName: String = "",
        @JvmField
        var passwordMin: String = "",
        @JvmField
        var passwordMax: String = "",
        @JvmField
        var passwordLimit: String = "",
        @JvmField
        val applicationInfo: ApplicationInfo = ApplicationInfo()
    )

    data class ApplicationInfo(
        @JvmField
        var groupNumber: Int = 0,
        @JvmField
        val appGroupList: ArrayList<AppGroup> = ArrayList<AppGroup>()
    )

    data class AppGroup(
        @JvmField
        var name: String = "",
        @JvmField
        var seq: Int = 0,
        @JvmField
        val appList: ArrayList<AppInfo> = ArrayList<AppInfo>()
    )

    data class AppInfo(
        @JvmField
        var code: Int = 0,
        @JvmField
        var appGroupSeq: Int = 0,
        @JvmField
        var groupName: String = "",
        @JvmField
        var name: String = "",
        @JvmField
        var path: String = "",
        @JvmField
        var param: String = "",
        @JvmField
        var workDir: String = "",
        @JvmField
        var iconPath: String = ""
    ) : Serializable

    // Reads one app group and its following AppInfo elements; stops at the first other start tag
    fun parseClientInfo(parser: XmlPullParser, response: ClientInfoResponse) {
        val appGroup = AppGroup()
        // Attributes are read from the current tag, which is why the parser has to be positioned
        // on the group's start tag.
        var count = parser.attributeCount

        for (i in 0 until count) {
            if (parser.getAttributeName(i) == "Name") appGroup.name = parser.getAttributeValue(i)
            if (parser.getAttributeName(i) == "nSeq") {
                // toInt throws NumberFormatException on a non-numeric nSeq, and this method does
                // not catch it.
                appGroup.seq = parser.getAttributeValue(i).toInt()
            }
        }

        // End tags and text events are skipped, so only start tags decide what happens.
        var event = parser.next()
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event != XmlPullParser.START_TAG) {
                event = parser.next()
                continue
            }
            val nodeName = parser.name
            when {
                nodeName == "AppInfo" -> {
                    val softInfo = AppInfo()
                    // Unrecognised attributes are ignored; Code and AppGroupSeqn must be integers,
                    // or toInt throws.
                    for (j in 0 until parser.attributeCount) {
                        val attrName = parser.getAttributeName(j)
                        if (attrName != null) {
                            when (attrName) {
                                "Code" -> softInfo.code = parser.getAttributeValue(j).toInt()
                                "Name" -> softInfo.name = parser.getAttributeValue(j)
                                "AppGroupSeqn" -> softInfo.appGroupSeq = parser.getAttributeValue(j).toInt()
                                "Path" -> softInfo.path = parser.getAttributeValue(j)
                                "Parameter" -> softInfo.param = parser.getAttributeValue(j)
                                "WorkDir" -> softInfo.workDir = parser.getAttributeValue(j)
                                "IconPath" -> softInfo.iconPath = parser.getAttributeValue(j)
                            }
                        }
                    }
                    // Each app records the name of the group it was read under, taken from the
                    // group's Name attribute.
                    softInfo.groupName = appGroup.name
                    appGroup.appList.add(softInfo)
                }
                else -> {
                    // Returns with the parser still on this other start tag, so the caller can
                    // handle it. Example: for Group, AppInfo, AppInfo, Group, the first call adds
                    // a group of two apps and stops on the second Group tag.
                    response.applicationInfo.appGroupList.add(appGroup)
                    return
                }
            }
            event = parser.next()
        }
        // Reached when the document ends after the group; the group is added even if it holds no
        // apps.
        response.applicationInfo.appGroupList.add(appGroup)
    }

    interface ClientInfoListener {
        fun onResult(response: ClientInfoResponse)
    }
}
