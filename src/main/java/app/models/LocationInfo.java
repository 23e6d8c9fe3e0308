/*
 * Holds one map location as four strings set once by the constructor. Only latitude, longitude and
 * place can be read back, and there are no setters.
 */
package app.models;

/**
 * A map location of the shop; place is "factory" or "office".
 */
public class LocationInfo {
    private String locationId;
    /**
     * Kept as text exactly as passed in; nothing here parses or range-checks the latitude or
     * longitude.
     */
    private String latitude;
    private String longitude;
    private String place;

    public LocationInfo(String locationId, String latitude, String longitude, String place) {
        this.locationId = locationId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.place = place;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPlace() {
        return place;
    }
}
