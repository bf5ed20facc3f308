package app.gesture;

/**
 * Interfaces for gesture event listeners.
 */
public interface GestureEventListener
{

}
