/*
 * Holds one flight plan's summary: a text id, origin and destination coordinates as floats, a
 * numeric key, a comment, a length, and a date kept as a string. Callers fill it through the
 * setters and read it through the getters, and make_copy builds a separate instance from another
 * one.
 */
package com.jalsadex.remote;

public class FltPlanDirectory
{
    private String id;
    private float origin_lat;
    private float origin_lon;
    private float dest_lat;
    private float dest_lon;

    private long key;

    private String comment;
    private float length;
    private String date;

    FltPlanDirectory dummy;


    /**
     * Returns a new instance that carries every field of source except dummy, which stays null in
     * the copy. The receiver's own fields are never read, so any instance can copy any other. The
     * three strings are shared by reference, which does no harm because String is immutable.
     */
    public FltPlanDirectory make_copy(FltPlanDirectory source)
    {
        FltPlanDirectory copy=new FltPlanDirectory();

        copy.id=source.id;
        copy.origin_lat=source.origin_lat;
        copy.origin_lon=source.origin_lon;
        copy.dest_lat=source.dest_lat;
        copy.dest_lon=source.dest_lon;
        copy.key=source.key;

        copy.comment=source.comment;
        copy.length=source.length;
        copy.date=source.date;
        return copy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }


    public float getOrigLat() {
        return origin_lat;
    }

    public void setOrigLat(float origin_lat) {
        this.origin_lat = origin_lat;
    }

    public float getOrigLon() {
        return origin_lon;
    }

    public void setOrigLon(float origin_lon) {
        this.origin_lon = origin_lon;
    }

    public float getDestlat() {
        return dest_lat;
    }

    public void setDestLat(float dest_lat) {
        this.dest_lat = dest_lat;
    }

    public float getDestLon() {
        return dest_lon;
    }

    public void setDestLon(float dest_lon) {
        this.dest_lon = dest_lon;
    }


    public String getComment()
    {
        return comment;
    }
    public void setComment(String comment)
    {
        this.comment=comment;
    }
    public float getLength()
    {
        return length;
    }
    public void setLength(float length)
    {
        this.length=length;
    }

    public void setDate(String date)
    {
        this.date=date;
    }
    public String getDate()
    {
        return date;
    }

}
