/*
 * Turns ring-menu positions and numeric action codes into remote input for the FreeRDP session.
 * keyListener maps positions 0 to 10 either to dispatchAction codes 900 to 908, which become key
 * combinations through the activity's displayKeyboard, or to cursor events sent through
 * LibFreeRDP. Each cursor helper records its point in lastX and lastY. modifierToggled tracks a
 * pointer press made at position 7 across ring events. sessionId and inputHandler are read lazily,
 * so the session state and keyboard must exist at their first use.
 */
package app.session.listeners

import app.log.DumpUtil
import app.keyboard.KeyMapper
import app.ring.touch.RingPositionListener
import com.ralbenia.rdplib.LibFreeRDP
import com.ralbenia.rdplib.screen.SessionActivity

class InputController(
    val sessionActivity: SessionActivity
) {

    @JvmField var touchStartX: Float = 0f
    @JvmField var touchStartY: Float = 0f
    private var touchDelay: Float = 0f

    private var modifierToggled = false
    @JvmField var wheelStartY = 0f
    @JvmField var lastX = 0
    @JvmField var lastY = 0

    /**
     * Because the value is lazy, it is captured once and is not refreshed if the session instance
     * changes later.
     */
    val sessionId by lazy { SessionActivity.sessionState.instance }
    private val inputHandler by lazy { sessionActivity.displayKeyboard }

    fun showTouchEffect(x: Float, y: Float) {

        val touchEffect = sessionActivity.touchEffect
        touchEffect.touchX = x
        touchEffect.touchY = y

        // Six step messages (what 1, obj 0 to 5) are spaced effectDuration apart, and an end
        // message (what 0) follows at six times that. With effectDuration 50 ms the steps arrive
        // at 0, 50 … 250 ms and the end at 300 ms. touchX and touchY must be set first.
        val handler = touchEffect.handler

        handler.sendMessage(handler.obtainMessage(1, 0))
        handler.sendMessageDelayed(handler.obtainMessage(1, 1), touchEffect.effectDuration)
        handler.sendMessageDelayed(handler.obtainMessage(1, 2), touchEffect.effectDuration * 2)
        handler.sendMessageDelayed(handler.obtainMessage(1, 3), touchEffect.effectDuration * 3)
        handler.sendMessageDelayed(handler.obtainMessage(1, 4), touchEffect.effectDuration * 4)
        handler.sendMessageDelayed(handler.obtainMessage(1, 5), touchEffect.effectDuration * 5)

        handler.sendMessageDelayed(handler.obtainMessage(0), touchEffect.effectDuration * 6)
    }

    /** Releases the left button that ring position 7 may have left pressed. */
    fun reset() {
        // Only the flag is cleared here and no cursor event is sent, so the next position 7 sends
        // mouseFlags(true) again.
        modifierToggled = false
    }

    fun sendClick(x: Int, y: Int) {
        // A click is the mouseFlags(true) event followed by the mouseFlags(false) event at the
        // same point.
        LibFreeRDP.sendCursorEvent(sessionId, x, y, DumpUtil.mouseFlags(true))
        LibFreeRDP.sendCursorEvent(sessionId, x, y, DumpUtil.mouseFlags(false))
        lastX = x; lastY = y
    }


    fun sendMouseMove(x: Int, y: Int) {
        LibFreeRDP.sendCursorEvent(sessionId, x, y, 2048) // PTR_FLAGS_MOVE
        lastX = x; lastY = y
    }

    fun sendScroll(x: Int, y: Int) {
        LibFreeRDP.sendCursorEvent(sessionId, x, y, 40960)
        LibFreeRDP.sendCursorEvent(sessionId, x, y, 8192)  // Release
        lastX = x; lastY = y
    }


    /**
     * Any code without a case is ignored.
     */
    fun dispatchAction(action: Int) {
        when (action) {
            900 -> {
                inputHandler.sendCtrlC()
            }
            901 -> {
                inputHandler.sendCtrlX()
            }
            902 -> {
                inputHandler.sendCtrlV()
            }
            903 -> {
                inputHandler.sendVirtualKey(KeyMapper.toVirtualKeyCode(112), true)
                inputHandler.sendVirtualKey(KeyMapper.toVirtualKeyCode(112), false)
            }
            904 -> {
                // 904 leaves key 57 down and 905 releases it, so the two must be used as a pair,
                // as position 5 does.
                inputHandler.sendVirtualKey(KeyMapper.toVirtualKeyCode(57), true)
            }

            905 -> {
                inputHandler.sendVirtualKey(KeyMapper.toVirtualKeyCode(57), false)
            }

            906 -> {
                inputHandler.sendVirtualKey(KeyMapper.toVirtualKeyCode(61), true)
                inputHandler.sendVirtualKey(KeyMapper.toVirtualKeyCode(61), false)
            }
            907 -> {
                inputHandler.sendCtrlA()
            }
            908 -> {
                inputHandler.sendCtrlS()
            }
        }
    }

    @JvmField
    val keyListener: RingPositionListener = object :
        RingPositionListener {
        // x and y are used only by positions 6 and 7.
        override fun onPositionChanged(pos: Int, x: Int, y: Int) {

            when (pos) {
                0 -> {
                    dispatchAction(900)
                }
                1 -> {
                    dispatchAction(901)
                }
                2 -> {
                    dispatchAction(902)
                }
                3 -> {
                    dispatchAction(907)
                }
                4 -> {
                    dispatchAction(903)
                }
                5 -> {
                    // The order is key 57 down, then sendWinKey(134), then key 57 up, so the
                    // win-key call happens while 57 is held.
                    dispatchAction(904)
                    inputHandler.sendWinKey(134)
                    dispatchAction(905)
                }
                6 -> sendScroll(x, y)
                7 -> {
                    // Each position 7 event alternates the flag: the first sends mouseFlags(true),
                    // the next sends mouseFlags(false).
                    if(modifierToggled) {
                        modifierToggled = false
                        LibFreeRDP.sendCursorEvent(sessionId, x, y, DumpUtil.mouseFlags(modifierToggled))
                    } else {
                        modifierToggled = true
                        LibFreeRDP.sendCursorEvent(sessionId, x, y, DumpUtil.mouseFlags(modifierToggled))
                    }
                }
                8 -> inputHandler.showKeyboard()
                9 -> {
                    inputHandler.sendWinKey(67)
                }
                10 -> {
                    dispatchAction(908)
                }

            }

            //touch modifier state reset
            if(modifierToggled) {
                // For example, position 7 followed by position 0 clears the flag without sending
                // mouseFlags(false), so the next 7 sends true again.
                if(pos != 7) {
                    modifierToggled = false
                }
            }
        }
    }
}
