/*
 * Gson model mirroring All and Day field for field; DashboardDTO holds it under the night key, and
 * missing keys stay null.
 */
package co.l2p.app2.model.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Night {
    @SerializedName("hours")
    @Expose
    public Integer hours;
    @SerializedName("angle")
    @Expose
    public Integer angle;
    @SerializedName("detail")
    @Expose
    public String detail;
    @SerializedName("session_count")
    @Expose
    public Integer sessionCount;
    @SerializedName("delta")
    @Expose
    public String delta;

}
