/*
 * A floating tab bar for a remote session screen, added as a RelativeLayout over the session. Its
 * button taps and the exit toggle are turned into Handler messages with what 1, a menu id in arg1
 * and an optional value in arg2. TabBarHandler later handles each message on its looper and acts
 * on the SessionActivity reached through tabbarListener. Open and close play slide animations; the
 * buttons are disabled while one runs. The exit toggle can place a TabBarSubMenu in screen
 * coordinates just under itself. A touch handler lets the bar be dragged sideways after a long
 * press.
 */
package session.tabbar

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ToggleButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.ralbenia.elcloud.MainActivity
import com.ralbenia.elcloud.`as`.data.R
import com.ralbenia.rdplib.LibFreeRDP
import com.ralbenia.rdplib.screen.GestureHelpActivity
import com.ralbenia.rdplib.screen.SessionActivity
import com.ralbenia.rdplib.screen.SessionActivity.SessionActivityListener

import f.d.a.connection.VdInfoUpdateTask
import f.d.a.connection.ConnectionRepository
import app.log.ProductType
import app.log.VmSessionManager.UiEvent
import app.log.ReleaseLogger
import app.session.SessionInfo

import java.lang.ref.WeakReference

/**
 * The constructor arguments are stored in init after the layout is inflated, so every lateinit
 * view below is bound before any listener can fire.
 */
class TabBarLayout(application: Application, sessionConfig: SessionInfo?, sessionKey: String, controlMode: Int) : RelativeLayout(application), Animation.AnimationListener {
    lateinit var openButton: ImageButton

    lateinit var closeButton: ImageButton

    lateinit var controlButton: Button

    lateinit var keyboardButton: Button

    lateinit var directionKeyButton: Button

    lateinit var homeButton: ImageButton

    lateinit var settingButton: Button

    lateinit var exitToggle: ToggleButton

    lateinit var menuLayout: LinearLayout

    lateinit var menuContainer: ConstraintLayout

    lateinit var subMenu: TabBarSubMenu

    lateinit var subMenuContainer: FrameLayout

    /**
     * Holds the current control mode; changeControlMode treats 0 as touch and 1 as elring, and the
     * control button flips between these two.
     */
    @JvmField
    var controlMode = 1

    lateinit var menuHandler: TabBarHandler

    var tabbarListener: TabBarListener? = null

    var sessionConfig: SessionInfo? = null

    var sessionKey = ""

    /**
     * While the finger is down, the distance from the touch's raw X to the container's left
     * margin, so the bar keeps the same grip point as it moves.
     */
    var dragOffsetX = 0

    /**
     * Filled on the first drag only, together with displayMetrics, and then reused to clamp every
     * later drag.
     */
    var tabBarWidth = 0

    // true while the tab bar is being dragged after a long press
    var isDragging = false

    val displayMetrics = DisplayMetrics()

    val subMenuListener: TabBarSubMenu.SubMenuListener = object : TabBarSubMenu.SubMenuListener {}

    /**
     * Menu ids sent from here: 8 open, 1 control mode (new mode in arg2), 2 keyboard, 3 direction
     * keys, 5 home and 6 settings; close is handled locally and sends 9 through hideMenu.
     */
    val clickListener = View.OnClickListener { view ->
        val id = view.id
        if (id == R.id.tab_bar_open) {
            showMenu(this.controlMode)
            sendMenuEvent(8)
        } else if (id == R.id.btn_tab_bar_close) {
            hideMenu()
        } else if (id == R.id.btn_tab_bar_control) {
            // Sends the other mode. With controlMode 1 the message is (1, 0), and with any other
            // value it is (1, 1).
            if (this.controlMode == 1) {
                sendMenuEvent(this, 1, 0)
            } else {
                sendMenuEvent(this, 1, 1)
            }
        } else if (id == R.id.btn_tab_bar_keyboard) {
            sendMenuEvent(2)
        } else if (id == R.id.btn_tab_bar_direction_key) {
            sendMenuEvent(3)
        } else if (id == R.id.btn_tab_bar_home) {
            sendMenuEvent(5)
        } else if (id == R.id.btn_tab_bar_setting) {
            sendMenuEvent(6)
        }

        // Unchecking the toggle runs checkedChangeListener with false, and that dismisses the sub
        // menu, so any tap closes an open sub menu.
        if (exitToggle.isChecked) {
            exitToggle.isChecked = false
        }
    }

    val touchListener = View.OnTouchListener { view, motionEvent ->
        val rawX = motionEvent.rawX.toInt()
        val rawY = motionEvent.rawY.toInt()
        // Masking with 255 keeps only the action code: 0 is down, 1 is up and 2 is move.
        val actionMasked = motionEvent.action and 255
        if (actionMasked == 0) {
            val layoutParams = menuContainer.layoutParams as RelativeLayout.LayoutParams
            // When the bar is still centered its left margin is normally 0, so the offset is then
            // just the raw X; the first move rebases it.
            dragOffsetX = rawX - layoutParams.leftMargin
        } else if (actionMasked == 1) {
            // A plain tap, with no drag, runs the same dispatch as clickListener.
            if (!isDragging) {
                val id = view.id
                if (id == R.id.tab_bar_open) {
                    showMenu(this.controlMode)
                    sendMenuEvent(8)
                } else if (id == R.id.btn_tab_bar_close) {
                    hideMenu()
                } else if (id == R.id.btn_tab_bar_control) {
                    if (this.controlMode == 1) {
                        sendMenuEvent(this, 1, 0)
                    } else {
                        sendMenuEvent(this, 1, 1)
                    }
                } else if (id == R.id.btn_tab_bar_keyboard) {
                    sendMenuEvent(2)
                } else if (id == R.id.btn_tab_bar_direction_key) {
                    sendMenuEvent(3)
                } else if (id == R.id.btn_tab_bar_home) {
                    sendMenuEvent(5)
                } else if (id == R.id.btn_tab_bar_setting) {
                    sendMenuEvent(6)
                }
                if (exitToggle.isChecked) {
                    exitToggle.isChecked = false
                }
            }
            // Cleared on every up, so each gesture needs its own long press before it can drag.
            isDragging = false
        } else if (actionMasked == 2) {
            // Dragging starts only on a move more than 1000 ms after the down event; earlier moves
            // do not shift the bar.
            if (!isDragging && motionEvent.eventTime - motionEvent.downTime > 1000L) {
                isDragging = true
            }
            if (isDragging) {
                // getRule returns -1 while CENTER_HORIZONTAL is set, so this block runs once, on
                // the first drag.
                val layoutParams2 = menuContainer.layoutParams as RelativeLayout.LayoutParams
                // First drag: switch from centered to an explicit left margin
                if (layoutParams2.getRule(RelativeLayout.CENTER_HORIZONTAL) == -1) {
                    ReleaseLogger.logInfo("layoutParams.getRule(RelativeLayout.CENTER_HORIZONTAL) = " + layoutParams2.getRule(RelativeLayout.CENTER_HORIZONTAL))
                    // Passing 0 removes the centering rule so that leftMargin alone places the
                    // bar.
                    layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
                    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    windowManager.defaultDisplay.getMetrics(displayMetrics)
                    tabBarWidth = resources.getDimension(R.dimen.tab_bar_width).toInt()
                    val startOffset = dragOffsetX
                    val viewWidth = displayMetrics.widthPixels
                    // Turns the grip offset into one measured from the bar's centered position.
                    // With a screen 1080 wide, a bar 600 wide and a down at X 700, the offset
                    // becomes 700 - 240 = 460.
                    dragOffsetX = startOffset - (viewWidth - tabBarWidth) / 2
                }

                // A negative result is clamped to 0, so the bar cannot leave the left edge.
                val posX = Math.max(rawX - dragOffsetX, 0)
                val viewWidth2 = displayMetrics.widthPixels
                layoutParams2.leftMargin = posX
                // Stops the bar at the right edge. Continuing the example, raw X 800 gives margin
                // 340, but raw X 1200 gives 740, and 740 + 600 >= 1080, so the margin becomes 480.
                if (posX + tabBarWidth >= viewWidth2) {
                    layoutParams2.leftMargin = viewWidth2 - tabBarWidth
                }
                menuContainer.layoutParams = layoutParams2
            }
        }
        // The listener returns false and so does not consume the event.
        false }

    /**
     * A checked exit toggle asks the handler to leave the session (7, 1); any other checked button
     * shows the sub menu; unchecking always dismisses it.
     */
    val checkedChangeListener = CompoundButton.OnCheckedChangeListener { toggleButton, isChecked ->
        ReleaseLogger.logDebug("onCheckedChanged($toggleButton, $isChecked)")
        if (toggleButton.id == R.id.btn_tab_bar_exit && isChecked) {
            sendMenuEvent(this, 7, 1)
        } else if (isChecked) {
            ReleaseLogger.logDebug("showSub()")
            val location = IntArray(2)
            exitToggle.getLocationOnScreen(location)
            val toggleWidth = exitToggle.width / 2
            ReleaseLogger.logDebug("-- Location : " + location[0] + ", " + location[1] + " | W/2 : " + toggleWidth)
            // Two density-independent pixels, rounded to whole pixels. At density 3 this is (6 +
            // 0.5) truncated to 6.
            val offset = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, resources.displayMetrics) + 0.5f).toInt()
            val menu = subMenu

            // The popup is centered on the toggle's horizontal middle and placed just below the
            // toggle's height.
            val popupX = location[0] + toggleWidth
            val popupY = exitToggle.height + offset
            ReleaseLogger.logDebug("show($popupX, $popupY)")
            menu.visibility = 0
            // The size is stored when the stored width is still 0, and later shows reuse the
            // stored size.
            if (menu.subMenuWidth == 0) {
                menu.subMenuWidth = menu.width
                menu.subMenuHeight = menu.height
            }

            val windowWidth = menu.subMenuWidth
            val windowHeight = menu.subMenuHeight
            // For example, a toggle at X 900 that is 120 wide gives popupX 960; a sub menu 200
            // wide then spans 860 to 1060.
            val mLeft = popupX - windowWidth / 2
            val mRight = windowWidth + mLeft
            val mBottom = popupY + windowHeight
            ReleaseLogger.logDebug("Position : $mLeft, $popupY, $mRight, $mBottom,    size = ${menu.subMenuWidth}, ${menu.subMenuHeight}")

            val subMenuLayoutParams = menu.layoutParams as FrameLayout.LayoutParams?
            if (subMenuLayoutParams != null) {
                subMenuLayoutParams.leftMargin = mLeft
                subMenuLayoutParams.topMargin = popupY
                menu.layoutParams = subMenuLayoutParams
            } else {
                ReleaseLogger.logForObject("CTabbarSub", "LayoutParams is null.")
            }

            // Lays the view out at once at the computed box. The margins set above keep the same
            // place on the next layout pass.
            menu.layout(mLeft, popupY, mRight, mBottom)
        } else {
            ReleaseLogger.logDebug("dismiss()")
            subMenu.dismiss()
        }
    }

    /**
     * 메뉴 띄우기
     */
    fun showMenu(mode: Int) {
        ReleaseLogger.logDebug("open($mode)")
        // Redraws the control button from the stored controlMode before the menu slides in.
        setControlMode(controlMode)
        menuLayout.setVisibility(View.VISIBLE)
        menuLayout.invalidate()

        val animation = AnimationUtils.loadAnimation(context, R.anim.push_down_up)
        animation.setAnimationListener(this)
        menuLayout.startAnimation(animation)
        openButton.setVisibility(View.GONE)
    }

    /**
     * 메뉴 감추기
     */
    fun hideMenu() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.push_up_up)
        animation.setAnimationListener(this)
        menuLayout.startAnimation(animation)
        // The menu is hidden at once; the slide-up animation still plays on it.
        menuLayout.visibility = View.INVISIBLE
        openButton.visibility = View.VISIBLE
        // Id 9 lets the handler reapply the rudder margin now that the menu is gone.
        sendMenuEvent(9)
        subMenu.dismiss()
    }

    /**
     * Sends a message whose arg2 is left at 0; the companion overload sets arg2 as well.
     */
    fun sendMenuEvent(menuId: Int) {
        ReleaseLogger.logDebug("sendMenuEvent($menuId)")
        val msg = menuHandler.obtainMessage(1)
        msg.arg1 = menuId
        msg.sendToTarget()
    }

    /**
     * Disabling the buttons stops taps from sending events while the menu slides.
     */
    override fun onAnimationStart(animation: Animation) {
        controlButton.isEnabled = false
        keyboardButton.isEnabled = false
        directionKeyButton.isEnabled = false
        homeButton.isEnabled = false
        settingButton.isEnabled = false
        exitToggle.isEnabled = false
        closeButton.isEnabled = false
    }

    /**
     * Turns every button back on when the animation ends, which matches onAnimationStart.
     */
    override fun onAnimationEnd(animation: Animation) {
        controlButton.isEnabled = true
        keyboardButton.isEnabled = true
        directionKeyButton.isEnabled = true
        homeButton.isEnabled = true
        settingButton.isEnabled = true
        exitToggle.isEnabled = true
        closeButton.isEnabled = true
    }

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onConfigurationChanged(configuration: Configuration) {
        ReleaseLogger.logDebug("onConfigurationChanged($configuration)")
        // The sub menu is placed in absolute screen pixels, so it is closed when the screen layout
        // changes. Unchecking the toggle keeps its state in step with the closed menu.
        if (subMenu.visibility == View.VISIBLE) {
            subMenu.dismiss()
            exitToggle.isChecked = false
        }
        super.onConfigurationChanged(configuration)
    }

    fun setControlMode(mode: Int) {
        controlMode = mode
        changeControlMode(mode)
    }

    fun changeControlMode(mode: Int) {
        ReleaseLogger.logDebug("changeControlMode($mode)")

        var imgResId = 0
        var text = ""
        // Any mode other than 0 or 1 leaves imgResId at 0, and the control button is then left as
        // it was.
        when (mode) {
            0 -> {
                imgResId = R.drawable.tab_touch
                text = context.getString(R.string.control_type_touch)
            }
            1 -> {
                imgResId = R.drawable.tab_elring
                text = context.getString(R.string.control_type_elring)
            }
        }

        if (imgResId != 0) {
            controlButton.setBackgroundResource(imgResId)
            controlButton.text = text
        }
    }

    fun setOnTabbarListener(listener: TabBarListener?) {
        tabbarListener = listener
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds the layout, after the sending call has returned.
     */
    inner class TabBarHandler(layout: TabBarLayout) : Handler() {
        /**
         * The layout is held weakly so that queued messages do not keep it alive; a message is
         * dropped if it has already been collected.
         */
        val owner = WeakReference(layout)

        override fun handleMessage(message: Message) {
            if (owner != null && owner.get() != null) {
                if (message.what == 1) {
                    val arg1 = message.arg1
                    val arg2 = message.arg2
                    ReleaseLogger.logDebug("handleMenuEvent($arg1, $arg2)")

                    val listener = owner.get()!!.tabbarListener
                    if (listener == null) {
                        ReleaseLogger.logWarn("OnTabbarListener is null.")
                    } else if (arg1 == 1) {
                        // Control mode changed: apply it and store it for this session
                        val key = sessionKey
                        val activity = (listener as SessionActivityListener).sessionActivity
                        // The change is applied and stored only when the activity's mode differs
                        // from arg2; the idle timer is reset in either case.
                        if (activity.controlMode != arg2) {
                            activity.setControlMode(arg2)
                            val eventListener = activity.eventSender
                            if (eventListener != null) {
                                val mainActivity = (eventListener as MainActivity.SessionCallback).activity
                                // A session with an entry in vmStatusMap gets its controlType
                                // updated, and the change is written on the repository executor
                                // rather than on this thread.
                                if (mainActivity.vmStatusMap[key] != null) {
                                    mainActivity.vmStatusMap[key]!!.controlType = arg2
                                    val binding = mainActivity.vmStatusMap[key]
                                    val repository = mainActivity.serverViewModel.repository
                                    ConnectionRepository.executor.execute(VdInfoUpdateTask(repository, binding))
                                } else {
                                    // an app server keeps its control type in its row (CONTROL_TYPE)
                                    mainActivity.accountInfo.resolutionType = arg2
                                    mainActivity.vmViewModel.saveConnection(mainActivity.accountInfo)
                                }
                            }
                        }
                        SessionActivity.resetIdleTimer(activity)
                    } else if (arg1 == 2) {
                        val activity = (listener as SessionActivityListener).sessionActivity
                        activity.displayKeyboard.showKeyboard()
                        SessionActivity.resetIdleTimer(activity)
                    } else if (arg1 == 3) {
                        val activity = (listener as SessionActivityListener).sessionActivity
                        // Shows the direction keys if they are hidden and hides them if they are
                        // shown, based on SessionActivity.rudderShown.
                        activity.setRudderVisible(!SessionActivity.rudderShown)
                        SessionActivity.resetIdleTimer(activity)
                    } else if (arg1 == 5) {
                        val activity = (listener as SessionActivityListener).sessionActivity
                        // The keyboard is reset before the activity finishes, so the idle timer is
                        // not reset here.
                        activity.displayKeyboard.resetKeyboard()
                        activity.finish()
                    } else if (arg1 == 6) {
                        val activity = (listener as SessionActivityListener).sessionActivity
                        val intent = Intent(activity.applicationContext, GestureHelpActivity::class.java)
                        // Request code 101 identifies this launch when the activity gets its
                        // result.
                        activity.startActivityForResult(intent, 101)
                        SessionActivity.resetIdleTimer(activity)
                    } else if (arg1 == 7) {
                        val activity = (listener as SessionActivityListener).sessionActivity
                        // An arg2 of 0 sends only command 961 over the TPA channel, if one exists,
                        // and keeps the session open. A non-zero arg2 ends the session.
                        if (arg2 == 0) {
                            val messenger = activity.tpdManager.tpaChannel
                            if (messenger != null) {
                                messenger.sendCmdOnly(961, 0)
                                ReleaseLogger.logDebug("[TPA] send Message : closeTopWindow")
                            }
                        } else {
                            if (activity.sessionInfo.productType == ProductType.PRODUCT_TYPE_DSTATION) {
                                val eventListener = activity.eventSender
                                if (eventListener != null) {
                                    // onUiEvent returning false means the event sender did not
                                    // take over, so the activity disconnects and finishes itself.
                                    if (!eventListener.onUiEvent(activity, activity.vmId, UiEvent.UI_EVENT_FINISH_VD, activity.connectionListener)) {
                                        activity.disconnectSession(0)
                                        activity.finish()
                                    }
                                } else {
                                    activity.disconnectSession(0)
                                    activity.finish()
                                }
                            } else {
                                // Other product types disconnect both the activity and the native
                                // session instance but do not call finish here.
                                activity.disconnectSession(0)
                                LibFreeRDP.disconnect(SessionActivity.sessionState.instance)
                            }
                        }
                        // Unchecking the toggle runs checkedChangeListener with false, which
                        // dismisses the sub menu.
                        owner.get()!!.exitToggle.isChecked = false
                    } else if (arg1 == 8) {
                        val activity = (listener as SessionActivityListener).sessionActivity
                        SessionActivity.resetIdleTimer(activity)
                        SessionActivity.applyRudderMargin(activity)
                    } else if (arg1 == 9) {
                        // Sent by hideMenu. Unlike id 8, it does not reset the idle timer.
                        SessionActivity.applyRudderMargin((listener as SessionActivityListener).sessionActivity)
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun sendMenuEvent(layout: TabBarLayout, menuId: Int, arg2: Int) {
            ReleaseLogger.logDebug("sendMenuEvent($menuId, $arg2)")
            // obtainMessage(1) gives what 1, the only value that handleMessage acts on.
            val msg = layout.menuHandler.obtainMessage(1)
            msg.arg1 = menuId
            msg.arg2 = arg2
            msg.sendToTarget()
        }
    }

    init {
        // Inflating first makes the findViewById lookups below succeed.
        inflate(application, R.layout.csession_tab_bar_up, this)
        this.controlMode = controlMode
        this.sessionConfig = sessionConfig
        this.sessionKey = sessionKey
        openButton = findViewById<View>(R.id.tab_bar_open) as ImageButton
        closeButton = findViewById<View>(R.id.btn_tab_bar_close) as ImageButton
        controlButton = findViewById<View>(R.id.btn_tab_bar_control) as Button
        keyboardButton = findViewById<View>(R.id.btn_tab_bar_keyboard) as Button
        directionKeyButton = findViewById<View>(R.id.btn_tab_bar_direction_key) as Button
        homeButton = findViewById<View>(R.id.btn_tab_bar_home) as ImageButton
        settingButton = findViewById<View>(R.id.btn_tab_bar_setting) as Button
        exitToggle = findViewById<View>(R.id.btn_tab_bar_exit) as ToggleButton
        menuLayout = findViewById<View>(R.id.tab_bar_menu) as LinearLayout
        menuContainer = findViewById<View>(R.id.tab_bar_menu_layout) as ConstraintLayout
        subMenuContainer = findViewById<View>(R.id.layout_tab_bar_sub_menu) as FrameLayout
        // The sub menu is built from the application context, not an activity context.
        subMenu = TabBarSubMenu(application.applicationContext)
        // The handler must exist before the listeners are attached, because every button sends its
        // event through menuHandler.
        menuHandler = TabBarHandler(this)
        AlphaAnimation(1.0f, 0.0f)
        AlphaAnimation(0.0f, 1.0f)
        subMenuContainer.addView(subMenu)
        // The sub menu starts as GONE and is shown by checkedChangeListener.
        subMenu.visibility = View.GONE
        subMenu.setOnTabbarSubListener(subMenuListener)
        openButton.setOnClickListener(clickListener)
        closeButton.setOnClickListener(clickListener)
        controlButton.setOnClickListener(clickListener)
        keyboardButton.setOnClickListener(clickListener)
        directionKeyButton.setOnClickListener(clickListener)
        settingButton.setOnClickListener(clickListener)
        homeButton.setOnClickListener(clickListener)
        exitToggle.setOnCheckedChangeListener(checkedChangeListener)
        // When a session config is given, the home button layout is hidden and the exit toggle
        // gets the power-off image.
        if (this.sessionConfig != null) {
            findViewById<View>(R.id.btn_tab_bar_home_layout).visibility = View.GONE
            exitToggle.setBackgroundResource(R.drawable.tab_power_off)
        }
        // Paints the control button for the starting mode.
        changeControlMode(controlMode)
    }
}
