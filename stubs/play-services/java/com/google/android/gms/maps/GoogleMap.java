// Stand-in for Google Play services (play-services-maps): com.google.android.gms.maps.GoogleMap.
// Nothing is drawn; the map keeps its markers and camera, and its my-location layer takes the
// device's location fixes from Android's LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private int nextMarkerId = 0;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);

    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMarkerClickListener onMarkerClickListener;

    private Context context;
    private boolean myLocationEnabled;
    private final List<LocationListener> locationListeners = new ArrayList<LocationListener>();

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker; ids are not reused. */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /**
     * While enabled (and the map's fragment is attached), each location fix that LocationManager
     * reports on any of its providers except the passive one goes to the my-location listener.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocationUpdates();
        } else {
            stopLocationUpdates();
        }
    }

    /** Called by SupportMapFragment when it is attached to / detached from its activity. */
    void attach(Context context) {
        this.context = context.getApplicationContext();
        if (myLocationEnabled) {
            startLocationUpdates();
        }
    }

    void detach() {
        stopLocationUpdates();
        context = null;
    }

    private void startLocationUpdates() {
        if (context == null || !locationListeners.isEmpty()) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        for (String provider : locationManager.getAllProviders()) {
            // The passive provider repeats other providers' fixes, so it is left out.
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (myLocationEnabled && onMyLocationChangeListener != null) {
                        onMyLocationChangeListener.onMyLocationChange(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                locationListeners.add(listener);
            } catch (SecurityException e) {
                // No location permission: the my-location layer stays without fixes.
            } catch (IllegalArgumentException e) {
                // The provider went away between listing and requesting.
            }
        }
    }

    private void stopLocationUpdates() {
        if (context != null && !locationListeners.isEmpty()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (LocationListener listener : locationListeners) {
                locationManager.removeUpdates(listener);
            }
        }
        locationListeners.clear();
    }
}
