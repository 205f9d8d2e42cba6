/*
 * Maps string keys to goal categories and, separately, to a user's goal records; both maps stay
 * null when their keys are absent.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Model object for LearningGoals details
 */

public class LearningGoalsDTO {

    @SerializedName("goals")
    @Expose
    public HashMap<String, LearningGoals> goals = null;
    @SerializedName("user_goals")
    @Expose
    public HashMap<String, UserLearningGoal> userGoals = null;

}
