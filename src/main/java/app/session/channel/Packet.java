package app.session.channel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One custom-channel message. Integers are written and read little-endian; a message being built
 * ends with finish() (also named complete() and markEnd()), which sets length to the bytes
 * written.
 */
public class Packet {
    public final ByteBuffer buffer;
    /** Capacity of an outgoing message, or the bytes of a received one. */
    public int size;
    /** Bytes that go out. */
    public int length;
    /** End of the readable bytes. */
    public int limit;

    public Packet(int size) throws IOException {
        this.buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        this.size = size;
        this.length = size;
        this.limit = size;
    }

    /** A received message of len bytes. */
    public Packet(byte[] data, int len) {
        this.buffer = ByteBuffer.wrap(data, 0, len).order(ByteOrder.LITTLE_ENDIAN);
        this.size = len;
        this.length = len;
        this.limit = len;
    }

    public int position() {
        return buffer.position();
    }

    public int offset() {
        return buffer.position();
    }

    public void skip(int count) {
        buffer.position(buffer.position() + count);
    }

    public void writeInt(int value) throws IOException {
        buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(value);
    }

    public void writeShort(short value) throws IOException {
        buffer.order(ByteOrder.LITTLE_ENDIAN).putShort(value);
    }

    public void writeByte(int value) throws IOException {
        buffer.put((byte) value);
    }

    /** Copies len bytes of src from srcOff to dstPos and moves on past them. */
    public void writeBytes(byte[] src, int srcOff, int dstPos, int len) throws IOException {
        buffer.position(dstPos);
        buffer.put(src, srcOff, len);
    }

    public void putBytes(byte[] src, int srcOff, int dstPos, int len) throws IOException {
        writeBytes(src, srcOff, dstPos, len);
    }

    public void finish() throws IOException {
        length = buffer.position();
    }

    public void complete() throws IOException {
        finish();
    }

    public void markEnd() throws IOException {
        finish();
    }

    public int readInt() {
        return buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public int readCommand() {
        return readInt();
    }

    public short readShort() {
        return buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /** One UTF-16 unit. */
    public int readChar() {
        return buffer.order(ByteOrder.LITTLE_ENDIAN).getChar();
    }

    public boolean readBoolean() {
        return buffer.get() != 0;
    }

    /** A zero-padded UTF-16LE field of maxBytes bytes, up to its first NUL. */
    public String readString(Packet packet, int maxBytes) {
        StringBuilder sb = new StringBuilder();
        boolean ended = false;
        for (int i = 0; i < maxBytes / 2 && packet.buffer.remaining() >= 2; i++) {
            char c = (char) packet.readChar();
            if (c == 0) ended = true;
            if (!ended) sb.append(c);
        }
        return sb.toString();
    }

    /** Copies len bytes from srcPos of the message into dst at dstOff. */
    public void getBytes(byte[] dst, int dstOff, int srcPos, int len) {
        System.arraycopy(buffer.array(), buffer.arrayOffset() + srcPos, dst, dstOff, len);
    }

    public void copyTo(byte[] dst, int dstOff, int srcPos, int len) {
        getBytes(dst, dstOff, srcPos, len);
    }
}
