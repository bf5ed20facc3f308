/*
 * Holds a type number, a name and a value, and can travel inside a Parcel, for example in a Bundle
 * between screens. The parcel format is three entries in fixed order: type as an int, then name,
 * then value.
 */
package app.preview;

import android.os.Parcel;
import android.os.Parcelable;

public class ModeItem implements Parcelable {
    public static final Parcelable.Creator<ModeItem> CREATOR = new Parcelable.Creator<ModeItem>() {
        @Override
        public ModeItem createFromParcel(Parcel parcel) {
            return new ModeItem(parcel);
        }

        @Override
        public ModeItem[] newArray(int i) {
            return new ModeItem[i];
        }
    };
    public String name;
    public Integer type;
    public String value;

    public ModeItem(Integer type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor's read order. A null type throws
        // NullPointerException here.
        parcel.writeInt(this.type.intValue());
        parcel.writeString(this.name);
        parcel.writeString(this.value);
    }

    public ModeItem(Parcel parcel) {
        this.type = Integer.valueOf(parcel.readInt());
        this.name = parcel.readString();
        this.value = parcel.readString();
    }
}
