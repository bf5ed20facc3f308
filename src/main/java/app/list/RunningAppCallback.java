/*
 * Empty callback type; the click listener casts it to SessionActivity.RunningAppHandler to reach
 * the activity.
 */
package app.list;

public interface RunningAppCallback {
}
