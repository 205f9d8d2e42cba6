/*
 * Gson mapping for one recorded point of a driving session: its ids, latitude, longitude and the
 * speed read from speed_mps; any field may be null when absent.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DrivingSessionCoordinate {
    @SerializedName("driving_session_id")
    @Expose
    public String drivingSessionId;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("lat")
    @Expose
    public Double lat;
    @SerializedName("lon")
    @Expose
    public Double lon;
    @SerializedName("speed_mps")
    @Expose
    public Double speedMps;
}
