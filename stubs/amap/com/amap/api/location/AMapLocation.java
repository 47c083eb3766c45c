/*
 * Stand-in for the AMap location SDK's AMapLocation, with only what the app calls: an Android
 * Location plus the city and province of the fix (empty when unknown).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final String city;
    private final String province;

    AMapLocation(Location location, String city, String province) {
        super(location);
        this.city = city;
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
