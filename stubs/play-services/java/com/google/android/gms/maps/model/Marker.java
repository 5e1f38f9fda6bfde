// Stand-in for Google Play services (play-services-maps): com.google.android.gms.maps.model.Marker.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;

    /** Made by GoogleMap.addMarker, which gives each marker of its map its own id ("m0", "m1", ...). */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The placeholder map draws nothing, so there is no info window to show. */
    public void showInfoWindow() {
    }
}
