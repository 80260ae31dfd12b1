package com.jalsadex.remote;

/**
 * One waypoint of a flight plan or a search result. Positions and bearings are in radians,
 * distances in feet. Type 0 is unknown, 1 airport, 2 navaid, 3 fix and 200 the end of route.
 */
public class WptDetails
{
    /**
     * Types below this value are lateral waypoints that can be flown to; types above it, such as
     * the end-of-route marker (200), are not.
     */
    public static final int LAST_LATERAL_TYPE = 100;

    private String id;
    private String name;
    private String city;
    private float lat;
    private float lon;
    private float alt;
    private int type;
    private int key;

    private double distance_from_previous;
    private float bearing;
    private double distance_in_flight_plan;


    /**
     * Returns an independent copy of this waypoint. Strings are shared, since they cannot change.
     */
    public WptDetails make_copy()
    {
        WptDetails copy=new WptDetails();

        copy.id=id;
        copy.name=name;
        copy.city=city;
        copy.lat=lat;
        copy.lon=lon;
        copy.alt=alt;
        copy.type=type;
        copy.key=key;
        copy.distance_from_previous=distance_from_previous;
        copy.bearing=bearing;
        copy.distance_in_flight_plan=distance_in_flight_plan;
        return copy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public float getAlt() {
        return alt;
    }

    public void setAlt(float alt) {
        this.alt = alt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * For airports the nav database's dbid; for navaids and fixes the row position of the search;
     * -1 for a waypoint that is not in the nav database.
     */
    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public double get_distance_from_previous()
    {
        return distance_from_previous;
    }
    public void set_distance_from_previous(double distance_from_previous)
    {
        this.distance_from_previous=distance_from_previous;
    }

    /**
     * Magnetic bearing from the previous waypoint (or the aircraft), in radians.
     */
    public float get_bearing()
    {
        return bearing;
    }
    public void set_bearing(float bearing)
    {
        this.bearing=bearing;
    }

    /**
     * Distance still to fly along the plan to this waypoint.
     */
    public double get_distance_in_flight_plan()
    {
        return distance_in_flight_plan;
    }
    public void set_distance_in_flight_plan(double distance_in_flight_plan)
    {
        this.distance_in_flight_plan=distance_in_flight_plan;
    }

}
