package com.jalsadex.remote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsadex.dulink.BluetoothGRTLink;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.GRTLink;
import com.jalsadex.dulink.NAVCOMStateReceiver;
import java.util.ArrayList;

public class JalsaDex extends Activity implements FlightPlanReceiver, GPSCompositeReceiver, NAVCOMStateReceiver, EngineCompositeReceiver, SensorEventListener, BluetoothStatusReceiver {

    /**
     * This tag tells onNewInputsReceived which data source just updated.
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
     * These are recomputed in onCreate from the screen size and density.
     */
    public static int MIN_FONT_SIZE = 16;
    public static int MIN_FONT_SIZE_DP = 16;
    public static float FONT_SCALE = 0f;
    public static float FONT_SCALE_DP = 0f;
    public static int lcd_screen_width;
    public static int lcd_screen_height;
    public static int screen_dimension_largest;

    public static boolean auto_boot;

    /**
     * This starts true, so fixed simulated data is shown until the first real GPS or engine packet
     * arrives.
     */
    public static boolean simulation_on = true;

    static DatabaseHelperNDB ndb_helper;

    public static int popup_height;
    public static int popup_width;

    View v = null;

    public static float DEG_TO_RAD = 0.01745329251994329500f; // π / 180

    public static double PIXELS_PER_RADIAN_VERTICAL;
    public static double PIXELS_PER_RADIAN_HORIZONTAL;
    public static double PIXELS_PER_RADIAN;

    static boolean hud_started = false;

    public static boolean ANDROID_TABLET = false;

    static double fuel_flow, fuel_quantity;
    public static double cruise_fuel_flow;

    public static boolean GPS_position_valid;

    public static float wind_direction, wind_speed, GPS_groundtrack_true, GPS_mag_var;

    public static float GPS_groundspeed;

    public static boolean composite_gps_data_received;
    public static boolean composite_engine_data_received;

    public static hud_mode_type hud_mode;


    final int MAX_WAYPOINTS = 25;

    public static float filtered_groundtrack;

    public int MAX_SAVED_VIEWS = 10;
    /**
     * This holds up to MAX_SAVED_VIEWS pages.
     */
    public MyView.MYVIEW_PAGES saved_view[] = new MyView.MYVIEW_PAGES[MAX_SAVED_VIEWS];

    public static MyView.MYVIEW_PAGES current_view;

    public static boolean efis_connection_valid = false;

    public ArrayList<WptDetails> android_waypoints = new ArrayList<>();
    public ArrayList<WptDetails> saved_waypoints = new ArrayList<>();

    public static int current_goto;
    public static int saved_current_goto;

    public static int pending_current_goto;
    public static boolean pending_leg_mode;
    public static boolean saved_leg_mode;

    public static boolean leg_mode;
    public boolean efis_waypoints_valid = false;
    public boolean direct_to_origin_valid = false;

    public ArrayList<SharedFltPlan> efis_flight_plan_in = new ArrayList<>();
    public static ArrayList<WptDetails> efis_waypoints;

    public static int efis_flight_plan_in_active;
    public static boolean efis_flight_plan_in_direct;

    public static boolean edit_waypoints = false;

    public ArrayList<WptDetails> best_matches = new ArrayList<>();
    public ArrayList<WptDetails> exact_matches = new ArrayList<>();
    public ArrayList<WptDetails> ndb = new ArrayList<>();

    public ArrayList<FltPlanDirectory> flt_plan_directory = new ArrayList<>();

    public boolean multiple_waypoint_entry = false;
    public boolean multiple_waypoint_entry_performed = false;
    public boolean insert_before = false;
    public boolean insert_after = false;
    public ArrayList<identifier_key> ident_list = new ArrayList<>();

    public WptDetails best_match = new WptDetails();
    public WptDetails search_location = new WptDetails();

    public boolean best_match_valid = false;

    String direct_to_string = "";
    boolean valid_direct_to = false;

    DatabaseHelper db_helper;
    DatabaseHelperFP fp_helper;
    public MainListAdapter main_list_adapter;

    public int view_number;

    PrimaryFlightDisplayView pfd_view;
    ARView ar_view;
    APView ap_view;
    APApproachView apr_view;

    private Handler mHandler;
    private final float[] deltaRotationVector = new float[4];

    public short DB_SORT_ORDER[] = {5, 90, 60, 50, 61, 51, 40, 30, 70, 4, 20, 10, 10, 10, 15, 11, 12, 13, 14, 15, 16, 8,
            9, 0};

    public static WptDetails END_OF_ROUTE;

    public enum WPT_ENTRY_TYPE {
        WPT_ENTRY_FLIGHT_PLAN_SEARCH,
        WPT_ENTRY_FLIGHT_PLAN_ENTRY
    }

    WPT_ENTRY_TYPE wpt_entry_use = WPT_ENTRY_TYPE.WPT_ENTRY_FLIGHT_PLAN_ENTRY;

    public static RadioTuningRecord aircraft_radio[][];
    public static boolean aircraft_radio_monitor[];
    public static String rt_com_frequency_string;
    public static String rt_nav_frequency_string;
    public static AircraftRadioCommand aircraft_radio_command;
    public static boolean aircraft_radio_valid[];

    public String rt_radio_name[] = {"COM 1", "COM 2", "NAV 1", "NAV 2"};
    public static int rt_volume_preset[];

    PowerManager.WakeLock mWakeLock;
    public boolean screen_timeout_disabled;
    public static boolean force_next_database_check;

    public static double sim_indicated_airspeed;
    public static boolean indicated_airspeed_increasing;

    static boolean fuel_flow_valid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        lcd_screen_height = dm.heightPixels;
        lcd_screen_width = dm.widthPixels;

        // requestWindowFeature must run before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(Build.MANUFACTURER.equals("EPSON")) {
            if(Build.MODEL.equals("embt2")) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 960 px across a 23 degree field gives 960 / (23 × 0.017453) ≈ 2391.5 px per
                // radian, used for both axes.
                PIXELS_PER_RADIAN = (960.0f / (23.0f * DEG_TO_RAD));
                PIXELS_PER_RADIAN_VERTICAL = PIXELS_PER_RADIAN;
                PIXELS_PER_RADIAN_HORIZONTAL = PIXELS_PER_RADIAN;
            }

            if(Build.MODEL.equals("embt3") || Build.MODEL.equals("EMBT3")) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 1280 px across the same 23 degree field gives about 3188.6 px per radian.
                PIXELS_PER_RADIAN = (1280.0f / (23.0f * DEG_TO_RAD));
                PIXELS_PER_RADIAN_VERTICAL = PIXELS_PER_RADIAN;
                PIXELS_PER_RADIAN_HORIZONTAL = PIXELS_PER_RADIAN;
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches = metrics.heightPixels/metrics.ydpi;
        float xInches = metrics.widthPixels/metrics.xdpi;
        
        screen_dimension_largest = metrics.heightPixels;
        if(screen_dimension_largest < metrics.widthPixels) {
            screen_dimension_largest = metrics.widthPixels;
        }

        float popup_percent_height = 0.5f;

        if(yInches < 6.27) {
            // The popup grows linearly as the screen gets shorter: 0.5 at 6.27 in, 0.8 at 3.02 in.
            // For example, 4.645 in gives 0.65, so on a 1280 px tall screen popup_height is 832
            // and popup_width is 624.
            popup_percent_height = (float)((6.27 - yInches)*0.3/3.25 + 0.5);
            if(popup_percent_height > 0.8f) {
                popup_percent_height = 0.8f;
            }
        }

        popup_height = (int)(metrics.heightPixels*popup_percent_height);
        popup_width = (int)(0.75*(metrics.heightPixels*popup_percent_height));

        if(popup_width > 0.8*metrics.widthPixels){
            popup_width = (int)(0.8*metrics.widthPixels);
        }

        // The scale is the smaller of the height ratio to 6.27 in and the width ratio to 3.714 in,
        // capped at 1.0. It is then multiplied by ydpi/171 to get pixels. For example, 5 × 3 in at
        // 342 dpi gives min(0.797, 0.808) = 0.797, then 1.595.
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
        // The 16 px base size is defined at 171 dpi, so a 342 dpi screen gets 32 px.
        MIN_FONT_SIZE = (int)(metrics.ydpi*16.0f/171.0);

        if(((yInches > 3.5) && (xInches > 3.5))) {
            ANDROID_TABLET = true;
        }

        END_OF_ROUTE.setAlt(-9999.0f);
        END_OF_ROUTE.setId("-END-");
        END_OF_ROUTE.setName("End of Route");
        END_OF_ROUTE.setCity("");
        END_OF_ROUTE.setType(200);

        saved_waypoints.clear();

        pending_current_goto = 0;
        saved_current_goto = 0;
        pending_leg_mode = false;
        saved_leg_mode = false;

        db_helper = new DatabaseHelper(this);
        fp_helper = new DatabaseHelperFP(this);
        ndb_helper = new DatabaseHelperNDB(this);

        mHandler = new Handler();

        // The layout has to be set before findViewById and create_main_screen can find views.
        setContentView(R.layout.main);
        main_list_adapter = new MainListAdapter(this);
        ListView main_list = (ListView)findViewById(R.id.main_list);
        main_list.setAdapter(main_list_adapter);


        current_view = MyView.MYVIEW_PAGES.MYVIEW_MAIN;
        create_main_screen(v);

        view_number = 0;

        update_nav_db_info();

        get_settings();

        GRTLink.setFlightPlanReceiver(this);
        GRTLink.setGPSCompositeReceiver(this);
        GRTLink.setEngineCompositeReceiver(this);
        GRTLink.setNAVCOMStateReceiver(this);

        BluetoothGRTLink link = BluetoothGRTLink.getInstance();
        link.setContext(getApplicationContext());
        link.setStatusReceiver(this);
        link.get();

        startRepeatingTask();

        load_pending_flight_plan(v);
        rt_load_saved_tune_lists();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        rt_volume_preset[0] = prefs.getInt("rt_volume_preset_0",0);
        rt_volume_preset[1] = prefs.getInt("rt_volume_preset_1",0);
        rt_volume_preset[2] = prefs.getInt("rt_volume_preset_2",0);
        rt_volume_preset[3] = prefs.getInt("rt_volume_preset_3",0);

        PowerManager pm = (PowerManager) getSystemService(JalsaDex.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GRTRemote:NoSleep");

        rt_com_frequency_string = "118.000";
        rt_nav_frequency_string = "108.00";

        // There are four radios, indexed as in rt_radio_name (COM 1, COM 2, NAV 1, NAV 2). Each
        // gets two tuning records, and all start invalid until data arrives.
        for(int x=0;x<4;x++) {
            aircraft_radio_valid[x] = false;
            aircraft_radio_monitor[x] = false;

            for(int z=0;z<2;z++) {
                aircraft_radio[x][z] = new RadioTuningRecord();
            }
        }
        aircraft_radio_command = new AircraftRadioCommand();

        if(hud_mode == hud_mode_type.hud_mode_hudly || hud_mode == hud_mode_type.hud_mode_epson) {
            // hud_started is static, so it survives activity recreation, and the AR screen is
            // skipped when it is already set.
            if(!hud_started) {
                create_ar_screen(v);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        get_settings();

        // The boot receiver is toggled only when its current state differs from the auto_boot
        // setting.
        if(auto_boot != BootUpReceiver.isEnabled(this)) {
            if(auto_boot) {
                BootUpReceiver.enable(this);
            } else {
                BootUpReceiver.disable(this);
            }
        }

        check_for_nav_update(force_next_database_check);
        // The forced check happens once. The flag is cleared and persisted so the next resume does
        // a normal check.
        if(force_next_database_check) {
            force_next_database_check = false;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("force_next_database_check",force_next_database_check);
            editor.apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        get_settings();

        // The lock is taken again by m_statusChecker once the connection is valid and
        // screen_timeout_disabled is set.
        if(mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation on the main page and leaves the AR page. On every other page
        // it does nothing, because super is never called.
        if(current_view == MyView.MYVIEW_PAGES.MYVIEW_MAIN) {
            LayoutInflater gce_inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);         
            View pop_view = gce_inflater.inflate(R.layout.popup_flight_plan_delete, null);  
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

            // The AR feeds are detached and usage is disabled before switching views, so no AR
            // data is delivered after leaving.
            GRTLink.setAHRSCompositeReceiver(null);
            GRTLink.setNAVCompositeReceiver(null);
            GRTLink.setStateReceiver(null);
            GRTLink.enableUsage(false);

            restore_view();
        }
    }

    Runnable m_statusChecker = new Runnable() {
        @Override
        public void run() {
            // This reposts itself, so the check runs every 500 ms from startRepeatingTask on.
            mHandler.postDelayed(m_statusChecker, 500);

            // The received flags are consumed on every tick. A source that sends nothing within
            // 500 ms is treated as lost on the next tick.
            efis_connection_valid = false;
            if(composite_engine_data_received) {
                composite_engine_data_received = false;
                // Any real engine or GPS data turns simulation off. Nothing here ever turns it
                // back on.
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

                // Simulation feeds fixed values: 200 groundspeed, 4.6° magnetic variation, a 10°
                // true track and a 20 kt north wind. These go through the same processing as real
                // data.
                if(simulation_on) {
                    efis_connection_valid = true;
                    GPS_position_valid = true;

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

                    // Hysteresis flips the direction at the 201 and 188 limits, so the simulated
                    // airspeed oscillates between them. This block only sets the direction.
                    if(sim_indicated_airspeed > 201.0) {
                        indicated_airspeed_increasing = false;
                    }
                    if(sim_indicated_airspeed < 188.0) {
                        indicated_airspeed_increasing = true;
                    }
                }
            }

            ImageButton flight_plan_connect_status = findViewById(R.id.flight_plan_connect_status);
            if(flight_plan_connect_status != null) {
                if(efis_connection_valid == true) {
                    flight_plan_connect_status.setImageResource(R.drawable.icon_connected_small);

                    // The screen is kept on only while connected, and only if the user disabled
                    // the timeout.
                    if(!mWakeLock.isHeld() && screen_timeout_disabled) {
                        mWakeLock.acquire();
                    }
                } else {
                    flight_plan_connect_status.setImageResource(R.drawable.icon_not_connected_small);
                }
            }
        }
    };

    Runnable apr_statusChecker = new Runnable() {
        @Override
        public void run() {
            // Polled every 50 ms (20 Hz), a finer timeout resolution than the 500 ms main check.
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

    Runnable gps_runnable = new Runnable() {
        @Override
        public void run() {
            process_composite_gps_data();
            onNewInputsReceived(INCOMING_DATA_TYPE.INCOMING_DATA_COMPOSITE_GPS);

            // This is assigned after onNewInputsReceived, so listeners still see the previous
            // track during that call.
            filtered_groundtrack = GPS_groundtrack_true;
        }
    };

    Runnable engine_composite_runnable = new Runnable() {
        @Override
        public void run() {
            process_engine_composite_data();
            onNewInputsReceived(INCOMING_DATA_TYPE.INCOMING_DATA_COMPOSITE_ENGINE);
        }
    };

    Runnable aircraft_radio_runnable = new Runnable() {
        @Override
        public void run() {
            process_composite_radio_data();
            onNewInputsReceived(INCOMING_DATA_TYPE.INCOMING_DATA_SL30);
        }
    };

    Runnable flight_plan_runnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<WptDetails> wpts = read_efis_flightplan(efis_flight_plan_in);

            // The list is refilled in place, so anything holding the efis_waypoints reference sees
            // the new plan.
            efis_waypoints.clear();
            efis_waypoints.addAll(wpts);

            current_goto = efis_flight_plan_in_active;
            // The EFIS reports direct mode, and leg mode is its inverse.
            leg_mode = !efis_flight_plan_in_direct;
 
            // The plan page is reprocessed only when the user is not editing, so incoming plans do
            // not overwrite edits in progress.
            if (current_view == MyView.MYVIEW_PAGES.MYVIEW_PLAN && !edit_waypoints) {
                process_efis_flight_plan();
            }
            onNewInputsReceived(INCOMING_DATA_TYPE.INCOMING_DATA_EFIS_FLIGHT_PLAN);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Volatile data is saved on every stop, not only on exit.
        save_all_volitile_data();
    }
}
