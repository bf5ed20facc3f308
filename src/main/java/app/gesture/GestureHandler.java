/*
 * Receives callbacks from its own TouchGestureDetector plus finger positions recorded through
 * trackDown and updateDeltas, and turns both into numbered gesture events. dispatchGesture looks
 * each event up in the inherited gestureMap and calls the matching GestureEventListener method,
 * storing the chosen action in currentGesture. getGesture classifies a finished touch from finger
 * count, elapsed time, movement and that stored action. Several actions call untrack, which zeroes
 * fingerCount and currentGesture so the next classification starts fresh.
 */
package app.gesture;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralbenia.rdplib.screen.keyboard.TKeyboardTextView;

import app.keyboard.SessionKeyboard;
import app.log.ReleaseLogger;
import app.common.text.format.TextBuilder;

/**
 * Turns detector callbacks and tracked finger positions into gesture events. GestureMap maps each
 * event to an action, which goes to the listener as a GestureEventListener call.
 */
public class GestureHandler extends GestureMap {

	/**
	 * Its callbacks feed dispatchGesture only with events 0, 1 and 8.
	 */
	public TouchGestureDetector detector = null;

	/**
	 * Indexed 0 to 2; markFingers and clearFingers set and clear ranges of it.
	 */
	public boolean[] fingerDown = new boolean[3];

	/**
	 * Sized for three pointers: trackDown fills the start positions, updateDeltas fills current
	 * positions and the offsets from the start.
	 */
	public double[] startX = new double[3];
	public double[] startY = new double[3];
	public double[] currentX = new double[3];
	public double[] currentY = new double[3];
	public double[] deltaX = new double[3];
	public double[] deltaY = new double[3];

	/**
	 * Pointers recorded by trackDown, 0 after untrack; updateDeltas walks only this many pointers
	 * and getGesture branches on it.
	 */
	public int fingerCount = 0;

	/**
	 * Both come from SystemClock.uptimeMillis, downTime set by trackDown and upTime by
	 * updateDeltas; getGesture compares their gap with 500 ms.
	 */
	public long downTime = 0;
	public long upTime = 0;

	/**
	 * Read by action 2, which sends a right tap only while this is false.
	 */
	public boolean tracking = false;

	public Context context = null;

	public GestureEventListener listener = null;

	/**
	 * Read only for actions 8 to 13 and only when neither TKeyboardTextView flag is set, so it
	 * must be assigned before those actions can occur.
	 */
	public SessionKeyboard controller; // To read the commonMode

	/**
	 * True during the down and moves of a double tap's second tap and its scroll; false on that
	 * tap's up, on an ordinary scroll and on long press.
	 */
	public boolean scrolling = false;

	public boolean moveMode = false;

	public GestureHandler (Context context, int nTouchMode) {

		// Runs first, so the map is built and SessionView.isMouseConnected is set before any event
		// arrives.
		super(nTouchMode);

		this.context = context;

		// Field initializers such as gestureListener run after super returns, so it is already set
		// here; the detector ignores the handler argument and uses its own DetectorHandler.
		detector = new TouchGestureDetector(context, gestureListener, null);
	}



	/**
	 * Confirmed single tap, confirmed double tap and long press become gesture events 0, 1 and 8;
	 * the other callbacks only log or update scrolling and return false.
	 */
	public TouchGestureDetector.SimpleGestureListener gestureListener = new TouchGestureDetector.SimpleGestureListener()
	{

		@Override
		public boolean onDoubleTapConfirmed(MotionEvent event) {
			ReleaseLogger.logDebug("onDoubleTapConfirmed(" + event + ")");
			return dispatchGesture(1, event);
		}

		@Override
		public boolean onFling(MotionEvent event, MotionEvent event1, float v, float v1) {

			ReleaseLogger.logDebug("onFling(" + event + ", "+ event1 + ", " + v+ ", " + v1+ ")");
			ReleaseLogger.logWarn("");
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			ReleaseLogger.logDebug("onLongPress(" + event + ")");
			ReleaseLogger.logWarn("");
			scrolling = false;
			dispatchGesture(8, event);
		}

		@Override
		public void onShowPress(MotionEvent event) {
			ReleaseLogger.logWarn("");
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			ReleaseLogger.logDebug("onSingleTapConfirmed(" + event + ")");
			return dispatchGesture(0, event);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				scrolling = false;
			} else {
				scrolling = true;
			}

			return false;
		}

		@Override
		public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
			scrolling = false;
			return false;
		}

		@Override
		public boolean onDoubleTapScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
			scrolling = true;
			return false;
		}

	};


	// Looks up the action mapped to gesture event g and forwards it to the listener.
	public final boolean dispatchGesture(int g, MotionEvent event) {

		if (this.listener == null) {
			ReleaseLogger.logWarn("OnCGestureListener is null.");

			return false;
		}

		// Stays true for every mapped action except action 2 while tracking and the default case.
		boolean consumed = true;

		// currentGesture keeps the chosen action for getGesture. Unmapped events give 0, which
		// falls to default and returns false.
		currentGesture = gestureMap.get(g, 0);
		TextBuilder.concat("event : ", currentGesture);

		switch (currentGesture) {

			case 1:
				// Exact equality: the secondary button alone gives a right tap, while it together
				// with another button falls to a one-finger tap.
				int state = event.getButtonState();
				if (state == MotionEvent.BUTTON_SECONDARY) {
					this.listener.onRightSingleTap(event);
				} else {
					this.listener.onTap(1, false, event);
				}
				// Zeroes fingerCount and currentGesture, so a later getGesture sees no active
				// action.
				untrack();
				break;

			case 2:
				if (!tracking) {
					this.listener.onRightSingleTap(event);
				} else {
					consumed = false;
				}
				untrack();
				break;

			case 3:
				int state2 = event.getButtonState();
				if (state2 == MotionEvent.BUTTON_SECONDARY) {
					this.listener.onRightSingleTap(event);
				} else {
					this.listener.onDoubleTap(event);
				}
				untrack();
				break;

			case 4:
				this.listener.onTap(1, true, event);

				untrack();
				break;

			case 5:
				this.listener.onMouseMoveStart(event);
				break;

			case 6:
				this.listener.onMouseMove(event);
				break;

			case 7:
				this.listener.onMouseMoveEnd(event);
				break;

			case 8:
			case 11:
				// Actions 8 and 11 start a drag at the start point trackDown recorded for the
				// first finger, unless pendingBack, imeShown or commonMode is set, which turns
				// them into a plain pointer move.
				if (TKeyboardTextView.pendingBack || TKeyboardTextView.imeShown || controller.commonMode) {
					this.listener.onMouseMoveStart(event);
				} else {
					this.listener.onMouseDown(startX[0], startY[0]);
				}
				break;

			case 9:
			case 12:
				// The same test picks move over drag at start, move and end, so one gesture's
				// calls stay paired only if those flags do not change midway.
				if (TKeyboardTextView.pendingBack || TKeyboardTextView.imeShown || controller.commonMode) {
					this.listener.onMouseMove(event);
				} else {
					this.listener.onMouseDrag(event);
				}
				break;

			case 10:
			case 13:
				if (TKeyboardTextView.pendingBack || TKeyboardTextView.imeShown || controller.commonMode) {
					this.listener.onMouseMoveEnd(event);
				} else {
					this.listener.onMouseDragEnd(event);
				}
				break;

			case 14:
				this.listener.onZoomStart(event);
				break;

			case 15:
				this.listener.onMouseWheel(event);
				break;

			case 16:
				// Action 16 passes out = true and action 17 passes false.
				this.listener.onZoom(true, event);
				break;

			case 17:
				this.listener.onZoom(false, event);
				break;

			case 18:
				this.listener.onZoomEnd(event);
				break;

			case 19:
				ReleaseLogger.logDebug("onScreenControl()");
				untrack();
				break;

			case 20:
				ReleaseLogger.logDebug("onExit()");
				untrack();
				break;

			case 21:
				this.listener.onKeyboard(true);
				untrack();
				break;

			case 22:
				this.listener.onKeyboard(false);
				untrack();
				break;

			case 23:
				this.listener.onAlt(0);
				untrack();
				break;

			case 24:
				this.listener.onAlt(1);
				untrack();
				break;

			case 25:
				this.listener.onMenuRequest();
				untrack();
				break;

			default:
				consumed = false;
				break;
		}

		return consumed;
	}

	/**
	 * Marks fingerDown[0] through fingerDown[max] inclusive, so max must be at most 2;
	 * markFingers(1) marks fingers 0 and 1.
	 */
	public final void markFingers(int max) {
		for (int i = 0; i <= max; i++) {
			fingerDown[i] = true;
		}
	}

	/**
	 * Clears from index from to the end; clearFingers(0) clears all three.
	 */
	public final void clearFingers(int from) {
		for (int i = from; i < fingerDown.length; i++) {
			fingerDown[i] = false;
		}
	}

	public final void trackDown(MotionEvent event) { // To initialize gestures
		ReleaseLogger.logDebug("track(" + event + ")");

		int currentFingerCount = event.getPointerCount();
		// More than three pointers leaves the earlier starts, fingerCount and downTime unchanged,
		// since the arrays hold three.
		if (currentFingerCount > 3) {
			ReleaseLogger.logDebug("Pointer(" + currentFingerCount + ") count is over.(3)");
			return;
		}
		for (int i = 0; i < currentFingerCount; i++) {
			startX[i] = event.getX(i);
			startY[i] = event.getY(i);
		}
		fingerCount = currentFingerCount;
		downTime = SystemClock.uptimeMillis();
	}

	public final void untrack() {
		ReleaseLogger.logDebug("untrack()");
		fingerCount = 0;
		currentGesture = 0;
	}

	public final void updateDeltas(MotionEvent event) {
		// Reads pointers by index, so the event must carry at least fingerCount pointers; a start
		// y of 100 and current y of 70 gives deltaY -30, an upward move in screen coordinates.
		for (int i = 0; i < fingerCount; i++) {
			currentX[i] = event.getX(i);
			currentY[i] = event.getY(i);
			deltaX[i] = (currentX[i] - startX[i]);
			deltaY[i] = (currentY[i] - startY[i]);
		}
		upTime = SystemClock.uptimeMillis();
	}

	/**
	 * Returns a gestureMap event key for a finished touch, or -1 when no case matches; with the
	 * table updateMap builds, -1 and 14 resolve to action 0.
	 */
	public final int getGesture(MotionEvent event) {
		ReleaseLogger.logDebug("getGesture(" + event + ")");
		updateDeltas(event);
		ReleaseLogger.logDebug("calcGestureOnUp(" + event + ")");
		ReleaseLogger.logDebug("# Finger : " + fingerCount + ", DelX : " + deltaX[0] + ", DelY : " + deltaY[0]);

		// Ending a pointer move or drag (action 6 or 9) gives event 4, and ending action 12 gives
		// event 7, which updateMap maps to the matching end actions.
		if (fingerCount == 1) {
			if (this.currentGesture == 6
					|| this.currentGesture == 9) {
				return 4;
			}

			if (this.currentGesture == 12) {
				return 7;
			}
		}
		else if (fingerCount == 2) {

			// A third pointer still on screen abandons the two-finger case.
			if(event.getPointerCount() > 2) {
				return -1;
			}

			// Ending a zoom (action 16 or 17) gives event 12, mapped to action 18, zoom end.
			if (this.currentGesture == 16 || this.currentGesture == 17) {
				return 12;
			}

			// A downTime of 1000 and upTime of 1600 gives a gap of 600, so event 14.
			if (upTime - downTime >= 500) {
				return 14;
			}

			// A quick two-finger touch with no active action gives event 13, which is a right tap
			// only in touch mode 1.
			if (this.currentGesture == 0) {
				return 13;
			}

		}
		else if (fingerCount == 3) {
			// Check for swipe up/down.
			if (-deltaY[0] > Math.abs(deltaX[0]) * 2
					&& -deltaY[1] > Math.abs(deltaX[1]) * 2
					&& -deltaY[2] > Math.abs(deltaX[2]) * 2) {
				// Every finger moved up by more than twice its sideways distance; deltaX 10 with
				// deltaY -30 passes since 30 > 20, and event 17 maps to showing the keyboard.
				return 17;
			}
			else if (deltaY[0] > Math.abs(deltaX[0]) * 2
					&& deltaY[1] > Math.abs(deltaX[1]) * 2
					&& deltaY[2] > Math.abs(deltaX[2]) * 2) {
				// The same test downward gives event 18, hiding the keyboard.
				return 18;
			} else {
				// Any other three-finger movement gives event 16, a menu request.
				return 16;
			}
		}

		return -1;
	}

}
