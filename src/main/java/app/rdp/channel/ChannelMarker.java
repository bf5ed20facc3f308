package app.rdp.channel;

public interface ChannelMarker {
}
