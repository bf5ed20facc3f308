package app.log

import android.os.Binder
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Simple logging facility.
 *
 * Allows for fast enable/disable of logging
 */
object FileLog {

  @JvmField
  var enabled = false

  @JvmField
  val logger: Logger = Logger.getLogger(FileLog::class.simpleName!!)

  /** The rotating log file pattern, set when the file logger is set up. */
  @JvmField
  var saveFileName = ""

  @JvmField
  var tagPrefix = ""

  /**
   * Logs the message when logging is enabled.
   *
   * @param priority log level, see [android.util.Log]
   * @param tag log tag
   * @param msg log message
   */
  fun log(priority: Int, tag: String, msg: String) {
    // This check runs before any formatting, so disabled logging never builds the message string.
    if (!enabled) {
      return
    }

    // Priorities that don't match are shown as "V".
    val level = when (priority) {
      android.util.Log.ASSERT -> "A"
      android.util.Log.DEBUG -> "D"
      android.util.Log.ERROR -> "E"
      android.util.Log.INFO -> "I"
      android.util.Log.WARN -> "W"
      android.util.Log.VERBOSE -> "V"
      else -> "V"
    }

    // Every message is logged at INFO; the leading letter carries the severity instead.
    logger.log(
      Level.INFO,
      String.format(
        Locale.getDefault(),
        "$level/%s(%d): %s\n",
        tag,
        Binder.getCallingPid(),
        msg
      )
    )
  }
}
