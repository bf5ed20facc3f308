/*
 * Holds one VM's fields, all as strings, for the list and grid adapters.
 */
package app.preview;

public class VmListItem {
    public String vmId;
    public String vmName;
    public String vmStatus;
    public String vmAddress;
    public String vmExtra;
    public String vmLabel;
}
