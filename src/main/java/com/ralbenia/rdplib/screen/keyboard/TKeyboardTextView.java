/*
 * Turns key and text input on an EditText into remote key traffic for the session. Hardware key
 * events are mapped to virtual key codes and sent as down/up through the SessionKeyboard, while
 * text typed through the soft keyboard is diffed against the last seen text and forwarded to the
 * KeyboardListener as backspaces and Unicode characters. dispatchKeyEvent claims the hyphen,
 * numeric keypad and special keys itself and passes other keys on to onKeyDown/onKeyUp and the
 * text field. The Ctrl and Alt flags that those methods set on the SessionKeyboard decide whether
 * later keys bypass the field altogether. resetText empties the field and the diff baseline
 * together, so clearing the field sends nothing.
 */
package com.ralbenia.rdplib.screen.keyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralbenia.rdplib.screen.SessionActivity;

import androidx.appcompat.widget.AppCompatEditText;

import app.log.ReleaseLogger;
import app.keyboard.SessionKeyboard;
import app.keyboard.KeyboardListener;
import app.keyboard.KeyMapper;

public class TKeyboardTextView extends AppCompatEditText {

  /**
   * Set by showIme. In onKeyPreIme it decides, together with commonMode, whether Back shows the
   * disconnect alert or resets the listener.
   */
  public static boolean imeShown = false;
  /**
   * Read only by onKeyPreIme. While it is true, a Back up does not show the disconnect alert.
   */
  public static boolean pendingBack = false;
  /**
   * Used to test whether a typed character can be produced by key events; see afterTextChanged.
   */
  public static final KeyCharacterMap keyCharMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
  /**
   * Field text as of the last time the watcher or the input connection looked at it. The next
   * change is diffed against it, so a stale value turns into extra backspaces or resent
   * characters.
   */
  public String afterText;
  public InputConnection inputConnection = null;
  public InputMethodManager inputMethodManager = null;
  public KeyboardListener keyboardListener = null;
  public SessionKeyboard keyboardManager;
  public SessionActivity sessionActivity;
  /**
   * Key code of the last down seen by onKeyDown or by the hyphen and special-key paths, cleared
   * when its up is handled. An up that does not match it had no down seen here.
   */
  public int pendingKeyCode = 0;
  /**
   * Key code of the last up handled, zeroed on each down. The special-key path uses it to
   * recognize an up it has already processed.
   */
  public int previousKeyCode = 0;

  public TKeyboardTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    new Handler(new Handler.Callback() {

      @Override
      public boolean handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            break;
          case 1:
            onCheckIsTextEditor();
            break;
        }
        return true;
      }
    });
    // Acts only for IME actions, where the event is null, and only when a listener is attached. It
    // sends a full Enter press and then clears the field; returning false reports the action as
    // not consumed.
    editorActionListener = new OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (keyboardListener != null && event == null) {
          int key = KeyMapper.toVirtualKeyCode(KeyEvent.KEYCODE_ENTER);
          keyboardManager.sendVirtualKey(key, true);
          keyboardManager.sendVirtualKey(key, false);
          resetText();
        }
        return false;
      }
    };
    // This is skipped in the layout editor preview. In a real run the context must be a
    // SessionActivity or the cast fails. textWatcher is already non-null here because field
    // initializers run before the constructor body.
    if (!isInEditMode()) {
      sessionActivity = (SessionActivity) context;
      keyboardManager = sessionActivity.displayKeyboard;
      setFocusable(true);
      setFocusableInTouchMode(true);
      addTextChangedListener(textWatcher);
      setOnEditorActionListener(editorActionListener);
      setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      setImeOptions(EditorInfo.IME_ACTION_NONE);
    }
  }

  /**
   * Always reports itself as a text editor so the soft keyboard can attach to it.
   */
  @Override
  public boolean onCheckIsTextEditor() {
    return true;
  }

  /**
   * Forwards one character as a Unicode event; the character is dropped when no listener is
   * attached.
   */
  public void sendKeyCode(int paramInt) {
    if (keyboardListener != null) {
      keyboardListener.onUnicodeEvent(paramInt);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    ReleaseLogger.logDebug("keyCode = " + keyEvent.getKeyCode() + ",  action = " + keyEvent.getAction() + ", numLock = "
      + keyEvent.isNumLockOn() + ", device id = " + keyEvent.getDeviceId());
    int mKeyCode = keyEvent.getKeyCode();
    // While Ctrl or Alt is held, every key skips the text field and IME and goes straight to the
    // remote side as a mapped virtual key, down or up. Their own release goes through onKeyUp,
    // which clears the flag.
    boolean modifierUp = keyEvent.getAction() == KeyEvent.ACTION_UP
      && (mKeyCode == KeyEvent.KEYCODE_CTRL_LEFT || mKeyCode == KeyEvent.KEYCODE_CTRL_RIGHT
      || mKeyCode == KeyEvent.KEYCODE_ALT_LEFT || mKeyCode == KeyEvent.KEYCODE_ALT_RIGHT);
    if (modifierUp || !keyboardManager.ctrlPressed && !keyboardManager.altPressed) {
      // Events with device id 0 skip all three special paths below and go straight to the default
      // dispatch.
      boolean bKeyBoard = keyEvent.getDeviceId() != 0;
      if (bKeyBoard) {
        // handle hyphen special
        if (mKeyCode == KeyEvent.KEYCODE_MINUS) {
          if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            pendingKeyCode = mKeyCode;
          } else if (pendingKeyCode == KeyEvent.KEYCODE_MINUS && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            pendingKeyCode = 0;
            previousKeyCode = mKeyCode;
            if (keyboardManager.shiftPressed) {
              sendKeyCode('_');
            } else {
              sendKeyCode('-');
            }
          }
          // consume this virtual key.
          return true;
        }
        // Covers the whole keypad block from NUMPAD_0 to NUMPAD_RIGHT_PAREN. Every event in it is
        // consumed here, so keypad events never reach the text field.
        if (KeyEvent.KEYCODE_NUMPAD_0 <= mKeyCode && mKeyCode <= KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN) {
          // numlok on and off case
          if (!keyEvent.isNumLockOn()) {
            // Without Num Lock the digit keys act as navigation keys and the dot acts as forward
            // delete. Divide still maps to slash, and the other keypad keys keep their own codes.
            switch (mKeyCode) {
              case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                mKeyCode = KeyEvent.KEYCODE_SLASH;
                break;
              case KeyEvent.KEYCODE_NUMPAD_DOT:
                mKeyCode = KeyEvent.KEYCODE_FORWARD_DEL;
                break;
              case KeyEvent.KEYCODE_NUMPAD_0:
                mKeyCode = KeyEvent.KEYCODE_INSERT;
                break;
              case KeyEvent.KEYCODE_NUMPAD_1:
                mKeyCode = KeyEvent.KEYCODE_MOVE_END;
                break;
              case KeyEvent.KEYCODE_NUMPAD_2:
                mKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
              case KeyEvent.KEYCODE_NUMPAD_3:
                mKeyCode = KeyEvent.KEYCODE_PAGE_DOWN;
                break;
              case KeyEvent.KEYCODE_NUMPAD_4:
                mKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
              case KeyEvent.KEYCODE_NUMPAD_5:
                mKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                break;
              case KeyEvent.KEYCODE_NUMPAD_6:
                mKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
              case KeyEvent.KEYCODE_NUMPAD_7:
                mKeyCode = KeyEvent.KEYCODE_MOVE_HOME;
                break;
              case KeyEvent.KEYCODE_NUMPAD_8:
                mKeyCode = KeyEvent.KEYCODE_DPAD_UP;
                break;
              case KeyEvent.KEYCODE_NUMPAD_9:
                mKeyCode = KeyEvent.KEYCODE_PAGE_UP;
                break;
            }
          } else {
            // if numlock is on, map keycode from KEYCODE_NUMPAD_0 to
            // KEYCODE_NUMPAD_9 to
            // KEYCODE_0 to KEYCODE_9
            if (mKeyCode == KeyEvent.KEYCODE_NUMPAD_DIVIDE) {
              mKeyCode = KeyEvent.KEYCODE_SLASH;
            } else if (KeyEvent.KEYCODE_NUMPAD_0 <= mKeyCode && mKeyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
              // Digit key codes are contiguous, so for example NUMPAD_7 gives KEYCODE_0 +
              // (NUMPAD_7 − NUMPAD_0) = KEYCODE_7.
              mKeyCode = KeyEvent.KEYCODE_0 + (mKeyCode - KeyEvent.KEYCODE_NUMPAD_0);
            } else if (mKeyCode == KeyEvent.KEYCODE_NUMPAD_DOT) {
              mKeyCode = KeyEvent.KEYCODE_PERIOD;
            }
          }
          // This runs for both the down and the up, so keypad Enter clears the field twice.
          if (mKeyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            mKeyCode = KeyEvent.KEYCODE_ENTER;
            resetText();
          }
          int key = KeyMapper.toVirtualKeyCode(mKeyCode);
          keyboardManager
            .sendVirtualKey(key, keyEvent.getAction() == KeyEvent.ACTION_DOWN ? true : false);
          return true;
        }
        // if connection with external keyboard, check special key so it come.
        for (int nkeyCode : KeyMapper.specialKeys) {
          if (nkeyCode == mKeyCode) {
            // The down sends a complete press at once, and its matching up then finds
            // pendingKeyCode equal and sends nothing more. An up whose down was not seen (neither
            // pending nor just released) gets its own full press, so one down/up pair never
            // produces two presses.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
              int key = KeyMapper.toVirtualKeyCode(mKeyCode);
              keyboardManager.sendVirtualKey(key, true);
              keyboardManager.sendVirtualKey(key, false);
              pendingKeyCode = mKeyCode;
              previousKeyCode = 0;
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
              if (pendingKeyCode != mKeyCode && mKeyCode != previousKeyCode) {
                int key = KeyMapper.toVirtualKeyCode(mKeyCode);
                keyboardManager.sendVirtualKey(key, true);
                keyboardManager.sendVirtualKey(key, false);
              }
              pendingKeyCode = 0;
              previousKeyCode = mKeyCode;
            }
            // Clearing the field here also resets the watcher's baseline.
            resetText();
            return true;
          }
        }
      }
      // From here the event reaches onKeyDown/onKeyUp and the text editing, whose changes the
      // watcher forwards.
      return super.dispatchKeyEvent(keyEvent);
    }
    // With Ctrl or Alt held, the raw key code goes out without the keypad remap, and any action
    // other than down is sent as an up.
    ReleaseLogger.logDebug("nKeyCode = " + mKeyCode);
    int key = KeyMapper.toVirtualKeyCode(mKeyCode);
    keyboardManager
      .sendVirtualKey(key, keyEvent.getAction() == KeyEvent.ACTION_DOWN ? true : false);
    return true;
  }

  /**
   * Runs before the IME sees the key. A Back from a mouse source is swallowed on both down and up,
   * and only the up acts, passing the pointer handler's last coordinates to sendScroll.
   */
  @Override
  public boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
    ReleaseLogger.logDebug("keyCode = " + keyEvent.getKeyCode() + ",  action = " + keyEvent.getAction() + ", numLock = "
      + keyEvent.isNumLockOn() + ", device id = " + keyEvent.getDeviceId() + ", source = " + keyEvent.getSource());
    int nKeyCode = keyEvent.getKeyCode();
    if (nKeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getSource() == InputDevice.SOURCE_MOUSE) {
      // Mouse right click is handled as Back key; consume it.
      if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
        sessionActivity.pointerHandler.sendScroll(sessionActivity.pointerHandler.lastX,
          sessionActivity.pointerHandler.lastY);
      }
      return true;
    }
    return super.dispatchKeyEventPreIme(keyEvent);
  }

  /**
   * Wraps the framework's input connection as not mutable. Committed and finished text resync
   * afterText, and any editor action becomes a remote Enter.
   */
  public class KeyboardInputConnection extends InputConnectionWrapper {

    public KeyboardInputConnection(InputConnection target) {
      super(target, false);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
      // The commit edits the field, which runs the text watcher and forwards the new characters
      // before afterText is overwritten below.
      boolean ret = super.commitText(text, newCursorPosition);
      // keep afterText in sync with the committed text
      afterText = getText().toString();
      return ret;
    }

    @Override
    public boolean finishComposingText() {
      // Resynchronizes the baseline from the field once composition ends.
      boolean ret = super.finishComposingText();
      afterText = getText().toString();
      ReleaseLogger.logWarn("@finishComposingText, afterText = " + afterText);
      return ret;
    }

    @Override
    public boolean performEditorAction(int editorAction) {
      // Every IME action, whatever its id, becomes a full Enter press followed by clearing the
      // field. Returning true marks the action as handled.
      int key = KeyMapper.toVirtualKeyCode(KeyEvent.KEYCODE_ENTER);
      keyboardManager.sendVirtualKey(key, true);
      keyboardManager.sendVirtualKey(key, false);
      resetText();
      return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
      return super.setComposingText(text, newCursorPosition);
    }
  }

  /**
   * Time of the last resetText. Text changes within 100 ms of it are taken as the new baseline
   * without being sent.
   */
  public long lastResetTime = 0;

  /**
   * afterText is emptied before the field is cleared, so the watcher call triggered by the clear
   * sees two empty strings and sends no backspaces. The timestamp is taken after the clear.
   */
  public void resetText() {
    afterText = "";
    getEditableText().clear();
    lastResetTime = System.currentTimeMillis();

    String curText = getText().toString();
    String curEditableText = getEditableText().toString();

    ReleaseLogger.logStackTrace(
      5,
      "reset afterText = " + afterText + ", curText = "
        + curText + ", curEditableText = " + curEditableText);
  }

  /**
   * Turns each edit into remote keystrokes by comparing the new text with afterText. Characters of
   * afterText past their common prefix become backspaces, and the new text's characters past it
   * are sent one by one.
   */
  public class TextChangeWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(Editable paramEditable) {
      String strText = getText().toString();

      long nTimeDiff = System.currentTimeMillis() - lastResetTime;
      // Shortly after a reset, changes only move the baseline. For example, an edit made 50 ms
      // after resetText is absorbed without sending anything.
      if (nTimeDiff < 100) {
        afterText = strText;
        return;
      }
      // When afterText is null the prefix length is 0, so the loop below never reads it. Example:
      // afterText "cat" and new text "cart" share a prefix of 2, so 1 backspace is sent for "t"
      // and then 'r' and 't' are sent.
      int nBeforeLen = (afterText == null) ? 0 : afterText.length();
      int nAfterLen = strText.length();
      int nMaxLen = nAfterLen > nBeforeLen ? nBeforeLen : nAfterLen;
      int nEqualLength = nMaxLen;
      for (int i = 0; i < nMaxLen; ++i) {
        if (afterText.charAt(i) != strText.charAt(i)) {
          nEqualLength = i;
          break;
        }
      }
      int nDelete = nBeforeLen - nEqualLength;
      int nAdd = nAfterLen - nEqualLength;
      ReleaseLogger.logStackTrace(
        2,
        "processAfterText(" + strText + ", nEqualLength = " + nEqualLength
          + ",   DeleteCount = " + nDelete + ", AddCount = " + nAdd + ", before Text = " + afterText + ")");
      if (keyboardListener != null) {
        for (int j = 0; j < nDelete; j++) {
          keyboardListener.onBackspace();
        }
      }

      boolean bShiftPressed = keyboardManager.shiftPressed;

      for (int j = nEqualLength; j < nAfterLen; j++) {
        char c = strText.charAt(j);
        char[] keyChars = new char[1];
        keyChars[0] = c;
        KeyEvent[] events = keyCharMap.getEvents(keyChars);
        boolean isSpecial = false;
        // If the map cannot produce the character, getEvents gives null and the character is still
        // sent. It is skipped only when one of the produced events has an unknown key code.
        if (null != events && events.length > 0) {
          for (int n = 0; n < events.length; ++n) {
            if (events[n].getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
              isSpecial = true;
            }
          }
        }

        // characters that map to KEYCODE_UNKNOWN events are not sent
        if (!isSpecial) {
          if (c == '\n') {
            // reset text for input
            resetText();
            // The nested watcher call caused by the clear sends nothing. The newline itself is not
            // sent as a character, and any characters after it in this same change are dropped
            // along with the emptied baseline.
            strText = "";
            break;
          }
          sendKeyCode(c);
        }
      }
      // Recorded even when no listener is attached, so the next diff starts from what the field
      // now holds.
      afterText = strText;
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence paramCharSequence, int start, int before, int count) {

    }
  }

  /**
   * Created during field initialization, before the constructor body registers it as a listener.
   */
  public TextChangeWatcher textWatcher = new TextChangeWatcher();

  public OnEditorActionListener editorActionListener;

  /**
   * Focus must be gained for the forced show to be requested, but imeShown is set either way.
   */
  public InputMethodManager showIme() {
    inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (requestFocus()) {
      inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }
    imeShown = true;
    return inputMethodManager;
  }

  public KeyboardListener getKeyboardListener() {
    return keyboardListener;
  }

  public void setKeyboardListener(KeyboardListener keyboardListener) {
    this.keyboardListener = keyboardListener;
  }

  /**
   * Replaces the SessionKeyboard taken from the activity in the constructor. From then on all key
   * sends and modifier flags go to the new one.
   */
  public void setKeyboardManager(SessionKeyboard keyboardManager) {
    this.keyboardManager = keyboardManager;
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    // Repeats the constructor's input settings on the EditorInfo the IME reads: plain text, no
    // suggestions, no action and no automatic capitals. The framework connection is then wrapped
    // so that commits resync afterText.
    outAttrs.inputType = android.text.InputType.TYPE_CLASS_TEXT
      | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE;
    outAttrs.initialCapsMode = 0;
    inputConnection = new KeyboardInputConnection(super.onCreateInputConnection(outAttrs));
    return inputConnection;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Each down reaching here becomes the pending key and clears previousKeyCode. Back is tracked
    // from its first press and consumed so that onKeyUp can claim the matching up.
    pendingKeyCode = keyCode;
    previousKeyCode = 0;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (event.getRepeatCount() == 0) {
        event.startTracking();
      }
      return true;
    }
    // check modifier key
    boolean retVal = super.onKeyDown(keyCode, event);
    // Unmapped keys stop after the framework's handling. Mapped keys set their shared modifier
    // flag, if any, and send a virtual down.
    if (!KeyMapper.isMappedKey(keyCode)) {
      return retVal;
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_CTRL_LEFT:
      case KeyEvent.KEYCODE_CTRL_RIGHT:
        keyboardManager.ctrlPressed = true;
        break;
      case KeyEvent.KEYCODE_ALT_LEFT:
      case KeyEvent.KEYCODE_ALT_RIGHT:
        keyboardManager.altPressed = true;
        break;
      case KeyEvent.KEYCODE_SHIFT_LEFT:
      case KeyEvent.KEYCODE_SHIFT_RIGHT:
        keyboardManager.shiftPressed = true;
        break;
      case KeyEvent.KEYCODE_META_LEFT:
      case KeyEvent.KEYCODE_META_RIGHT:
        keyboardManager.winPressed = true;
        break;
      default:
        break;
    }
    int key = KeyMapper.toVirtualKeyCode(keyCode);
    keyboardManager.sendVirtualKey(key, true);
    return retVal;
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // On a Back up with no IME shown, no common mode and no pendingBack, the disconnect alert is
    // shown if the activity is ready, and false lets the key continue. With the IME shown or
    // common mode on, the listener is reset before the default handling.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
      && event.getAction() == KeyEvent.ACTION_UP) {
      if (!pendingBack && !imeShown && !keyboardManager.commonMode) {
        if (sessionActivity.ready) {
          sessionActivity.showDisconnectAlert();
        }
        return false;
      } else if (imeShown || keyboardManager.commonMode) {
        // when IME is shown, notify the keyboard listener
        if (keyboardListener != null) {
          keyboardListener.onReset();
        }
      }
    }
    return super.onKeyPreIme(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The up is recorded as previousKeyCode for the special-key path in dispatchKeyEvent. A
    // tracked, uncanceled Back is consumed here.
    previousKeyCode = keyCode;
    if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
      && !event.isCanceled()) {
      return true;
    }
    boolean retVal = super.onKeyUp(keyCode, event);
    // Mapped keys clear their modifier flag and end with a virtual up.
    if (!KeyMapper.isMappedKey(keyCode)) {
      return retVal;
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_CTRL_LEFT:
      case KeyEvent.KEYCODE_CTRL_RIGHT:
        keyboardManager.ctrlPressed = false;
        break;
      case KeyEvent.KEYCODE_ALT_LEFT:
      case KeyEvent.KEYCODE_ALT_RIGHT:
        keyboardManager.altPressed = false;
        break;
      case KeyEvent.KEYCODE_SHIFT_LEFT:
      case KeyEvent.KEYCODE_SHIFT_RIGHT:
        keyboardManager.shiftPressed = false;
        break;
      case KeyEvent.KEYCODE_META_LEFT:
      case KeyEvent.KEYCODE_META_RIGHT:
        keyboardManager.winPressed = false;
        break;
      default:
        // Handles an up with no matching down from onKeyDown. Keys in KeyMapper.modifierKeys get a
        // down and an up here, ahead of the shared up below; any other key returns with the
        // framework's result.
        if (keyCode != pendingKeyCode) {
          boolean onlyUp = false;
          for (int specialKey : KeyMapper.modifierKeys) {
            if (specialKey == keyCode) {
              onlyUp = true;
              break;
            }
          }
          if (!onlyUp) {
            return retVal;
          }
          int key = KeyMapper.toVirtualKeyCode(keyCode);
          keyboardManager.sendVirtualKey(key, true);
          keyboardManager.sendVirtualKey(key, false);
        }
    }

    int key = KeyMapper.toVirtualKeyCode(keyCode);
    keyboardManager.sendVirtualKey(key, false);
    // A mismatched up leaves the newer pending key in place.
    if (keyCode == pendingKeyCode) {
      pendingKeyCode = 0;
    }
    return retVal;
  }
}
