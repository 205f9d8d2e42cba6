/*
 * Wraps the JSON learners array as a list of learner-supervisor links; it stays null when the key
 * is absent.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model object for Learner details
 */
public class LearnersDTO {

    @SerializedName("learners")
    @Expose
    public List<LearnerSupervisor> learners = null;

}
