/*
 * Logs a click as the view's simple class name and id, or "null" without a view.
 */
package app.log;

import android.view.View;

/** Logs which view was clicked. */
public final class ViewLogger {
    private ViewLogger() {
    }

    public static void logClick(View view) {
        ReleaseLogger.logDebug("click: " + (view == null ? "null" : view.getClass().getSimpleName() + "#" + view.getId()));
    }
}
