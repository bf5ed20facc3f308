package app.keyboard;

/** Receives what is typed into the session's text field. */
public interface KeyboardListener {
    void onUnicodeEvent(int unicodeChar);

    void onBackspace();

    void onReset();
}
