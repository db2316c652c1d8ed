package com.melteno.garsabex.module.location;

/**
 * The device's last location fix, kept by Director: coordinates and, once the location SDK
 * resolves it, the city name.
 */
public class Location {

    private double latitude;

    private double longitude;

    private String city;

    public Location(double latitude, double longitude) {
        update(latitude, longitude);
    }

    public void update(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * A usable fix: both coordinates in range and not the 0,0 that stands for "no fix".
     */
    public boolean isAvailable() {
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180
                && !(latitude == 0 && longitude == 0);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
