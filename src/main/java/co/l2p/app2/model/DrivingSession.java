/*
 * Holds one driving session as mapped from JSON by Gson through the SerializedName keys, and lets
 * it travel between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * form one protocol: values come back in exactly the order they were written, so adding, removing
 * or reordering a parcelled field means changing both methods together. Fields are boxed types
 * that stay null when the JSON lacks their key, and writeValue records nulls so they stay null
 * after a round trip.
 */
package co.l2p.app2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DrivingSession implements Parcelable {
    @SerializedName("average_speed")
    @Expose
    public Double averageSpeed;
    /**
     * Nested Car, parcelled as a whole, so Car's own write order becomes part of this parcel.
     */
    @SerializedName("car")
    @Expose
    public Car car;
    @SerializedName("car_id")
    @Expose
    public String carId;
    @SerializedName("day_duration")
    @Expose
    public Integer dayDuration;

    @SerializedName("day_duration_effective")
    @Expose
    public Integer dayDurationEffective;

    @SerializedName("duration")
    @Expose
    public Integer duration;
    @SerializedName("ended_at")
    @Expose
    public String endedAt;
    @SerializedName("ends_at")
    @Expose
    public String endsAt;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("is_deleted")
    @Expose
    public Boolean isDeleted;

    @SerializedName("is_supervisor_approved_end")
    @Expose
    public Boolean isSupervisorApprovedEnd;

    @SerializedName("is_supervisor_approved_start")
    @Expose
    public Boolean isSupervisorApprovedStart;

    @SerializedName("is_supervisor_instructor")
    @Expose
    public Boolean isSupervisorInstructor;
    /**
     * Nested User, parcelled through writeValue like car, so User must be a type writeValue
     * supports or writing throws at runtime.
     */
    @SerializedName("learner")
    @Expose
    public User learner;
    @SerializedName("learner_id")
    @Expose
    public String learnerId;

    /**
     * Starts null rather than empty, and Gson leaves it null when the key is absent, so check
     * before iterating; the same holds for the three condition lists below.
     */
    @SerializedName("learning_goals")
    @Expose
    public List<UserLearningGoal> learningGoals = null;

    @SerializedName("meters_travelled")
    @Expose
    public Integer metersTravelled;

    @SerializedName("night_duration")
    @Expose
    public Integer nightDuration;

    @SerializedName("night_duration_effective")
    @Expose
    public Integer nightDurationEffective;

    @SerializedName("odometer_end")
    @Expose
    public Integer odometerEnd;

    @SerializedName("odometer_start")
    @Expose
    public Integer odometerStart;

    @SerializedName("road_condition")
    @Expose
    public String roadCondition;

    @SerializedName("road_conditions")
    @Expose
    public List<String> roadConditions = null;

    @SerializedName("session_type")
    @Expose
    public Integer sessionType;

    @SerializedName("started_at")
    @Expose
    public String startedAt;
    @SerializedName("starts_at")
    @Expose
    public String startsAt;
    @SerializedName("supervisor")
    @Expose
    public User supervisor;
    @SerializedName("supervisor_id")
    @Expose
    public String supervisorId;
    @SerializedName("traffic_condition")
    @Expose
    public String trafficCondition;
    @SerializedName("tz_local_identifier")
    @Expose
    public String tzLocalIdentifier;
    @SerializedName("tz_local_seconds_from_gmt")
    @Expose
    public Integer tzLocalSecondsFromGmt;
    @SerializedName("weather_condition")
    @Expose
    public String weatherCondition;
    @SerializedName("weather_conditions")
    @Expose
    public List<String> weatherConditions = null;
    @SerializedName("traffic_conditions")
    @Expose
    public List<String> trafficConditions = null;

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue stores a type tag before each value, so boxed numbers, strings, Booleans and
     * nulls come back as the same types; Parcelable values such as car are written as their class
     * name followed by their own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(averageSpeed);
        dest.writeValue(car);
        dest.writeValue(carId);
        dest.writeValue(dayDuration);
        dest.writeValue(dayDurationEffective);
        dest.writeValue(duration);
        dest.writeValue(endedAt);
        dest.writeValue(endsAt);
        dest.writeValue(id);
        dest.writeValue(isDeleted);
        dest.writeValue(isSupervisorApprovedEnd);
        dest.writeValue(isSupervisorApprovedStart);
        dest.writeValue(isSupervisorInstructor);
        dest.writeValue(learner);
        dest.writeValue(learnerId);
        // Written as a list; the reader must read it back as a list in the same position.
        dest.writeList(learningGoals);
        dest.writeValue(metersTravelled);
        dest.writeValue(nightDuration);
        dest.writeValue(nightDurationEffective);
        dest.writeValue(odometerEnd);
        dest.writeValue(odometerStart);
        dest.writeValue(roadCondition);
        dest.writeValue(sessionType);
        dest.writeValue(startedAt);
        dest.writeValue(startsAt);
        dest.writeValue(supervisor);
        dest.writeValue(supervisorId);
        dest.writeValue(trafficCondition);
        dest.writeValue(tzLocalIdentifier);
        dest.writeValue(tzLocalSecondsFromGmt);
        // Last value written; a new field must be written after it and read after
        // weatherCondition, or inserted at the matching place in both methods.
        dest.writeValue(weatherCondition);
    }

    /**
     * Android looks this field up by name to rebuild sessions; it must stay public, static, final
     * and called CREATOR.
     */
    public static final Creator<DrivingSession> CREATOR = new Creator<DrivingSession>() {
        @Override
        public DrivingSession createFromParcel(Parcel in) {
            DrivingSession instance = new DrivingSession();
            instance.averageSpeed = ((Double) in.readValue((Object.class.getClassLoader())));
            // The loader given here is used to find the Car class by the name stored in the
            // parcel.
            instance.car = ((Car) in.readValue((Car.class.getClassLoader())));
            instance.carId = ((String) in.readValue((String.class.getClassLoader())));
            instance.dayDuration = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.dayDurationEffective = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.duration = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.endedAt = ((String) in.readValue((String.class.getClassLoader())));
            instance.endsAt = ((String) in.readValue((String.class.getClassLoader())));
            instance.id = ((String) in.readValue((String.class.getClassLoader())));
            // Booleans travel as tagged values, so null stays distinct from false.
            instance.isDeleted = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.isSupervisorApprovedEnd = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.isSupervisorApprovedStart = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.isSupervisorInstructor = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            // As with car, the loader must be able to load User by its stored name.
            instance.learner = ((User) in.readValue((User.class.getClassLoader())));
            instance.learnerId = ((String) in.readValue((String.class.getClassLoader())));
            // readArrayList gives the written list, or null when none was written.
            instance.learningGoals = in.readArrayList((UserLearningGoal.class.getClassLoader()));
            instance.metersTravelled = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.nightDuration = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.nightDurationEffective = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.odometerEnd = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.odometerStart = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.roadCondition = ((String) in.readValue((String.class.getClassLoader())));
            instance.sessionType = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.startedAt = ((String) in.readValue((Object.class.getClassLoader())));
            instance.startsAt = ((String) in.readValue((String.class.getClassLoader())));
            instance.supervisor = ((User) in.readValue((User.class.getClassLoader())));
            instance.supervisorId = ((String) in.readValue((String.class.getClassLoader())));
            instance.trafficCondition = ((String) in.readValue((String.class.getClassLoader())));
            instance.tzLocalIdentifier = ((String) in.readValue((String.class.getClassLoader())));
            instance.tzLocalSecondsFromGmt = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.weatherCondition = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        // Supplies typed arrays for readers such as Parcel.createTypedArray; entries start null.
        @Override
        public DrivingSession[] newArray(int size) {
            return (new DrivingSession[size]);
        }
    };
}
