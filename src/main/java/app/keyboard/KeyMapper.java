package app.keyboard;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps Android key codes to the Windows virtual-key codes the session sends, from the asset
 * keymap_file.json (an object of "android key code": virtual-key code).
 */
public final class KeyMapper {
    private static final Map<Integer, Integer> keys = new HashMap<>();

    /** Keys of an external keyboard sent as key presses rather than text: Esc, arrows, paging, F1-F12. */
    public static final int[] specialKeys = {111, 112, 19, 20, 21, 22, 122, 123, 92, 93, 124,
            131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142};

    /** Ctrl, Alt, Shift and Windows, left and right. */
    public static final int[] modifierKeys = {113, 114, 57, 58, 59, 60, 117, 118};

    private KeyMapper() {
    }

    public static void load(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) bytes.write(buf, 0, n);
        try {
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            synchronized (keys) {
                keys.clear();
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String code = it.next();
                    keys.put(Integer.parseInt(code), json.getInt(code));
                }
            }
        } catch (JSONException | NumberFormatException e) {
            throw new IOException("bad keymap: " + e.getMessage(), e);
        }
    }

    public static boolean isMappedKey(int keyCode) {
        synchronized (keys) {
            return keys.containsKey(keyCode);
        }
    }

    /** The virtual-key code of an Android key code, or 0 when it has none. */
    public static int toVirtualKeyCode(int keyCode) {
        synchronized (keys) {
            Integer vk = keys.get(keyCode);
            return vk == null ? 0 : vk;
        }
    }
}
