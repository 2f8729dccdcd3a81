/*
 * Holds one shop or professional to place on the locator maps, mapped by Jackson from JSON and
 * Serializable for passing in a Bundle. The position is stored as latitude and longitude in
 * doubles.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A shop or professional on the locator maps. Passed in a Bundle (store), so it is
 * Serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Store implements Serializable {

    /**
     * The store id, a String like the other ids of the model.
     */
    private String id;
    private String name;
    private String description;
    private String city;
    /**
     * Both coordinates are 0 when their keys are missing, which places the pin at 0, 0 and not
     * nowhere.
     */
    private double latitude;
    private double longitude;

    /**
     * Needed so Jackson can build the object and then call the setters.
     */
    public Store() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
