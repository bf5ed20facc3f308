/*
 * Reacts to numbered commands arriving on the TPA channel by driving the session UI and the other
 * channels. OnCommand logs each code and switches on it. Some codes pass arg values to handlers
 * owned by the session view or activity. Others reset the file-transfer channel and may disconnect
 * or close the session. Code 900 either runs the app or, for one product type, sends a
 * connect-info packet and a token packet over the shell channel and then shows the session view.
 * Values in arg are cast by position, so each code expects a fixed argument list.
 */
package app.session.channel

import android.os.Bundle
import app.log.DumpUtil
import app.log.ProductType
import app.log.ReleaseLogger
import app.rdp.channel.TpaChannel
import app.cloud.request.DeviceInfo
import app.session.SessionInfo
import com.ralbenia.rdplib.LibFreeRDP
import com.ralbenia.rdplib.screen.SessionActivity
import java.nio.ByteOrder
import java.util.Arrays
import java.util.Objects

/**
 * Handles commands from the TPA virtual channel
 */
class ChannelCommandHandler(
    private val sessionActivity: SessionActivity,
    private val sessionInfo: SessionInfo,
    private val tokenId: String,
    private val channelManager: ChannelManager
) : TpaChannel.CommandReceiver {

    override fun OnCommand(taCmd: Int, vararg arg: Any?) {
        val tpaCmd = taCmd
        val version = ProductType.PRODUCT_TYPE_ASTATION
        ReleaseLogger.logInfo("cmd = $tpaCmd")
        when (tpaCmd) {
            // Codes 1003, 1009, 1010 and 933 only check that the view or activity is non-null;
            // requireNonNull throws NullPointerException when it is null and has no other effect.
            1003 -> {
                Objects.requireNonNull(sessionActivity.sessionView)
            }

            1009 -> {
                Objects.requireNonNull(sessionActivity.sessionView)
            }

            1010 -> {
                Objects.requireNonNull(sessionActivity.sessionView)
            }

            933 -> {
                Objects.requireNonNull(sessionActivity)
            }

            // With no session view, 1101 does nothing instead of throwing.
            1101 -> if (sessionActivity.sessionView != null) {
                sessionActivity.sessionView!!.showView()
                sessionActivity.dismissProgressDialog()
            }

            930 -> {
                // The !! throws when there is no session view, and the cast throws
                // ClassCastException when arg[0] is not a String; an empty arg array throws
                // ArrayIndexOutOfBoundsException.
                val sessionView = sessionActivity.sessionView!!
                val callMessage = arg[0] as String
                val message = sessionView.dialHandler.obtainMessage()
                val bundle = Bundle()
                bundle.putString("CALL.MESSAGE.KEY", callMessage)
                message.data = bundle
                sessionView.dialHandler.sendMessage(message)
            }

            932 -> {
                val sessionView = sessionActivity.sessionView!!
                val deleteFlag = arg[0] as Int
                val fileName = arg[1] as String
                val message = sessionView.emptyHandler.obtainMessage()
                val bundle = Bundle()
                bundle.putInt("CAMERA.DELETE.FLAG.KEY", deleteFlag)
                bundle.putString("CAMERA.SAVE.FILE.NAME.KEY", fileName)
                message.data = bundle
                sessionView.emptyHandler.sendMessage(message)
            }

            1020 -> {
                val value = arg[0] as Int
                val message = sessionActivity.toastHandler.obtainMessage()
                // arg1 tells toastHandler which code sent the message, 0 for 1020 and 1 for 1021,
                // and arg2 carries the value.
                message.arg1 = 0
                message.arg2 = value
                sessionActivity.toastHandler.sendMessage(message)
            }

            1021 -> {
                val value = arg[0] as Int
                val message = sessionActivity.toastHandler.obtainMessage()
                message.arg1 = 1
                message.arg2 = value
                sessionActivity.toastHandler.sendMessage(message)
            }

            904 -> {
                // tpftChannel is a lateinit property, so reading it before it is assigned throws
                // UninitializedPropertyAccessException.
                val tpftChannel = channelManager.tpftChannel
                Objects.requireNonNull(tpftChannel)
                ReleaseLogger.logError("setReconnected, isConnect = true")
                tpftChannel.postMessage(-1, -108, "asfile VC reconnect")
            }

            1000 -> {
                channelManager.tpftChannel.reset()
                Objects.requireNonNull(channelManager.tpftChannel)
                if (sessionActivity.sessionView != null) {
                    sessionActivity.refreshDisplay()
                }
                // === compares against the value held in version; for that product type, 1000 also
                // clears the running-app list and disconnects the native session when
                // appSessionState is set, while other types get only the reset and the display
                // refresh.
                if (sessionInfo.productType === version) {
                    channelManager.channelInfo.runningApp.clear()
                    if (sessionInfo.appSessionState != null) {
                        LibFreeRDP.disconnect(sessionInfo.appSessionState!!.instance)
                    }
                }
            }

            // Unlike 1000, this code closes the session view instead of refreshing it and never
            // disconnects, and it acts only for the product type in version.
            951 -> {
                channelManager.tpftChannel.reset()
                Objects.requireNonNull(channelManager.tpftChannel)
                if (sessionInfo.productType === version) {
                    channelManager.channelInfo.runningApp.clear()
                    if (sessionActivity.sessionView != null) {
                        ReleaseLogger.logInfo("[finishSessionView] called")
                        sessionActivity.sessionView!!.finishSessionView()
                    }
                }
            }

            // Only the DSTATION product type sends the packets; every other type goes to runApp.
            900 -> if (sessionInfo.productType === ProductType.PRODUCT_TYPE_DSTATION) {
                // connect info packet
                val service1 = channelManager.tpsChannel
                val packetTpsServerAddress = Packet(825)
                val rdpServerAddress: ByteArray
                val sendConfig: ByteArray
                // The UTF-8 address bytes fill the start of a fixed 20-byte field, and the rest
                // stays zero; an address longer than 20 bytes makes arraycopy throw.
                sendConfig = ByteArray(20)
                rdpServerAddress = service1.config.address.toByteArray()
                System.arraycopy(rdpServerAddress, 0, sendConfig, 0, rdpServerAddress.size)
                val name = ByteArray(260)
                val value = ByteArray(260)
                ReleaseLogger.logForObject("error", Arrays.toString(sendConfig))
                ReleaseLogger.logForObject("error", Arrays.toString(rdpServerAddress))
                // The byte order is set before the first putInt, so the command id 201 is written
                // little-endian.
                packetTpsServerAddress.buffer.order(ByteOrder.LITTLE_ENDIAN)
                packetTpsServerAddress.buffer.putInt(201)
                packetTpsServerAddress.writeInt(service1.config.port)
                packetTpsServerAddress.writeBytes(sendConfig, 0, packetTpsServerAddress.offset(), 20)
                // A missing or non-numeric SessionTime sends the default of 30, as the TPD user
                // info does.
                packetTpsServerAddress.writeInt(service1.config.userTag.get("SessionTime")?.toIntOrNull() ?: 30)
                packetTpsServerAddress.writeInt(0)
                packetTpsServerAddress.writeInt(0)
                packetTpsServerAddress.writeInt(0)
                packetTpsServerAddress.writeInt(0)
                packetTpsServerAddress.writeBytes(name, 0, packetTpsServerAddress.offset(), 260)
                packetTpsServerAddress.writeInt(0)
                packetTpsServerAddress.writeInt(0)
                packetTpsServerAddress.writeBytes(value, 0, packetTpsServerAddress.offset(), 260)
                packetTpsServerAddress.writeInt(0)
                packetTpsServerAddress.writeInt(0)
                packetTpsServerAddress.writeInt(0)
                packetTpsServerAddress.writeInt(0)
                packetTpsServerAddress.finish()
                ReleaseLogger.logDebug("[TPS] sendConnectInof : " + "cmd = " + 201)
                service1.sendPacket(packetTpsServerAddress)

                // token id packet
                val service2 = channelManager.tpsChannel
                ReleaseLogger.logDebug("sendTokenId(200, ***)")
                // Each field is a fixed-width, zero-filled array: 40 bytes for the token, 16 for
                // the IP and 16 for the subnet, and a longer UTF-8 encoding makes arraycopy throw.
                // Together with the 4-byte command id these add up to 76, the size passed to
                // Packet.
                val tokenBytes = ByteArray(40)
                val ipBytes = ByteArray(16)
                val subnetBytes = ByteArray(16)
                val ip = DeviceInfo.getLocalIpAddress()
                DeviceInfo.getSubnetMask()
                ReleaseLogger.logDebug("IP : $ip")
                ReleaseLogger.logDebug("Subnet : 255.255.255.0")
                System.arraycopy(tokenId.toByteArray(), 0, tokenBytes, 0, tokenId.toByteArray().size)
                System.arraycopy(ip.toByteArray(), 0, ipBytes, 0, ip.toByteArray().size)
                System.arraycopy("255.255.255.0".toByteArray(), 0, subnetBytes, 0, "255.255.255.0".toByteArray().size)
                DumpUtil.dump(tokenBytes, "# Token ID")
                DumpUtil.dump(ipBytes, "# Client IP")
                DumpUtil.dump(subnetBytes, "# Client Subnet")
                val tokenPacket = Packet(76)
                tokenPacket.buffer.order(ByteOrder.LITTLE_ENDIAN)
                tokenPacket.buffer.putInt(200)
                tokenPacket.writeBytes(tokenBytes, 0, tokenPacket.offset(), 40)
                tokenPacket.writeBytes(ipBytes, 0, tokenPacket.offset(), 16)
                tokenPacket.writeBytes(subnetBytes, 0, tokenPacket.offset(), 16)
                tokenPacket.finish()
                service2.sendPacket(tokenPacket)

                // bringToFront and showView are posted to the view's uiHandler, so they run later
                // on that handler's thread, while dismissProgressDialog runs right away on the
                // calling thread.
                if (sessionActivity.sessionView != null) {
                    sessionActivity.sessionView!!.uiHandler.post {
                        sessionActivity.sessionView!!.bringToFront()
                        sessionActivity.sessionView!!.showView()
                    }
                    sessionActivity.dismissProgressDialog()
                }
            } else {
                sessionActivity.runApp()
            }
        }
    }
}
