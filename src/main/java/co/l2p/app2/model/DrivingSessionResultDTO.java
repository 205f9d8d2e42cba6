/*
 * Response wrapper holding a single session under the driving_session key.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DrivingSessionResultDTO {
    @SerializedName("driving_session")
    @Expose
    public DrivingSession driving_session;
}
