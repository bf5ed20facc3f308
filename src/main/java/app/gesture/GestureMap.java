/*
 * Probes the input devices once for a mouse, then builds the table that turns GestureHandler's
 * gesture event numbers into action numbers. updateMap rebuilds the whole table from a touch mode
 * and scaled-screen flag, so a change to either takes effect only through another call.
 */
package app.gesture;

import android.util.SparseIntArray;
import android.view.InputDevice;

import app.log.ReleaseLogger;
import app.session.listeners.SessionView;

public class GestureMap {

	/**
	 * Action last chosen by GestureHandler.dispatchGesture; 0 means none.
	 */
	public int currentGesture = 0;

	// gesture event -> gesture action
	public SparseIntArray gestureMap = null;

	public GestureMap (int nTouchMode) {

		gestureMap = new SparseIntArray ();

		final int MOUSE_CHECK_CONNECTED = InputDevice.SOURCE_MOUSE;

		boolean isMouseConnected = false;

		for (int deviceId : InputDevice.getDeviceIds()) {
			InputDevice dev = InputDevice.getDevice(deviceId);
			int sources = dev.getSources();

			// All of SOURCE_MOUSE's bits: a touchscreen shares its pointer class bit.
			if ((sources & MOUSE_CHECK_CONNECTED) == MOUSE_CHECK_CONNECTED) {
				isMouseConnected = true;
				ReleaseLogger.logInfo("Mouse is connected.");
				break;
			}
		}

		// Static flag that updateMap reads to choose what long press, event 8, does.
		SessionView.isMouseConnected = isMouseConnected;

		updateMap(nTouchMode, false);
	}

	/** The touch mode and scaled-screen flag of the last updateMap. */
	public int mode;
	public boolean zoomedIn;

	public void updateMap(int nTouchMode, boolean bIsScaledScreen) {
		mode = nTouchMode;
		zoomedIn = bIsScaledScreen;

		ReleaseLogger.logDebug("updateGesture(), ,  nScreenControlMode = " + nTouchMode + ",   isScaledScreen = " + bIsScaledScreen);

		initMap();

		gestureMap.put(0, 1);
		gestureMap.put(1, 3);

		// Touch mode 1 maps one-finger movement (events 2 to 4) to pointer moves and a quick
		// two-finger tap to a right tap; other modes use pointer moves only on a scaled screen and
		// drags otherwise.
		if (nTouchMode == 1) {

			gestureMap.put(2, 5);
			gestureMap.put(3, 6);
			gestureMap.put(4, 7);

			gestureMap.put(13, 2);

        } else {
			if (bIsScaledScreen) {
				gestureMap.put(2, 5);
				gestureMap.put(3, 6);
				gestureMap.put(4, 7);
			} else {
				gestureMap.put(2, 8);
				gestureMap.put(3, 9);
				gestureMap.put(4, 10);
			}

		}

		gestureMap.put(5, 11);
		gestureMap.put(6, 12);
		gestureMap.put(7, 13);

    	// With a mouse, long press starts a drag; without one, it is a right tap.
    	if (SessionView.isMouseConnected) {
    		gestureMap.put(8, 8);
    	} else {
    		gestureMap.put(8, 2);
    	}

		gestureMap.put(16, 25);
		gestureMap.put(9, 15);
		gestureMap.put(10, 17);
		gestureMap.put(11, 16);
		gestureMap.put(12, 18);
		gestureMap.put(15, 14);
		gestureMap.put(17, 21);
		gestureMap.put(18, 22);

	}

	private void initMap() {
		ReleaseLogger.logDebug("initMap()");

		gestureMap.clear();

		int value = 0;

		// Events 0 to 18 all start at action 0, which dispatchGesture leaves unconsumed, so events
		// never set below, such as 14, do nothing.
		for (int i = 0; i < 19; i++) {
			gestureMap.put(i, value);
		}

	}

}
