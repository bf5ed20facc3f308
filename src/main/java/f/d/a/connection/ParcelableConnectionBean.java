/*
 * Subclass of ConnectionBean that both query classes create for every row they read, adding
 * Parcelable and Comparable so a bean can be placed in a Parcel or sorted. It declares no data
 * fields of its own besides CREATOR; the queries fill the inherited fields directly.
 */
package f.d.a.connection;

import android.os.Parcel;
import android.os.Parcelable;

import app.connection.model.ConnectionBean;

public class ParcelableConnectionBean extends ConnectionBean implements Comparable, Parcelable {

    public ParcelableConnectionBean() {}

    /* ---------------------------Parcel--------------------------- start*/
    public ParcelableConnectionBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<ParcelableConnectionBean> CREATOR = new Creator() {
        @Override
        public ParcelableConnectionBean createFromParcel(Parcel in) {
            return new ParcelableConnectionBean(in);
        }

        @Override
        public ParcelableConnectionBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new ParcelableConnectionBean[size];
        }
    };
    /* ---------------------------Parcel--------------------------- end*/

    @Override
    public int compareTo(Object o) {
        // the cast rejects other types; all instances compare as equal
        ParcelableConnectionBean other = (ParcelableConnectionBean) o;
        return 0;
    }
}
