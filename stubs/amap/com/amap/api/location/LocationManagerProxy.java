/*
 * Stand-in for the AMap location SDK's LocationManagerProxy (old API), with only what the app
 * calls. Fixes come from Android's LocationManager; provider "lbs" listens to the network and GPS
 * providers. City, province and the address line (extra "desc") come from Geocoder when it
 * answers, else they are empty.
 */
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    private Context context;
    private LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Activity activity) {
        context = activity.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Activity activity) {
        return new LocationManagerProxy(activity);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        if (locationManager == null) {
            return;
        }
        removeUpdates(listener);
        List<String> providers = new ArrayList<String>();
        // Unlike the AMap SDK, whose "lbs" provider locates through its own network service, this
        // stub only listens to Android's network and GPS providers, so a device without either of
        // them gets no fix.
        if ("lbs".equals(provider)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
            providers.add(LocationManager.GPS_PROVIDER);
        } else {
            providers.add(provider);
        }
        LocationListener androidListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(toAMapLocation(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        listeners.put(listener, androidListener);
        List<String> known = locationManager.getAllProviders();
        for (String p : providers) {
            if (!known.contains(p)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(p, minTime, minDistance, androidListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // No location permission: like the SDK, the listener simply gets no fix.
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null && locationManager != null) {
            locationManager.removeUpdates(androidListener);
        }
    }

    public void destory() {
        for (LocationListener androidListener : listeners.values()) {
            locationManager.removeUpdates(androidListener);
        }
        listeners.clear();
    }

    private AMapLocation toAMapLocation(Location location) {
        String city = "";
        String province = "";
        String desc = "";
        // The AMap SDK fills in city, province and address from its own service. Here they come
        // from Android's Geocoder, so they stay empty where no Geocoder backend exists.
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    city = address.getLocality() == null ? "" : address.getLocality();
                    province = address.getAdminArea() == null ? "" : address.getAdminArea();
                    desc = address.getAddressLine(0) == null ? "" : address.getAddressLine(0);
                }
            } catch (Exception e) {
                // Geocoder gave no answer: city, province and desc stay empty.
            }
        }
        AMapLocation aMapLocation = new AMapLocation(location, city, province);
        Bundle extras = location.getExtras() == null ? new Bundle() : new Bundle(location.getExtras());
        extras.putString("desc", desc);
        aMapLocation.setExtras(extras);
        return aMapLocation;
    }
}
