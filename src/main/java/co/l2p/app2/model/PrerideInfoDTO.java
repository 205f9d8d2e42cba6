/*
 * Collects a supervisor, validity flags for supervisor and learner, a message, cars and odometers;
 * nothing here acts on the flags.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * Model object for PrerideInfo details
 */
public class PrerideInfoDTO {

    @SerializedName("supervisor")
    @Expose
    public User supervisor;
    @SerializedName("is_supervisor_valid")
    @Expose
    public Boolean isSupervisorValid;
    @SerializedName("is_learner_valid")
    @Expose
    public Boolean isLearnerValid;
    @SerializedName("message")
    @Expose
    public String message;
    /**
     * Odometers are keyed by string, and nothing here links them to the cars list.
     */
    @SerializedName("car_odometers")
    @Expose
    public HashMap<String, CarOdometer> carOdometers = null;
    @SerializedName("cars")
    @Expose
    public List<Car> cars = null;

}
