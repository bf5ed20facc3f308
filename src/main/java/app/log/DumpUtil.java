package app.log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte helpers for the channel messages: fixed-width fields, integers in a chosen byte order,
 * hex dumps for the log, and the RDP pointer flags of the left button.
 */
public final class DumpUtil {
    private DumpUtil() {
    }

    /** The string in the charset (the platform's when null), zero-padded or cut to len bytes. */
    public static byte[] toFixedBytes(String s, String charset, int len, boolean littleEndian) throws UnsupportedEncodingException {
        byte[] src = s == null ? new byte[0] : (charset == null ? s.getBytes() : s.getBytes(charset));
        byte[] out = new byte[len];
        System.arraycopy(src, 0, out, 0, Math.min(src.length, len));
        return out;
    }

    public static byte[] intToBytes(int value, boolean littleEndian) {
        return ByteBuffer.allocate(4).order(order(littleEndian)).putInt(value).array();
    }

    public static byte[] shortToBytes(short value, boolean littleEndian) {
        return ByteBuffer.allocate(2).order(order(littleEndian)).putShort(value).array();
    }

    /** An unsigned integer of len (1 to 4) bytes at off. */
    public static int bytesToInt(byte[] data, int off, int len, boolean littleEndian) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            int b = data[off + (littleEndian ? len - 1 - i : i)] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }

    /** The bytes as they stand for little-endian, reversed for big-endian. */
    public static byte[] orderBytes(byte[] data, boolean littleEndian) {
        if (littleEndian) return data;
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) out[i] = data[data.length - 1 - i];
        return out;
    }

    public static void dump(byte[] data, String label) {
        StringBuilder sb = new StringBuilder(label).append(" (").append(data.length).append(")");
        for (int i = 0; i < data.length; i++) {
            sb.append(i % 16 == 0 ? "\n" : " ").append(String.format("%02X", data[i]));
        }
        ReleaseLogger.logDebug(sb.toString());
    }

    /** PTR_FLAGS_BUTTON1, with PTR_FLAGS_DOWN when pressed. */
    public static int buttonFlags(boolean down) {
        return down ? 0x9000 : 0x1000;
    }

    public static int mouseFlags(boolean down) {
        return buttonFlags(down);
    }

    private static ByteOrder order(boolean littleEndian) {
        return littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }
}
