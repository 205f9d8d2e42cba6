/*
 * Wraps a response's cars list, which stays null, not empty, when the key is missing.
 */
package co.l2p.app2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CarsDTO {

    @SerializedName("cars")
    @Expose
    public List<Car> cars = null;

}
