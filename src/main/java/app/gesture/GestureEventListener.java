/*
 * Declares the callbacks GestureHandler uses to pass each resolved gesture action on: taps, double
 * taps, zoom, pointer moves, drags, wheel, Alt, keyboard show or hide and menu requests, each
 * returning a boolean.
 */
package app.gesture;

import android.view.MotionEvent;

/**
 * Interfaces for gesture event listeners.
 */
public interface GestureEventListener
{
	boolean onDoubleTap(MotionEvent event);

	boolean onZoom(boolean out, MotionEvent event);

	boolean onZoomStart(MotionEvent event);

	boolean onZoomEnd(MotionEvent event);

	boolean onTap(int fingerNum, boolean longTap, MotionEvent event);

	boolean onRightSingleTap(MotionEvent event);

	boolean onMouseMove(MotionEvent event);

	boolean onMouseMoveStart(MotionEvent event);

	boolean onMouseMoveEnd(MotionEvent event);

	boolean onAlt(int direction);

	boolean onKeyboard(boolean show);

	/**
	 * Takes coordinates rather than an event; GestureHandler passes the first finger's start
	 * position recorded by trackDown.
	 */
	boolean onMouseDown(double x, double y);

	boolean onMouseDrag(MotionEvent event);

	boolean onMouseDragEnd(MotionEvent event);

	boolean onMouseWheel(MotionEvent event);

	boolean onMenuRequest();
}
