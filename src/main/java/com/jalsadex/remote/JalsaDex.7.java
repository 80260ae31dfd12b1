package com.jalsadex.remote;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity that receives flight plan, GPS, NAV/COM, engine, sensor and Bluetooth callbacks. It
 * also runs radio tuning and navigation database searches. Tuning state is static, so every
 * instance shares it.
 */
public class JalsaDex extends Activity implements FlightPlanReceiver,
        GPSCompositeReceiver, NAVCOMStateReceiver, EngineCompositeReceiver, SensorEventListener, BluetoothStatusReceiver {

    static DatabaseHelperNDB ndb_helper;

    static public boolean efis_connection_valid;

    public static double NM_TO_RAD;
    // navaid and fix type relationship to corresponding string
    static public String NAVAID_TYPE_STRING[];
    static public String FIXES_TYPE_STRING[];
    static public String COM_RADIO_TYPE[];
    public static RadioTuningRecord rt_android_standby_tuned_display;
    /**
     * Holds the previous standby entry for each radio, indexed by rt_selected_radio. A null entry
     * means nothing has been saved yet.
     */
    public static RadioTuningRecord rt_saved_android_standby_tuned_display[];
    public static RadioTuningRecord aircraft_radio[][];
    public static int rt_volume[];
    public static int rt_maxVolume[];  // max volume is 0 if radio does not support volume
    public static AircraftRadioCommand aircraft_radio_command;
    static public short rt_scratchpad_position;
    public static float GPS_position_lat;
    public static float GPS_position_lon;
    public static String rt_frequency_string;
    /**
     * Values below 2 are treated as COM radios throughout, and the rest as NAV radios.
     */
    static public short rt_selected_radio;
    /**
     * The COM and NAV scratchpad strings are kept apart so that switching radios restores the
     * string for that band.
     */
    public static String rt_com_frequency_string;
    public static String rt_nav_frequency_string;

    // search frequencies database for nearby stations matching requested frequency
    // if multiple entries are returned, will need to do manual user selection
    public void rt_useScratchpadFrequency(View v, TextView rad_display) {
        int radio_association;
        DecimalFormat frequency_format = new DecimalFormat("000.000");
        ArrayList<RadioTuningRecord> database_frequency_matches = new ArrayList<>();
        Float selected_frequency = Float.parseFloat(rt_frequency_string);

        // Handles retrieving a prior scratchpad choice OR preventing a double entry
        boolean b;
        // The scratchpad counts as already in use when it equals this radio's saved frequency to
        // within 0.001 MHz.
        if (!(null == rt_saved_android_standby_tuned_display[rt_selected_radio])) {
            // Check to see if the scratchpad frequency is already in use
            b = (Math.abs(selected_frequency - rt_saved_android_standby_tuned_display[rt_selected_radio].get_frequency()) < 0.001);
        } else {
            // nothing saved yet for this radio
            b = false;
        }

        // Swap the displayed standby and the saved entry, so entering the same frequency again
        // toggles back to the previous one.
        if (b) {
            rt_frequency_string = frequency_format.format(rt_android_standby_tuned_display.get_frequency());

            // Setup scratchpad for return to last frequency
            RadioTuningRecord currentRadio = new RadioTuningRecord();
            // currentRadio aliases the old display. Each slot gets its own copy, so the two never
            // share an object.
            currentRadio = rt_android_standby_tuned_display;
            rt_android_standby_tuned_display = rt_saved_android_standby_tuned_display[rt_selected_radio].make_copy();
            rt_saved_android_standby_tuned_display[rt_selected_radio] = currentRadio.make_copy();
        } else {
            // set default frequencies
            rt_saved_android_standby_tuned_display[rt_selected_radio] = rt_android_standby_tuned_display.make_copy();
            // A saved frequency of 0 is replaced by the start of the band: 118 for radios 0 and 1
            // (COM) and 108 for the others (NAV).
            if (rt_saved_android_standby_tuned_display[rt_selected_radio].get_frequency() == 0) {
                if (rt_selected_radio < 2) {
                    rt_saved_android_standby_tuned_display[rt_selected_radio].set_frequency(118);
                } else {
                    rt_saved_android_standby_tuned_display[rt_selected_radio].set_frequency(108);
                }
            }

            // set up display
            rt_android_standby_tuned_display = new RadioTuningRecord();
            rt_android_standby_tuned_display.set_frequency(selected_frequency);
            rt_android_standby_tuned_display.set_description("");
            rt_android_standby_tuned_display.setId("");
            rt_android_standby_tuned_display.setCity("");
            rt_android_standby_tuned_display.setType(22); // un-set all these fields

            // if scratchpad value already set then don't search database
            if (rt_selected_radio < 2) {
                radio_association = 0;
            } else {
                radio_association = 3;
            }
            database_frequency_matches = rt_search_frequencies(radio_association, selected_frequency);
            // Fields are filled from the database only for a single match. Otherwise the standby
            // shows the bare frequency with the fields cleared above.
            if (database_frequency_matches.size() == 1) {
                rt_android_standby_tuned_display = database_frequency_matches.get(0).make_copy();
            }
        }
        // Slot 1 of the selected radio gets its own copy of the new standby entry.
        aircraft_radio[rt_selected_radio][1] = rt_android_standby_tuned_display.make_copy();
        radio_tuning_update_radio_display();
        // Reset the scratchpad entry position for the next frequency.
        rt_scratchpad_position = 1;
        aircraft_radio_command.setStandbyFrequency(rt_android_standby_tuned_display);
        // The scratchpad is reloaded with the saved frequency, so the next entry starts from it.
        rt_frequency_string = frequency_format.format(rt_saved_android_standby_tuned_display[rt_selected_radio].get_frequency());
        if (rt_selected_radio < 2) {
            // A value below 100 MHz formats with a leading "0", for example 99.5 gives "099.500".
            // It is replaced by the band start.
            if (!rt_frequency_string.substring(0, 1).contentEquals("1")) {
                rt_frequency_string = "118.000";
            }
        } else {
            if (!rt_frequency_string.substring(0, 1).contentEquals("1")) {
                rt_frequency_string = "108.000";
            }
        }
        rad_display.setText(rt_format_frequency(rt_frequency_string));
    }

    // format volume text in the volume button
    public void rt_updateVolumeButton(Button v) {
        if (efis_connection_valid) {
            String amount = "";
            int amountLen = 0;
            int len = 0;
            // A radio with no volume support leaves amount empty, so every span below has zero
            // length. Volume 7 gives "7\nVOL", with amountLen 1 and len 5.
            if (rt_maxVolume[rt_selected_radio] > 0) {
                amount = (new DecimalFormat("0")).format(rt_volume[rt_selected_radio]);
                amountLen = amount.length();
                amount += "\nVOL";
                len = amount.length();
            }
            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append(amount);
            span.setSpan(new ForegroundColorSpan(0xFF000000), 0, len,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan((int) (scale_font(35))), 0, amountLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, amountLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan((int) (scale_font(20, (float) 0.66))), amountLen, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), amountLen, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            v.setText(span);
            v.setGravity(Gravity.CENTER);

        } else {
            // Alpha 0 hides the text while there is no EFIS connection.
            v.setTextColor(0x00000000);
        }
    }

    // used for saving current frequency scratchpad string
    public void save_scratchpad() {
        // A null scratchpad is not stored, so the last string for that band is kept.
        if (rt_frequency_string != null) {
            if (rt_selected_radio < 2) {
                rt_com_frequency_string = rt_frequency_string;
            } else {
                rt_nav_frequency_string = rt_frequency_string;
            }
        }
    }

    // used for restoring frequency scratchpad string based on current radio.
    public void restore_scratchpad() {
        if (rt_selected_radio < 2) {
            // This stays null until save_scratchpad has run for the band.
            rt_frequency_string = rt_com_frequency_string;
        } else {
            rt_frequency_string = rt_nav_frequency_string;
        }
    }

    // search the database for nearby stations; 'radio' selects the kind of search,
    // searches 0 and 3 match 'frequency'
    public static ArrayList<RadioTuningRecord> rt_search_frequencies(int radio, float frequency) {
        ArrayList<RadioTuningRecord> adrs = new ArrayList<RadioTuningRecord>();
        String latlow, lathigh, lonlow, lonhigh, freqhigh, freqlow;
        double dist;
        // calculate bounding box for search
        dist = NM_TO_RAD * 100;
        lathigh = (new DecimalFormat("#0.0000000")).format(GPS_position_lat + dist); // Increasing Lat as North
        latlow = (new DecimalFormat("#0.0000000")).format(GPS_position_lat - dist); //and Decreasing Lat is South
        lonhigh = (new DecimalFormat("#0.0000000")).format(GPS_position_lon +
                (dist / Math.cos(GPS_position_lat)));
        lonlow = (new DecimalFormat("#0.0000000")).format(GPS_position_lon -
                (dist / Math.cos(GPS_position_lat))); // East is positive
        // The names run opposite to their values: freqlow is the upper bound and freqhigh the
        // lower one. The query tests "frequency > freqhigh AND frequency < freqlow", so 118.7
        // gives the open window 118.6990 to 118.7010.
        freqlow = (new DecimalFormat("#0.0000")).format(frequency + .001);  // plus or minus 1KHz from target freq is match
        freqhigh = (new DecimalFormat("#0.0000")).format(frequency - .001);
        // open database and do search
        SQLiteDatabase db;
        try {
            // If the helper cannot open the database, an empty list is returned.
            db = ndb_helper.getReadableDatabase();
        } catch (Exception e) {
            return adrs;
        }
        Cursor cursor = null;
        try {
            // Any other radio value leaves cursor null. The NullPointerException on moveToNext is
            // caught below, and an empty list is returned.
            switch (radio) {
                case 0:
                    // airport coms with the frequency, restricted by lat & long
                    cursor = db.rawQuery("SELECT * FROM airports t1 INNER JOIN airport_coms t2 ON t1.dbid = t2.airport" +
                            " WHERE t1.lat > " + latlow + " AND t1.lat < " + lathigh +
                            " AND t1.lon > " + lonlow + " AND t1.lon < " + lonhigh +
                            " AND t2.frequency > " + freqhigh + " AND t2.frequency < " + freqlow, null);
                    break;
                case 1:
                    // airport coms of types 11, 12, 13, 17 and 18, restricted by lat & long
                    cursor = db.rawQuery("SELECT * FROM airports t1 INNER JOIN airport_coms t2 ON t1.dbid = t2.airport" +
                            " WHERE t1.lat > " + latlow + " AND t1.lat < " + lathigh +
                            " AND t1.lon > " + lonlow + " AND t1.lon < " + lonhigh +
                            " AND ( t2.type = 11 OR t2.type = 12 OR t2.type = 13 OR t2.type = 17 OR t2.type = 18)", null);
                    break;
                case 2:
                    // airport coms of types 1, 2 and 4, restricted by lat & long
                    cursor = db.rawQuery("SELECT * FROM airports t1 INNER JOIN airport_coms t2 ON t1.dbid = t2.airport" +
                            " WHERE t1.lat > " + latlow + " AND t1.lat < " + lathigh +
                            " AND t1.lon > " + lonlow + " AND t1.lon < " + lonhigh +
                            " AND (t2.type = 1 OR t2.type = 2 OR t2.type = 4)", null);
                    break;
                case 3:
                    // navaids with the frequency, restricted by lat & long
                    cursor = db.rawQuery("SELECT * FROM navaids" +
                            " WHERE lat > " + latlow + " AND lat < " + lathigh +
                            " AND lon > " + lonlow + " AND lon < " + lonhigh +
                            " AND frequency > " + freqhigh + " AND frequency < " + freqlow, null);
                    break;
            }
            // These column indexes depend on the column order of SELECT * over airports joined to
            // airport_coms. A schema change in either table shifts them.
            if (radio != 3) {
                while (cursor.moveToNext()) {
                    RadioTuningRecord rtr = new RadioTuningRecord();
                    rtr.setId(cursor.getString(1));
                    rtr.setLat(cursor.getFloat(2));
                    rtr.setLon(cursor.getFloat(3));
                    rtr.set_use(false);
                    rtr.setName(cursor.getString(6));
                    rtr.set_frequency(cursor.getFloat(11));
                    rtr.set_description(cursor.getString(7));
                    rtr.setType(cursor.getInt(9));
                    // The com type is used directly as an index into COM_RADIO_TYPE, so every
                    // stored type must be in range.
                    rtr.setCity(COM_RADIO_TYPE[rtr.getType()]);
                    adrs.add(rtr);
                }
            } else {
                while (cursor.moveToNext()) {
                    RadioTuningRecord rtr = new RadioTuningRecord();
                    rtr.setId(cursor.getString(1));
                    rtr.setLat(cursor.getFloat(2));
                    rtr.setLon(cursor.getFloat(3));
                    rtr.set_use(false);
                    rtr.setName(NAVAID_TYPE_STRING[cursor.getInt(4)]);
                    rtr.set_frequency(cursor.getFloat(5));
                    rtr.set_description("");
                    rtr.setType(2);
                    rtr.setCity("VOR");
                    adrs.add(rtr);
                }
            }
            cursor.close();
        } catch (Throwable e) {
            // close the database; a failed search returns what was found so far
            try {
                db.close();
                // Rethrowing here sends runtime exceptions, and any failure of close itself, to
                // the return below. An Error still reaches the caller after the database is
                // closed.
                throw e;
            } catch (Exception closeError) {
                return adrs;
            }
        }
        try {
            db.close();

            // every match belongs to the same station - drop one of the entries
            if (adrs.size() > 0 && radio == 0) {
                String stationId = adrs.get(0).getId();

                int index = 1;
                while (index < adrs.size() && adrs.get(index).getId().contentEquals(stationId)) {
                    index++;
                }
                if (index >= adrs.size()) {
                    if (adrs.size() > 1 && adrs.get(0).getType() == 5) {
                        adrs.remove(0);
                    } else {
                        adrs.remove(1);
                    }
                }
            }

        } catch (Exception e) {
            return adrs;
        }

        // Specify the criteria by which to sort the Objects
        RT_distance_comparator sort = new RT_distance_comparator();
        // Sort the Array using the specified criteria
        Collections.sort(adrs, sort);
        return adrs;
    }

    // Perform a dynamic search of the navigation database for airports, NAVAIDS, and Fixes
    // based on the current "query"
    public ArrayList<WptDetails> search_navdatabases(String query, double cur_lat, double cur_lon,
                                                     boolean airports, boolean navaids, boolean fixes, double airports_NM, double navaids_NM, double fixes_NM, short decode_state) {
        ArrayList<WptDetails> adrs;
        adrs = new ArrayList<WptDetails>();
        adrs.clear();
        SQLiteDatabase db;
        Cursor cursor;
        try {
            // If the database cannot be opened yet, the user is told and an empty list is
            // returned.
            db = ndb_helper.getReadableDatabase();
        } catch (Exception e) {
            Toast.makeText(getApplication(), "Waiting for Navigation Database", Toast.LENGTH_LONG)
                    .show();
            return adrs;
        }


        // These columns are used for airports. SELECT is reassigned before the navaid and fix
        // queries, whose column indexes follow their own arrays.
        String[] SELECT = {new String("identifier"), new String("lat"),
                new String("lon"), new String("elevation"),
                new String("type"), new String("name"),
                new String("location"), new String("dbid")};
        String WHERE;
        String[] selectionArgs;
        try {
            if (airports) {
                String latlow, lathigh, lonlow, lonhigh;

                // state 0 matches identifiers starting with the query
                if (decode_state == 0) {
                    if (airports_NM > 0) {
                        // Here latlow is the upper bound and lathigh the lower one, and likewise
                        // for lon. The WHERE clause compares with "<" and ">" to match, so it
                        // still selects the box around the position. airports_NM is added straight
                        // to cur_lat, so it must be in the same unit as the position.
                        latlow = (new DecimalFormat("#0.0000000")).format(cur_lat + airports_NM);
                        lathigh = (new DecimalFormat("#0.0000000")).format(cur_lat - airports_NM);
                        lonlow = (new DecimalFormat("#0.0000000")).format(cur_lon + (airports_NM / Math.cos(cur_lat)));
                        lonhigh = (new DecimalFormat("#0.0000000")).format(cur_lon - (airports_NM / Math.cos(cur_lat)));
                        WHERE = "identifier LIKE ?" + " AND " +
                                "lat < " + latlow + " AND " +
                                "lat >" + lathigh + " AND " +
                                "lon < " + lonlow + " AND " +
                                "lon > " + lonhigh;
                    } else {
                        WHERE = "identifier LIKE ?";
                    }

                    // State 0 is a prefix match. Other states match the whole identifier, though
                    // "%" or "_" in the query still act as wildcards. SQLite LIKE ignores ASCII
                    // case.
                    selectionArgs = new String[]{query + "%"};
                } else {
                    selectionArgs = new String[]{query};
                    WHERE = "identifier LIKE ?";
                }
                cursor = db.query("airports", SELECT, WHERE, selectionArgs, null, null, null, null);
                while (cursor.moveToNext()) {
                    adrs.add(load_wptdetails(cursor));
                }
                cursor.close();
            }

            if (navaids) {
                String latlow, lathigh, lonlow, lonhigh;

                if (decode_state == 0) {
                    if (navaids_NM > 0) {
                        latlow = (new DecimalFormat("#0.0000000")).format(cur_lat + navaids_NM);
                        lathigh = (new DecimalFormat("#0.0000000")).format(cur_lat - navaids_NM);
                        lonlow = (new DecimalFormat("#0.0000000")).format(cur_lon + (navaids_NM / Math.cos(cur_lat)));
                        lonhigh = (new DecimalFormat("#0.0000000")).format(cur_lon - (navaids_NM / Math.cos(cur_lat)));
                        WHERE = "identifier LIKE ?" + " AND " +
                                "lat < " + latlow + " AND " +
                                "lat >" + lathigh + " AND " +
                                "lon < " + lonlow + " AND " +
                                "lon > " + lonhigh;
                    } else {
                        WHERE = "identifier LIKE ?";
                    }
                    selectionArgs = new String[]{query + "%"};
                } else {
                    selectionArgs = new String[]{query};
                    WHERE = "identifier LIKE ?";
                }
                SELECT = new String[]{new String("identifier"),
                        new String("lat"), new String("lon"),
                        new String("type"), new String("frequency")};
                cursor = db.query("navaids", SELECT, WHERE, selectionArgs, null, null, null, null);
                while (cursor.moveToNext()) {
                    WptDetails w = new WptDetails();
                    w.setId(cursor.getString(0));
                    w.setLat(cursor.getFloat(1));
                    w.setLon(cursor.getFloat(2));
                    w.setName(NAVAID_TYPE_STRING[cursor.getInt(3)]);
                    // For example 116.8 is shown as "116.8 MHz".
                    w.setCity(String.valueOf(cursor.getFloat(4)) + " MHz");
                    w.setType(2);                   // type navaid
                    // The key is the row position within this table's own result, so keys repeat
                    // across airports, navaids and fixes.
                    w.setKey(cursor.getPosition());
                    adrs.add(w);
                }
                cursor.close();
            }

            if (fixes) {
                String latlow, lathigh, lonlow, lonhigh;

                if (decode_state == 0) {
                    if (fixes_NM > 0) {
                        latlow = (new DecimalFormat("#0.0000000")).format(cur_lat + fixes_NM);
                        lathigh = (new DecimalFormat("#0.0000000")).format(cur_lat - fixes_NM);
                        lonlow = (new DecimalFormat("#0.0000000")).format(cur_lon + (fixes_NM / Math.cos(cur_lat)));
                        lonhigh = (new DecimalFormat("#0.0000000")).format(cur_lon - (fixes_NM / Math.cos(cur_lat)));
                        WHERE = "identifier LIKE ?" + " AND " +
                                "lat < " + latlow + " AND " +
                                "lat >" + lathigh + " AND " +
                                "lon < " + lonlow + " AND " +
                                "lon > " + lonhigh;
                    } else {
                        WHERE = "identifier LIKE ?";
                    }
                    selectionArgs = new String[]{query + "%"};
                } else {
                    selectionArgs = new String[]{query};
                    WHERE = "identifier LIKE ?";
                }
                SELECT = new String[]{new String("identifier"),
                        new String("lat"), new String("lon"),
                        new String("low"), new String("high"),
                        new String("rnav"), new String("terminal"),
                        new String("offroute"), new String("named"),
                        new String("type")};
                cursor = db.query("fixes", SELECT, WHERE, selectionArgs, null, null, null, null);
                while (cursor.moveToNext()) {
                    WptDetails w = new WptDetails();
                    w.setId(cursor.getString(0));
                    w.setLat(cursor.getFloat(1));
                    w.setLon(cursor.getFloat(2));
                    int _typ = cursor.getInt(9);
                    // Only types 0 to 9 get a name; any other type leaves the name unset.
                    if (_typ > -1 && _typ < 10) {
                        w.setName(FIXES_TYPE_STRING[cursor.getInt(9)]);
                    }

                    String tmp = "";
                    if (cursor.getString(3).equals("1")) {
                        tmp += "Low ";
                    }
                    if (cursor.getString(4).equals("1")) {
                        tmp += "High ";
                    }
                    if (cursor.getString(5).equals("1")) {
                        tmp += "RNAV ";
                    }
                    if (cursor.getString(6).equals("1")) {
                        tmp += "Terminal ";
                    }
                    if (cursor.getString(7).equals("1")) {
                        tmp += "Offroute ";
                    }

                    // Type 1, 2 or 3 adds a label after the flags. Low, RNAV and type 2 give "Low
                    // RNAV VFR Fix".
                    if (cursor.getString(9).equals("1")) {
                        tmp += "NDB ";
                    } else if (cursor.getString(9).equals("2")) {
                        tmp += "VFR ";
                    } else if (cursor.getString(9).equals("3")) {
                        tmp += "Intsection ";
                    }

                    w.setCity(tmp + "Fix");
                    w.setType(3);
                    w.setKey(cursor.getPosition());
                    adrs.add(w);
                }
                cursor.close();
            }
        } catch (Throwable e) {
            // close the database; a failed search reports the database as not ready
            try {
                db.close();
                throw e;
            } catch (Exception closeError) {
                // reported below
            }
            // Any failure during the search is reported as the database not being ready. The
            // waypoints gathered before the failure are returned unsorted.
            Toast.makeText(getApplication(), "Waiting for Navigation Database", Toast.LENGTH_LONG)
                    .show();
            return adrs;
        }

        try {
            db.close();
            // Results are sorted only after the database has closed without error.
            distance_comparator sort = new distance_comparator();
            Collections.sort(adrs, sort);
            return adrs;
        } catch (Exception e) {
            Toast.makeText(getApplication(), "Waiting for Navigation Database", Toast.LENGTH_LONG)
                    .show();
            return adrs;
        }
    }

}
