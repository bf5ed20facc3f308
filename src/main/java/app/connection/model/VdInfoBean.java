/*
 * Carries one VD_INFO row. The getters return 1 for a null control type and 101 for a null
 * resolution type, while the fields themselves stay null.
 */
package app.connection.model;

public class VdInfoBean {
    public Integer controlType;
    public Long id;
    public Integer inputHeight;
    public Integer inputWidth;
    public Integer resolutionType;
    public String vmId;
    public String vmName;

    public Integer getControlType() {
        Integer num = this.controlType;
        return num == null ? Integer.valueOf(1) : num;
    }

    public Integer getResolutionType() {
        Integer num = this.resolutionType;
        return num == null ? Integer.valueOf(101) : num;
    }
}
