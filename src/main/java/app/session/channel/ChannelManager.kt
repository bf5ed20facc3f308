/*
 * Holds one session's channel objects and their shared state, and routes raw incoming messages by
 * type. The four lateinit channel properties must be assigned before they are read.
 * ChannelRegistry keeps channels in the order they were added and gives each message to every
 * channel whose type matches.
 */
package app.session.channel

import app.rdp.channel.FileTransferChannel
import app.rdp.channel.ShellChannel
import app.rdp.channel.TpaChannel
import app.rdp.channel.TpdChannel
import app.list.RunningApp

/**
 * Manages all virtual channel instances for a session
 */
class ChannelManager {
    lateinit var tpsChannel: ShellChannel
    lateinit var tpftChannel: FileTransferChannel
    lateinit var tpaChannel: TpaChannel
    lateinit var tpdChannel: TpdChannel

    // Channel state management
    @JvmField
    val channelInfo: ChannelInfo = ChannelInfo()

    /** The session's channels; incoming messages go to the one of their type. */
    @JvmField
    val channelRegistry = ChannelRegistry()

    /**
     * Channel state information
     */
    data class ChannelInfo(
        @JvmField
        var TP_FALG: Int = 0,
        @JvmField
        var loginProcessHide: Boolean = false,
        @JvmField
        val runningApp: ArrayList<RunningApp> = ArrayList()
    )

    val logger = ChannelLogger()

    class ChannelLogger

    class ChannelRegistry {
        private val channels = ArrayList<DataChannel>()

        fun add(channel: DataChannel) {
            channels.add(channel)
        }

        @Throws(java.io.IOException::class)
        fun onMessage(type: Int, data: ByteArray, len: Int) {
            // Duplicates are not filtered, so every matching channel gets the data. For each
            // match, onData runs before readHeader, which gets a Packet built from the same data
            // and length.
            for (channel in channels) {
                if (channel.type == type) {
                    channel.onData(data, len)
                    channel.readHeader(Packet(data, len))
                }
            }
        }
    }
}
