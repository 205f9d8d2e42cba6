/*
 * Records one user's link to a learning goal and to a driving session, holding each both as a
 * nested object and as an id.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model object for a user's LearningGoal details
 */
public class UserLearningGoal {

    @SerializedName("user_id")
    @Expose
    public String userId;
    @SerializedName("is_deleted")
    @Expose
    public Boolean isDeleted;
    @SerializedName("driving_session")
    @Expose
    public DrivingSession drivingSession;
    @SerializedName("id")
    @Expose
    public String id;
    /**
     * drivingSessionId and drivingSession come from separate keys, so either may be null while the
     * other is not.
     */
    @SerializedName("driving_session_id")
    @Expose
    public String drivingSessionId;
    @SerializedName("learning_goal_id")
    @Expose
    public String learningGoalId;
    @SerializedName("learning_goal")
    @Expose
    public LearningGoal learningGoal;

}
