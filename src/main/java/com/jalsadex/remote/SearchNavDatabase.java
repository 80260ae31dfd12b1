package com.jalsadex.remote;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Static searches of the nav database, for callers without the activity such as ARView's
 * background runway search. They run the same queries as JalsaDex.search_navdatabases, show no
 * Toasts and return what was found when the database is not ready.
 */
public class SearchNavDatabase
{
    /**
     * Airports matching query. With decode_state 0 the identifier is a prefix and, when the radius
     * is above 0, the result is limited to a box of that radius (radians) around cur_lat/cur_lon;
     * any other decode_state matches the whole identifier. The list is sorted by distance from
     * cur_lat/cur_lon. Its one caller asks for airports alone, so navaids, fixes and their radii
     * are not searched.
     */
    public static ArrayList<WptDetails> search(String query, double cur_lat, double cur_lon,
            boolean airports, boolean navaids, boolean fixes, double airports_NM, double navaids_NM, double fixes_NM, short decode_state)
    {
        ArrayList<WptDetails> adrs = new ArrayList<WptDetails>();
        SQLiteDatabase db;
        try {
            db = JalsaDex.ndb_helper.getReadableDatabase();
        } catch (Exception e) {
            return adrs;
        }

        try {
            if (airports) {
                Cursor cursor = query(db, "airports", new String[] {"identifier", "lat", "lon", "elevation", "type", "name", "location", "dbid"},
                        query, cur_lat, cur_lon, airports_NM, decode_state);
                while (cursor.moveToNext()) {
                    WptDetails w = new WptDetails();
                    w.setId(cursor.getString(0));
                    w.setLat(cursor.getFloat(1));
                    w.setLon(cursor.getFloat(2));
                    w.setAlt(cursor.getInt(3));
                    w.setName(cursor.getString(5));
                    w.setCity(cursor.getString(6));
                    w.setType(1);
                    w.setKey(Integer.valueOf(cursor.getString(7)));
                    adrs.add(w);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // the database is missing or not complete yet: keep what was found
        }
        try {
            db.close();
        } catch (Exception e) {
            // already closed
        }

        final float lat = (float) cur_lat;
        final float lon = (float) cur_lon;
        Collections.sort(adrs, (a, b) -> Float.compare(JalsaDex.distance(a.getLat(), a.getLon(), lat, lon),
                JalsaDex.distance(b.getLat(), b.getLon(), lat, lon)));
        return adrs;
    }

    /**
     * Queries one table by identifier, within radius (radians) of the position when decode_state
     * is 0 and radius is above 0.
     */
    private static Cursor query(SQLiteDatabase db, String table, String[] columns, String query,
            double cur_lat, double cur_lon, double radius, short decode_state)
    {
        String where = "identifier LIKE ?";
        String[] args;
        if (decode_state == 0) {
            if (radius > 0) {
                double lon_radius = radius / Math.cos(cur_lat);
                where += " AND lat < CAST(? AS REAL) AND lat > CAST(? AS REAL) AND lon < CAST(? AS REAL) AND lon > CAST(? AS REAL)";
                args = new String[] {query + "%", Double.toString(cur_lat + radius), Double.toString(cur_lat - radius),
                        Double.toString(cur_lon + lon_radius), Double.toString(cur_lon - lon_radius)};
            } else {
                args = new String[] {query + "%"};
            }
        } else {
            args = new String[] {query};
        }
        return db.query(table, columns, where, args, null, null, null, null);
    }

    /**
     * The runway ends of the given airports (their keys are the airports' dbid), each carrying
     * its airport's identifier. Empty when the database is not ready.
     */
    public static ArrayList<RunwayEnds> FindRunways(ArrayList<WptDetails> airports)
    {
        ArrayList<RunwayEnds> runways = new ArrayList<RunwayEnds>();
        SQLiteDatabase db;
        try {
            db = JalsaDex.ndb_helper.getReadableDatabase();
        } catch (Exception e) {
            return runways;
        }
        try {
            for (WptDetails airport : airports) {
                Cursor cursor = db.query("runway_ends", new String[] {"runway", "lat", "lon", "disp_threshold"},
                        "airport LIKE ?", new String[] {Integer.toString(airport.getKey())}, null, null, null, null);
                while (cursor.moveToNext()) {
                    RunwayEnds end = new RunwayEnds();
                    end.setIcao_identifier(airport.getId());
                    end.setRunwayid(cursor.getInt(0));
                    end.setLat(cursor.getFloat(1));
                    end.setLon(cursor.getFloat(2));
                    end.setDisp_threshold(cursor.getInt(3));
                    runways.add(end);
                }
                cursor.close();
            }
        } catch (Exception e) {
            runways.clear();
        }
        try {
            db.close();
        } catch (Exception e) {
            // already closed
        }
        return runways;
    }

}
