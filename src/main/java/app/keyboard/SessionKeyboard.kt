/*
 * Turns an on-screen key panel into key events for a remote desktop session. Button touches, a
 * custom Keyboard view and text-input callbacks all end up in LibFreeRDP calls. Outgoing keys go
 * through sendVirtualKey, which drops the event when SessionActivity has no session state. The
 * modifier flags are shared: the toggle methods latch them, the shortcut senders read them, and
 * resetKeyboard releases them. showKeyboard and hideKeyboard work as a pair, with showKeyboard
 * saving the viewport offset that hideKeyboard restores, and refreshPending deciding whether the
 * key row is refreshed on the next show.
 */
package app.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import app.common.text.format.TextBuilder
import app.log.ReleaseLogger
import app.session.listeners.InputController
import app.session.listeners.SessionView
import com.ralbenia.elcloud.`as`.data.R
import com.ralbenia.rdplib.LibFreeRDP
import com.ralbenia.rdplib.screen.SessionActivity
import com.ralbenia.rdplib.screen.keyboard.DisplayKeyboardView
import com.ralbenia.rdplib.screen.keyboard.TKeyboardTextView

class SessionKeyboard(@JvmField val session: SessionActivity, @JvmField val sessionIndex: Int) {
    /**
     * Defers reading session.pointerHandler until keyboardState is first used; later reads return
     * that same value.
     */
    val lazyState = lazy { session.pointerHandler }

    // direct refs
    lateinit var keyboardLayout: KeyboardLayout
    lateinit var keyboardText: TKeyboardTextView
    lateinit var displayKeyboard: DisplayKeyboardView
    lateinit var inputMethodManager: InputMethodManager
    lateinit var keyboardFrame: FrameLayout
    lateinit var menuKeyFrame: FrameLayout
    lateinit var commonKeyRow: LinearLayout
    lateinit var keyButton: Button
    lateinit var viewFrame: FrameLayout
    lateinit var closeButton: Button
    lateinit var controlButton: Button
    lateinit var windowButton: ImageButton
    lateinit var altButton: Button
    lateinit var tabButton: Button

    // state
    @JvmField
    var commonMode = false
    /**
     * When true, the next setKeyRowsVisible(true) also shows the common key row and refreshes the
     * key button label; every hide path sets it back to true.
     */
    @JvmField
    var refreshPending = true
    @JvmField
    var ctrlPressed = false
    @JvmField
    var winPressed = false
    @JvmField
    var altPressed = false
    @JvmField
    var shiftPressed = false
    @JvmField
    var currentKeyboard: Keyboard? = null
    @JvmField
    var scratchInt = 0
    /**
     * Viewport offset captured by showKeyboard and written back by hideKeyboard; zero means
     * nothing has been captured yet.
     */
    @JvmField
    var savedViewportY = 0
    @JvmField
    var viewport: SessionView? = null

    val keyboardState: InputController
        get() = lazyState.value

    /**
     * All lookups run at construction, so the activity's layout must already contain these ids
     * when this object is created.
     */
    init {
        keyboardText = session.findViewById(R.id.tkeyboard_view)
        displayKeyboard = session.findViewById(R.id.keyboard)
        inputMethodManager = session.applicationContext
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        keyboardFrame = session.findViewById(R.id.keyboardFL)
        menuKeyFrame = session.findViewById(R.id.menuKeyFL)
        commonKeyRow = session.findViewById(R.id.commonKeyRL)
        keyButton = session.findViewById(R.id.keyButtonBT)
        viewFrame = session.findViewById(R.id.viewFL)
        closeButton = session.findViewById(R.id.closeButtonBT)
        controlButton = session.findViewById(R.id.controlButtonBT)
        windowButton = session.findViewById(R.id.windowButtonBT)
        altButton = session.findViewById(R.id.altButtonBT)
        tabButton = session.findViewById(R.id.tabButtonBT)
    }

    /**
     * Builds the special key layout, installs it on the display keyboard view and attaches a
     * listener that turns its key codes into remote key events. As an inner class it needs an
     * outer SessionKeyboard instance.
     */
    inner class KeyboardLayout {
        lateinit var keyboard: Keyboard

        init {
            loadLayout()
            loadLayout()
            displayKeyboard.keyboard = keyboard
            displayKeyboard.setOnKeyboardActionListener(KeyListener())
        }

        fun loadLayout() {
            // Each call creates a new Keyboard instance, and onKey compares layouts by identity,
            // so only the most recent instance matches there.
            keyboard = SpecialKeyboard(session, R.xml.special, -950)
        }

        inner class KeyListener : KeyboardView.OnKeyboardActionListener {
            override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                ReleaseLogger.logInfo("[KeyboardListener][onKey] primaryCode :$primaryCode")
                // Code -950 reinstalls this layout on the view before the identity check, so that
                // key always passes it.
                if (primaryCode == -950) displayKeyboard.keyboard = keyboard
                currentKeyboard = displayKeyboard.keyboard
                // Codes are acted on only while the displayed layout is this exact instance; keys
                // from any other layout are ignored here.
                if (currentKeyboard === keyboard) {
                    // Any code not listed falls through to sendWinKey, which sends a full press
                    // and release of its mapped code.
                    when (primaryCode) {
                        900 -> sendCtrlC()
                        901 -> sendCtrlX()
                        902 -> sendCtrlV()
                        // Both 59 and 60 flip the single shiftPressed flag and always send the
                        // mapped code for 59, so taps alternate between key-down and key-up; the
                        // first tap sends down, the second sends up.
                        59, 60 -> {
                            shiftPressed = !shiftPressed
                            sendVirtualKey(KeyMapper.toVirtualKeyCode(59), shiftPressed)
                        }
                        907 -> sendCtrlA()
                        908 -> sendCtrlS()
                        else -> sendWinKey(primaryCode)
                    }
                }
            }

            /**
             * Only onKey does any work; the other callbacks are left empty.
             */
            override fun onPress(primaryCode: Int) {}
            override fun onRelease(primaryCode: Int) {}
            override fun onText(text: CharSequence) {}
            override fun swipeDown() {}
            override fun swipeLeft() {}
            override fun swipeRight() {}
            override fun swipeUp() {}
        }
    }

    /**
     * Receives text-input callbacks and forwards each as a remote press followed by a release.
     */
    @JvmField
    val rdpInput: KeyboardListener = object : KeyboardListener {
        override fun onBackspace() {
            try {
                sendVirtualKey(KeyMapper.toVirtualKeyCode(67), true)
                sendVirtualKey(KeyMapper.toVirtualKeyCode(67), false)
                // The 10 ms pause follows every backspace; if the sleep is interrupted, the error
                // is logged and not rethrown, after both key events were already sent.
                Thread.sleep(10L)
            } catch (e: InterruptedException) {
                ReleaseLogger.logError("e = $e")
            }
        }

        override fun onReset() = resetKeyboard()

        override fun onUnicodeEvent(unicodeChar: Int) {
            try {
                // The session state is read fresh on each call; when it is absent no event is
                // sent, yet the pause and the log still happen.
                val state = SessionActivity.sessionState
                if (state != null) {
                    LibFreeRDP.sendUnicodeKeyEvent(state.instance, unicodeChar, true)
                    LibFreeRDP.sendUnicodeKeyEvent(state.instance, unicodeChar, false)
                }
                Thread.sleep(10L)
            } catch (e: InterruptedException) {
                ReleaseLogger.logError("e = $e")
            }
            TextBuilder.logValue("onUnicodeEvent(), unicodeValue = ", unicodeChar)
        }
    }

    /**
     * Holds the remote key for code 117 down while the window button is touched, swapping the
     * button background to match; returning false leaves the event unconsumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmField
    val windowTouchListener = View.OnTouchListener { _, event ->
        when (event.action and 0xff) {
            // Action 0 is the initial press; masking with 0xff above strips the pointer index
            // bits, so only the action kind is compared.
            0 -> {
                windowButton.setBackgroundResource(R.drawable.btnkey02_touch)
                winPressed = true
                sendVirtualKey(KeyMapper.toVirtualKeyCode(117), winPressed)
                false
            }
            // A cancelled press (3) releases the key as a lift does.
            1, 3 -> {
                windowButton.setBackgroundResource(R.drawable.btnkey01_normal)
                winPressed = false
                sendVirtualKey(KeyMapper.toVirtualKeyCode(117), winPressed)
                false
            }
            else -> false
        }
    }

    /**
     * Returns the panel to its initial state: key rows and keyboard frame hidden, IME closed, and
     * ctrl, alt and shift released remotely. Key-up events are sent even when a modifier was not
     * held.
     */
    fun resetKeyboard() {
        refreshPending = true
        commonMode = false
        // mark modifiers as pressed so the toggles below release them
        ctrlPressed = true
        altPressed = true
        shiftPressed = true
        // With the flags forced true, each toggle flips its flag to false, restores the normal
        // button background and sends a key-up.
        toggleCtrlKey()
        toggleAltKey()
        // Shift has no toggle method, so it is released inline the same way onKey flips it.
        shiftPressed = !shiftPressed
        sendVirtualKey(KeyMapper.toVirtualKeyCode(59), shiftPressed)
        setKeyRowsVisible(false)
        setKeyboardFrameVisible(false)
        hideKeyboard()
    }

    fun hideKeyboard() {
        ReleaseLogger.logDebug("[SessionActivity] hideKeyboard()")
        // The hide call is skipped when the view has no input method manager, but the static
        // imeShown flag is cleared regardless.
        keyboardText.inputMethodManager?.hideSoftInputFromWindow(keyboardText.windowToken, 0)
        TKeyboardTextView.imeShown = false
        // Puts the viewport back to the offset saved by showKeyboard; does nothing when no
        // viewport is set.
        viewport?.viewportY = savedViewportY
    }

    /**
     * When ctrl is not latched, it is wrapped around the key, giving four events: ctrl down, key
     * down, key up, ctrl up. When ctrl is latched by toggleCtrlKey, only the key's press and
     * release are sent, so the held ctrl stays down. The four methods below follow the same
     * pattern with other keys.
     */
    fun sendCtrlC() {
        if (!ctrlPressed) sendVirtualKey(KeyMapper.toVirtualKeyCode(113), true)
        sendVirtualKey(KeyMapper.toVirtualKeyCode(31), true)
        sendVirtualKey(KeyMapper.toVirtualKeyCode(31), false)
        if (!ctrlPressed) sendVirtualKey(KeyMapper.toVirtualKeyCode(113), false)
    }

    fun sendCtrlX() {
        if (!ctrlPressed) sendVirtualKey(KeyMapper.toVirtualKeyCode(113), true)
        sendVirtualKey(KeyMapper.toVirtualKeyCode(52), true)
        sendVirtualKey(KeyMapper.toVirtualKeyCode(52), false)
        if (!ctrlPressed) sendVirtualKey(KeyMapper.toVirtualKeyCode(113), false)
    }

    fun sendCtrlV() {
        if (!ctrlPressed) sendVirtualKey(KeyMapper.toVirtualKeyCode(113), true)
        sendVirtualKey(KeyMapper.toVirtualKeyCode(50), true)
        sendVirtualKey(KeyMapper.toVirtualKeyCode(50), false)
        if (!ctrlPressed) sendVirtualKey(KeyMapper.toVirtualKeyCode(113), false)
    }

    fun sendCtrlS() {
        if (!ctrlPressed) sendVirtualKey(KeyMapper.toVirtualKeyCode(113), true)
        sendVirtualKey(KeyMapper.toVirtualKeyCode(47), true)
        sendVirtualKey(KeyMapper.toVirtualKeyCode(47), false)
        if (!ctrlPressed) sendVirtualKey(KeyMapper.toVirtualKeyCode(113), false)
    }

    fun sendCtrlA() {
        if (!ctrlPressed) sendVirtualKey(KeyMapper.toVirtualKeyCode(113), true)
        sendVirtualKey(KeyMapper.toVirtualKeyCode(29), true)
        sendVirtualKey(KeyMapper.toVirtualKeyCode(29), false)
        if (!ctrlPressed) sendVirtualKey(KeyMapper.toVirtualKeyCode(113), false)
    }

    /**
     * Callers pass codes already mapped by KeyMapper; events are dropped silently when there is no
     * session state.
     */
    fun sendVirtualKey(virtualKeyCode: Int, pressed: Boolean) {
        ReleaseLogger.logStackTrace(7, "virtualKeyCode = $virtualKeyCode, down = $pressed")
        val state = SessionActivity.sessionState
        if (state != null) LibFreeRDP.sendKeyEvent(state.instance, virtualKeyCode, pressed)
    }

    /**
     * Maps keyCode for each event and sends a press followed by a release, with no modifier
     * handling.
     */
    fun sendWinKey(keyCode: Int) {
        ReleaseLogger.logDebug("[sendWinKeyCode] keyCode : $keyCode")
        sendVirtualKey(KeyMapper.toVirtualKeyCode(keyCode), true)
        sendVirtualKey(KeyMapper.toVirtualKeyCode(keyCode), false)
    }

    /**
     * Showing also raises the frame above its siblings; hiding sets refreshPending so the key row
     * is refreshed when next shown.
     */
    fun setKeyboardFrameVisible(visible: Boolean) {
        if (visible) {
            keyboardFrame.visibility = View.VISIBLE
            keyboardFrame.bringToFront()
        } else {
            keyboardFrame.visibility = View.GONE
            refreshPending = true
        }
    }

    fun setKeyRowsVisible(visible: Boolean) {
        ReleaseLogger.logStackTrace(7, "show = $visible")
        if (visible) {
            menuKeyFrame.visibility = View.VISIBLE
            // Without a pending refresh only the menu frame appears, and the common row keeps its
            // last visibility and label.
            if (refreshPending) {
                commonKeyRow.visibility = View.VISIBLE
                // The label follows commonMode at show time; with commonMode false the button
                // shows btn_key_function.
                if (commonMode) keyButton.setText(R.string.btn_key_common)
                else keyButton.setText(R.string.btn_key_function)
            }
        } else {
            menuKeyFrame.visibility = View.GONE
            commonKeyRow.visibility = View.GONE
            refreshPending = true
        }
    }

    /**
     * Acts as a toggle: when the IME is already up or commonMode is set, it resets and hides
     * everything instead of showing.
     */
    fun showKeyboard() {
        ReleaseLogger.logDebug(
            TextBuilder.newBuilder("[showKeyboard] isShowKeyboard : ").append(TKeyboardTextView.imeShown).toString()
        )
        if (TKeyboardTextView.imeShown || commonMode) {
            resetKeyboard()
        } else {
            // Forcing refreshPending makes the call below show the common row and update its
            // label.
            refreshPending = true
            setKeyRowsVisible(true)
            keyboardText.showIme()
            // Only a nonzero offset is kept, so later shows do not overwrite the value
            // hideKeyboard restores; a viewport at offset zero leaves the field at zero, and it is
            // read again on the next show.
            if (savedViewportY == 0) {
                viewport?.let { savedViewportY = it.viewportY }
            }
        }
    }

    /**
     * Flips the alt latch and matches the button background. It sends key-down when latching and
     * key-up when releasing, so the remote alt stays held between taps.
     */
    fun toggleAltKey() {
        if (altPressed) {
            altPressed = false
            altButton.setBackgroundResource(R.drawable.btnkey01_normal)
        } else {
            altPressed = true
            altButton.setBackgroundResource(R.drawable.btnkey02_touch)
        }
        sendVirtualKey(KeyMapper.toVirtualKeyCode(57), altPressed)
    }

    /**
     * Same latch for ctrl; the shortcut senders read ctrlPressed to avoid pressing ctrl a second
     * time while it is held.
     */
    fun toggleCtrlKey() {
        if (ctrlPressed) {
            ctrlPressed = false
            controlButton.setBackgroundResource(R.drawable.btnkey01_normal)
        } else {
            ctrlPressed = true
            controlButton.setBackgroundResource(R.drawable.btnkey02_touch)
        }
        sendVirtualKey(KeyMapper.toVirtualKeyCode(113), ctrlPressed)
    }
}
