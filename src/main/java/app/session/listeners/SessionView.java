package app.session.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import app.log.DumpUtil;
import app.log.ElringType;
import app.log.ReleaseLogger;
import app.session.SessionInfo;
import app.session.SessionState;
import app.gesture.GestureEventListener;
import app.gesture.GestureHandler;
import app.keyboard.KeyMapper;
import app.keyboard.SessionKeyboard;

import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.rdplib.LibFreeRDP;
import com.ralbenia.rdplib.screen.SessionActivity;
import com.ralbenia.rdplib.screen.elring.CElring;
import com.ralbenia.rdplib.screen.keyboard.TKeyboardTextView;

import java.util.Stack;

public class SessionView extends View  implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener {

	/**
	 * Null until updateSurface runs. onScale at factor 1.0 reads its bitmap.
	 */
	public BitmapDrawable sessionDrawable;
    /**
     * The last touch x coordinate used for panning.
     */
    public static float panX;

    /**
     * The last touch y coordinate used for panning.
     */
    public static float panY;

    public static boolean enabled;

    /**
     * Static, so it is shared by every instance. It is created only if absent in initialize and
     * cleared for all instances by releaseBuffers. The same holds for drawMatrix and dirtyRectF.
     */
    public static Stack<Rect> dirtyRects;

    public Handler uiHandler = new Handler();

    /**
     * The viewport x coordinate of the session bitmap.
     */
    public int viewportX = 0;

    /**
     * The viewport y coordinate of the session bitmap.
     */
    public int viewportY = 0;

    public static int sessionMarginX;

    /**
     * The current scale factor of the session view.
     */
    public float scaleFactor = 1.0f;

    /**
     * The specified touch position on zooming is as a center.
     */
    public PointF zoomCenter = null;

    public static int scaleBy;

    /**
     * Rewritten with the current scale on every onDraw.
     */
    public static Matrix drawMatrix;

    public static RectF dirtyRectF;

    /**
     * The minimum scale factor.
     */
    public float minScale = 1.0f;

    public CElring ring;

    /**
     * The maximum scaling factor.
     */
    public float maxScale = 1.0f;

    public Bitmap cursorBitmap;

    /** A mouse input device is present. */
    public static boolean isMouseConnected;

    public static int pointerWidth;

    public static int pointerHeight;

    /** Brings the view back on screen, as when the session logs on or reconnects. */
    public void showView() {
        setVisibility(View.VISIBLE);
    }

    /** Ends the session screen, as when the server logs the session out. */
    public void finishSessionView() {
        ((SessionActivity) getContext()).closeActivity();
    }

    public interface Marker {
    }

    public  GestureHandler 	   gestureHandler   = null;

    /**
     * Screen control mode; 1 means input goes through the ring pointer.
     */
    public int screenControlMode = 1;
    
    /**
     * Listener for the touch gesture.
     */
	public final GestureEventListener gestureListener = new GestureEventListener() {
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			ReleaseLogger.logDebug("onDoubleTap()");

			float x = event.getX();
			float y = event.getY();

			// In ring pointer mode, the ring's pointer replaces the touch point for every action
			// below.
			if (screenControlMode == 1) {
				x = ring.getPointerX();
				y = ring.getPointerY();
			}

			ring.setRingPressed(false);

			keyboard.getKeyboardState().reset();
			
			controller.sendClick(
					(int) (x / scaleFactor - viewportX), (int) (y / scaleFactor - viewportY));
			// Two clicks at the same point form a double click in the session.
			controller.sendClick(
					(int) (x / scaleFactor - viewportX), (int) (y / scaleFactor - viewportY));
			controller.touchStartX = x;
			controller.touchStartY = y;

			controller.showTouchEffect(x, y);
			controller.showTouchEffect(x, y);
			return true;
		}

		@Override
		public boolean onZoom(boolean out, MotionEvent event) {
			ReleaseLogger.logInfo("onZoom(" + out + ", " + event + ")");
			ReleaseLogger.logInfo("& mScaleFactor : " + scaleFactor);

			if (!out) {
				// Each zoom event scales by 3 percent. Ten zoom-in steps from 1.0 reach about
				// 1.344, clamped by onScale.
				onScale(0.97f);
			} else {
				ReleaseLogger.logDebug("zoom in next = " + (scaleFactor * 1.03f));
				ReleaseLogger.logInfo("before Zoom in Viewport(" + viewportX + ", " + viewportY + ")");
				ReleaseLogger.logInfo("Zoom in Viewport(" + viewportX + ", " + viewportY + ")");
				onScale(1.03f);
			}
			return true;
		}

		@Override
		public boolean onZoomStart(MotionEvent event) {
			ReleaseLogger.logInfo("onZoomStart(" + event + ")");
			ReleaseLogger.logInfo("& mScaleFactor : " + scaleFactor);
			setZoomCenter(event);
			return true;
		}

		@Override
		public boolean onZoomEnd(MotionEvent event) {
			ReleaseLogger.logInfo("onZoomEnd(" + event + ")");
			zoomCenter = null;
			return true;
		}

		@Override
		public boolean onTap(int fingerNum, boolean longTap, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			if (fingerNum == 1) {
				if (screenControlMode == 1) {
					x = ring.getPointerX();
					y = ring.getPointerY();

					ring.setRingPressed(false);
				}

				// Only a single-finger short tap sends a click. Long taps and multi-finger taps
				// just log, although a single long tap still shows the touch effect.
				if (longTap) {
					ReleaseLogger.logDebug("* Single long tap.");
				} else {
					ReleaseLogger.logDebug("* Single short tap.");

					keyboard.getKeyboardState().reset();

					controller.sendClick(
							(int) (x / scaleFactor - viewportX), (int) (y / scaleFactor - viewportY));
					controller.touchStartX = x;
					controller.touchStartY = y;
				}

				controller.showTouchEffect(x, y);
			} else {
				if (longTap) {
					ReleaseLogger.logDebug("* Double long tap.");
				} else {
					ReleaseLogger.logDebug("* Double short tap.");
				}
			}
			return true;
		}

		@Override
		public boolean onRightSingleTap(MotionEvent event) {
			ReleaseLogger.logInfo("onRightSingleTap(), " + event);
			float x = event.getX();
			float y = event.getY();

			if (screenControlMode == 1) {
				x = ring.getPointerX();
				y = ring.getPointerY();
			}

			keyboard.getKeyboardState().reset();

			controller.sendScroll(
					(int) (x / scaleFactor - viewportX), (int) (y / scaleFactor - viewportY));
			controller.showTouchEffect(x, y);
			return true;
		}

		@Override
		public boolean onMouseMove(MotionEvent event) {
			ReleaseLogger.logInfo("onMouseMove(" + event + ")");

			float x = event.getX(0);
			float y = event.getY(0);

			if (screenControlMode == 1 && ring != null) {
				ring.panAndMove(SessionView.this, (int) (x - panX), (int) (y - panY));

				controller.sendMouseMove(toViewportX((int) ring.getPointerX()),
						toViewportY((int) ring.getPointerY()));
				controller.touchStartX = ring.getPointerX();
				controller.touchStartY = ring.getPointerY();

			} else if (scaleFactor != 1.0f) {
				ReleaseLogger.logInfo("eventPanning(" + x + ", " + y + ")");
				ReleaseLogger.logInfo(" # pan_x : " + panX + ", pan_y : " + panY);
				ReleaseLogger.logInfo(" # viewport_x : " + viewportX + ", viewport_y : "
						+ viewportY);

				int extraWidthInSession = getExtraWidthInSession();
				int extraHeightInSession = getExtraHeightInSession();
				float dx = (x - panX) / scaleFactor;
				float dy = (y - panY) / scaleFactor;

				// Positive steps between 0.1 and 1 are raised to one pixel, because the int add
				// below truncates the sum.
				if (dx > 0.1f && dx < 1) {
					dx = 1;
				}
				if (dy > 0.1f && dy < 1) {
					dy = 1;
				}

				ReleaseLogger.logInfo(" # dx : " + dx + ", dy : " + dy);
				int oldViewportX = viewportX;
				int oldViewportY = viewportY;
				// Pan bounds in session pixels: viewportX stays between scaledWidth -
				// scaledWidthInSession and 0. Example: a view width of 1000 at factor 2 gives 500.
				// With a 1920 session and no extra width, the lowest value is -1420.
				int scaledWidth = (int) (getWidth() / scaleFactor);
				int scaledWidthInSession = (int) (displayInfo.sessionWidth + extraWidthInSession);

				if (dx < 0) {
					if (scaledWidth - viewportX - dx <= scaledWidthInSession) {
						// The compound assignment casts the float sum back to int, truncating
						// toward zero.
						viewportX += dx;
					} else {
						viewportX = scaledWidth - scaledWidthInSession;
					}
				} else {
					float calcValue1 = viewportX + dx;
					if (calcValue1 <= 0) {
						viewportX = (int) (calcValue1);
					} else {
						viewportX = 0;
					}
				}

				int scaledHeight = (int) (getHeight() / scaleFactor);
				int scaledHeightInSession = (int) (displayInfo.sessionHeight +
						extraHeightInSession);

				if (dy < 0) {
					if (scaledHeight - viewportY - dy <= scaledHeightInSession) {
						viewportY += dy;
					} else {
						viewportY = scaledHeight - scaledHeightInSession;
					}
				} else {
					float calcValue2 = viewportY + dy;
					if (calcValue2 <= 0) {
						viewportY = (int) (calcValue2);
					} else {
						viewportY = 0;
					}
				}
				ReleaseLogger.logDebug("viewport_x : " + viewportX + ", viewport_y : " + viewportY);
				if (oldViewportX != viewportX || oldViewportY != viewportY) {
					repaint();
				}
			}

			// Updated in every branch so the next move measures its delta from this event.
			panX = x;
			panY = y;
			return true;
		}

		@Override
		public boolean onMouseMoveStart(MotionEvent event) {
			ReleaseLogger.logInfo("onMouseMoveStart(" + event + ")");

			panX = event.getX(0);
			panY = event.getY(0);
			startMoveX = panX;
			startMoveY = panY;

			ring.setStartMoveX(startMoveX);
			ring.setStartMoveY(startMoveY);
			return true;
		}

		@Override
		public boolean onMouseMoveEnd(MotionEvent event) {
			ReleaseLogger.logInfo("onMouseMoveEnd(" + event + ")");

			startMoveX = 0.0f;
			startMoveY = 0.0f;
			ring.setStartMoveX(startMoveX);
			ring.setStartMoveY(startMoveY);
			ring.setRingPressed(false);

			// Ends move mode together with the ring's press state.
			gestureHandler.moveMode = false;

			return true;
		}

		@Override
		public boolean onAlt(int direction) {
			ReleaseLogger.logDebug("onAlt(" + direction + ")");

			controller.dispatchAction(904);
			int virtualMetaKey;

			if (direction == 0) {
				virtualMetaKey = KeyEvent.KEYCODE_ALT_LEFT;
			} else {
				virtualMetaKey = KeyEvent.KEYCODE_ALT_RIGHT;
			}

			keyboard.sendVirtualKey(KeyMapper.toVirtualKeyCode(virtualMetaKey), true);
			keyboard.sendVirtualKey(KeyMapper.toVirtualKeyCode(virtualMetaKey), false);
			controller.dispatchAction(905);
			return true;
		}

		@Override
		public boolean onKeyboard(boolean show) {
			ReleaseLogger.logDebug("onKeyboard(" + show + ")");

			if (show) {
				SessionState state = SessionActivity.sessionState;
				// Toggles only when the IME state differs from the request.
				if (!TKeyboardTextView.imeShown) {
					keyboard.showKeyboard();
				}
			} else {
				SessionState state = SessionActivity.sessionState;
				if (TKeyboardTextView.imeShown) {
					keyboard.hideKeyboard();
				}
			}
			return true;
		}

		@Override
    		public boolean onMouseDown(double x, double y) {
        		panX = (float) x;
        		panY = (float) y;

        		float xx = panX;
        		float yy = panY;

        		if (screenControlMode == 1 && ring != null) {
            			xx = ring.getPointerX();
            			yy = ring.getPointerY();
        		}
        		// Same view-to-session mapping as toViewportX, applied to the ring pointer in ring
        		// mode.
        		int mX = (int)(xx / scaleFactor - viewportX);
        		int mY = (int)(yy / scaleFactor - viewportY);
        		int flags = DumpUtil.buttonFlags(true);

        		// Sent straight to the library instead of through the controller.
        		LibFreeRDP.sendCursorEvent(controller.getSessionId(), mX, mY, flags);
        		return true;
    		}

    		@Override
    		public boolean onMouseDrag(MotionEvent event) {
			ReleaseLogger.logInfo("onMouseDrag(" + event + ")");
			
        		float x = event.getX(0);
        		float y = event.getY(0);
        		
        		if (screenControlMode == 1 && ring != null) {
            			// The ring delta is taken from the previous pan point before panX and panY
            			// move on.
            			int mX = (int)(x - panX);
            			int mY = (int)(y - panY);
            			
            			ring.panAndMove(SessionView.this, mX, mY);
            			panX = x;
            			panY = y;

            			x = ring.getPointerX();
            			y = ring.getPointerY();
        		} else {
            			panX = x;
            			panY = y;
        		}
        		
        		controller.sendMouseMove(toViewportX((int) x), toViewportY((int) y));
        		controller.touchStartX = x;
            	    	controller.touchStartY = y;
        		return true;
    		}

    		@Override
    		public boolean onMouseDragEnd(MotionEvent event) {
			ReleaseLogger.logInfo("onMouseDragEnd(" + event + ")");
			
        		float x = event.getX(0);
        		float y = event.getY(0);
        		
        		if (screenControlMode == 1 && ring != null) {
            			// panX and panY are not updated here. The next onMouseMoveStart or
            			// onMouseDown sets them.
            			int mX = (int)(x - panX);
            			int mY = (int)(y - panY);
            			
            			ring.panAndMove(SessionView.this, mX, mY);

            			x = ring.getPointerX();
            			y = ring.getPointerY();
        		} 
        		
        		int mX = (int)(x / scaleFactor - viewportX);
        		int mY = (int)(y / scaleFactor - viewportY);

        		int flags = DumpUtil.buttonFlags(false);
        		LibFreeRDP.sendCursorEvent(controller.getSessionId(), mX, mY, flags);
        		return true;
    		}

    		@Override
    		public boolean onMouseWheel(MotionEvent event) {
			ReleaseLogger.logInfo("onMouseWheel(" + event + ")");
			int action = event.getAction() & MotionEvent.ACTION_MASK;

			if (action == MotionEvent.ACTION_DOWN) {
				controller.wheelStartY = event.getY();
			} else if (action == MotionEvent.ACTION_MOVE) {
				// Wheel flags: 904 scrolls down, 632 scrolls up.
				if (controller.wheelStartY - event.getY() >= 20) {
					// Fires once the finger has moved 20 pixels up, then restarts the measurement
					// at this event's y. Travel past the threshold within one event is not carried
					// over.
					LibFreeRDP.sendCursorEvent(controller.getSessionId(), 0, 0, 904);
					controller.wheelStartY = event.getY();
				} else if (controller.wheelStartY - event.getY() < -20) {
					LibFreeRDP.sendCursorEvent(controller.getSessionId(), 0, 0, 632);
					controller.wheelStartY = event.getY();
				}
			}
			return true;
    		}

    	@Override
    	public boolean onMenuRequest() {
        		SessionActivity activity = controller.getSessionActivity();

        		// Opens the menu only when a tab bar exists and its menu is not already showing.
        		if (activity.tabbar != null && activity.tabbar.menuLayout.getVisibility() != View.VISIBLE) {
            			activity.tabbar.showMenu(activity.controlMode);
        		}
       		return true;
    	}
	};

    public int viewHeight;

    public int viewWidth;

    /**
     * The scale factor of the zooming.
     *
     * @return Scaling factor.
     */
    public float getScaleFactor() {
		return scaleFactor;
	}

    /**
     * Retrieves the Session display information, includes the information for the display.
     */
    public DisplayInfo displayInfo;

    /**
     * The keyboard for the session.
     */
    public SessionKeyboard keyboard;

    /**
     * The input controller instance.
     */
    public InputController controller;

    /**
     * The start point X of the moving.
     */
    public float startMoveX = 0.0f;

    /**
     * The start point Y of the moving.
     */
    public float startMoveY = 0.0f;

    /**
     * Opens the dialer with the phone number carried in the message.
     */
    public final Handler dialHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// Reads the number from the message bundle under "CALL.MESSAGE.KEY".
			String phoneNumber = msg.getData().getString("CALL.MESSAGE.KEY");
			
			intent.setData(Uri.parse("tel:" + phoneNumber));
			getContext().startActivity(intent);
			return true;
		}
	});

    /**
     * A handler that consumes every message without doing anything.
     */
    public final Handler emptyHandler = new Handler(new Handler.Callback() {
	@Override
	public boolean handleMessage(Message msg) {
		// Returning true marks every message as handled.
		return true;
	}
    });

    /**
     * The session's background drawable.
     */
    public ColorDrawable backgroundDrawable = null;

    /**
     * Creates the session view.
     *
     * @param context The Context the view is running in, through which it can access the current
     * theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param displayInfo Session display information.
     * @param keyboard Keyboard for the session.
     * @param controller Input controller instance.
     */
    public SessionView(Context context, AttributeSet attrs, DisplayInfo displayInfo,
						SessionKeyboard keyboard, InputController controller) {
        super(context, null);
		this.displayInfo = displayInfo;
		this.keyboard = keyboard;
		this.controller = controller;
		// The handler is built with the mode at construction time (1 by default). Later changes go
		// through setScreenControlMode.
		this.gestureHandler = new GestureHandler(context, screenControlMode);
		this.gestureHandler.listener = gestureListener;
		gestureHandler.controller = keyboard;

		setOnGenericMotionListener(this);
		// Static listener, so the most recently constructed view receives pointer updates.
		LibFreeRDP.pointerListener = new ViewportStateAdapter(this);
    }

    /**
     * Maps the dirty rectangle into view coordinates and queues it.
     *
     * @param dirtyRect Dirty rect.
     */
    public void addDirtyRect(Rect dirtyRect) {
        // Does nothing before initialize or after releaseBuffers. The passed Rect is changed in
        // place, and that same instance is queued.
        if (drawMatrix != null && dirtyRectF != null) {
            		int left = dirtyRect.left + viewportX;
            		int top = dirtyRect.top + viewportY;
            		int right = (int) (getWidth() / scaleFactor + dirtyRect.right);
            		int bottom = (int) (getHeight() / scaleFactor + dirtyRect.bottom);
            		dirtyRect.set(left, top, right, bottom);
            
            		dirtyRectF.set(dirtyRect);
            		// Maps through the scale last set by onDraw (identity before the first draw)
            		// and rounds outward so partly covered pixels are included.
            		drawMatrix.mapRect(dirtyRectF);
            		dirtyRectF.roundOut(dirtyRect);
            		dirtyRects.add(dirtyRect);
        }
    }

    /**
     * Attach ring to this host view.
     *
     * @param anchor Anchor view.
     */
    @SuppressLint("ClickableViewAccessibility")
	public void attachRing(Object anchor) {
		// Other anchor types are ignored and ring keeps its previous value. Callbacks that read
		// ring without a null check need this to have run with a CElring.
		if (anchor instanceof CElring) {
			ring = (CElring) anchor;
			ring.setElRingType(ElringType.ELRING_NEWER);
			ring.setOnGestureListener(gestureListener);
			ring.setOnTouchListener(new RingTouchListener(SessionView.this));
		}
	}

    /**
     * Pan horizontally the session screen, when the scaled width is over bound to the bitmap width.
     *
     * @param pan Pan distance.
     */
    public void panHorizontal(float pan) {

		// No panning while the session is shown unscaled.
		if (scaleFactor == 1) {
			return;
		}

		int extraWidthInSession = getExtraWidthInSession();
        int oldViewportX = viewportX;
		int width = getWidth();
		float widthF = width;
		int scaledWidth = (int) (widthF / scaleFactor);
        int scaledWidthInSession = (int) (displayInfo.sessionWidth + extraWidthInSession);
        float calcValue1 = 0.0f;
        float calcValue2 = 0.0f;

		// Moving left is bounded by the session's right edge, and moving right by viewportX 0.
		// Example: scaledWidth 500, viewportX -1400 and pan -30 give 1930, which is over a 1920
		// session, so viewportX is pinned at -1420 rather than -1430.
		if (pan < 0) {
            calcValue1 = scaledWidth - viewportX - pan;

            if (calcValue1 <= scaledWidthInSession) {
                viewportX += pan;
            } else {
                viewportX = scaledWidth - scaledWidthInSession;
            }
		} else {
            float movedX = viewportX + pan;

            if (movedX <= 0) {
                viewportX = (int) (movedX);
            } else {
                viewportX = 0;
            }
		}
		
		repaint();
		ReleaseLogger.logWarn("viewport_x = " + oldViewportX + " >> " + viewportX +", dx = " + pan
			 + ", scale factor = " + scaleFactor + ", width = " + width
			 + ", fullWidthInSession = " + scaledWidthInSession
			 + ", scaledWidth = " + scaledWidth
			 + ", fCalcValue1 = " + calcValue1
			 + ", fCalcValue2 = " + calcValue2);
        	ReleaseLogger.logDebug("session width = " + displayInfo.sessionWidth + ", view height = " + viewWidth);
    }

    /**
     * Pan vertically the session screen, when the scaled height is over bound to the bitmap height.
     *
     * @param pan Pan distance.
     */
    public void panVertical(float pan) {

		// No panning while the session is shown unscaled.
		if (scaleFactor == 1) {
			return;
		}

		int extraHeightInSession = getExtraHeightInSession();
		int sessionHeight = displayInfo.sessionHeight;
		ReleaseLogger.logInfo("Options.sessionHeight = " 
			+ sessionHeight + ", extraHeightInSession = " + extraHeightInSession);
		
		int scaledHeight = (int) (getHeight() / scaleFactor);
		int scaledHeightInSession = (int) (sessionHeight + extraHeightInSession);
        	ReleaseLogger.logDebug("scaledHeight = " + scaledHeight + ", viewport_y = " + viewportY);

        	if (pan < 0) {
            		if (scaledHeight - viewportY - pan <= scaledHeightInSession) {
                		viewportY += pan;
            		} else {
                		viewportY = scaledHeight - scaledHeightInSession;
            		}
			
        	} else {
            		float calcValue = viewportY + pan;
            
            		if (calcValue <= 0) {
                		viewportY = (int) (calcValue);
            		} else {
                		viewportY = 0;
            		}
        	}
		
        	repaint();
    	}

	/**
	 * Converts a view x coordinate to a session x coordinate.
	 */
	public int toViewportX(int x) {
		// Example: x 300 at factor 2 with viewportX -100 gives 150 + 100 = 250.
		return (int) (x / scaleFactor - viewportX);
	}

	/**
	 * Converts a view y coordinate to a session y coordinate.
	 */
	public int toViewportY(int y) {
		return (int) (y / scaleFactor - viewportY);
	}

	/**
	 * Initialize this view.
	 *
	 * @param activity The session activity instance.
	 * @param sessionInfo Description of the parameters for the connection.
	 */
	public void initialize(SessionActivity activity, SessionInfo sessionInfo) {
		ReleaseLogger.logInfo("initialize(" + activity + ", " + sessionInfo + ")");
		buildDrawingCache(true);
		setDrawingCacheEnabled(true);
		setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		setFocusable(true);
		updateViewSize();

		// Initialize touch positions with the center of the display.
		controller.touchStartX = viewWidth / 2;
		controller.touchStartY = viewHeight / 2;

		// The shared buffers are created only if absent, so a second view reuses the first one's.
		if (dirtyRects == null) {
			dirtyRects = new Stack<>();
		}
		if (drawMatrix == null) {
			drawMatrix = new Matrix();
		}
		if (dirtyRectF == null) {
			dirtyRectF = new RectF();
		}

		// Until this runs, maxScale is 1.0.
		maxScale = getContext().getResources().getDimension(R.dimen.zoom_max);
	}

	/**
	 * Scales the session view around the zoom center.
	 *
	 * @param scale Scaling factor.
	 */
	public void onScale(float scale) {
		ReleaseLogger.logInfo("onScale(" + scale + ")");
		ReleaseLogger.logInfo("onScale(" + scale + ")");
		ReleaseLogger.logInfo("mScaleFactor : " + scaleFactor);

		// Scaling only happens between onZoomStart and onZoomEnd with at least two pointers.
		// Otherwise zoomCenter is null and the step is ignored.
		if (zoomCenter == null) {
			return;
		}

		// Recalculate the scale factor.
		float oldFactor = scaleFactor;
		scaleFactor *= scale;
		// Until initialize reads zoom_max, maxScale is 1.0, so the factor cannot go above 1.
		scaleFactor = Math.max(minScale, Math.min(scaleFactor, maxScale));
		gestureHandler.updateMap(screenControlMode, scaleFactor > minScale);

		ReleaseLogger.logInfo("Scale (Min : " + minScale + ", " + scaleFactor + ")");

		// Adjust the viewport coordinates, at the base of the post-magnification coordinate focal point.
		int preRX = (int) (viewportX + zoomCenter.x / oldFactor);
		int preRY = (int) (viewportY + zoomCenter.y / oldFactor);
		int postRX = (int) (viewportX + zoomCenter.x / scaleFactor);
		int postRY = (int) (viewportY + zoomCenter.y / scaleFactor);
		int dX = Math.abs(postRX - preRX);
		int dY = Math.abs(postRY - preRY);

		// updateMap has already run above, so the gesture map matches the clamped factor even when
		// this returns.
		if (scaleFactor == oldFactor) {
			ReleaseLogger.logWarn("no scale.");
			return;
		}

		// dX and dY are absolute values, so the sign is restored here from the zoom direction.
		if (scaleFactor < oldFactor) {
			dX *= -1;
			dY *= -1;
		}

		ReleaseLogger.logInfo("current : " + preRX + ", " + preRY + ")");
		ReleaseLogger.logInfo("new : " + postRX + ", " + postRY);
		ReleaseLogger.logInfo("dX : " + dX + ", dY : " + dY);

		viewportX -= dX;
		viewportY -= dY;

		// Keeps the right and bottom edges from showing past the session. The checks below then
		// cap the viewport at 0, and that cap wins when both apply.
		if ((float) getWidth() / scaleFactor - viewportX > displayInfo.sessionWidth) {
			viewportX = (int) ((float) getWidth() / scaleFactor) - displayInfo.sessionWidth;
		}

		if ((float) getHeight() / scaleFactor - viewportY > displayInfo.sessionHeight) {
			viewportY = (int) ((float) getHeight() / scaleFactor) - displayInfo.sessionHeight;
		}

		if (viewportX > 0) {
			viewportX = 0;
		}

		if (viewportY > 0) {
			viewportY = 0;
		}

		// At exactly 1.0 the session is re-centered the same way as in updateSurface.
		if (scaleFactor == 1) {
			Bitmap bitmap = sessionDrawable.getBitmap();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			if (height * scaleFactor < viewHeight) {
				viewportY = (int) ((viewHeight - height * scaleFactor) / 2f);
				viewportY /= scaleFactor;
				ReleaseLogger.logDebug("viewport_y = " + viewportY);
			}

			if (width * scaleFactor < viewWidth) {
				viewportX = (int) ((viewWidth - width * scaleFactor) / 2f);
				viewportX /= scaleFactor;
				ReleaseLogger.logDebug("viewport_x = " + viewportX);
			}
		}

		ReleaseLogger.logInfo("ViewPort (" + viewportX + ", " + viewportY + ")");
		repaint();
	}

	/**
	 * Calculates the extra height size in session.
	 *
	 * @return Extra height size.
	 */
	public int getExtraHeightInSession() {
		int extra = 0;
		int height = (int) (viewHeight - displayInfo.screenHeight);

		// Only a view larger than the screen adds extra room, converted to session pixels. While
		// viewWidth and viewHeight equal the screen size, as updateViewSize sets them, this is 0.
		if (height > 0) {
			extra += (int) (height / scaleFactor);
		}

		return extra;
	}

	/**
	 * Calculates the extra width size in session.
	 *
	 * @return Extra width size.
	 */
	public int getExtraWidthInSession() {
		int extra = 0;
		int width = (int) (viewWidth - displayInfo.screenWidth);

		if (width > 0) {
			extra += (int) (width / scaleFactor);
		}

		return extra;
	}

	/**
	 * Retrieves the session's drawable.
	 *
	 * @return Session drawable.
	 */
	public BitmapDrawable getView() {
		return sessionDrawable;
	}

	/**
	 * The viewport x coordinate of the session bitmap.
	 *
	 * @return View port x coordinate.
	 */
	public int getViewportX() {
		return viewportX;
	}

	/**
	 * The viewport y coordinate of the session bitmap.
	 *
	 * @return View port y coordinate.
	 */
	public int getViewportY() {
		return viewportY;
	}

	/**
	 * Updates the surface with a new session bitmap.
	 *
	 * @param event The session state holding the new surface.
	 */
	public void updateSurface(SessionState event) {
		ReleaseLogger.logDebug("onSurfaceChange(" + event + ")");
		updateViewSize();
		// The viewport resets to the origin before any centering. scaleFactor is reset to the new
		// minimum below, so any earlier zoom is discarded.
		viewportY = 0;
		viewportX = 0;

		sessionDrawable = event.surface;
		Bitmap bitmap = sessionDrawable.getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Recalculate the minimum and overall bound scale by comparing sessions's size to view's size.
	  	float widthFactor = (float) viewWidth / (float) width;
		float heightFactor = (float) viewHeight / (float) height;
		minScale = Math.min(widthFactor, heightFactor);
		scaleFactor = minScale;
		// This passes false, since scaleFactor equals minScale at this point.
		gestureHandler.updateMap(screenControlMode, scaleFactor > minScale);

		ReleaseLogger.logWarn("new session size = (" + width + ", " + height + ")");
        	ReleaseLogger.logWarn("old session size = (" + displayInfo.sessionWidth + ", "
			+ displayInfo.sessionHeight + ")");
		ReleaseLogger.logWarn("view size = (" + viewWidth + ", " + viewHeight + ")");
		ReleaseLogger.logWarn("mScaleFactor = " + scaleFactor + ",   mMinScale = " + minScale);

		// Centers the short axis in session pixels. With the numbers above, 1080 * 0.5208 = 562.5,
		// which is under 600. The view offset is (int) 18.75 = 18, and 18 / 0.5208 truncates to
		// 34.
		if ((height * scaleFactor) < viewHeight) {
			viewportY	= (int) ((viewHeight - (height * scaleFactor)) / 2);
			viewportY /= scaleFactor;
			ReleaseLogger.logDebug("viewport_y = " + viewportY);
		}

		if ((width * scaleFactor) < viewWidth) {
			viewportX = (int) ((viewWidth - (width * scaleFactor)) / 2);
			viewportX /= scaleFactor;
			ReleaseLogger.logDebug("viewport_x = " + viewportX);
		}

		sessionDrawable.setBounds(0, 0, width, height);
		setMinimumWidth(width);
		setMinimumHeight(height);

		ReleaseLogger.logDebug("handleBackground(" + width + ", " + height + ")");

		if (backgroundDrawable == null) {
			backgroundDrawable = new ColorDrawable(Color.BLACK);
		}

		backgroundDrawable.setBounds(0, 0, width, height);
		requestLayout();
	}

	public void releaseBuffers() {
		dirtyRects = null;
		drawMatrix = null;
		dirtyRectF = null;

		// System.gc is only a request to the runtime.
		System.gc();
	}

	/**
	 * Marks the whole session area as dirty and redraws the view.
	 */
	public void repaint() {

		ReleaseLogger.logWarn("repaint() " + "called");

		addDirtyRect(new Rect(0, 0, displayInfo.sessionWidth, displayInfo.sessionHeight));
		invalidate();// refresh views.
	}

	/**
	 * Updates the view size.
	 */
	public void updateViewSize() {
		viewWidth = (int) displayInfo.screenWidth;
		viewHeight = (int) displayInfo.screenHeight;
	}

	/**
	 * indicating that the user has performed the confirmation action on this doubleTap.
	 *
	 * @param event The motion event that occurred during the double-tap gesture.
	 * @return true if the event is consumed, else false
	 */
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		ReleaseLogger.logDebug("[SessionView] onDoubleTap");
		return false;
	}

	/**
	 *  The event of the double-tap and includes a down/move/up sequence.
	 *
	 * @param event The motion event that occurred during the double-tap gesture.
	 * @return true if the event is consumed, else false
	 */
	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		ReleaseLogger.logDebug("[SessionView] onDoubleTapEvent");
		return false;
	}

	/**
	 * Notified when a tap occurs with the down MotionEvent that trigged it.
	 * This will be triggered immediately for every down event.
	 * All other events should be preceded by this.
	 *
	 * @param event The down motion event.
	 * @return true if the event is consumed, else false
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		ReleaseLogger.logDebug("[SessionView] onDown");
		ReleaseLogger.logDebug("event x = " + event.getX() + ", y = " + event.getY());

		// Exceptions are printed and swallowed so the touch stream keeps flowing.
		try {
			// Exact match on the secondary button alone. A press with other buttons also held
			// takes the click path.
			if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
				keyboard.getKeyboardState().reset();
				controller.sendScroll(
						(int) (event.getX() / scaleFactor - viewportX),
						(int) (event.getY() / scaleFactor - viewportY));
			} else {
				keyboard.getKeyboardState().reset();
				controller.sendClick(
						(int) (event.getX() / scaleFactor - viewportX),
						(int) (event.getY() / scaleFactor - viewportY));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn until updateSurface supplies a drawable, or while the shared buffers
		// are absent (before initialize, or after releaseBuffers on any instance).
		if (sessionDrawable == null || drawMatrix == null) {
			return;
		}

		float scale = scaleFactor;
		drawMatrix.setScale(scale, scale);

		canvas.save();
		canvas.concat(drawMatrix);
		// Translation comes after the scale matrix, so viewportX and viewportY are in session
		// pixels. Every view-to-session conversion in this class therefore divides by scaleFactor
		// before subtracting the viewport.
		canvas.translate(getViewportX(), getViewportY());

		if (backgroundDrawable != null) {
			// Painted first, so the session bitmap, which has the same bounds, lies on top of it.
			backgroundDrawable.draw(canvas);
		}

		sessionDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Notified of a fling event when it occurs with the initial on down MotionEvent and the matching up
	 * MotionEvent. The calculated velocity is supplied along the x and y axis in pixels per second.
	 *
	 * @param e1 The first down motion event that started the fling.
	 * @param e2 The move motion event that triggered the current onFling.
	 * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
	 * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
	 * @return true if the event is consumed, else false
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		ReleaseLogger.logDebug("[SessionView] onFling");
		return false;
	}

	@Override
	public boolean onGenericMotion(View view, MotionEvent motionEvent) {
		final int action = motionEvent.getAction() & 0xff;

		for (int i=0; i<motionEvent.getPointerCount(); i++) {
			final int toolType = motionEvent.getToolType(i);
			float x = motionEvent.getX(i);
			float y = motionEvent.getY(i);

			if (action == MotionEvent.ACTION_SCROLL) {
				float scrolled = motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL, i);
				// Only notches of exactly -1 or 1 are forwarded. Other axis values fall through,
				// and the method returns false.
				if ((scrolled == -1) || (scrolled == 1)) {
					// Wheel flags: 904 scrolls down, 632 scrolls up.
					if (scrolled < 0) {
						LibFreeRDP.sendCursorEvent(controller.getSessionId(), 0, 0, 904);
					} else {
						LibFreeRDP.sendCursorEvent(controller.getSessionId(), 0, 0, 632);
					}
					// Returns on the first pointer that is handled.
					return true;
				}
			} else if (action == MotionEvent.ACTION_HOVER_MOVE) {
                                // Hover moves are forwarded only for mouse tools. The method still
                                // returns false afterwards.
                                if (toolType == MotionEvent.TOOL_TYPE_MOUSE) {
                                    controller.sendMouseMove(toViewportX((int) x), toViewportY((int) y));
                                }
                        }
		}
		return false;
	}

	/**
	 * triggered as an aggregation of motion events.
	 *
	 * @param e The initial on down motion event that started the longpress.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		ReleaseLogger.logDebug("[SessionView] onLongPress");
	}

	/**
	 * Notified when a scroll occurs between the first down and the current move.
	 *
	 * @param e1 The first down motion event that started the scrolling.
	 * @param e2 The move motion event that triggered the current onScroll.
	 * @param distanceX The distance along the X axis that has been scrolled since the last.
	 * @param distanceY The distance along the Y axis that has been scrolled since the last.
	 * @return true if the event is consumed, else false.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		ReleaseLogger.logDebug("[SessionView] onScroll");
		return false;
	}

	/**
	 * Notified when the user has pressed down and not yet moved or lifted.
	 *
	 * @param e 	The motion event for which the press action started.
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		ReleaseLogger.logDebug("[SessionView] onShowPress");
	}

	/**
	 * indicating that the user has performed a confirmed single tap
	 *
	 * @param e The motion event that occurred during the single tap confirmed gesture.
	 * @return true if the event is consumed, else false
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		ReleaseLogger.logDebug("[SessionView] onSingleTapConfirmed");
		return false;
	}

	/**
	 * Notified when a tap occurs with the up MotionEvent that triggered it.
	 *
	 * @param e The up motion event that completed the first tap
	 * @return true if the event is consumed, else false
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		ReleaseLogger.logDebug("[SessionView] onSingleTapUp");
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false; // whether or not to consume event
		int action = event.getAction();
		int numPtrs = event.getPointerCount();
		int gest = -1; // gesture value
		int maskIndex = MotionEvent.ACTION_MASK & action;

		// The detector sees each event before the switch below, so its pending messages are
		// current when ACTION_MOVE checks them.
		gestureHandler.detector.onTouchEvent(event);
		switch (maskIndex) {
		case MotionEvent.ACTION_DOWN:
			ReleaseLogger.logDebug("[@] MotionEvent.ACTION_DOWN");

			// If it's at menu mode, ui must be refreshed.
			Context ctx = gestureHandler.context;
			if (ctx instanceof SessionActivity) {
				SessionActivity activity = (SessionActivity) ctx;
				activity.refreshTabbar();
			}

			gestureHandler.markFingers(0);
			gestureHandler.trackDown(event);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			ReleaseLogger.logDebug("[@] MotionEvent.ACTION_POINTER_DOWN");

			if (numPtrs == 2) {
				gestureHandler.markFingers(1);
			} else if (numPtrs >= 3) {
				gestureHandler.clearFingers(1);
				gestureHandler.markFingers(2);
			}
			
			gestureHandler.trackDown(event);
			break;

		case MotionEvent.ACTION_POINTER_UP:
			ReleaseLogger.logDebug("[@] MotionEvent.ACTION_POINTER_UP");

			boolean on = false; // whether or not more than one finger
			// A gesture is resolved only if some slot from index 1 up is set.
			for (int i = 1; i < gestureHandler.fingerDown.length; i++) {
				if (gestureHandler.fingerDown[i]) {
					on = true;
					break;
				}
			}

			if (on) {
				gest = gestureHandler.getGesture(event);
				consumed = gestureHandler.dispatchGesture(gest, event);
			}

			on = true;
			// Slot 1 is cleared only when every slot from index 1 up is set.
			for (int i = 1; i < gestureHandler.fingerDown.length; i++) {
				if (!gestureHandler.fingerDown[i]) {
					on = false;
					break;
				}
			}

			if (on) {
				gestureHandler.clearFingers(1);
			}

			gestureHandler.clearFingers(0);
			gestureHandler.untrack();
			break;

		case MotionEvent.ACTION_MOVE:
			ReleaseLogger.logDebug("[@] MotionEvent.ACTION_MOVE");

			// Recognize a move only while the first finger is down and the detector has no pending message 2.
			if (gestureHandler.fingerDown[0]) {
				Handler detectorHandler = gestureHandler.detector.handler;

				if (detectorHandler == null || !detectorHandler.hasMessages(2)) {
					ReleaseLogger.logDebug("getGestureOnMove(" + event + ")");
					gestureHandler.updateDeltas(event);
					ReleaseLogger.logDebug("calcGestureOnMove(" + event + ")");

					if (gestureHandler.fingerCount == 1) {
						ReleaseLogger.logDebug("mDelY[0] : " + gestureHandler.deltaY[0] + ", mDelX[0] : "
								+ gestureHandler.deltaX[0]);
						ReleaseLogger.logDebug("Math.abs(mDelY[0]) : " + Math.abs(gestureHandler.deltaY[0])
								+ ", Math.abs(mDelX[0]) : " + Math.abs(gestureHandler.deltaX[0]));

						// A move in any direction maps to the same one-finger move gesture.
						int moveGesture = gestureHandler.zoomedIn
								? (gestureHandler.mode == 0 ? 5 : 6)
								: (gestureHandler.mode == 0 ? 2 : 3);

						if (-gestureHandler.deltaY[0] > Math.abs(gestureHandler.deltaX[0])) {
							gest = moveGesture;
						}
						if (gestureHandler.deltaY[0] > Math.abs(gestureHandler.deltaX[0])) {
							gest = moveGesture;
						}
						if (-gestureHandler.deltaX[0] > Math.abs(gestureHandler.deltaY[0])) {
							gest = moveGesture;
						}
						if (gestureHandler.deltaX[0] > Math.abs(gestureHandler.deltaY[0])) {
							gest = moveGesture;
						}
					} else if (gestureHandler.fingerCount == 2) {
						// Compare the distance between both fingers now with the distance at touch down.
						double downDistance = Math.sqrt(
								Math.pow(gestureHandler.startY[0] - gestureHandler.startY[1], 2.0)
								+ Math.pow(gestureHandler.startX[0] - gestureHandler.startX[1], 2.0));
						double moveDistance = Math.sqrt(
								Math.pow(gestureHandler.currentY[0] - gestureHandler.currentY[1], 2.0)
								+ Math.pow(gestureHandler.currentX[0] - gestureHandler.currentX[1], 2.0));

						// Compares the finger spread now with the spread at touch down. With a
						// down distance of 100: above 170 is one gesture, below 80 is another, and
						// 80 to under 120 is a third (only in mode 0, 2 or 3). A spread from 120
						// to 170 leaves gest at -1.
						if (moveDistance > 1.7 * downDistance) {
							gest = gestureHandler.mode != 0 ? 11 : 9;
						} else if (moveDistance < 0.8 * downDistance) {
							gest = gestureHandler.mode != 0 ? 10 : 9;
						} else if (moveDistance < downDistance * 1.2) {
							int mode = gestureHandler.mode;
							if (mode == 0 || mode == 2 || mode == 3) {
								gest = 15;
							}
						}
					}

					consumed = gestureHandler.dispatchGesture(gest, event);
				}
			}

			break;

		case MotionEvent.ACTION_CANCEL:
			ReleaseLogger.logDebug("[@] MotionEvent.ACTION_CANCEL");
			break;

		case MotionEvent.ACTION_UP:
			ReleaseLogger.logDebug("[@] MotionEvent.ACTION_UP");

			if (gestureHandler.fingerDown[0]) {
				// Dispatch the event on ACTION_UP.
				gest = gestureHandler.getGesture(event);
				consumed = gestureHandler.dispatchGesture(gest, event);
			}

			gestureHandler 	.clearFingers(0);
			gestureHandler.untrack();
			break;
		}

		if (consumed) {
			ReleaseLogger.logDebug("Consumed a touch event.");
		}

		// Always returns true, so this view keeps receiving the rest of the touch sequence whether
		// or not a gesture was dispatched.
		return true;
	}

	/**
	 * Update the screen control mode to apply it to the logic.
	 *
	 * @param mode New screen control mode.
	 */
	public void setScreenControlMode(int mode) {
		int prevMode = screenControlMode;

		// Returns before touching the pointer icon, so the icon change and relocation happen only
		// on an actual mode change.
		if (prevMode == mode) {
			return;
		}

		// PointerIcon needs API level 24. Below that, only the mode and gesture map change.
		if (Build.VERSION.SDK_INT >= 24) {
			if (mode == 1) {
				setPointerIcon(PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW));
			} else {
				// Falls back to the system arrow when no cursor bitmap is set. The custom icon's
				// hotspot is its top-left corner.
				if (cursorBitmap == null) {
					setPointerIcon(PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW));
				} else {
					setPointerIcon(PointerIcon.create(cursorBitmap, 0f, 0f));
				}
			}
		}

		screenControlMode = mode;
		gestureHandler.updateMap(mode, scaleFactor > minScale);

		// When leaving the ring pointer mode, bring the session back within viewable bounds.
		if (prevMode == 1) {
			ReleaseLogger.logDebug("relocation()");
			// maxDx is how far the visible right edge lies past the session's right edge, in
			// session pixels. Example: width 1000 at factor 2, viewportX -1500 and a 1920 session
			// give 500 + 1500 - 1920 = 80.
			int maxDx = (int) (((float) getWidth() / scaleFactor) + (-viewportX)) - displayInfo.sessionWidth;
			int maxDy = (int) (((float) getHeight() / scaleFactor) + (-viewportY)) - displayInfo.sessionHeight;

			if (maxDx > 0) {
				float dx = -10;

				// Shifts by that overshoot, then a -10 pan lets panHorizontal clamp. In the
				// example viewportX becomes -1420, which panHorizontal keeps. panHorizontal and
				// panVertical return early at factor 1.
				viewportX += maxDx;
				panHorizontal(dx);
			}

			if (maxDy > 0) {
				float dy = -10;

				viewportY += maxDy;
				panVertical(dy);
			}
		}
	}

	/**
	 * Updates the viewport y coordinate of the session bitmap.
	 *
	 * @param viewportY New y coordinate of the session viewport.
	 */
	public void setViewportY(int viewportY) {
		// Stored as given, without the pan bounds used elsewhere.
		this.viewportY = viewportY;
		repaint();
	}

	/**
	 * Retrieves the touched point transforming multiple touch events into one point.
	 * The touched point of multi touch is the center point between touch points.
	 *
	 * @param event Motion event.
	 */
	public void setZoomCenter(MotionEvent event) {
		ReleaseLogger.logInfo("getCenter(" + event + ")");

		PointF pf = null;
		float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
		int size = event.getPointerCount();

		// Clearing the center makes onScale ignore steps until two pointers start a new zoom.
		if (size < 2) {
			ReleaseLogger.logDebug("Pointer count is not enough.");
			zoomCenter = null;
			return;
		}

		x1 = event.getX(0);
		x2 = event.getX(1);
		y1 = event.getY(0);
		y2 = event.getY(1);

		ReleaseLogger.logInfo("First touch point : " + x1 + ", " + y1 + ", Second touch point : "
			+ x2 + ", " + y2);

		float min_x = Math.min(x1, x2);
		float min_y = Math.min(y1, y2);
		// Midpoint of the first two pointers: (100, 200) and (300, 400) give (200, 300). Any
		// further pointers are ignored.
		float center_x = min_x + (Math.abs(x1 - x2) / 2);
		float center_y = min_y + (Math.abs(y1 - y2) / 2);
		pf = new PointF(center_x, center_y);
		ReleaseLogger.logInfo("Center point : " + center_x + ", " + center_y);
		zoomCenter = pf;
	}
}
