/*
 * Links a supervisor and a learner, holding each one both as a full User object and as an id under
 * its own key. Nothing ties supervisorId to supervisor.id, since each is filled only from its own
 * JSON key.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model object for LearnerSupervisor i.e. relation of two users
 */

@SuppressWarnings("WeakerAccess")
public class LearnerSupervisor {

    /**
     * There is one flag for each side of the link; both are boxed and may be null.
     */
    @SerializedName("is_ok4_learner")
    @Expose
    public Boolean isOk4Learner;
    @SerializedName("is_ok4_supervisor")
    @Expose
    public Boolean isOk4Supervisor;
    @SerializedName("supervisor")
    @Expose
    public User supervisor;
    @SerializedName("learner")
    @Expose
    public User learner;
    @SerializedName("is_deleted")
    @Expose
    public Boolean isDeleted;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("supervisor_id")
    @Expose
    public String supervisorId;
    @SerializedName("learner_id")
    @Expose
    public String learnerId;

}
