/*
 * Runs the main activity of an Android app that exchanges flight plans, GPS, engine and NAV/COM
 * radio data with an EFIS through GRTLink callbacks. Each callback stores what it receives in
 * static fields and posts a Runnable to mHandler, which filters the values and refreshes the page
 * that current_view names. Pages are built by swapping the content view, and save_previous_view
 * and restore_view keep a small back stack of visited pages in saved_view. Flight plans live in
 * three lists: efis_waypoints as the EFIS has it, android_waypoints as a pending plan being
 * edited, and saved_waypoints as a parked backup, each with its own goto index and leg-mode
 * fields; xmit_flight_plan sends the pending plan and puts the parked one back. Radio tuning keeps
 * COM and NAV frequency lists, a keypad scratchpad and per-radio audio state, persisted through
 * SQLite and preferences when the activity stops, while navigation data comes from a SQLite
 * database that a background thread can check for updates and download.
 */
package com.jalsadex.remote;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VerticalSeekBar;
import com.jalsadex.dulink.BluetoothGRTLink;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeData;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeData;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.GRTLink;
import com.jalsadex.dulink.GRTLinkFlightPlan;
import com.jalsadex.dulink.GRTLinkWaypoint;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import com.jalsadex.dulink.ProductData;
import com.jalsadex.dulink.RadioCompositeData;
import com.jalsadex.remote.MyView.MYVIEW_PAGES;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import javax.net.ssl.HttpsURLConnection;

/**
 * The activity registers itself as the receiver for every GRTLink callback it implements, and also
 * for gyroscope events and Bluetooth status. Every callback stores its data and hands its UI work
 * to mHandler, so view changes run on the thread that created mHandler in onCreate.
 */
public class JalsaDex extends Activity implements FlightPlanReceiver, GPSCompositeReceiver, NAVCOMStateReceiver, EngineCompositeReceiver, SensorEventListener, BluetoothStatusReceiver {

   /**
    * get_settings picks one of these from the "hits_mode" preference string, where "0", "1" and
    * "2" select the constants in declaration order.
    */
   public enum hits_mode_type {
      hits_on,
      hits_sap_only,
      hits_off
   }

   /**
    * get_settings picks one of these from the "pfd_hud_mode" preference, "0" to "2" in declaration
    * order. The first two make onCreate open the AR page straight away.
    */
   public enum hud_mode_type {
      hud_mode_epson,
      hud_mode_hudly,
      hud_mode_pfd
   }

   /**
    * Decides what use_wpt_selection_result does with a chosen waypoint: the search value makes it
    * the reference point for the stored-plan list, and the entry value inserts it into the plan or
    * sets it as direct-to. use_wpt_selection_result resets it to the entry value after every
    * selection.
    */
   public enum WPT_ENTRY_TYPE {
      WPT_ENTRY_FLIGHT_PLAN_SEARCH,
      WPT_ENTRY_FLIGHT_PLAN_ENTRY
   }

   /**
    * Chooses the list shown on the radio tuning page. radio_tuning_initialize switches on
    * ordinal(), so its cases 0 to 4 depend on this declaration order; RT_SET_FREQ makes
    * radio_tuning show the frequency keypad instead of a list.
    */
   public enum RT_LIST_TYPE {
      RT_ROUTE_LIST,
      RT_RECENT_LIST,
      RT_SAVED_LIST,
      RT_WX_LIST,
      RT_CENTER_APP_LIST,
      RT_SET_FREQ
   }
   /**
    * The page on screen now. restore_view overwrites it when going back, and the data Runnables
    * read it to decide which page to refresh.
    */
   public static MyView.MYVIEW_PAGES current_view;
   /**
    * Copy of the last page pushed by save_previous_view; wpt_sel_ProcessChar shows the
    * add-waypoint button only when it is MYVIEW_PLAN.
    */
   public static MyView.MYVIEW_PAGES previous_view;
   public static int selected_approach_ias;

   /**
    * The flight plan as last received from the EFIS or last sent by xmit_flight_plan; the plan
    * page shows this list whenever edit_waypoints is false.
    */
   public static ArrayList<WptDetails> efis_waypoints = new ArrayList<WptDetails>();;
   public static int efis_waypoints_position = 0;
   public static int android_waypoints_position = 0;
   /**
    * Plan lengths in feet as returned by update_flight_plan: active_fp_length belongs to
    * efis_waypoints and pending_fp_length to android_waypoints.
    */
   public static double active_fp_length, pending_fp_length, previous_active_fp_length;
   /**
    * Index of the waypoint being flown to in efis_waypoints. pending_current_goto plays the same
    * role for android_waypoints, and saved_current_goto keeps pending_current_goto while another
    * plan temporarily occupies android_waypoints.
    */
   public static int current_goto, saved_current_goto, pending_current_goto;
   /**
    * true flies the leg from the previous waypoint to current_goto, false flies direct from the
    * present position; xmit_flight_plan sends it as the negated direct flag.
    */
   public static boolean leg_mode = true;

   /**
    * Leg-mode partners of saved_current_goto and pending_current_goto; every place that parks or
    * restores one of the goto indices does the same with its mode.
    */
   public static boolean saved_leg_mode, pending_leg_mode;

   /**
    * Set by flight_plan_activate to the GPS position when a plan is activated in direct mode with
    * a valid position.
    */
   public static SharedFltPlan direct_to_origin = new SharedFltPlan();
   /**
    * Active index and direct flag of the most recently received plan, copied into current_goto and
    * leg_mode by flight_plan_runnable.
    */
   public static int efis_flight_plan_in_active;
   public static boolean efis_flight_plan_in_direct = false;
   /**
    * elapsedRealtime of the last recompute of the plan list in process_composite_gps_data.
    */
   public static long process_efis_flight_plan_time;
   /**
    * Indexed by the type column of the navaids table; the empty strings are types without a label
    * here. radio_tuning_initialize recognises VORs by comparing waypoint names with entries 1, 2
    * and 4.
    */
   public static String[] NAVAID_TYPE_STRING = {"","VOR","VORTAC","TACAN","VOR/DME",
                                         "NDB","","NDB/DME","","DME"};
   /**
    * Indexed by the type column of the fixes table; search_navdatabases reads it only for types
    * inside the array.
    */
   public static String[] FIXES_TYPE_STRING = {"", "Fix at NDB", "Visual Fix","Intersection Fix"};
   /**
    * true while android_waypoints holds a pending plan under edit and the plan page shows it
    * instead of the EFIS plan.
    */
   public static boolean edit_waypoints = false;
   /**
    * true when the waypoint search page was opened by direct_to_screen, so the chosen waypoint
    * becomes a direct-to target instead of an insertion.
    */
   public static boolean direct_to_mode = false;
   /**
    * One-shot flag read by save_previous_view: while it is true, the next page change is not
    * pushed on the back stack and the flag is cleared instead.
    */
   public static boolean unsaved_view = false;
   public static short duplicate_waypoints = 0;


   public static boolean first_screen_drawn;

   /**
    * HUD drawing settings read by get_settings; line width and colour are parsed as floats and
    * truncated to short.
    */
   public static short hud_line_width, hud_line_color;
   public static float hud_distortion_correction, background_scaling, pitch_offset;
   public static boolean hud_time_to_waypoint_on, hud_goto_waypoint_on;
   public static boolean pitch_ladder_high_resolution = false, pitch_reference_symbol_small = false;
   /**
    * Wind from the last GPS composite packet, or the fixed simulated wind set by m_statusChecker.
    */
   public static float wind_speed, wind_direction;
   public static boolean wideScreenMode;
   /**
    * HUD scale in percent, clamped to 25..100 by get_settings.
    */
   public static int hud_scale = 100;
   /**
    * While true, onCreate does not open the AR page again.
    */
   static boolean hud_started = false;
   public static hits_mode_type hits_mode;

   // Simulation control
   public static boolean simulation_on = true;
   /**
    * Recomputed every 500 ms by m_statusChecker: true when a GPS packet arrived since the previous
    * tick, or while simulation_on is still true.
    */
   public static boolean efis_connection_valid = false;
   public static boolean efis_dimming_active;
   public static boolean auto_boot;
   public static boolean checkedForBluetooth;
   /**
    * Set when the remote database date is newer than the local one; it is also stored under
    * NAV_UPDATE_STATUS_KEY so the notice outlasts a restart.
    */
   public static boolean newDatabaseAvailable;
   /**
    * Values of the "hud_orientation" preference as parsed by get_settings.
    */
   public static final int HUD_ORIENTATION_NORMAL = 0;
   public static final int HUD_ORIENTATION_INVERTED = 1;
   public static final int HUD_ORIENTATION_FLIP_VERTICAL = 2;
   public static final int HUD_ORIENTATION_FLIP_HORIZONTAL = 3;

   public static int hud_orientation;

   public static hud_mode_type hud_mode;

   /**
    * Size limit of each recent-frequency list, kept by rt_update_recent_list.
    */
   public static short MAX_RECENT_LIST_ENTRIES = 25;
   /**
    * Written by rt_process_incoming_data at the packet's radio_type, so the list must already hold
    * an element at that index.
    */
   public static ArrayList<RadioCompositeData> radios = new ArrayList<RadioCompositeData>();
   /**
    * The list the tuning page shows; it is the same object as one of the route, recent or saved
    * lists, or a fresh search result.
    */
   public static ArrayList<RadioTuningRecord> rt_frequency_list = new ArrayList<RadioTuningRecord>();
   /**
    * Keypad text being typed, shaped "1dd.ddd" for COM or "1dd.dd" for NAV; rt_scratchpad_position
    * is the index of the digit the next key replaces.
    */
   public static String rt_frequency_string;
   public static ArrayList<RadioTuningRecord> com_route_list = new ArrayList<RadioTuningRecord>();
   public static ArrayList<RadioTuningRecord> com_recent_list = new ArrayList<RadioTuningRecord>();
   public static ArrayList<RadioTuningRecord> com_saved_list = new ArrayList<RadioTuningRecord>();
   public static ArrayList<RadioTuningRecord> nav_route_list = new ArrayList<RadioTuningRecord>();
   public static ArrayList<RadioTuningRecord> nav_recent_list = new ArrayList<RadioTuningRecord>();
   public static ArrayList<RadioTuningRecord> nav_saved_list = new ArrayList<RadioTuningRecord>();
   /**
    * Records the tuning page shows for the selected radio; radio_tuning_update_radio_display
    * reloads both from aircraft_radio.
    */
   public static RadioTuningRecord rt_android_active_tuned_display = new RadioTuningRecord();
   public static RadioTuningRecord rt_android_standby_tuned_display = new RadioTuningRecord();
   /**
    * Per radio, the standby record that was in place before the last keypad entry;
    * rt_useScratchpadFrequency swaps back to it when the same frequency is entered again.
    */
   public static RadioTuningRecord rt_saved_android_standby_tuned_display[] = new RadioTuningRecord[4];
   /**
    * Snapshot of efis_waypoints the COM route list was built from, compared on each build to
    * detect a changed plan.
    */
   public static ArrayList<WptDetails> rt_previous_efis_fp = new ArrayList<WptDetails>();
   public static AircraftRadioUpdater aircraft_radio_updater = new AircraftRadioUpdater();
   /**
    * aircraft_radio[radio][0] is the active and [radio][1] the standby frequency. Radio indices 0
    * and 1 are COM 1 and COM 2, 2 and 3 are NAV 1 and NAV 2, as in rt_radio_name, and every
    * per-radio array below uses the same index.
    */
   public static RadioTuningRecord[][] aircraft_radio = new RadioTuningRecord[4][2];
   /**
    * A value of 0 in rt_maxVolume or rt_maxSquelch means the radio has no volume or squelch
    * control; the audio button and audio page hide those controls then.
    */
   public static boolean[] aircraft_radio_monitor = new boolean[4];
   public static boolean[] rt_squelch = new boolean[4];
   public static int[] rt_squelch_level = new int[4];
   public static boolean[] rt_mute = new boolean[4];
   public static int[] rt_mute_volume = new int[4];
   public static int[] rt_volume = new int[4];
   public static int[] rt_maxVolume = new int[4];
   public static int[] rt_maxSquelch = new int[4];
   public static int[] rt_volume_preset = new int[4];
   public static boolean[] aircraft_radio_valid = new boolean[4];
   public static AircraftRadioCommand aircraft_radio_command = new AircraftRadioCommand();
   public static short radio_tuning_command_pending_count = 0;
   public static double rt_scratchpad_frequency = 108.0;
   /**
    * Index into rt_frequency_string of the digit the next key replaces; 1 is the tens digit right
    * after the leading 1, and 3 (the decimal point) is always skipped.
    */
   public static short rt_scratchpad_position = 1;
   /**
    * Column list appended to "create table ..." for the four radio_tuning_* tables; its names
    * match what save_radio_tuning_table writes and rt_load_saved_tune_lists reads back.
    */
   public static String rt_tuning_table = " (seq integer, city text, description text,frequency real,identifier text,lat real,lon real,name text,type integer,use integer);";
   public static short rt_selected_radio = 0;
   /**
    * List scroll position per radio; radio_tuning reopens at it unless the recent list is shown.
    */
   public static short rt_list_position[] = {0,0,0,0,0,0,0,0};
   /**
    * Wall-clock times of the last list scroll, audio change and tune. The data handlers wait 5000,
    * 2000 and 2000 ms after them before rebuilding what the user is touching.
    */
   public static long rt_list_scrolled_time = 0L;
   public static long rt_volume_changed_time = 0L;
   public static long rt_radio_tuned_time = 0L;
   /**
    * Indices of the active and standby entries in the shown list, -1 for none; the com_/nav_ pairs
    * below keep the same per list.
    */
   public static int radio_active = -1;
   public static int radio_standby = -1;
   public static int com_route_active = -1;
   public static int com_route_standby = -1;
   public static int com_recent_active = -1;
   public static int com_recent_standby = -1;
   public static int com_saved_active = -1;
   public static int com_saved_standby = -1;
   public static int nav_route_active = -1;
   public static int nav_route_standby = -1;
   public static int nav_recent_active = -1;
   public static int nav_recent_standby = -1;
   public static int nav_saved_active = -1;
   public static int nav_saved_standby = -1;
   /**
    * Header text and colours of the tuning list, set by radio_tuning_initialize for each list
    * type.
    */
   public static String RT_list_name_text = "Route List";
   public static int RT_list_name_text_color = Color.WHITE;
   public static int RT_list_name_background_color = Color.BLUE;
   /**
    * Keypad text kept per radio family by save_scratchpad and restore_scratchpad, so switching
    * from COM to NAV and back keeps what was typed for each.
    */
   public static String rt_com_frequency_string = "118.000";
   public static String rt_nav_frequency_string = "108.00";
   /**
    * First and last airport of the COM route list; radio_tuning_initialize sets both to null when
    * it rebuilds that list and fills them from the plan.
    */
   public static WptDetails rt_origin = new WptDetails();
   public static WptDetails rt_destination = new WptDetails();
   public static WptDetails rt_previous_origin = new WptDetails();
   public static WptDetails rt_previous_destination = new WptDetails();
   public static RT_LIST_TYPE rt_list_type = RT_LIST_TYPE.RT_ROUTE_LIST;
   public static RT_LIST_TYPE rt_saved_list_type = RT_LIST_TYPE.RT_ROUTE_LIST;

   /**
    * Home waypoint from the "home_id" preference; get_settings also copies its position into the
    * GPS position fields.
    */
   public static WptDetails default_location = new WptDetails();
   public static float filtered_groundtrack;
   public static double filtered_ias;
   public static float ias_stall_fps;
   public static double pressure_altitude;
   /**
    * Earth radius in feet. Every distance in this class multiplies an angle in radians by it, so
    * distances come out in feet.
    */
   public static float EARTH_RADIUS = 20902232.0F;
   /**
    * Nautical miles per foot; its inverse NM_TO_FT is about 6076.1 feet.
    */
   public static double FT_TO_NM = 0.00016457883330229652;
   public static double NM_TO_FT = 1.0/FT_TO_NM;
   /**
    * Built from the float DEG_TO_RAD, so converting to radians and back uses one constant.
    */
   public static float RAD_TO_DEG = (float) (1.0 / 0.017453292F);
   public static float DEG_TO_RAD = 0.017453292F;
   /**
    * Radians of arc per nautical mile: 6076.1 / 20902232 is about 0.00029069, so a 100 nm radius
    * is about 0.0291 rad.
    */
   public static double NM_TO_RAD = NM_TO_FT / EARTH_RADIUS  ;
   public static double METERS_TO_FEET = 3.28084;
   public static double FT_TO_KM = 0.0003047999902464003;
   /**
    * Feet per second to knots: 0.00016458 × 3600 = 0.5925, so 200 ft/s is about 118.5 kt.
    */
   public static double FPS_TO_KNOTS = FT_TO_NM * 3600.0;
   public static double FT_TO_SM = 1.0/5280.0;
   /**
    * Projection scales in pixels per radian: 810 / (0.017453 × 12.9375) is about 3587. onCreate
    * replaces all three for two specific device models.
    */
   public static double PIXELS_PER_RADIAN_VERTICAL = 810.0 / (DEG_TO_RAD * 12.9375);
   public static double PIXELS_PER_RADIAN_HORIZONTAL = 702.0 / (DEG_TO_RAD * 12.9375);
   public static double PIXELS_PER_RADIAN = (600.0F / (DEG_TO_RAD * 24.0F)) * 1.8518518518518519;
   public static double GPS_altitude_msl;
   /**
    * Latitude and longitude in radians; GPS_mag_var is also radians, stored with the sign reversed
    * from the packet's mag_var.
    */
   public static float GPS_position_lat, GPS_position_lon, GPS_mag_var;

   /**
    * Low-pass filtered rate of change of GPS_groundspeed in ft/s², updated by
    * onGPSCompositeReceived.
    */
   public static double GPS_accel;
   public static float EFIS_position_lat, EFIS_position_lon;
   /**
    * Reference point for waypoint searches, set by create_direct_to_screen.
    */
   public static float best_match_lat, best_match_lon;
   public static boolean GPS_position_valid;
   /**
    * Groundspeed in ft/s, converted from knots in onGPSCompositeReceived.
    */
   public static float GPS_groundspeed;
   public static float GPS_groundtrack_true;
   /**
    * Set by each packet callback and cleared by m_statusChecker, so they mean "a packet arrived
    * during the last 500 ms tick".
    */
   public static boolean composite_gps_data_received;
   public static long composite_gps_data_time;
   public static boolean composite_engine_data_received;
   public static long composite_engine_data_time;
   public static boolean airspeed_valid;
   /**
    * Simulated airspeed; m_statusChecker flips indicated_airspeed_increasing when it passes 201 or
    * drops below 188.
    */
   public static double sim_indicated_airspeed = 198;
   public static double sim_baro_altitude = 700;
   public static double sim_vertical_speed;
   public static boolean indicated_airspeed_increasing = true;
   public static double true_airspeed;
   static double fuel_flow;
   static double fuel_quantity;
   /**
    * Exponential average of fuel_flow kept by process_engine_composite_data; exactly 0 means it
    * has no sample yet.
    */
   static boolean fuel_flow_valid = false;
   static double filtered_fuel_flow = 0.0;

   /**
    * Marker entry between a direct-to target and the rest of the plan. onCreate gives it id
    * "-END-" and type 200, the values read_efis_flightplan and the editing methods compare
    * against.
    */
   public static WptDetails END_OF_ROUTE = new WptDetails();
   /**
    * Categories the waypoint search includes; the filter popup keeps at least one on when it
    * closes.
    */
   public static boolean filter_airports = true;
   public static boolean filter_navaids = true;
   public static boolean filter_fixes = false;
   /**
    * Set true by the plan page and false by the matches page.
    */
   static boolean show_active_waypoint = false;

   /**
    * Low-pass average of GPS altitude minus pressure altitude; it decays toward 0 while the GPS
    * altitude is invalid.
    */
   public static double gps_palt_diff;
   public static boolean gps_alt_approach_reference;
   public static double filtered_altimeter;

   /**
    * Unit labels and factors chosen by "system_distance_units"; system_feet_to_distance_units
    * times 3600 turns ft/s into the chosen speed unit.
    */
   public static String system_distance_units_string;
   public static float system_feet_to_distance_units;
   public static double system_fps_to_velocity_units;
   public static String system_fuel_units_string;
   public static String system_velocity_units_string;
   public static double system_velocity_units_to_fps;

   /**
    * Set once in onCreate from the screen size; scale_font multiplies requested sizes by
    * FONT_SCALE and never returns less than MIN_FONT_SIZE.
    */
   public static float FONT_SCALE = 0f;
   public static float FONT_SCALE_DP = 0f;
   public static int MIN_FONT_SIZE = 16;
   public static int MIN_FONT_SIZE_DP = 16;
   public static int lcd_screen_height;
   public static int lcd_screen_width;
   public static int screen_dimension_largest;
   /**
    * Popup size in pixels, derived in onCreate from the screen height.
    */
   public static int popup_height;
   public static int popup_width;


   /**
    * Passed as the View argument by onCreate; nothing in this class assigns it, and
    * process_composite_gps_data checks it for null before invalidating.
    */
   View v = null;
   public ListView waypoint_list;
   public MainListAdapter main_list_adapter;
   /**
    * Static so rt_swap_frequencies and process_composite_gps_data can reach the adapter of the
    * tuning list currently shown.
    */
   static public ListView frequency_list;
   /**
    * Row tapped in the plan list; insertion, deletion and goto changes all work relative to it.
    */
   public int waypoint_position;
   final int MAX_WAYPOINTS = 25;
   /**
    * Back-stack depth. saved_view has one extra slot because save_previous_view increments
    * view_number before storing, leaving slot 0 unused.
    */
   public int MAX_SAVED_VIEWS = 10;
    public MyView.MYVIEW_PAGES saved_view[] = new MyView.MYVIEW_PAGES[MAX_SAVED_VIEWS+1];
   /**
    * Pending plan under edit. saved_waypoints parks the previous pending plan while another plan
    * is put in its place, and xmit_flight_plan restores from that backup.
    */
   public ArrayList<WptDetails> android_waypoints = new ArrayList<>();

   public ArrayList<WptDetails> saved_waypoints = new ArrayList<>();

   public boolean efis_waypoints_valid = false;
   public boolean direct_to_origin_valid = false;

   /**
    * Raw waypoints of the last received plan, filled by onFlightPlanReceived and resolved against
    * the database by flight_plan_runnable.
    */
   public ArrayList<SharedFltPlan> efis_flight_plan_in = new ArrayList<>();

   /**
    * best_matches holds identifier-prefix matches and exact_matches exact identifier matches from
    * the last search; best_match is the one shown on the best-match button, preferring an exact
    * match.
    */
   public ArrayList<WptDetails> best_matches = new ArrayList<>();
   public ArrayList<WptDetails> exact_matches = new ArrayList<>();
   public ArrayList<WptDetails> ndb = new ArrayList<>();

   public ArrayList<FltPlanDirectory> flt_plan_directory = new ArrayList<>();

   /**
    * Set by key_comma, so use_wpt_selection_result reopens the search page after inserting,
    * allowing several waypoints to be entered in a row.
    */
   public boolean multiple_waypoint_entry = false;

   public boolean multiple_waypoint_entry_performed = false;
   /**
    * Tell flt_plan_insert_waypoint where to put the chosen waypoint relative to waypoint_position;
    * both false appends at the end.
    */
   public boolean insert_before = false;
   public boolean insert_after = false;


   /**
    * The download thread; create_main_screen starts a new one only when this one is null or no
    * longer alive.
    */
   Thread update_from_web_thread;

   public ArrayList<identifier_key> ident_list = new ArrayList<>();


   public WptDetails best_match = new WptDetails();
   public WptDetails search_location = new WptDetails();
   public boolean best_match_valid = false;
   public short best_match_quantity;

   /**
    * Identifier typed on the search page; wpt_sel_ProcessChar stops appending at five characters.
    */
   String direct_to_string = "";

   boolean valid_direct_to = false;

   /**
    * cruise_tas in ft/s after get_settings converts it; cruise_fuel_flow as entered and used as
    * the simulated fuel flow.
    */
   public static double cruise_tas, cruise_fuel_flow;

   public boolean screen_timeout_disabled;
   /**
    * Sort rank per airport_coms type, indexed like COM_RADIO_TYPE; radio_tuning_get_channels
    * copies it into each record for the origin and destination comparators.
    */
   public short DB_SORT_ORDER[] = {5, 90, 60, 50, 61, 51, 40, 30, 70, 4, 20, 10, 10, 10, 15, 11, 12, 13, 14, 15, 16, 8,
            9, 0};
   public String rt_radio_name[] = {"COM 1", "COM 2", "NAV 1", "NAV 2"};
   /**
    * Top of the back stack in saved_view; 0 means there is no page to go back to.
    */
   public int view_number;

   /**
    * Set by onCreate when both screen dimensions exceed 3.5 inches.
    */
   public static boolean ANDROID_TABLET = false;

   public static double dead_reckoning_lat;
   public static double dead_reckoning_lon;

   public static boolean fpm_drift_enabled;
   public static boolean runway_display_disabled;
   public static boolean force_next_database_check;

   public static boolean show_runway, show_runway_centerline;

   public WptDetails selected_waypoint;



   /**
    * Approach, landing and flight-director settings from get_settings: thresholds are in radians,
    * while sensitivities and symbol size are fractions where 1.0 means 100%.
    */
   public static double land_glide_angle;
   public static double landing_margin;
   public static double landing_roll;
   public static long fd_mode;
   public static double rollFDThreshold;
   public static double rollFDSensitivity;
   public static double pitchFDThreshold;
   public static double pitchFDSensitivity;
   public static double movingFDSize;
   // Nanoseconds to seconds
   private static final float NS2S = 1.0f / 1000000000.0f;
   /**
    * Gyroscope state from onSensorChanged: *_filtered is a slow average of each rate, *_integrated
    * the clamped angle of the rate above that average, and *_stabilization that angle in pixels.
    */
   public static double gyro_x_integrated;
   public static double gyro_y_integrated;
   public static double gyro_z_integrated;
   public static double gyro_x_axis_filtered;
   public static double gyro_y_axis_filtered;
   public static double gyro_z_axis_filtered;
   public static double gyro_x_stabilization;
   public static double gyro_y_stabilization;
   public static double gyro_z_stabilization;
   /**
    * Reference point for distances in waypoint lists, set to the GPS position, the tapped waypoint
    * or the search reference depending on the page.
    */
   static float list_ref_lat;
   static float list_ref_lon;
   static boolean list_reference_constant;
   static boolean list_reference_position_found = false;
   static double simulated_roll = 0.0, simulated_pitch = 0.0;
   public static double axisX, axisY, axisZ;

   /**
    * COM_RADIO_TYPE and COM_RADIO_TYPE_LONG are parallel arrays indexed by the type column of
    * airport_coms. The empty entry at index 22 is what rt_useScratchpadFrequency gives a typed-in
    * frequency, so it shows no station type.
    */
   public static String[] COM_RADIO_TYPE = {"FSS", "Cntr", "App", "Dep", "App/Dep", "CTAF", "Twr", "Gnd", "RDO", "Unicom", "Clnc Del", "ATIS", "Asos Wx",
           "Awos Wx", "Multi", "Acc", "Arr", "Awib", "Awis", "Ctl", "GCO", "Inf", ""};

   public static String[] COM_RADIO_TYPE_LONG = {"Flight Service Station", "Center", "Approach", "Departure", "App/Dep", "CTAF", "Tower", "Ground", "RDO",
           "Unicom", "Clrnc Del", "Term Info", "ASOS Wx", "AWOS Wx", "Multi", "Acc", "Arr", "Awib", "Awis", "Ctl", "GCO", "Inf", ""};

   /**
    * Navigation database helper; static so the static search and date methods can open it.
    */
   static DatabaseHelperNDB ndb_helper;
   /**
    * db_helper stores the pending plan and the radio lists; fp_helper stores saved flight plans
    * and their directory.
    */
   DatabaseHelper db_helper;
   DatabaseHelperFP fp_helper;

   APView ap_view;
   APApproachView apr_view;
   ARView ar_view;
   EISView eis_view;
   PrimaryFlightDisplayView pfd_view;

   /**
    * Timing for GPS_accel: seconds between the last two GPS packets, and the speed and time of the
    * previous one.
    */
   double GPS_delta_time;
   double GPS_groundspeed_past;
   long GPS_time_previous;

   /**
    * Screen-bright wake lock taken by m_statusChecker while connected when the screen-timeout
    * setting is on; onPause releases it.
    */
   PowerManager.WakeLock mWakeLock;
   public SensorManager mSensorManager;
   public Sensor mSensor;
   /**
    * Time of the previous gyroscope event in ns; 0 means no event has been seen yet.
    */
   private long timestamp;

   /**
    * Created in onCreate; every Runnable and UI post in this class goes through it.
    */
   private Handler mHandler;

   WPT_ENTRY_TYPE wpt_entry_use = WPT_ENTRY_TYPE.WPT_ENTRY_FLIGHT_PLAN_ENTRY;

   /**
    * Posted by onEngineCompositeReceived so the fuel filter runs on mHandler's thread.
    */
   Runnable engine_composite_runnable = new Runnable() {
        @Override
        public void run() {
            process_engine_composite_data();
            onNewInputsReceived(INCOMING_DATA_TYPE.INCOMING_DATA_COMPOSITE_ENGINE);
        }
    };
   /**
    * Posted by onGPSCompositeReceived; it refreshes the shown page, then copies the raw track into
    * filtered_groundtrack.
    */
   Runnable gps_runnable = new Runnable() {
        @Override
        public void run() {
            process_composite_gps_data();
            onNewInputsReceived(INCOMING_DATA_TYPE.INCOMING_DATA_COMPOSITE_GPS);

            filtered_groundtrack = GPS_groundtrack_true;
        }
    };
   /**
    * Posted by the NAV/COM handler after the new radio state has been stored.
    */
   Runnable aircraft_radio_runnable = new Runnable() {
        @Override
        public void run() {
            process_composite_radio_data();
            onNewInputsReceived(INCOMING_DATA_TYPE.INCOMING_DATA_SL30);
        }
    };
   /**
    * Resolves the received plan into database waypoints and replaces efis_waypoints; while a
    * pending plan is being edited the list view is not recomputed.
    */
   Runnable flight_plan_runnable = new Runnable() {
        @Override
        public void run() {
            // read_efis_flightplan searches the database for each waypoint; efis_waypoints is
            // cleared and refilled only after all searches finish.
            ArrayList<WptDetails> wpts = read_efis_flightplan(efis_flight_plan_in);

            efis_waypoints.clear();
            efis_waypoints.addAll(wpts);

            current_goto = efis_flight_plan_in_active;
            leg_mode = !efis_flight_plan_in_direct;
 
            if (current_view == MyView.MYVIEW_PAGES.MYVIEW_PLAN && !edit_waypoints) {
                process_efis_flight_plan();
            }
            onNewInputsReceived(INCOMING_DATA_TYPE.INCOMING_DATA_EFIS_FLIGHT_PLAN);
        }
    };
   /**
    * Watchdog run every 500 ms. Packet callbacks set the *_received flags and this clears them, so
    * one tick without a GPS packet drops GPS and radio validity. simulation_on starts true, and
    * while it stays true this tick feeds fixed simulated values in place of the missing data.
    */
   Runnable m_statusChecker = new Runnable() {
        @Override
        public void run() {
            // Reposted at the start, so ticks are spaced from the start of each run.
            mHandler.postDelayed(m_statusChecker, 500);

            efis_connection_valid = false;
            // The first real engine packet ends simulation; nothing in this class sets
            // simulation_on back to true.
            if(composite_engine_data_received) {
                composite_engine_data_received = false;
                simulation_on = false;
            } else {
                fuel_flow_valid = false;
            }

            if(pfd_view != null) {
                pfd_view.checkTimeouts();
            }

            if(ar_view != null) {
                ar_view.checkTimeouts();
            }

            if(eis_view != null) {
                eis_view.checkTimeouts();
            }

            // A GPS packet since the previous tick is what marks the EFIS link valid; like engine
            // data, it also ends simulation.
            if(composite_gps_data_received) {
                efis_connection_valid = true;
                composite_gps_data_received = false;
                simulation_on = false;
            } else {
                GPS_position_valid = false;
                aircraft_radio_valid[0] = false;
                aircraft_radio_valid[1] = false;
                aircraft_radio_valid[2] = false;
                aircraft_radio_valid[3] = false;

                if(simulation_on) {
                    efis_connection_valid = true;
                    GPS_position_valid = true;

                    // Simulated state: 200 ft/s is about 118.5 kt, track 10 degrees true and
                    // variation 4.6 degrees, both converted to radians.
                    GPS_groundspeed = 200;
                    GPS_mag_var = (float)(DEG_TO_RAD*4.6);
                    GPS_groundtrack_true = 10.0f*DEG_TO_RAD;
                    wind_direction = 0.0f; // North wind
                    wind_speed = 20.0f;
                    process_composite_gps_data();

                    fuel_flow_valid = true;
                    fuel_flow = cruise_fuel_flow;
                    fuel_quantity = 30.3;
                    process_engine_composite_data();

                    aircraft_radio_valid[0] = true;
                    aircraft_radio_valid[1] = false;
                    aircraft_radio_valid[2] = true;
                    aircraft_radio_valid[3] = false;

                    // Flips indicated_airspeed_increasing at the 201 and 188 bounds;
                    // sim_indicated_airspeed itself is not changed here.
                    if(sim_indicated_airspeed > 201.0) {
                        indicated_airspeed_increasing = false;
                    }
                    if(sim_indicated_airspeed < 188.0) {
                        indicated_airspeed_increasing = true;
                    }
                }
            }

            // The status icon exists only on layouts that include it, so it may be null.
            ImageButton flight_plan_connect_status = findViewById(R.id.flight_plan_connect_status);
            if(flight_plan_connect_status != null) {
                if(efis_connection_valid == true) {
                    flight_plan_connect_status.setImageResource(R.drawable.icon_connected_small);

                    // This is the only place the wake lock is acquired, and it happens only while
                    // connected.
                    if(!mWakeLock.isHeld() && screen_timeout_disabled) {
                        mWakeLock.acquire();
                    }
                } else {
                    flight_plan_connect_status.setImageResource(R.drawable.icon_not_connected_small);
                }
            }
        }
    };
   /**
    * Poll the approach and autopilot pages every 50 ms between their start and stop calls.
    */
   Runnable apr_statusChecker = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(apr_statusChecker, 50);
            if(apr_view != null) {
                apr_view.checkTimeouts();
            }
        }
    };
   Runnable ap_statusChecker = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(ap_statusChecker, 50);
            if(ap_view != null) {
                ap_view.checkTimeouts();
            }
        }
    };

   boolean attached = false;
   boolean check_bluetooth_on_attach = false;

   private final float[] deltaRotationVector = new float[4];

   /**
    * Request codes echoed back to onRequestPermissionsResult and onActivityResult, which report
    * completion to the Bluetooth link.
    */
   static final int REQUEST_BLUETOOTH_PERMISSION = 0;
   static final int REQUEST_BLUETOOTH_ENABLE = 1;
   /**
    * Preference keys: the time of the last successful remote date check, and a status that is 1
    * while a newer database is known to exist.
    */
   static final String NAV_UPDATE_CHECK_KEY = "nav_update_check";
   static final String NAV_UPDATE_STATUS_KEY = "nav_update_status";

    /**
     * Tag passed to onNewInputsReceived after each kind of packet has been processed.
     */
    public enum INCOMING_DATA_TYPE {
        INCOMING_DATA_COMPOSITE_GPS,
        INCOMING_DATA_EIS,
        INCOMING_DATA_SL30,
        INCOMING_DATA_COMPOSITE_ENGINE,
        INCOMING_DATA_GPS_NMEA,
        INCOMING_DATA_GPS_AVIATION,
        INCOMING_DATA_AHRS,
        INCOMING_DATA_EFIS_FLIGHT_PLAN
    }

    /**
     * Builds the first screen and wires everything together. The order matters: mHandler exists
     * before update_nav_db_info and the watchdog post to it, the database helpers exist before
     * get_settings searches, and main_list_adapter exists before create_main_screen attaches it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Raw pixel size, read before any layout so popup and font sizes can be derived from it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        lcd_screen_height = dm.heightPixels;
        lcd_screen_width = dm.widthPixels;

        // Window features must be requested before setContentView, which follows later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Two specific device models replace the projection scales with screen width over 23
        // degrees: 960 / (23 × 0.017453) is about 2392 and 1280 gives about 3189 pixels per
        // radian, used for both axes.
        if(Build.MANUFACTURER.equals("EPSON")) {
            if(Build.MODEL.equals("embt2")) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                PIXELS_PER_RADIAN = (960.0f / (23.0f * DEG_TO_RAD));
                PIXELS_PER_RADIAN_VERTICAL = PIXELS_PER_RADIAN;
                PIXELS_PER_RADIAN_HORIZONTAL = PIXELS_PER_RADIAN;
            }

            if(Build.MODEL.equals("embt3") || Build.MODEL.equals("EMBT3")) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                PIXELS_PER_RADIAN = (1280.0f / (23.0f * DEG_TO_RAD));
                PIXELS_PER_RADIAN_VERTICAL = PIXELS_PER_RADIAN;
                PIXELS_PER_RADIAN_HORIZONTAL = PIXELS_PER_RADIAN;
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Physical height and width in inches from pixels and dots per inch.
        float yInches = metrics.heightPixels/metrics.ydpi;
        float xInches = metrics.widthPixels/metrics.xdpi;
        
        screen_dimension_largest = metrics.heightPixels;
        if(screen_dimension_largest < metrics.widthPixels) {
            screen_dimension_largest = metrics.widthPixels;
        }

        float popup_percent_height = 0.5f;

        // Shorter screens get taller popups: for 4.0 inches the fraction is (6.27 − 4.0) × 0.3 /
        // 3.25 + 0.5 ≈ 0.71; below about 3.02 inches it reaches the 0.8 cap.
        if(yInches < 6.27) {
            popup_percent_height = (float)((6.27 - yInches)*0.3/3.25 + 0.5);
            if(popup_percent_height > 0.8f) {
                popup_percent_height = 0.8f;
            }
        }

        // Popup width is three quarters of its height, but at most 80% of the screen width.
        popup_height = (int)(metrics.heightPixels*popup_percent_height);
        popup_width = (int)(0.75*(metrics.heightPixels*popup_percent_height));

        if(popup_width > 0.8*metrics.widthPixels){
            popup_width = (int)(0.8*metrics.widthPixels);
        }

        // Font scale is the smaller of height / 6.27 and width / 3.714 inches, at most 1, then
        // turned into pixels with ydpi / 171. Example: a 4.0 × 2.5 inch screen at 320 dpi gives
        // min(0.638, 0.673) = 0.638, times 1.871 ≈ 1.19.
        FONT_SCALE = (float)(yInches/6.27);
        float font_scale = (float)(xInches/3.714);
        if(font_scale < FONT_SCALE) {
            FONT_SCALE = font_scale;
        }

        if(FONT_SCALE > 1.0) {
            FONT_SCALE = 1.0f;
        }

        FONT_SCALE_DP = FONT_SCALE;
        FONT_SCALE = (float)(FONT_SCALE_DP*metrics.ydpi/171.0);

        MIN_FONT_SIZE_DP = 16;
        // The minimum size scales the same way: at 320 dpi, 16 × 320 / 171 = 29.9, truncated to 29
        // pixels.
        MIN_FONT_SIZE = (int)(metrics.ydpi*16.0f/171.0);

        if(((yInches > 3.5) && (xInches > 3.5))) {
            ANDROID_TABLET = true;
        }

        // The end-of-route marker; type 200 is the value read_efis_flightplan switches on.
        END_OF_ROUTE.setAlt(-9999.0f);
        END_OF_ROUTE.setId("-END-");
        END_OF_ROUTE.setName("End of Route");
        END_OF_ROUTE.setCity("");
        END_OF_ROUTE.setType(200);

        saved_waypoints.clear();

        // No parked plan yet: both the saved and pending goto start at the first waypoint in
        // direct mode.
        pending_current_goto = 0;
        saved_current_goto = 0;
        pending_leg_mode = false;
        saved_leg_mode = false;

        db_helper = new DatabaseHelper(this);
        fp_helper = new DatabaseHelperFP(this);
        ndb_helper = new DatabaseHelperNDB(this);

        mHandler = new Handler();

        // create_main_screen sets this layout again; setting it here lets the adapter be attached
        // before the rest of the setup.
        setContentView(R.layout.main);
        main_list_adapter = new MainListAdapter(this);
        ListView main_list = (ListView)findViewById(R.id.main_list);
        main_list.setAdapter(main_list_adapter);


        current_view = MyView.MYVIEW_PAGES.MYVIEW_MAIN;
        create_main_screen(v);

        view_number = 0;

        update_nav_db_info();

        get_settings();

        // Registers for incoming packets; onDestroy clears the same four receivers.
        GRTLink.setFlightPlanReceiver(this);
        GRTLink.setGPSCompositeReceiver(this);
        GRTLink.setEngineCompositeReceiver(this);
        GRTLink.setNAVCOMStateReceiver(this);

        // get() here is balanced by put() in onDestroy.
        BluetoothGRTLink link = BluetoothGRTLink.getInstance();
        link.setContext(getApplicationContext());
        link.setStatusReceiver(this);
        link.get();

        // Runs m_statusChecker once now; it then reposts itself every 500 ms until
        // stopRepetingTask.
        startRepeatingTask();

        // The pending plan and the saved and recent radio lists come back from db_helper, where
        // save_all_volitile_data wrote them on the previous onStop.
        load_pending_flight_plan(v);
        rt_load_saved_tune_lists();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        rt_volume_preset[0] = prefs.getInt("rt_volume_preset_0",0);
        rt_volume_preset[1] = prefs.getInt("rt_volume_preset_1",0);
        rt_volume_preset[2] = prefs.getInt("rt_volume_preset_2",0);
        rt_volume_preset[3] = prefs.getInt("rt_volume_preset_3",0);

        PowerManager pm = (PowerManager) getSystemService(JalsaDex.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GRTRemote:NoSleep");
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        rt_com_frequency_string = "118.000";
        rt_nav_frequency_string = "108.00";

        // Every radio starts with empty active and standby records and is treated as absent until
        // a NAV/COM packet says otherwise.
        for(int x=0;x<4;x++) {
            aircraft_radio_valid[x] = false;
            aircraft_radio_monitor[x] = false;

            for(int z=0;z<2;z++) {
                aircraft_radio[x][z] = new RadioTuningRecord();
            }
        }
        aircraft_radio_command = new AircraftRadioCommand();

        // In the two non-PFD HUD modes the app opens straight into the AR page, once per process.
        if(hud_mode == hud_mode_type.hud_mode_hudly || hud_mode == hud_mode_type.hud_mode_epson) {
            if(!hud_started) {
                create_ar_screen(v);
            }
        }
    }

    /**
     * Preferences may have changed while the settings activity was in front, so they are read
     * again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        get_settings();
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);

        // Keeps the boot receiver's enabled state in line with the auto_boot preference.
        if(auto_boot != BootUpReceiver.isEnabled(this)) {
            if(auto_boot) {
                BootUpReceiver.enable(this);
            } else {
                BootUpReceiver.disable(this);
            }
        }

        // force_next_database_check bypasses the 24-hour limit once; it is then cleared both in
        // memory and in the stored preferences.
        check_for_nav_update(force_next_database_check);
        if(force_next_database_check) {
            force_next_database_check = false;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("force_next_database_check",force_next_database_check);
            editor.apply();
        }
    }

    /**
     * Gyroscope events stop while paused, and the wake lock is released so the screen may turn
     * off.
     */
    @Override
    public void onPause() {
        super.onPause();
        get_settings();
        mSensorManager.unregisterListener(this);

        if(mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Back asks for confirmation on the main page, leaves the AR page after detaching its
     * receivers, and does nothing on any other page.
     */
    @Override
    public void onBackPressed() {
        if(current_view == MyView.MYVIEW_PAGES.MYVIEW_MAIN) {
            LayoutInflater gce_inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);         
            View pop_view = gce_inflater.inflate(R.layout.popup_flight_plan_delete, null);  
            // The fixed 300 × 400 size is replaced by the wrap-content layout mode set on the next
            // line.
            final PopupWindow pw = new PopupWindow(pop_view, 300, 400, true);
            pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pw.showAtLocation(pop_view, Gravity.CENTER, 0, 0);

            ImageButton yes_button = pop_view.findViewById(R.id.yes_no_yes_button);
            ImageButton no_button = pop_view.findViewById(R.id.yes_no_no_button);
            TextView entry = pop_view.findViewById(R.id.yes_no_text);

            TextView entry2 = pop_view.findViewById(R.id.deleting_flight_plan_text);
            entry2.setText("GRT Avionics");
            entry2.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(30));  
            entry2.setGravity(Gravity.CENTER);
            entry.setText("Exit App?");
            entry.setGravity(Gravity.CENTER);
            entry.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(30, 1.5f));

            yes_button.setImageResource(R.drawable.yes);
            no_button.setImageResource(R.drawable.no);

            yes_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(pw.isShowing()) {
                        pw.dismiss();
                    }

                    finish();
                }
            });

            no_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(pw.isShowing()) {
                        pw.dismiss();
                    }
                }
            });
        } else if(current_view == MyView.MYVIEW_PAGES.MYVIEW_AR) {

            // Detaches the AR view from the link before going back, so it stops receiving packets.
            GRTLink.setAHRSCompositeReceiver(null);
            GRTLink.setNAVCompositeReceiver(null);
            GRTLink.setStateReceiver(null);
            GRTLink.enableUsage(false);

            restore_view();
        }
    }

    /**
     * Persists the volume presets, the pending plan and the radio lists each time the activity
     * stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        save_all_volitile_data();
    }

    /**
     * Stops the watchdog, detaches the packet receivers and releases the Bluetooth link taken in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepetingTask();
        GRTLink.setFlightPlanReceiver(null);
        GRTLink.setGPSCompositeReceiver(null);
        GRTLink.setEngineCompositeReceiver(null);
        GRTLink.setNAVCOMStateReceiver(null);
        BluetoothGRTLink.getInstance().put();
        checkedForBluetooth = false;
    }

    /**
     * Exponential average with weight 0.05 on each new sample, seeded by the first. Example: an
     * average of 8.0 and a reading of 10.0 give 0.95 × 8.0 + 0.05 × 10.0 = 8.1.
     */
    public void process_engine_composite_data() {
        if (filtered_fuel_flow == 0.0)
            filtered_fuel_flow = fuel_flow;
        else
            filtered_fuel_flow = 0.95 * filtered_fuel_flow + 0.05 * fuel_flow;
    }

    /**
     * Within 2000 ms of the user's last tune or audio change, incoming radio state does not
     * rebuild the page.
     */
    public void process_composite_radio_data() {
        switch (current_view) {
            case MYVIEW_RADIO_TUNING:

                if (((System.currentTimeMillis() - rt_radio_tuned_time) > 2000)) {
                    radio_tuning_update_radio_display();
                }
                break;
            case MYVIEW_RADIO_VOLUME:

                if (((System.currentTimeMillis() - rt_volume_changed_time) > 2000)) {
                    rt_volume_control();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes the GPS position as the EFIS position and clears dead reckoning, then refreshes the
     * plan or tuning page.
     */
    public void process_composite_gps_data() {

        EFIS_position_lat = GPS_position_lat;
        EFIS_position_lon = GPS_position_lon;
        dead_reckoning_lat = 0.0;
        dead_reckoning_lon = 0.0;


        switch (current_view) {
            case MYVIEW_PLAN:

                // elapsedRealtime is used here, so process_efis_flight_plan_time must be stamped from
                // the same clock for the 850 ms test to hold. While waypoints are being edited,
                // the list is never recomputed.
                long current_time = SystemClock.elapsedRealtime();
                if ((((current_time - process_efis_flight_plan_time) > 850)) && (edit_waypoints == false)) {
                    process_efis_flight_plan();
                    process_efis_flight_plan_time = current_time;
                }
                break;
            case MYVIEW_RADIO_TUNING:

                // The list is rebound only after 5 seconds without scrolling, so a rebind does not
                // move a list the user is scrolling.
                if (((System.currentTimeMillis() - rt_list_scrolled_time) > 5000)) {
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

    /**
     * Usable only on the plan page, because waypoint_list must hold an ItemListBaseAdapter; its
     * callers check current_view first. Distances are measured from the current GPS position.
     */
    public void process_efis_flight_plan() {
        list_ref_lat = GPS_position_lat;
        list_ref_lon = GPS_position_lon;

        active_fp_length = update_flight_plan(efis_waypoints, current_goto, leg_mode, list_ref_lat, list_ref_lon, GPS_position_valid);
        ItemListBaseAdapter apt = (ItemListBaseAdapter) waypoint_list.getAdapter();
        apt.notifyDataSetChanged();
    }

    /**
     * Reads every preference into statics; onCreate, onResume and onPause call it. It also resets
     * GPS_position_lat and GPS_position_lon to the home waypoint, so the position stays at home
     * until the next GPS packet.
     */
    void get_settings() {
        boolean temp_bool;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // get current state of gps and system options
        best_matches = search_navdatabases(prefs.getString("home_id", "KGRR").toUpperCase(),
                0.0, 0.0, true, true, true, Math.PI, Math.PI, Math.PI, (short) 1);

        // The home lookup above is an exact identifier search (decode state 1), which ignores the
        // π radii; the first result after distance sorting becomes the home location.
        if (best_matches.size() > 0) {
            default_location = best_matches.get(0).make_copy();
        } else {
            // Fallback home position in radians when the identifier is not found.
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

        // inverted_projector only supplies the default for hud_orientation: true makes the default
        // "1", and a stored value that fails to parse falls back the same way.
        temp_bool = false;
        temp_bool = prefs.getBoolean("inverted_projector", temp_bool);

        try {
            hud_orientation = Integer.parseInt(prefs.getString("hud_orientation", Integer.toString(temp_bool ? HUD_ORIENTATION_INVERTED : HUD_ORIENTATION_NORMAL)));
        } catch (Exception e) {
            hud_orientation = temp_bool ? HUD_ORIENTATION_INVERTED : HUD_ORIENTATION_NORMAL;
        }

        try {
            hud_scale = Integer.parseInt(prefs.getString("hud_scale", "100"));
        } catch (Exception e) {
            hud_scale = 100;
        }
        // Clamped to 25..100 percent.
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
        hud_line_width = (short) (int) Float.parseFloat(prefs.getString("hud_line_width", "9"));
        hud_line_color = (short) (int) Float.parseFloat(prefs.getString("hud_line_color", "0.0"));

        float temp_float;
        // "0", "1" and "2" choose nautical, statute or metric units; any other value keeps the
        // previous factors. For nm, 0.00016458 × 3600 = 0.5925 knots per ft/s, so
        // system_velocity_units_to_fps is about 1.688.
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
        system_fps_to_velocity_units = system_feet_to_distance_units * 3600.0;
        system_velocity_units_to_fps = 1.0 / system_fps_to_velocity_units;

        // Stall speed is entered in the chosen unit and stored in ft/s: 57 kt / 0.5925 ≈ 96.2
        // ft/s.
        ias_stall_fps = (float) ((Float.parseFloat(prefs.getString("ias_stall_speed", "57"))) / system_fps_to_velocity_units);

        runway_display_disabled = prefs.getBoolean("disable_runway_remaining_display", false);
        try {
            // Float.parseFloat accepts a trailing f, so defaults like "125.0f" parse; the entered
            // speed is converted to ft/s the same way as the stall speed.
            temp_float = Float.parseFloat(prefs.getString("cruise_speed", "125.0f"));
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


        // Percentage settings become fractions (100 gives 1.0); degree thresholds become radians
        // (2 gives about 0.0349).
        try {
            temp_float = Float.parseFloat(prefs.getString("roll_fd_scaling", "100"));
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

        // While simulating, COM 1 and NAV 1 are present, COM 1 has a volume range of 20 and a
        // squelch range of 100, and squelch and mute start off on all four radios.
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

        // simulation_enabled is written back as false on every call.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("simulation_enabled", false);
        editor.apply();
    }//get_settings

    /**
     * Runs the checker once right away; it keeps reposting itself, so stopRepetingTask must remove
     * the pending post to stop it.
     */
    void startRepeatingTask() {
        m_statusChecker.run();
    }

    void stopRepetingTask() {
        mHandler.removeCallbacks(m_statusChecker);
    }


    /**
     * Builds the styled text for one frequency record: identifier, then the station type in cyan,
     * then the frequency in green when standby is true or white otherwise, with sizes chosen by
     * large_text. A record without identifier or type gets the frequency alone.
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

        // Values up to 100 show as "---.---". Above that, a third decimal appears only when 100 ×
        // frequency ends near .5: 118.025 gives 11802.5 and shows "118.025", while 118.3 gives
        // 11830.0 and shows "118.30". The 0.40–0.60 window absorbs float error such as 11804.9999.
        if (radio_record.get_frequency() > 100.0) {
            freq = radio_record.get_frequency() * 100.0;
            freq_fraction = freq - (int) freq;
            // show the third decimal only for frequencies ending in a half step
            if ((freq_fraction > 0.40) && (freq_fraction < 0.60)) {
                DecimalFormat format = new DecimalFormat("000.000");
                s_freq = format.format(radio_record.get_frequency());
            } else {
                DecimalFormat format = new DecimalFormat("000.00");
                s_freq = format.format(radio_record.get_frequency());
            }
        } else {
            s_freq = "---.---";
        }

        // Span positions: id "ABCD" and city "Twr" give info text "ABCD Twr", freq_start 4 and
        // info_end 8, and the display "ABCD Twr 118.30" gives freq_end 15. With both empty the
        // info is " " (length 1), so the frequency is shown alone and freq_start is 0.
        s_freq_info = radio_record.getId() == null ? "" : radio_record.getId();
        freq_start = s_freq_info.length();
        s_freq_city = radio_record.getCity() == null ? "" : radio_record.getCity();
        s_freq_info = s_freq_info + " " + s_freq_city;
        info_end = s_freq_info.length();

        if (s_freq_info.length() > 1) {
            s_freq_display = s_freq_info + " " + s_freq;
        } else {
            s_freq_display = s_freq;
        }

        freq_end = s_freq_display.length();
        s = new SpannableStringBuilder(s_freq_display);

        // freq_start above 0 means the record has an identifier; the type span runs from
        // freq_start to info_end, the frequency from info_end to the end.
        if (freq_start > 0) {
            s.setSpan(new ForegroundColorSpan(
                            Color.CYAN), freq_start,
                    info_end,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // Set standby frequency text color
            if (standby) {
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
                        freq_end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan((int) scale_font(30)), 0,
                        info_end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan((int) scale_font(35)), info_end,
                        freq_end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                s.setSpan(new ForegroundColorSpan(
                                Color.WHITE), 0,
                        freq_start,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                int font_size = (int) scale_font(25);
                s.setSpan(new AbsoluteSizeSpan(font_size), 0,
                        info_end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan((int) (1.25 * font_size)), info_end,
                        freq_end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                s.setSpan(new StyleSpan(
                                Typeface.BOLD), 0,
                        freq_end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                s.setSpan(new ForegroundColorSpan(
                                Color.WHITE), 0,
                        freq_start,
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

	/**
	 * Puts the record itself (callers pass make_copy()) at the top of the COM recent list for
	 * radios 0 and 1 or the NAV list for 2 and 3, marks it used, removes an older entry with the
	 * same frequency, id and type, and trims the list.
	 */
	public static void rt_update_recent_list (RadioTuningRecord input_record, int radio_id) {
		ArrayList<RadioTuningRecord> temp_list = new ArrayList<RadioTuningRecord>();

		if (radio_id<2){ temp_list = com_recent_list;}
		else {temp_list = nav_recent_list;}

		// Records without an id or with frequency 0 or less are not added, though the trim below
		// still runs.
		if (input_record != null && input_record.getId() != null && input_record.get_frequency()>0) {
			temp_list.add(0, input_record);
			temp_list.get(0).set_use(true);

			// Only the first older duplicate found is removed.
			for (short i = 1; i < temp_list.size(); i++) {
				if (temp_list.get(i).get_frequency() == input_record.get_frequency() && temp_list.get(i).getId().contentEquals(input_record.getId()) &&
						temp_list.get(i).getType() == input_record.getType()) {
					temp_list.remove(i); // Remove the lower submission in the recent list that matches the input record
					break;
				}
			}
		}

		// Prevent the recent list from getting too long
		if (temp_list.size() > MAX_RECENT_LIST_ENTRIES) {
			// Each call adds at most one entry, so removing index 25 brings a 26-entry list back
			// to 25.
			temp_list.remove(MAX_RECENT_LIST_ENTRIES);
		}
	}

	/**
	 * Maps a bearing in radians, expected within 0..2π, to one of 16 compass points by adding half
	 * a sector (π/16) and dividing the circle into 16. Example: π/2 gives (π/2 + π/16) × 16 / 2π =
	 * 4.5, index 4, "E". Just under 2π gives index 16, the second "N", which is why the array has
	 * 17 entries.
	 */
	public static String bearing_to_direction(float bearing) {
		short bearing_index = 0;
		String[] ALT_DIRECTIONS =		{"N", "NNE", "NE", "ENE", "E", "ESE", "SE",  "SSE",  "S",  "SSW" ,"SW", "WSW", "W", "WNW", "NW",  "NNW", "N"};

		double degrees = bearing + (Math.PI/16.0);
		bearing_index = (short) (degrees*16.0/(2.0*Math.PI));
		if (bearing_index>=0 && bearing_index< ALT_DIRECTIONS.length) {
			return ALT_DIRECTIONS[bearing_index];}
		else {return "";}
	}

	/**
	 * Same scheme with 8 arrows; the bearing is first wrapped once into 0..2π. Example: π gives (π
	 * + π/8) × 8 / 2π = 4.5, index 4, "↓".
	 */
	public static String bearing_to_arrow(float bearing) {
		short bearing_index = 0;
		String[] ALT_DIRECTIONS =		{"↑", "↗", "→",  "↘", "↓", "↙", "←", "↖", "↑"};

		if (bearing<0.0f) {bearing += 2.0f*Math.PI;}
		if (bearing>2.0*Math.PI) {bearing -= 2.0f*Math.PI;}

		double degrees = bearing + (Math.PI/8.0);
		bearing_index = (short) (degrees*8.0/(2.0*Math.PI));
		if (bearing_index>=0 && bearing_index< ALT_DIRECTIONS.length) {
			return ALT_DIRECTIONS[bearing_index];}
		else {return "";}
	}

    //////////////////////////////////////////////////////////////////////
    //        UPDATE THE RADIO DISPLAY
    //////////////////////////////////////////////////////////////////////
    public void radio_tuning_update_radio_display() {
		// Reloads both display records from aircraft_radio for the selected radio, so anything
		// assigned to them before this call is replaced; rt_useScratchpadFrequency writes the
		// standby slot of aircraft_radio before calling this for that reason.
		rt_android_active_tuned_display = aircraft_radio[rt_selected_radio][0].make_copy();
		rt_android_standby_tuned_display = aircraft_radio[rt_selected_radio][1].make_copy();

        Button volume = findViewById(R.id.rt_audio_button);
        rt_updateVolumeButton(volume);

        //"Active" frequency
        TextView frequency_text_label1 = findViewById(R.id.rt_frequency1);
        // An absent radio gets the no-radio frame on both windows. Tapping either window swaps
        // active and standby; the listeners are set again on every refresh.
        if (aircraft_radio_valid[rt_selected_radio]) {
            frequency_text_label1.setBackgroundResource(R.drawable.rt_active_frequency_window);
        } else {
            frequency_text_label1.setBackgroundResource(R.drawable.rt_no_radio_frequency_window);
        }
        frequency_text_label1.setOnClickListener(new View.OnClickListener() { // Swap function for Active and Standby frequencies
            @Override
            public void onClick(View view) {
                rt_swap_frequencies(view);
            }
        });

        //"Standby" radio frequency
        TextView frequency_text_label2 = findViewById(R.id.rt_frequency2);
        if (aircraft_radio_valid[rt_selected_radio]) {
            frequency_text_label2.setBackgroundResource(R.drawable.rt_frequency_window);
        } else {
            frequency_text_label2.setBackgroundResource(R.drawable.rt_no_radio_frequency_window);
        }
        frequency_text_label2.setOnClickListener(new View.OnClickListener() { // Swap function for Active and Standby frequencies
            @Override
            public void onClick(View view) {
                rt_swap_frequencies(view);
            }
        });

        //"Monitor" button
        ImageButton monitor = this.findViewById(R.id.rt_monitor_toggle);
        if (aircraft_radio_monitor[rt_selected_radio]) {
            monitor.setImageResource(R.drawable.rt_monitor_on);
        } else {
            monitor.setImageResource(R.drawable.rt_monitor_off);
        }

        SpannableStringBuilder ssb3 = radio_tuning_format_frequency(rt_android_active_tuned_display, true, true);

        // Append the text with range to station ONLY if the location to station is valid (not 0,0)
        if (GPS_position_valid && ((rt_android_active_tuned_display.getLat() != 0) || (rt_android_active_tuned_display.getLon() != 0)) && (rt_android_active_tuned_display.getType() != 1) ) {
            // A range line is added when GPS is valid, the station position is not 0,0 and its
            // type is not 1. The distance comes in feet and is shown in nm: below 10 nm with one
            // decimal (4.26 gives "4.3"), otherwise whole (23.6 gives "24").
            String range_string = "0";
            float range = distance(GPS_position_lat, GPS_position_lon, rt_android_active_tuned_display.getLat(), rt_android_active_tuned_display.getLon());
            range = range*(float)FT_TO_NM; // Convert to nm

            if (range < 10) {range_string = "0.0";}

            // The bearing is taken from the station to the aircraft, so the line reads as the
            // aircraft's position, such as "12 nm NE of" the station. COM entries name the station
            // by name, NAV entries by identifier.
            float MagHdg = MagneticBearing(rt_android_active_tuned_display.getLat(),  rt_android_active_tuned_display.getLon(), GPS_position_lat, GPS_position_lon);
            String direction_string = bearing_to_direction(MagHdg);

            String range_full_string = "";
            if (rt_selected_radio <2) { //COM station or airport
                range_full_string = "\n" + new DecimalFormat(range_string).format(range) +
                        " nm " + direction_string + " of " + rt_android_active_tuned_display.getName();
            }
            else { // VOR or NDB
                range_full_string = "\n" + new DecimalFormat(range_string).format(range) +
                        " nm " + direction_string + " of " + rt_android_active_tuned_display.getId();
            }

            int frequency_length = range_full_string.length();

            // Add the styled range and direction text below the active frequency
            SpannableStringBuilder ssb4 = new SpannableStringBuilder();
            ssb4.append(range_full_string);

            ssb4.setSpan(new ForegroundColorSpan(Color.WHITE), 0, frequency_length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb4.setSpan(new AbsoluteSizeSpan((int) scale_font(20)), 0, frequency_length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ssb3.append(ssb4);
        }

        //"Active" frequency
        frequency_text_label1.setText(ssb3);

        // The standby window uses the green standby colouring only while the radio is monitored.
        SpannableStringBuilder ssb4 = radio_tuning_format_frequency(rt_android_standby_tuned_display, true, aircraft_radio_monitor[rt_selected_radio]);

        //"Standby" frequency
        frequency_text_label2.setText(ssb4);

	}

	/**
	 * Strips trailing zeros and a decimal point left bare: "118.500" gives "118.5" and "118.000"
	 * gives "118". A string without a point also loses trailing zeros, so "120" gives "12".
	 */
	public static String removeTrailingZeros(String input) {
		return input.replaceAll("\\.?0*$", "");
	}

    ///////////////////////////////////////////
    // SORT FREQUENCIES 
    ///////////////////////////////////////////
    public ArrayList<RadioTuningRecord> radio_tuning_get_channels(WptDetails airport_in, boolean origin) {
        // Lists every COM frequency of one airport from airport_coms, copies the airport's id,
        // name and position into each record, and sorts them with the origin or destination
        // comparator.
        ArrayList<RadioTuningRecord> output = new ArrayList<RadioTuningRecord>();
        // Acquire all the frequencies for the specified airport from the ndb_helper into a temporary list		
		String[] columns = new String[]{new String("airport"), new String("type"), new String("name"), new String("frequency")};
        SQLiteDatabase db = ndb_helper.getReadableDatabase();
        // The airport column is matched with LIKE against the airport's key as text; without a
        // wildcard that acts as an equality test.
        Cursor c = db.query("airport_coms",  // The table to query
				columns,                     // The columns to return
				"airport LIKE ?",            // The columns for the WHERE clause
				new String[]{ Integer.toString(airport_in.getKey())},          // The values for the WHERE clause
				null,                        // don't group the rows
				null,                        // don't filter by row groups
				null,						 // don't set a sort order
				null);
		// Transfer the contents of the table into RadioTuningRecord objects in a temporary list
		while (c.moveToNext()) {
			RadioTuningRecord temp = new RadioTuningRecord();
			temp.set_frequency(c.getFloat(3));					
			// The type column indexes three parallel arrays: the short label becomes the city, the
			// long label the description, and DB_SORT_ORDER the rank the comparators use.
			temp.setCity(COM_RADIO_TYPE[Integer.valueOf(c.getString(1))]);
			temp.setLat(airport_in.getLat());
			temp.setLon(airport_in.getLon());
			temp.setId(airport_in.getId());
			temp.setName(airport_in.getName());
			temp.set_use(false);
			temp.set_description(COM_RADIO_TYPE_LONG[Integer.valueOf(c.getString(1))]);
			temp.set_sort_order(DB_SORT_ORDER[Integer.valueOf(c.getString(1))]);
			output.add(temp);
		}
		c.close();
		db.close();
		
		// Sort list based on priority (sort order)
		if (origin) {Collections.sort(output, new rt_origin_comparator());}
		else {Collections.sort(output, new rt_destination_comparator());}
		
		return output;
	}
    
	///////////////////////////////////////////
	/// RADIO TUNING
	///////////////////////////////////////////
	public void radio_tuning_initialize () {

		// ordinal() ties these cases to RT_LIST_TYPE's declaration order; RT_SET_FREQ (ordinal 5)
		// falls to default and leaves rt_frequency_list unchanged.
		switch (rt_list_type.ordinal()) {
			case 0: // Route list
				RT_list_name_text = "Route List";
				RT_list_name_text_color = Color.WHITE;
				RT_list_name_background_color = Color.MAGENTA;

				// NAV route list, rebuilt on every call: each VOR, VORTAC or VOR/DME waypoint of
				// the EFIS plan. Its frequency comes back out of the city text that
				// search_navdatabases writes as frequency plus " MHz": "113.8 MHz" loses its last
				// four characters and parses as 113.8. A city of four characters or fewer gives 0.
				if (rt_selected_radio >=2) { //NAV Options
					nav_route_list = new ArrayList<RadioTuningRecord>();
					short j = 0;
					for (short i = 0; i < efis_waypoints.size(); i++) {
						if (efis_waypoints.get(i).getType() == 2 && ( efis_waypoints.get(i).getName().equals(NAVAID_TYPE_STRING[1])
								|| efis_waypoints.get(i).getName().equals(NAVAID_TYPE_STRING[2]) || efis_waypoints.get(i).getName().equals(NAVAID_TYPE_STRING[4]))) {
							RadioTuningRecord temp = new RadioTuningRecord();
							temp.set_sort_order(j);
							temp.setLat(efis_waypoints.get(i).getLat());
							temp.setLon(efis_waypoints.get(i).getLon());
							temp.set_description(efis_waypoints.get(i).getName());
							temp.setName("");
							temp.setType(2);
							temp.setId(efis_waypoints.get(i).getId());
							temp.set_use(false);
							temp.setCity("VOR");
							String location_string = efis_waypoints.get(i).getCity();
							if (location_string.length() > 4){
								location_string = location_string.substring(0, location_string.length()-4); // Strip off the last four characters
							}
							else{location_string = "0";}
							float temp_frequency = Float.parseFloat(location_string);
							temp.set_frequency(temp_frequency);
							nav_route_list.add(j, temp);
							j++;
						}
					}
					rt_frequency_list = nav_route_list;
					break;
				}

				radio_active = com_route_active;
				radio_standby = com_route_standby;				

				rt_frequency_list = com_route_list;

				// Check to make sure the route has not changed
				boolean clear_route = false;
				// The COM route list is rebuilt only when the plan differs from the snapshot in
				// length or in some waypoint's position; otherwise the list from the last build,
				// with its use marks, is shown again.
				if (efis_waypoints.size() == rt_previous_efis_fp.size()) { // Make sure the route didn't change
					for (int i = 0; i < efis_waypoints.size(); i++) { // Check to see if the flight plan changed
						if (efis_waypoints.get(i).getLat() != rt_previous_efis_fp.get(i).getLat() ||
								efis_waypoints.get(i).getLon() != rt_previous_efis_fp.get(i).getLon() ) {
							clear_route = true;
							rt_previous_efis_fp = new ArrayList<WptDetails>(efis_waypoints);
							break;
						}
					}
				}
				else {
					clear_route = true;
					rt_previous_efis_fp = new ArrayList<WptDetails>(efis_waypoints);
				}

				// Airports (type 1) are taken in plan order: the first becomes the origin, the
				// last the destination. The first airport's frequencies are sorted with the origin
				// comparator and every later airport's with the destination comparator, then
				// appended in turn.
				if (clear_route) {
					com_route_list = new ArrayList<RadioTuningRecord>();
					rt_origin = null;
					rt_destination = null;
					boolean set_destination = false;
					short destination_airport_EFIS_list_index = 0;
					boolean set_origin = true;
					for (short i=0; i< efis_waypoints.size(); i++) { //Pull the airport data from the flight plan
						if (efis_waypoints.get(i).getType() == 1) { //airport
							com_route_list.addAll(radio_tuning_get_channels(efis_waypoints.get(i), set_origin));
							if (set_origin) {rt_origin = efis_waypoints.get(i).make_copy();
								set_origin = false;
							}
							else { //Assume remaining airports are destination
								set_destination = true;
								destination_airport_EFIS_list_index = i;
							}
						}
					}
					if (set_destination) {rt_destination = efis_waypoints.get(destination_airport_EFIS_list_index).make_copy();}

					rt_frequency_list = com_route_list;
				}
				break;
			case 1: // Recent
                RT_list_name_text = "Recent";
                RT_list_name_text_color = Color.BLACK;
                RT_list_name_background_color = 0xFFFEFF00;

                if (rt_selected_radio <2) { // COM options
                    rt_frequency_list = com_recent_list;
				}
				else {
                    rt_frequency_list = nav_recent_list;
				}
				break;
			case 2: // Saved
                RT_list_name_text = "Saved";
                RT_list_name_text_color = Color.BLACK;
                RT_list_name_background_color = Color.CYAN;

				if (rt_selected_radio <2) { // COM options
					rt_frequency_list = com_saved_list;
				}
				else {
					rt_frequency_list = nav_saved_list;
				}
				break;
			case 3: // Nearest WX
                RT_list_name_text = "Nearest WX";
                RT_list_name_text_color = Color.BLACK;
                RT_list_name_background_color = Color.GREEN;

				if (rt_selected_radio <2) { // COM options
					// Search type 1 around the GPS position; for NAV radios this case leaves the
					// previous list in place, as does the next one.
					rt_frequency_list = rt_search_frequencies(1, 0.0f);
				}
				break;
			case 4: // Nearest Center or App
                RT_list_name_text = "Nearest Center or App";
                RT_list_name_text_color = Color.BLACK;
                RT_list_name_background_color = Color.WHITE;

				if (rt_selected_radio <2) { // COM options
					rt_frequency_list = rt_search_frequencies(2, 0.0f);
				}
				break;
			default:
				break;
		}
	}

	// Called when data is received from any radio source.
	public void rt_process_incoming_data(RadioCompositeData radio_data, View view) {

		// Stores the packet at its radio_type and rebuilds the tuning page when the selected
		// radio's active or standby index changed; set() does not grow the list, so radios must
		// already reach that index.
		ArrayList<Float> local_data = new ArrayList<Float>();

		if (radio_data.valid_serial_comm) {

			radio_data.data_updating = true;

			radios.set(radio_data.radio_type, radio_data);

			boolean current_data = false;

			if (current_view == MyView.MYVIEW_PAGES.MYVIEW_RADIO_TUNING && rt_selected_radio == radio_data.radio_type) {
				if (radio_active != radio_data.active_frequency) {current_data = true;}
				if (radio_standby != radio_data.standby_frequency) {current_data = true;}
			}

			if (current_data) {
				// unsaved_view keeps the rebuild from pushing the tuning page on the back stack
				// again.
				unsaved_view = true;
				radio_tuning(view);
			}
		}
	}
	
	// Called when a user input is received while a radio is not provided as a current data source.
    public void rt_add_keypress(View view, short digit, TextView frequency_text_label2) {

        // COM text is "1dd.ddd": index 1 tens, 2 units, 3 the point, 4 tenths, 5 the last pair.
        // Tens accept 1–3, units stop at 6 after a tens of 3, and index 5 accepts only 0, 2, 5 or
        // 7, written as 00, 25, 50 or 75. Example from "118.000" at index 1: 2 gives "120.000", 5
        // gives "125.000" and skips the point, 3 gives "125.300", 7 gives "125.375".
        if (rt_selected_radio <2) { // This is a COM radio.
			if (rt_scratchpad_position == 5) { // Hundredths place after the decimal
				if (digit == 0) { //zero
					rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "00";
				} else if (digit == 2) { //two
					rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "25";
				} else if (digit == 5) { //five
					rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "50";
				} else if (digit == 7) { //seven
					rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "75";
				}
			} else {
				if ( !(rt_scratchpad_position == 1 && !(digit > 0 && digit < 4)) && !(rt_scratchpad_position == 2 &&
						rt_frequency_string.substring(1, 2).equals("3") && digit >= 7) ) { // Limit the units place to a max of 6 after a 3 in the tens place

					rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + digit + rt_frequency_string.substring(rt_scratchpad_position + 1);
					if (rt_scratchpad_position < 5) { rt_scratchpad_position++; }
				}
			}

            // After the tens digit the remainder resets to "0.000", so each new entry starts from
            // d0.000.
            if (rt_scratchpad_position == 2) {
                rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "0.000";
            }

            rt_scratchpad_frequency = Double.parseDouble(rt_frequency_string);

            if (rt_scratchpad_position == 3) {
                rt_scratchpad_position++;
            }

            // Clamped to 118.000–136.975: typing 1 first gives "110.000", raised to "118.000"
            // while the cursor stays on the units digit.
            if (rt_scratchpad_frequency > 136.975) {
                rt_scratchpad_frequency = 136.975;
                rt_frequency_string = new DecimalFormat("000.000", new DecimalFormatSymbols(Locale.US)).format(rt_scratchpad_frequency);
            } else if (rt_scratchpad_frequency < 118) {
                rt_scratchpad_frequency = 118.000;
                rt_frequency_string = new DecimalFormat("000.000", new DecimalFormatSymbols(Locale.US)).format(rt_scratchpad_frequency);
            }

            SpannableStringBuilder ssb4 = rt_format_frequency(rt_frequency_string);

            //"Standby" frequency
            frequency_text_label2.setText(ssb4);

            return;
        }
		
		// NAV text is "1dd.dd": tens 0 or 1, units 8–9 after 0 and 0–7 after 1 (108 to 117), and a
		// last digit of 0 or 5. A rejected digit does not advance the cursor.
		if ( !(rt_scratchpad_position == 5 && !(digit == 0 || digit == 5) ) &&  // Enforce 0 and 5 limit on hundredths place
				!(rt_scratchpad_position == 1 && !(digit == 0 || digit == 1) ) && // Enforce 0 and 1 limit on tens place
				!(rt_scratchpad_position == 2 && !( (rt_frequency_string.substring(1, 2).equals("0") && digit > 7) || (rt_frequency_string.substring(1, 2).equals("1") && digit < 8)))) { // Enforce 108 to 117 limit on units place
			rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + digit + rt_frequency_string.substring(rt_scratchpad_position+1);
			if (rt_scratchpad_position < 5) {rt_scratchpad_position++;}
		}

		if (rt_scratchpad_position == 2) {
			rt_frequency_string = rt_frequency_string.substring(0, rt_scratchpad_position) + "0.00";
		}

		rt_scratchpad_frequency = Double.parseDouble(rt_frequency_string);
		
		if (rt_scratchpad_position == 3) {rt_scratchpad_position++;}

		// Clamped to 108.00–117.95.
		if (rt_scratchpad_frequency > 117.95) {
			rt_scratchpad_frequency = 117.95;
			rt_frequency_string = new DecimalFormat("000.00", new DecimalFormatSymbols(Locale.US)).format(rt_scratchpad_frequency);
		}
		else if (rt_scratchpad_frequency < 108) {
			rt_scratchpad_frequency = 108;
			rt_frequency_string = new DecimalFormat("000.00", new DecimalFormatSymbols(Locale.US)).format(rt_scratchpad_frequency);
		}

        SpannableStringBuilder ssb4 = rt_format_frequency(rt_frequency_string);

        //"Standby" frequency
        frequency_text_label2.setText(ssb4);
	}

    /**
     * Digits before the cursor are white, the digit at the cursor bold and larger, and the rest
     * light grey; rt_scratchpad_position must lie inside the string.
     */
    public SpannableStringBuilder rt_format_frequency(String frequency_in) {
        int length =  frequency_in.length();
        SpannableStringBuilder ssb5 = new SpannableStringBuilder();
        ssb5.append(frequency_in);

        ssb5.setSpan(new ForegroundColorSpan(Color.WHITE), 0, rt_scratchpad_position, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb5.setSpan(new AbsoluteSizeSpan((int) scale_font(50)), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb5.setSpan(new ForegroundColorSpan(Color.WHITE), rt_scratchpad_position, rt_scratchpad_position+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb5.setSpan(new StyleSpan(Typeface.BOLD), rt_scratchpad_position, rt_scratchpad_position+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb5.setSpan(new AbsoluteSizeSpan((int) scale_font(65, 1.3f)), rt_scratchpad_position, rt_scratchpad_position+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb5.setSpan(new ForegroundColorSpan(Color.LTGRAY), rt_scratchpad_position+1, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return ssb5;
        }



	/**
	 * Swaps the two display records as copies, sends both frequencies, refreshes the page from
	 * aircraft_radio, and puts the current active record at the top of the recent list, redrawing
	 * that list if it is shown.
	 */
	public void rt_swap_frequencies(View v) {

		// Swap standby and active frequencies
		if (rt_android_standby_tuned_display==null)
		  return;
		
		RadioTuningRecord tmp = rt_android_standby_tuned_display.make_copy();
		rt_android_standby_tuned_display = rt_android_active_tuned_display.make_copy() ;
		rt_android_active_tuned_display = tmp.make_copy();


		aircraft_radio_command.setActiveFrequency(rt_android_active_tuned_display);
		aircraft_radio_command.setStandbyFrequency(rt_android_standby_tuned_display);

		radio_tuning_update_radio_display();

		// Save the new active frequency in the recent frequency list
		rt_update_recent_list(rt_android_active_tuned_display.make_copy(), rt_selected_radio);
		if (rt_list_type==RT_LIST_TYPE.RT_RECENT_LIST)
			((radioTuningListAdapter)frequency_list.getAdapter()).notifyDataSetChanged();

	}


	/**
	 * Measures the view's text as it was, then lowers the text size one pixel at a time until that
	 * text is no wider than 20 dp; the view is left showing "188.888".
	 */
	private void autoScaleTextViewTextToHeight(TextView tv){
        String text = tv.getText().toString();
        tv.setText("188.888");
        Paint paint = tv.getPaint();
        float textWidth = paint.measureText(text);

        // Shrink the text size until the text fits within 20dp
        float desiredWidth = 20f;
        float desiredPixels = desiredWidth * getResources().getDisplayMetrics().density;

        while (textWidth > desiredPixels) {
        	float textSize = tv.getTextSize() - 1;
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	textWidth = paint.measureText(text);
        }
    }



	/**
	 * Builds the audio page for the selected radio. Each control changes the rt_* arrays, sends a
	 * command and calls this method again, so the page is rebuilt from those arrays after every
	 * change. The radio's rt_maxVolume must be nonzero, which the audio button checks before
	 * opening the page.
	 */
	public void rt_volume_control ()
	{
		setContentView(R.layout.rt_volume_control);
		current_view = MyView.MYVIEW_PAGES.MYVIEW_RADIO_VOLUME;

		// Title shows the selected radio's name
		final TextView titleTextView = (TextView) findViewById(R.id.titleText);
		titleTextView.setText(rt_radio_name[rt_selected_radio]+" Audio");
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(35));

		final ImageButton preset_button = (ImageButton) findViewById(R.id.imageButton2);

		preset_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A tap restores the stored preset and unmutes; a long press stores the
					// current volume as the preset, which save_all_volitile_data persists.
					rt_volume_changed_time = System.currentTimeMillis();
					rt_volume[rt_selected_radio] = rt_volume_preset[rt_selected_radio];
					rt_mute[rt_selected_radio] = false;
					aircraft_radio_command.setVolumeLevel(rt_volume[rt_selected_radio]);
					rt_volume_control();
				}
		});




		preset_button.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v)
            {
            	rt_volume_preset[rt_selected_radio] = rt_volume[rt_selected_radio];
				rt_volume_control();
                return true;
            }
        });

		final ImageButton squelch_button = (ImageButton) findViewById(R.id.imageButton3);
		// A squelch range of 0 means the radio has no squelch control, so the button is hidden.
		if (rt_maxSquelch[rt_selected_radio]>0)
		{
			if (rt_squelch[rt_selected_radio])
			{
				squelch_button.setImageResource(R.drawable.rt_squelch_on);
			}
			else
			{
				squelch_button.setImageResource(R.drawable.rt_squelch_off);
			}
		}
		else  // Hide the squelch button if squelch not supported
		{
			squelch_button.setVisibility(View.INVISIBLE);
		}

		squelch_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rt_squelch[rt_selected_radio] = !rt_squelch[rt_selected_radio];
					aircraft_radio_command.setSquelchOn(rt_squelch[rt_selected_radio]);
					rt_volume_control();

				}
		});


		final ImageButton mute_button = (ImageButton) findViewById(R.id.imageButton1);
		if (rt_mute[rt_selected_radio])
		{
			mute_button.setImageResource(R.drawable.rt_mute_on);
		}
		else
		{
			mute_button.setImageResource(R.drawable.rt_mute_off);
		}
		mute_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Muting keeps the current volume in rt_mute_volume and sends 0; unmuting
					// sends the kept volume again.
					rt_mute[rt_selected_radio] = !rt_mute[rt_selected_radio];
					if (rt_mute[rt_selected_radio])
					{
						rt_mute_volume[rt_selected_radio] = rt_volume[rt_selected_radio];
						rt_volume[rt_selected_radio] = 0;
					}
					else
					{
						rt_volume[rt_selected_radio] = rt_mute_volume[rt_selected_radio];
					}
					aircraft_radio_command.setVolumeLevel(rt_volume[rt_selected_radio]);
					rt_volume_control();
				}
		});

		ImageButton btn = (ImageButton) findViewById(R.id.imageButton4);

		btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					unsaved_view = true;
					JalsaDex.this.radio_tuning(v);

				}

			});


		// Sliders work in percent of the radio's range; the squelch slider shows 0 while squelch
		// is on.
		final VerticalSeekBar left_slider_input = (VerticalSeekBar) findViewById(R.id.leftSeekBar);

		// Set left slider
		if (rt_maxSquelch[rt_selected_radio]==0) {
			left_slider_input.setVisibility(View.GONE);
		}
		else {
			// Squelch level
			if (rt_squelch[rt_selected_radio]) {
				left_slider_input.setProgress(0);
			}
			else
			{
				left_slider_input.setProgress(rt_squelch_level[rt_selected_radio]*100/rt_maxSquelch[rt_selected_radio]);
			}
			left_slider_input.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					int new_progress = progress;

			        if (fromUser) {
						if (rt_maxSquelch[rt_selected_radio] > 0) {
							// User moves snap to whole steps of the range: a range of 100 leaves
							// progress unchanged, while a range of 20 turns 37 into 37 × 20 / 100
							// = 7 and back into 35. Moving the slider turns squelch off, and the
							// level is sent as the percentage.
							new_progress = (progress*rt_maxSquelch[rt_selected_radio]/100)*100/rt_maxSquelch[rt_selected_radio];
							left_slider_input.setProgress(new_progress);
						}
			        }
			        
			        rt_squelch_level[rt_selected_radio] = new_progress*rt_maxSquelch[rt_selected_radio]/100;
					if (rt_squelch[rt_selected_radio])
					{
						rt_squelch[rt_selected_radio] = false;
						squelch_button.setImageResource(R.drawable.rt_squelch_off);
					}
					rt_volume_changed_time = System.currentTimeMillis();
					aircraft_radio_command.setSquelchLevel(new_progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}


	    // Set right slider
		final VerticalSeekBar slider_input = (VerticalSeekBar) findViewById(R.id.volumeSlide);
		// Example: volume 7 of a 20-step range shows at 35%.
		slider_input.setProgress(rt_volume[rt_selected_radio]*100/rt_maxVolume[rt_selected_radio]);
		slider_input.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int new_progress = progress;

		        if (fromUser) {
					if (rt_maxVolume[rt_selected_radio] > 0) {
						// Same snapping as squelch: 37 on a 20-step radio becomes 35% and volume
						// 7, which is sent; moving the slider also ends mute.
						new_progress = (progress*rt_maxVolume[rt_selected_radio]/100)*100/rt_maxVolume[rt_selected_radio];
						slider_input.setProgress(new_progress);
					}
		        }

				rt_volume[rt_selected_radio] = new_progress*rt_maxVolume[rt_selected_radio]/100;
				if (rt_mute[rt_selected_radio])
				{
					rt_mute[rt_selected_radio] = false;
					mute_button.setImageResource(R.drawable.rt_mute_off);
				}
				rt_volume_changed_time = System.currentTimeMillis();
				aircraft_radio_command.setVolumeLevel(rt_volume[rt_selected_radio]);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		final TextView leftTextView = (TextView) findViewById(R.id.leftSlideText);
		if (rt_maxSquelch[rt_selected_radio]!=0) {
			leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(35));
		}
	    else {
	    	leftTextView.setVisibility(View.GONE);
	    }
		final TextView rightTextView = (TextView) findViewById(R.id.rightSlideText);
		rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(35));

	} // end rt_volume_control
	
	// Builds the radio tuning screen: either the frequency keypad or the frequency list,
	// plus the monitor, volume, navigation and radio selection controls.
	public void radio_tuning(View caller) {
		// Builds the tuning page as the keypad (RT_SET_FREQ) or as the list in rt_frequency_list,
		// then adds the controls both share. Handlers that switch list, radio or mode set
		// unsaved_view and call this method again, so the back stack keeps a single entry for the
		// tuning page.
		save_previous_view();
        current_view = MyView.MYVIEW_PAGES.MYVIEW_RADIO_TUNING;
        if( rt_list_type == RT_LIST_TYPE.RT_SET_FREQ ) {
        	setContentView(R.layout.radio_tuning_keyboard);
        	final TextView scratchpad_text = (TextView) findViewById(R.id.scratchpad_textview);
        	// The keypad resumes the text kept for this radio family.
        	restore_scratchpad();
        	scratchpad_text.setText(rt_format_frequency(rt_frequency_string));
        	ImageButton set_standby_button = (ImageButton) findViewById(R.id.set_standby);
        	set_standby_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_useScratchpadFrequency(v, scratchpad_text);
				}
			});
        	ImageButton clear_scratchpad_button = (ImageButton) findViewById(R.id.rt_clear_scratchpad);
        	clear_scratchpad_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clear restarts at the tens digit with the frequency that was standby before
					// the last entry.
					rt_scratchpad_position = 1;
					if( rt_saved_android_standby_tuned_display[rt_selected_radio] != null ) {
						rt_frequency_string = new DecimalFormat( "000.000", new DecimalFormatSymbols(Locale.US) ).format( rt_saved_android_standby_tuned_display[rt_selected_radio].get_frequency() );
					}
					scratchpad_text.setText(rt_format_frequency(rt_frequency_string));
				}
			});
        	Button Button0 = (Button) findViewById(R.id.Button0);
        	Button0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 0, scratchpad_text);
				}
			});
        	Button Button1 = (Button) findViewById(R.id.Button1);
        	Button1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 1, scratchpad_text);
				}
			});
        	Button Button2 = (Button) findViewById(R.id.Button2);
        	Button2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 2, scratchpad_text);
				}
			});
        	Button Button3 = (Button) findViewById(R.id.Button3);
        	Button3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 3, scratchpad_text);
				}
			});
        	Button Button4 = (Button) findViewById(R.id.Button4);
        	Button4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 4, scratchpad_text);
				}
			});
        	Button Button5 = (Button) findViewById(R.id.Button5);
        	Button5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 5, scratchpad_text);
				}
			});
        	Button Button6 = (Button) findViewById(R.id.Button6);
        	Button6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 6, scratchpad_text);
				}
			});
        	Button Button7 = (Button) findViewById(R.id.Button7);
        	Button7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 7, scratchpad_text);
				}
			});
        	Button Button8 = (Button) findViewById(R.id.Button8);
        	Button8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 8, scratchpad_text);
				}
			});
        	Button Button9 = (Button) findViewById(R.id.Button9);
        	Button9.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_add_keypress(v,(short) 9, scratchpad_text);
				}
			});
        	Button ButtonEnter = (Button) findViewById(R.id.ButtonEnter);
        	ButtonEnter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rt_useScratchpadFrequency(v, scratchpad_text);
				}
			});
        	Button ButtonDelete = (Button) findViewById(R.id.ButtonDelete);
        	ButtonDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Delete moves the cursor back, skipping the point; reaching the tens digit
					// reloads that previous standby frequency.
					if( rt_scratchpad_position > 1 ) {
						rt_scratchpad_position--;
						// skip back over the decimal point
						if( rt_scratchpad_position == 3 )
							rt_scratchpad_position--;
						if( ( rt_scratchpad_position == 1 ) && ( rt_saved_android_standby_tuned_display[rt_selected_radio] != null )) {
							rt_frequency_string = new DecimalFormat( "000.000", new DecimalFormatSymbols(Locale.US) ).format( rt_saved_android_standby_tuned_display[rt_selected_radio].get_frequency() );
						}
						scratchpad_text.setText(rt_format_frequency(rt_frequency_string));
					}
				}
			});
        	float font_size = JalsaDex.scale_font(50);
        	Button0.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button4.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button5.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button6.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button7.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button8.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	Button9.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	ButtonDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        	ButtonEnter.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        } else {
	        setContentView(R.layout.radio_tuning_list_main);
	        TextView list_type = (TextView) findViewById(R.id.rt_list_type);
	        radio_tuning_initialize();
	        list_type.setText(RT_list_name_text);
	        list_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(25));
	        list_type.setBackgroundColor(RT_list_name_background_color);
	        list_type.setTextColor(RT_list_name_text_color);
	        list_type.setGravity(Gravity.CENTER);
	        frequency_list = (ListView) findViewById(R.id.tuning_list);
	        frequency_list.setOnScrollListener(new AbsListView.OnScrollListener() {
	        	public void onScrollStateChanged(AbsListView view, int scrollState) {
	        		rt_list_scrolled_time = System.currentTimeMillis();
	        	}
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					rt_list_scrolled_time = System.currentTimeMillis();
				}
	        });
	        radioTuningListAdapter adapter = new radioTuningListAdapter(this,rt_frequency_list);
	        frequency_list.setAdapter(adapter);
	        // New recent entries go in at index 0, so the recent list opens at the top; other
	        // lists reopen at this radio's last position.
	        if( rt_list_type == RT_LIST_TYPE.RT_RECENT_LIST )
	        	frequency_list.setSelection(0);
	        else
	        	frequency_list.setSelection(rt_list_position[rt_selected_radio]);
	        // Long-press menu: option 1 adds the entry to the saved list, or deletes it when the
	        // saved list is shown; option 3 tunes it as active.
	        frequency_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View item_view,final int position, long id) {
					LayoutInflater inflater_main = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater_main.inflate(R.layout.popup_four_options,null);
					final PopupWindow pw = new PopupWindow(layout,popup_width,popup_height,true);
					pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
					pw.setWindowLayoutMode(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					TextView title = (TextView) layout.findViewById(R.id.title);
					title.setText(rt_frequency_list.get(position).getId() + " " + rt_frequency_list.get(position).get_description() + " Options");
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(25));
					title.setTextColor(Color.WHITE);
					ImageButton option1 = (ImageButton) layout.findViewById(R.id.option1);
					if( ( rt_list_type == RT_LIST_TYPE.RT_SAVED_LIST ) || ( rt_list_type == RT_LIST_TYPE.RT_SAVED_LIST ) )
						option1.setImageResource(R.drawable.rt_delete_saved);
					else
						option1.setImageResource(R.drawable.rt_saved);

					ImageButton option3 = (ImageButton) layout.findViewById(R.id.option3);
					option3.setImageResource(R.drawable.rt_tune_active);

					ImageButton option2 = (ImageButton) layout.findViewById(R.id.option2);
					option2.setVisibility(View.GONE);
					
					ImageButton option4 = (ImageButton) layout.findViewById(R.id.option4);
					option4.setVisibility(View.GONE);

					ImageButton cancel = (ImageButton) layout.findViewById(R.id.cancel);
					option1.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			if( rt_list_type == RT_LIST_TYPE.RT_SAVED_LIST ) {
		        				if( rt_selected_radio < 2 ) {
		        					com_saved_list.remove(position);
		        					((radioTuningListAdapter)frequency_list.getAdapter()).notifyDataSetChanged();
		        				} else {
		        					nav_saved_list.remove(position);
		        					((radioTuningListAdapter)frequency_list.getAdapter()).notifyDataSetChanged();
		        				}
		        			} else {
		        				if( rt_selected_radio < 2 )
		        					com_saved_list.add(0,rt_frequency_list.get(position).make_copy());
		        				else
		        					nav_saved_list.add(0,rt_frequency_list.get(position).make_copy());
		        			}
	        				if( pw.isShowing() )
	        					pw.dismiss();
		        		}
		        	});
		        	option3.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			// The order is: set the active display, send the tune command, refresh
		        			// the screen, add a copy to the recent list, then mark the entry as
		        			// used.
		        			rt_android_active_tuned_display = rt_frequency_list.get(position).make_copy();
		        			aircraft_radio_command.setActiveFrequency(rt_android_active_tuned_display);
							radio_tuning_update_radio_display();
		        			rt_update_recent_list(rt_android_active_tuned_display.make_copy(),rt_selected_radio);
		        			rt_frequency_list.get(position).set_use(true);
	        				if( pw.isShowing() )
	        					pw.dismiss();
		        		}
		        	});
		        	cancel.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
	        				if( pw.isShowing() )
	        					pw.dismiss();
		        		}
		        	});
		        	((radioTuningListAdapter)frequency_list.getAdapter()).notifyDataSetChanged();
					return false;
				}
	        });
        }
    	radio_tuning_update_radio_display();
    	final ImageButton rt_monitor_toggle = (ImageButton) findViewById(R.id.rt_monitor_toggle);
    	if( aircraft_radio_monitor[rt_selected_radio] )
    		rt_monitor_toggle.setImageResource(R.drawable.rt_monitor_on);
    	else
    		rt_monitor_toggle.setImageResource(R.drawable.rt_monitor_off);
    	rt_monitor_toggle.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			if( aircraft_radio_monitor[rt_selected_radio] ) {
    				aircraft_radio_command.setMonitorOn(false);
    				rt_monitor_toggle.setImageResource(R.drawable.rt_monitor_off); 
    			} else {
    				aircraft_radio_command.setMonitorOn(true);
    				rt_monitor_toggle.setImageResource(R.drawable.rt_monitor_on); 
    			}
    			radio_tuning_update_radio_display();
    		}
    	});
        final Button rt_audio_button = (Button) findViewById(R.id.rt_audio_button);
        if (efis_connection_valid) {
        	if( rt_maxVolume[rt_selected_radio] == 0 ) {
            	rt_audio_button.setBackgroundResource(R.drawable.icon_connected_small);
            	rt_audio_button.setHeight(rt_audio_button.getWidth());
        	}
        } else {
        	rt_audio_button.setBackgroundResource(R.drawable.icon_not_connected_small);
        	rt_audio_button.setHeight(rt_audio_button.getWidth());
        }
        rt_updateVolumeButton(rt_audio_button);
        rt_audio_button.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			  if((efis_connection_valid) && ( rt_maxVolume[rt_selected_radio] != 0 ))
  	    		  rt_volume_control();
  		  }
  		});
		ImageButton home_button = (ImageButton) findViewById(R.id.rt_home_button);
		home_button.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
        		  save_scratchpad();
        		  restore_view();
        	  }
        });
		ImageButton set_freq_button = (ImageButton) findViewById(R.id.rt_set_freq);
		set_freq_button.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
        		  // Toggles between the keypad and the list type shown before it, keeping the
        		  // typed text for this radio family when leaving the keypad.
        		  if( rt_list_type == RT_LIST_TYPE.RT_SET_FREQ ) {
        			  rt_list_type = rt_saved_list_type;
        			  if( rt_selected_radio < 2 )
                		rt_com_frequency_string = rt_frequency_string;
                      else
                    	rt_nav_frequency_string = rt_frequency_string;
        		  } else {
        			  rt_saved_list_type = rt_list_type;
        			  rt_list_type = RT_LIST_TYPE.RT_SET_FREQ;
        		  }
        		  unsaved_view = true;
        		  radio_tuning(v);
        	  }
        });
        ImageButton tune_next_button = (ImageButton) findViewById(R.id.rt_tune_next);
        tune_next_button.setImageResource(R.drawable.rt_route_list);
		tune_next_button.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  	    	  rt_list_type = RT_LIST_TYPE.RT_ROUTE_LIST;
  	    	  unsaved_view = true;
  	    	  radio_tuning(v);
  		  }
  		});
        ImageButton tune_previous_button = (ImageButton) findViewById(R.id.rt_tune_previous);
        tune_previous_button.setImageResource(R.drawable.rt_recent_list);
		tune_previous_button.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			  rt_list_type = RT_LIST_TYPE.RT_RECENT_LIST;
  	    	  unsaved_view = true;
  			  radio_tuning(v);
  		  }
  		});
        Button monitor_select_button = (Button) findViewById(R.id.rt_monitor_button);
        String num = "";
        String radio_type = "";
        // Button label "COM\n1" or "NAV\n1": radios 2 and 3 are numbered 1 and 2. The type word
        // spans indices 0–2 and the digit sits at index 4.
        if( rt_selected_radio < 2 ) {
        	num = Integer.toString(rt_selected_radio+1);
        	radio_type = "COM";
        } else {
        	num = Integer.toString(rt_selected_radio-1);
        	radio_type = "NAV";
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(radio_type + "\n" + num);
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, radio_type.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, radio_type.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan((int) scale_font(25)), 0, radio_type.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.WHITE), radio_type.length()+1, radio_type.length()+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), radio_type.length()+1, radio_type.length()+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan((int) scale_font(80)), radio_type.length()+1, radio_type.length()+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        monitor_select_button.setText(text);
        monitor_select_button.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			LayoutInflater inflater_main = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			View layout = inflater_main.inflate(R.layout.popup_four_options,null);
    			final PopupWindow pw = new PopupWindow(layout,popup_width,popup_height,true);
    			pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
    			pw.setWindowLayoutMode(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    			TextView title = (TextView) layout.findViewById(R.id.title);
    			title.setText("Select Radio");
    			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(30));
    			title.setTextColor(Color.WHITE);
    			ImageButton option1 = (ImageButton) layout.findViewById(R.id.option1);
    			if( aircraft_radio_valid[0] )
    				option1.setImageResource(R.drawable.rt_com1_valid);
    			else
    				option1.setImageResource(R.drawable.rt_com1_invalid);

    			ImageButton option2 = (ImageButton) layout.findViewById(R.id.option2);
    			if( aircraft_radio_valid[1] )
    				option2.setImageResource(R.drawable.rt_com2_valid);
    			else
    				option2.setImageResource(R.drawable.rt_com2_invalid);
    			
    			ImageButton option3 = (ImageButton) layout.findViewById(R.id.option3);
    			if( aircraft_radio_valid[2] )
    				option3.setImageResource(R.drawable.rt_nav1_valid);
    			else
    				option3.setImageResource(R.drawable.rt_nav1_invalid);

    			ImageButton option4 = (ImageButton) layout.findViewById(R.id.option4);
    			if( aircraft_radio_valid[3] )
    				option4.setImageResource(R.drawable.rt_nav2_valid);
    			else
    				option4.setImageResource(R.drawable.rt_nav2_invalid);

    			ImageButton cancel = (ImageButton) layout.findViewById(R.id.cancel);
    			// Switching radios keeps the scratchpad text of the radio being left; NAV radios
    			// have no weather or center list, so those fall back to the route list.
    			option1.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					save_scratchpad();
    					rt_selected_radio = 0;
    					unsaved_view = true;
    					radio_tuning(v);
    					if( pw.isShowing() )
    						pw.dismiss();
    				}
    			});
    			option2.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					save_scratchpad();
    					rt_selected_radio = 1;
    					unsaved_view = true;
    					radio_tuning(v);
    					if( pw.isShowing() )
    						pw.dismiss();
    				}
    			});
    			option3.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					save_scratchpad();
    					rt_selected_radio = 2;
    					unsaved_view = true;
    					// NAV radios have no weather or center/approach lists
    					if( ( rt_list_type == RT_LIST_TYPE.RT_WX_LIST ) || ( rt_list_type == RT_LIST_TYPE.RT_CENTER_APP_LIST ) )
    						rt_list_type = RT_LIST_TYPE.RT_ROUTE_LIST;
    					radio_tuning(v);
    					if( pw.isShowing() )
    						pw.dismiss();
    				}
    			});
    			option4.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					save_scratchpad();
    					rt_selected_radio = 3;
    					unsaved_view = true;
    					if( ( rt_list_type == RT_LIST_TYPE.RT_WX_LIST ) || ( rt_list_type == RT_LIST_TYPE.RT_CENTER_APP_LIST ) )
    						rt_list_type = RT_LIST_TYPE.RT_ROUTE_LIST;
    					radio_tuning(v);
    					if( pw.isShowing() )
    						pw.dismiss();
    				}
    			});
    			cancel.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					if( pw.isShowing() )
    						pw.dismiss();
    				}
    			});
    		}
    	});
	}

    // search frequencies database for nearby stations matching requested frequency
    // if multiple entries are returned, will need to do manual user selection
    public void rt_useScratchpadFrequency(View v, TextView rad_display) {
        // Entering the frequency that was standby before the last entry swaps back to that record.
        // Otherwise the current standby is kept as the previous one (0 replaced by 118 or 108) and
        // a bare record with the typed frequency becomes standby, replaced by the database station
        // when exactly one nearby station matches. The keypad then shows the previous frequency
        // ready for the next entry.
        int radio_association;
        DecimalFormat frequency_format = new DecimalFormat("000.000", new DecimalFormatSymbols(Locale.US));
        ArrayList<RadioTuningRecord> database_frequency_matches = new ArrayList<>();
        float selected_frequency = Float.parseFloat(rt_frequency_string);

        // Handles retrieving a prior scratchpad choice OR preventing a double entry
        boolean b;
        if (!(null == rt_saved_android_standby_tuned_display[rt_selected_radio])) {
            // Check to see if the scratchpad frequency is already in use
            b = (Math.abs(selected_frequency - rt_saved_android_standby_tuned_display[rt_selected_radio].get_frequency()) < 0.001);
        } else {
            // nothing saved yet for this radio
            b = false;
        }

        if (b) {
            rt_frequency_string = frequency_format.format(rt_android_standby_tuned_display.get_frequency());

            // Setup scratchpad for return to last frequency
            // currentRadio aliases the old display. Each slot gets its own copy, so the two never
            // share an object.
            RadioTuningRecord currentRadio = rt_android_standby_tuned_display;
            rt_android_standby_tuned_display = rt_saved_android_standby_tuned_display[rt_selected_radio].make_copy();
            rt_saved_android_standby_tuned_display[rt_selected_radio] = currentRadio.make_copy();
        } else {
            // set default frequencies
            rt_saved_android_standby_tuned_display[rt_selected_radio] = rt_android_standby_tuned_display.make_copy();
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
            // Type 22 points at the empty last entry of COM_RADIO_TYPE, so the bare record shows
            // no station type.
            rt_android_standby_tuned_display.setType(22); // un-set all these fields

            // if scratchpad value already set then don't search database
            if (rt_selected_radio < 2) {
                // Search 0 matches airport COM frequencies and search 3 navaids, both within 100
                // nm of the GPS position.
                radio_association = 0;
            } else {
                radio_association = 3;
            }
            database_frequency_matches = rt_search_frequencies(radio_association, selected_frequency);
            if (database_frequency_matches.size() == 1) {
                rt_android_standby_tuned_display = database_frequency_matches.get(0).make_copy();
            }
        }
        // Written into aircraft_radio before the refresh, because the refresh reloads the display
        // records from there.
        aircraft_radio[rt_selected_radio][1] = rt_android_standby_tuned_display.make_copy();
        radio_tuning_update_radio_display();
        rt_scratchpad_position = 1;
        aircraft_radio_command.setStandbyFrequency(rt_android_standby_tuned_display);
        rt_frequency_string = frequency_format.format(rt_saved_android_standby_tuned_display[rt_selected_radio].get_frequency());
        // A previous frequency below 100 formats as "0dd.ddd", so the text is reset to the band's
        // lowest frequency.
        if (rt_selected_radio < 2) {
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
        // Shows the volume as "7\nVOL" with the number large; a radio without a volume range gets
        // empty text, and when disconnected the text colour becomes transparent.
        if (efis_connection_valid) {
            String amount = "";
            int amountLen = 0;
            int len = 0;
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
            span.setSpan(new AbsoluteSizeSpan((int) (scale_font(20, 0.66f))), amountLen, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), amountLen, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            v.setText(span);
            v.setGravity(Gravity.CENTER);

        } else {
            v.setTextColor(0x00000000);
        }
    }

    // used for saving current frequency scratchpad string
    public void save_scratchpad() {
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
            rt_frequency_string = rt_com_frequency_string;
        } else {
            rt_frequency_string = rt_nav_frequency_string;
        }
    }

    // search the database for nearby stations; 'search_type' selects the kind of search,
    // searches 0 and 3 match 'frequency'
    public static ArrayList<RadioTuningRecord> rt_search_frequencies(int search_type, float frequency) {
        // Search box of ±100 nm in latitude, widened in longitude by 1 / cos(latitude): at
        // latitude 0.7 rad that is ±0.0291 rad by ±0.0380 rad. Numbers are formatted with US
        // symbols so the SQL text always uses a dot as the decimal separator.
        ArrayList<RadioTuningRecord> adrs = new ArrayList<RadioTuningRecord>();
        String latlow, lathigh, lonlow, lonhigh, freqhigh, freqlow;
        double dist;
        // calculate bounding box for search
        dist = NM_TO_RAD * 100;
        lathigh = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(GPS_position_lat + dist); // Increasing Lat as North
        latlow = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(GPS_position_lat - dist); //and Decreasing Lat is South
        lonhigh = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(GPS_position_lon +
                (dist / Math.cos(GPS_position_lat)));
        lonlow = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(GPS_position_lon -
                (dist / Math.cos(GPS_position_lat))); // East is positive
        // The query tests "frequency > freqlow AND frequency < freqhigh", so 118.7 gives the open
        // window 118.6990 to 118.7010.
        freqhigh = (new DecimalFormat("#0.0000", new DecimalFormatSymbols(Locale.US))).format(frequency + .001);  // plus or minus 1KHz from target freq is match
        freqlow = (new DecimalFormat("#0.0000", new DecimalFormatSymbols(Locale.US))).format(frequency - .001);
        // open database and do search
        SQLiteDatabase db;
        try {
            db = ndb_helper.getReadableDatabase();
        } catch (Exception e) {
            return adrs;
        }
        Cursor cursor = null;
        try {
            // Any other search_type value leaves cursor null. The NullPointerException on moveToNext is
            // caught below, and an empty list is returned.
            switch (search_type) {
                case 0:
                    // airport coms with the frequency, restricted by lat & long
                    cursor = db.rawQuery("SELECT * FROM airports t1 INNER JOIN airport_coms t2 ON t1.dbid = t2.airport" +
                            " WHERE t1.lat > " + latlow + " AND t1.lat < " + lathigh +
                            " AND t1.lon > " + lonlow + " AND t1.lon < " + lonhigh +
                            " AND t2.frequency > " + freqlow + " AND t2.frequency < " + freqhigh, null);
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
                            " AND frequency > " + freqlow + " AND frequency < " + freqhigh, null);
                    break;
            }
            // Column positions come from SELECT * over airports joined with airport_coms, so they
            // follow both tables' column order; navaid rows follow the navaids table order.
            if (search_type != 3) {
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
                throw e;
            } catch (Exception closeError) {
                return adrs;
            }
        }
        try {
            db.close();

            // every match belongs to the same station - drop one of the entries
            if (adrs.size() > 0 && search_type == 0) {
                // When every result belongs to one station, one entry is dropped: the first if its
                // type is 5 (CTAF in COM_RADIO_TYPE), otherwise the second.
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
        // Searches the airports, navaids and fixes tables that the flags select. decode_state 0
        // matches identifiers starting with query inside an optional box; any other state matches
        // the identifier exactly with LIKE, which SQLite compares without regard to ASCII case,
        // and ignores the radii. Results are sorted by distance_comparator. When the database
        // cannot be opened or a query fails, a toast appears and the results found so far are
        // returned.
        ArrayList<WptDetails> adrs;
        adrs = new ArrayList<WptDetails>();
        adrs.clear();
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = ndb_helper.getReadableDatabase();
        } catch (Exception e) {
            Toast.makeText(getApplication(), "Waiting for Navigation Database", Toast.LENGTH_LONG)
                    .show();
            return adrs;
        }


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
                    // A radius of 0 or less turns the box off, which wpt_sel_ProcessChar uses (-1)
                    // once something is typed. Radii are in radians, added straight to the
                    // position: 50 nm is 50 × NM_TO_RAD ≈ 0.0145.
                    if (airports_NM > 0) {
                        // airports_NM is added straight to cur_lat, so it must be in the same
                        // unit as the position.
                        lathigh = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lat + airports_NM);
                        latlow = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lat - airports_NM);
                        lonhigh = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lon + (airports_NM / Math.cos(cur_lat)));
                        lonlow = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lon - (airports_NM / Math.cos(cur_lat)));
                        WHERE = "identifier LIKE ?" + " AND " +
                                "lat < " + lathigh + " AND " +
                                "lat >" + latlow + " AND " +
                                "lon < " + lonhigh + " AND " +
                                "lon > " + lonlow;
                    } else {
                        WHERE = "identifier LIKE ?";
                    }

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
                        lathigh = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lat + navaids_NM);
                        latlow = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lat - navaids_NM);
                        lonhigh = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lon + (navaids_NM / Math.cos(cur_lat)));
                        lonlow = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lon - (navaids_NM / Math.cos(cur_lat)));
                        WHERE = "identifier LIKE ?" + " AND " +
                                "lat < " + lathigh + " AND " +
                                "lat >" + latlow + " AND " +
                                "lon < " + lonhigh + " AND " +
                                "lon > " + lonlow;
                    } else {
                        WHERE = "identifier LIKE ?";
                    }
                    selectionArgs = new String[]{query + "%"};
                } else {
                    selectionArgs = new String[]{query};
                    WHERE = "identifier LIKE ?";
                }
                // A navaid's name is its type label and its city the frequency text such as "113.8
                // MHz", which radio_tuning_initialize parses back. The key is the row's position
                // in the cursor, not a database id.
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
                    w.setCity(String.valueOf(cursor.getFloat(4)) + " MHz");
                    w.setType(2);                   // type navaid
                    w.setKey(cursor.getPosition());
                    adrs.add(w);
                }
                cursor.close();
            }

            if (fixes) {
                String latlow, lathigh, lonlow, lonhigh;

                if (decode_state == 0) {
                    if (fixes_NM > 0) {
                        lathigh = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lat + fixes_NM);
                        latlow = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lat - fixes_NM);
                        lonhigh = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lon + (fixes_NM / Math.cos(cur_lat)));
                        lonlow = (new DecimalFormat("#0.0000000", new DecimalFormatSymbols(Locale.US))).format(cur_lon - (fixes_NM / Math.cos(cur_lat)));
                        WHERE = "identifier LIKE ?" + " AND " +
                                "lat < " + lathigh + " AND " +
                                "lat >" + latlow + " AND " +
                                "lon < " + lonhigh + " AND " +
                                "lon > " + lonlow;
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
                // A fix's description lists each flag column equal to "1" and the fix type, for
                // example "Low RNAV Fix"; the key is again the cursor row position.
                cursor = db.query("fixes", SELECT, WHERE, selectionArgs, null, null, null, null);
                while (cursor.moveToNext()) {
                    WptDetails w = new WptDetails();
                    w.setId(cursor.getString(0));
                    w.setLat(cursor.getFloat(1));
                    w.setLon(cursor.getFloat(2));
                    int _typ = cursor.getInt(9);
                    // Only types listed in FIXES_TYPE_STRING get a name; any other type leaves the name unset.
                    if (_typ > -1 && _typ < FIXES_TYPE_STRING.length) {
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
            Toast.makeText(getApplication(), "Waiting for Navigation Database", Toast.LENGTH_LONG)
                    .show();
            return adrs;
        }

        try {
            db.close();
            distance_comparator sort = new distance_comparator();
            Collections.sort(adrs, sort);
            return adrs;
        } catch (Exception e) {
            Toast.makeText(getApplication(), "Waiting for Navigation Database", Toast.LENGTH_LONG)
                    .show();
            return adrs;
        }
    }

	// Reads the first row of each table in the navigation database.
	public void test_database() {
		// Opens each navigation table and reads columns from its first row into local variables.
		SQLiteDatabase my_database = ndb_helper.getReadableDatabase();

		// airports
		String[] airport_columns = {
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("elevation"),
				new String("type"),
				new String("name"),
				new String("location"),
				new String("dbid"),
		};
		Cursor airport_cursor = my_database.query("airports", airport_columns, "identifier LIKE ? ", new String[] {"KTVC%"}, null, null, null, null);
		airport_cursor.moveToNext();
		float airport_lat = airport_cursor.getFloat(1);
		int airport_dbid = airport_cursor.getInt(7);
		String airport_identifier = airport_cursor.getString(0);
		airport_cursor.close();

		// navaids
		String[] navaid_columns = {
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("type"),
				new String("frequency"),
		};
		Cursor navaid_cursor = my_database.query("navaids", navaid_columns, null, null, null, null, null, null);
		navaid_cursor.moveToNext();
		String navaid_identifier = navaid_cursor.getString(0);
		float navaid_lat = navaid_cursor.getFloat(1);
		float navaid_frequency = navaid_cursor.getFloat(4);
		navaid_cursor.close();

		// fixes
		String[] fix_columns = {
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("low"),
				new String("high"),
				new String("rnav"),
				new String("terminal"),
				new String("offroute"),
				new String("named"),
				new String("type"),
		};
		Cursor fix_cursor = my_database.query("fixes", fix_columns, null, null, null, null, null, null);
		fix_cursor.moveToNext();
		String fix_identifier = fix_cursor.getString(0);
		float fix_lat = fix_cursor.getFloat(1);
		int fix_type = fix_cursor.getInt(9);
		fix_cursor.close();

		// airport communications
		String[] airport_comm_columns = {
				new String("airport"),
				new String("type"),
				new String("name"),
				new String("frequency"),
		};
		Cursor airport_comm_cursor = my_database.query("airport_coms", airport_comm_columns, null, null, null, null, null, null);
		airport_comm_cursor.moveToNext();
		String comm_name = airport_comm_cursor.getString(2);
		float comm_frequency = airport_comm_cursor.getFloat(3);
		int comm_airport = airport_comm_cursor.getInt(0);
		airport_comm_cursor.close();

		// runways
		String[] runway_columns = {
				new String("airport"),
				new String("runway"),
				new String("length"),
				new String("width"),
				new String("usable"),
				new String("surface"),
				new String("pcn"),
		};
		Cursor runway_cursor = my_database.query("runways", runway_columns, null, null, null, null, null, null);
		runway_cursor.moveToNext();
		String runway_surface = runway_cursor.getString(5);
		int runway_airport = runway_cursor.getInt(0);
		int runway_number = runway_cursor.getInt(1);
		int runway_length = runway_cursor.getInt(2);
		int runway_width = runway_cursor.getInt(3);
		runway_cursor.close();

		// runway ends
		String[] runway_end_columns = {
				new String("airport"),
				new String("runway"),
				new String("identifier"),
				new String("heading"),
				new String("lat"),
				new String("lon"),
				new String("elevation"),
				new String("slope"),
				new String("tdz_elevation"),
				new String("disp_threshold"),
				new String("disp_threshold_elev"),
				new String("landing_dist"),
				new String("takeoff_dist"),
				new String("rht"),
		};
		Cursor runway_end_cursor = my_database.query("runway_ends", runway_end_columns, null, null, null, null, null, null);
		runway_end_cursor.moveToNext();
		String runway_end_identifier = runway_end_cursor.getString(2);
		float runway_end_heading = runway_end_cursor.getFloat(3);
		float runway_end_lat = runway_end_cursor.getFloat(4);
		float runway_end_lon = runway_end_cursor.getFloat(5);
		float runway_end_elevation = runway_end_cursor.getFloat(6);
		float runway_end_slope = runway_end_cursor.getFloat(7);
		int runway_end_displaced_threshold = runway_end_cursor.getInt(9);
		int runway_end_landing_distance = runway_end_cursor.getInt(11);
		int runway_end_takeoff_distance = runway_end_cursor.getInt(12);
		runway_end_cursor.close();

		// runway lights
		String[] runway_light_columns = {
				new String("airport"),
				new String("runway"),
				new String("system"),
		};
		Cursor runway_light_cursor = my_database.query("runway_lights", runway_light_columns, null, null, null, null, null, null);
		runway_light_cursor.moveToNext();
		int light_airport = runway_light_cursor.getInt(0);
		int light_runway = runway_light_cursor.getInt(1);
		int light_system = runway_light_cursor.getInt(2);
		runway_light_cursor.close();

		// ils
		String[] ils_columns = {
				new String("airport"),
				new String("runway"),
				new String("glideslope_angle"),
				new String("loc_course"),
				new String("loc_lat"),
				new String("loc_lon"),
				new String("loc_freq"),
				new String("gs_lat"),
				new String("gs_lon"),
		};
		Cursor ils_cursor = my_database.query("ils", ils_columns, null, null, null, null, null, null);
		ils_cursor.moveToNext();
		int ils_airport = ils_cursor.getInt(0);
		int ils_runway = ils_cursor.getInt(1);
		float ils_glideslope_angle = ils_cursor.getFloat(2);
		float ils_loc_course = ils_cursor.getFloat(3);
		float ils_loc_lat = ils_cursor.getFloat(4);
		float ils_loc_lon = ils_cursor.getFloat(5);
		float ils_loc_freq = ils_cursor.getFloat(6);
		ils_cursor.close();
	}

	public void fpdatabase_read_directory(View v)

	{
		// Loads the fp_directory table of the stored-plan database into flt_plan_directory, then
		// replaces the flightplan table of db_helper with android_waypoints in one transaction.
		SQLiteDatabase navigational_database = fp_helper.getReadableDatabase();

		SQLiteDatabase database_to_edit = db_helper.getWritableDatabase();

		// flight plan directory
		String[] columns = {
				new String("identifier"),
				new String("origin_lat"),
				new String("origin_lon"),
				new String("destination_lat"),
				new String("destination_lon"),
				new String("key"),
				new String("comment"),
				new String("length"),
				new String("date"),
		};			

		Cursor cursor = navigational_database.query("fp_directory", columns, null, null, null, null, null, null);

		database_to_edit.beginTransaction();

		flt_plan_directory.clear();
		while(cursor.moveToNext()) {
			FltPlanDirectory entry = new FltPlanDirectory();
			// The indices follow the columns array above.
			entry.setId(cursor.getString(0));
			entry.setOrigLat(cursor.getFloat(1));
			entry.setOrigLon(cursor.getFloat(2));
			entry.setDestLat(cursor.getFloat(3));
			entry.setDestLon(cursor.getFloat(4));
			entry.setKey(cursor.getInt(5));
			entry.setComment(cursor.getString(6));
			entry.setLength(cursor.getFloat(7));
			entry.setDate(cursor.getString(8));
			flt_plan_directory.add(entry);
		}
		cursor.close();
		try {

			database_to_edit.execSQL("delete from flightplan;");
			// One ContentValues is reused for every row; each put replaces the value of the
			// previous row, and every row sets all nine columns.
			ContentValues values = new ContentValues();
			// Now we need to interrogate the database and add all of the records to the database.

			for(int ref_x=0;ref_x<android_waypoints.size();ref_x++) {
				// seq
				values.put("seq", ref_x);

				// identifier
				values.put("identifier",android_waypoints.get(ref_x).getId());

				// lat
				values.put("lat", android_waypoints.get(ref_x).getLat());

				// lon
				values.put("lon", android_waypoints.get(ref_x).getLon());


				// elevation
				values.put("elevation", android_waypoints.get(ref_x).getAlt());

				// type
				values.put("type",android_waypoints.get(ref_x).getType());


				// name
				values.put("name", android_waypoints.get(ref_x).getName());

				// location
				values.put("location", android_waypoints.get(ref_x).getCity());

				// ndb_key
				values.put("ndb_key",android_waypoints.get(ref_x).getKey());

				database_to_edit.insert("flightplan", null, values);
			}

			database_to_edit.setTransactionSuccessful();

		}

		finally {
			database_to_edit.endTransaction();
		}


		database_to_edit.close();
		return;
	}	

	public void modify_navdatabase(View v)

	{
		// Queries airports whose identifier starts with direct_to_string, then rewrites the
		// flightplan table from android_waypoints the same way as save_NavDataBase.
		SQLiteDatabase navigational_database = ndb_helper.getReadableDatabase();

		SQLiteDatabase database_to_edit = db_helper.getWritableDatabase();

		// airports
		String[] columns = {
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("elevation"),
				new String("type"),
				new String("name"),
				new String("location"),
				null,
		};			

		String where_clause = "identifier LIKE ?";
		String use_string = direct_to_string + "%";		
		String[] myStringArray = new String[]{ use_string };	

		Cursor cursor = navigational_database.query("airports",columns, where_clause,myStringArray,null,null,null,null);

		database_to_edit.beginTransaction();

		while(cursor.moveToNext()) {
		}
		cursor.close();

		try {

			database_to_edit.execSQL("delete from flightplan;");
			ContentValues values = new ContentValues();
			// Now we need to interrogate the database and add all of the records to the database.

			for(int ref_x=0;ref_x<android_waypoints.size();ref_x++) {
				// seq
				values.put("seq", ref_x);

				// identifier
				values.put("identifier",android_waypoints.get(ref_x).getId());

				// lat
				values.put("lat", android_waypoints.get(ref_x).getLat());

				// lon
				values.put("lon", android_waypoints.get(ref_x).getLon());


				// elevation
				values.put("elevation", android_waypoints.get(ref_x).getAlt());

				// type
				values.put("type",android_waypoints.get(ref_x).getType());


				// name
				values.put("name", android_waypoints.get(ref_x).getName());

				// location
				values.put("location", android_waypoints.get(ref_x).getCity());

				// ndb_key
				values.put("ndb_key",android_waypoints.get(ref_x).getKey());

				database_to_edit.insert("flightplan", null, values);
			}

			database_to_edit.setTransactionSuccessful();

		}

		finally {
			database_to_edit.endTransaction();
		}


		database_to_edit.close();
		return;
	}	


	public void create_database_keys(View v) {
		// Creates one identifier_key per airport row in identifier order, in an array sized by the
		// cursor's row count.
		SQLiteDatabase navigational_database = ndb_helper.getReadableDatabase();
		// airports
		String[] columns = {
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("elevation"),
				new String("type"),
				new String("name"),
				new String("location"),
				null,
		};			

		int dbid=0;

		Cursor cursor = navigational_database.query("airports", columns, null, null, null, null, new String("identifier"), null);
		// One key per airport row, in identifier order.
		identifier_key key_array[] = new identifier_key[cursor.getCount()];
		while(cursor.moveToNext()) {
			key_array[dbid] = new identifier_key();
			key_array[dbid++].setId(cursor.getString(0));
		}	
	}

	public boolean isTableExists(SQLiteDatabase db, String tableName)
	{
		// Counts rows of sqlite_master with type "table" and the given name; a null or closed
		// database, or a null name, reports false.
		if (tableName == null || db == null || !db.isOpen())
		{
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
		if (!cursor.moveToFirst())
		{
			return false;
		}
		int count = cursor.getInt(0);
		cursor.close();
		return count > 0;
	}	

	// Reads the stored flight plan back into the waypoint list and recomputes its length.
	public void load_pending_flight_plan(View v) {
		// Rows come back in seq order, the order save_all_volitile_data wrote them; the length is
		// then computed with the first waypoint as goto in direct mode.
		android_waypoints.clear();

		SQLiteDatabase db = db_helper.getReadableDatabase();

		String[] columns = {
				new String("seq"),
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("elevation"),
				new String("type"),
				new String("name"),
				new String("location"),
				new String("ndb_key"),
		};

		String order_by_clause;
		order_by_clause = new String("seq");

		Cursor cursor = db.query("flightplan", columns, null, null, null, null, order_by_clause, null);

		while(cursor.moveToNext()) {
			WptDetails details = new WptDetails();
			details.setId(cursor.getString(1));
			details.setLat(cursor.getFloat(2));
			details.setLon(cursor.getFloat(3));
			details.setAlt(cursor.getInt(4));
			details.setType(cursor.getInt(5));
			details.setName(cursor.getString(6));
			details.setCity(cursor.getString(7));
			details.setKey(cursor.getInt(8));

			android_waypoints.add(details);
		}
		cursor.close();

		db.close();

		pending_fp_length = update_flight_plan(android_waypoints, 0, false, GPS_position_lat, GPS_position_lon, GPS_position_valid);
	}

	// Here is where we load in different lists.  We will also store these as objects.
	public void rt_load_saved_tune_lists() {
		// Each of the four lists is cleared and reloaded in seq order from its table when that
		// table exists; before the first save none exist and the lists stay empty. Column indices
		// follow the columns array (1 identifier to 9 name), and use is stored as 0 or 1.
		if(com_saved_list.size()>0) {
			com_saved_list.clear();
		}
		SQLiteDatabase navigational_database = db_helper.getReadableDatabase();
		String[] columns = {
				new String("seq"),
				new String("identifier"),
				new String("lat"),
				new String("lon"),
				new String("type"),
				new String("frequency"),
				new String("use"),
				new String("description"),
				new String("city"),
				new String("name"),
		};			


		
		String order_by_clause;
		order_by_clause = new String("seq");

	if (isTableExists(navigational_database,"radio_tuning_saved_com")) {
		Cursor cursor = navigational_database.query("radio_tuning_saved_com", columns, null, null, null, null, order_by_clause, null);

		// Create the Radio Tuning Records and then add them to the list.
		while(cursor.moveToNext()) {
			RadioTuningRecord new_record= new RadioTuningRecord();
			new_record.setId(cursor.getString(1));
			new_record.setLat(cursor.getFloat(2));
			new_record.setLon(cursor.getFloat(3));
			new_record.setType(cursor.getInt(4));
			new_record.set_frequency(cursor.getFloat(5));
			int temp_int = cursor.getInt(6);
			boolean b= temp_int>0;
			new_record.set_use(b);
			new_record.set_description(cursor.getString(7));
			new_record.setCity(cursor.getString(8));			
			new_record.setName(cursor.getString(9));
	
			// We add it to the global list.
			com_saved_list.add(new_record);

		}
		cursor.close();
	}

	if(com_recent_list.size()>0) {
		com_recent_list.clear();
	}
	
	// Now we repeat this process with the recent radio tunings.
	if (isTableExists(navigational_database,"radio_tuning_recent_com")) {
		Cursor cursor = navigational_database.query("radio_tuning_recent_com", columns, null, null, null, null, order_by_clause, null);	
		
		while(cursor.moveToNext()) {
			RadioTuningRecord new_record= new RadioTuningRecord();
			new_record.setId(cursor.getString(1));
			new_record.setLat(cursor.getFloat(2));
			new_record.setLon(cursor.getFloat(3));
			new_record.setType(cursor.getInt(4));
			new_record.set_frequency(cursor.getFloat(5));
			int temp_int = cursor.getInt(6);
			boolean b= temp_int>0;
			new_record.set_use(b);
			new_record.set_description(cursor.getString(7));
			new_record.setCity(cursor.getString(8));			
			new_record.setName(cursor.getString(9));
	
			// We add it to the global list.
			com_recent_list.add(new_record);

		}
		cursor.close();
		
	}

	// Now we should repeat this for the nav items.
	if(nav_saved_list.size()>0) {
		nav_saved_list.clear();
	}
	
	if (isTableExists(navigational_database,"radio_tuning_saved_nav")) {
		Cursor cursor = navigational_database.query("radio_tuning_saved_nav", columns, null, null, null, null, order_by_clause, null);		
		while(cursor.moveToNext()) {
			RadioTuningRecord new_record= new RadioTuningRecord();
			new_record.setId(cursor.getString(1));
			new_record.setLat(cursor.getFloat(2));
			new_record.setLon(cursor.getFloat(3));
			new_record.setType(cursor.getInt(4));
			new_record.set_frequency(cursor.getFloat(5));
			int temp_int = cursor.getInt(6);
			boolean b= temp_int>0;
			new_record.set_use(b);
			new_record.set_description(cursor.getString(7));
			new_record.setCity(cursor.getString(8));			
			new_record.setName(cursor.getString(9));
	
			// We add it to the global list.
			nav_saved_list.add(new_record);

		}
		cursor.close();
	}
	
	if(nav_recent_list.size()>0) {
		nav_recent_list.clear();
	}
	
	if (isTableExists(navigational_database,"radio_tuning_recent_nav")) {

		// recent.
		Cursor cursor = navigational_database.query("radio_tuning_recent_nav", columns, null, null, null, null, order_by_clause, null);		

		while(cursor.moveToNext()) {
			RadioTuningRecord new_record= new RadioTuningRecord();
			new_record.setId(cursor.getString(1));
			new_record.setLat(cursor.getFloat(2));
			new_record.setLon(cursor.getFloat(3));
			new_record.setType(cursor.getInt(4));
			new_record.set_frequency(cursor.getFloat(5));
			int temp_int = cursor.getInt(6);
			boolean b= temp_int>0;
			new_record.set_use(b);
			new_record.set_description(cursor.getString(7));
			new_record.setCity(cursor.getString(8));			
			new_record.setName(cursor.getString(9));
	
			// We add it to the global list.
			nav_recent_list.add(new_record);

		}
		cursor.close();
	}

		navigational_database.close();

	}

	public void save_NavDataBase(View v) {
		// First thing to do is delete the flightplan table and repopulate it.
		// Save the data back to the database in the flight plan table.
		SQLiteDatabase db = db_helper.getWritableDatabase();

		db.beginTransaction();
		try {
			// clear out the entire plan
			db.execSQL("delete from flightplan;");
			ContentValues values = new ContentValues();
			for(int x=0;x<android_waypoints.size();x++) {
				values.put("seq", x);
				// Every column that load_pending_flight_plan reads back is written.
				values.put("identifier",android_waypoints.get(x).getId());
				values.put("lat", android_waypoints.get(x).getLat());
				values.put("lon", android_waypoints.get(x).getLon());
				values.put("elevation", android_waypoints.get(x).getAlt());
				values.put("type", android_waypoints.get(x).getType());
				values.put("name", android_waypoints.get(x).getName());
				values.put("location", android_waypoints.get(x).getCity());
				values.put("ndb_key", android_waypoints.get(x).getKey());
				db.insert("flightplan", null, values);

			}


			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}

		db.close();


	}

	/**
	 * Toasts must be shown on the UI thread; this lets the download thread report through
	 * mHandler.
	 */
	void postToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplication(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	// Downloads a new navigation database and swaps it in place of the current one.
	void update_from_web_direct() {
		// Runs on the thread started from the main list. It downloads into navdatabase.new and
		// renames that over navdatabase only after the whole body has been written, so a failed
		// download leaves the installed database in place.
		URL url;
		try {
			url = new URL("https://navdata.example/getfile.php/android/nav.db");
		} catch (MalformedURLException e) {
			return;
		}

		HttpsURLConnection urlConnection = null;
		InputStream in_stream = null;
		OutputStream out_stream = null;
		try {
			urlConnection = (HttpsURLConnection) url.openConnection();
			// Asking for identity encoding keeps the bytes read equal to getContentLength, which
			// the progress percentage divides by.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");

			in_stream = new BufferedInputStream(urlConnection.getInputStream());

			int total_size = urlConnection.getContentLength();


			File realFileName = getDatabasePath("navdatabase");
			File tempFileName = getDatabasePath("navdatabase.new");
			out_stream = new BufferedOutputStream(new FileOutputStream(tempFileName));

			// properly scale and show progress.
			byte data[] = new byte[4096];
			int i_lastUpdate = -1;
			int i_downloaded_so_far = 0;
			int i_how_much_read;
			while ((i_how_much_read = in_stream.read(data)) > 0) {
				out_stream.write(data, 0, i_how_much_read);

				i_downloaded_so_far += i_how_much_read;
				if (total_size > 0) {
					// The long multiply avoids int overflow: 30,000,000 bytes × 100 exceeds
					// 2,147,483,647. With 10,000,000 bytes in total, 2,500,000 read gives 25. A
					// post goes out only when the percentage rises, so at most 101 per download,
					// and an unknown length (-1) gives none.
					final int update_progress = (int) ((i_downloaded_so_far * 100L) / total_size);
					if (update_progress > i_lastUpdate) {
						i_lastUpdate = update_progress;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								main_list_adapter.set_update_status(false,newDatabaseAvailable, update_progress);
							}
						});
					}
				}
			}
			in_stream.close();
			out_stream.close();
			// After a successful rename the pending-update notice is cleared in memory and in
			// preferences, and the header information is read again from the new file.
			if (tempFileName.renameTo(realFileName)) {
				postToast("Database Updated from Web");
				newDatabaseAvailable = false;
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				int nav_update_status = settings.getInt(NAV_UPDATE_STATUS_KEY, 0);
				if (nav_update_status!=0) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(NAV_UPDATE_STATUS_KEY, 0);
					editor.apply();
				}
				update_nav_db_info();
			} else {
				postToast("Unable to activate new database");
			}
			// Progress -1 ends the progress display on the main list.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					main_list_adapter.set_update_status(false,newDatabaseAvailable, -1);	
				}
			});

		} catch (FileNotFoundException e) {
			postToast("Unable to save download");
		} catch (IOException e) {
			postToast("Download failed");

		} catch (Exception e) {
			postToast("Download error");
		} finally {
			// The streams and the connection are released on every path, including after a failed
			// rename or an exception.
			try {
				if (in_stream != null)
					in_stream.close();
				if (out_stream != null)
					out_stream.close();
			} catch (IOException e) {
			}
			if (urlConnection != null)
				urlConnection.disconnect();
		}	 	

	}



	public ArrayList<WptDetails> read_efis_flightplan(ArrayList<SharedFltPlan> efis_flight_plan)
	{

		// Turns raw plan waypoints into database waypoints. Each is looked up by exact identifier
		// in the tables its type allows; failing that, the nearest waypoint of any kind within a
		// 0.1 nm box around its position is taken; failing that, a placeholder with key -1 keeps
		// its id and position. Types other than 0–3 and 200 add nothing, so such waypoints are
		// dropped.
		boolean airport_filter;
		boolean navaid_filter;
		boolean fix_filter;
		WptDetails tmp_wpt;
		ArrayList<WptDetails> target_flt_plan = new ArrayList<WptDetails>();
		ArrayList<WptDetails> tmp_array_list = new ArrayList<WptDetails>();
		for(short i =0;i < efis_flight_plan.size();++i)
		{

			 airport_filter = false;
			 navaid_filter = false;
			 fix_filter = false;


			// An id equal to the end marker's is retyped to 200, so the shared END_OF_ROUTE entry
			// is added in its place.
			if(efis_flight_plan.get(i).getId().equals(END_OF_ROUTE.getId()))
			{
				efis_flight_plan.get(i).setType((short)END_OF_ROUTE.getType());
			}


			// EFIS waypoint type: 0 searches every database, 1/2/3 a single one, 200 marks the end of a route.
			switch(efis_flight_plan.get(i).getType()) {

				case 200:
					target_flt_plan.add(END_OF_ROUTE);
					break;

				case 1:
					airport_filter = true;
					break;

				case 2:
					navaid_filter = true;
					break;

				case 3:
					fix_filter = true;
					break;

				case 0:
					airport_filter = true;
					navaid_filter = true;
					fix_filter = true;
					break;

				default:
					break;

			}

			if(airport_filter||fix_filter||navaid_filter) {
				String id = efis_flight_plan.get(i).getId();
				double lat = efis_flight_plan.get(i).getLat();
				double lon = efis_flight_plan.get(i).getLon();
				// With decode_state 1 the NM_TO_RAD radii are ignored; the first exact match after
				// distance sorting is used.
				ArrayList<WptDetails> search_list = search_navdatabases(id ,lat,lon,airport_filter,navaid_filter,fix_filter,NM_TO_RAD,NM_TO_RAD,NM_TO_RAD,(short)1);
				if(search_list.size()>0)
				{
					target_flt_plan.add(search_list.get(0).make_copy());
				}
				else
				{
					// No match by identifier: take any waypoint close to the given position.
					lat = efis_flight_plan.get(i).getLat();
					lon = efis_flight_plan.get(i).getLon();
					 airport_filter = true;
					 navaid_filter = true;
					 fix_filter = true;
					 // The empty query matches every identifier, so this takes the first result
					 // after distance sorting within 0.1 × NM_TO_RAD ≈ 0.000029 rad of the
					 // position.
					 search_list = search_navdatabases(""  ,lat,lon,airport_filter,navaid_filter,fix_filter,NM_TO_RAD*.1,NM_TO_RAD*.1,NM_TO_RAD*.1,(short)0);
					 if(search_list.size()>0)
					 {
						 target_flt_plan.add(search_list.get(0).make_copy());
					 }
					 else
					 {
						 tmp_wpt = new WptDetails();
						 tmp_wpt.setId(efis_flight_plan.get(i).getId());
						 tmp_wpt.setLat((float)efis_flight_plan.get(i).getLat());
						 tmp_wpt.setLon((float)efis_flight_plan.get(i).getLon());
						 tmp_wpt.setName("Unkown Identifier");
						 tmp_wpt.setCity("No match in current nav database.");
						 tmp_wpt.setKey(-1);
						 target_flt_plan.add(tmp_wpt);
					 }

				}

			}


		}

		// Fills the distance and bearing fields of the new list; the returned length is not kept
		// here.
		update_flight_plan(target_flt_plan,0,false,GPS_position_lat,GPS_position_lon,GPS_position_valid);

		return target_flt_plan;

	}



	public void checklist_return(View view) {
		restore_view();
	}
	
	public void goto_website(View view) {
		String url = "http://www.maker.example";
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i);
	}
	
	public void create_pfd_screen(View view){
		// The PFD view receives AHRS and state packets until a tap detaches it and returns to the
		// previous page.
		unsaved_view = false;
		save_previous_view();
		current_view = MYVIEW_PAGES.MYVIEW_PFD;
		setContentView(R.layout.activity_pfd);
		pfd_view = (PrimaryFlightDisplayView) findViewById(R.id.pfd);
		GRTLink.setAHRSCompositeReceiver(pfd_view);
		GRTLink.setStateReceiver(pfd_view);
		pfd_view.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				//Remove the callback receivers for the PFD.
				GRTLink.setAHRSCompositeReceiver(null);
				GRTLink.setStateReceiver(null);

				restore_view();
			}});
	}

	public void create_ar_screen(View view){



		// Opens the AR page when the product data has the 0x400 option bit, has HUD trial time
		// left, or simulation is on. Trial time is counted in tenths of an hour, so 37 shows as
		// "3.7 hours".
		ProductData pd = GRTLink.getProductData();

		if((pd != null && (((pd.options & 0x400) != 0) || (pd.hud_trial_time_remaining > 0))) || simulation_on)
		{
			if(pd != null && (pd.options & 0x400) == 0) {
				int hmm = pd.hud_trial_time_remaining / 10;
				int mmm = pd.hud_trial_time_remaining % 10;
				Toast.makeText(getApplication(), "HUD Trial Time Rem: " + hmm + "." + mmm + " hours", Toast.LENGTH_LONG).show();
			}

			unsaved_view = false;
			save_previous_view();
			current_view = MYVIEW_PAGES.MYVIEW_AR;
			setContentView(R.layout.activity_ar);
			ar_view = (ARView) findViewById(R.id.ar);
			GRTLink.setAHRSCompositeReceiver(ar_view);
			GRTLink.setNAVCompositeReceiver(ar_view);
			GRTLink.setStateReceiver(ar_view);
			// enableUsage(true) is switched off again by onBackPressed when leaving the AR page.
			GRTLink.enableUsage(true);

			if (Build.VERSION.SDK_INT >= 11) {
				// Hide the navigation controls in the AR page.
				ar_view.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE);

			}
		}
		else {
			if(pd == null)
				Toast.makeText(getApplication(), "Waiting for data from EFIS" , Toast.LENGTH_LONG).show();
			else if(pd.hud_trial_time_remaining <=0)
				Toast.makeText(getApplication(), "HUD Trial Time Expired", Toast.LENGTH_LONG).show();

		}
	}
	 
	/**
	 * Touch-up coordinates go into APView's static touch fields and the engine view is redrawn so
	 * it can react to them.
	 */
	public void create_engine_monitor(View view){
		unsaved_view = false;
		save_previous_view();
		current_view = MYVIEW_PAGES.MYVIEW_ENG;
		
		setContentView(R.layout.eis_main_page);
		current_view = MYVIEW_PAGES.MYVIEW_ENG;
		
		eis_view = (EISView) findViewById(R.id.eis);
		GRTLink.setAHRSCompositeReceiver(eis_view);
        GRTLink.setNAVCompositeReceiver(eis_view);
		GRTLink.setStateReceiver(eis_view);

		GRTLink.enableUsage(true);

		eis_view.setOnTouchListener(new View.OnTouchListener()
		{
		   @Override
		   public boolean onTouch(View v, MotionEvent event)
		   {
		      switch (event.getAction())
		      {
		         case MotionEvent.ACTION_DOWN: Log.i("TAG", "touched down");
		         break;
		         case MotionEvent.ACTION_UP:
		            Log.i("TAG", "touched up");
		            APView.touchX = (int) event.getX();
		      	      APView.touchY = (int) event.getY();
		            eis_view.invalidate();
		            break;
		      }
		      return true;
		   }
		   
		});
	}
	

	/**
	 * With fewer than two matches there is nothing to choose: one match is used directly and none
	 * does nothing. Otherwise the matches are listed and tapping one uses it like the best-match
	 * button.
	 */
	public void wpt_sel_matches_button(View view) {

		if(best_matches.size() < 2)
		{
			if(best_matches.size() == 1)
			{
				best_match = best_matches.get(0);
				use_wpt_selection_result(view);
			}

			return;
		}
		setContentView(R.layout.waypoint_matches);
		Button return_button = (Button)findViewById(R.id.BM_Cancel_Button);
		return_button.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scale_font(30));
		return_button.setTextColor(Color.BLACK);
		return_button.getBackground().setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
		return_button.setText("Cancel");

		Button main_menu_button = (Button)findViewById(R.id.BM_Menu_Button);
		main_menu_button.getBackground().setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
		main_menu_button.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scale_font(30));
		main_menu_button.setTextColor(Color.WHITE);
		main_menu_button.setText("Main Menu");


		TextView title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText("Select Waypoint");
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scale_font(35));
		title_text.setBackgroundColor(Color.YELLOW);
		title_text.setTextColor(Color.BLACK);



		show_active_waypoint = false;
		list_reference_constant = true;
		final ListView lv1 = (ListView) findViewById(R.id.waypoint_matches_list);
		ItemListBaseAdapter ila = new ItemListBaseAdapter(this, best_matches);
		lv1.setAdapter(ila);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {
	          final WptDetails item = (WptDetails) lv1.getItemAtPosition(position);
	          selected_waypoint = best_matches.get(position);
			  best_match = best_matches.get(position);
			  use_wpt_selection_result(view);
	        }

	      });

	}
	
	public void set_direct_to(WptDetails wpt, View view)
	{
		// Builds a pending plan of the EFIS plan with the target in front of an end marker: [A, B,
		// C] becomes [X, END, A, B, C]. If the EFIS plan already starts [Y, END, …], Y is
		// replaced, giving [X, END, …]. The previous pending plan is parked in saved_waypoints for
		// xmit_flight_plan to restore.
		saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
		saved_current_goto = pending_current_goto;
		saved_leg_mode = pending_leg_mode;
		// A new list holding the same waypoint objects as efis_waypoints, so update_flight_plan
		// writes its distance fields into objects both lists share.
		android_waypoints = new ArrayList<WptDetails>(efis_waypoints);

		if(android_waypoints.size() > 1 && android_waypoints.get(1).getId().equals(END_OF_ROUTE.getId()))
		{
			android_waypoints.remove(0);
		}
		else
		{
			android_waypoints.add(0,END_OF_ROUTE);
		}

		android_waypoints.add(0,wpt.make_copy());
		pending_fp_length = update_flight_plan(android_waypoints,0,false,GPS_position_lat,GPS_position_lon,GPS_position_valid);
		pending_current_goto = 0;
		pending_leg_mode = false;

		unsaved_view = true;
		edit_waypoints = true;
		direct_to_string = "";
		flight_plan_screen2(view);

	}

	public void create_traffic_screen(View view){
		unsaved_view = false;
		current_view = MYVIEW_PAGES.MYVIEW_TRAFFIC;
    	((MyView) findViewById(R.id.myView1)).setPage(current_view);
	}

    private void set_filter_button_text()
    {
        // One line per category, left blank when that category is off.
        Button filter_button = (Button)findViewById(R.id.filter_button);
        String filter_name = "";
        if (filter_airports)
        	filter_name += "ARPT \n";
        else
        	filter_name += " \n";
        if (filter_navaids)
        	filter_name += "NAVD \n";
        else
        	filter_name += " \n";
        if (filter_fixes)
        	filter_name += "FIX";
        else
        	filter_name += " ";
        filter_button.setTextColor(Color.WHITE);
        filter_button.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scale_font(20));
        filter_button.setTypeface(null, Typeface.NORMAL);
        filter_button.setText(filter_name);
        
    }

	public  void direct_to_screen(View view)
	{
		// Direct-to searches and measures distances from the aircraft's position.
		list_ref_lat = GPS_position_lat;
		list_ref_lon = GPS_position_lon;
		direct_to_mode = true;
		create_direct_to_screen(view);
	}

	public void create_direct_to_screen(View view) {
		// Opens the waypoint search page. For direct-to the reference is the GPS position; for
		// insertion it is the lateral waypoint before the insertion point, or before the last
		// waypoint when appending, falling back to the GPS position when there is none. The empty
		// keypress at the end runs the first search.
		save_previous_view();
		current_view = MYVIEW_PAGES.MYVIEW_DIRECT_TO;
		setContentView(R.layout.direct_to_page);
        

        set_filter_button_text();

        Button filter_button = (Button)findViewById(R.id.filter_button);
        ImageButton cancel_button = (ImageButton)findViewById(R.id.sel_wpt_return);
        cancel_button.setImageResource(R.drawable.cancel);

        filter_button.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scale_font(18));

 		if(direct_to_mode)
		{
			best_match_lat = GPS_position_lat;
			best_match_lon = GPS_position_lon;

		}

		else
		{
			int wpt_index;

			if(insert_before ||insert_after)
				wpt_index = waypoint_position;
			else if(edit_waypoints)
				wpt_index = android_waypoints.size()-1;
			else
				wpt_index = efis_waypoints.size()-1;

			if(wpt_index >= 0)
			{
				short prev_wp_index;
				if(edit_waypoints)
				{
					prev_wp_index = FltPlanCalc.GetPrevWpt(android_waypoints, (short) wpt_index);
					if(prev_wp_index > -1) {
						best_match_lat = android_waypoints.get(prev_wp_index).getLat();
						best_match_lon = android_waypoints.get(prev_wp_index).getLon();
					}
					else
					{
						best_match_lat = GPS_position_lat;
						best_match_lon = GPS_position_lon;
					}
				}
				else
				{
					prev_wp_index = FltPlanCalc.GetPrevWpt(efis_waypoints, (short) wpt_index);
					if(prev_wp_index > -1) {
						best_match_lat = efis_waypoints.get(prev_wp_index).getLat();
						best_match_lon = efis_waypoints.get(prev_wp_index).getLon();
					}
					else
					{
						best_match_lat = GPS_position_lat;
						best_match_lon = GPS_position_lon;
					}
				}
			}
			else
			{
				best_match_lat =  GPS_position_lat;
				best_match_lon =  GPS_position_lon;
			}

			list_ref_lat = best_match_lat;
			list_ref_lon = best_match_lon;
		}

		wpt_sel_ProcessChar("",view);
    	
	}
	
	public void waypoint_editing(View view)
	{
		// Options page for selected_waypoint. Goto-leg and direct-to are hidden for types beyond
		// WptDetails.LAST_LATERAL_TYPE, and goto-leg also where override_leg_mode says no leg
		// leads into the waypoint.
		save_previous_view();
		current_view = MYVIEW_PAGES.MYVIEW_WAYPOINT_EDIT;
		setContentView(R.layout.waypoint_options);
		
		TextView wpe_text = (TextView)findViewById(R.id.wpe_textview);
		
		SpannableStringBuilder str = new SpannableStringBuilder(selected_waypoint.getId());
		str.setSpan(new ForegroundColorSpan(Color.GREEN), 0, selected_waypoint.getId().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, selected_waypoint.getId().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		str.setSpan(new AbsoluteSizeSpan((int)scale_font(35)), 0, selected_waypoint.getId().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		wpe_text.setText(str);
		wpe_text.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageButton goto_inbound = (ImageButton)(findViewById(R.id.waypoint_options_goto_leg));
		ImageButton set_dir_to = (ImageButton)(findViewById(R.id.waypoint_options_set_direct_to));
		if(selected_waypoint.getType() > WptDetails.LAST_LATERAL_TYPE)
		{
			goto_inbound.setVisibility(View.INVISIBLE);
			set_dir_to.setVisibility(View.INVISIBLE);
		}

		boolean invalid_leg;
		if(edit_waypoints)
			invalid_leg = override_leg_mode(android_waypoints,(short)waypoint_position);
		else
			invalid_leg = override_leg_mode(efis_waypoints,(short)waypoint_position);

		if(invalid_leg)
		{
			goto_inbound.setVisibility(View.INVISIBLE);
		}

	}
	
	public void waypoint_editing_set_inbound(View view)
	{
		// Outside edit mode this activates the leg into the tapped EFIS waypoint at once: the
		// pending plan is parked in saved_waypoints, a copy of the EFIS plan takes its place with
		// the new goto, and xmit_flight_plan sends it and restores the parked plan. In edit mode
		// only the pending goto and length change.
		if(edit_waypoints == false)
		{

			saved_current_goto = pending_current_goto;
			saved_leg_mode = pending_leg_mode;

			pending_current_goto = waypoint_position;
			pending_leg_mode = true;
			saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
			android_waypoints = new ArrayList<WptDetails>(efis_waypoints);
			xmit_flight_plan(view);

		}
		else
		{
			pending_current_goto = waypoint_position;
			pending_leg_mode = true;
			pending_fp_length = update_flight_plan(android_waypoints, pending_current_goto, pending_leg_mode, GPS_position_lat, GPS_position_lon, GPS_position_valid);
		}


		current_view = MYVIEW_PAGES.MYVIEW_PLAN;
		restore_view();
	}

	public boolean override_leg_mode(ArrayList<WptDetails> wpts, short index)
	{
		// true when no leg can lead into the waypoint at index: it is the first entry, or it
		// follows a waypoint of END_OF_ROUTE's type.
		boolean rc = (index == 0) ? true: false;
		if(index > 0 && wpts.get(index-1).getType() == END_OF_ROUTE.getType())
			return true;

		return rc;

	}

	public void waypoint_editing_set_direct_to(View view)
	{
		// Same pattern as waypoint_editing_set_inbound, with direct mode instead of leg mode.
		if(edit_waypoints == false)
		{
			saved_current_goto = pending_current_goto;
			saved_leg_mode = pending_leg_mode;

			pending_current_goto = waypoint_position;
			pending_leg_mode = false;
			saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
			android_waypoints = new ArrayList<WptDetails>(efis_waypoints);
			xmit_flight_plan(view);

		}
		else {
			pending_current_goto = waypoint_position;
			pending_leg_mode = false;
			pending_fp_length = update_flight_plan(android_waypoints, pending_current_goto, pending_leg_mode, GPS_position_lat, GPS_position_lon, GPS_position_valid);
		}
		// current_view matters only when the back stack is empty; otherwise restore_view replaces
		// it with the page it pops.
		current_view = MYVIEW_PAGES.MYVIEW_PLAN;
		restore_view();
	}
	
	public void waypoint_editing_return(View view)
	{
		
		current_view = MYVIEW_PAGES.MYVIEW_PLAN;
		restore_view();
	}

	public void flight_plan_screen2(View view) {
		// Shows the pending plan in edit mode or the EFIS plan otherwise, each with its own layout
		// and title colours, and scrolls to that plan's goto waypoint. Tapping a row selects the
		// waypoint and opens its options page.
		direct_to_mode = false;

			save_previous_view();
			if(edit_waypoints)
			{
				setContentView(R.layout.flight_plan_list_5_icons);
			}
			else
			{
				setContentView(R.layout.flight_plan_list_icons);
			}
			current_view = MYVIEW_PAGES.MYVIEW_PLAN;

			ImageButton add_button = (ImageButton) findViewById(R.id.add_fp);
			ImageButton return_button = (ImageButton) findViewById(R.id.return_fp);
			ImageButton manage_button = (ImageButton) findViewById(R.id.manage_fp);
			ImageButton discard_button = (ImageButton) findViewById(R.id.discard_fp);

			if (edit_waypoints) {
				ImageButton activate_fp_button = (ImageButton) findViewById(R.id.activate_fp);
				if (efis_connection_valid)
					activate_fp_button.setImageResource(R.drawable.fp_activate);
				else
					activate_fp_button.setImageResource(R.drawable.fp_activate_gray);
			}
			TextView title_text = (TextView) findViewById(R.id.title_text);

			ImageButton flight_plan_connect_status_button = (ImageButton) findViewById(R.id.flight_plan_connect_status);
			if (efis_connection_valid)
				flight_plan_connect_status_button.setImageResource(R.drawable.icon_connected_small);
			else
				flight_plan_connect_status_button.setImageResource(R.drawable.icon_not_connected_small);

			return_button.setImageResource(R.drawable.icon_home);
			add_button.setImageResource(R.drawable.icon_add_waypoint);
			manage_button.setImageResource(R.drawable.fp_manage);
			discard_button.setImageResource(R.drawable.fp_display);

			if (edit_waypoints) {
				title_text.setText("Pending Flt Plan");
				title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(34));
				title_text.setBackgroundColor(Color.YELLOW);
				title_text.setTextColor(Color.BLACK);
				discard_button.setImageResource(R.drawable.fp_active);
			} else {
				title_text.setText("EFIS Flt Plan");
				title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(34));
				title_text.setBackgroundColor(Color.BLUE);
				title_text.setTextColor(Color.WHITE);
				discard_button.setImageResource(R.drawable.fp_pending);
			}

			waypoint_list = (ListView) findViewById(R.id.flt_plan_list);
			show_active_waypoint = true;
			list_reference_constant = false;

			if (edit_waypoints) {
				ItemListBaseAdapter ila = new ItemListBaseAdapter(this, android_waypoints);
				waypoint_list.setAdapter(ila);
				waypoint_list.setSelection(pending_current_goto);
			} else {
				ItemListBaseAdapter ila = new ItemListBaseAdapter(this, efis_waypoints);
				waypoint_list.setAdapter(ila);
				waypoint_list.setSelection(current_goto);
	   		}

	   	waypoint_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
		        public void onItemClick(AdapterView<?> parent, final View view,
		            int position, long id) {
		          waypoint_list.getItemAtPosition(position);


				  waypoint_position = position;
				  if(edit_waypoints) {
					  android_waypoints_position = waypoint_position;
					  selected_waypoint = android_waypoints.get(waypoint_position);
				  }
				  else {
					  efis_waypoints_position = waypoint_list.getPositionForView(view);
					  selected_waypoint = efis_waypoints.get(waypoint_position);
				  }

				  list_ref_lat = selected_waypoint.getLat();
				  list_ref_lon = selected_waypoint.getLon();

				  waypoint_editing(view);
		        }

		      });

	  
	}

	public void on_flight_plan_click(View view, int position) {

		// Same selection as the row listener in flight_plan_screen2, for callers that already know
		// the position.
		waypoint_list.getItemAtPosition(position);
		waypoint_position = position;
		if(edit_waypoints) {
			android_waypoints_position = waypoint_position;
			selected_waypoint = android_waypoints.get(waypoint_position);
		}
		else {
			efis_waypoints_position = waypoint_list.getPositionForView(view);
			selected_waypoint = efis_waypoints.get(waypoint_position);
		}

		list_ref_lat = selected_waypoint.getLat();
		list_ref_lon = selected_waypoint.getLon();

		waypoint_editing(view);

	}
	public void create_checklist_screen(View view){
		setContentView(R.layout.checklist_page);
		save_previous_view();
			current_view = MYVIEW_PAGES.MYVIEW_CHECKLIST;
    	((MyView) findViewById(R.id.myView1)).setPage(current_view);
	}


	public void create_settings_menu(View view) {

		// Preferences open as a separate activity; onResume reads them again on return.
		Intent settingsActivity = new Intent(this,
				PreferencesFromXml.class);
		startActivity(settingsActivity);

	}

	public void create_map_screen(View view)
	{

		unsaved_view = false;
		current_view = MyView.MYVIEW_PAGES.MYVIEW_MAP;
		setContentView(R.layout.main);
		MyView mv = (MyView) findViewById(R.id.myView1);
		mv.setPage(current_view);
	}

	public void create_main_screen(View view)
	{
		// Main menu list: row 1 starts the database download and row 2 takes the next Bluetooth
		// setup step.
		unsaved_view = false;
		current_view = MyView.MYVIEW_PAGES.MYVIEW_MAIN;
		setContentView(R.layout.main);
		ListView list = (ListView) findViewById(R.id.main_list);
		list.setAdapter(main_list_adapter);
		final Activity activity = this;
		list.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id)
				{
					switch (position)
					{
						case 1:
						{
							// A download starts only when an update is available and no earlier
							// download thread is still alive, so this row never starts a second
							// one while one is running.
							if (main_list_adapter.update_available && (update_from_web_thread == null || !update_from_web_thread.isAlive()))
							{
								update_from_web_thread = new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										update_from_web_direct();
									}
								});
								update_from_web_thread.start();
							}
						}
						break;
						case 2:
						{
							// Set up the Bluetooth connection
							BluetoothGRTLink bluetoothLink = BluetoothGRTLink.getInstance();
							// One step per tap, chosen by the link's status: ask for the
							// permission, ask to enable Bluetooth, or start pairing. The
							// permission and enable results come back through
							// onRequestPermissionsResult and onActivityResult.
							switch (bluetoothLink.getBluetoothStatus())
							{
								case BLUETOOTH_STATUS_NOT_PERMITTED:
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
									{
										// onRequestPermissionsResult handles this request code and
										// reports completion back to the link.
										requestPermissions(new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSION);
									}
									break;
								case BLUETOOTH_STATUS_NOT_ENABLED:
									// onActivityResult handles this request code.
									bluetoothLink.requestEnable(activity, REQUEST_BLUETOOTH_ENABLE);
									break;
								case BLUETOOTH_STATUS_NOT_PAIRED:
									bluetoothLink.requestPair(activity);
									break;
								default:
									break;
							}
						}
						break;
					}
				}
			}
		);
		MyView mv = (MyView) findViewById(R.id.myView1);
		mv.setPage(current_view);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Reports completion to the link whether the permission was granted or denied; the grant
		// results are not inspected here.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case REQUEST_BLUETOOTH_PERMISSION:
			{
				// Caller checked and approved/denied permission to connect to bluetooth devices
				BluetoothGRTLink.getInstance().requestComplete();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQUEST_BLUETOOTH_ENABLE:
			{
				// Caller checked that local bluetooth was enabled
				BluetoothGRTLink.getInstance().requestComplete();
			}
			break;
		}
	}

	public void create_approach_screen(View view)
	{
		// Starts the 50 ms timeout poll, shows the approach view and hit-tests touches against
		// APView's button rectangles. The poll runs until stopAPRRepeatingTask, which the release
		// of button 3 calls before leaving.
		startAPRRepeatingTask();
		save_previous_view();
		current_view = MyView.MYVIEW_PAGES.MYVIEW_APPROACH_CONTROL;
		setContentView(R.layout.aprch_main_page);
		apr_view = (APApproachView) findViewById(R.id.approach_main_page);
		GRTLink.enableUsage(true);
		apr_view.setOnTouchListener
		(
			new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View view, MotionEvent event)
					{
						// A down event picks the button under the finger; a move keeps it held
						// only while the finger stays inside that same button. The view is redrawn
						// only when the held state changes.
						if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE))
						{
							int iCount;

							APView.touchX = (int)event.getX();
							APView.touchY = (int)event.getY();
							if (event.getAction() == MotionEvent.ACTION_DOWN)
							{
								APView.buttonTouched = 0;
							}

							for (iCount = 1; iCount <= APApproachView.numberButtons; iCount++)
							{
								if ((APView.touchX >= APView.buttonX[iCount]) && (APView.touchX <= APView.buttonXMax[iCount]))
								{
									if ((APView.touchY >= APView.buttonY[iCount]) && (APView.touchY <= APView.buttonYMax[iCount]))
									{
										if (event.getAction() == MotionEvent.ACTION_DOWN)
										{
											APView.buttonTouched = iCount;
										}
										if ((iCount == APView.buttonTouched) && (APView.buttonTouched != 0))
										{
											APView.buttonHeld = true;
										}
										else
										{
											APView.buttonHeld = false;
											APView.buttonTouched = 0;
										}
										break;
									}
								}
							}
							if (APView.buttonHeld != APApproachView.previousButtonHeld)
							{
									APApproachView.previousButtonHeld = APView.buttonHeld;
									apr_view.invalidate();
							}
							return true;
						} // end primary if
						else if ((event.getAction() == MotionEvent.ACTION_UP) && (APView.buttonHeld == true) && (APView.buttonTouched != 0))
						{
								// Releasing a held button marks it released for the view to act
								// on; button 3 with no changed setting leaves the page instead.
								APApproachView.buttonReleased = true;
								APView.buttonHeld = false;
								APView.previousButtonHeld = false;
								if ((APView.buttonTouched == 3) && (APView.settingChanged == false))
								{
									stopAPRRepeatingTask();
									GRTLink.setAHRSCompositeReceiver(null);
									GRTLink.setStateReceiver(null);
									restore_view();
								}
								else
									apr_view.invalidate();
						}
						else
						{
							// Any other event clears the held, heading-select and adjust state.
							APView.buttonHeld = false;
							APView.headingSelectTouchActive = false;
							APView.adjustActive = false;
							APView.adjustTotal = 0.0;
						}
						return true;
					}
				}
			);
	}

	void startAPRRepeatingTask() {
		apr_statusChecker.run();
	}

	void stopAPRRepeatingTask() {
		mHandler.removeCallbacks(apr_statusChecker);
	}

	public void create_ap_screen(View view)
	{
		// Same touch scheme as the approach page plus two drag areas: a down on the heading-select
		// graphic starts heading selection, and a down inside button 19's rectangle starts an
		// adjustment measured from adjustInitialX.
		startAPRepeatingTask();
		save_previous_view();
		current_view = MyView.MYVIEW_PAGES.MYVIEW_AP_CONTROL;
		setContentView(R.layout.ap_main_page);
		ap_view = (APView)findViewById(R.id.autopilot_main_page);
		GRTLink.setAHRSCompositeReceiver(ap_view);
		GRTLink.enableUsage(true);
		ap_view.setOnTouchListener
				(
						new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View view, MotionEvent event)
							{
								if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE))
								{
									int iCount;
									APView.touchX = (int)event.getX();
									APView.touchY = (int)event.getY();
									if (event.getAction() == MotionEvent.ACTION_DOWN)
									{
										APView.buttonTouched = 0;
										if (APView.headingSelectGraphic == true)
										{
											if (((APView.touchX >= APView.buttonX[APView.HDG_SEL_GRAPHIC_BUTTON]) &&
													(APView.touchX <= APView.buttonXMax[APView.HDG_SEL_GRAPHIC_BUTTON])) &&
													((APView.touchY >= APView.buttonY[APView.HDG_SEL_GRAPHIC_BUTTON]) &&
															(APView.touchY <= APView.buttonYMax[APView.HDG_SEL_GRAPHIC_BUTTON])))
											{

												APView.headingSelectTouchActive = true;
											}
										}
										if (((APView.touchX >= APView.buttonX[19]) && (APView.touchX <= APView.buttonXMax[19])) &&
												((APView.touchY >= APView.buttonY[19]) && (APView.touchY <= APView.buttonYMax[19])))
										{
											APView.adjustActive = true;
											APView.adjustInitialX = APView.touchX;
										}
									}

									for (iCount = 1; iCount <= APView.numberButtons; iCount++)
									{
										if ((APView.touchX >= APView.buttonX[iCount]) && (APView.touchX <= APView.buttonXMax[iCount]))
										{
											if ((APView.touchY >= APView.buttonY[iCount]) && (APView.touchY <= APView.buttonYMax[iCount]))
											{
												if (event.getAction() == MotionEvent.ACTION_DOWN)
												{
													APView.buttonTouched = iCount;
												}
												if ((iCount == APView.buttonTouched) && (APView.buttonTouched != 0))
												{
													APView.buttonHeld = true;
												}
												else
												{
													APView.buttonHeld = false;
													APView.buttonTouched = 0;
												}
												break;
											}
										}
									}
									if (APView.buttonHeld != APView.previousButtonHeld)
									{
										APView.previousButtonHeld = APView.buttonHeld;
										ap_view.invalidate();
									}
									return true;
								} // end primary if
								else if ((event.getAction() == MotionEvent.ACTION_UP) && (APView.buttonHeld == true) && (APView.buttonTouched != 0))
								{
									APView.buttonReleased = true;
									APView.buttonHeld = false;
									APView.previousButtonHeld = false;
									APView.headingSelectTouchActive = false;
									APView.adjustActive = false;
									APView.adjustTotal = 0.0;
									// Button 3 with no changed setting leaves the page; button 14
									// in SELECT_HDG mode switches to the approach page after
									// detaching this page's receivers.
									if ((APView.buttonTouched == 3) && (APView.settingChanged == false))
									{
										stopAPRepeatingTask();
										unsaved_view = true;
										GRTLink.setAHRSCompositeReceiver(null);
										GRTLink.setStateReceiver(null);
										restore_view();
									}
									else if ((APView.buttonTouched == 14) && (APView.mcp_mode == APView.mcpMode.SELECT_HDG))
									{
										stopAPRepeatingTask();
										GRTLink.setAHRSCompositeReceiver(null);
										GRTLink.setStateReceiver(null);
										create_approach_screen(view);
									}
									else
										ap_view.invalidate();
								}
								else
								{
									APView.buttonHeld = false;
									APView.headingSelectTouchActive = false;
									APView.adjustActive = false;
									APView.adjustTotal = 0.0;
								}
								return true;
							}
						}
				);
	}

	void startAPRepeatingTask() {
		ap_statusChecker.run();
	}

	void stopAPRepeatingTask() {
		mHandler.removeCallbacks(ap_statusChecker);
	}

	//---------------------------------------------------------------
	// Window: Select Waypoint
	//---------------------------------------------------------------
	public void key_a(View view)
	{
		// Every letter and digit key hands its character to wpt_sel_ProcessChar, which appends it
		// while the identifier has fewer than five characters and searches again.
		wpt_sel_ProcessChar("A", view);
	}
							 
	public void key_b(View view)
	{
		wpt_sel_ProcessChar("B", view);
	}
							 
	public void key_c(View view)
	{
		wpt_sel_ProcessChar("C", view);
	}
							 
	public void key_d(View view)
	{
		wpt_sel_ProcessChar("D", view);
	}
							 
	public void key_e(View view)
	{
		wpt_sel_ProcessChar("E", view);
	}
							 
	public void key_f(View view)
	{
		wpt_sel_ProcessChar("F", view);
	}
							 
	public void key_g(View view)
	{
		wpt_sel_ProcessChar("G", view);
	}
							 
	public void key_h(View view)
	{
		wpt_sel_ProcessChar("H", view);
	}
							 
	public void key_i(View view)
	{
		wpt_sel_ProcessChar("I", view);
	}
							 
	public void key_j(View view)
	{
		wpt_sel_ProcessChar("J", view);
	}
							 
	public void key_k(View view)
	{
		wpt_sel_ProcessChar("K", view);
	}
							 
	public void key_l(View view)
	{
		wpt_sel_ProcessChar("L", view);
	}
							 
	public void key_m(View view)
	{
		wpt_sel_ProcessChar("M", view);
	}
							 
	public void key_n(View view)
	{
		wpt_sel_ProcessChar("N", view);
	}
							 
	public void key_o(View view)
	{
		wpt_sel_ProcessChar("O", view);
	}
							 
	public void key_p(View view)
	{
		wpt_sel_ProcessChar("P", view);
	}
							 
	public void key_q(View view)
	{
		wpt_sel_ProcessChar("Q", view);
	}
							 
	public void key_r(View view)
	{
		wpt_sel_ProcessChar("R", view);
	}
							 
	public void key_s(View view)
	{
		wpt_sel_ProcessChar("S", view);
	}
							 
	public void key_t(View view)
	{
		wpt_sel_ProcessChar("T", view);
	}
							 
	public void key_u(View view)
	{
		wpt_sel_ProcessChar("U", view);
	}
							 
	public void key_v(View view)
	{
		wpt_sel_ProcessChar("V", view);
	}
							 
	public void key_w(View view)
	{
		wpt_sel_ProcessChar("W", view);
	}
							 
	public void key_x(View view)
	{
		wpt_sel_ProcessChar("X", view);
	}
							 
	public void key_y(View view)
	{
		wpt_sel_ProcessChar("Y", view);
	}
							 
	public void key_z(View view)
	{
		wpt_sel_ProcessChar("Z", view);
	}
							 
	public void key_filter_button(View view)
	{
		create_popup();
	}
							 
	public void key_1(View view)
	{
		wpt_sel_ProcessChar("1", view);
	}
							 
	public void key_2(View view)
	{
		wpt_sel_ProcessChar("2", view);
	}
							 
	public void key_3(View view)
	{
		wpt_sel_ProcessChar("3", view);
	}
							 
	public void key_4(View view)
	{
		wpt_sel_ProcessChar("4", view);
	}
							 
	public void key_5(View view)
	{
		wpt_sel_ProcessChar("5", view);
	}
							 
	public void key_6(View view)
	{
		wpt_sel_ProcessChar("6", view);
	}
							 
	public void key_7(View view)
	{
		wpt_sel_ProcessChar("7", view);
	}
							 
	public void key_8(View view)
	{
		wpt_sel_ProcessChar("8", view);
	}
							 
	public void key_9(View view)
	{
		wpt_sel_ProcessChar("9", view);
	}
							 
	public void key_0(View view)
	{
		wpt_sel_ProcessChar("0", view);
	}
							 
	public void main_menu_shortcut(View view)
	{
		// Jumps to the bottom of the back stack: with view_number set to 1, restore_view rebuilds
		// saved_view[1] and leaves the stack empty.
		view_number = 1;
		restore_view();
		direct_to_string = "";
	}
							 
	public void cancel_select_waypoint(View view)
	{
		// When unsaved_view is clear, save_previous_view pushes the search page and restore_view
		// pops and rebuilds it, so the page is redrawn rather than left; the empty keypress then
		// repeats the search.
		save_previous_view();
		restore_view();
		wpt_sel_ProcessChar("", view);
	}
						 
	public void key_return(View view)
	{
		restore_view();
		direct_to_string = "";
	}
						 
	public void key_comma(View view)
	{
		// Comma accepts the best match and keeps the search page open for another waypoint; with
		// nothing typed or no valid match it acts as return.
		if ((direct_to_string.length() > 0) && (best_match_valid == true))
		{
			multiple_waypoint_entry = true;
			multiple_waypoint_entry_performed = true;
			wpt_sel_best_match_button(view);
		}
		else
			key_return(view);
	}
							 
	public void flight_plan_activate(View view)
	{
		final View popup;
		// Needs the link. After confirmation it sends the pending plan; in direct mode with a
		// valid GPS position, the present position becomes the direct-to origin. Edit mode then
		// ends and the plan page shows the EFIS plan.
		if (efis_connection_valid == true)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popup = inflater.inflate(R.layout.popup_flight_plan_delete, null);
			view.measure(0, 0);
			final PopupWindow pw = new PopupWindow(popup, popup_width, popup_height, true);
			pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.showAtLocation(popup, Gravity.CENTER, 0, 0);
			ImageButton btn_yes = (ImageButton)popup.findViewById(R.id.yes_no_yes_button);
			ImageButton btn_no = (ImageButton)popup.findViewById(R.id.yes_no_no_button);
			TextView tv_text = (TextView)popup.findViewById(R.id.yes_no_text);
			TextView tv_deleting_flt_plan = (TextView)popup.findViewById((R.id.deleting_flight_plan_text));
			tv_deleting_flt_plan.setVisibility(View.GONE);
			tv_deleting_flt_plan.setText("");
			tv_text.setText("Activate Flt Plan?");
			tv_text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(30, 1.5F));
			btn_yes.setImageResource(R.drawable.yes);
			btn_no.setImageResource(R.drawable.no);
			btn_no.setOnClickListener(new View.OnClickListener()
		    {
		      @Override
		      public void onClick(View view)
			  {
		        if (pw.isShowing())
		        	pw.dismiss();
		      }
		    });
			btn_yes.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (pw.isShowing())
						pw.dismiss();

					// xmit_flight_plan also restores android_waypoints from saved_waypoints.
					if (xmit_flight_plan(view))
					{
						if ((GPS_position_valid == true) && (leg_mode == false))
						{
							direct_to_origin.setLat(GPS_position_lat);
							direct_to_origin.setLon(GPS_position_lon);
							direct_to_origin_valid = true;
						}
						else
							direct_to_origin_valid = false;
						edit_waypoints = false;
						unsaved_view = true;
						active_fp_length = update_flight_plan(efis_waypoints, current_goto, leg_mode, GPS_position_lat, GPS_position_lon, GPS_position_valid);
						flight_plan_screen2(view);
					}
				}
			});
			return;
		}
		else
		{
			Toast toast = Toast.makeText(getApplication(), "EFIS Bluetooth Connection Required", Toast.LENGTH_LONG);
			toast.show();
		}
	}
							 
	public void flight_plan_process_return(View view)
	{
		restore_view();
	}
							 
	public void end_flight_plan_edit(View view)
	{
		current_view = MyView.MYVIEW_PAGES.MYVIEW_PFD;
		restore_current_page();
	}

	public void key_del(View view)
    {
		// Removes the last typed character and searches again.
		if (direct_to_string.length() > 0)
		{
			direct_to_string = direct_to_string.substring(0, direct_to_string.length() - 1);
			wpt_sel_ProcessChar("", view);
		}
	}
							 
	public void add_waypoint(View view)
	{
		// Appends at the end: both insertion flags are cleared, and an empty list restarts its
		// goto at the first entry in direct mode.
		insert_before = false;
		insert_after = false;
		if (edit_waypoints == true)
		{
			if (android_waypoints.size() == 0)
			{
				pending_current_goto = 0;
				pending_leg_mode = false;
			}
		}
		else
		{
			if (efis_waypoints.size() == 0)
			{
				current_goto = 0;
				leg_mode = false;
			}
		}
		create_direct_to_screen(view);
	}
							 
	public void flt_plan_insert_waypoint_before(View view)
	{
		// Marks the insertion point relative to waypoint_position and opens the search page
		// without pushing the current page.
		insert_before = true;
		insert_after = false;
		current_view = MyView.MYVIEW_PAGES.MYVIEW_PLAN;
		unsaved_view = true;
		create_direct_to_screen(view);
	}
							 
	public void flt_plan_insert_waypoint_after(View view)
	{
	  	insert_after = true;
	  	insert_before = false;
		current_view = MyView.MYVIEW_PAGES.MYVIEW_PLAN;
		unsaved_view = true;
		create_direct_to_screen(view);
	}
							 
	public void waypoint_editing_delete_waypoint(View view)
	{
		// Deleting from the EFIS plan first turns a copy of it into the pending plan, parking the
		// previous pending plan and its goto and mode.
		if (edit_waypoints == false)
		{
			saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
			android_waypoints = new ArrayList<WptDetails>(efis_waypoints);
			edit_waypoints = true;
			saved_current_goto = pending_current_goto;
			saved_leg_mode = pending_leg_mode;
			pending_current_goto = current_goto;
			pending_leg_mode = leg_mode;
		}
		short iWPT = (short)waypoint_position;
		android_waypoints.remove(waypoint_position);
		if (android_waypoints.isEmpty())
		{
			pending_current_goto = 0;
			pending_leg_mode = false;
		}
		else if ((waypoint_position == 0) && (android_waypoints.get(0).getId().equals(END_OF_ROUTE.getId())))
		{
			// Deleting the direct-to target at index 0 also removes the end marker that follows
			// it.
			android_waypoints.remove(0);
		}
		// Deleting a waypoint before the goto shifts the goto down: goto 3 with index 1 deleted
		// becomes 2.
		if ((iWPT > -1) && (iWPT < pending_current_goto))
		{
			pending_current_goto = pending_current_goto-1;
		}
		// Index 0, or an entry right after the end marker, has no leg into it, so direct mode is
		// forced.
		if (pending_current_goto == 0)
			pending_leg_mode = false;
		if ((pending_current_goto > 0) && (android_waypoints.get(pending_current_goto-1).getId().equals(END_OF_ROUTE.getId())))
			pending_leg_mode = false;
		pending_fp_length = update_flight_plan(android_waypoints, pending_current_goto, pending_leg_mode, GPS_position_lat, GPS_position_lon, GPS_position_valid);
		waypoint_editing_return(view);
	}

	// Flat-earth distance, in the units of EARTH_RADIUS
	public static double distance_fe(float latA, float lonA, float latB, float lonB)
	{
		// The longitude difference is scaled by the cosine of the mean latitude. Example: points
		// 0.001 rad apart in latitude give 20,902 ft, about 3.44 nm.
		double x = latA - latB;
		double y = (lonA - lonB)*Math.cos((latA + latB)/2.0);
		return (EARTH_RADIUS*Math.sqrt(x*x + y*y));
	}


	/**
	 * Great-circle (haversine) distance in feet between points given in radians, with a and c
	 * rounded to float. Example: a latitude difference of 0.001 rad gives 0.001 × 20902232 ≈
	 * 20,902 ft ≈ 3.44 nm.
	 */
	public static float distance(float lat1, float lon1, float lat2, float lon2){

		//haversine formula
		double d_lat=lat2-lat1;
		double d_lon=lon2-lon1;

		float a=(float)(Math.sin(d_lat/2)*Math.sin(d_lat/2)+Math.sin(d_lon/2)*Math.sin(d_lon/2)*Math.cos(lat1)*Math.cos(lat2));

		float c=(float)(2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));
		return(EARTH_RADIUS*c);
	}

	/**
	 * Bearing to the target relative to the aircraft: the magnetic bearing minus
	 * (GPS_groundtrack_true + GPS_mag_var), wrapped into 0..2π. A target straight along the track
	 * gives 0.
	 */
	public static float relative_bearing(float lat_from,float lon_from,float lat_to,float lon_to){
		float bearing;
		bearing=MagneticBearing(lat_from, lon_from, lat_to, lon_to) - (GPS_groundtrack_true+GPS_mag_var);
		if(bearing > (2*Math.PI))
			bearing-=2*Math.PI;
		else if(bearing <(-2*Math.PI))
			bearing+=2*Math.PI;

		if(bearing<0)
			bearing=(float) (bearing+2*Math.PI);

		return(bearing);
	}


	public static float MagneticBearing(float lat_from,float lon_from,float lat_to,float lon_to){
		// Compute the Initial Bearing (forward azimuth) from point1 to point2
		// Latitude & Longitudes must be stored in radians
		float bearing;
		// True initial great-circle course plus GPS_mag_var (the packet's variation with its sign
		// reversed); a negative result gets 2π added. Example: due east along the equator with
		// zero variation gives π/2.
		float d_lon;
		d_lon=lon_to-lon_from;
		bearing=(float)(Math.atan2(Math.sin(d_lon)*Math.cos(lat_to), Math.cos(lat_from)*Math.sin(lat_to)-Math.sin(lat_from)*Math.cos(lat_to)*Math.cos(d_lon)));
		bearing=bearing+GPS_mag_var;
		if(bearing<0)
			bearing=(float) (bearing+2*Math.PI);
		return(bearing);
	}



	/**
	 * Projects the point onto the course through lat_from/lon_from with the given true bearing in
	 * radians: R × asin(sin c × cos Δ), where c is the angular distance and Δ the bearing
	 * difference wrapped to ±π. Negative when |Δ| exceeds π/2. Example: 10,000 ft away and 60
	 * degrees off the course gives about 5,000 ft.
	 */
	public static double AlongTrackDistance(float lat_from,float lon_from,float lat_to,float lon_to,float bearing){
		//along-track distance to a great circle route with a given bearing, negative when behind
		double distance_to_line;
		float d_lat,d_lon,a,c,bearing_from_to;

		// using haversine formula
		d_lat=lat_to-lat_from;
		d_lon=lon_to-lon_from;

		a=(float)(Math.sin(d_lat/2)*Math.sin(d_lat/2)+Math.sin(d_lon/2)*Math.sin(d_lon/2)*Math.cos(lat_from)*Math.cos(lat_to));
		c=(float)(2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));

		bearing_from_to=(float)(Math.atan2(Math.sin(d_lon)*Math.cos(lat_to), Math.cos(lat_from)*Math.sin(lat_to)-Math.sin(lat_from)*Math.cos(lat_to)*Math.cos(d_lon)));
		bearing_from_to-=bearing;
		if(bearing_from_to > (Math.PI)) bearing_from_to-=(2*Math.PI);
		else if (bearing_from_to<(-Math.PI)) bearing_from_to+=(2*Math.PI);
		distance_to_line=Math.asin(Math.sin(c)*Math.cos(bearing_from_to));
		distance_to_line=EARTH_RADIUS*distance_to_line;
		distance_to_line=Math.abs(distance_to_line);
		if(Math.abs(bearing_from_to)>(Math.PI/2))
			distance_to_line=-distance_to_line;
		return(distance_to_line);
	}


	/**
	 * Unsigned cross-track distance in whole feet for points ahead of the line, or 10000 when the
	 * point is behind or off by more than c·R·sin 20° + 100. Example at 10,000 ft: 10 degrees off
	 * gives about 1,736 ft, under the 3,520 ft limit; 30 degrees off gives about 5,000 ft and
	 * returns 10000.
	 */
	static public int CrossTrackDeviationTest(float lat_from,float lon_from,float lat_to,float lon_to,float bearing){
		//return 10000 to indicate negative along-track location or missed track
		int distance_to_line;
		float d_lat,d_lon,a,c,bearing_from_to;

		// using haversine formula
		d_lat=lat_to-lat_from;
		d_lon=lon_to-lon_from;

		a=(float)(Math.sin(d_lat/2)*Math.sin(d_lat/2)+Math.sin(d_lon/2)*Math.sin(d_lon/2)*Math.cos(lat_from)*Math.cos(lat_to));
		c=(float)(2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));

		bearing_from_to=(float)(Math.atan2(Math.sin(d_lon)*Math.cos(lat_to), Math.cos(lat_from)*Math.sin(lat_to)-Math.sin(lat_from)*Math.cos(lat_to)*Math.cos(d_lon)));
		bearing_from_to-=bearing;
		if(bearing_from_to > (Math.PI)) bearing_from_to-=(2*Math.PI);
		else if (bearing_from_to<(-Math.PI)) bearing_from_to+=(2*Math.PI);
		if(Math.abs(bearing_from_to)<(Math.PI/2))
		{
			distance_to_line=(int)(EARTH_RADIUS*Math.asin(Math.sin(c)*Math.sin(bearing_from_to)));
			if(distance_to_line<0)
				distance_to_line=-distance_to_line;
			//use ~ 20 degrees for detecting missed track. Points with along-track distances greater than ~ 20 degrees will not trigger OBS location.
			if(distance_to_line>(c*EARTH_RADIUS*Math.sin(20.0*DEG_TO_RAD)+100))
				distance_to_line=10000;
		}else
			distance_to_line=10000;

		return(distance_to_line);
	}

	/**
	 * Signed cross-track distance in feet from the course through lat_from/lon_from. The bearing
	 * is taken as magnetic, since GPS_mag_var is subtracted before comparing with the true course
	 * to the point; positive means the point lies right of the course.
	 */
	public static double CrossTrackDeviation(double lat_from,double lon_from,double lat_to,double lon_to,double bearing){
		double d_lon=lon_to-lon_from;
		double magnetic_bearing = bearing;
		magnetic_bearing-=GPS_mag_var;
		double d_lat=lat_to-lat_from;
		double a=(float)(Math.sin(d_lat/2)*Math.sin(d_lat/2)+Math.sin(d_lon/2)*Math.sin(d_lon/2)*Math.cos(lat_from)*Math.cos(lat_to));
		double c=(float)(2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));

		double input_bearing=(float)(Math.atan2(Math.sin(d_lon)*Math.cos(lat_to), Math.cos(lat_from)*Math.sin(lat_to)-Math.sin(lat_from)*Math.cos(lat_to)*Math.cos(d_lon)));

		double xtdev = EARTH_RADIUS * Math.asin(Math.sin(c) * Math.sin(input_bearing - magnetic_bearing));

		return (xtdev);
	}

	public static Position position_from_range_bearing(double from_latitude,double from_longitude,
			double dme_range, // in feet
			double dme_bearing // in radians
			){

		// Destination point on a sphere of EARTH_RADIUS; example: 6,076 ft with bearing 0 moves
		// latitude north by about 0.00029 rad.
		Position result=new Position();
		double d_dist; //distance in radians
		double latitude;


		//convert range to radians from Earth center
		d_dist=dme_range/EARTH_RADIUS;
		latitude=Math.asin(Math.sin(from_latitude)*Math.cos(d_dist)+Math.cos(from_latitude)*Math.sin(d_dist)*Math.cos(dme_bearing)); //latitude in radians
		result.setLatitude(latitude);
		result.setLongitude(from_longitude+Math.atan2(Math.sin(dme_bearing)*Math.sin(d_dist)*Math.cos(from_latitude),
				Math.cos(d_dist)-Math.sin(from_latitude)*Math.sin(latitude)));
		return(result);
	}


	public static Position position_from_range_bearing_fe(double from_latitude,double from_longitude,
			double dme_range, // in feet
			double dme_bearing // in radians
			){
		// Flat-earth version of position_from_range_bearing: the longitude step is divided by the
		// cosine of the mean latitude.
		Position result=new Position();
		double d_dist; //distance in radians
		double latitude;

		//convert range to radians from Earth center
		d_dist=dme_range/EARTH_RADIUS;
		latitude=from_latitude+d_dist*Math.cos(dme_bearing);
		result.setLatitude(latitude);
		result.setLongitude(from_longitude+d_dist*Math.sin(dme_bearing)/Math.cos((from_latitude+latitude)/2));
		return(result);

	}


	public WptDetails load_wptdetails(Cursor c){
		// Reads a row in the column order of the airport query in search_navdatabases. The type
		// ends as 1, the value radio_tuning_initialize treats as an airport, and the key is the
		// dbid column parsed from text.
		WptDetails waypoint=new WptDetails();
		waypoint.setId(c.getString(0));
		waypoint.setLat(c.getFloat(1));
		waypoint.setLon(c.getFloat(2));
		waypoint.setAlt(c.getInt(3));
		waypoint.setType(c.getInt(4));
		waypoint.setName(c.getString(5));
		waypoint.setCity(c.getString(6));
		waypoint.setType(1);
		waypoint.setKey(Integer.valueOf(c.getString(7)));
		return(waypoint);
	}

	private void set_button(Button button,boolean selected){
		if (selected){
			button.setBackgroundColor(Color.GREEN);
			button.setTextColor(Color.BLACK);
			button.setTypeface(null, Typeface.BOLD);  
		}
		else{
			button.setBackgroundColor(Color.BLACK);
			button.setTextColor(Color.LTGRAY);
			button.setTypeface(null, Typeface.NORMAL);
		}
	}

	private void wpt_sel_ProcessChar(String button_text, View view) {
		String detail_string;
		Button button;
		ImageButton add_button;
		// Appends a character (up to five in total), searches, and draws the best-match and
		// match-count buttons. With nothing typed the search is limited to 50 nm around the
		// reference; a lone "K" widens airports to 200 nm; anything else searches everywhere,
		// since a radius of -1 turns the box off.
		best_match_valid=false;
		best_matches.clear();
		duplicate_waypoints=0; //reset duplicate waypoints counter
		button = (Button) findViewById(R.id.best_match_button);
		Button button2 = (Button) findViewById(R.id.matches_button);
		button.setBackgroundResource(R.drawable.wpt_sel_best_match_button);
		button2.setBackgroundResource(R.drawable.wpt_sel_matches_button);
		if(direct_to_string.length()<5)
			direct_to_string+=button_text;
		double max_dist=50*NM_TO_RAD,max_dist2=max_dist,max_dist3=max_dist;
		// matches() tests the whole string, so only the single letter "K" takes this branch.
		if(direct_to_string.matches("K"))
			max_dist=200*NM_TO_RAD;
		else if(direct_to_string.length()!=0)
		{
			max_dist=max_dist2=max_dist3=-1;
		}
		add_button=(ImageButton) findViewById(R.id.add_waypoint_button);
		best_matches = search_navdatabases(direct_to_string,best_match_lat,best_match_lon,
				filter_airports,filter_navaids,filter_fixes,max_dist,max_dist2,max_dist3,(short) 0);
		exact_matches.clear();
		add_button.setVisibility(View.INVISIBLE);
		// Exact matches use decode state 1; with nothing typed, they are the exact matches for the
		// identifier of the nearest prefix result.
		if(direct_to_string.length()!=0){
			exact_matches = search_navdatabases(direct_to_string,best_match_lat,best_match_lon,
					filter_airports,filter_navaids,filter_fixes,max_dist,max_dist2,max_dist3,(short) 1);
			if(wpt_entry_use==WPT_ENTRY_TYPE.WPT_ENTRY_FLIGHT_PLAN_ENTRY && previous_view==MyView.MYVIEW_PAGES.MYVIEW_PLAN) // if user clicks on edit in flight plan screen show "add waypoint" button
				add_button.setVisibility(View.VISIBLE);
		}
		else if(best_matches.size()>0)
			exact_matches = search_navdatabases(best_matches.get(0).getId(),best_match_lat,best_match_lon,
					filter_airports,filter_navaids,filter_fixes,max_dist,max_dist2,max_dist3,(short) 1);


		int bigfont=(int) scale_font(35,7f/6f);
		int smallfont=(int) scale_font(30);
		int tinyfont=(int) scale_font(16);
		String begin_string,end_string;
		int end_string_length;
		String display_string;
		// An exact match wins over the nearest prefix match. The distance (held in a variable
		// named bearing) is from list_ref_lat/lon to the match, shown in nm with one decimal.
		if((best_match_quantity=(short) best_matches.size())>0){
			if(exact_matches.size()!=0)
			{
				best_match=exact_matches.get(0);
				best_match_valid=true;
			}else	{
				best_match=best_matches.get(0);
				best_match_valid=true;
			}

			float bearing = distance(list_ref_lat,list_ref_lon,best_match.getLat(),best_match.getLon());
			DecimalFormat df2 = new DecimalFormat( "###0.0" );
			detail_string=" ("+df2.format(bearing*FT_TO_NM)+" nm)";
			begin_string="\n"+best_match.getName()+detail_string;
			end_string="\n"+best_match.getCity();
			end_string_length=best_match.getId().length();
			display_string=best_match.getId()+begin_string+end_string;

		}else{
			end_string_length=direct_to_string.length();
			display_string=direct_to_string+"\n";
		}
		SpannableStringBuilder str = new SpannableStringBuilder(display_string);
		str.setSpan(new ForegroundColorSpan(Color.GREEN), 0, display_string.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		str.setSpan(new AbsoluteSizeSpan(tinyfont), 0, display_string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		str.setSpan(new AbsoluteSizeSpan(smallfont), 0, end_string_length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,end_string_length,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		if(direct_to_string.length()!=0){
			str.setSpan(new AbsoluteSizeSpan(bigfont), 0, direct_to_string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, direct_to_string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		button.setText(str);

		// "Nearest\n" is 8 characters, so the count starts at index 8: 12 matches gives "12\n",
		// and the large white span covers indices 8 to 11.
		String button_value2 = (int)best_match_quantity+"\n";
		int begin_string_length=button_value2.length();
		int end_string_length2=begin_string_length+8;
		button_value2="Nearest\n"+button_value2+"Matches";
		str = new SpannableStringBuilder(button_value2);
		str.setSpan(new ForegroundColorSpan(Color.GRAY), 0, button_value2.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		str.setSpan(new AbsoluteSizeSpan(tinyfont), 0, button_value2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		str.setSpan(new AbsoluteSizeSpan(smallfont), 8,end_string_length2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		str.setSpan(new ForegroundColorSpan(Color.WHITE), 8, end_string_length2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		button2.setText(str);



	}

	public boolean xmit_flight_plan(View v) {
		int i=0; //counter
		GRTLink myGRTLink;
		GRTLinkWaypoint[] grt_link_waypoints;
		WptDetails waypoint_details;
		GRTLinkFlightPlan gvFlightPlan;
		// Sends android_waypoints as the active plan and copies it into efis_waypoints, then
		// brings the parked plan back: android_waypoints from saved_waypoints, and the pending
		// goto and mode from the saved fields. Callers park the pending plan first; otherwise
		// android_waypoints becomes whatever saved_waypoints holds. Returns true in every case.
		grt_link_waypoints = new GRTLinkWaypoint[android_waypoints.size()];
		efis_waypoints.clear();
		for(i=0;i<android_waypoints.size();i++){
			waypoint_details=android_waypoints.get(i);		
			grt_link_waypoints[i] = new GRTLinkWaypoint(waypoint_details.getId());
			// Positions are handed over in radians.
			grt_link_waypoints[i].setCoordinatesFromRadians(waypoint_details.getLat(),waypoint_details.getLon());
			efis_waypoints.add(i,waypoint_details.make_copy());
		}
		current_goto=pending_current_goto;
		leg_mode = pending_leg_mode;
		gvFlightPlan=new GRTLinkFlightPlan(grt_link_waypoints);
		// The active index and direct flag come from the pending values copied above.
		gvFlightPlan.active=current_goto;
		gvFlightPlan.direct = !leg_mode;

		myGRTLink = GRTLink.getInstance();
		if (myGRTLink != null){
			myGRTLink.sendFlightPlan(gvFlightPlan);
		}

		android_waypoints = new ArrayList<WptDetails>(saved_waypoints);
		saved_waypoints.clear();
		pending_current_goto = saved_current_goto;
		pending_leg_mode = saved_leg_mode;
		return true;
	}


	/**
	 * The first call lays out the page and later calls recompute from its fields. Each of the six
	 * entry fields must hold a number, because Float.valueOf throws on empty or non-numeric text.
	 */
	public void weight_and_balance(View view) {
		TextView results;
		EditText fuel_entry, front_seats, rear_seats, baggage;      
		float front_seats_weight, rear_seats_weight, baggage_weight, zero_fuel_weight, total_weight;
		double zero_fuel_moment, total_moment;
		float total_CG;
		TextView results_weight_total;


		// The page is laid out when it opens; its Calculate button then recomputes from the entries.
		if(findViewById(R.id.results) == null)
			setContentView(R.layout.weight_and_balance);

		fuel_entry = (EditText) findViewById(R.id.fuel_entry);
		front_seats= (EditText) findViewById(R.id.front_seats);
		rear_seats= (EditText) findViewById(R.id.rear_seats);
		baggage= (EditText) findViewById(R.id.baggage);
		EditText front_seats2= (EditText) findViewById(R.id.front_seats2);
		EditText rear_seats2 = (EditText) findViewById(R.id.rear_seats2);

		results = (TextView) findViewById(R.id.results);
		results_weight_total = (TextView) findViewById(R.id.results_total_weight);

		results.setText("Enter fuel in gallons and other in lbs.");

		front_seats_weight= Float.valueOf(front_seats.getText().toString()) + Float.valueOf(front_seats2.getText().toString());
		rear_seats_weight= Float.valueOf(rear_seats.getText().toString()) + Float.valueOf(rear_seats2.getText().toString());
		baggage_weight= Float.valueOf(baggage.getText().toString());


		// Centre of gravity is the summed moment over the summed weight, each entry multiplied by
		// its fixed factor. With every entry 0 it is 106.9, below the 107.8 lower bound, so it
		// shows red; a total weight under 2700 shows green.
		zero_fuel_moment=(1653F*106.9F);
		zero_fuel_moment=(float)(zero_fuel_moment+ (front_seats_weight * 114.58));
		zero_fuel_moment=(float)(zero_fuel_moment+ (rear_seats_weight * 151.26));
		zero_fuel_moment=zero_fuel_moment+ (baggage_weight * 173.5);
		zero_fuel_weight=1653+front_seats_weight+rear_seats_weight+baggage_weight;

		total_moment = zero_fuel_moment;
		total_weight=zero_fuel_weight;

		total_CG=(float) total_moment/total_weight;
		results.setText(String.format("%.01f", total_CG)+ " inches. Acceptable Range = 107.8-116.2");
		results_weight_total.setText("Total Weight = "+String.format("%.0f", total_weight));
		results.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(25));
		if(total_weight<2700)
			results_weight_total.setTextColor(Color.GREEN);
		else
			results_weight_total.setTextColor(Color.RED);
		if((total_CG<=116.2)&&(total_CG>=107.8))
			results.setTextColor(Color.GREEN);
		else
			results.setTextColor(Color.RED);


		SeekBar sk = (SeekBar) findViewById(R.id.slide_value);

		sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{                       @Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
			}
		});


	}

	public void xmit_direct_to(View view){
		if(valid_direct_to){
			valid_direct_to=false;
			direct_to_string="";
		}

	}


	public void restore_view(){
		// Pops the back stack: rebuilds saved_view[view_number] and decrements the count.
		// unsaved_view is set first so the rebuilt page's own save_previous_view does not push it
		// again. Pages without a case here are popped without building a screen, and with
		// view_number 0 nothing is popped.
		unsaved_view=true; //flag to avoid saving current page
		if (view_number > 0){
			current_view=saved_view[view_number];
			view_number--;
			switch(current_view){
			case MYVIEW_PFD:	  
				create_pfd_screen(null);
				break;
			case MYVIEW_MAP:
				create_map_screen(null);
				break;
			case MYVIEW_NEAREST:
				create_ap_screen(null);
				break;
			case MYVIEW_PLAN:
				flight_plan_screen2(null);
				break;
			case MYVIEW_APPROACH_CONTROL:
				create_approach_screen(null);
				break;
			case MYVIEW_TRAFFIC:
				create_traffic_screen(null);
				break;
			case MYVIEW_DIRECT_TO:
				create_direct_to_screen(null);
				break;
			case MYVIEW_CHECKLIST:
				create_checklist_screen(null);
				break;
			case MYVIEW_ENG:
				create_engine_monitor(null);
				break;
			case MYVIEW_AP_CONTROL:
				create_ap_screen(null);
				break;
			case MYVIEW_MAIN:
				create_main_screen(null);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Example with FONT_SCALE 1.19 and MIN_FONT_SIZE 29: size 30 gives 35.7; size 16 gives 19.0,
	 * raised to 29; a min_size_scale of 1.5 raises that floor to 43.5.
	 */
	public static float scale_font(int size, float min_size_scale){ //scale to current fontsize
		float scaled_size;
		scaled_size=FONT_SCALE*size;
		if(scaled_size<(MIN_FONT_SIZE*min_size_scale))
			scaled_size=MIN_FONT_SIZE*min_size_scale;
		return(scaled_size);
	}

	public static float scale_font(int size){ //scale to current fontsize
		float scaled_size;
		scaled_size=FONT_SCALE*size;
		if(scaled_size<(MIN_FONT_SIZE))
			scaled_size=MIN_FONT_SIZE;
		return(scaled_size);
	}
	
	/**
	 * Same as scale_font in dp, using FONT_SCALE_DP and a floor of MIN_FONT_SIZE_DP.
	 */
	public static float scale_font_dp(int size){ //scale to current fontsize
		float scaled_size;
		scaled_size=FONT_SCALE_DP*size;
		if(scaled_size<(MIN_FONT_SIZE_DP))
			scaled_size=MIN_FONT_SIZE_DP;
		return(scaled_size);
	}

	/**
	 * Pushes current_view unless unsaved_view is set, in which case it only clears the flag.
	 * view_number is incremented before storing, so slot 0 stays unused, and once MAX_SAVED_VIEWS
	 * pages are stored further pushes are dropped.
	 */
	public void save_previous_view(){
		if(!unsaved_view){
			if(view_number<MAX_SAVED_VIEWS){
				view_number++;
				previous_view = saved_view[view_number]=current_view; // save this view for going back
			}
		}
		else
			unsaved_view=false;
	}

	public void restore_current_page()
	{
		setContentView(R.layout.main);
		((MyView)findViewById(R.id.myView1)).setPage(current_view);
	}
                                   
        
	
		public void save_flight_plan(View view) {
			// Save page for whichever plan is on screen. Saving writes a directory row, takes its
			// row id as the key, and writes each waypoint with that key and its sequence. The list
			// must not be empty, since its first and last waypoints supply origin and destination;
			// create_flight_plan_popup checks that.
			save_previous_view();
			setContentView(R.layout.save_flight_plan);
			ArrayList<WptDetails> wpt_list_temp = new ArrayList<WptDetails>();
			if(edit_waypoints) {
				wpt_list_temp = android_waypoints;
			} else {
				wpt_list_temp = efis_waypoints;
			}
			
			// set the name of the flight to be saved
			TextView save_name = (TextView) findViewById(R.id.save_flight_plan_name);
			save_name.setText("Saving " + FltPlanCalc.GetName(wpt_list_temp));
			save_name.setGravity(Gravity.CENTER_HORIZONTAL);
			save_name.setBackgroundColor(Color.BLUE);
		    (save_name.getBackground()).setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);	 
			save_name.setTextColor(Color.WHITE);
			
			// set up the cancel button
			Button save_cancel = (Button) findViewById(R.id.save_flight_plan_cancel);	
			save_cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(30));
			save_cancel.setTextColor(Color.BLACK);
		    (save_cancel.getBackground()).setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
			save_cancel.setText("Cancel");
			
			// set up the save button
			Button save_button = (Button) findViewById(R.id.save_flight_plan_save);	
			save_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(30));
			save_button.setTextColor(Color.WHITE);
		    (save_button.getBackground()).setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
			save_button.setText("Save FP");
					
			
			final EditText mEdit = (EditText)findViewById(R.id.save_flight_plan_edit_text);
    			
			
			save_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Calendar c;
					long fp_key;
					
					ArrayList<WptDetails> wpt_list_temp = new ArrayList<WptDetails>();
					if(edit_waypoints) {
						wpt_list_temp = android_waypoints;
					} else {
						wpt_list_temp = efis_waypoints;
					}
					SQLiteDatabase fp_db = fp_helper.getWritableDatabase(); 					
					
					c = Calendar.getInstance(); 
					String fp_comment = mEdit.getText().toString();
					
					
					
					
					/* insert a record for the flight plan in the directory */
					
					String fp_name = FltPlanCalc.GetName(wpt_list_temp);
					float fp_origin_lat = wpt_list_temp.get(FltPlanCalc.GetFirstWpt(wpt_list_temp)).getLat();
					float fp_origin_lon = wpt_list_temp.get(FltPlanCalc.GetFirstWpt(wpt_list_temp)).getLon();
					float fp_destination_lat = wpt_list_temp.get(FltPlanCalc.GetLastWpt(wpt_list_temp)).getLat();
					float fp_destination_lon = wpt_list_temp.get(FltPlanCalc.GetLastWpt(wpt_list_temp)).getLon();
					float fp_length = (float) FltPlanCalc.GetLength(wpt_list_temp);
					// Calendar.MONTH counts from 0, hence the + 1; the date reads month/day/year.
					String fp_date = c.get(Calendar.MONTH) + 1 + "/" + c.get(Calendar.DATE) + "/" + c.get(Calendar.YEAR);										
					
					fp_db.beginTransaction();
					ContentValues cv = new ContentValues();
					try {
							cv = new ContentValues();
							cv.put("identifier", fp_name);
							cv.put("origin_lat", fp_origin_lat);
							cv.put("origin_lon", fp_origin_lon);
							cv.put("destination_lat", fp_destination_lat);
							cv.put("destination_lon", fp_destination_lon);
							cv.put("comment", fp_comment);
							cv.put("length", fp_length);
							cv.put("date", fp_date);

							// insert returns the new row id, or -1 on failure, and that value
							// becomes the key of every waypoint row.
							fp_key = fp_db.insert("fp_directory", null, cv);					
							
							fp_db.setTransactionSuccessful();
						} finally {
							fp_db.endTransaction();
						}
			
					/* database has been updated with new header entry */
					
					/* Now update the waypoints in the db */
					
					for(int i = 0; i < wpt_list_temp.size(); i++) {
						// Each waypoint row commits in a transaction of its own.
						fp_db.beginTransaction();
						try {
							cv = new ContentValues();
							cv.put("identifier", wpt_list_temp.get(i).getId());
							cv.put("lat", wpt_list_temp.get(i).getLat());
							cv.put("lon", wpt_list_temp.get(i).getLon());
							cv.put("key", fp_key);
							cv.put("sequence", i);
							cv.put("type", wpt_list_temp.get(i).getType());
							cv.put("altitude",wpt_list_temp.get(i).getAlt());
										
							fp_db.insert("fp_waypoints", null, cv);					
							
							fp_db.setTransactionSuccessful();
						} finally {
							fp_db.endTransaction();
						}				
					}		

					fp_db.close();

					restore_view();
			       // hide the keyboard
	    	        InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	    	        if(imm.isActive()) {
	    	            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);// this will toggle off the keyboard if it's on
	    	        }	
					
					
				}
			});

		}
		
		public void save_flight_plan_cancel(View view) {
			restore_view();	
		}
		
		public void save_all_volitile_data() 
		{
			// save preferences
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// commit() writes the volume presets synchronously. Then the flightplan table is
			// replaced in one transaction, and each radio table is dropped, recreated from
			// rt_tuning_table and refilled.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("rt_volume_preset_0", rt_volume_preset[0]);	
			editor.putInt("rt_volume_preset_1", rt_volume_preset[1]);	
			editor.putInt("rt_volume_preset_2", rt_volume_preset[2]);	
			editor.putInt("rt_volume_preset_3", rt_volume_preset[3]);	
			editor.commit();
			SQLiteDatabase db = db_helper.getWritableDatabase(); 
			//save Android Waypoints 
			db.beginTransaction();
			try {
				db.execSQL("delete from flightplan;");
			
				ContentValues cv = new ContentValues();
				for(int i = 0; i < android_waypoints.size(); i++) {
					cv.put("seq",i);
					cv.put("identifier", android_waypoints.get(i).getId());					
					cv.put("lat", android_waypoints.get(i).getLat());
					cv.put("lon", android_waypoints.get(i).getLon());
					cv.put("elevation", android_waypoints.get(i).getAlt());
					cv.put("type", android_waypoints.get(i).getType());
					cv.put("name", android_waypoints.get(i).getName());
					cv.put("location", android_waypoints.get(i).getCity());
					cv.put("ndb_key", android_waypoints.get(i).getKey());
					db.insert("flightplan", null, cv);					
				}
				
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// save the radio presets		
	        db.execSQL("drop table if exists radio_tuning_saved_com");
	        db.execSQL("create table if not exists radio_tuning_saved_com" + rt_tuning_table);
	        save_radio_tuning_table(com_saved_list, "radio_tuning_saved_com", db);	
	        
			db.execSQL("drop table if exists radio_tuning_recent_com");
			db.execSQL("create table if not exists radio_tuning_recent_com" + rt_tuning_table);
	        save_radio_tuning_table(com_recent_list, "radio_tuning_recent_com", db);	        
	        
	        db.execSQL("drop table if exists radio_tuning_saved_nav");
	        db.execSQL("create table if not exists radio_tuning_saved_nav" + rt_tuning_table);
	        save_radio_tuning_table(nav_saved_list, "radio_tuning_saved_nav", db);	
	        
			db.execSQL("drop table if exists radio_tuning_recent_nav");
			db.execSQL("create table if not exists radio_tuning_recent_nav" + rt_tuning_table);
	        save_radio_tuning_table(nav_recent_list, "radio_tuning_recent_nav", db);	

			
			db.close();
		}
		
		public void save_radio_tuning_table(ArrayList<RadioTuningRecord> rt_list, String table_name, SQLiteDatabase db) 
		{
			
			// Drops and recreates table_name inside the transaction, then writes one row per
			// record with seq equal to its list index, so rt_load_saved_tune_lists reads them back
			// in list order.
			db.beginTransaction();
			// recreate the table before writing the records
			db.execSQL("drop table if exists " + table_name);
	        db.execSQL("create table if not exists " + table_name + " " + rt_tuning_table);
	        
			try {
				db.execSQL("delete from " + table_name + ";");
	
				ContentValues cv = new ContentValues();
				for(int i = 0; i < rt_list.size(); i++) {
					cv.put("seq",i);
					cv.put("city", rt_list.get(i).getCity());
					cv.put("identifier", rt_list.get(i).getId());					
					cv.put("lat", rt_list.get(i).getLat());
					cv.put("lon", rt_list.get(i).getLon());
					cv.put("type", rt_list.get(i).getType());
					cv.put("name", rt_list.get(i).getName());
					cv.put("frequency", rt_list.get(i).get_frequency());
					cv.put("description", rt_list.get(i).get_description());
					cv.put("use", (rt_list.get(i).get_use() ? 1 : 0));
					db.insert(table_name, null, cv);					
				}
				
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		
		public void wpt_sel_best_match_button(View view) {
			  // More than one exact match means the identifier is ambiguous, so those matches are
			  // listed for a choice.
			  if(exact_matches.size() > 1) {
				  best_matches = new ArrayList<WptDetails>(exact_matches);
				  wpt_sel_matches_button(view);
			  } else {
				  use_wpt_selection_result(view);
			  }
		}
		
		
		public void use_wpt_selection_result(View view) {			
			// Nothing happens without a valid best match. In search mode the match becomes the
			// reference point for the stored-plan list.
			switch (wpt_entry_use) {
			case WPT_ENTRY_FLIGHT_PLAN_SEARCH :
				if(best_match_valid) {
					search_location = best_match.make_copy();
					// search location has been saved
					flight_plan_list(view);
					direct_to_string = "";
				}
			break;
			case WPT_ENTRY_FLIGHT_PLAN_ENTRY :
				if(best_match_valid) {
					direct_to_string = "";
					if(direct_to_mode) {
						set_direct_to(best_match, view);
					}  else {					
						flt_plan_insert_waypoint(best_match);
						// After a comma entry the search page opens again without pushing the
						// current page; otherwise the previous page returns.
						if(multiple_waypoint_entry) {
							// don't restore the previous view
							multiple_waypoint_entry = false;	
							unsaved_view = true;
							create_direct_to_screen(view);
						} else {
							restore_view();
						}
					}
				} 
			break;
			default:
				break;
			}
			// The search mode lasts for one selection; the next one is a plan entry again.
			wpt_entry_use = WPT_ENTRY_TYPE.WPT_ENTRY_FLIGHT_PLAN_ENTRY;
		}

		public void flt_plan_insert_waypoint(WptDetails w) {
			int index;
			direct_to_string = "";
						
			// The first edit of the EFIS plan copies it into android_waypoints and parks the
			// previous pending plan with its goto and mode.
			if(!edit_waypoints) {
				// if View not in edit_mode, save current
				saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
				android_waypoints =  new ArrayList<WptDetails>(efis_waypoints);
				edit_waypoints = true;
				// save Current goto and mode
				saved_current_goto = pending_current_goto;
				saved_leg_mode = pending_leg_mode;
				pending_current_goto = current_goto;
				pending_leg_mode = leg_mode;
			}
			
			// Inserting before waypoint_position: the position is advanced so it still points at
			// the waypoint that was there, and a following insert goes between the two.
			// pending_current_goto moves up when the lateral waypoint at index (from GetNextWpt)
			// is at or before it; -1 becomes 999 so nothing moves.
			if(insert_before) {
				index = FltPlanCalc.GetNextWpt(android_waypoints, (short) waypoint_position);
				if(index < 0) {
					index = 999;
				}
				android_waypoints.add(waypoint_position, w.make_copy());
				waypoint_position++;
				if(index <= pending_current_goto) {
					 if(android_waypoints.get(index).getType() < WptDetails.LAST_LATERAL_TYPE)
					 {
						 	pending_current_goto++;
					 }
				}
			} else if(insert_after) {
				  // Inserting after waypoint_position: the position moves to the new waypoint, so
				  // consecutive inserts follow one another; -1 from GetPrevWpt becomes 0.
				  index = FltPlanCalc.GetPrevWpt(android_waypoints, (short) waypoint_position);
				  if(index < 0) {
					  index = 0;
				  }
				  android_waypoints.add(waypoint_position + 1, w.make_copy());
				  waypoint_position++;
				  if(index < pending_current_goto) {
					  if(android_waypoints.get(index).getType() < WptDetails.LAST_LATERAL_TYPE) 
					  {
						  pending_current_goto++;
					  }
				  }
				} else {
					android_waypoints.add(w.make_copy());
				}
				// A single-waypoint plan can only be flown direct.
				if(android_waypoints.size() == 1) {
					// first point must be goto
					pending_leg_mode = false;
					pending_current_goto = 0;
				}

				pending_fp_length = update_flight_plan(android_waypoints, pending_current_goto, pending_leg_mode, GPS_position_lat, GPS_position_lon, GPS_position_valid);
		
		
		}

		
		/**
		 * Fills each lateral waypoint (type below WptDetails.LAST_LATERAL_TYPE) with its leg
		 * distance and magnetic bearing from the previous lateral waypoint, and its distance along
		 * the plan from (lat, lon) through the goto waypoint. Returns the sum of all leg lengths
		 * in feet. Example with legs A–B of 10 nm and B–C of 20 nm, goto B and the aircraft 4 nm
		 * from B: A gets 0, B 4, C 24, and 30 nm is returned.
		 */
		public double update_flight_plan(ArrayList<WptDetails> w, int current, boolean leg, float lat, float lon, boolean position_valid) {
			float this_lat = 0, this_lon = 0, from_lat = 0, from_lon = 0;
			boolean first = true;
			double leg_distance = 0, distance_remaining = 0;
			double leg_distance_sum = 0;
			
			int i;
			// calculate distance from current position to all forward waypoints
				
			for(i = 0; i < w.size(); i++) {
				
				if(w.get(i).getType() < WptDetails.LAST_LATERAL_TYPE) {
					if(first) {
						this_lat = w.get(i).getLat();
						this_lon = w.get(i).getLon();
						// Without a valid position the first lateral waypoint stands in for the
						// aircraft.
						if(!position_valid) {
							lat = this_lat;
							lon = this_lon;
						}					
						first = false;
					}
					from_lat = this_lat; from_lon = this_lon;
					this_lat = w.get(i).getLat(); this_lon = w.get(i).getLon();
					leg_distance = distance(from_lat, from_lon, this_lat, this_lon);
					leg_distance_sum += leg_distance;
					w.get(i).set_distance_from_previous(leg_distance);
					w.get(i).set_bearing(MagneticBearing(from_lat, from_lon, this_lat, this_lon));
					// Waypoints behind the goto get 0 along the plan; the goto waypoint's leg
					// fields are replaced by the distance and bearing from the aircraft.
					if(i < current) {
						w.get(i).set_distance_in_flight_plan(0.0);
						from_lat = this_lat;
						from_lon = this_lon;
					} else if (i == current) {
						distance_remaining = distance(lat, lon, this_lat, this_lon);
						w.get(i).set_distance_from_previous(distance_remaining);
						w.get(i).set_bearing(MagneticBearing(lat, lon, this_lat, this_lon));	
						w.get(i).set_distance_in_flight_plan(distance_remaining);
						from_lat = this_lat;
						from_lon = this_lon;
					} else {
						distance_remaining += leg_distance;
						w.get(i).set_distance_in_flight_plan(distance_remaining);
						from_lat = this_lat;
						from_lon = this_lon;
					}
					
				}
			}
			// Second pass: sets the goto waypoint's distance and bearing from (lat, lon) again.
			for(i = 0; i < w.size(); i++) {
				if(w.get(i).getType() < WptDetails.LAST_LATERAL_TYPE) {
					if(i == current) {
						this_lat = w.get(i).getLat(); this_lon = w.get(i).getLon();
						w.get(i).set_distance_from_previous(distance(lat, lon, this_lat, this_lon));
						w.get(i).set_bearing(MagneticBearing(lat, lon, this_lat, this_lon));	
					}
				}
			}
		
			return leg_distance_sum;
		}
		
	    
		/**
		 * Toggles the plan page between the pending and the EFIS plan, keeping each list's goto as
		 * its remembered position.
		 */
		public void select_waypoints(View view) {
			// toggle between two waypoint lists
			if(edit_waypoints) {
				edit_waypoints = false;
		    	// save the location in the current list
				android_waypoints_position = pending_current_goto;
			} else {
				edit_waypoints = true;
		    	// save the location in the current list
				efis_waypoints_position = current_goto;
			}
			
	    	unsaved_view = true;
			
			flight_plan_screen2(view);
		}
	
	public void flight_plan_list(final View view) {

		// Lists stored plans nearest first to search_location. A long press deletes a plan's
		// directory row and waypoints by key; a tap loads the plan as the pending plan, parking
		// the previous one in saved_waypoints, after resolving each waypoint through
		// read_efis_flightplan.
		SQLiteDatabase db = fp_helper.getReadableDatabase();
		flt_plan_directory.clear();
		Cursor cursor = db.query("fp_directory", new String[] {
				new String("identifier"), new String ("origin_lat"),
				new String("origin_lon"), new String ("destination_lat"),
				new String("destination_lon"), new String ("length"), new String("date"), new String("comment"), new String("key")
		},
		null, null, null, null, null, null);

		while (cursor.moveToNext()) {

			FltPlanDirectory fltPlanDirectory = new FltPlanDirectory();
			fltPlanDirectory.setId(cursor.getString(0));
			fltPlanDirectory.setOrigLat(cursor.getFloat(1));
			fltPlanDirectory.setOrigLon(cursor.getFloat(2));
			fltPlanDirectory.setDestLat(cursor.getFloat(3));
			fltPlanDirectory.setDestLon(cursor.getFloat(4));
			fltPlanDirectory.setLength(cursor.getFloat(5));
			fltPlanDirectory.setDate(cursor.getString(6));
			fltPlanDirectory.setComment(cursor.getString(7));
			fltPlanDirectory.setKey(cursor.getInt(8));
			flt_plan_directory.add(fltPlanDirectory);
			
	}
		cursor.close();
		db.close();
		
		flt_plan_directory_comparator comparator = new flt_plan_directory_comparator();
		comparator.setRefPosition(search_location.getLat(), search_location.getLon());		 
		Collections.sort(flt_plan_directory, comparator);
		
		setContentView(R.layout.flight_plan_directory_list);

		TextView flt_plan_directory_title = (TextView) findViewById(R.id.flight_plan_directory_list_title);
		flt_plan_directory_title.setText(flt_plan_directory.size() + " Stored Flt Plans");

		flt_plan_directory_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(35));
		flt_plan_directory_title.setGravity(Gravity.CENTER_HORIZONTAL);
		flt_plan_directory_title.setBackgroundColor(Color.BLUE);
		flt_plan_directory_title.setTextColor(Color.WHITE);

		final ListView plan_list_view = (ListView) findViewById(R.id.flt_plan_directory_list);
		plan_list_view.setAdapter(new FPListBaseAdapter(this, flt_plan_directory));
		plan_list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View layout = inflater.inflate(R.layout.popup_flight_plan_delete, null);
				final PopupWindow pw = new PopupWindow(layout, popup_width, popup_height, true);

				pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pw.showAtLocation(layout, Gravity.CENTER, 0, 0);		

				ImageButton delete_yes_button = (ImageButton) layout.findViewById(R.id.yes_no_yes_button);
				ImageButton delete_no_button = (ImageButton) layout.findViewById(R.id.yes_no_no_button);
				TextView yes_no_text = (TextView) layout.findViewById(R.id.yes_no_text);
				TextView deleting_flight_plan = (TextView) layout.findViewById(R.id.deleting_flight_plan_text);
				deleting_flight_plan.setText(flt_plan_directory.get(position).getId());

				deleting_flight_plan.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(30));
				deleting_flight_plan.setGravity(Gravity.CENTER);		

				yes_no_text.setText("Delete Flt Plan?");
				yes_no_text.setGravity(Gravity.CENTER);
				yes_no_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(30, 1.5f));

				delete_yes_button.setImageResource(R.drawable.yes);
				delete_no_button.setImageResource(R.drawable.no);

				delete_yes_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (pw.isShowing()){
							pw.dismiss();
						}
						SQLiteDatabase writable_db = fp_helper.getWritableDatabase();
						
						// The directory row and the waypoint rows share the key, so both deletes
						// use it; the list is then rebuilt.
						int key = (int) flt_plan_directory.get(position).getKey();
						
						writable_db.delete("fp_directory", "key =" + key, null);
						
						writable_db.delete("fp_waypoints", "key =" + key, null);
						flight_plan_list(view);
						writable_db.close();

					}
				});

				delete_no_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (pw.isShowing()) {
							pw.dismiss();
						}
					}
				});

				return true;
			}
		});

		plan_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int arg2, long arg3) {
				SQLiteDatabase db = fp_helper.getReadableDatabase();
				plan_list_view.getItemAtPosition(arg2);
				String name = flt_plan_directory.get(arg2).getId();

				Toast.makeText(getApplication(), "You have chosen :  " + name + arg2, Toast.LENGTH_LONG).show();
        
				SQLiteStatement fp_dir_table = db.compileStatement("SELECT COUNT(*) FROM fp_directory");
				long count = fp_dir_table.simpleQueryForLong();
				fp_dir_table.close();
				String [] colStrings = new String[] {
						new String("identifier"), new String ("lat"),
						new String("lon"), new String ("key"),
						new String("sequence"), new String ("type"),
						new String("altitude"),
				};
				String whereClause = new String ("key = " +
						flt_plan_directory.get(arg2).getKey());
				
				String orderBy = "sequence";
				ArrayList<SharedFltPlan> sharedplan = new ArrayList<SharedFltPlan>();
				SharedFltPlan shplan = new SharedFltPlan();
				Cursor cursor = db.query("fp_waypoints", colStrings,
						whereClause, null,null,null,orderBy, null);
				
				while (cursor.moveToNext()) {
					SharedFltPlan shared_plan = new SharedFltPlan();
					shared_plan.setId(cursor.getString(0));
					shared_plan.setLat(cursor.getFloat(1));
					shared_plan.setLon(cursor.getFloat(2));
					// The stored type goes back through the type switch of read_efis_flightplan,
					// so each saved waypoint is looked up only in its own table.
					shared_plan.setType((short) cursor.getInt(5));
					shared_plan.setAlt(cursor.getFloat(6));
					sharedplan.add(shared_plan);
				}
				cursor.close();           
				db.close();
				saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
				saved_current_goto = pending_current_goto;
				saved_leg_mode = pending_leg_mode;
				android_waypoints = JalsaDex.this.read_efis_flightplan(sharedplan);

				edit_waypoints = true;
				pending_current_goto = 0;
				pending_leg_mode = false;
				restore_view();
			}
		});

		Button cancel_button = (Button) findViewById(R.id.cancel_flight_plan_directory);
		cancel_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(30));
		cancel_button.setTextColor(Color.BLACK);
		cancel_button.getBackground().setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
		cancel_button.setText("Cancel");

		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restore_view();
				return;
			}
		});

		Button change_search_location_button = (Button) findViewById(R.id.flight_plan_directory_search_reference);

		change_search_location_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, JalsaDex.scale_font(30));
		change_search_location_button.setTextColor(Color.WHITE);
		change_search_location_button.getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
		change_search_location_button.setText("Search Near: " + "\n" + search_location.getId());
		// Choosing a new reference uses the waypoint search in search mode; the chosen waypoint
		// returns through use_wpt_selection_result.
		change_search_location_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wpt_entry_use = WPT_ENTRY_TYPE.WPT_ENTRY_FLIGHT_PLAN_SEARCH;
				unsaved_view = true;
				create_direct_to_screen(v);
			}
		});

		return;
	}

	public void create_popup() {

		// Filter popup: each button toggles its category at once, and closing runs the search
		// again with the new filters.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_waypoint_filter,null);

		final PopupWindow pw = new PopupWindow(layout,popup_width,popup_height, true);			
		pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
		pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


		Button waypoint_filter_exit_button = (Button) layout.findViewById(R.id.waypoint_filter_exit_button);
		int font_size = (int) JalsaDex.scale_font(25);
		waypoint_filter_exit_button.setBackgroundColor(Color.BLUE);
		waypoint_filter_exit_button.setTextColor(Color.WHITE);
		waypoint_filter_exit_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);

		final Button airports_button = (Button) layout.findViewById(R.id.airports_button);
		final Button navaids_button  = (Button) layout.findViewById(R.id.navaids_button);
		final Button fixes_button = (Button) layout.findViewById(R.id.fixes_button);

		airports_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		navaids_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		fixes_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);


		if (JalsaDex.filter_airports) {
			airports_button.setText("Airports - On");
		} else {
			airports_button.setText("Airports - Off");
		}
		set_button(airports_button, JalsaDex.filter_airports);

		if (JalsaDex.filter_navaids) {
			navaids_button.setText("Navaids - On");
		} else {
			navaids_button.setText("Navaids - Off");
		}
		set_button(navaids_button, JalsaDex.filter_navaids);

		if (JalsaDex.filter_fixes) {
			fixes_button.setText("Fixes - On");
		} else {
			fixes_button.setText("Fixes - Off");
		}
		set_button(fixes_button, JalsaDex.filter_fixes);

		airports_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JalsaDex.filter_airports = !JalsaDex.filter_airports;
				if (JalsaDex.filter_airports) {
					airports_button.setText("Airports - On");
				} else {
					airports_button.setText("Airports - Off");
				}
				set_button(airports_button, JalsaDex.filter_airports);
				return;
			}
		});

		navaids_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JalsaDex.filter_navaids = !JalsaDex.filter_navaids;
				if (JalsaDex.filter_navaids) {
					navaids_button.setText("Navaids - On");
				} else {
					navaids_button.setText("Navaids - Off");
				}
				set_button(navaids_button, JalsaDex.filter_navaids);
				return;
			}
		});

		fixes_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JalsaDex.filter_fixes = !JalsaDex.filter_fixes;
				if (JalsaDex.filter_fixes) {
					fixes_button.setText("Fixes - On");
				} else {
					fixes_button.setText("Fixes - Off");
				}
				set_button(fixes_button, JalsaDex.filter_fixes);
				return;
			}
		});

		waypoint_filter_exit_button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pw.isShowing()) {
					// at least one waypoint category must stay enabled
					if (!(JalsaDex.filter_airports | JalsaDex.filter_navaids | JalsaDex.filter_fixes)) {
						JalsaDex.filter_airports = true;
					}
					set_filter_button_text();
					JalsaDex.this.wpt_sel_ProcessChar("", view);
					pw.dismiss();
				}
				return;
			}
		});
		return;
	}

	public void rt_list_type_button(View view) {
		rt_list_popup();
	}

	public void rt_list_popup() {

		// The weather and center/approach lists exist only for COM radios, so their buttons are
		// hidden for NAV.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_four_options,null);
        
		final PopupWindow pw = new PopupWindow(layout, popup_width, popup_height, true);
		pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
		pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ImageButton nearest_weather_button = (ImageButton) layout.findViewById(R.id.option1);

		if (rt_selected_radio < 2) {
			nearest_weather_button.setImageResource(R.drawable.rt_nearest_weather);
			nearest_weather_button.setVisibility(View.VISIBLE);
		} else {
			nearest_weather_button.setVisibility(View.INVISIBLE);
		}

		ImageButton nearest_center_button = (ImageButton) layout.findViewById(R.id.option2);
		if (rt_selected_radio < 2) {
			nearest_center_button.setImageResource(R.drawable.rt_nearest_center);
			nearest_center_button.setVisibility(View.VISIBLE);
		} else {
			nearest_center_button.setVisibility(View.INVISIBLE);
		}

		ImageButton saved_wpt_button = (ImageButton) layout.findViewById(R.id.option3);
		saved_wpt_button.setImageResource(R.drawable.rt_saved_list);

		ImageButton option4_button = (ImageButton) layout.findViewById(R.id.option4);
		option4_button.setVisibility(View.INVISIBLE);
		ImageButton cancel_button = (ImageButton) layout.findViewById(R.id.cancel);

		nearest_weather_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				JalsaDex.rt_list_type = RT_LIST_TYPE.RT_WX_LIST;
				JalsaDex.unsaved_view = true;
				JalsaDex.this.radio_tuning(view);
				if (pw.isShowing() ) { pw.dismiss();
				}
				return;
			}
		});

		nearest_center_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				JalsaDex.rt_list_type = RT_LIST_TYPE.RT_CENTER_APP_LIST;
				if (pw.isShowing()) {
					pw.dismiss();
				}
				unsaved_view = true;
				radio_tuning(view);
				return;
			}
		});

		saved_wpt_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				JalsaDex.rt_list_type = RT_LIST_TYPE.RT_SAVED_LIST;
				if (pw.isShowing()) {
					pw.dismiss();
				}
				unsaved_view = true;
				radio_tuning(view);
				return;

			}
		});

		cancel_button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pw.isShowing()) {
					pw.dismiss();
				}
				return;

			}
		});
	}

	void update_nav_db_info() {
		// Reads the title and effective date from metadata and hands them to the main list on
		// mHandler's thread, since the download thread also calls this. A failed read is only
		// logged.
		SQLiteDatabase db = ndb_helper.getReadableDatabase();
		try {
			Cursor cursor = db.query("metadata", new String[]{"title", "effective"}, null, null, null, null, null);
			try {
				if (cursor.moveToNext()) {
					final String title = cursor.getString(0);
					final String date = cursor.getString(1);
					mHandler.post(new Runnable() {
						public void run() {
							main_list_adapter.set_nav_db_info(title, date);
						}
					});
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("navdatabase", "unable to load nav db info from metadata table");
		} finally {
			db.close();
		}
	}

	static Date get_local_nav_date() {
		// Effective date of the installed database, or null when it cannot be read or parsed;
		// check_for_nav_update treats null as older than any remote date.
		SQLiteDatabase db = ndb_helper.getReadableDatabase();
		try {
			Cursor c = db.query("metadata", new String[]{"effective"}, null, null, null, null, null);
			try {
				if (c.moveToNext()) {
					String effective = c.getString(0);
					return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(effective);
				}
				return null;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			db.close();
		}
	}

	static Date get_remote_nav_date() {
		// Reads up to 16 bytes of the remote date file, one char per byte. parse stops after
		// "yyyy-MM-dd", so a trailing newline is ignored; any failure returns null.
		URL url;
		try {
			url = new URL("https://navdata.example/getfile.php/android/nav-update.txt");
		} catch (MalformedURLException e) {
			return null;
		}
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			// the effective date is read from at most the first 16 bytes
			byte[] buffer = new byte[16];
			int received = 0;
			while (received < 16) {
				int ret = in.read(buffer, received, 16 - received);
				if (ret <= 0) break;
				received += ret;
			}
			char[] date = new char[received];
			for (int i=0; i<received; i++) {
				date[i] = (char)buffer[i];
			}
			String effective = new String(date);
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(effective);
		} catch (Exception e) {
			return null;
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}

	void check_for_nav_update(boolean manual_update) {
		// Sets the main list's update state. A known pending update is shown without any network
		// access. Otherwise, with a connection, it checks at most once per 24 hours (86,400,000
		// ms) unless forced, fetching both dates on a new thread; the check time is stored only
		// when the remote date was read.
		if (newDatabaseAvailable) {
			mHandler.post(new Runnable() {
				public void run() {
					main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
				}
			});
			return;
		}
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences.getInt(NAV_UPDATE_STATUS_KEY, 0) == 1) {
			newDatabaseAvailable = true;
			mHandler.post(new Runnable() {
				public void run() {
					main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
				}
			});
			return;
		}

		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			// no connection, don't bother checking
			return;
		}
		long last_check = preferences.getLong(NAV_UPDATE_CHECK_KEY, 0);
		final long time = System.currentTimeMillis();
		if (!manual_update && time < last_check + 24*60*60*1000) {
			mHandler.post(new Runnable() {
				public void run() {
					main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
				}
			});
			return;
		}

		mHandler.post(new Runnable() {
			public void run() {
				main_list_adapter.set_update_status(true, newDatabaseAvailable, -1);
			}
		});
		Runnable r = new Runnable() {
			public void run() {
				Date local = get_local_nav_date();
				final Date remote = get_remote_nav_date();
				if (remote == null) {
					mHandler.post(new Runnable() {
						public void run() {
							main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
						}
					});
					return;
				}

				Editor editor = preferences.edit();
				editor.putLong(NAV_UPDATE_CHECK_KEY, time);
				editor.apply();
				
				if (local == null || remote.after(local)) {
					// new nav db available
					newDatabaseAvailable = true;
					editor.putInt(NAV_UPDATE_STATUS_KEY, 1);
					editor.apply();
					mHandler.post(new Runnable() {
						public void run() {
							main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
						}
					});
				} else {
					// already up to date
					mHandler.post(new Runnable() {
						public void run() {
							main_list_adapter.set_update_status(false, newDatabaseAvailable, -1);
						}
					});
				}
			}
		};
		new Thread(r).start();
	}
	     
	  @Override
	  public void onSensorChanged(SensorEvent event) {
	    
	    // The first event only records its time. For each axis a slow average (weight 0.01)
	    // follows the rate; the rate minus that average is integrated over dT, reduced by 0.99 per
	    // event and clamped to ±3, ±4 and ±5 degrees, then converted to pixels.
	    if (timestamp != 0 ) {
	      final float dT = (event.timestamp - timestamp) * NS2S;
	      axisX = axisX*.10 + event.values[0]*.90;
	      axisY = axisY*.10 + event.values[1]*.90;
	      axisZ = axisZ*.10 + event.values[2]*.90;
	      axisX = event.values[0];
	      axisY = event.values[1];
	      axisZ = event.values[2];
	      gyro_x_axis_filtered = gyro_x_axis_filtered*(.99) + axisX* .01;
	      gyro_y_axis_filtered = gyro_y_axis_filtered*(.99) + axisY* .01;
	      gyro_z_axis_filtered = gyro_z_axis_filtered*(.99) + axisZ* .01;
	    

	      gyro_x_integrated = (gyro_x_integrated + (axisX - gyro_x_axis_filtered)*dT)*.99;
	      // Example: the 3 degree limit is 0.05236 rad, and times about 3587 pixels per radian
	      // that is about 188 pixels of vertical shift.
	      gyro_x_integrated = Math.min(Math.max(gyro_x_integrated,-3.0*DEG_TO_RAD),3.0f*DEG_TO_RAD);
	      gyro_x_stabilization = gyro_x_stabilization *0.0 + gyro_x_integrated*PIXELS_PER_RADIAN_VERTICAL*1.0;

	      gyro_y_integrated = (gyro_y_integrated + (axisY - gyro_y_axis_filtered)*dT)*.99;
	      gyro_y_integrated = Math.min(Math.max(gyro_y_integrated,-4.0*DEG_TO_RAD),4.0f*DEG_TO_RAD);
	      gyro_y_stabilization = gyro_y_stabilization *0.0 + gyro_y_integrated*PIXELS_PER_RADIAN_HORIZONTAL*1.0;
	      
	      gyro_z_integrated = (gyro_z_integrated + (axisZ - gyro_z_axis_filtered)*dT)*.99;
	      gyro_z_integrated = Math.min(Math.max(gyro_z_integrated,-5.0*DEG_TO_RAD),5.0f*DEG_TO_RAD);
	      // The z axis uses the horizontal scale.
	      gyro_z_stabilization = gyro_z_integrated*PIXELS_PER_RADIAN_HORIZONTAL;
	    	    	      

	      float omegaMagnitude = (float) Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
	      
	      if (omegaMagnitude > 0.0001f) {
	        axisX /= omegaMagnitude;
	        axisY /= omegaMagnitude;
	        axisZ /= omegaMagnitude;
	      }
	      
	      // Half of the rotation angle over this timestep
	      float thetaOverTwo = omegaMagnitude * dT / 2.0f;
	      float sinThetaOverTwo = (float) Math.sin((double) thetaOverTwo);
	      float cosThetaOverTwo = (float) Math.cos((double) thetaOverTwo);
	    }
	    timestamp = event.timestamp;
	    float[] deltaRotationMatrix = new float[9];
	    SensorManager.getRotationMatrixFromVector(deltaRotationMatrix, deltaRotationVector);
	  }

	  
	  @Override
	  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	  }
	public void create_yes_no_popup()
	{
	
		// Both buttons only close the popup.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		
		final View popupView = layoutInflater.inflate(R.layout.yes_no_popup, null);
		final PopupWindow popupWindow = new PopupWindow(popupView, 400, 300, true);
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);  
		popupWindow.setWindowLayoutMode( WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT );
		Button yes_button = (Button)popupView.findViewById(R.id.yes_no_yes_button);	  	
		Button no_button = (Button)popupView.findViewById(R.id.yes_no_no_button);
		TextView message_text = (TextView)popupView.findViewById(R.id.yes_no_text);
		message_text.setText("Delete Waypoint?");
		
		yes_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
			}
			
	    });
		
		no_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
			}
			
	    });
		
	}

	public enum WAYPOINT_TYPE
	{
		WAYPOINT_TYPE_AIRPORT,
		WAYPOINT_TYPE_NAVAID,
		WAYPOINT_TYPE_FIX,
		WAYPOINT_TYPE_OTHER
	}
	
	public enum IDENT_KEY_TYPE
    {
    	IDENT_KEY_TYPE_IDENT,
    	IDENT_KEY_TYPE_KEY
    }	

	 @Override
	    public void onAttachedToWindow() {

	        super.onAttachedToWindow();

	        attached = true;
	    }

	    @Override
	    public void onDetachedFromWindow() {

	        super.onDetachedFromWindow();

	        attached = false;

	    }
	
	/**
	 * Hook called after each incoming packet has been processed; it does nothing here.
	 */
	public void onNewInputsReceived(INCOMING_DATA_TYPE input_type) {

	}

	@Override
	public void onBluetoothStatus(
			final BluetoothGRTLink.bluetooth_status_category bluetoothStatusCategory, final String status) {
	  // The status text reaches the main list on mHandler's thread.
	  mHandler.post(new Runnable() {

	      public void run() {
	    	  main_list_adapter.set_bluetooth_status(status);
	      }
	  });  
	}
	
	public void create_flight_plan_popup(View v)
	{
		// Manage popup. Clear/restore appears only in edit mode: it restores the parked plan when
		// one exists, and otherwise parks the current plan and clears the list.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		final View popup_view = layoutInflater.inflate(R.layout.popup_manage_fp, null);
		
	    v.measure( 0, 0 );    		
    	final PopupWindow popupWindow = new PopupWindow(popup_view, popup_width, popup_height, true );	          
	    popupWindow.showAtLocation( popup_view, Gravity.CENTER, 0, 0);
	    popupWindow.setWindowLayoutMode( WindowManager.LayoutParams.WRAP_CONTENT,
	    WindowManager.LayoutParams.WRAP_CONTENT );

	    ImageButton clear_restore_button = (ImageButton)popup_view.findViewById(R.id.fp_pu_clear_fp2);	  	
	    ImageButton open_list_fp_button = (ImageButton)popup_view.findViewById(R.id.fp_pu_sel_fp);
	    ImageButton save_fp_button = (ImageButton)popup_view.findViewById(R.id.fp_pu_save_fp);
	    ImageButton activate_fp_button = (ImageButton)popup_view.findViewById(R.id.fp_pu_save_active);
	    ImageButton close_button = (ImageButton)popup_view.findViewById(R.id.fp_pu_cancel);
	    
	    close_button.setImageResource(R.drawable.back_icon_ml);
	    save_fp_button.setImageResource(R.drawable.mfp_save_flight_plan);
	    open_list_fp_button.setImageResource(R.drawable.mfp_saved_flight_plans);
	    
	    activate_fp_button.setImageResource(R.drawable.mfp_activate);
	    activate_fp_button.setVisibility(View.INVISIBLE);
	    activate_fp_button.setClickable(false);
	    
	    if(!edit_waypoints)
	    {
	    	clear_restore_button.setVisibility(View.INVISIBLE);
	    	clear_restore_button.setClickable(false);
	    }
	    else
	    {
		    if(!saved_waypoints.isEmpty())
		    	clear_restore_button.setImageResource(R.drawable.mfp_restore_flight_plan);
		    else
		    	clear_restore_button.setImageResource(R.drawable.mfp_clear_flight_plan);
	    }

	    activate_fp_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

			}
	    });  
	    
		clear_restore_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

				if(!saved_waypoints.isEmpty())
				{
					android_waypoints = new ArrayList<WptDetails>(saved_waypoints);
					saved_waypoints.clear();
					pending_current_goto = saved_current_goto;
					pending_leg_mode = saved_leg_mode;
				}
				else
				{
					saved_waypoints = new ArrayList<WptDetails>(android_waypoints);
					saved_current_goto = pending_current_goto;
					saved_leg_mode = pending_leg_mode;
					android_waypoints.clear();
				}
				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
	    		save_previous_view();
		    	restore_view();

			}
	    });      		

		open_list_fp_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {
	
				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
	    		save_previous_view();
					    		
	    		// The stored-plan list is sorted from the GPS position, or from home when there is
	    		// no valid position.
	    		if(GPS_position_valid)
	    		{
	    			search_location.setLat(GPS_position_lat);
	    			search_location.setLon(GPS_position_lon);	    			
	    			search_location.setId("GPS Position");
	    		}
	    		else
	    		{
	    			search_location = default_location.make_copy();
	    		}
	    		
	    		flight_plan_list(v);

			}
	    });		

		save_fp_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
			    if( edit_waypoints)
			    {
			    	if(android_waypoints.size() != 0)
			    	{
			    		save_flight_plan(v);
			    	}
			    }
			    else
			    {
			    	if(efis_waypoints.size() != 0)
			    	{
			    		save_flight_plan(v);
			    	}
			    		
			    }
			}
	    });		
		
		close_button.setOnClickListener(new OnClickListener()
		{		    
			public void onClick(View v) {

				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
			}
	    });
	}
	


	@Override
	public void onFlightPlanReceived(GRTLinkFlightPlan flpl)
    {
		// Copies the plan into efis_flight_plan_in and posts flight_plan_runnable; a plan arriving
		// before that Runnable runs replaces the list it will read.
		GRTLinkWaypoint[] wpts = flpl.getWaypoints();
	
		efis_flight_plan_in.clear();
		efis_flight_plan_in_active = flpl.active;
		efis_flight_plan_in_direct = flpl.direct;

		for( int i=0;i<wpts.length;i++)
        {
	        String ident = wpts[i].getIdentifier();
	        float  lat = wpts[i].getLatitude();
	        float  lon = wpts[i].getLongitude();
	        
			SharedFltPlan sfp = new SharedFltPlan();
			sfp.setId(ident);
			sfp.setLat(lat);
			sfp.setLon(lon);
			

			efis_flight_plan_in.add(sfp);
        }
		mHandler.post(flight_plan_runnable);
    }
	


	@Override
	public void onGPSCompositeReceived(GPSCompositeData gpsc) {
		
		// Stores the packet and the values derived from it, then posts gps_runnable.
		GPS_position_valid = gpsc.valid;
		GPS_position_lat = gpsc.latitude;
		GPS_position_lon = gpsc.longitude;
	
		GPS_groundspeed_past = GPS_groundspeed;
		// Knots to ft/s: 120 kt × 6076.1 / 3600 ≈ 202.5 ft/s.
		GPS_groundspeed = gpsc.speed * ((float)NM_TO_FT) / 3600.0f;
		GPS_mag_var = -gpsc.mag_var;
		if(gpsc.gps_altitude_valid)
		{
			// Low-pass of GPS minus pressure altitude with weight 0.1; without GPS altitude it
			// decays by a factor 0.9 per packet.
			gps_palt_diff *= .9;
			gps_palt_diff += .1*(gpsc.gps_altitude_msl-pressure_altitude);
		}
		else
		{
			gps_palt_diff *= .9;
		}
		GPS_altitude_msl = filtered_altimeter + gps_palt_diff;
		composite_gps_data_received = true;
		GPS_time_previous = composite_gps_data_time;
		composite_gps_data_time = SystemClock.elapsedRealtime();
		// Acceleration low-pass with weight 0.03: a gain of 2 ft/s over 1 s adds 0.06 ft/s². The
		// first packet measures its interval from time 0, so its contribution is negligible.
		GPS_delta_time = (composite_gps_data_time-GPS_time_previous)*.001;
		if(GPS_delta_time>0.0)
		{
			GPS_accel *= .97;
			GPS_accel += (GPS_groundspeed - GPS_groundspeed_past)*.03/GPS_delta_time;			
		}
		GPS_groundtrack_true = gpsc.track;
		wind_speed = gpsc.wind_speed;
		wind_direction = gpsc.wind_direction;
		mHandler.post(gps_runnable);
	}
	
	@Override
	public void onEngineCompositeReceived(EngineCompositeData ec)
	{

		// Bit 0 of the flags marks the fuel flow as valid.
		fuel_flow_valid = (ec.flags&1)!=0;
		fuel_flow = ec.fuel_flow;
		fuel_quantity = ec.fuel_remaining;
		composite_engine_data_received = true;
		mHandler.post(engine_composite_runnable);
		
	}
	


	@Override
	public void onNAVCOMStateReceived(final RadioCompositeData rcd) {
		// Applied on mHandler's thread. Flag bits 1, 2, 4 and 8 mark COM 1, COM 2, NAV 1 and NAV 2
		// present; frequencies arrive in kHz and are divided by 1000, so 118300 becomes 118.3. The
		// same two records are reused for all four radios, so each tuning call receives objects
		// that the next one overwrites.
		mHandler.post(new Runnable() {

		      public void run() {

		    		aircraft_radio_valid[0] = (rcd.flags & 1)!=0;
		    		aircraft_radio_valid[1] = (rcd.flags & 2)!=0;
		    		aircraft_radio_valid[2] = (rcd.flags & 4)!=0;
		    		aircraft_radio_valid[3] = (rcd.flags & 8)!=0;

		    		RadioTuningRecord active_freq = new RadioTuningRecord();
		    		RadioTuningRecord standby_freq = new RadioTuningRecord();
		    		active_freq.set_frequency((float)rcd.com1_active/1000.0f);
		    		active_freq.setId("");
		    		standby_freq.set_frequency((float)rcd.com1_standby/1000.0f);
		    		standby_freq.setId("");
		    		aircraft_radio_updater.tuning(active_freq,standby_freq, 0);
		    		
		    		active_freq.set_frequency((float)rcd.com2_active/1000.0f);
		    		standby_freq.set_frequency((float)rcd.com2_standby/1000.0f);		    		
		    		aircraft_radio_updater.tuning(active_freq,standby_freq, 1);
		    		
		    		active_freq.set_frequency((float)rcd.nav1_active/1000.0f);
		    		standby_freq.set_frequency((float)rcd.nav1_standby/1000.0f);
		    		aircraft_radio_updater.tuning(active_freq,standby_freq, 2);

		    		active_freq.set_frequency((float)rcd.nav2_active/1000.0f);
		    		standby_freq.set_frequency((float)rcd.nav2_standby/1000.0f);
		    		aircraft_radio_updater.tuning(active_freq,standby_freq, 3);
		    		rt_maxVolume[0] = rcd.com1_vol_max;
		    		rt_maxSquelch[0] = rcd.com1_squelch_max;
		    		rt_maxVolume[1] = rcd.com2_vol_max;
		    		rt_maxSquelch[1] = rcd.com2_squelch_max;
		    		rt_volume[0] = rcd.com1_vol;
		    		rt_volume[1] = rcd.com2_vol;
		    		rt_squelch_level[0] = rcd.com1_squelch;
		    		rt_squelch_level[1] = rcd.com2_squelch;
		    		// NAV radios get no volume or squelch range, which hides the audio controls
		    		// for them.
		    		rt_maxVolume[2] = 0;
		    		rt_maxVolume[3] = 0;
		    		rt_volume[2] = 0;
		    		rt_volume[3] = 0;
		    		rt_maxSquelch[2] = 0;
		    		rt_maxSquelch[3] = 0;
		    		rt_squelch_level[2] = 0;
		    		rt_squelch_level[3] = 0;
		    		mHandler.post(aircraft_radio_runnable);
		      }
		    });  
	}
}
