/*
 * Gson model for one block of dashboard totals: each JSON key maps to a boxed field, so a key
 * missing from the response leaves that field null.
 */
package co.l2p.app2.model.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class All {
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
