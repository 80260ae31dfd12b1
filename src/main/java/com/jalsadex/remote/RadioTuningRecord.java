/*
 * Plain holder with getters and setters and a copy method. It does no unit conversion or
 * validation, so every value is stored and returned exactly as set.
 */
package com.jalsadex.remote;

/**
 * One radio frequency entry: the station's id, name, city and description, its position in
 * radians (0,0 when unknown), its type code, the frequency in MHz, a sort order and a "used" flag.
 */
public class RadioTuningRecord
{
    private String id;
    private String name;
    private String city;
    private String description;
    private float lat;
    private float lon;
    private int type;
    private float frequency;
    private short sort_order;
    private boolean use;


    /**
     * Returns an independent copy of this record.
     */
    public RadioTuningRecord make_copy()
    {
        // The copy shares the String objects, which cannot change, and takes the primitive fields
        // by value, so setting any field on one record leaves the other unchanged.
        RadioTuningRecord copy=new RadioTuningRecord();

        copy.id=id;
        copy.name=name;
        copy.city=city;
        copy.description=description;
        copy.lat=lat;
        copy.lon=lon;
        copy.type=type;
        copy.frequency=frequency;
        copy.sort_order=sort_order;
        copy.use=use;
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

    public String get_description() {
        return description;
    }

    public void set_description(String description) {
        this.description = description;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Callers turn this into kHz by multiplying by 1000 and rounding; for example, 121.5 MHz
     * becomes 121500.
     */
    public float get_frequency() {
        return frequency;
    }

    /**
     * Any float is accepted. AircraftRadioUpdater treats two frequencies closer than 0.001 MHz as
     * the same station.
     */
    public void set_frequency(float frequency) {
        this.frequency = frequency;
    }

    public short get_sort_order() {
        return sort_order;
    }

    public void set_sort_order(short sort_order) {
        this.sort_order = sort_order;
    }

    public boolean get_use() {
        return use;
    }

    public void set_use(boolean use) {
        this.use = use;
    }

}
