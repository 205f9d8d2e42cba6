/*
 * Wraps one session together with the cars, supervisor links and learning goal ids sent alongside
 * it. Each part comes from its own top-level JSON key and stays null when that key is absent.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model object for External Session details
 */
public class ExternalSessionDTO {

    @SerializedName("session")
    @Expose
    public ExternalSession session = null;
    @SerializedName("cars")
    @Expose
    public List<Car> cars = null;
    @SerializedName("supervisors")
    @Expose
    public List<LearnerSupervisor> supervisors = null;
    @SerializedName("learning_goals_ids")
    @Expose
    public ArrayList<String> learningGoalsIds = null;

}
