/*
 * Holds one driving session record as Gson maps it from JSON, with each field bound to the
 * snake_case key in its @SerializedName. The class has no logic: deserialization fills it and
 * callers read it field by field. Every field is a reference type, so any key absent from the JSON
 * leaves its field null, and numbers and flags must be null-checked before unboxing.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExternalSession {

    @SerializedName("date")
    @Expose
    public String date;
    /**
     * Auto-unboxing a null duration into an int throws NullPointerException.
     */
    @SerializedName("duration")
    @Expose
    public Integer duration;
    @SerializedName("day_duration")
    @Expose
    public Integer dayDuration;
    @SerializedName("night_duration")
    @Expose
    public Integer nightDuration;
    /**
     * The effective day and night figures come from their own keys, apart from dayDuration and
     * nightDuration; nothing here derives one from the other.
     */
    @SerializedName("day_duration_effective")
    @Expose
    public Integer dayDurationEffective;
    @SerializedName("night_duration_effective")
    @Expose
    public Integer nightDurationEffective;
    @SerializedName("is_supervisor_instructor")
    @Expose
    public Boolean isSupervisorInstructor;
    /**
     * Each condition appears twice, as a single string here and as a list under a plural key
     * further down, and the two are read independently.
     */
    @SerializedName("weather_condition")
    @Expose
    public String weatherCondition;
    @SerializedName("road_condition")
    @Expose
    public String roadCondition;
    @SerializedName("traffic_condition")
    @Expose
    public String trafficCondition;
    @SerializedName("place_from")
    @Expose
    public String placeFrom;
    @SerializedName("place_to")
    @Expose
    public String placeTo;
    @SerializedName("supervisor_state")
    @Expose
    public String supervisorState;
    @SerializedName("odometer_start")
    @Expose
    public Integer odometerStart;
    @SerializedName("odometer_end")
    @Expose
    public Integer odometerEnd;
    /**
     * Dates and times stay as raw strings; this class does no parsing or time-zone adjustment.
     */
    @SerializedName("started_at")
    @Expose
    public String startedAt;
    @SerializedName("started_time")
    @Expose
    public String startedTime;
    @SerializedName("ended_at")
    @Expose
    public String endedAt;
    @SerializedName("ended_time")
    @Expose
    public String endedTime;
    @SerializedName("vehicle_registration_no")
    @Expose
    public String vehicleRegistrationNo;
    @SerializedName("supervisor_license_no")
    @Expose
    public String supervisorLicenseNo;
    @SerializedName("supervisor_license_expiry_date")
    @Expose
    public String supervisorLicenseExpiryDate;
    @SerializedName("supervisor_licence_card_stock_no")
    @Expose
    public String supervisorLicenceCardStockNo;
    @SerializedName("tz_local_identifier")
    @Expose
    public String tzLocalIdentifier;
    @SerializedName("supervisor_last_name")
    @Expose
    public String supervisorLastName;
    @SerializedName("is_deleted")
    @Expose
    public Boolean isDeleted;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("tz_local_seconds_from_gmt")
    @Expose
    public Integer tzLocalSecondsFromGmt;
    @SerializedName("learner_id")
    @Expose
    public String learnerId;
    /**
     * The explicit null initializer means the list is null, not empty, when the JSON has no
     * road_conditions key.
     */
    @SerializedName("road_conditions")
    @Expose
    public ArrayList<String> roadConditions = null;
    @SerializedName("weather_conditions")
    @Expose
    public ArrayList<String> weatherConditions = null;
    @SerializedName("traffic_conditions")
    @Expose
    public ArrayList<String> trafficConditions = null;

}
