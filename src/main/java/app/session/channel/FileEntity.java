package app.session.channel;

/** The state of one file upload on the file-transfer channel. */
public class FileEntity {
    public int step;
    public int uFile;
    public long uploadedBytes;
    public int currentChunk;
    public long fileLength;
}
