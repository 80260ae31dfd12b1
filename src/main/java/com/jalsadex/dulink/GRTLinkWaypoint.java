package com.jalsadex.dulink;

public class GRTLinkWaypoint {
    /**
     * A received id is always 5 chars and keeps the sender's NUL padding; getIdentifier drops it.
     */
    String id = "";
    /**
     * Raw signed 32-bit angles, pi/2^31 radians per unit, as sent in waypoint packets.
     */
    int latitude;
    int longitude;

    public GRTLinkWaypoint() {
    }

    public GRTLinkWaypoint(String id) {
        this.id = id;
    }

    /**
     * +pi longitude rounds to 2^31, which wraps to -pi: the same meridian.
     */
    public void setCoordinatesFromRadians(float lat, float lon) {
        latitude = (int)Math.round(lat * (2147483648.0 / Math.PI));
        longitude = (int)Math.round(lon * (2147483648.0 / Math.PI));
    }

    public String getIdentifier() {
        int end = id.indexOf('\0');
        return end < 0 ? id : id.substring(0, end);
    }

    public float getLatitude() {
        return latitude * 1.4629181e-09f;
    }

    public float getLongitude() {
        return longitude * 1.4629181e-09f;
    }
}
