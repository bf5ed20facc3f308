/*
 * Parses command packets arriving on a custom RDP virtual channel and answers them through
 * LibFreeRDP. readHeader checks each packet's length prefix and dispatches on the command number.
 * Each command is then logged, updates shared state (channelInfo flags and running-app list,
 * imeInfo, currentIeInfo), releases the one-shot commandListener, is forwarded to the
 * ChannelCommandHandler, or gets a reply. Replies are Packets of 32-bit ints whose first int is
 * the total length, and they leave through sendPacket. Logon completion or reconnect success
 * starts a 2-second check-VC polling loop on an Android Handler, and logout stops that loop from
 * re-arming.
 */
package app.rdp.channel;

import android.os.Handler;
import android.os.Message;

import com.ralbenia.rdplib.LibFreeRDP;

import app.log.ReleaseLogger;
import app.list.RunningApp;
import app.session.SessionInfo;
import app.session.SessionState;
import app.session.channel.ChannelCommandHandler;
import app.session.channel.ChannelManager.ChannelInfo;
import app.session.channel.DataChannel;
import app.session.channel.CustomChannel;
import app.session.channel.Packet;
import app.session.listeners.DisplayInfo;

import java.io.IOException;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Handles the command channel. readHeader parses incoming commands and updates channelInfo,
 * imeInfo, currentIeInfo and the listener. The send methods build replies as length-prefixed int
 * packets.
 */
public class TpaChannel extends CustomChannel implements DataChannel {
    /**
     * Native session handle passed to LibFreeRDP.sendCustomChannelMessage on every send.
     */
    public long rdpInstance;
    /**
     * Receives forwarded commands; readHeader and the response helpers cast it to
     * ChannelCommandHandler before calling OnCommand, so the object stored here must be one.
     */
    public final CommandReceiver callback;
    public SessionInfo sessionInfo;
    public SessionState sessionState;
    /**
     * Shared session flags: logout zeroes TP_FALG and sets loginProcessHide, while logon or
     * reconnect success sets bit value 2 and clears loginProcessHide; it also holds the
     * running-app list that commands 1008 and 1017 rebuild.
     */
    public ChannelInfo channelInfo;
    /**
     * While true, each handled message 0 schedules the next one, keeping the check-VC loop alive;
     * this class writes it only through setVcCheck.
     */
    public boolean vcCheckEnabled = false;
    /**
     * commandListener is one-shot: each notification calls its onCommand and clears it.
     */
    public ChannelCommandListener commandListener = null;

    /**
     * After a command 1011 without an error title it holds exactly two strings, title then URL;
     * otherwise it is left empty.
     */
    public ArrayList<String> currentIeInfo = new ArrayList<>();
    /**
     * After command 1020 or 1021 it holds three strings: restart flag, code page and layout file
     * name, in that order.
     */
    public ArrayList<String> imeInfo = new ArrayList<>();

    /**
     * Assigning cb to the CommandReceiver field compiles only because ChannelCommandHandler is a
     * CommandReceiver. The Handler field initializer runs during construction and binds to the
     * current thread's Looper, so the object must be built on a thread that has one.
     */
    public TpaChannel(long rdpInstance, SessionInfo sessionInfo, SessionState sessionState, ChannelInfo channelInfo, ChannelCommandHandler cb) {
        this.sessionInfo = sessionInfo;
        this.sessionState = sessionState;
        this.channelInfo = channelInfo;
        this.rdpInstance = rdpInstance;
        this.callback = cb;
    }

    @Override
    public int getType() {
        // Channel type 2, the same value sendPacket passes to LibFreeRDP.
        return 2;
    }

    @Override
    public String getName() {
        return "android";
    }

    @Override
    public void onData(byte[] readArray, int readSize) {
    }

    @Override
    public void readHeader(Packet cp) {
        // Bytes left from the current position; at least 8 are needed for the length and command
        // ints.
        int pkt_len = cp.limit - cp.position();
        if (pkt_len < 8) {
            ReleaseLogger.logDebug("[TPAChannel] unexpectedly packet length = " + pkt_len);
            return;
        }

        // The length field counts itself, so it must equal all remaining bytes including its own
        // 4. A command carrying one int result is 4 + 4 + 4 = 12 bytes, which is why many cases
        // below demand dataLength == 12.
        int dataLength = cp.readInt();
        if (dataLength != pkt_len) {
            ReleaseLogger.logDebug("[TPA] packet length is not match : pkt_len = " + pkt_len + ", dataLength = " + dataLength);
            return;
        }

        int cmd = cp.readInt();

        ReleaseLogger.logDebug("[TPA] Command Number = " + cmd + ", dataLength = " + dataLength);
        // Each case reads only what it needs; cases that only log leave any trailing payload
        // unread.
        switch (cmd) {
            case 1019: {   // TS_MOBILE_RES_SESSION_SEQ_UPDATE
                // Both result ints are read only for logging.
                int result1 = cp.readInt();
                int result2 = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_SESSION_SEQ_UPDATE : result1 = " + result1 + ", result2 = " + result2);
                break;
            }
            case 1020: {    // TS_MOBILE_REQ_CHANGE_KEYBOARDLAYOUT
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_CHANGE_KEYBOARDLAYOUT");
                // responseIME consumes the rest of the payload and may forward the keyboard layout
                // code.
                responseIME(cp);
                break;
            }
            case 1021: {    // TS_MOBILE_REQ_CHANGE_INPUT_LANGUAGE
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_CHANGE_INPUT_LANGUAGE");
                responseLanguage(cp);
                break;
            }
            case 1000:  // TS_MOBILE_RES_LOGOUT
                // A logout response without the result int still releases the one-shot listener,
                // but it skips the state reset and the handler callback.
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] command Only data length is not ");

                    if (commandListener != null) {
                        commandListener.onCommand(1000);
                        commandListener = null;
                    }

                    return;
                }

                int result = cp.readInt();

                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_LOGOUT");

                // Resets login state and stops the check-VC loop from re-arming; a message 0
                // already queued still sends one more check.
                channelInfo.loginProcessHide = true;
                channelInfo.TP_FALG &= 0;
                setVcCheck(false);

                // The one-shot listener runs before the ChannelCommandHandler sees command 1000.
                if (commandListener != null) {
                    commandListener.onCommand(1000);
                    commandListener = null;
                }

                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_LOGOUT : result = " + result);
                ((ChannelCommandHandler) callback).OnCommand(1000);
                break;

            case 951:   // TS_MOBILE_REQ_LOGOUT
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_REQ_LOGOUT : command Only data length is not ");
                    return;
                }

                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_LOGOUT : result = " + result);

                // A server-requested logout performs the same reset as 1000 but notifies only the
                // handler, not commandListener.
                channelInfo.loginProcessHide = true;
                channelInfo.TP_FALG &= 0;
                setVcCheck(false);
                ((ChannelCommandHandler) callback).OnCommand(951);
                break;

            case 904:  // TS_MOBILE_NOTI_FT_VC_RECONNECTED
                // The payload int is read and discarded; only the notification to the handler
                // matters.
                cp.readInt();

                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_NOTI_FT_VC_RECONNECTED");
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_NOTI_FT_VC_RECONNECTED");

                ((ChannelCommandHandler) callback).OnCommand(904);

                break;
            case 903:  // TS_MOBILE_NOTI_SESSION_ALIVE
                cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_NOTI_SESSION_ALIVE");
                break;
            case 901:
                // Logs under the same name as 903 but reads no payload.
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_NOTI_SESSION_ALIVE");
                break;
            case 954:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_RUN_APP");
                break;
            case 955:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_RUN_STATION");
                break;
            case 956:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_RUN_FAVORITE_URL");
                break;
            case 957:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_DEL_TEMP");
                break;
            case 958:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_DEL_COOKIE");
                break;
            case 960:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_ACTIVE_WINDOW");
                break;
            case 961:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_CLOSE_WINDOW");
                break;
            case 962:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_CURRENT_IE_URL");
                break;
            case 963:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_SHOW_LOCAL_KBD");
                break;
            case 964:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_HIDE_LOCAL_KBD");
                break;
            case 965:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_KBD_INPUT");
                break;
            case 966:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_RUNNING_IE_EXIST");
                break;
            case 967:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_OPEN_REQUESTPAGE");
                break;
            case 969:
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_CLOSE_SPECIFIC_WINDOW");
                break;


            case 972:   // TS_MOBILE_REQ_SESSION_SEQ_UPDATE
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_REQ_SESSION_SEQ_UPDATE : command Only data length is not ");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_SESSION_SEQ_UPDATE : result = " + result);
                // The reply goes out as command 1019; sendSessionSeqUpdate sends nothing when the
                // stored log sequence is not a positive number.
                sendSessionSeqUpdate();
                break;

            case 1016:  // TS_MOBILE_RES_CLOSE_SPECIFIC_WINDOW
                // Only releases the one-shot listener; the payload is not read.
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_CLOSE_SPECIFIC_WINDOW");

                if (commandListener != null) {
                    commandListener.onCommand(1016);
                    commandListener = null;
                }

                break;

            case 1017:  // TS_MOBILE_RES_RUNNING_APP_EX
                ReleaseLogger.logDebug("This channel : " + this);

                // The finally block notifies the listener even when parsing throws partway, so a
                // waiting caller is released. If responseRunningAppTitleList rejected the count,
                // it has already notified and cleared the listener, so finally finds null and the
                // listener fires once.
                try {
                    responseRunningAppTitleList(cp);
                } catch (RuntimeException e) {
                    ReleaseLogger.logError("e = " + e);
                } finally {
                    ReleaseLogger.logDebug("End of responseRunningAppTitleList() - mChannelListener : " + commandListener);

                    if (commandListener != null) {
                        commandListener.onCommand(1017);
                        commandListener = null;
                    }
                }
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_RUNNING_APP_EX");

                break;

            case 1015:  // TS_MOBILE_RES_CHECK_VC
                // Unlike the other result commands, a short packet is not rejected here: the
                // result is logged as -1.
                if (dataLength == 12) {
                    result = cp.readInt();
                } else {
                    result = -1;
                }
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_CHECK_VC : result = " + result);
                break;

            case 968:   // TS_MOBILE_REQ_CHECK_VC
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_REQ_CHECK_VC : command Only data length is not ");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_CHECK_VC : result = " + result);
                // Answers the server's check with command 1015 and data 0, the same packet the
                // polling loop sends.
                sendCmdOnly(1015, 0);
                break;

            case 1011:  // TS_MOBILE_RES_CURRENT_IE_URL
                // Reads two fixed 125-char fields; see responseCurrentIeUrl.
                responseCurrentIeUrl(cp);
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_CURRENT_IE_URL competed");
                break;
            case 1003:    // TS_MOBILE_RES_RUN_APP
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_RES_RUN_APP : command Only data length is not ");
                    return;
                }
                result = cp.readInt();

                // Run-app, active-window and close-window results reach the handler as the bare
                // command number; the result int is not passed on.
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_RUN_APP : result = " + result);
                ((ChannelCommandHandler) callback).OnCommand(1003);
                break;

            case 1009:  // TS_MOBILE_RES_ACTIVE_WINDOW
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_RES_ACTIVE_WINDOW : command Only data length is not ");
                    return;
                }
                result = cp.readInt();

                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_ACTIVE_WINDOW : result = " + result);
                ((ChannelCommandHandler) callback).OnCommand(1009);
                break;

            case 1010:  // TS_MOBILE_RES_CLOSE_WINDOW
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_RES_CLOSE_WINDOW : command Only data length is not ");
                    return;
                }
                result = cp.readInt();

                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_CLOSE_WINDOW : result = " + result);
                ((ChannelCommandHandler) callback).OnCommand(1010);
                break;

            case 1008: {   // TS_MOBILE_RES_RUNNING_APP
                try {
                    int app_count = 0;
                    app_count = cp.readInt();

                    ReleaseLogger.logDebug("[TPA] responseRunningAppList : app count = " + app_count);

                    RunningApp[] ra = null;
                    // A count outside 0..50 leaves channelInfo.runningApp untouched; a valid count
                    // clears the list first. Each entry is pid, hwnd and 32 chars of name.
                    if (app_count <= 50 && app_count >= 0) {
                        channelInfo.runningApp.clear();
                        ra = new RunningApp[app_count];
                        for (int i = 0; i < app_count; i++) {
                            int pid = cp.readInt();
                            int hwnd = cp.readInt();
                            char[] des = new char[32];
                            int ch;
                            for (int j = 0; j < 32; j++) {
                                ch = cp.readChar();
                                // Only positive chars are stored; the other slots keep the zero
                                // char, which trim() strips from the ends along with spaces.
                                if (ch > 0)
                                    des[j] = (char) ch;
                            }
                            String name = new String(des).trim();

                            ra[i] = new RunningApp(pid, hwnd, name);

                            channelInfo.runningApp.add(ra[i]);
                            ReleaseLogger.logDebug("[TPA] responseRunningAppList name = " + name);
                            ReleaseLogger.logDebug("[TPA] pid = " + pid);
                            ReleaseLogger.logDebug("[TPA] hwnd = " + hwnd);
                        }

                    } else {
                        ReleaseLogger.logDebug("[TPA] responseRunningAppList size invalid");
                    }



                } catch (RuntimeException e) {
                    // A read past the end throws and lands here; runningApp keeps the entries
                    // added before the failure, because it was cleared before the loop.
                    ReleaseLogger.logError("e = " + e);
                }
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_RUNNING_APP");
                break;
            }
            case 1004:    // TS_MOBILE_RES_RUN_STATION
                // These result responses are length-checked and logged, but they reach neither the
                // listener nor the handler.
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_RES_RUN_STATION : command Only data length is not ");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_RUN_STATION : result = " + result);
                break;

            case 1005:   // TS_MOBILE_RES_RUN_FAVORITE_URL
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_RES_RUN_FAVORITE_URL : command Only data length is not ");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_RUN_FAVORITE_URL : result = " + result);
                break;

            case 1006:   // TS_MOBILE_RES_DEL_TEMP
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_RES_DEL_TEMP : command Only data length is not ");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_DEL_TEMP : result = " + result);
                break;

            case 1007:  // TS_MOBILE_RES_DEL_COOKIE
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_RES_DEL_COOKIE : command Only data length is not ");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_DEL_COOKIE : result = " + result);
                break;

            case 1012:  // TS_MOBILE_RES_KBD_INPUT
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_RES_KBD_INPUT : command Only data length is not ");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_KBD_INPUT : result = " + result);
                break;

            case 1013:   // TS_MOBILE_RES_RUNNING_IE_EXIST
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_RES_RUNNING_IE_EXIST : command Only data length is not ");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_RUNNING_IE_EXIST : result = " + result);
                break;

            case 1014:   // TS_MOBILE_RES_OPEN_REQUESTPAGE
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_OPEN_REQUESTPAGE");
                break;

            case 1018:    // TS_MOBILE_RES_HSCROLL
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_HSCROLL : command Only data length is not ");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_RES_HSCROLL : result = " + result);
                break;

            case 959:   // TS_MOBILE_REQ_RUNNING_APP
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_REQ_RUNNING_APP");
                break;

            case 902:   // TS_MOBILE_NOTI_DEVICE_INFO
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_NOTI_DEVICE_INFO");
                break;

            case 900: {  // TS_MOBILE_NOTI_LOGON_COMPLETE
                // Logon completion replies with the device size, sets TP_FALG bit value 2, clears
                // loginProcessHide, notifies the handler, then starts check-VC polling.
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_NOTI_LOGON_COMPLETE : command Only data length is not");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_NOTI_LOGON_COMPLETE : result = " + result);
                try {
                    DisplayInfo display = this.sessionState.displayInfo;
                    int width = display.sessionWidth;
                    int height = display.sessionHeight;

                    // report the device size back as TS_MOBILE_NOTI_DEVICE_INFO
                    Packet packet = new Packet(16);
                    // 16 bytes as four ints: length, command 902, width and height taken from
                    // sessionState.displayInfo.
                    packet.writeInt(16);
                    packet.writeInt(902);
                    packet.writeInt(width);
                    packet.writeInt(height);
                    packet.markEnd();

                    this.sendPacket(packet);

                    ReleaseLogger.logDebug("[TPA] device info : width = " + width);
                    ReleaseLogger.logDebug("[TPA] device info : height = " + height);

                } catch (IOException e) {
                    ReleaseLogger.logError("e = " + e);
                }

                // Runs even if building the reply threw IOException, since the catch only logs.
                this.channelInfo.TP_FALG |= 2;
                this.channelInfo.loginProcessHide = false;

                ((ChannelCommandHandler) callback).OnCommand(900);
                // Polling starts only after the handler has been told of the logon.
                setVcCheck(true);

                break;
            }
            case 1100: {    // TS_SESSION_RECONNECTED
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] CMD : TS_SESSION_RECONNECTED : command Only data length is not");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_SESSION_RECONNECTED : result " + result);
                break;
            }
            case 1101:  // TS_SESSION_RECONNECT_SUCCESS
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] CMD : TS_SESSION_RECONNECT_SUCCESS : command Only data length is not ");
                    return;
                }
                result = cp.readInt();
                ReleaseLogger.logDebug("[TPA] CMD : TS_SESSION_RECONNECT_SUCCESS : result = " + result);

                // Restores the same state as logon completion but sends no device-info reply.
                this.channelInfo.TP_FALG |= 2;
                this.channelInfo.loginProcessHide = false;

                ((ChannelCommandHandler) callback).OnCommand(1101);
                setVcCheck(true);

                break;
            case 930: {     // TS_MOBILE_EX_SEND_CALL
                // The call number is a string field read with 520 passed to readString; padding is
                // trimmed before it is forwarded as the single OnCommand argument.
                String callNumber = cp.readString(cp, 520).trim();

                ((ChannelCommandHandler) this.callback).OnCommand(930, callNumber);
                ReleaseLogger.logDebug("[TPA] requestCall call number : " + callNumber);
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_EX_SEND_CALL");
                break;
            }
            case 933:   // TS_MOBILE_EX_RUN_PHOTO_BROWSER
                if (dataLength != 12) {
                    ReleaseLogger.logDebug("[TPA] TS_MOBILE_EX_RUN_PHOTO_BROWSER : " +
                            "command Only data length is not ");
                    return;
                }

                // The result is read only for logging; the handler gets no arguments.
                result = cp.readInt();
                ((ChannelCommandHandler) this.callback).OnCommand(933);

                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_EX_RUN_PHOTO_BROWSER : result = " + result);
                break;

            case 932: {    // TS_MOBILE_EX_RUN_CAMERA
                // The payload is an int flag followed by a string file name; both are forwarded in
                // that order.
                int deleteFlag = cp.readInt();
                String fileName = cp.readString(cp, 520).trim();

                ((ChannelCommandHandler) this.callback).OnCommand(932, deleteFlag, fileName);
                ReleaseLogger.logDebug("[TPA] runCamera deleteFlag : " + deleteFlag);
                ReleaseLogger.logDebug("[TPA] runCamera save name : " + fileName);
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_EX_RUN_CAMERA");
                break;
            }
            case 931:   // TS_MOBILE_EX_SEND_SMS
                ReleaseLogger.logDebug("[TPA] CMD : TS_MOBILE_EX_SEND_SMS");
                break;

            default:
                // Unknown commands are logged and otherwise ignored.
                ReleaseLogger.logDebug("[TPAChannel] unknown command number = " + cmd);
                break;
        }
    }

    /**
     * Sends a 12-byte packet: the length 12 through Packet.writeInt, then cmd and data put
     * straight on the buffer. sendCmdOnly(1015, 0) is what both the check-VC loop and the 968
     * reply send. If an IOException is thrown while the packet is built, it is logged and nothing
     * is sent.
     */
    public void sendCmdOnly(int cmd, int data) {
        ReleaseLogger.logInfo("cmd = " + cmd);
        try {
            Packet packet = new Packet(12);
            packet.writeInt(12);
            // Byte order is set on the underlying buffer before the raw putInt calls, so cmd and
            // data come out little-endian whatever order the buffer had before.
            packet.buffer.order(ByteOrder.LITTLE_ENDIAN);
            packet.buffer.putInt(cmd);
            packet.buffer.order(ByteOrder.LITTLE_ENDIAN);
            packet.buffer.putInt(data);
            packet.markEnd();

            this.sendPacket(packet);
            ReleaseLogger.logDebug("[TPA] sendCmdOnly : cmd number = " + cmd);
        } catch (IOException e) {
            ReleaseLogger.logError("e = " + e);
        }
    }

    /**
     * Used only to format lastTime in the poll log line.
     */
    public SimpleDateFormat formatter = new SimpleDateFormat("HH.mm.ss");
    /**
     * Set to the current time on every handled message; if it is null, handleMessage returns at
     * once and does nothing.
     */
    public Date lastTime = new Date();

    // Message 0 sends a check-VC command and re-arms itself every 2 seconds while checking is enabled.
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks the message as handled, so the Handler does no further
            // processing of it.
            if(lastTime == null) return true;

            lastTime.setTime(System.currentTimeMillis());
            ReleaseLogger.logDebug("[TPA] sendCheckVC : time = " + formatter.format(lastTime));

            // Only what == 0 sends a check; other codes, such as the 1000 posted by setVcCheck,
            // just log the time.
            if(msg.what == 0) {
                sendCmdOnly(1015, 0);
                // The re-arm test comes after the send, so once checking is turned off the message
                // already queued sends one last check and then the chain ends.
                if(vcCheckEnabled)
                    handler.sendEmptyMessageDelayed(0, 2000);
            }
            return true;
        }
    });

    /**
     * Enabling posts message 0 at once, which sends the first check and starts the 2-second chain,
     * and also posts a message 1000 after 2 seconds that only logs. Disabling removes nothing from
     * the queue; it only stops the chain from re-arming.
     */
    public void setVcCheck(boolean check) {
        ReleaseLogger.logDebug("[TPA] sendCheckVC - " + check);
        this.vcCheckEnabled = check;
        if(check) {
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessageDelayed(1000, 2000);
        }
    }

    public final void sendSessionSeqUpdate() {
        try {
            // An empty or non-numeric logSequence throws NumberFormatException, caught below, so
            // nothing is sent.
            int logSeq = Integer.parseInt(this.sessionInfo.logSequence);
            // A fixed detail sequence sent as the fourth int of the packet.
            int detailSeq = 4321;

            ReleaseLogger.logDebug("[TPA][sendSessionSeqUpdate] before notify logSequence = " + logSeq);
            ReleaseLogger.logDebug("[TPA][sendSessionSeqUpdate] before notify detailSequence = " + 0);

            // A log sequence of zero or below is not reported.
            if (logSeq <= 0) return;

            // Packet layout is length 16, command 1019, log sequence, detail sequence. For a
            // logSequence of "57" the ints are 16, 1019, 57, 4321.
            Packet packet = new Packet(16);
            packet.writeInt(16);
            packet.writeInt(1019);
            packet.writeInt(logSeq);
            packet.writeInt(detailSeq);
            packet.markEnd();

            this.sendPacket(packet);
            ReleaseLogger.logDebug("[TPA] sendSessionSeqUpdate - logSequence = " + logSeq);
            ReleaseLogger.logDebug("[TPA] sendSessionSeqUpdate - detailSequence = " + detailSeq);
        } catch (IOException | NumberFormatException e) {
            ReleaseLogger.logError("e = " + e);
        }
    }

    /**
     * Copies p.size bytes from offset 0 into a new array and hands them to the native library on
     * channel type 2; a packet of size 0 is dropped without a send.
     */
    public void sendPacket(Packet p) {
        int len = p.size;
        if (1 <= len) {
            byte[] buf = new byte[len];
            p.copyTo(buf, 0, 0, len);
            LibFreeRDP.sendCustomChannelMessage(rdpInstance, 2, buf, len);
        }
    }

    /**
     * Payload: change flag, keyboard layout code, restart flag, one char of code page, then 255
     * chars of layout file name. imeInfo is cleared first so it never mixes entries from two
     * commands. The handler is told only when the change flag is 1, and it receives the layout
     * code.
     */
    private void responseIME(Packet cp) {
        ReleaseLogger.logDebug("[TPA] responseIME");
        imeInfo.clear();
        int changeIme = cp.readInt();
        int imeKlCode = cp.readInt();
        int restart = cp.readInt();
        // The code page is read as one char and stored in imeInfo as its decimal value.
        int codePage = cp.readChar();
        char[] layoutArray = new char[255];

        for (int i = 0; i < 255; i++) {
            layoutArray[i] = (char) cp.readChar();
        }
        String imeFileName = new String(layoutArray).trim();
        imeInfo.add(Integer.toString(restart));
        imeInfo.add(Integer.toString(codePage));
        imeInfo.add(imeFileName);
        if (changeIme == 1) {
            ((ChannelCommandHandler) this.callback).OnCommand(1020, imeKlCode);
        }
    }

    /**
     * Same layout as responseIME except that the restart flag comes before the layout code; it
     * forwards command 1021 when the change flag is 1.
     */
    private void responseLanguage(Packet cp) {
        ReleaseLogger.logDebug("[TPA] responseLanguage");
        imeInfo.clear();
        int changeIme = cp.readInt();
        int restart = cp.readInt();
        int imeKlCode = cp.readInt();
        int codePage = cp.readChar();
        char[] layoutArray = new char[255];

        for (int i = 0; i < 255; i++) {
            layoutArray[i] = (char) cp.readChar();
        }

        String imeFileName = new String(layoutArray).trim();
        imeInfo.add(Integer.toString(restart));
        imeInfo.add(Integer.toString(codePage));
        imeInfo.add(imeFileName);

        if (changeIme == 1) {
            ((ChannelCommandHandler) this.callback).OnCommand(1021, imeKlCode);
        }
    }

    /**
     * Reads a 125-char URL, then a 125-char title, and trims padding from both. A title starting
     * with ERROR marks a failed lookup and leaves currentIeInfo empty, since it was cleared first.
     */
    private void responseCurrentIeUrl(Packet cp) {
        ReleaseLogger.logDebug("[TPA] responseCurrentIeUrl");
        currentIeInfo.clear();

        char[] currentIeUrl = new char[125];
        for (int i = 0; i < 125; i++) {
            currentIeUrl[i] = (char) cp.readChar();
        }
        String ieUrl = new String(currentIeUrl).trim();
        char[] title = new char[125];
        for (int i = 0; i < 125; i++) {
            title[i] = (char) cp.readChar();
        }
        String currentTitle = new String(title).trim();
        ReleaseLogger.logDebug("[TPA] responseCurrentIeUrl name = " + currentTitle);
        ReleaseLogger.logDebug("[TPA] responseCurrentIeUrl url = " + ieUrl);
        if (currentTitle.startsWith("ERROR")) {
            ReleaseLogger.logDebug("[TPA] responseCurrentIeUrl error data");
        } else {
            // The title is stored before the URL.
            currentIeInfo.add(currentTitle);
            currentIeInfo.add(ieUrl);
        }
    }

    /**
     * Same per-entry layout as command 1008, plus a window-title string read with 520 passed to
     * readString. Read exceptions propagate to readHeader's catch, and the list keeps the entries
     * added so far.
     */
    private void responseRunningAppTitleList(Packet cp) {
        int app_count = 0;
        app_count = cp.readInt();

        ReleaseLogger.logDebug("[TPA] responseRunningAppTitleList : app count = " + app_count);

        RunningApp[] ra = null;
        if (app_count <= 50 && app_count >= 0) {
            channelInfo.runningApp.clear();
            ra = new RunningApp[app_count];
            for (int i = 0; i < app_count; i++) {
                int pid = cp.readInt();
                int hwnd = cp.readInt();
                char[] des = new char[32];
                int ch;
                for (int j = 0; j < 32; j++) {
                    ch = cp.readChar();
                    if (ch > 0)
                        des[j] = (char) ch;
                }
                String name = new String(des).trim();
                String windowTitle = cp.readString(cp, 520).trim();
                ReleaseLogger.logDebug("[TPA] responseRunningAppTitleList title = " + windowTitle);
                ReleaseLogger.logDebug("[TPA] responseRunningAppTitleList name = " + name);
                ReleaseLogger.logDebug("[TPA] pid = " + pid);
                ReleaseLogger.logDebug("[TPA] hwnd = " + hwnd);

                ra[i] = new RunningApp(pid, hwnd, name, windowTitle);
                channelInfo.runningApp.add(ra[i]);
            }

        } else {
            ReleaseLogger.logDebug("[TPA] responseRunningAppTitleList size invalid");
            // On a bad count the listener is notified and cleared here, so readHeader's finally
            // block does not notify it again.
            if (commandListener != null) {
                commandListener.onCommand(1017);
                commandListener = null;
            }
        }
    }

    /**
     * Callback contract for forwarded commands: the command number plus any parsed values, such as
     * the layout code for 1020 or the flag and file name for 932.
     */
    public interface CommandReceiver {
        void OnCommand(int cmd, Object... args);
    }
}
