/*
 * Mutable latitude and longitude pair in degrees, passed to map listeners and distance helpers.
 */
package com.priberix.gamap.bean;

/**
 * Latitude and longitude
 */
public class GALatLng {
    public double latitude;
    public double longitude;

    public GALatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude=longitude;
    }
}
