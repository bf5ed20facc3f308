package app.session.channel;

import java.io.IOException;

/** A custom virtual channel of the session, by its numeric type. */
public interface DataChannel {
    int getType();

    String getName();

    void onData(byte[] data, int len);

    void readHeader(Packet packet) throws IOException;
}
