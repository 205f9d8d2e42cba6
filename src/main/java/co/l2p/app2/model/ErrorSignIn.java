/*
 * Gson shape of an error response: error text, description and status code, each null when its key
 * is absent.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorSignIn {
    @SerializedName("error")
    @Expose
    public String error;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("status_code")
    @Expose
    public Integer statusCode;
}
