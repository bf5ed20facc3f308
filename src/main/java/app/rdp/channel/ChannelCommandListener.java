/*
 * Gets a numeric channel command; RunningAppListDialog redraws on 1017.
 */
package app.rdp.channel;

public interface ChannelCommandListener {
    void onCommand(int type);
}
