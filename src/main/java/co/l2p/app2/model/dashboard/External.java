/*
 * Gson model holding two integers, read from the day and night keys.
 */
package co.l2p.app2.model.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class External {
    @SerializedName("day")
    @Expose
    public Integer day;
    @SerializedName("night")
    @Expose
    public Integer night;

}
