/*
 * Top-level Gson model for the dashboard response, mapping snake_case JSON keys to camelCase
 * fields through @SerializedName. The flags and counts are boxed and start null, so a caller can
 * tell an absent key from false or zero; nested objects are parsed into All, Day, Night and
 * External.
 */
package co.l2p.app2.model.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardDTO {
    @SerializedName("is_app_update_required")
    @Expose
    public Boolean isAppUpdateRequired = null;

    @SerializedName("app_update_message")
    @Expose
    public String appUpdateMessage = null;

    @SerializedName("is_record_completion_submittable")
    @Expose
    public Boolean isRecordCompletionSubmittable = null;

    @SerializedName("is_record_completion_submitted")
    @Expose
    public Boolean isRecordCompletionSubmitted = null;

    @SerializedName("is_learner_safer_driver_course_available")
    @Expose
    public Boolean isLearnerSaferDriverCourseAvailable = null;

    @SerializedName("is_learner_safer_driver_course_done")
    @Expose
    public Boolean isLearnerSaferDriverCourseDone = null;

    @SerializedName("total_learning_goals")
    @Expose
    public Integer totalLearningGoals = null;

    @SerializedName("noti_1")
    @Expose
    public String noti1 = null;

    /**
     * These four nested objects have no initializer but are likewise null until Gson fills them.
     */
    @SerializedName("all")
    @Expose
    public All all;
    @SerializedName("day")
    @Expose
    public Day day;
    @SerializedName("night")
    @Expose
    public Night night;
    @SerializedName("external")
    @Expose
    public External external;

}
