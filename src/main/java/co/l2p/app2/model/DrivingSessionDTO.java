/*
 * Response wrapper pairing a session with its list of coordinates and the one coordinate under
 * coordinate_by_max_speed; coordinates stays null if the key is missing.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DrivingSessionDTO {
    @SerializedName("session")
    @Expose
    public DrivingSession session;

    @SerializedName("coordinates")
    @Expose
    public List<DrivingSessionCoordinate> coordinates = null;

    @SerializedName("coordinate_by_max_speed")
    @Expose
    public DrivingSessionCoordinate coordinate_by_max_speed;

}
