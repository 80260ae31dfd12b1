package com.jalsadex.remote;

/**
 * One end of a runway from the nav database's runway_ends table. The two ends of a runway share
 * the airport identifier and the runway id. Positions and courses are in radians, distances in
 * feet.
 */
public class RunwayEnds
{
    private String icao_identifier;
    private int runwayid;
    private float lat;
    private float lon;
    private float lat_end;
    private float lon_end;
    /**
     * 1 when lat/lon already give the landing threshold; 0 (as read from runway_ends) when they
     * give the physical end of the runway, before any displaced threshold.
     */
    private short pos_lt;
    private int disp_threshold;
    private short landing_dist;
    private float true_course;

    public String getIcao_identifier() {
        return icao_identifier;
    }

    public void setIcao_identifier(String icao_identifier) {
        this.icao_identifier = icao_identifier;
    }

    public int getRunwayid() {
        return runwayid;
    }

    public void setRunwayid(int runwayid) {
        this.runwayid = runwayid;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public float getLat_end() {
        return lat_end;
    }

    public void setLat_end(float lat_end) {
        this.lat_end = lat_end;
    }

    public float getLon_end() {
        return lon_end;
    }

    public void setLon_end(float lon_end) {
        this.lon_end = lon_end;
    }

    public short getPos_lt() {
        return pos_lt;
    }

    public int getDisp_threshold() {
        return disp_threshold;
    }

    public void setDisp_threshold(int disp_threshold) {
        this.disp_threshold = disp_threshold;
    }

    public void setLanding_dist(short landing_dist) {
        this.landing_dist = landing_dist;
    }

    public void setTrue_course(float true_course) {
        this.true_course = true_course;
    }

}
