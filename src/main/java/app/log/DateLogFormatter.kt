/*
 * Formats a log record as the current time in the given date format, followed directly by its
 * message, reusing one Date instance.
 */
package app.log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.logging.Formatter
import java.util.logging.LogRecord

class DateLogFormatter constructor(private val date: Date, private val dateFormat: SimpleDateFormat) :
  Formatter() {

  override fun format(record: LogRecord?): String {
    date.time = System.currentTimeMillis()
    return dateFormat.format(date) + record?.message
  }
}
