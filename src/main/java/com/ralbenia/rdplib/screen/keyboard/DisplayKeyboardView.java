/*
 * A KeyboardView built on a context wrapper whose getSystemService answers null for the audio
 * service and hands every other lookup to the wrapped context. The two setter overrides only call
 * the base class.
 */
package com.ralbenia.rdplib.screen.keyboard;

import android.content.Context;
import android.content.ContextWrapper;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class DisplayKeyboardView extends KeyboardView {

  public DisplayKeyboardView(Context context, AttributeSet attrs) {
    super(new NoAudioContext(context), attrs);
  }

  @Override
  public void setKeyboard(Keyboard keyboard) {
    super.setKeyboard(keyboard);
  }

  @Override
  public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
    super.setOnKeyboardActionListener(listener);
  }

  public static class NoAudioContext extends ContextWrapper {

    public Context context;

    public NoAudioContext(Context base) {
      super(base);
      context = base;
    }

    @Override
    public Object getSystemService(String name) {
      // Any lookup of the audio service made through this context gets null instead of a manager.
      if (Context.AUDIO_SERVICE.equals(name)) {
        return null;
      }
      return context.getSystemService(name);
    }
  }
}
