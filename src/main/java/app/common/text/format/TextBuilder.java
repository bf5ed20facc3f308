/*
 * Static helpers that build strings by chaining StringBuilder appends, plus helpers that prefix a
 * value and send it to ReleaseLogger at debug or error level. Builders are returned unfinished so
 * callers can keep appending, and appendAndBuild is the step that produces the String.
 */
package app.common.text.format;

import android.widget.TextView;

import app.log.ReleaseLogger;

/** Small string and log helpers. */
public final class TextBuilder {
    /**
     * The private constructor keeps the class to its static methods.
     */
    private TextBuilder() {
    }

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder concat(String text, Object value) {
        return new StringBuilder(text).append(value);
    }

    /**
     * Appends in argument order; for example, ("a=", 1, ", b=", 2, "") gives "a=1, b=2". A null
     * Object argument appends as "null".
     */
    public static StringBuilder concatAll(String a, Object b, String c, Object d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    /** The text of the view, or null for no view. */
    public static String textOf(TextView view) {
        return view == null ? null : view.getText().toString();
    }

    public static void logInt(String text, int value) {
        ReleaseLogger.logDebug(text + value);
    }

    public static void logValue(String text, int value) {
        ReleaseLogger.logDebug(text + value);
    }

    /**
     * The exception appears through its toString after one space, not as a stack trace.
     */
    public static void logException(String text, Exception e) {
        ReleaseLogger.logError(text + " " + e);
    }
}
