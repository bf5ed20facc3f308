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
    /**
     * Each lateinit channel must be assigned before it is first read. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tpsChannel: ShellChannel
    lateinit var tpftChannel: FileTransferChannel
    lateinit var tpdChannel: TpaChannel
    lateinit var sessionChannel: TpdChannel

    // Channel state management
    val channelInfo: ChannelInfo = ChannelInfo()

    /**
     * Channel state information
     */
    data class ChannelInfo(
        var TP_FALG: Int = 0,
        var loginProcessHide: Boolean = false,
        val runningApp: ArrayList<RunningApp> = ArrayList()
    )

    val logger = ChannelLogger()
}
