package app.session.channel;

/** Constants of the file-transfer channel. */
public final class FileTransferUtils {
    public static final int IDLE_STATUS = 0;

    private FileTransferUtils() {
    }
}
