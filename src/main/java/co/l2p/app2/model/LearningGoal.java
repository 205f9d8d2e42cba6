/*
 * Holds one learning goal read from JSON and lets it pass between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order,
 * which is body, category, drivingSession, id, priority, title, and not the order in which they
 * are declared.
 */
package co.l2p.app2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model object for LearningGoal details
 */

public class LearningGoal implements Parcelable {

    @SerializedName("category")
    @Expose
    public String category;
    /**
     * Typed as Object, so Gson fills it with whatever JSON shape the key holds, such as a map,
     * list, string or number.
     */
    @SerializedName("driving_session")
    @Expose
    public Object drivingSession;
    @SerializedName("body")
    @Expose
    public String body;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("priority")
    @Expose
    public Integer priority;
    @SerializedName("title")
    @Expose
    public String title;

    /**
     * Android finds this creator by the exact public static name CREATOR.
     */
    public static final Parcelable.Creator<LearningGoal> CREATOR = new Parcelable.Creator<LearningGoal>() {
        @SuppressWarnings({ "unchecked" })
        public LearningGoal createFromParcel(Parcel in) {
            LearningGoal instance = new LearningGoal();
            instance.body = ((String) in.readValue((String.class.getClassLoader())));
            instance.category = ((String) in.readValue((String.class.getClassLoader())));
            instance.drivingSession = in.readValue((Object.class.getClassLoader()));
            instance.id = ((String) in.readValue((String.class.getClassLoader())));
            // readValue gives back null where null was written, so a missing priority survives the
            // round trip as null.
            instance.priority = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.title = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public LearningGoal[] newArray(int size) {
            return (new LearningGoal[size]);
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(body);
        dest.writeValue(category);
        dest.writeValue(drivingSession);
        dest.writeValue(id);
        dest.writeValue(priority);
        dest.writeValue(title);
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return  0;
    }

}
