/*
 * Pairs one driving session with an approval type string, read from the JSON session and
 * approval_type keys.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model object for PendingSession details
 */
public class PendingSessionDTO {

    @SerializedName("session")
    @Expose
    public DrivingSession session;
    @SerializedName("approval_type")
    @Expose
    public String approvalType;

}
