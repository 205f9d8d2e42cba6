/*
 * Carries one location fix (latitude, longitude and speed) as a Parcelable extra; LocationTracker
 * fills it and broadcasts it. Values are boxed by writeValue and must be read back in the same
 * order.
 */
package co.l2p.app2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DrivingSessionLocation implements Parcelable {
    @SerializedName("lat")
    @Expose
    public double lat;
    @SerializedName("lon")
    @Expose
    public double lon;
    @SerializedName("speed")
    @Expose
    public float speed;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(lat);
        dest.writeValue(lon);
        dest.writeValue(speed);
    }

    public static final Parcelable.Creator<DrivingSessionLocation> CREATOR = new Parcelable.Creator<DrivingSessionLocation>() {
        @Override
        public DrivingSessionLocation createFromParcel(Parcel in) {
            DrivingSessionLocation instance = new DrivingSessionLocation();
            // double.class.getClassLoader() returns null, which is enough here because Double and
            // Float are read by type tag without loading any class.
            instance.lat = ((Double) in.readValue((double.class.getClassLoader())));
            instance.lon = ((Double) in.readValue((double.class.getClassLoader())));
            // speed was written as a Float, so it must be cast to Float, not Double.
            instance.speed = ((Float) in.readValue((float.class.getClassLoader())));
            return instance;
        }

        public DrivingSessionLocation[] newArray(int size) {
            return (new DrivingSessionLocation[size]);
        }

    };
}
