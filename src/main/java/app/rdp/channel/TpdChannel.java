/*
 * Handles packets arriving on custom channel type 5 of a FreeRDP session. onData parses the
 * 12-byte header into a reused ChannelHeader and dispatches on packet type. Type 1 answers with a
 * ChannelUserInfo filled from the session's credentials, tags, server address and local IP, and
 * sends it back through LibFreeRDP on the same channel type. Type 136 asks the callback to show
 * the keyboard, and other types are ignored.
 */
package app.rdp.channel;

import com.ralbenia.rdplib.LibFreeRDP;
import com.ralbenia.rdplib.screen.SessionActivity;

import app.cloud.request.DeviceInfo;
import app.log.ReleaseLogger;
import app.session.SessionInfo;
import app.session.SessionState;
import app.session.channel.DataChannel;
import app.session.channel.Packet;

import java.util.Map;

public class TpdChannel implements DataChannel {
    /**
     * Must hold a SessionActivity.ChannelCallback before a type 136 packet arrives, since onData
     * casts it to that type.
     */
    public Callback callback = null;

    public SessionInfo sessionInfo;
    public SessionState sessionState;
    public long rdpInstance;

    public ChannelHeader header = null;

    public TpdChannel(long rdpInstance, SessionInfo sessionInfo, SessionState sessionState) {
        this.sessionInfo = sessionInfo;
        this.sessionState = sessionState;

        this.rdpInstance = rdpInstance;
    }

    public interface Callback {
    }

    @Deprecated
    @Override
    public void readHeader(Packet packet) {

    }

    @Override
    public void onData(byte[] data, int len) {
        ReleaseLogger.logDebug("[TPDChannel] process");

        if (len < 1) {
            ReleaseLogger.logDebug("[TPDChannel] null");
            return;
        }

        // Both the reported length and the array size are checked because parse reads the first 12
        // bytes of data directly and never looks at len.
        if (len < 12 || data.length < 12) {
            ReleaseLogger.logDebug("[TPDChannel] short packet");
            return;
        }

        if (header == null) {
            header = new ChannelHeader();
        }

        header.parse(data);
        final int cmd = header.packetType;

        switch (cmd) {
            case 1: {
                final String uname = sessionInfo.userId;
                final Map<String, String> tags = sessionInfo.userTag;
                // tags.get returns null when UseHomeDrive is absent, and equals treats that as not
                // enabled.
                final boolean useHome = "1".equals(tags.get("UseHomeDrive"));

                ChannelUserInfo tInfo = new ChannelUserInfo();
                // Copies the request's delimiter, encrypted flag and sequence number into the
                // reply; toBytes later overrides the packet type with 2.
                tInfo.parse(data);

                // app_user auth
                tInfo.tokenID = sessionState.tokenId;
                tInfo.userID = uname;
                tInfo.userPW = sessionInfo.userPwd;

                // home path
                if (useHome) {
                    tInfo.homeDrivePath = tags.get("HomeDirPath");
                    tInfo.homeDriveLabel = tags.get("HomeDirLabel");
                }

                // web server url

                tInfo.webServer = String.format("%s%s:%s",
                        ((sessionInfo.isSSL) ? "https://" : "http://"), sessionInfo.address, sessionInfo.port);
                tInfo.clientIP = DeviceInfo.getLocalIpAddress();
                DeviceInfo.getSubnetMask();
                tInfo.clientSubnet = "255.255.255.0";
                // session information
                tInfo.useLinkNGo = 0;
                tInfo.clientType = 2;
                // A missing or non-numeric session time keeps the packet's default.
                try {
                    tInfo.idleSessionTimeM = Integer.parseInt(tags.get("SessionTime"));
                } catch (NumberFormatException e) {
                    ReleaseLogger.logError("e = " + e);
                }

                byte[] _d = tInfo.toBytes();
                // The channel id 5 matches getType, and the array's full length, header included,
                // is sent.
                LibFreeRDP.sendCustomChannelMessage(rdpInstance, 5, _d, _d.length);

                ReleaseLogger.logDebug("[TPDChannel]" + tInfo.toString());
            }
            break;
            case 136: {
                ChannelUserInfo rInfo = new ChannelUserInfo();
                rInfo.parse(data);
                // process keyboard show to ui thread
                ((SessionActivity.ChannelCallback) this.callback).onStartProcessKeyboard();
            }
            break;
            default: {
            }
            break;
        }
    }

    @Override
    public String getName() {
        return "dstsvc";
    }

    @Override
    public int getType() {
        // The same constant is passed when sending the type 1 reply in onData.
        return 5;
    }
}
