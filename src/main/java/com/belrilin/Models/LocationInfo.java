package com.belrilin.Models;

/**
 * A location of the customer: its id and city name.
 */
public class LocationInfo {
    private int locationId;
    private String locationCity;

    public LocationInfo() {
        locationId = 0;
        locationCity = "";
    }

    public int getLocationId() {
        return locationId;
    }

    public String getLocationCity() {
        return locationCity;
    }
}
