package com.jalsadex.remote;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import com.jalsadex.dulink.RadioCompositeData;
import java.util.ArrayList;

/**
 * Most state here is static, so it lives for the whole process rather than one activity instance.
 * Recreating the activity does not reset it, and the views read it directly.
 */
public class JalsaDex extends Activity implements FlightPlanReceiver, GPSCompositeReceiver, NAVCOMStateReceiver, EngineCompositeReceiver, SensorEventListener, BluetoothStatusReceiver {

   public enum hits_mode_type {
      hits_on,
      hits_sap_only,
      hits_off
   }

   public enum hud_mode_type {
      hud_mode_epson,
      hud_mode_hudly,
      hud_mode_pfd
   }

   public enum WPT_ENTRY_TYPE {
      WPT_ENTRY_FLIGHT_PLAN_SEARCH,
      WPT_ENTRY_FLIGHT_PLAN_ENTRY
   }

   public enum RT_LIST_TYPE {
      RT_ROUTE_LIST,
      RT_RECENT_LIST,
      RT_SAVED_LIST,
      RT_WX_LIST,
      RT_CENTER_APP_LIST,
      RT_SET_FREQ
   }
   public static MyView.MYVIEW_PAGES current_view;
   public static MyView.MYVIEW_PAGES previous_view;
   public static int selected_approach_ias;

   public static ArrayList<WptDetails> efis_waypoints = new ArrayList<WptDetails>();;
   public static int efis_waypoints_position = 0;
   public static int android_waypoints_position = 0;
   public static double active_fp_length, pending_fp_length, previous_active_fp_length;
   public static int current_goto, saved_current_goto, pending_current_goto;
   public static boolean leg_mode = true;

   public static boolean saved_leg_mode, pending_leg_mode;

   public static SharedFltPlan direct_to_origin = new SharedFltPlan();
   public static int efis_flight_plan_in_active;
   public static boolean efis_flight_plan_in_direct = false;
   public static long process_efis_flight_plan_time;
   /**
    * Indexed by navaid type code 0 to 9. Codes 0, 6 and 8 have an empty label, and a code above 9
    * would throw an index exception.
    */
   public static String[] NAVAID_TYPE_STRING = {"","VOR","VORTAC","TACAN","VOR/DME",
                                         "NDB","","NDB/DME","","DME"};
   /**
    * Indexed by fix type code 0 to 3. Code 0 has an empty label.
    */
   public static String[] FIXES_TYPE_STRING = {"", "Fix at NDB", "Visual Fix","Intersection Fix"};
   public static boolean edit_waypoints = false;
   public static boolean direct_to_mode = false;
   public static boolean unsaved_view = false;
   public static short duplicate_waypoints = 0;


   public static boolean first_screen_drawn;

   public static short hud_line_width, hud_line_color;
   public static float hud_distortion_correction, background_scaling, pitch_offset;
   public static boolean hud_time_to_waypoint_on, hud_goto_waypoint_on;
   public static boolean pitch_ladder_high_resolution = false, pitch_reference_symbol_small = false;
   public static float wind_speed, wind_direction;
   public static boolean wideScreenMode;
   public static int hud_scale = 100;
   static boolean hud_started;
   public static hits_mode_type hits_mode;

   // Simulation control
   public static boolean simulation_on = true;
   public static boolean efis_connection_valid;
   public static boolean efis_dimming_active;
   public static boolean auto_boot;
   public static boolean checkedForBluetooth;
   public static boolean newDatabaseAvailable;
   /**
    * Values stored in hud_orientation.
    */
   public static final int HUD_ORIENTATION_NORMAL = 0;
   public static final int HUD_ORIENTATION_INVERTED = 1;
   public static final int HUD_ORIENTATION_FLIP_VERTICAL = 2;
   public static final int HUD_ORIENTATION_FLIP_HORIZONTAL = 3;

   public static int hud_orientation;

   public static hud_mode_type hud_mode;

   public static short MAX_RECENT_LIST_ENTRIES = 25;
   public static ArrayList<RadioCompositeData> radios = new ArrayList<RadioCompositeData>();
   public static ArrayList<RadioTuningRecord> rt_frequency_list = new ArrayList<RadioTuningRecord>();
   public static String rt_frequency_string;
   public static ArrayList<RadioTuningRecord> com_route_list = new ArrayList<RadioTuningRecord>();
   public static ArrayList<RadioTuningRecord> com_recent_list = new ArrayList<RadioTuningRecord>();
   public static ArrayList<RadioTuningRecord> com_saved_list = new ArrayList<RadioTuningRecord>();
   public static ArrayList<RadioTuningRecord> nav_route_list = new ArrayList<RadioTuningRecord>();
   public static ArrayList<RadioTuningRecord> nav_recent_list = new ArrayList<RadioTuningRecord>();
   public static ArrayList<RadioTuningRecord> nav_saved_list = new ArrayList<RadioTuningRecord>();
   public static RadioTuningRecord rt_android_active_tuned_display = new RadioTuningRecord();
   public static RadioTuningRecord rt_android_standby_tuned_display = new RadioTuningRecord();
   /**
    * Per-radio arrays below all hold four slots, so any radio index used with them must be 0 to 3.
    */
   public static RadioTuningRecord rt_saved_android_standby_tuned_display[] = new RadioTuningRecord[4];
   public static ArrayList<WptDetails> rt_previous_efis_fp = new ArrayList<WptDetails>();
   public static AircraftRadioUpdater aircraft_radio_updater = new AircraftRadioUpdater();
   /**
    * First index is the radio slot (0 to 3), with two records per radio.
    */
   public static RadioTuningRecord[][] aircraft_radio = new RadioTuningRecord[4][2];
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
   public static short rt_scratchpad_position = 1;
   /**
    * SQLite column definitions with no table name. The leading space and parenthesis mean a table
    * name is concatenated directly before this string.
    */
   public static String rt_tuning_table = " (seq integer, city text, description text,frequency real,identifier text,lat real,lon real,name text,type integer,use integer);";
   public static short rt_selected_radio = 0;
   public static short rt_list_position[] = {0,0,0,0,0,0,0,0};
   public static long rt_list_scrolled_time = 0L;
   public static long rt_volume_changed_time = 0L;
   public static long rt_radio_tuned_time = 0L;
   /**
    * -1 here and in the list indices below marks "nothing selected" and is not a usable list
    * index; check for it before indexing a list.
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
   public static String RT_list_name_text = "Route List";
   public static int RT_list_name_text_color = Color.WHITE;
   public static int RT_list_name_background_color = Color.BLUE;
   /**
    * COM frequencies are shown with three decimals and NAV frequencies with two; the scratchpad
    * starts at 108.0 to match the NAV default.
    */
   public static String rt_com_frequency_string = "118.000";
   public static String rt_nav_frequency_string = "108.00";
   public static WptDetails rt_origin = new WptDetails();
   public static WptDetails rt_destination = new WptDetails();
   public static WptDetails rt_previous_origin = new WptDetails();
   public static WptDetails rt_previous_destination = new WptDetails();
   public static RT_LIST_TYPE rt_list_type = RT_LIST_TYPE.RT_ROUTE_LIST;
   public static RT_LIST_TYPE rt_saved_list_type = RT_LIST_TYPE.RT_ROUTE_LIST;

   public static WptDetails default_location = new WptDetails();
   public static float filtered_groundtrack;
   public static double filtered_ias;
   public static float ias_stall_fps;
   public static double pressure_altitude;
   /**
    * Earth radius in feet (about 6371 km / 0.3048), the unit the NM_TO_RAD conversion below
    * divides by.
    */
   public static float EARTH_RADIUS = 20902232.0F;
   /**
    * One foot in nautical miles, so NM_TO_FT below works out to about 6076.12 ft.
    */
   public static double FT_TO_NM = 0.00016457883330229652;
   public static double NM_TO_FT = 1.0/FT_TO_NM;
   /**
    * Built from the float DEG_TO_RAD so the two constants invert each other (about 57.2958).
    * Changing one without the other makes round trips drift.
    */
   public static float RAD_TO_DEG = (float) (1.0 / 0.017453292F);
   public static float DEG_TO_RAD = 0.017453292F;
   /**
    * Radians of great-circle arc per nautical mile: 6076.12 ft / 20902232 ft ≈ 2.907e-4 rad, so
    * one nautical mile is close to one arcminute. Distances and angles only agree if both use this
    * same radius.
    */
   public static double NM_TO_RAD = NM_TO_FT / EARTH_RADIUS  ;
   public static double METERS_TO_FEET = 3.28084;
   /**
    * 1000 ft is about 0.3048 km.
    */
   public static double FT_TO_KM = 0.0003047999902464003;
   /**
    * Feet per second to knots: 0.00016458 × 3600 ≈ 0.5925, so 100 ft/s is about 59.2 kt.
    */
   public static double FPS_TO_KNOTS = FT_TO_NM * 3600.0;
   /**
    * 5280 feet per statute mile.
    */
   public static double FT_TO_SM = 1.0/5280.0;
   /**
    * 810 pixels per 12.9375 degrees: 810 / 0.22580 rad ≈ 3587 pixels per radian, about 62.6 per
    * degree.
    */
   public static double PIXELS_PER_RADIAN_VERTICAL = 810.0 / (DEG_TO_RAD * 12.9375);
   /**
    * Same angle over 702 pixels: about 3109 pixels per radian, about 54.3 per degree.
    */
   public static double PIXELS_PER_RADIAN_HORIZONTAL = 702.0 / (DEG_TO_RAD * 12.9375);
   /**
    * 600 pixels per 24 degrees is about 1432.4 pixels per radian; scaled by 50/27 (1.85185…) that
    * gives about 2652.6, roughly 46.3 per degree.
    */
   public static double PIXELS_PER_RADIAN = (600.0F / (DEG_TO_RAD * 24.0F)) * 1.8518518518518519;
   public static double GPS_altitude_msl;
   public static float GPS_position_lat, GPS_position_lon, GPS_mag_var;

   public static double GPS_accel;
   public static float EFIS_position_lat, EFIS_position_lon;
   public static float best_match_lat, best_match_lon;
   public static boolean GPS_position_valid;
   public static float GPS_groundspeed;
   public static float GPS_groundtrack_true;
   public static boolean composite_gps_data_received;
   public static long composite_gps_data_time;
   public static boolean composite_engine_data_received;
   public static long composite_engine_data_time;
   public static boolean airspeed_valid;
   public static double sim_indicated_airspeed = 198;
   public static double sim_baro_altitude = 700;
   public static double sim_vertical_speed;
   public static boolean indicated_airspeed_increasing = true;
   public static double true_airspeed;
   static double fuel_flow;
   static double fuel_quantity;
   static boolean fuel_flow_valid = false;
   static double filtered_fuel_flow = 0.0;

   public static WptDetails END_OF_ROUTE = new WptDetails();
   public static boolean filter_airports = true;
   public static boolean filter_navaids = true;
   public static boolean filter_fixes = false;
   static boolean show_active_waypoint = false;

   public static double gps_palt_diff;
   public static boolean gps_alt_approach_reference;
   public static double filtered_altimeter;

   public static String system_distance_units_string;
   public static float system_feet_to_distance_units;
   public static double system_fps_to_velocity_units;
   public static String system_fuel_units_string;
   public static String system_velocity_units_string;
   public static double system_velocity_units_to_fps;

   public static float FONT_SCALE;
   public static float FONT_SCALE_DP;
   public static int MIN_FONT_SIZE = 16;
   public static int MIN_FONT_SIZE_DP = 16;
   public static int lcd_screen_height;
   public static int lcd_screen_width;
   public static int screen_dimension_largest;
   public static int popup_height;
   public static int popup_width;


   View v = null;
   public ListView waypoint_list;
   public MainListAdapter main_list_adapter;
   static public ListView frequency_list;
   public int waypoint_position;
   /**
    * Declared final with no initializer, so every constructor must assign it exactly once or the
    * class will not compile.
    */
   final int MAX_WAYPOINTS;
   public int MAX_SAVED_VIEWS;
   public MyView.MYVIEW_PAGES[] saved_view;
   public ArrayList<WptDetails> android_waypoints;

   public ArrayList<WptDetails> saved_waypoints;

   public boolean efis_waypoints_valid = false;
   public boolean direct_to_origin_valid = false;

   public ArrayList<SharedFltPlan> efis_flight_plan_in;

   public ArrayList<WptDetails> best_matches;
   public ArrayList<WptDetails> exact_matches;
   public ArrayList<WptDetails> ndb;

   public ArrayList<FltPlanDirectory> flt_plan_directory;

   public boolean multiple_waypoint_entry;

   // Set when an "insert before" or "insert after" selection has been made for a multiple entry.
   public boolean multiple_waypoint_entry_performed;
   public boolean insert_before;
   public boolean insert_after;


   Thread update_from_web_thread;

   public ArrayList<identifier_key> ident_list;


   public WptDetails best_match;
   public WptDetails search_location;
   public boolean best_match_valid;
   public short best_match_quantity;

   /** Variables used for the direct to entry page. **/

   String direct_to_string;

   boolean valid_direct_to;

   public static double cruise_tas, cruise_fuel_flow;

   public boolean screen_timeout_disabled;
   public short[] DB_SORT_ORDER;
   public String[] rt_radio_name;
   public int view_number;

   public static boolean ANDROID_TABLET;

   public static double dead_reckoning_lat;
   public static double dead_reckoning_lon;

   public static boolean fpm_drift_enabled;
   public static boolean runway_display_disabled;
   public static boolean force_next_database_check;

   public static boolean show_runway, show_runway_centerline;

   public WptDetails selected_waypoint;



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
   public static double gyro_x_integrated;
   public static double gyro_y_integrated;
   public static double gyro_z_integrated;
   public static double gyro_x_axis_filtered;
   public static double gyro_y_axis_filtered;
   public static double gyro_z_axis_filtered;
   public static double gyro_x_stabilization;
   public static double gyro_y_stabilization;
   public static double gyro_z_stabilization;
   static float list_ref_lat;
   static float list_ref_lon;
   static boolean list_reference_constant;
   static boolean list_reference_position_found = false;
   static double simulated_roll = 0.0, simulated_pitch = 0.0;
   public static double axisX, axisY, axisZ;

   /**
    * Short labels indexed by COM frequency type. This array must stay index-aligned with
    * COM_RADIO_TYPE_LONG (23 entries each), the last entry being an empty label.
    */
   public static String[] COM_RADIO_TYPE = {"FSS", "Cntr", "App", "Dep", "App/Dep", "CTAF", "Twr", "Gnd", "RDO", "Unicom", "Clnc Del", "ATIS", "Asos Wx",
           "Awos Wx", "Multi", "Acc", "Arr", "Awib", "Awis", "Ctl", "GCO", "Inf", ""};

   /**
    * Long labels for the same indices as COM_RADIO_TYPE. Add or remove entries in both arrays at
    * the same position.
    */
   public static String[] COM_RADIO_TYPE_LONG = {"Flight Service Station", "Center", "Approach", "Departure", "App/Dep", "CTAF", "Tower", "Ground", "RDO",
           "Unicom", "Clrnc Del", "Term Info", "ASOS Wx", "AWOS Wx", "Multi", "Acc", "Arr", "Awib", "Awis", "Ctl", "GCO", "Inf", ""};

   static DatabaseHelperNDB ndb_helper;
   DatabaseHelper db_helper;
   DatabaseHelperFP fp_helper;

   APView ap_view;
   APApproachView apr_view;
   ARView ar_view;
   EISView eis_view;
   PrimaryFlightDisplayView pfd_view;

   double GPS_delta_time;
   double GPS_groundspeed_past;
   long GPS_time_previous;

   PowerManager.WakeLock mWakeLock;
   public SensorManager mSensorManager;
   public Sensor mSensor;
   private float timestamp;

   private Handler mHandler;

   WPT_ENTRY_TYPE wpt_entry_use;

   Runnable engine_composite_runnable;
   Runnable gps_runnable;
   Runnable aircraft_radio_runnable;
   Runnable flight_plan_runnable;
   Runnable m_statusChecker;
   Runnable apr_statusChecker;
   Runnable ap_statusChecker;

   boolean attached;
   boolean check_bluetooth_on_attach;

   /**
    * Final with no initializer: each constructor must create this array before the sensor
    * callbacks can use it.
    */
   private final float[] deltaRotationVector;

   static final int REQUEST_BLUETOOTH_PERMISSION = 0;
   static final int REQUEST_BLUETOOTH_ENABLE = 1;
   static final String NAV_UPDATE_CHECK_KEY = "nav_update_check";
   static final String NAV_UPDATE_STATUS_KEY = "nav_update_status";
}
