package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model Object for LearningGoals details i.e. category along with goals
 */
public class LearningGoals {

    /**
     * A category name together with its goals. goals is null when the key is absent.
     */
    @SerializedName("category")
    @Expose
    public String category;
    @SerializedName("goals")
    @Expose
    public List<LearningGoal> goals = null;

}
