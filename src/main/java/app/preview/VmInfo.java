/*
 * Carries six VM strings between screens as a Parcelable. writeToParcel writes them, and CREATOR
 * reads them back through the constructor in the same order, so the two must change together. A
 * field may be null, since Parcel's string methods accept null.
 */
package app.preview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VM as the more-menu and the detail screen see it. Fields are written and read in the same
 * order.
 */
public class VmInfo implements Parcelable {
    public static final Parcelable.Creator<VmInfo> CREATOR = new Parcelable.Creator<VmInfo>() {
        @Override
        public VmInfo createFromParcel(Parcel parcel) {
            // Each readString takes the next field, so the argument order here decides which value
            // lands in which field.
            return new VmInfo(parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public VmInfo[] newArray(int i) {
            return new VmInfo[i];
        }
    };
    public String vmId;
    public String vmName;
    public String osName;
    public String vmStatus;
    public String memorySizeMB;
    public String diskSizeMB;

    public VmInfo(String vmId, String vmName, String osName, String vmStatus, String memorySizeMB, String diskSizeMB) {
        this.vmId = vmId;
        this.vmName = vmName;
        this.osName = osName;
        this.vmStatus = vmStatus;
        this.memorySizeMB = memorySizeMB;
        this.diskSizeMB = diskSizeMB;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(vmId);
        parcel.writeString(vmName);
        parcel.writeString(osName);
        parcel.writeString(vmStatus);
        parcel.writeString(memorySizeMB);
        parcel.writeString(diskSizeMB);
    }
}
