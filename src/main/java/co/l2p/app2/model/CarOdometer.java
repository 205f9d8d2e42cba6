/*
 * Gson mapping that pairs a car id with an odometer_end reading under snake_case JSON keys.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarOdometer {
    @SerializedName("car_id")
    @Expose
    public String carId;
    @SerializedName("odometer_end")
    @Expose
    public Integer odometerEnd;
}
