package app.keyboard;

/** A keymap file that cannot be read. */
public class KeymapException extends Exception {
    public KeymapException(String message) {
        super(message);
    }
}
