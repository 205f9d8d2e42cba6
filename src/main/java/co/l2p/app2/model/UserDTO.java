package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model object for user details
 */
public class UserDTO extends BaseModel {

    /**
     * Extends BaseModel, so the base fields are mapped alongside user.
     */
    @SerializedName("user")
    @Expose
    public User user;

}
