/*
 * Encodes and decodes the fixed 12-byte header that starts each packet on this channel: a 2-byte
 * delimiter string, one byte each for the encrypted flag and the packet type, then a 4-byte
 * sequence number and a 4-byte body length. toBytes and parse use the same offsets and the same
 * DumpUtil flags, so a parsed header re-encodes to the same layout.
 */
package app.rdp.channel;

import app.log.DumpUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ChannelHeader implements Cloneable {
    public String delimiters = "$V";
    /**
     * Only the low 8 bits survive encoding, so a value of 256 would go out as 0.
     */
    public int encrypted = 0; // uint8_t
    public int packetType = 1;// uint8_t
    public int seq = 100; //uint32
    public int bodyLen = 0; // uint32

    /**
     * @return packet message 생성
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    public byte[] toBytes() throws UnsupportedEncodingException {
        final ByteBuffer packet = ByteBuffer.allocate(12);//header 12byte;
        final byte[] _des = DumpUtil.toFixedBytes(delimiters, null, 2, true);

        packet.put(_des);
        packet.put((byte) encrypted);
        packet.put((byte) packetType);
        packet.put(DumpUtil.intToBytes(seq, true));
        packet.put(DumpUtil.intToBytes(bodyLen, true));

        return packet.array();
    }

    /**
     * @param data packet parse method..
     */
    public void parse(final byte[] data) {
        // Reads from offset 0 whatever length the caller holds, so data must have at least 12
        // bytes; the fields sit at offsets 0, 2, 3, 4 and 8.
        byte[] _tmp = new byte[2];
        System.arraycopy(data, 0, _tmp, 0, 2);
        _tmp = DumpUtil.orderBytes(_tmp, true);
        delimiters = new String(_tmp);

        encrypted = DumpUtil.bytesToInt(data, 2, 1, true);
        packetType = DumpUtil.bytesToInt(data, 3, 1, true);
        seq = DumpUtil.bytesToInt(data, 4, 4, true);
        bodyLen = DumpUtil.bytesToInt(data, 8, 4, true);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (ChannelHeader) super.clone();
    }

    @Override
    public String toString() {
        return "ChannelHeader{" +
                "delimiters='" + delimiters + '\'' +
                ", encrypted=" + encrypted +
                ", packetType=" + packetType +
                ", seq=" + seq +
                ", bodylen=" + bodyLen +
                '}';
    }
}
