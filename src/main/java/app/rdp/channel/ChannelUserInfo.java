/*
 * Builds the user-information reply packet: the 12-byte header followed by fixed-width fields for
 * the session token, credentials, home drive, web server URL, session timing and client network
 * details, then zero-filled client fields. Callers assign the public fields before toBytes, which
 * forces the header's packet type to 2 and sets its body length before serializing. parse reads
 * only the header, so parsing an incoming packet carries over its delimiter, encrypted flag and
 * sequence number while every body field keeps its default.
 */
package app.rdp.channel;

import app.log.DumpUtil;
import app.log.ReleaseLogger;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ChannelUserInfo extends ChannelHeader {
    /* client user information for freerdp app */
    public String tokenID = "";               // uint8_t TokenID[40]
    public String userID = "";
    public String userPW = "";
    public String homeDrivePath = ""; // UINT8 HomePath[260*2];
    public String homeDriveLabel = "";
    public String webServer = "";     // UINT8 WebACGServer[100*2];
    public int useLinkNGo = 0;          // uint8_t useLNG;
    public int idleSessionTimeM = 30; // uint32_t SessionTime;
    public int clientType = 2;   // uint8_t ClientType;
    public String clientIP = "";// uint8_t ClientIP[16];
    public String clientSubnet = "";// uint8_t ClientNetmask[16];

    public ChannelUserInfo() {
        super();
    }

    @Override
    public byte[] toBytes() {
        // Both assignments change this object, so toString after toBytes shows packet type 2 and
        // the new body length.
        packetType = 2;
        bodyLen = 0x1012;
        // ByteBuffer.allocate zero-fills and array() returns the whole backing array, so when each
        // fixed field has its stated width the puts cover 12 + 3929 = 3941 bytes and the remaining
        // bytes up to 4134 go out as zeros.
        final ByteBuffer packet = ByteBuffer.allocate(4134); //header 12byte + body 4122byte;

        try {
            packet.put(super.toBytes());
            packet.put(DumpUtil.toFixedBytes(tokenID, null, 40, true));
            // UTF-16LE uses two bytes per code unit, so a 128-byte field corresponds to 64 code
            // units.
            packet.put(DumpUtil.toFixedBytes(userID, "UTF-16LE", 128, false));
            packet.put(DumpUtil.toFixedBytes(userPW, "UTF-16LE", 128, false));
            packet.put(DumpUtil.toFixedBytes(homeDrivePath, "UTF-16LE", 520, false));
            packet.put(DumpUtil.toFixedBytes(homeDriveLabel, "UTF-16LE", 128, false));
            packet.put(DumpUtil.toFixedBytes(webServer, "UTF-16LE", 200, false)); //100*2 = 200
            packet.put((byte) useLinkNGo);// 1byte
            // Constant fields here and below match the literals toString prints, such as 0 for
            // useMessageNGo and 10 for idleLogoffWaitTimeM.
            packet.put((byte) 0);// 1byte
            packet.put(DumpUtil.intToBytes(idleSessionTimeM, true)); // 4byte
            packet.put(DumpUtil.intToBytes(10, true)); // 4byte
            packet.put((byte) clientType);// 1byte
            packet.put(DumpUtil.toFixedBytes(clientIP, null, 16, true)); // 16byte
            packet.put(DumpUtil.toFixedBytes(clientSubnet, null, 16, true)); //16byte
            packet.put((byte) 0); // 1byte

            // Going by the toString labels, these are the computer name and the Windows, system,
            // program files, common appdata and profile paths, all sent empty.
            packet.put(DumpUtil.toFixedBytes("", "UTF-16LE", 128, false));
            packet.put(DumpUtil.toFixedBytes("", "UTF-16LE", 520, false)); //260*2 = 520
            packet.put(DumpUtil.toFixedBytes("", "UTF-16LE", 520, false)); //260*2 = 520
            packet.put(DumpUtil.toFixedBytes("", "UTF-16LE", 520, false)); //260*2 = 520
            packet.put(DumpUtil.toFixedBytes("", "UTF-16LE", 520, false)); //260*2 = 520
            packet.put(DumpUtil.toFixedBytes("", "UTF-16LE", 520, false)); //260*2 = 520
            packet.put(DumpUtil.intToBytes(0, true));//4byte
            packet.put(DumpUtil.intToBytes(0, true));//4byte
            packet.put((byte) 0);//1byte
            packet.put(DumpUtil.shortToBytes((short) 0, true));//2byte
            packet.put(DumpUtil.shortToBytes((short) 0, true));//2byte
        } catch (UnsupportedEncodingException e) {
            ReleaseLogger.logError("e = " + e);
            // Returns null instead of a partially written packet.
            return null;
        }

        return packet.array();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
    }

    @Override
    public String toString() {
        return super.toString() +
                "ChannelUserInfo{" +
                "tokenID='" + tokenID + '\'' +
                ", userID='" + userID + '\'' +
                ", userPW='****'" +
                ", homeDrivePath='" + homeDrivePath + '\'' +
                ", homeDriveLabel='" + homeDriveLabel + '\'' +
                ", webServer='" + webServer + '\'' +
                ", useLinkNGo=" + useLinkNGo +
                ", useMessageNGo=0" +
                ", idleSessionTimeM=" + idleSessionTimeM +
                ", idleLogoffWaitTimeM=10" +
                ", clientType=" + clientType +
                ", clientIP='" + clientIP + '\'' +
                ", clientSubnet='" + clientSubnet + '\'' +
                ", clientSwapMouseBtn=0" +
                ", clientComputerName=''" +
                ", clientWindowsPath=''" +
                ", clientSystemPath=''" +
                ", clientProgramFilesPath=''" +
                ", clientCommonAppdataPath=''" +
                ", clientProfilePath=''" +
                ", clientOSMajorVer=0" +
                ", clientOSMinorVer=0" +
                ", clientOSProductType=0" +
                ", clientOSSPMajor=0" +
                ", reserved=0" +
                '}';
    }
}
