/*
 * Handles the shell channel (type 1, name "accord"). readHeader reads a command code and decodes
 * any bytes after it into a trimmed string. It logs four known disk-mapping codes and returns
 * early on any other. sendPacket copies a packet's bytes and sends them on channel type 1.
 */
package app.rdp.channel;

import com.ralbenia.rdplib.LibFreeRDP;

import app.log.ReleaseLogger;
import app.session.SessionInfo;
import app.session.channel.DataChannel;
import app.session.channel.CustomChannel;
import app.session.channel.Packet;

import app.common.text.format.TextBuilder;

import java.io.UnsupportedEncodingException;

public class ShellChannel extends CustomChannel implements DataChannel {

    public long channelHandle;
    public SessionInfo config;

    public ShellChannel(long channelHandle, SessionInfo config) {
        this.config = config;
        this.channelHandle = channelHandle;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getName() {
        return "accord";
    }

    @Override
    public void onData(byte[] data, int size) {

    }

    @Override
    public void readHeader(Packet p) throws UnsupportedEncodingException {

        ReleaseLogger.logVerbose("[TPS] Received data");
        int packetLength = p.size - p.position();
        // The first four bytes hold the command code; anything past them is payload.
        int mAcshellNoneDataLen = 4;
        if (packetLength < mAcshellNoneDataLen) {
            ReleaseLogger.logWarn("[TPSShell] Unexpectedly command code length " + packetLength);
            return;
        }
        ReleaseLogger.logVerbose("[TPS] packet length = " + packetLength);
        ReleaseLogger.logDebug("[TPS] process : Accord");
        int cmd = p.readCommand();
        String value1 = "";
        String cpValue = "";
        if (packetLength > mAcshellNoneDataLen) {
            byte[] data = new byte[packetLength - mAcshellNoneDataLen];
            // Reads the payload bytes that follow the command code.
            p.getBytes(data, 0, p.position(), packetLength - mAcshellNoneDataLen);
            cpValue = new String(data);
            // The payload is decoded with the default charset, re-encoded as ISO-8859-1, decoded
            // again with the default charset and trimmed; for example, "  ab " becomes "ab".
            value1 = new String(cpValue.getBytes("ISO-8859-1")).trim();
        }
        ReleaseLogger.logDebug("[TPSShell] received cmd number = " + cmd);
        ReleaseLogger.logDebug("[TPSShell] received cmd value1 = " + value1 + ", size = " + value1.length());

        switch (cmd) {
            case 952:
                ReleaseLogger.logDebug("[TPSShell] TS_MOBILE_REQ_ADD_DISK_MAPPING");
                break;
            case 1001:
                ReleaseLogger.logDebug("[TPSShell] TS_MOBILE_RES_ADD_DISK_MAPPING");
                break;
            case 953:
                ReleaseLogger.logDebug("[TPSShell] TS_MOBILE_REQ_REMOVE_DISK_MAPPING");
                break;
            case 1002:
                ReleaseLogger.logDebug("[TPSShell] TS_MOBILE_RES_REMOVE_DISK_MAPPING");
                break;
            // Unknown codes are logged and return early; known codes are only logged.
            default:
                TextBuilder.logInt("[TPSShell] unexpected command type = ", cmd);
                return;
        }
    }

    public void sendPacket(Packet pkt) {
        final int MIN_PACKET_SIZE = 1;
        int length = pkt.length;

        // A packet of length 0 is not sent.
        if (MIN_PACKET_SIZE <= length) {
            byte[] data = new byte[length];
            pkt.getBytes(data, 0, 0, length);
            LibFreeRDP.sendCustomChannelMessage(channelHandle, 1, data, length);
        }
    }
}
