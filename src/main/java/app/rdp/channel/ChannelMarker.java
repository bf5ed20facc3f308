package app.rdp.channel;

public interface ChannelMarker {
    void onCommand(int type);
}
