/*
 * Handles a file-transfer channel. readHeader parses each incoming packet: it needs at least 16
 * bytes, reads a command, a declared length that must equal the remaining bytes, and an ID, then
 * dispatches on the command code. The reply branches for 1280 to 1284 end by posting an error
 * message (what = -1) unless a read throws. Outgoing work runs through handler. postMessage queues
 * a Message. A what of 1 routes a FileEntity to reqSendFileCommandQueue, which for steps 1, 2, 3
 * and -1 builds and sends a packet. A what of 2 routes it to resSendFileCommandQueue, which
 * advances the step and queues the next request. Error messages and stale time checks end in
 * releaseSendFile, and packets leave through sendPacket on channel type 4.
 */
package app.rdp.channel;

import android.os.Handler;
import android.os.Message;

import com.ralbenia.rdplib.LibFreeRDP;

import app.log.ReleaseLogger;
import app.session.channel.DataChannel;
import app.session.channel.FileEntity;
import app.session.channel.CustomChannel;
import app.session.channel.FileTransferUtils;
import app.session.channel.Packet;

import app.common.text.format.TextBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * Channel of type 4 named "asfile". It keeps channelHandle for outgoing sends and lastActivity for
 * the idle check done in handler.
 */
public class FileTransferChannel extends CustomChannel implements DataChannel {

    /**
     * Native channel handle passed with every outgoing message in sendPacket; the constructor sets
     * it.
     */
    public long channelHandle;
    /**
     * Time in milliseconds of the last request handled by handler; releaseSendFile sets it back to
     * 0. The what = 3 check measures idle time against it.
     */
    public long lastActivity = 0;

    public FileTransferChannel(long channelHandle) {
        this.channelHandle = channelHandle;
    }

    @Override
    public int getType() {
        // Must agree with the channel type that sendPacket passes with each outgoing message.
        return 4;
    }

    @Override
    public String getName() {
        return "asfile";
    }

    /**
     * Raw data is not handled here; incoming packets are parsed in readHeader.
     */
    @Override
    public void onData(byte[] data, int type) {

    }

    @Override
    public void readHeader(Packet p) {
        ReleaseLogger.logDebug("[TPFTChannel] process");

        // Bytes left from the current read position, measured before the header fields are read.
        // The three 4-byte header fields read next take 12 of the 16-byte minimum.
        int packetLength = p.size - p.position();
        if(packetLength < 16) {
            TextBuilder.logInt("[TPFTChannel] unexpectedly packet length = ", packetLength);
            return;
        }
        int command = p.readInt();
        int dataLength = p.readInt();
        int uFID = p.readInt();

        ReleaseLogger.logDebug("[TPFTChannel] received CMD = " + command);
        ReleaseLogger.logDebug("[TPFTChannel] received data length = " + dataLength);

        // The declared length counts the header too. A packet with 20 bytes remaining must declare
        // 20, or it is dropped without any message.
        if(dataLength != packetLength) {
            ReleaseLogger.logDebug("[TPFTChannel] packet length is not match : pkt_len = " + packetLength +", dataLength = " + dataLength);
            return;
        }

        // error replies are posted with what = -1
        switch(command) {
            // Request-side codes (256 and 512 to 516) are only logged here. The reply codes 1280
            // to 1285 carry fields that are read.
            case 256:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : TS_FT_REQ_FILE");
                break;
            case 1280:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : TS_FT_RES_FILE");
                try {
                    // Reads a second ID after the header ID and overwrites uFID. A zero here posts
                    // error -100.
                    uFID = p.readInt();

                    ReleaseLogger.logDebug("[TPFTChannel] resCreateFile() uFID = " + uFID);
                    if(uFID == 0) {
                        ReleaseLogger.logDebug("[TPFTChannel] resCreateFile() server rejected");
                        postMessage(-1, -100, "uFID is zero : server rejected");
                        break;
                    }
                    int fileNameLength = p.readInt();
                    int destPathLength = p.readInt();
                    int newFileNameLength = p.readInt();

                    ReleaseLogger.logError("fileNameLength : " + fileNameLength);
                    ReleaseLogger.logError("destPathLength : " + destPathLength);
                    ReleaseLogger.logError("newFileNameLength : " + newFileNameLength);


                    String fileName = "";
                    // Each length is a byte count of 16-bit characters, each read with readShort
                    // and cast to char. A length of 10 gives 5 characters, and an odd length
                    // leaves its last byte unread.
                    for(int i = 0; i < fileNameLength / 2; i++) {
                        char c = (char) p.readShort();
                        fileName += c;
                    }
                    ReleaseLogger.logDebug("[TPFTChannel] resCreateFile() fileName = " + fileName);
                    String destPath = "";
                    for(int i = 0; i < destPathLength / 2; i++) {
                        char c = (char) p.readShort();
                        destPath += c;
                    }
                    ReleaseLogger.logDebug("[TPFTChannel] resCreateFile() destPath = " + destPath);
                    String newFileName = "";
                    for(int i = 0; i < newFileNameLength / 2; i++) {
                        char c = (char) p.readShort();
                        newFileName += c;
                    }
                    ReleaseLogger.logDebug("[TPFTChannel] resCreateFile() newFileName = " + newFileName);
                    // Once the three strings are read and logged, error -101 is posted, which
                    // handler turns into releaseSendFile.
                    postMessage(-1, -101, "FileEntity not found error");
                }catch(Exception e) {
                    TextBuilder.logException("FT_RES_FILE error", e);
                }
                break;
            case 512:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : TS_FT_SEND_START");
                break;
            case 1281:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : TS_FT_RES_START");
                try{
                    uFID = p.readInt();

                    ReleaseLogger.logDebug("[TPFTChannel] resSendStart() uFID = " + uFID);
                    boolean isSuccess = false;
                    if(uFID == 0) {
                        postMessage(-1, -102, "resSendStart error uFID zero");
                        break;
                    }
                    // The success flag is only logged; error -101 is posted whatever its value.
                    isSuccess = p.readBoolean();

                    ReleaseLogger.logError("isSuccess = " + isSuccess+", length = " + p.length+", uFID = " + uFID);
                    postMessage(-1, -101, "FileEntity not found error");
                }catch(Exception e) {
                    TextBuilder.logException("FT_RES_START error", e);
                }

                break;
            case 513:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : TS_FT_SEND_RAWDATA");
                break;
            case 1282:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : TS_FT_RES_RAWDATA");
                try{
                    uFID = p.readInt();
                    if(uFID == 0) {
                        postMessage(-1, -103, "Error!, uFID is zero");
                        break;
                    }
                    boolean isSuccess = p.readBoolean();
                    ReleaseLogger.logError("isSuccess = " + isSuccess+", length = " + p.length+", uFID = " + uFID);
                    int currentPacket = p.readInt();
                    ReleaseLogger.logDebug("[TPFTChannel] resSendRawData() currentPacket = " + currentPacket);
                    int totalPacket = p.readInt();
                    ReleaseLogger.logDebug("[TPFTChannel] resSendRawData() totalPacket = " + totalPacket);
                    // Sets the buffer to big-endian and reads the 64-bit received size straight
                    // from it, after the two packet counters.
                    p.buffer.order(ByteOrder.BIG_ENDIAN);
                    long receivedSize = p.buffer.getLong();
                    ReleaseLogger.logDebug("[TPFTChannel] resSendRawData() received size = " + receivedSize);

                    postMessage(-1, -101, "FileEntity not found error");
                }catch (Exception e){
                    TextBuilder.logException("FT_RES_SEND_RAWDATA error", e);
                }

                break;
            case 514:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : TS_FT_SEND_COMPLETE");
                break;
            case 1283:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : TS_FT_RES_COMPLETE");
                try{
                    uFID = p.readInt();
                    if(uFID == 0) {
                        postMessage(-1, -104, "Error!, uFID is zero");
                        break;
                    }
                    boolean isSuccess =p.readBoolean();
                    ReleaseLogger.logError("isSuccess = " + isSuccess+", length = " + p.length+", uFID = " + uFID);

                    postMessage(-1, -101, "FileEntity not found error");
                } catch(Exception e) {
                    TextBuilder.logException("FT_RES_SEND_COMPLETED error", e);
                }
                break;
            case 515:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : TS_FT_SEND_CANCEL");
                break;
            case 1284:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : TS_FT_RES_CANCEL");
                // This branch has no try, so an exception from these reads leaves readHeader
                // instead of being logged.
                uFID = p.readInt();
                if(uFID == 0){
                    postMessage(-1, -106, "Error!, uFID is zero");
                    break;
                }
                ReleaseLogger.logError("length = " + p.length+", uFID = " + uFID);
                postMessage(-1, -101, "FileEntity not found error");
                break;
            case 516:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : TS_FT_SEND_CONFIRMHASH");
                break;
            case 1285:
                ReleaseLogger.logDebug("TS_FT_RES_CONFIRMHASH");
                try{
                    // The ID and flag are read only for logging, and no message is posted for this
                    // reply.
                    uFID = p.readInt();
                    boolean isSuccess = p.readBoolean();
                    ReleaseLogger.logError("isSuccess = " + isSuccess+", length = " + p.length+", uFID = " + uFID);
                } catch(Exception e) {
                    // a malformed hash reply is ignored
                }
                break;
            case 1792:
                // The connected notice reads and logs one int and does not check it as an ID.
                int pvoid = p.readInt();
                TextBuilder.logInt("[TPFTChannel] CMD : FT_NOTI_CAHNNEL_CONNECTED : pvoid = ", pvoid);
                break;
            default:
                ReleaseLogger.logDebug("[TPFTChannel] CMD : unknown type CMD = " + command);
                // Unknown codes consume one more int and are otherwise ignored.
                uFID = p.readInt();
                break;
        }
    }

    /**
     * Releases the transfer state, then drops every queued message with what 1, 2, -1 or 3, so
     * nothing still pending runs after a reset.
     */
    public void reset() {
        releaseSendFile();

        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(-1);
        handler.removeMessages(3);
    }

    /**
     * Zeroes lastActivity and removes only queued time checks (what = 3). Requests and responses
     * already queued stay for reset to drop.
     */
    public final void releaseSendFile() {
        ReleaseLogger.logStackTrace(3, "");
        ReleaseLogger.logDebug("releaseSendFileValues(), mSendFileEntity is null");
        lastActivity = 0;
        handler.removeMessages(3);
    }

    // what: 1 request, 2 response, -1 error, 3 time check
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 1) {
                ReleaseLogger.logDebug(TextBuilder.start("REQUEST : ").append(msg.arg1).toString());
                reqSendFileCommandQueue(msg);
                // Stamped after the request is processed, so the 30-second check counts from the
                // last request and not from the last response.
                lastActivity = System.currentTimeMillis();
            }else if(msg.what == 2) {
                ReleaseLogger.logDebug(TextBuilder.start("RESPONSE : ").append(msg.arg1).toString());
                resSendFileCommandQueue(msg);
            }else if(msg.what == -1) {
                ReleaseLogger.logDebug(TextBuilder.start("ERROR : ").append(msg.arg1).toString());
                // Every error code, including -100 and -107, reaches releaseSendFile below.
                switch(msg.arg1) {
                    case -100:
                        break;
                    case -107:
                        break;
                    default:
                        break;
                }
                releaseSendFile();
            }else if(msg.what == 3) {
                ReleaseLogger.logDebug("time check : ");
                long cur = System.currentTimeMillis();
                // Releases only when more than 30,000 ms have passed since lastActivity. For
                // example, a check at 45,000 ms after the last request releases, while one at
                // 20,000 ms does nothing.
                if(cur - lastActivity > 30 * 1000) {
                    releaseSendFile();
                }
            }
            // Returning false lets the Handler's own handleMessage run after the callback; a plain
            // Handler does nothing there.
            return false;
        }
    });

    /**
     * Builds the packet for fileEntity.step: 1 sends start (512), 2 a data chunk (513), 3 complete
     * (514), -1 cancel (515). Objects that are not a FileEntity are ignored.
     */
    private void reqSendFileCommandQueue(Message msg) {
        ReleaseLogger.logDebug("REQUEST : "+msg.toString());
        if(msg.obj instanceof FileEntity){
            FileEntity fileEntity = (FileEntity)msg.obj;
            switch(fileEntity.step) {

                case 0:
                    long startTime = System.currentTimeMillis();
                    try{
                        // creating the file request always fails on a null reference
                        throw new NullPointerException();
                    }catch(Exception e) {
                        TextBuilder.logException("FT_REQ_FILE error = ", e);
                    }

                    break;
                case 1:
                    int uFID = fileEntity.uFile;
                    try{
                        // Start packet is 17 bytes: command (4), length (4), four skipped bytes,
                        // big-endian ID (4), then one flag byte set to 1.
                        Packet packet = new Packet(17);
                        packet.writeInt(512);
                        packet.writeInt(17);
                        // The skipped bytes fill the slot that readHeader reads as the header ID,
                        // and the real ID follows them.
                        packet.skip(4);
                        packet.buffer.order(ByteOrder.BIG_ENDIAN);
                        packet.buffer.putInt(uFID);
                        packet.writeByte(1);
                        packet.finish();
                        sendPacket(packet);
                        ReleaseLogger.logDebug("[TPFTChannel] reqSendStart : send completed, length = " + packet.length);
                    }catch(Exception e) {
                        TextBuilder.logException("FT_REQ_SEND_START error", e);
                    }
                    break;
                case 2:
                    ReleaseLogger.logDebug("[PaintActivity] STEP_RAWDATA");
                    boolean isDone = false;
                    byte[] data = null;
                    if(fileEntity.uploadedBytes != 0){
                        isDone = true;
                    }
                    if(isDone) {
                        byte[] buffer = new byte[0];
                        RandomAccessFile raf = null;
                        try {
                            raf = new RandomAccessFile((File) null, "r");
                            raf.seek(fileEntity.uploadedBytes);

                            if(raf.read(buffer) >= 0){
                                data = buffer;
                            }
                        } catch(FileNotFoundException e) {
                            ReleaseLogger.logError("e = " + e);
                        } catch(IOException e) {
                            ReleaseLogger.logError("e = " + e);
                        } finally {
                            if(raf != null){
                                try{
                                    raf.close();
                                }catch(Exception igonred){

                                }
                            }
                        }
                        fileEntity.uploadedBytes = ++fileEntity.currentChunk * 0;
                    }
                    // Without chunk data nothing is sent for this step, and no response is queued
                    // from here.
                    if(data == null){
                        break;
                    }

                    uFID = fileEntity.uFile;
                    int currentPacket = fileEntity.currentChunk;
                    try{
                        // Chunk packet is 28 bytes of fields plus the data. A 100-byte chunk makes
                        // 128: command, length, four skipped bytes, ID, a zero int, chunk index,
                        // data length, then the data.
                        int packetSize = data.length + 28;
                        Packet packet = new Packet(packetSize);
                        packet.writeInt(513);
                        packet.writeInt(packetSize);
                        packet.skip(4);
                        packet.buffer.order(ByteOrder.BIG_ENDIAN);
                        packet.buffer.putInt(uFID);
                        packet.buffer.order(ByteOrder.BIG_ENDIAN);
                        packet.buffer.putInt(0);
                        packet.buffer.order(ByteOrder.BIG_ENDIAN);
                        packet.buffer.putInt(currentPacket);
                        packet.writeInt(data.length);
                        // The data is written at the current position, and the following skip
                        // moves the position past it before finish.
                        packet.putBytes(data, 0, packet.position(), data.length);
                        packet.skip(data.length);
                        packet.finish();
                        sendPacket(packet);
                        ReleaseLogger.logDebug("[TPFTChannel] reqSendRawData : send completed , length = " + packet.length);
                    }catch(Exception e) {
                        TextBuilder.logException("FT_REQ_SEND_RAWDATA error", e);
                    }
                    break;
                case 3:
                    uFID = fileEntity.uFile;
                    try{
                        // Complete uses the same 17-byte layout as start, with command 514.
                        Packet packet = new Packet(17);
                        packet.writeInt(514);
                        packet.writeInt(17);
                        packet.skip(4);
                        packet.buffer.order(ByteOrder.BIG_ENDIAN);
                        packet.buffer.putInt(uFID);
                        packet.writeByte(1);
                        packet.finish();
                        sendPacket(packet);
                        ReleaseLogger.logDebug("[TPFTChannel] reqSendComplete : send completed, length = " + packet.length);
                    }catch(Exception e) {
                        TextBuilder.logException("FT_REQ_SEND_COMPLETE error", e);
                    }
                    break;
                case 4:
                    ReleaseLogger.logError("reqSendHash");
                    try{
                        int hashType = FileTransferUtils.IDLE_STATUS;
                        // sending the hash always fails on a null reference
                        throw new NullPointerException();
                    }catch(Exception e) {
                        TextBuilder.logException("FT_REQ_FILE error", e);
                    }
                    break;
                case -1:
                    ReleaseLogger.logError("isSendCancel true, so send cancel to server");
                    uFID = fileEntity.uFile;
                    try{
                        // Cancel uses the same 17-byte layout, with command 515.
                        Packet packet = new Packet(17);
                        packet.writeInt(515);
                        packet.writeInt(17);
                        packet.skip(4);
                        packet.buffer.order(ByteOrder.BIG_ENDIAN);
                        packet.buffer.putInt(uFID);
                        packet.writeByte(1);
                        packet.finish();
                        sendPacket(packet);
                        ReleaseLogger.logDebug("[TPFTChannel] reqSendCancel : send completed, length = " + packet.length);
                    }catch(Exception e) {
                        TextBuilder.logException("FT_REQ_SEND_CANCEL error", e);
                    }
                    break;
            }
        }
    }

    /**
     * Advances a FileEntity after a reply from step 0 to 1, 1 to 2 and 3 to 4, each requeued as a
     * request (what = 1). Steps 4 and -1 end with releaseSendFile instead.
     */
    private void resSendFileCommandQueue(Message msg) {
        ReleaseLogger.logDebug("RESPONSE : " + msg.toString());
        if(msg.obj instanceof FileEntity){
            FileEntity fileEntity = (FileEntity)msg.obj;
            switch(fileEntity.step) {

                case 0:
                    ReleaseLogger.logDebug("STEP_REQ");
                    fileEntity.step = 1;
                    postMessage(1, 0, fileEntity);
                    break;
                case 1:
                    fileEntity.step = 2;
                    postMessage(1, 0, fileEntity);
                    break;
                case 2:
                    // the raw packet size is zero, so this division throws
                    long totalRawPacket = fileEntity.fileLength / 0;
                    if(fileEntity.fileLength == 0){
                        fileEntity.step = 3;
                    }
                    postMessage(1, 0, fileEntity);
                    break;
                case 3:
                    fileEntity.step = 4;
                    postMessage(1, 0, fileEntity);
                    break;
                case 4:
                    releaseSendFile();
                    break;
                case -1:
                    releaseSendFile();
                    break;
            }
        }
    }

    /**
     * The message is queued on handler, not handled inline, so it runs after the current message
     * returns.
     */
    public final void postMessage(int what, int arg1, Object obj) {
        ReleaseLogger.logDebug(TextBuilder.concatAll("what :", what, ", arg1 : ", arg1, ", msg :")
                .append(obj).toString()
        );
        // obtainMessage takes a Message from the shared pool, and sendMessage adds it with no
        // delay behind any messages already queued.
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Copies the packet's first length bytes into a new array and sends them with type 4.
     */
    public void sendPacket(Packet pkt) {
        final int MIN_PACKET_SIZE = 1;
        int length = pkt.length;

        // A packet of length 0 is dropped without sending.
        if (MIN_PACKET_SIZE <= length) {
            byte[] data = new byte[length];
            pkt.getBytes(data, 0, 0, length);
            LibFreeRDP.sendCustomChannelMessage(channelHandle, 4, data, length);
        }
    }
}
