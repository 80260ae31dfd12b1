package com.jalsadex.remote;

/**
 * A flight plan entry as received from the EFIS or read from a stored plan, before it is matched
 * against the nav database. Type 0 searches every database, 1/2/3 airports, navaids or fixes, and
 * 200 marks the end of route.
 */
public class SharedFltPlan
{
    private String id;
    private float lat;
    private float lon;
    private short type;
    private float alt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setAlt(float alt) {
        this.alt = alt;
    }

}
