/*
 * Holds one GPS reading: position, track, speed, magnetic variation, two altitudes and wind, each
 * with its own validity booleans.
 */
package com.jalsadex.dulink;

public class GPSCompositeData {
    public boolean dead;
    public boolean valid;
    public float latitude;
    public float longitude;
    public float track;
    public float speed;
    public float mag_var;
    public float gps_altitude_msl;
    public float gps_altitude_geoid;
    public float wind_speed;
    public float wind_direction;
    public boolean wind_valid;
    public boolean gps_altitude_valid;
}
