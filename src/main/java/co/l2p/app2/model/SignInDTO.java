package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model object for Sign In details
 */

public class SignInDTO extends BaseModel {

    /**
     * Both tokens are plain strings held in memory.
     */
    @SerializedName("pref_token")
    @Expose
    public String prefToken;
    @SerializedName("access_token")
    @Expose
    public String accessToken;
    @SerializedName("user")
    @Expose
    public User user;

}
