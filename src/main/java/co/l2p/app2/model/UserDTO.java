package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model object for user details
 */
public class UserDTO extends BaseModel {

    @SerializedName("user")
    @Expose
    public User user;

}
