/*
 * Runs on each global layout pass and flags whether the soft keyboard is open. It writes the
 * session size into the shared SessionActivity.sessionState.displayInfo according to
 * resolutionType. Type 102 uses the defaults turned to match the orientation, 100 or less uses
 * half the screen, 101 uses the full screen, and any other type uses the defaults. The size is
 * then rescaled to a presentation display when one is present. With no sessionView it starts a
 * connection chosen by product type and executeCmd; otherwise it asks FreeRDP for a resize when
 * the frame bitmap no longer matches. Each pass ends by unregistering
 * activity.globalLayoutListener.
 */
package app.session.listeners

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.ViewTreeObserver
import android.view.WindowInsets
import app.log.ProductType
import app.log.ReleaseLogger
import app.list.RunningApp
import com.ralbenia.rdplib.LibFreeRDP
import com.ralbenia.rdplib.screen.SessionActivity
import com.ralbenia.rdplib.screen.keyboard.TKeyboardTextView

/**
 * Recomputes the session size after a layout pass, then starts the session
 * or resizes the running one, and removes itself from the view tree observer.
 */
class SessionLayoutListener (val activity: SessionActivity
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val session = SessionActivity.sessionState
        val rect = Rect()
        activity.drawerLayout.getWindowVisibleDisplayFrame(rect)
        // The root view's height includes the area covered by the keyboard, while rect.bottom
        // stops above it.
        val screenHeight: Int = activity.drawerLayout.rootView.height

        // rect.bottom is the position above soft keypad or device button.
        // if keypad is shown, the rect.bottom is smaller than that before.
        val keypadHeight = screenHeight - rect.bottom

        // For example, with screenHeight 2000 and rect.bottom 1400, keypadHeight is 600, which is
        // above the 400 threshold, so pendingBack becomes true. With rect.bottom 1900 it is 100,
        // so pendingBack becomes false.
        if (keypadHeight > screenHeight * 0.20) {
            // 0.8 ratio is perhaps enough to determine keypad height.
            // keyboard is opened

            TKeyboardTextView.pendingBack = true
        } else {
            TKeyboardTextView.pendingBack = false
        }

        activity.updateWindowSize()

        // Type 102 ignores the measured screen size.
        if (session.resolutionType == 102) {
            session.displayInfo.sessionWidth = session.displayInfo.defaultWidth
            session.displayInfo.sessionHeight = session.displayInfo.defaultHeight

            var needSwap = false
            // For example, defaults of 1920x1080 in portrait become 1080x1920, while in landscape
            // they stay as they are. A square size or an orientation that is neither portrait nor
            // landscape never swaps.
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (session.displayInfo.sessionWidth > session.displayInfo.sessionHeight) {
                    needSwap = true
                }
            } else if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (session.displayInfo.sessionWidth < session.displayInfo.sessionHeight) {
                    needSwap = true
                }
            }

            if (needSwap) {
                val temp = session.displayInfo.sessionHeight
                session.displayInfo.sessionHeight = session.displayInfo.sessionWidth
                session.displayInfo.sessionWidth = temp
            }

        } else {
            // 스테이션의 경우 클라이언트가 화면사이즈를 가져가야함.
            val width = session.displayInfo.screenWidth
            val height = session.displayInfo.screenHeight


            // Only the width is zeroed here; the height is still computed below. For example,
            // screen 0 x 1080 with type 100 gives 0 x 540.
            if (width == 0.0 || height == 0.0) {
                session.displayInfo.sessionWidth = 0
            } else {
                // For example, type 100 or less with a 2400x1080 screen gives 1200x540. The value
                // is truncated to Int before halving, so 2401.7 gives 1200.
                if( session.resolutionType <= 100 ) {
                    session.displayInfo.sessionWidth = width.toInt() / 2
                } else if (session.resolutionType == 101) {
                    session.displayInfo.sessionWidth = width.toInt()
                } else {
                    session.displayInfo.sessionWidth = session.displayInfo.defaultWidth
                }
            }

            if( session.resolutionType <= 100 ) {
                session.displayInfo.sessionHeight = height.toInt() / 2

            } else if (session.resolutionType == 101) {
                session.displayInfo.sessionHeight = height.toInt()
            } else {
                session.displayInfo.sessionHeight = session.displayInfo.defaultHeight
            }

            //외부디스플레이에 맞추기...
            val displayManager = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)


            if (displays != null && displays.isNotEmpty())
            {
                val baseRealDM : DisplayInfo.RealDM

                // On API 30 and above the base size is the window bounds minus the system bar
                // insets, ignoring their visibility. Earlier versions use the default display's
                // real metrics, which include the bars.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    val windowContext = activity.windowManager.currentWindowMetrics
                    val windowInsets = windowContext.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

                    baseRealDM = DisplayInfo.RealDM(
                            windowContext.bounds.width() - windowInsets.left - windowInsets.right,
                            windowContext.bounds.height() - windowInsets.top - windowInsets.bottom
                        )

                } else {

                    val realMetrics = DisplayMetrics()
                    val defaultDisplay = activity.windowManager.defaultDisplay
                    defaultDisplay.getRealMetrics(realMetrics)

                    baseRealDM = DisplayInfo.RealDM(realMetrics.widthPixels, realMetrics.heightPixels)
                }

                // Each presentation display overwrites the result, so the last display in the
                // array decides the size.
                for (display in displays)
                {
                    val realMetrics = DisplayMetrics()
                    display.getRealMetrics(realMetrics)

                    // The longer side is scaled by the ratio of the presentation display to the
                    // base, and the other side keeps the aspect ratio. For example, 2400x1080 with
                    // a 1920-wide presentation display and a 2400-wide base gives sessionWidth
                    // 1920 and sessionHeight 1080*1920/2400 = 864.
                    if (width > height) {
                        session.displayInfo.sessionWidth = ((realMetrics.widthPixels * width) / baseRealDM.width).toInt()
                        session.displayInfo.sessionHeight = ((height * session.displayInfo.sessionWidth.toDouble()) / width).toInt()
                    }
                    else {
                        session.displayInfo.sessionHeight = (realMetrics.heightPixels * height / baseRealDM.height).toInt()
                        session.displayInfo.sessionWidth = ((width * session.displayInfo.sessionHeight.toDouble()) / height).toInt()
                    }
                }
            }
        }

        // orientation is only read for logging in the resize branch.
        var orientation: Int = 0


        ReleaseLogger.logWarn("start session size = ${SessionActivity.sessionState.displayInfo.sessionWidth}, ${SessionActivity.sessionState.displayInfo.sessionHeight}")

        // With no session view yet, this is the first-connection path; otherwise the existing
        // session is resized.
        if (activity.sessionView == null) {

            ReleaseLogger.logInfo("sessionView = ${activity.sessionView}")

            if (activity.sessionView != null) {
                activity.sessionViewLayout.removeView(activity.sessionView)
                activity.sessionView = null
            }

            when (activity.sessionInfo.productType) {

                ProductType.PRODUCT_TYPE_DSTATION -> {
                    activity.setSessionConnect()
                }

                ProductType.PRODUCT_TYPE_ASTATION -> {

                    ReleaseLogger.logDebug("[onCreate] application style connect")

                    // 201 connects. 202 only brings an already running window forward by sending
                    // command 960 with its windowId on the TPA channel, and skips this when the
                    // channel is null. 203 builds a new SessionView on the existing session. Any
                    // other value does nothing.
                    when(activity.executeCmd) {
                        201 -> {
                            activity.setSessionConnect()
                        }
                        202 -> {
                            // executeData must hold a RunningApp here or the cast throws.
                            val runningApp = activity.executeData as RunningApp

                            val tpaClient = activity.tpdManager.tpaChannel
                            if (tpaClient != null) {
                                tpaClient.sendCmdOnly(960, runningApp.windowId)

                                ReleaseLogger.logDebug("[TPA] activateWindow");
                            }
                        }
                        203 -> {
                            activity.sessionView = SessionView(activity, null, SessionActivity.sessionState.displayInfo, activity.displayKeyboard,activity.pointerHandler)
                            // The view is initialized and given the ring before it joins the
                            // layout; its surface is updated only after it is attached.
                            activity.sessionView!!.initialize(activity, activity.sessionInfo)

                            activity.sessionView!!.attachRing(activity.elring)

                            activity.sessionViewLayout.addView(activity.sessionView)

                            activity.sessionView = activity.sessionView
                            activity.sessionView!!.updateSurface(SessionActivity.sessionState)

                            if (activity.sessionView != null) {
                                activity.sessionView?.bringToFront()
                            }
                        }
                        else -> {

                        }
                    }

                }

                else -> {
                }
            }
        } else {


            if (SessionActivity.sessionState != null && activity.frameBitmap != null) {

                // For example, a 1920x1080 bitmap after a rotation to a 1080x1920 session size
                // triggers a resize. Equal sizes send nothing.
                if (activity.frameBitmap!!.getHeight() != SessionActivity.sessionState.displayInfo.sessionHeight
                    || activity.frameBitmap!!.getWidth() != SessionActivity.sessionState.displayInfo.sessionWidth) {

                    ReleaseLogger.logInfo("session.getDisplayInfo().sessionWidth = ${SessionActivity.sessionState.displayInfo.sessionWidth}, session.getDisplayInfo().sessionHeight = ${SessionActivity.sessionState.displayInfo.sessionHeight}")
                    ReleaseLogger.logInfo("bitmap.getHeight() = ${activity.frameBitmap!!.getHeight()}, bitmap.getWidth() = ${activity.frameBitmap!!.getWidth()}")
                    orientation = activity.resources.configuration.orientation

                    if (SessionActivity.sessionState != null) {
                        ReleaseLogger.logInfo("orientation = $orientation")
                        ReleaseLogger.logInfo(
                            "session.getDisplayInfo().sessionWidth = ${SessionActivity.sessionState.displayInfo.sessionWidth}, session.getDisplayInfo().sessionHeight = ${SessionActivity.sessionState.displayInfo.sessionHeight}"
                        )

                        LibFreeRDP.sendResize(SessionActivity.sessionState.instance, SessionActivity.sessionState.displayInfo.sessionWidth, SessionActivity.sessionState.displayInfo.sessionHeight)
                    }

                    // resizeX and resizeY record the size just requested from FreeRDP.
                    SessionActivity.sessionState.resizeX = SessionActivity.sessionState.displayInfo.sessionWidth
                    SessionActivity.sessionState.resizeY = SessionActivity.sessionState.displayInfo.sessionHeight
                    if (SessionActivity.sessionState.surface != null) {
                        // The view is redrawn only once a surface exists.
                        activity.sessionView!!.updateSurface(SessionActivity.sessionState)
                    }
                }
            }

        }

        // This runs on every path, so the listener held in activity.globalLayoutListener fires
        // once per registration and must be added again for another pass.
        activity.drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(activity.globalLayoutListener)
    }
}
