/*
 * A car as mapped by Gson from snake_case JSON keys, made Parcelable so it can be put in Intents
 * and nested inside DrivingSession's parcel. writeToParcel and CREATOR must handle the same five
 * fields in the same order; writeValue tags each value with its type, so null fields survive.
 */
package co.l2p.app2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Car implements Parcelable {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("is_deleted")
    @Expose
    public Integer isDeleted;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("registration_no")
    @Expose
    public String registrationNo;
    @SerializedName("user_id")
    @Expose
    public String userId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(isDeleted);
        dest.writeValue(name);
        dest.writeValue(registrationNo);
        dest.writeValue(userId);
    }

    /**
     * Android finds this field by name to rebuild cars; it must stay public, static, final and
     * called CREATOR.
     */
    public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            Car instance = new Car();
            // Each cast must match what writeValue wrote at this position; isDeleted is an Integer
            // on both sides.
            instance.id = ((String) in.readValue((String.class.getClassLoader())));
            instance.isDeleted = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.name = ((String) in.readValue((String.class.getClassLoader())));
            instance.registrationNo = ((String) in.readValue((String.class.getClassLoader())));
            instance.userId = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public Car[] newArray(int size) {
            return (new Car[size]);
        }

    };
}
