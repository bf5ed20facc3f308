/*
 * Holds one connection's settings as nullable fields; host, password, path and user start as empty
 * strings rather than null. The getters supply defaults for unset values: resolution type 1, port
 * 101 and quality 80.
 */
package app.connection.model;

public class ConnectionBean {
    public Boolean audioEnabled;
    public Boolean autoConnect;
    public Integer controlType;
    public String host = "";
    public Long id;
    public Integer inputHeight;
    public Integer inputWidth;
    public String name;
    public String password = "";
    public String path = "";
    public Integer port;
    public Integer quality;
    public Integer resolutionType;
    public Boolean secure;
    public String user = "";
    public String vmId;
    public Boolean videoEnabled;

    public Integer getResolutionType() {
        Integer num = this.resolutionType;
        return num == null ? Integer.valueOf(1) : num;
    }

    public Integer getPort() {
        Integer num = this.port;
        return num == null ? Integer.valueOf(101) : num;
    }

    /**
     * Unlike the other getters, this one stores the default back, so after one call quality holds
     * 80 instead of null.
     */
    public Integer getQuality() {
        if (this.quality == null) {
            this.quality = 80;
        }
        return this.quality;
    }
}
