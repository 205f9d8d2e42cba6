/*
 * Holds a user's profile as Gson reads it from JSON and lets it travel between Android components
 * as a Parcelable. Gson binds each field to its @SerializedName key, but the parcel code ignores
 * those keys and relies only on position. writeToParcel writes every field in declaration order
 * and CREATOR.createFromParcel reads them back in that same order, so the two lists must be
 * changed together.
 */
package co.l2p.app2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model object for User details
 */

@SuppressWarnings("WeakerAccess")
public class User implements Parcelable {

    /**
     * All dates are kept as raw strings; nothing here parses or checks them.
     */
    @SerializedName("date_of_birth")
    @Expose
    public String dateOfBirth;
    @SerializedName("device_token")
    @Expose
    public String deviceToken;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("first_name")
    @Expose
    public String firstName;
    @SerializedName("gsm")
    @Expose
    public String gsm;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("is_active")
    @Expose
    public Boolean isActive;
    @SerializedName("is_bot")
    @Expose
    public Boolean isBot;
    @SerializedName("is_confirmed")
    @Expose
    public Boolean isConfirmed;
    @SerializedName("is_deleted")
    @Expose
    public Boolean isDeleted;
    @SerializedName("is_supervisor_instructor")
    @Expose
    public Boolean isSupervisorInstructor;
    @SerializedName("last_name")
    @Expose
    public String lastName;
    /**
     * Coordinates are strings rather than numbers, exactly as the JSON supplies them.
     */
    @SerializedName("lat")
    @Expose
    public String lat;
    @SerializedName("license_class")
    @Expose
    public String licenseClass;
    @SerializedName("license_expiry_date")
    @Expose
    public String licenseExpiryDate;
    @SerializedName("license_no")
    @Expose
    public String licenseNo;
    @SerializedName("lon")
    @Expose
    public String lon;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("permit_expiry_date")
    @Expose
    public String permitExpiryDate;
    @SerializedName("permit_no")
    @Expose
    public String permitNo;
    @SerializedName("photo_profile")
    @Expose
    public String photoProfile;
    @SerializedName("postcode")
    @Expose
    public String postcode;
    @SerializedName("preferences")
    @Expose
    public String preferences;
    @SerializedName("state")
    @Expose
    public String state;
    @SerializedName("licence_card_stock_no")
    @Expose
    public String licenceCardStockNo;
    @SerializedName("street")
    @Expose
    public String street;
    @SerializedName("suburb")
    @Expose
    public String suburb;
    /**
     * As a boxed Integer, unlike a primitive, userType can stay null when the key is missing.
     */
    @SerializedName("user_type")
    @Expose
    public Integer userType;
    @SerializedName("username")
    @Expose
    public String username;
    @SerializedName("is_licence_in_grace_period")
    @Expose
    public Boolean isLicenceInGracePeriod;
    @SerializedName("licence_grace_period_issue_date")
    @Expose
    public String licenceGracePeriodIssueDate;

    /**
     * Android finds this creator by the exact public static name CREATOR when it unparcels a User.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @SuppressWarnings({ "unchecked" })
        public User createFromParcel(Parcel in) {
            // Each readValue call takes the next value that writeToParcel wrote. Suppose a Boolean
            // were written after id but not read here: it would land in isActive, every later
            // Boolean would shift by one, and the String cast for lastName would get a Boolean and
            // throw ClassCastException.
            User instance = new User();
            instance.dateOfBirth = ((String) in.readValue((String.class.getClassLoader())));
            instance.deviceToken = ((String) in.readValue((String.class.getClassLoader())));
            instance.email = ((String) in.readValue((String.class.getClassLoader())));
            instance.firstName = ((String) in.readValue((String.class.getClassLoader())));
            instance.gsm = ((String) in.readValue((String.class.getClassLoader())));
            instance.id = ((String) in.readValue((String.class.getClassLoader())));
            // writeValue tags each value with its type and writes a null marker for null, so a
            // null isActive comes back as null, which the Boolean cast accepts.
            instance.isActive = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.isBot = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.isConfirmed = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.isDeleted = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.isSupervisorInstructor = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.lastName = ((String) in.readValue((String.class.getClassLoader())));
            instance.lat = ((String) in.readValue((String.class.getClassLoader())));
            instance.licenseClass = ((String) in.readValue((String.class.getClassLoader())));
            instance.licenseExpiryDate = ((String) in.readValue((String.class.getClassLoader())));
            instance.licenseNo = ((String) in.readValue((String.class.getClassLoader())));
            instance.lon = ((String) in.readValue((String.class.getClassLoader())));
            instance.name = ((String) in.readValue((String.class.getClassLoader())));
            instance.permitExpiryDate = ((String) in.readValue((String.class.getClassLoader())));
            instance.permitNo = ((String) in.readValue((String.class.getClassLoader())));
            instance.photoProfile = ((String) in.readValue((String.class.getClassLoader())));
            instance.postcode = ((String) in.readValue((String.class.getClassLoader())));
            instance.preferences = ((String) in.readValue((String.class.getClassLoader())));
            instance.state = ((String) in.readValue((String.class.getClassLoader())));
            instance.licenceCardStockNo = ((String) in.readValue((String.class.getClassLoader())));
            instance.street = ((String) in.readValue((String.class.getClassLoader())));
            instance.suburb = ((String) in.readValue((String.class.getClassLoader())));
            // The Integer cast holds only because writeToParcel wrote userType at this same
            // position.
            instance.userType = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.username = ((String) in.readValue((String.class.getClassLoader())));
            instance.isLicenceInGracePeriod = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.licenceGracePeriodIssueDate = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        @Override
        public User[] newArray(int size) {
            // Parcel uses this to allocate arrays when it reads typed arrays of users.
            return (new User[size]);
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return  0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout and must match createFromParcel field for field.
        dest.writeValue(dateOfBirth);
        dest.writeValue(deviceToken);
        dest.writeValue(email);
        dest.writeValue(firstName);
        dest.writeValue(gsm);
        dest.writeValue(id);
        dest.writeValue(isActive);
        dest.writeValue(isBot);
        dest.writeValue(isConfirmed);
        dest.writeValue(isDeleted);
        dest.writeValue(isSupervisorInstructor);
        dest.writeValue(lastName);
        dest.writeValue(lat);
        dest.writeValue(licenseClass);
        dest.writeValue(licenseExpiryDate);
        dest.writeValue(licenseNo);
        dest.writeValue(lon);
        dest.writeValue(name);
        dest.writeValue(permitExpiryDate);
        dest.writeValue(permitNo);
        dest.writeValue(photoProfile);
        dest.writeValue(postcode);
        dest.writeValue(preferences);
        dest.writeValue(state);
        dest.writeValue(licenceCardStockNo);
        dest.writeValue(street);
        dest.writeValue(suburb);
        // userType is written with its integer type tag, or with the null marker when it is null.
        dest.writeValue(userType);
        dest.writeValue(username);
        dest.writeValue(isLicenceInGracePeriod);
        dest.writeValue(licenceGracePeriodIssueDate);
    }

}
