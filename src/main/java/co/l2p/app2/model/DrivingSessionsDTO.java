/*
 * Response wrapper for a list of sessions, null rather than empty when absent.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DrivingSessionsDTO {
    @SerializedName("sessions")
    @Expose
    public List<DrivingSession> sessions = null;
}
