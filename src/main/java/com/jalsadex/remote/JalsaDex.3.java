package com.jalsadex.remote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;

import com.jalsadex.dulink.BluetoothGRTLink;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.GRTLink;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class JalsaDex extends Activity implements
        FlightPlanReceiver,
        GPSCompositeReceiver,
        NAVCOMStateReceiver,
        EngineCompositeReceiver,
        SensorEventListener,
        BluetoothStatusReceiver {

    View v = null;

    public static boolean pitch_reference_symbol_small;
    public static boolean pitch_ladder_high_resolution;
    public static float pitch_offset;
    public static float background_scaling;
    public static short hud_line_width;
    public static short hud_line_color;
    public static boolean hud_time_to_waypoint_on;
    public static boolean hud_goto_waypoint_on;
    public static double rollFDThreshold;
    public static double pitchFDThreshold;

    public static boolean wideScreenMode = false;

    public static ArrayList<WptDetails> efis_waypoints;
    public static int current_goto;
    public static boolean leg_mode;
    public static boolean edit_waypoints;
    public static boolean efis_dimming_active;

    public static long composite_gps_data_time;
    public static long process_efis_flight_plan_time;
    public static double active_fp_length;
    static float list_ref_lat;
    static float list_ref_lon;

    public static long fd_mode;

    public static float DEG_TO_RAD = 0.017453292F;
    public static float GPS_position_lat;
    public static float GPS_position_lon;
    public static float EFIS_position_lat;
    public static float EFIS_position_lon;
    public static boolean GPS_position_valid;
    public static float ias_stall_fps;
    public static boolean gps_alt_approach_reference = false;
    public static double land_glide_angle;
    public static double landing_roll;
    public static double landing_margin;
    public static double dead_reckoning_lat;
    public static double dead_reckoning_lon;
    public static boolean show_runway;
    public static boolean show_runway_centerline;
    public static double FT_TO_NM = 0.00016457883330229652;
    public static double FT_TO_KM = 0.0003047999902464003;
    public static double FT_TO_SM = 0.0001893939393939394;
    public static boolean runway_display_disabled;

    public static double cruise_tas;
    public static double cruise_fuel_flow; // manually entered value.
    public static boolean fpm_drift_enabled = false;

    public static int selected_approach_ias = 0;

    public enum hits_mode_type {hits_on, hits_sap_only, hits_off}

    public static hits_mode_type hits_mode;

    public enum hud_mode_type {hud_mode_epson, hud_mode_hudly, hud_mode_pfd}

    public static hud_mode_type hud_mode;
    public static int hud_scale = 100;
    public static int hud_orientation = 0;
    public static double pitchFDSensitivity;
    public static double rollFDSensitivity;
    public static double movingFDSize;
    public static float hud_distortion_correction;
    public static boolean simulation_on = true;
    static double fuel_flow;
    static double filtered_fuel_flow;

    public static String system_distance_units_string;
    public static String system_velocity_units_string;
    public static String system_fuel_units_string;
    public static float system_feet_to_distance_units;
    public static double system_velocity_units_to_fps;
    public static double system_fps_to_velocity_units;

    public static boolean auto_boot = false;
    public static WptDetails default_location;
    public ArrayList<WptDetails> best_matches;
    public boolean screen_timeout_disabled;

    public static boolean[] aircraft_radio_valid;
    public static boolean[] rt_squelch;
    public static boolean[] rt_mute;
    public static int[] rt_maxVolume;
    public static int[] rt_maxSquelch;
    public static long rt_list_scrolled_time;
    public static long rt_volume_changed_time;
    public static long rt_radio_tuned_time;

    public static boolean checkedForBluetooth = false;

    public static MyView.MYVIEW_PAGES current_view;
    public static boolean force_next_database_check;

    private Handler mHandler;
    public ListView waypoint_list;
    public static ListView frequency_list;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the periodic task and detach every receiver, so GRTLink stops calling into this
        // destroyed activity.
        stopRepetingTask();
        GRTLink.setFlightPlanReceiver(null);
        GRTLink.setGPSCompositeReceiver(null);
        GRTLink.setEngineCompositeReceiver(null);
        GRTLink.setNAVCOMStateReceiver(null);
        BluetoothGRTLink.getInstance().put();
        // Reset so the next activity instance repeats the Bluetooth check.
        checkedForBluetooth = false;
    }

    public void process_engine_composite_data() {
        // Exponential smoothing with weight 0.05 on each new sample. A zero filter value is
        // treated as "not seeded" and takes the raw sample at once; e.g. filtered 10.0 with a new
        // sample of 20.0 gives 10.5. A zero flow sample leaves the filter at zero, so the next
        // non-zero sample reseeds it.
        if (filtered_fuel_flow == 0.0)
            filtered_fuel_flow = fuel_flow;
        else
            filtered_fuel_flow = 0.95 * filtered_fuel_flow + 0.05 * fuel_flow;
    }

    public void process_composite_radio_data() {
        switch (current_view) {
            case MYVIEW_RADIO_TUNING:

                // Hold off refreshing for 2000 ms after the last tune, so incoming radio state
                // does not redraw the display while the user is tuning.
                if (((System.currentTimeMillis() - rt_radio_tuned_time) > 2000)) {
                    radio_tuning_update_radio_display();
                }
                break;
            case MYVIEW_RADIO_VOLUME:

                // Same 2000 ms hold-off after a volume change.
                if (((System.currentTimeMillis() - rt_volume_changed_time) > 2000)) {
                    rt_volume_control();
                }
                break;
            default:
                break;
        }
    }

    public void process_composite_gps_data() {

        // Positions are in radians. The EFIS position follows GPS directly, and any dead reckoning
        // offset is cleared on each GPS update.
        EFIS_position_lat = GPS_position_lat;
        EFIS_position_lon = GPS_position_lon;
        dead_reckoning_lat = 0.0;
        dead_reckoning_lon = 0.0;


        switch (current_view) {
            case MYVIEW_PLAN:

                // elapsedRealtime is used here, so composite_gps_data_time must be stamped from
                // the same clock for the 850 ms test to hold. While waypoints are being edited,
                // the list is never recomputed.
                long current_time = SystemClock.elapsedRealtime();
                if ((((current_time - composite_gps_data_time) > 850)) && (edit_waypoints == false)) {
                    process_efis_flight_plan();
                    process_efis_flight_plan_time = current_time;
                }
                break;
            case MYVIEW_RADIO_TUNING:

                // The list is refreshed only after it has been left unscrolled for 5000 ms, so a
                // scroll in progress is not disturbed.
                if (((System.currentTimeMillis() - rt_list_scrolled_time) > 5000)) {
                    // The frequency list must carry a radioTuningListAdapter, or this cast throws.
                    radioTuningListAdapter apt = (radioTuningListAdapter) frequency_list.getAdapter();
                    apt.notifyDataSetChanged();
                }
                if (v != null) {
                    v.invalidate();
                }
                break;
            default:
                break;
        }
    }

    public void process_efis_flight_plan() {
        // Snapshot the reference position so every list entry is computed from the same point.
        list_ref_lat = GPS_position_lat;
        list_ref_lon = GPS_position_lon;

        active_fp_length = update_flight_plan(efis_waypoints, current_goto, leg_mode, list_ref_lat, list_ref_lon, GPS_position_valid);
        // The waypoint list must carry an ItemListBaseAdapter, or this cast throws.
        ItemListBaseAdapter apt = (ItemListBaseAdapter) waypoint_list.getAdapter();
        apt.notifyDataSetChanged();
    }

    /**
     * Loads all preferences into the static settings. Unguarded parseInt and parseFloat calls
     * throw NumberFormatException on a malformed stored string. A switch value outside its cases
     * keeps the previous setting, which is null or unset on the first run.
     */
    void get_settings() {
        boolean temp_bool;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // get current state of gps and system options
        best_matches = search_navdatabases(prefs.getString("home_id", "KGRR").toUpperCase(),
                0.0, 0.0, true, true, true, Math.PI, Math.PI, Math.PI, (short) 1);

        // With no match, default_location must already hold an object, because the fallback
        // mutates it rather than creating one.
        if (best_matches.size() > 0) {
            default_location = best_matches.get(0).make_copy();
        } else {
            default_location.setId("KGRR");
            // position in radians
            default_location.setLat(0.7484117F);
            default_location.setLon(-1.4926456F);
        }

        GPS_position_lat = default_location.getLat();
        GPS_position_lon = default_location.getLon();

        switch (Integer.parseInt(prefs.getString("pfd_hud_mode", "0"))) {
            case 0:
                hud_mode = hud_mode_type.hud_mode_epson;
                break;
            case 1:
                hud_mode = hud_mode_type.hud_mode_hudly;
                break;
            case 2:
                hud_mode = hud_mode_type.hud_mode_pfd;
                break;
        }

        switch (Integer.parseInt(prefs.getString("hits_mode", "0"))) {
            case 0:
                hits_mode = hits_mode_type.hits_on;
                break;
            case 1:
                hits_mode = hits_mode_type.hits_sap_only;
                break;
            case 2:
                hits_mode = hits_mode_type.hits_off;
                break;
        }

        temp_bool = prefs.getBoolean("gps_alt_approach", false);
        if (temp_bool == true) {
            gps_alt_approach_reference = true;
        } else {
            gps_alt_approach_reference = false;
        }

        temp_bool = prefs.getBoolean("efis_dimming_active", false);
        if (temp_bool == true) {
            efis_dimming_active = true;
        } else {
            efis_dimming_active = false;
        }

        temp_bool = prefs.getBoolean("widescreen_enabled", false);
        if (temp_bool == true) {
            wideScreenMode = true;
        } else {
            wideScreenMode = false;
        }

        temp_bool = prefs.getBoolean("show_id_of_waypoint", true);
        if (temp_bool == true) {
            hud_goto_waypoint_on = true;
        } else {
            hud_goto_waypoint_on = false;
        }

        temp_bool = prefs.getBoolean("show_time_to_waypoint", false);
        if (temp_bool == true) {
            hud_time_to_waypoint_on = true;
        } else {
            hud_time_to_waypoint_on = false;
        }

        temp_bool = false;
        temp_bool = prefs.getBoolean("inverted_projector", temp_bool);

        try {
            // inverted_projector gives the default when hud_orientation was never stored, and the
            // fallback when it fails to parse.
            hud_orientation = Integer.parseInt(prefs.getString("hud_orientation", Integer.toString(temp_bool ? 1 : 0)));
        } catch (Exception e) {
            hud_orientation = temp_bool ? 1 : 0;
        }

        try {
            hud_scale = Integer.parseInt(prefs.getString("hud_scale", "100"));
        } catch (Exception e) {
            hud_scale = 100;
        }
        // hud_scale is a percentage clamped to 25..100.
        if (hud_scale < 25) {
            hud_scale = 25;
        }
        if (hud_scale > 100) {
            hud_scale = 100;
        }

        hud_distortion_correction = Float.parseFloat(prefs.getString("hud_distortion_correction", "0"));
        land_glide_angle = Float.parseFloat(prefs.getString("power_off_glide_angle", "7.5"));
        landing_roll = Float.parseFloat(prefs.getString("landing_rollout_distance", "600"));
        landing_margin = Float.parseFloat(prefs.getString("landing_margin_distance", "400"));

        show_runway = prefs.getBoolean("show_runway", true);

        show_runway_centerline = prefs.getBoolean("show_runway_centerline", true);

        pitch_reference_symbol_small = prefs.getBoolean("pitch_ladder_reference_small", false);

        pitch_ladder_high_resolution = prefs.getBoolean("pitch_ladder_one_degree_resolution", false);
        background_scaling = Float.parseFloat(prefs.getString("background_scaling", "100.0"));
        pitch_offset = Float.parseFloat(prefs.getString("pitch_offset", "0.0"));
        // Parsed as float then truncated, so "9.7" gives a width of 9.
        hud_line_width = (short) (int) Float.parseFloat(prefs.getString("hud_line_width", "9"));
        hud_line_color = (short) (int) Float.parseFloat(prefs.getString("hud_line_color", "0.0"));

        float temp_float;
        switch (Integer.parseInt(prefs.getString("system_distance_units", "0"))) {
            case 0:
                system_distance_units_string = "nm";
                system_velocity_units_string = "Knots";
                system_feet_to_distance_units = (float) FT_TO_NM;
                break;
            case 1:
                system_distance_units_string = "mi";
                system_velocity_units_string = "MPH";
                system_feet_to_distance_units = (float) FT_TO_SM;
                break;
            case 2:
                system_distance_units_string = "km";
                system_velocity_units_string = "km/hr";
                system_feet_to_distance_units = (float) FT_TO_KM;
                break;
        }
        // Feet per second to display speed units: ft-to-distance times 3600 s/h. For nm,
        // 0.00016458 * 3600 = 0.5925 knots per ft/s, and the inverse is 1.688 ft/s per knot.
        system_fps_to_velocity_units = system_feet_to_distance_units * 3600.0;
        system_velocity_units_to_fps = 1.0 / system_fps_to_velocity_units;

        // Stall speed is entered in display units and stored in ft/s; 57 knots / 0.5925 = 96.2
        // ft/s.
        ias_stall_fps = (float) ((Float.parseFloat(prefs.getString("ias_stall_speed", "57"))) / system_fps_to_velocity_units);

        runway_display_disabled = prefs.getBoolean("disable_runway_remaining_display", false);
        try {
            // Float.parseFloat accepts a trailing "f", so the "125.0f" style defaults parse.
            temp_float = Float.parseFloat(prefs.getString("cruise_speed", "125.0f"));
            // Cruise speed is converted from display units to ft/s; 125 knots gives about 211
            // ft/s.
            cruise_tas = temp_float / (system_feet_to_distance_units * 3600.0);
        } catch (NumberFormatException e) {
            cruise_tas = 125.0;
        }

        temp_bool = prefs.getBoolean("fpm_drift_enabled", false);
        if (temp_bool == true) {
            fpm_drift_enabled = true;

        } else {
            fpm_drift_enabled = false;
        }

        try {
            // parseInt rejects decimals, so a stored "65.5" falls back to 0.
            selected_approach_ias = Integer.parseInt(prefs.getString("selected_approach_ias", "0"));
        } catch (NumberFormatException e) {
            selected_approach_ias = 0;
        }

        try {
            cruise_fuel_flow = Float.parseFloat(prefs.getString("cruise_fuel_flow", "8.0f"));
        } catch (NumberFormatException e) {
            cruise_fuel_flow = 8.0;
        }

        fd_mode = Integer.parseInt(prefs.getString("fd_mode", "0"));


        try {
            temp_float = Float.parseFloat(prefs.getString("roll_fd_scaling", "100"));
            // Stored as a percentage, so 100 gives a factor of 1.0.
            rollFDSensitivity = temp_float * 0.01;
        } catch (NumberFormatException e) {
            rollFDSensitivity = 1.0;
        }

        try {
            temp_float = Float.parseFloat(prefs.getString("pitch_fd_scaling", "100"));
            pitchFDSensitivity = temp_float * 0.01;
        } catch (NumberFormatException e) {
            pitchFDSensitivity = 1.0;
        }

        try {
            temp_float = Float.parseFloat(prefs.getString("roll_fd_threshold", "2.0f"));
            // Degrees to radians; 2 degrees gives about 0.0349 rad.
            rollFDThreshold = (double) DEG_TO_RAD * temp_float;
        } catch (NumberFormatException e) {
            rollFDThreshold = DEG_TO_RAD * 2.0;
        }

        try {
            temp_float = Float.parseFloat(prefs.getString("pitch_fd_threshold", "1.0f"));
            pitchFDThreshold = (double) DEG_TO_RAD * temp_float;
        } catch (NumberFormatException e) {
            pitchFDThreshold = DEG_TO_RAD * 1.0;
        }

        try {
            temp_float = Float.parseFloat(prefs.getString("fd_symbol_size", "100.f"));
            movingFDSize = temp_float * 0.01;
        } catch (NumberFormatException e) {
            movingFDSize = 1.0;
        }

        switch (Integer.parseInt(prefs.getString("fuel_units", "0"))) {
            case 0:
                system_fuel_units_string = "gal";
                break;
            case 1:
                system_fuel_units_string = "ltr";
                break;
        }

        screen_timeout_disabled = prefs.getBoolean("screen_timeout_disabled", false);

        force_next_database_check = prefs.getBoolean("force_next_database_check", false);

        auto_boot = prefs.getBoolean("auto_boot", false);

        // The radio arrays must already be allocated with at least 4 entries. Only radios 0 and 2
        // are marked valid.
        if (simulation_on) {
            aircraft_radio_valid[0] = true;
            aircraft_radio_valid[2] = true;
            rt_maxVolume[0] = 20;
            rt_maxSquelch[0] = 100;
            rt_squelch[0] = false;
            rt_squelch[1] = false;
            rt_squelch[2] = false;
            rt_squelch[3] = false;
            rt_mute[0] = false;
            rt_mute[1] = false;
            rt_mute[2] = false;
            rt_mute[3] = false;
        }

        // Simulation is switched off in the stored preferences on every load.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("simulation_enabled", false);
        editor.apply();
    }//get_settings

    /**
     * Runs the first pass synchronously on the calling thread. m_statusChecker and mHandler must
     * be set before start or stop is called.
     */
    void startRepeatingTask() {
        m_statusChecker.run();
    }

    Runnable m_statusChecker;

    void stopRepetingTask() {
        // Removes only callbacks of m_statusChecker that are still queued on mHandler.
        mHandler.removeCallbacks(m_statusChecker);
    }


    /**
     * Builds the display text "id city freq", or the frequency alone when both id and city are
     * empty. For id "ABC" and city "City", the text is "ABC City 121.70", with freq_start 3,
     * info_end 8 and freq_end 15. Null id or city is treated as empty.
     */
    public static SpannableStringBuilder radio_tuning_format_frequency(RadioTuningRecord radio_record, boolean large_text, boolean standby) {

        SpannableStringBuilder s = new SpannableStringBuilder();
        String s_freq;
        String s_freq_display;
        String s_freq_info;
        String s_freq_city;
        int freq_start;
        int info_end;
        int freq_end;
        double freq;
        double freq_fraction;

        // Frequencies of 100 or less, including 0 for none, are shown as dashes.
        if (radio_record.get_frequency() > 100.0) {
            freq = radio_record.get_frequency() * 100.0;
            // A fractional hundredth near .5 marks a half step. For 121.725 the value is 12172.5,
            // which gets three decimals, while 121.70 gets two. The 0.40..0.60 window absorbs
            // floating point error.
            freq_fraction = freq - (int) freq;
            // show the third decimal only for frequencies ending in a half step
            if ((freq_fraction > 0.40) && (freq_fraction < 0.60)) {
                // The zero padding always shows three integer digits.
                DecimalFormat format = new DecimalFormat("000.000");
                s_freq = format.format(radio_record.get_frequency());
            } else {
                DecimalFormat format = new DecimalFormat("000.00");
                s_freq = format.format(radio_record.get_frequency());
            }
        } else {
            s_freq = "---.---";
        }

        s_freq_info = radio_record.getId() == null ? "" : radio_record.getId();
        freq_start = s_freq_info.length();
        s_freq_city = radio_record.getCity() == null ? "" : radio_record.getCity();
        s_freq_info = s_freq_info + " " + s_freq_city;
        info_end = s_freq_info.length();
        s_freq_display = new String();

        // info is at least the single joining space, so a length over 1 means an id or a city is
        // present.
        if (s_freq_info.length() > 1) {
            s_freq_display = s_freq_info + " " + s_freq;
        } else {
            s_freq_display = s_freq;
        }

        freq_end = s_freq_display.length();
        s = new SpannableStringBuilder(s_freq_display);

        // The coloured layout applies only when an id exists. With a city but no id, the else
        // branch styles the whole text like a bare frequency.
        if (freq_start > 0) {
            // The city, together with its leading space, runs from freq_start to info_end.
            s.setSpan(new ForegroundColorSpan(
                            Color.CYAN), freq_start,
                    info_end,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // Set standby frequency text color
            if (standby) {
                // The frequency span starts at info_end, so it also covers the space before the
                // number.
                s.setSpan(new ForegroundColorSpan(
                                Color.GREEN), info_end,
                        freq_end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                s.setSpan(new ForegroundColorSpan(
                                Color.WHITE), info_end,
                        freq_end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }


            if (large_text) {
                s.setSpan(new StyleSpan(
                                Typeface.BOLD), 0,
                        freq_end - 0,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan((int) scale_font(30)), 0,
                        info_end - 0,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan((int) scale_font(35)), info_end,
                        freq_end - 0,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // The id, from 0 to freq_start, is shown in white.
                s.setSpan(new ForegroundColorSpan(
                                Color.WHITE), 0,
                        freq_start - 0,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                int font_size = (int) scale_font(25);
                s.setSpan(new AbsoluteSizeSpan(font_size), 0,
                        info_end - 0,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan((int) (1.25 * font_size)), info_end,
                        freq_end - 0,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                s.setSpan(new StyleSpan(
                                Typeface.BOLD), 0,
                        freq_end - 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                s.setSpan(new ForegroundColorSpan(
                                Color.WHITE), 0,
                        freq_start - 0,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else {
            if (large_text) {
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, freq_end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan((int) scale_font(50)), 0, freq_end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                // Set frequency text color
                if (standby) {
                    s.setSpan(new ForegroundColorSpan(Color.GREEN), 0, freq_end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, freq_end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } else {
                s.setSpan(new StyleSpan(Typeface.NORMAL), 0, freq_end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan((int) scale_font(30)), 0, freq_end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, freq_end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return s;
    }

}
