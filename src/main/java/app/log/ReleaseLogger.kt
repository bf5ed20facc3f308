/*
 * Writes release-build log lines to both logcat and FileLog, each prefixed with the source
 * location of the code that asked for the log. The level-named methods read the current thread's
 * stack trace through getCallerLocation, take the frame a fixed number of steps up, and pass
 * message and location to printLog for formatting. logForObject and logWithStackDepth read the
 * trace themselves at their own fixed indices. The reported frame therefore depends on exactly how
 * many calls sit between the public method and the trace capture.
 */
package app.log

import android.util.Log

class ReleaseLogger {
    companion object {
        @JvmStatic
        fun logDebug(strLog: String) {
            // Building the location from inside this method keeps getCallerLocation exactly one
            // frame below it, which its fixed index relies on; the other level methods do the
            // same.
            printLog(Log.DEBUG, strLog, getCallerLocation())
        }

        @JvmStatic
        fun logError(strLog: String) {
            printLog(Log.ERROR, strLog, getCallerLocation())
        }

        @JvmStatic
        fun logForObject(curObj: Any, strLog: String) {
            val classObj = curObj.javaClass.name
            val thisThread = Thread.currentThread()
            val steArray = thisThread.stackTrace

            // 3 caller method: called directly, with no helper layer such as getCallerLocation
            val location: String
            // Index 3 depends on how many frames sit between the trace capture and the caller.
            // Adding a call layer in between shifts which frame is reported.
            val callerClass = steArray[3].className
            // Keeps the text after the last dot, so "app.ui.MainView" gives "MainView"; a name
            // with no dot makes lastIndexOf return -1, so substring(0) keeps it whole.
            val callerName = callerClass.substring(callerClass.lastIndexOf(".") + 1)
            val callerMethod = steArray[3].methodName
            val callerLine = steArray[3].lineNumber
            val dumpMsg: String

            val isContainSameClassName = callerClass == classObj
            val objName = classObj.substring(classObj.lastIndexOf(".") + 1)
            location = if (callerLine != 0 && callerMethod != null) {
                if (isContainSameClassName) {
                    "$callerName[ $callerLine ] $callerMethod() "
                } else {
                    "$objName / $callerName[ $callerLine ] $callerMethod() "
                }
            } else {
                "$objName[ ? ] ?() "
            }
            if (strLog.isEmpty()) dumpMsg = location else dumpMsg = "$location►►►► $strLog"

            // This method always logs at ERROR level, whatever the message, and formats the text
            // itself instead of going through printLog.
            println(Log.ERROR, dumpMsg)
            FileLog.log(Log.ERROR, "XLog_Rel", dumpMsg)
        }

        @JvmStatic
        fun logInfo(strLog: String) {
            printLog(Log.INFO, strLog, getCallerLocation())
        }

        @JvmStatic
        fun logVerbose(strLog: String) {
            printLog(Log.VERBOSE, strLog, getCallerLocation())
        }

        @JvmStatic
        fun logWarn(strLog: String) {
            printLog(Log.WARN, strLog, getCallerLocation())
        }

        @JvmStatic
        fun logStackTrace(depth: Int, strLog: String) {
            logWithStackDepth(Log.INFO, depth, strLog)
        }

        @JvmStatic
        fun logWithStackDepth(level: Int, depth: Int, strLog: String) {
            val thisThread = Thread.currentThread()
            val steArray = thisThread.stackTrace

            // 4 caller method
            val location: String
            // Entered through logStackTrace, index 4 names the caller of logStackTrace; a direct
            // call to logWithStackDepth has one frame fewer, so index 4 then names one frame
            // further up.
            val callerClass = steArray[4].className
            val callerName = callerClass.substring(callerClass.lastIndexOf(".") + 1)
            val callerMethod = steArray[4].methodName
            val callerLine = steArray[4].lineNumber
            val stackString: String
            if (depth > 0) {
                val stackLog = StringBuilder(strLog)
                var idx = 0
                // The listing walks the trace from index 0, so its first entries are the
                // trace-capture frames and this logger's own methods, and depth counts from there:
                // depth 3 lists only frames 0 to 2, and a depth past the trace length lists every
                // frame.
                for (element in steArray) {
                    val className = element.className
                    val frameClass = className.substring(className.lastIndexOf(".") + 1)
                    val method = element.methodName
                    val lineNumber = element.lineNumber
                    val isLogExisted = stackLog.isNotEmpty()
                    if (isLogExisted) {
                        stackLog.append("\n    ").append(frameClass).append(" [ ").append(lineNumber).append(" ] - ").append(method).append("()")
                    } else {
                        stackLog.append("    ").append(frameClass).append(" [ ").append(lineNumber).append(" ] - ").append(method).append("()")
                    }
                    idx++
                    if (idx >= depth) {
                        break
                    }
                }
                stackString = stackLog.toString()
            } else {
                // With a depth of 0 or less the message text is dropped, and printLog logs only
                // the location.
                stackString = ""
            }
            location = "$callerName[ $callerLine ] $callerMethod() "
            printLog(level, stackString, location)
        }

        /**
         * An empty strLog yields just the location. Otherwise the result looks like "Foo[ 12 ]
         * bar() ►►►► msg". Every message goes to both logcat and FileLog under the tag XLog_Rel.
         */
        private fun printLog(level: Int, strLog: String, location: String) {
            val dumpMsg: String
            if (strLog.isEmpty()) {
                dumpMsg = location
            } else {
                dumpMsg = "$location►►►► $strLog"
            }
            println(level, dumpMsg)
            FileLog.log(level, "XLog_Rel", dumpMsg)
        }

        private fun println(level: Int, msg: String) {
            Log.println(level, "XLog_Rel", msg)
        }

        /**
         * Index 4 is counted past the trace-capture frames, this method and the public log method
         * that called it, so the location names that method's caller; a call from any other depth
         * reports a different frame.
         */
        private fun getCallerLocation(): String {
            val thisThread = Thread.currentThread()
            val steArray = thisThread.stackTrace

            // 4 caller method
            val callerClass = steArray[4].className
            val callerName = callerClass.substring(callerClass.lastIndexOf(".") + 1)
            val callerMethod = steArray[4].methodName
            val callerLine = steArray[4].lineNumber
            return "$callerName[ $callerLine ] $callerMethod() "
        }
    }
}
