package app.list;

import java.io.Serializable;

public class RunningApp implements Serializable {
    public String label;
    public int windowId;

    /**
     * id and windowId must be non-negative or a RuntimeException is thrown; the name is the label.
     */
    public RunningApp(int id, int windowId, String name) {
        this.windowId = -1;
        if (id < 0 || windowId < 0) {
            throw new RuntimeException("parameter invalid");
        }
        this.windowId = windowId;
        this.label = name;
    }

    /**
     * Same check; only windowId and label are stored.
     */
    public RunningApp(int id, int windowId, String name, String label) {
        this.windowId = -1;
        if (id < 0 || windowId < 0) {
            throw new RuntimeException("parameter invalid");
        }
        this.windowId = windowId;
        this.label = label;
    }
}
