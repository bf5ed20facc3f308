/*
 * A draggable on-screen ring for a remote session: a RelativeLayout that inflates a pointer image
 * and six menu buttons, lays the buttons out on a circle around the centre, and keeps the ring
 * inside the screen size taken from DisplayInfo. setElRingType decides how the pointer reacts. The
 * ELRING_NEWER type attaches a RingTouchListener and a TouchGestureDetector, whose confirmed
 * single and double taps go through a GestureMap and become GestureEventListener calls. The
 * ELRING_NORMAL type attaches a RingVisibilityToggle instead. panAndMove shifts the ring, pans the
 * SessionView near the edges and adds to the drag distance that onLongPress checks before toggling
 * the menu. Button clicks send an action index and the pointer's absolute position to the
 * RingPositionListener.
 */
package com.ralbenia.rdplib.screen.elring;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.rdplib.screen.keyboard.TKeyboardTextView;

import app.log.ElringType;
import app.log.ReleaseLogger;
import app.session.listeners.DisplayInfo;
import app.session.listeners.SessionView;
import app.gesture.GestureEventListener;
import app.gesture.GestureMap;
import app.gesture.TouchGestureDetector;
import app.keyboard.SessionKeyboard;
import app.ring.touch.RingPositionListener;
import app.ring.touch.RingTouchListener;
import app.ring.touch.RingVisibilityToggle;

public class CElring extends RelativeLayout {
   /**
    * Value that setRingPressed writes into dragX and dragY when the ring is released.
    */
   public static final int placeholder = 0;
   public Context context;
   public RingPositionListener elringListener = null;
   public FrameLayout itemLayout;
   /**
    * ringLeft, ringRight, ringTop and ringBottom hold the bounds last passed to layout by
    * placeRing, and stay 0 until then. moveTo and panAndMove take the ring size from them, and
    * getPointerX and getPointerY add the pointer offset to ringLeft and ringTop.
    */
   public int ringLeft;
   public int ringRight;
   public int ringTop;
   public int ringBottom;
   /**
    * ringWidth and ringHeight are cached from the view size in onLayout and onSizeChanged.
    * placeRing uses them to rebuild right and bottom after it shifts left or top.
    */
   public int ringWidth = 0;
   public int ringHeight = 0;
   public ImageView pointer;
   /**
    * dragX and dragY add up the pixel deltas that panAndMove receives while the ring is pressed.
    * setRingPressed(false) and onLongPress reset them.
    */
   public int dragX = 0;
   public int dragY = 0;
   public boolean ringPressed = false;
   public GestureEventListener gestureListener = null;
   /**
    * gestureState is created only for ELRING_NEWER. handleGesture dereferences it without a check.
    */
   public GestureMap gestureState;
   public TouchGestureDetector gestureDetector = null;
   public SessionKeyboard keyboardManager;
   public DisplayInfo displayInfo;
   /**
    * Of these callbacks, only the two confirmed taps reach handleGesture. The long press toggles
    * the menu, and the rest only log or return false.
    */
   public TouchGestureDetector.SimpleGestureListener gestureCallback = new TouchGestureDetector.SimpleGestureListener() {
      @Override
      public boolean onDoubleTapScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
         return false;
      }

      @Override
      public boolean onDoubleTapConfirmed(MotionEvent e) {
         ReleaseLogger.logDebug("onDoubleTapConfirmed(" + e + ")");
         // Gesture type 1 stands for a double tap. The GestureMap turns it into the event code
         // that handleGesture dispatches.
         return CElring.handleGesture(CElring.this, 1, e);
      }

      @Override
      public boolean onDoubleTapEvent(MotionEvent e) {
         return false;
      }

      @Override
      public boolean onDown(MotionEvent e) {
         ReleaseLogger.logDebug("onDown(" + e + ")");
         return false;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
         ReleaseLogger.logDebug("onFling(" + e1 + ", " + e2 + ", " + velocityX + ", " + velocityY + ")");
         ReleaseLogger.logWarn("");
         return false;
      }

      @Override
      public void onLongPress(MotionEvent e) {
         ReleaseLogger.logDebug("onLongPress(" + e + ")");
         ReleaseLogger.logWarn("");
         // A long press on a ring that has barely moved toggles the button menu
         if (CElring.this.ringPressed && -8 < CElring.this.dragX && CElring.this.dragX < 8 && -8 < CElring.this.dragY && CElring.this.dragY < 8) {
            // A visibility of 0 is View.VISIBLE, so a shown menu is hidden and an invisible or
            // gone one is shown. The window above is strict: a dragX of 7 passes and 8 fails.
            if (CElring.this.itemLayout.getVisibility() == 0) {
               CElring.this.itemLayout.setVisibility(View.INVISIBLE);
            } else {
               CElring.this.itemLayout.setVisibility(View.VISIBLE);
            }
         }

         // The counters are reset whether or not the menu toggled, so a later long press measures
         // movement from here.
         CElring.this.dragX = 0;
         CElring.this.dragY = 0;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
         return false;
      }

      @Override
      public void onShowPress(MotionEvent e) {
         ReleaseLogger.logWarn("");
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
         ReleaseLogger.logDebug("onSingleTapConfirmed(" + e + ")");
         // Gesture type 0 stands for a single tap and goes through the same mapping as the double
         // tap.
         return CElring.handleGesture(CElring.this, 0, e);
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
         ReleaseLogger.logDebug("onSingleTapUp(" + e + ")");
         return false;
      }
   };

   @Override
   public void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
      ReleaseLogger.logDebug("location()");
      this.ringWidth = this.getWidth();
      this.ringHeight = this.getHeight();
      Drawable imgDrawable = this.getResources().getDrawable(R.drawable.elring_pointer_default, null);
      if (imgDrawable != null) {
         // Width-to-height ratio of the pointer drawable, used to scale the pointer's horizontal
         // size from its vertical one.
         float xMultiplier = (float) imgDrawable.getIntrinsicWidth() / (float) imgDrawable.getIntrinsicHeight();
         float yMultiplier = 0.385F;
         // As the layout call below shows, nPaintWidth is the pointer's vertical extent and
         // nPaintHeight its horizontal one. Example: a ring 400 high gives 154. A drawable 100
         // wide and 200 high gives a ratio of 0.5, so 77, and the pointer is centred 77 wide by
         // 154 tall.
         int nPaintWidth = (int) ((float) this.ringHeight * yMultiplier);
         int nPaintHeight = (int) ((float) nPaintWidth * xMultiplier);
         int nPaintImgLeft = this.ringWidth / 2 - nPaintHeight / 2;
         int nPaintImgTop = this.ringHeight / 2 - nPaintWidth / 2;
         this.pointer.layout(nPaintImgLeft, nPaintImgTop, nPaintImgLeft + nPaintHeight, nPaintImgTop + nPaintWidth);
         // The first button's width sets the radius, so each button centre sits half a button plus
         // the xxxdp_10 dimension inside the ring's edge.
         View view = this.findViewById(this.buttonIds[0]);
         int midLineX = this.getWidth() / 2;
         int midLineY = this.getHeight() / 2;
         int radius = this.getWidth() / 2 - view.getWidth() / 2 - this.getResources().getDimensionPixelSize(R.dimen.xxxdp_10);
         // Angles are in degrees, one per entry of buttonIds, so buttonIds must not be longer than
         // this array. Android's y axis points down, so 0 is right of centre, 288 and 325 are
         // above, and 35, 72 and 108 are below.
         int[] angles = new int[]{288, 325, 0, 35, 72, 108};

         // Place the menu buttons on a circle around the centre of the ring
         for (int i = 0; i < this.buttonIds.length; ++i) {
            int angle = angles[i];
            View child = this.findViewById(this.buttonIds[i]);
            int buttonSize = child.getWidth();
            double itemLeft = Math.cos(Math.toRadians((double) angle)) * (double) radius + (double) midLineX;
            double itemTop = Math.sin(Math.toRadians((double) angle)) * (double) radius + (double) midLineY;
            // buttonSize / 2 is integer division, so a 61-pixel button gives 30 on each side. The
            // result is then truncated when cast to int.
            Rect rect = new Rect((int) (itemLeft - buttonSize / 2), (int) (itemTop - buttonSize / 2), (int) (itemLeft + buttonSize / 2), (int) (itemTop + buttonSize / 2));
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
         }
      }

   }

   @Override
   public void onSizeChanged(int w, int h, int oldw, int oldh) {
      // Refreshes the cached size here as well, because placeRing can run before the next
      // onLayout.
      this.ringWidth = this.getWidth();
      this.ringHeight = this.getHeight();
      super.onSizeChanged(w, h, oldw, oldh);
   }

   public CElring(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      // Inflating with this view as root adds the layout's views as children, which lets the
      // findViewById calls below find the item layout, the pointer and the buttons.
      LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
      inflater.inflate(R.layout.celring, this);
      this.itemLayout = (FrameLayout) this.findViewById(R.id.item_layout);
      this.pointer = (ImageView) this.findViewById(R.id.elring_pointer);
      int[] ids = this.buttonIds;
      int count = ids.length;

      // All six buttons share one click listener, which tells them apart by view id.
      for (int index = 0; index < count; ++index) {
         int id = ids[index];
         this.findViewById(id).setOnClickListener(this.buttonClickListener);
      }

   }

   @SuppressLint({"ClickableViewAccessibility"})
   public void setElRingType(ElringType type) {
      // Any type other than these two leaves the pointer without a listener and gestureDetector
      // null.
      if (type == ElringType.ELRING_NEWER) {
         this.pointer.setOnTouchListener(new RingTouchListener(this));
         this.gestureState = new GestureMap(1);
         this.gestureDetector = new TouchGestureDetector(this.context, this.gestureCallback, null);
      } else if (type == ElringType.ELRING_NORMAL) {
         this.pointer.setOnClickListener(new RingVisibilityToggle(this));
      }

   }

   /**
    * Looks up the event code for the gesture type, stores it as currentGesture, then calls the
    * matching listener method. Returns true for any handled code, including 19 and 20, which only
    * log. Returns false when no listener is set or the code is unknown. gestureState must exist,
    * which means ELRING_NEWER was set.
    */
   public static boolean handleGesture(CElring elring, int type, MotionEvent event) {
      if (elring.gestureListener == null) {
         ReleaseLogger.logWarn("OnCGestureListener is null.");
         return false;
      } else {
         GestureMap map = elring.gestureState;
         // A gesture type with no mapping yields 0, which falls to the default branch and returns
         // false. currentGesture is still overwritten with 0.
         int eventCode = map.gestureMap.get(type, 0);
         map.currentGesture = eventCode;
         ReleaseLogger.logDebug("================================================================");
         ReleaseLogger.logDebug("handleGesture gesture: " + type);
         ReleaseLogger.logDebug("handleGesture event: " + eventCode);
         ReleaseLogger.logDebug("================================================================");
         GestureEventListener listener = elring.gestureListener;
         switch (eventCode) {
            case 1:
               handleClickEvent(event, listener);
               break;

            case 2:
               listener.onRightSingleTap(event);
               ReleaseLogger.logDebug("untrack()");
               break;

            case 3:
               handleScrollEvent(event, listener);
               break;

            case 4:
               listener.onTap(1, true, event);
               ReleaseLogger.logDebug("untrack()");
               break;

            case 5:
               handleTouchDownEvent(event, listener);
               break;

            case 6:
               handleTouchUpEvent(event, listener);
               break;

            case 7:
               handlePinchEvent(event, listener);
               break;

            // Codes 8 and 11, 9 and 12, and 10 and 13 share a handler.
            case 8:
            case 11:
               handlePinchInEvent(elring, event, listener);
               break;

            case 9:
            case 12:
               handlePinchOutEvent(elring, event, listener);
               break;

            case 10:
            case 13:
               handlePanEvent(elring, event, listener);
               break;

            case 14:
               listener.onZoomStart(event);
               break;

            case 15:
               listener.onMouseWheel(event);
               break;

            case 16:
               listener.onZoom(true, event);
               break;

            case 17:
               listener.onZoom(false, event);
               break;

            case 18:
               listener.onZoomEnd(event);
               break;

            case 19:
               ReleaseLogger.logDebug("onScreenControl()");
               ReleaseLogger.logDebug("untrack()");
               break;

            case 20:
               ReleaseLogger.logDebug("onExit()");
               ReleaseLogger.logDebug("untrack()");
               break;

            case 21:
               listener.onKeyboard(true);
               ReleaseLogger.logDebug("untrack()");
               break;

            case 22:
               listener.onKeyboard(false);
               ReleaseLogger.logDebug("untrack()");
               break;

            case 23:
               listener.onAlt(0);
               ReleaseLogger.logDebug("untrack()");
               break;

            case 24:
               listener.onAlt(1);
               ReleaseLogger.logDebug("untrack()");
               break;

            case 25:
               listener.onMenuRequest();
               ReleaseLogger.logDebug("untrack()");
               break;

            default:
               return false;
         }

         return true;
      }
   }

   // Pointer events are used unless a keyboard mode is active, in which case touch events are sent instead
   private static void handlePanEvent(CElring elring, MotionEvent event, GestureEventListener listener) {
      // keyboardManager must have been set through setKeyboardManager before any pan, pinch-in or
      // pinch-out code arrives.
      if (!TKeyboardTextView.pendingBack && !TKeyboardTextView.imeShown && !elring.keyboardManager.commonMode) {
         listener.onMouseDragEnd(event);
      } else {
         listener.onMouseMoveEnd(event);
      }
   }

   private static void handlePinchOutEvent(CElring elring, MotionEvent event, GestureEventListener listener) {
      // Uses the same three-flag test as handlePanEvent: a drag in pointer mode, a plain move
      // otherwise.
      if (!TKeyboardTextView.pendingBack && !TKeyboardTextView.imeShown && !elring.keyboardManager.commonMode) {
         listener.onMouseDrag(event);
      } else {
         listener.onMouseMove(event);
      }
   }

   private static void handlePinchEvent(MotionEvent event, GestureEventListener listener) {
      listener.onMouseMoveEnd(event);
   }

   private static void handleTouchUpEvent(MotionEvent event, GestureEventListener listener) {
      listener.onMouseMove(event);
   }

   private static void handleTouchDownEvent(MotionEvent event, GestureEventListener listener) {
      listener.onMouseMoveStart(event);
   }

   private static void handleScrollEvent(MotionEvent event, GestureEventListener listener) {
      // A button state of 2 is MotionEvent.BUTTON_SECONDARY, so a secondary-button tap becomes a
      // right tap instead of a double tap.
      if (event.getButtonState() == 2) {
         listener.onRightSingleTap(event);
      } else {
         listener.onDoubleTap(event);
      }

      ReleaseLogger.logDebug("untrack()");
   }

   private static void handleClickEvent(MotionEvent event, GestureEventListener listener) {
      if (event.getButtonState() == 2) {
         listener.onRightSingleTap(event);
      } else {
         listener.onTap(1, false, event);
      }

      ReleaseLogger.logDebug("untrack()");
   }

   private static void handlePinchInEvent(CElring elring, MotionEvent event, GestureEventListener listener) {
      // In pointer mode the press becomes a mouse down at the event's coordinates, which are
      // relative to this view. Otherwise it becomes a move start.
      if (!TKeyboardTextView.pendingBack && !TKeyboardTextView.imeShown && !elring.keyboardManager.commonMode) {
         float x = event.getX();
         float y = event.getY();
         listener.onMouseDown((double) x, (double) y);
      } else {
         listener.onMouseMoveStart(event);
      }
   }

   /**
    * The rectangle always starts at 0,0. Its size comes from displayInfo, truncated to int, so
    * displayInfo must be set first.
    */
   public final void fillScreenRect(Rect rect) {
      rect.left = 0;
      rect.top = 0;
      rect.right = (int) this.displayInfo.screenWidth;
      rect.bottom = (int) this.displayInfo.screenHeight;
   }

   /**
    * Clamps the requested bounds so the pointer's top-left corner (ring origin plus pointer
    * offset) stays within 0 to screen width minus 1 and 0 to screen height minus 1, shifting the
    * ring without resizing it. Nothing happens while the screen width or the view width is 0.
    */
   public final void placeRing(int left, int top, int right, int bottom) {
      Rect screen = new Rect();
      this.fillScreenRect(screen);
      if (screen.width() != 0 && this.getWidth() != 0) {
         int nPointerLeft = this.pointer.getLeft();
         int nPointerTop = this.pointer.getTop();
         ReleaseLogger.logDebug("Pointer : " + nPointerLeft + ", " + nPointerTop);
         ReleaseLogger.logDebug("ScreenWindow : " + screen.left + ", " + screen.top + ", " + screen.right + ", " + screen.bottom);
         // Keep the pointer inside the screen while preserving the ring size
         if (left + nPointerLeft < screen.left) {
            // screen.left is always 0, so the pointer lands exactly at x 0.
            left = 0 - nPointerLeft;
            right = left + this.ringWidth;
         }

         if (top + nPointerTop < screen.top) {
            top = 0 - nPointerTop;
            bottom = top + this.ringHeight;
         }

         // Example: screen width 1080, pointer left 150, requested left 1000. Since 1150 is at
         // least 1080, left becomes 1080 - 150 - 1 = 929, putting the pointer at x 1079.
         if (left + nPointerLeft >= screen.width()) {
            left = screen.width() - nPointerLeft - 1;
            right = this.ringWidth + left;
         }

         if (top + nPointerTop >= screen.height()) {
            top = screen.height() - nPointerTop - 1;
            bottom = this.ringHeight + top;
         }

         // The stored bounds feed moveTo, panAndMove and the pointer getters.
         this.ringLeft = left;
         this.ringRight = right;
         this.ringTop = top;
         this.ringBottom = bottom;
         this.layout(left, top, right, bottom);
      }

   }

   /**
    * Places the ring so the pointer's top-left corner lands at x,y, keeping the size last stored
    * by placeRing. Example: x 500 with a pointer left of 120 gives left 380. placeRing may still
    * clamp the result.
    */
   public void moveTo(float x, float y) {
      int nPointerLeft = this.pointer.getLeft();
      int nPointerTop = this.pointer.getTop();
      int left = (int) (x - (float) nPointerLeft);
      int top = (int) (y - (float) nPointerTop);
      int right = left + (this.ringRight - this.ringLeft);
      int bottom = top + (this.ringBottom - this.ringTop);
      this.placeRing(left, top, right, bottom);
   }

   /**
    * The edge tests use the requested position before any clamping. Panning left or up happens
    * only while the viewport offset is negative, and panning right or down happens
    * unconditionally. Each call pans at most one step per axis: 8 pixels in one direction, 9 in
    * the other.
    */
   public void panAndMove(SessionView rdpWindow, int dx, int dy) {
      int left = this.getLeft() + dx;
      int top = this.getTop() + dy;
      Rect screen = new Rect();
      this.fillScreenRect(screen);
      int nScrollX = rdpWindow.getViewportX();
      int nScrollY = rdpWindow.getViewportY();
      int nRingWidth = this.ringRight - this.ringLeft;
      int nRingHeight = this.ringBottom - this.ringTop;
      int nMargin = 50;
      // Example: left 30 with a viewport x of -100 is within the 50-pixel margin, so the view pans
      // by 8.
      if (left < nMargin) {
         if (nScrollX < 0) {
            ReleaseLogger.logDebug("Panning to left.");
            rdpWindow.panHorizontal(8.0F);
         }
      } else if (left + nRingWidth > screen.right - nMargin) {
         ReleaseLogger.logDebug("Panning to right.");
         rdpWindow.panHorizontal(-9.0F);
      }

      if (top < nMargin) {
         if (nScrollY < 0) {
            ReleaseLogger.logDebug("Panning to up.");
            rdpWindow.panVertical(8.0F);
         }
      } else if (top + nRingHeight > screen.bottom - nMargin) {
         ReleaseLogger.logDebug("Panning to down.");
         rdpWindow.panVertical(-9.0F);
      }

      // These are the same left and top computed above, with right and bottom shifted by the same
      // delta.
      this.placeRing(this.getLeft() + dx, this.getTop() + dy, this.getRight() + dx, this.getBottom() + dy);
      ReleaseLogger.logDebug("!!!!!2222");
      // The full requested delta is added even when placeRing clamped or skipped the move.
      // onLongPress reads the sums.
      this.dragX += dx;
      this.dragY += dy;
   }

   public void setOnElringListener(RingPositionListener listener) {
      this.elringListener = listener;
   }

   public void setDisplayInfo(DisplayInfo displayInfo) {
      this.displayInfo = displayInfo;
   }

   public void setOnGestureListener(GestureEventListener listener) {
      this.gestureListener = listener;
   }

   public void setKeyboardManager(SessionKeyboard keyboardManager) {
      this.keyboardManager = keyboardManager;
   }

   /**
    * Only a release resets the drag counters. Pressing leaves whatever they held.
    */
   public void setRingPressed(boolean ringPressed) {
      this.ringPressed = ringPressed;
      if (!this.ringPressed) {
         this.dragX = this.placeholder;
         this.dragY = this.placeholder;
      }

   }

   public void setStartMoveX(float startMoveX) {
   }

   public void setStartMoveY(float startMoveY) {
   }

   /**
    * Uses the stored ringLeft rather than the view's current left, so the value reflects the last
    * placeRing call.
    */
   public int getPointerX() {
      int nPointerLeft = this.pointer.getLeft();
      ReleaseLogger.logDebug("mLeft : " + this.ringLeft + ", nPointerLeft = " + nPointerLeft);
      return this.ringLeft + nPointerLeft;
   }

   public int getPointerY() {
      int nPointerTop = this.pointer.getTop();
      ReleaseLogger.logDebug("mTop : " + this.ringTop + ", nPointerLeft = " + nPointerTop);
      return this.ringTop + nPointerTop;
   }

   /**
    * The order of these ids matches the angles in onLayout and the action indices 0 to 5 sent by
    * the click listener.
    */
   public int[] buttonIds = new int[]{R.id.elring_copy, R.id.elring_cut, R.id.elring_paste, R.id.elring_select_all, R.id.elring_delete, R.id.elring_close};

   public View.OnClickListener buttonClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // Clicks are ignored while no RingPositionListener is set. Views whose id is not one of
         // the six send nothing.
         ReleaseLogger.logDebug("onClick(" + view + ")");
         if (CElring.this.elringListener == null) {
            return;
         }

         int id = view.getId();
         if (id == R.id.elring_copy) {
            CElring.this.elringListener.onPositionChanged(0, CElring.this.getPointerX(), CElring.this.getPointerY());
         } else if (id == R.id.elring_cut) {
            CElring.this.elringListener.onPositionChanged(1, CElring.this.getPointerX(), CElring.this.getPointerY());
         } else if (id == R.id.elring_paste) {
            CElring.this.elringListener.onPositionChanged(2, CElring.this.getPointerX(), CElring.this.getPointerY());
         } else if (id == R.id.elring_select_all) {
            CElring.this.elringListener.onPositionChanged(3, CElring.this.getPointerX(), CElring.this.getPointerY());
         } else if (id == R.id.elring_delete) {
            CElring.this.elringListener.onPositionChanged(4, CElring.this.getPointerX(), CElring.this.getPointerY());
         } else if (id == R.id.elring_close) {
            CElring.this.elringListener.onPositionChanged(5, CElring.this.getPointerX(), CElring.this.getPointerY());
         }

      }
   };
}
