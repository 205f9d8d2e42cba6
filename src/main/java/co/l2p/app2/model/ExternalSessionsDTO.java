/*
 * Wraps the JSON sessions array as a list of session records; it stays null when the key is
 * missing.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model object for External Sessions
 */

public class ExternalSessionsDTO {

    @SerializedName("sessions")
    @Expose
    public List<ExternalSession> sessions = null;

}
