/*
 * Draws a head-up flight display on an Android View from three kinds of record: AHRS attitude and
 * air data, navigation deviation and waypoint data, and panel state such as the selected altitude,
 * heading and baroset. The receiver callbacks store each record, smooth airspeed, altitude and
 * vertical speed, and request a redraw. checkTimeouts marks the link lost when no AHRS record
 * arrived between two of its calls, unless simulation is on. initGraphics runs from every
 * constructor and builds the paints, paths and pixel positions once, from the display size and the
 * JalsaDex settings; onDraw then combines them with the latest records on each frame. A background
 * task finds runways near the GPS position and hands them to onDraw through the runways_new list
 * and the runways_available flag.
 */
package com.jalsadex.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import com.jalsadex.dulink.AHRSCompositeData;
import com.jalsadex.dulink.AHRSCompositeReceiver;
import com.jalsadex.dulink.NAVCompositeData;
import com.jalsadex.dulink.NAVCompositeReceiver;
import com.jalsadex.dulink.StateData;
import com.jalsadex.dulink.StateReceiver;
import java.util.ArrayList;

/**
 * Heads-up attitude display drawn as an Android View, fed by AHRS composite, NAV composite and
 * state updates through the three receiver interfaces; activity_ar.xml inflates it through the
 * constructor that takes a Context and an AttributeSet.
 */
public class ARView extends View implements AHRSCompositeReceiver, NAVCompositeReceiver, StateReceiver {

   enum YAW_REF_TYPE {
      YAW_REF_HEADING,
      YAW_REF_TRACK,
      YAW_REF_NONE
   }

   /***** Graphics Initialization *******/

   static int hud_line_width = 3;
   /**
    * Both widths are static, so the initGraphics of any instance resets them for all instances.
    * HUDly mode takes the line width from the settings and keeps the black outline at 15/9 of it,
    * while other modes force 3 and 9. The wider black lines are drawn under the flight path marker
    * tics, which gives those tics a dark edge.
    */
   static int BG_LINE_WIDTH = 9;

   /**
    * Used when code creates the view directly. initGraphics does all of the set-up, including
    * loading test values into the records; the first received records replace them.
    */
   public ARView(Context baseContext) {

      super(baseContext);

      initGraphics(baseContext);

   }

   /*********************** AHRS Data Interface **************************/

   AHRSCompositeData ahrs_data = new AHRSCompositeData();
   /**
    * The receiver callbacks replace these records whole and do not update their fields, so onDraw
    * reads whichever record object was stored last.
    */
   NAVCompositeData nav_data = new NAVCompositeData();

   /**
    * Time to the goto waypoint, set by onNAVCompositeReceived as whole hours plus the minutes left
    * over below an hour. Unknown or long times are held as 9:59.
    */
   double gps_goto_minutes = 0.0;
   long gps_goto_hours = 0;

   StateData state = new StateData();

   /***** Pixel Calculation Constants ******/

   static float pixels_per_radian_background = (float) JalsaDex.PIXELS_PER_RADIAN;
   /**
    * Scale used by nearly all of the drawing: an angle in radians times this value is a distance
    * in pixels. MapPositionToScreen and some flight path marker limits use the background value
    * instead; the two start out equal.
    */
   static float pixels_per_radian = pixels_per_radian_background;
   static final float wideScreenScale = 0.72f;
   /**
    * Drawing bounds that initGraphics sets from -0.95 to 1.95 of the laid-out screen size. The
    * straight horizon is drawn between the two width bounds, and MapPositionToScreen clamps
    * positions to all four, so points far off screen still keep their direction from the centre.
    */
   float MAX_GRAPHICS_HEIGHT;
   float MIN_GRAPHICS_HEIGHT;
   float MAX_GRAPHICS_WIDTH;
   float MIN_GRAPHICS_WIDTH;
   // 0.375 degrees expressed in radians
   final static int heading_tic_height = (int) ((double) pixels_per_radian * 0.006544984644278884);
   /**
    * Both sizes are static finals, so they are computed once, when the class loads, from
    * pixels_per_radian at that moment. Tic labels are 1.5 tic heights tall.
    */
   final static int heading_tic_text_size = (int) (1.5 * heading_tic_height);

   final static float rad_to_deg = (float) (180 / Math.PI);
   final static float deg_to_rad = (float) (Math.PI / 180);

   static final float fps_to_knots = 0.5924838f;   // knots per ft/sec

   static String SAP_title;
   static float angle_of_attack;
   /**
    * Smoothing states carried over from one frame to the next. They are static, so every instance
    * of the view shares them.
    */
   static double filtered_climb_angle;
   static double filtered_drift_angle;
   static double filtered_east_heading;
   static double filtered_north_heading;
   static double gps_waypoint_distance_feet;
   static float roll_scale_size;
   static final float simulated_wind_direction = 15469.86f;
   static final float simulated_wind_speed = 0.0f;
   static int wind_vector_length;
   static float yaw_reference_magnetic;
   static YAW_REF_TYPE yaw_reference_valid;

   /**
    * True only when initGraphics found a curved-screen correction, which needs HUDly or Epson mode
    * and a correction angle of at least 0.1 degree. onDraw then bends the horizon into an arc.
    */
   boolean distortion_correction_active;

   final static int invalid_attitude_color = 0xFF000000;
   static int hud_line_color;

   static double scale_angle_to_height_ratio = 0.5399999999999999;

   /**
    * Centre of the last runway search. Starting from 0,0 means the first valid GPS fix is far
    * enough away to start a search, and the search task sets both back to 0 after a failure so
    * that another search follows.
    */
   double previous_lat = 0;
   double previous_lon = 0;
   static double gps_course_previous = 0;
   static final int ground_color = Color.rgb(128, 128, 0);
   /**
    * runways is the list onDraw draws from. runways_new is filled by the background search, and on
    * the first frame after runways_available is raised it is assigned to runways.
    */
   ArrayList<RunwayEnds> runways = new ArrayList<>();
   ArrayList<RunwayEnds> runways_new = new ArrayList<>();
   float airplane_lat_saved;
   float airplane_lon_saved;
   float airplane_heading_saved;
   float airplane_altitude_saved;
   Paint mode_text_paint = new Paint();
   Paint warn_text_paint = new Paint();
   Paint info_text_paint = new Paint();
   Paint wpt_text_paint = new Paint();
   Paint chevronPaint = new Paint();
   Rect text_rect = new Rect();
   float airplane_length;
   String goto_ID;
   /**
    * Goto waypoint position, projected in onNAVCompositeReceived from the current GPS position,
    * along the true course to the waypoint, by its range.
    */
   static Position gps_goto_wpt = new Position();
   /**
    * Set in onDraw when the flight path marker was clamped to one of its screen limits; the marker
    * is then drawn as a broken circle.
    */
   boolean fpm_display_limited = false;
   boolean draw_runway;
   float pitch_text_left_x;
   float pitch_text_right_x;
   Position pos = new Position();
   Position projected_position = new Position();
   float attitude_ref_width;
   float background_center_x;
   float background_center_y;
   float radius_pixels;
   /**
    * Flight path marker position in the rolled frame, kept between frames. MapPositionToScreen
    * places targets relative to the position from the last frame drawn.
    */
   float fpm_x_pixels;
   float fpm_y_pixels;
   float fd_max_pixels;
   short fd_radius;
   float pitch_pixels;
   float fd_roll_pixels;
   float fpm_pitch_limiting;
   float fpm_lateral_limiting;
   float fpm_pitch_limiting_pixels;
   float fpm_lateral_limiting_pixels;
   float pitch_limit_text_height_2;
   float fd_pitch_pixels;
   int screen_width;
   int screen_height;
   float scale;
   /**
    * Inner ladder ends lie half a pitch step either side of centre and the outer ends (plol, plor)
    * a full step out. plil, plir, plol and plor are set in initGraphics.
    */
   float plil, plilc, plir, plirc;
   float plol, plor;
   /**
    * Pixels per radian of flight director error. Example: with fd_max_pixels at 40 and the roll
    * command limit at 0.349, fd_roll_scaling is about 115, so a roll error of 0.1 rad moves the
    * circle about 11.5 pixels.
    */
   float fd_pitch_scaling;
   float pl_slope_offset;
   float fd_roll_scaling;

   float pitch_text_y;
   float warn_text_1_y;
   float warn_text_2_y;
   float wpt_text_2_y;
   float info_pos_y;
   float heading_size;
   float nav_box_width_normal;
   float nav_box_width;
   float nav_box_height_normal;
   float nav_box_height;
   float heading_label_size;
   float altimeter_min_width;
   float pfd_status_baseline;
   float pfd_status_center_x;
   float pfd_status_center_y;
   float altimeter_baseline;
   float hdg_select_center_x;
   float hdg_select_center_y;
   float hdg_select_baseline;
   float hdg_select_value_baseline;
   float alt_select_center_x;
   float alt_select_center_y;
   float alt_select_baseline;
   float alt_select_min_width;
   float baroset_center_x;
   float baroset_center_y;
   float baroset_baseline;
   float vs_width;
   float airspeed_baseline;
   float vs_text_below_baseline;
   float vs_text_above_baseline;
   float heading_text_baseline;
   float heading_tape_height;
   float heading_tick_height;
   float alt_text_ones_origin;
   float alt_text_tens_origin;
   float alt_text_hundreds_origin;
   float alt_text_thousands_origin;
   float airspeed_text_origin;
   float airspeed_text_hundreds_origin;
   float airspeed_text_tens_origin;
   float heading_tape_baseline;
   final float wpt_text_1_x = 0;
   float wpt_text_1_y = 0;
   float airspeed_text_ones_origin;
   float airspeed_label_baseline;
   int vs_tic_width;
   float airspeed_digit_height;
   float airspeed_digit_width;
   short altimeter_small_digit_height;
   /**
    * useClipPath clears this for good when clipping still fails after the software-layer retry.
    * From then on the drums are drawn unclipped.
    */
   boolean use_clip_paths = true;
   float text_scale;
   int speed_select_baseline;
   int vertical_speed;
   int vertical_speed_arrow_height;
   int lat_dev_full_scale;
   int lat_dev_pointer_height;
   int lat_dev_position_y;
   int lat_dev_space;
   int lat_dev_square;
   int lat_dev_pixels;
   int vert_dev_display_width;
   int vert_dev_square;
   int vert_dev_space;
   int vert_dev_pixels;
   int vert_dev_pointer_width;
   int lat_dev_center_x;
   int vert_dev_position_x;
   int nav_mode_baseline;
   int xtd, xtd_lowest;
   float vertical_deviation;
   int lat_one_dot_pixels;
   double fd_indicator_spacing;
   double projected_ac_roll;
   int airspeed_display_width;
   int airspeed_display_height;
   float warn_text_1_x;
   float warn_text_2_x;
   float airspeed_box_bottom;
   float airplane_position_pixel;
   float navigation_x;
   double stall_lat;
   double stall_lon;
   float navigation_y;
   float runway_length_pixels;
   float runway_remaining_baseline;
   float runway_touchdown_pixel;
   float runway_rollout_pixel;
   float runway_length_pixel_2;
   short fpm_tic_pixels;
   float runway_width_2;
   float glideslope_text_height_2;
   float glideslope_text_end;

   short heading_rect_height;
   float heading_tick_scale;

   long flash_time;
   double ias_fps;
   static float wind_speed_fps;
   static float wind_direction_magnetic;
   float runway_y;
   float runway_x;
   float distance_to_runway;
   double time_to_runway;
   double height_above_runway;
   double fd_delta;
   double fd_delta_limited;
   double fd_delta_max;
   /**
    * Pitch and roll errors, in radians, at which the flight director circle reaches full scale.
    * initGraphics divides fd_max_pixels by each of them to get the scalings.
    */
   float fd_max_pitch_cmd = 0.08726646f;
   float fd_max_roll_cmd = 0.34906584f;
   double fd_end_pixel;
   double theata;
   double delta_speed_in_flare;
   /**
    * Deceleration used for the runway stop prediction, computed in initGraphics from the stall
    * speed and landing roll settings. In onDraw the stopping distance is the groundspeed squared
    * over twice this value.
    */
   double rollout_deaccel;
   double actual_landing_distance;
   double energy_speed;
   double energy_speed_sqrt;
   double airspeed_distortion_correction;
   double fd_pitch_pos = 0;
   double fd_roll_pos = 0;
   Paint black_line_paint = new Paint();

   /**
    * Set by each AHRS record and cleared by checkTimeouts. A call to checkTimeouts that finds it
    * already clear treats the link as lost.
    */
   boolean ahrs_data_received = false;
   Path vertical_speed_positive_arrow_path = new Path();
   Path vertical_speed_negative_arrow_path = new Path();
   Path airplane_symbol_path = new Path();
   Rect nav_clipping_box = new Rect();
   Path course_line_arrowhead = new Path();
   Path heading_selector_path = new Path();
   float course_line_length;

   Paint sky_paint = new Paint();
   Paint hud_line_paint = new Paint();
   Paint pitch_limit_paint = new Paint();
   Paint pitch_limit_text_paint = new Paint();
   Paint hud_accent_paint = new Paint();
   Paint nav_course_paint = new Paint();
   Paint no_paint = new Paint();
   Paint heading_tic_text_paint = new Paint();
   Paint box_bg_paint = new Paint();
   Paint airspeed_paint = new Paint();
   Paint label_paint = new Paint();
   Paint altimeter_small_paint = new Paint();
   Paint altimeter_medium_paint = new Paint();
   Paint gmeter_text_paint = new Paint();
   Paint altimeter_large_paint = new Paint();
   Paint heading_paint = new Paint();
   Paint heading_label_paint = new Paint();
   Paint heading_10_paint = new Paint();
   Paint heading_5_paint = new Paint();
   Paint heading_text_paint = new Paint();
   Paint heading_pointer_fill = new Paint();
   Paint heading_pointer_stroke = new Paint();
   Paint heading_bug_fill = new Paint();
   Paint heading_bug_hollow = new Paint();
   Paint heading_bug_stroke = new Paint();
   Paint sky_pointer_paint = new Paint();
   Paint bank_zero_paint = new Paint();
   Paint bank_angle_paint = new Paint();
   Paint attitude_ref_paint = new Paint();
   Paint pitch_paint = new Paint();
   Paint pitch_ladder_paint = new Paint();
   Paint pitch_circle_paint = new Paint();
   Paint pitch_text_left_paint = new Paint();
   Paint pitch_text_right_paint = new Paint();
   Paint glideslope_text_paint = new Paint();
   Paint vs_box_paint = new Paint();
   Paint vs_label_paint = new Paint();
   Paint vs_fill_paint = new Paint();
   Paint vs_text_paint = new Paint();
   Paint baroset_paint = new Paint();
   Paint alt_select_paint = new Paint();
   Paint speed_select_paint = new Paint();
   Paint hdg_select_paint = new Paint();

   RectF sky_rect = new RectF();
   RectF airspeed_rect = new RectF();
   RectF attitude_ref_rect = new RectF();
   Path heading_pointer_path = new Path();
   Path airspeed_clipping_path = new Path();
   Path altimeter_clipping_path = new Path();

   /**
    * Bank marks, in degrees. onDraw draws each one by rotating the canvas about the screen centre
    * and placing a short line at the top of the scale.
    */
   final int[] bank_angles = new int[]{-30, -20, -10, 10, 20, 30};
   float bank_radius;
   Rect heading_bg_rect = new Rect();
   Path sky_pointer_path = new Path();
   Path bank_zero_path = new Path();
   Path bank_angle_path = new Path();
   Path bank_angle_ref_path = new Path();
   Path slip_indicator_path = new Path();
   Path attitude_ref_path = new Path();
   Path pitch_limit_path = new Path();
   Path pitch_up_10_path = new Path();
   Path pitch_down_10_path = new Path();
   Path glideslope_path = new Path();
   Paint hud_dashed_line_paint = new Paint();
   Path dashed_line_path = new Path();
   static int wind_vector_center;
   Path wind_vector_path = new Path();
   Paint wind_speed_paint = new Paint();
   static int wind_position_x;
   static int wind_position_y;
   /**
    * Digit buffer shared by the airspeed and altimeter drums, ones digit first, filled by
    * splitDigits. Its 24 entries are more than any positive int needs.
    */
   int[] airspeed_digits = new int[24];
   /**
    * Fraction of a row by which the wheel being drawn is rolled. onDraw sets it for the lowest
    * wheel and zeroes it before any higher wheel that should not roll; drawDrum reads it.
    */
   float drum_position;
   float[] vs_box_above = new float[12];
   float[] vs_box_below = new float[12];
   Path chevronDown = new Path();
   Path chevronUp = new Path();
   Path chevronRight = new Path();
   Path chevronLeft = new Path();
   float[] vs_marks = new float[8];
   RectF vs_text_above = new RectF();
   RectF vs_text_below = new RectF();
   RectF baroset_rect = new RectF();
   RectF alt_select_rect = new RectF();
   RectF hdg_select_rect = new RectF();
   Paint pfd_status_paint = new Paint();
   RectF pfd_status_rect = new RectF();
   Paint runway_paint = new Paint();
   Paint runway_fill_paint = new Paint();
   Paint runway_remaining_text_paint = new Paint();
   Rect lat_dev_rect = new Rect();
   Rect lat_dev_index_rect = new Rect();
   Paint deviation_paint = new Paint();
   Paint deviation_text_paint = new Paint();
   Path lat_dev_pointer_path = new Path();
   Rect vert_dev_rect = new Rect();
   Rect vert_dev_index_rect = new Rect();
   int vert_dev_full_scale;
   int vert_dev_center_y;
   Path vert_dev_pointer_path = new Path();
   static String wind_speed_text;
   static int wind_speed_text_size;
   static int wind_speed_text_baseline;
   boolean toast_displayed = false;

   double FPM_SCALE;
   double airspeed_rate;
   short altimeter_display_height;
   short altimeter_display_width;
   double altimeter_distortion_correction;
   double altitude_approach;
   double angle_to_runway;
   long course_capture_time;
   double course_diff;
   double direction_to_runway;
   double distance_in_flare;
   double distance_until_ground;
   short efisDimmer;
   short fpm_radius;
   short fpm_x_high_limit;
   short fpm_x_low_limit;
   short fpm_y_high_limit;
   short fpm_y_low_limit;
   float heading_text_origin;
   double highway_distance;
   double highway_elevation;
   /**
    * i and k are the loop indexes of the runway search task. They are held as fields and written
    * from its background thread.
    */
   short i;
   double ias_system_units;
   float info_pos_x;
   long info_time;
   long j;
   short k;
   boolean landing_declutter;
   boolean link_valid;
   boolean low_approach;
   float nav_dot_radius;
   long nearest_highway;
   double nearest_runway_elevation;
   boolean pfd_valid;
   float pl_tic_height;
   boolean position_adjusted;
   double previous_xte;
   double runway_atd;
   boolean runway_detected;
   boolean runway_display_valid;
   short runway_index;
   float runway_length;
   boolean runway_margin;
   boolean runway_overrun;
   float runway_text_baseline;
   short savecount;
   double saved_xte;
   boolean selected_approach_ias_valid;
   double theata_airspeed;
   double theata_altimeter;
   long time_current;
   long time_delta;
   double time_in_flare;
   long time_previous;
   long time_since_on_ground;
   double true_airspeed_factor;
   double vertical_speed_1000fpm_pixels;
   double vertical_speed_filtered;
   int vertical_speed_origin;

   /**
    * onDraw compares this distance with JalsaDex.distance results for two purposes: to start a new
    * runway search and to pick the runway end to draw.
    */
   final float MAX_RUNWAY_DETECT_DISTANCE = 24000.0f;
   /**
    * Largest angle between the bearing to the far runway end and the magnetic ground track for
    * which that runway is drawn.
    */
   final float MAX_RUNWAY_DETECT_EGS = JalsaDex.DEG_TO_RAD * 20.0f;
   double rollout_prediction_point = 0;
   double no_flare_touchdown_point = 0;
   double touchdown_prediction_point = 0;
   String runway_id_previous = "";
   boolean descending = false;
   boolean inhibit_runway_prediction = true;
   boolean stall_position_recorded = false;
   String info_string = "";
   String wpt_string = "";
   boolean runways_available = false;
   long runway_found_time = 0;
   boolean downwind_alert = false;
   boolean blank = false;
   final double MIN_HEIGHT_ROLAP = 250.0;
   long on_ground_counter = 0;
   boolean on_ground = true;
   long vs_counter = 0;
   short projected_path_segments = 0;
   short previous_projected_path_segments = 0;
   boolean course_capture = false;
   boolean course_capture_previous = false;
   float previous_course = 361.0f;
   Position highway = new Position();
   Position highway_left = new Position();
   Position highway_right = new Position();
   ScreenPosition lower_left_pixels = new ScreenPosition();
   ScreenPosition upper_left_pixels = new ScreenPosition();
   ScreenPosition lower_right_pixels = new ScreenPosition();
   ScreenPosition upper_right_pixels = new ScreenPosition();
   final double HITS_WIDTH2 = 75.0;
   final double HITS_HEIGHT = 50.0;
   final double HITS_INTERVAL = 1000.0;
   final long MAX_HITS_BOXES = 4;
   Rect screen_rect = new Rect();
   Paint dimming_layer_paint = new Paint();
   boolean hud_off = false;
   // ARGB colors of the dimming layer, one per dimmer step
   final int[] DIM_ALPHA = new int[]{0xE0000000, 0xD8000000, 0xD0000000, 0xC8000000, 0xB0000000, 0x80000000,
         0x40000000, 0x40000000};
   Position near_left_corner = new Position();
   Position near_right_corner = new Position();
   Position far_left_corner = new Position();
   Position far_right_corner = new Position();
   ScreenPosition near_left_pixels = new ScreenPosition();
   ScreenPosition near_right_pixels = new ScreenPosition();
   ScreenPosition far_left_pixels = new ScreenPosition();
   ScreenPosition far_right_pixels = new ScreenPosition();
   Position near_left_adjusted_position = new Position();
   Position near_right_adjusted_position = new Position();

    /**
     * Fills the records with fixed test values: attitude and speed from the JalsaDex simulation
     * settings, a climb of 1500 fpm, a selected altitude and heading, full dimmer, and every nav
     * flag set. initGraphics calls it once. onDraw calls it on every frame in edit mode or
     * simulation, so those frames show the test values and not received data.
     */
    @SuppressWarnings("unused")
	private void loadTestData() {
        ahrs_data.hrpd_flags = 0xC0;

        // The simulation roll and pitch settings are in degrees; the factor turns them into
        // radians, the unit of the AHRS fields.
        ahrs_data.roll = (float) (JalsaDex.simulated_roll * 0.01745329238474369);
        ahrs_data.pitch = (float) (JalsaDex.simulated_pitch * 0.01745329238474369);
        ahrs_data.yaw = 0.0f;
        ahrs_data.pressure_altitude = (int)JalsaDex.sim_baro_altitude;
        // Airspeed is stored in feet per second, so the indicated airspeed setting is divided by
        // the same factor that onDraw multiplies by to display it.
        ahrs_data.airspeed = (float)(JalsaDex.sim_indicated_airspeed / JalsaDex.system_fps_to_velocity_units);

        ahrs_data.lrpd_flags = 0x100001;
        ahrs_data.yaw_status_flags = 3;
        ahrs_data.altitude_rate = 1500;

        state.selected_altitude = 9500;
        state.selected_heading = 0.61086524f;
        state.efisDimmer = 255;

        pfd_valid = true;
        link_valid = true;
        nav_data.flags = 0xFFFFFFFF;
    }

    /**
     * Creates an AR View in a specific context with given attributes.
     *
     * @param context Base class context
     * @param attrs   Layout attributes
     */
    public ARView(Context context, AttributeSet attrs) {
        // Called when a layout is inflated. Apart from passing the attributes to View, it builds
        // the same state as the one-argument constructor.
        super(context, attrs);
        deviation_paint = new Paint();
        deviation_text_paint = new Paint();
        lat_dev_pointer_path = new Path();
        vert_dev_rect = new Rect();
        vert_dev_index_rect = new Rect();
        vert_dev_pointer_path = new Path();
        toast_displayed = false;
        ahrs_data = new AHRSCompositeData();
        nav_data = new NAVCompositeData();
        gps_goto_minutes = 0.0;
        gps_goto_hours = 0L;
        state = new StateData();
        use_clip_paths = true;
        initGraphics(context);
    }

    /**
         * Creates an AR View in a specific context with given attributes and style.
         *
         * @param context  Base class context
         * @param attrs    Layout attributes
         * @param defStyle Base class default style
         */
        @SuppressWarnings("unused")
        public ARView(Context context, AttributeSet attrs, int defStyle) {
            // Same set-up as the two-argument constructor, with the default style also passed to
            // View.
            super(context, attrs, defStyle);
            deviation_paint = new Paint();
            deviation_text_paint = new Paint();
            lat_dev_pointer_path = new Path();
            vert_dev_rect = new Rect();
            vert_dev_index_rect = new Rect();
            vert_dev_pointer_path = new Path();
            toast_displayed = false;
            ahrs_data = new AHRSCompositeData();
            nav_data = new NAVCompositeData();
            gps_goto_minutes = 0.0;
            gps_goto_hours = 0L;
            state = new StateData();
            use_clip_paths = true;
            initGraphics(context);
        }

    /**
     * Builds every paint, path and pixel position from the display metrics and the JalsaDex
     * settings. It must run before the first onDraw, and its results then stay fixed: a later
     * change of screen size, HUD mode, line colour or line width reaches the drawing only when
     * initGraphics runs again. onDraw itself reads scale, orientation, dimming and display options
     * live.
     */
    protected void initGraphics(Context context)
    {
        // Seeds the records, so a frame drawn before any data arrives still has values to show.
        loadTestData();
        time_current = System.currentTimeMillis();

        scale = context.getResources().getDisplayMetrics().density;
        screen_width = context.getResources().getDisplayMetrics().widthPixels;
        screen_height = context.getResources().getDisplayMetrics().heightPixels;
        if (screen_height == 492)
        {
            screen_height = 540;
        }
        text_scale = context.getResources().getDisplayMetrics().density;

        float smaller_dimension = Math.min(screen_width, screen_height);

        // text scaling relative to a 270 pixel display, limited to 2x
        float hud_mp_scale = Math.min(2.0f, smaller_dimension / 270.0f);

        // Any value outside 1 to 4 gives green. hud_line_color is static, so the last run of
        // initGraphics sets it for every instance. For hud_mp_scale above, a display 1080 pixels
        // on its shorter side gives 4, which is limited to 2, and one 480 pixels on its shorter
        // side gives about 1.78.
        if (JalsaDex.hud_line_color == 1)  // white
        {
            hud_line_color = Color.WHITE;
        }
        else if (JalsaDex.hud_line_color == 2)  // yellow
        {
            hud_line_color = Color.YELLOW;
        }
        else if (JalsaDex.hud_line_color == 3)  // cyan
        {
            hud_line_color = Color.CYAN;
        }
        else if (JalsaDex.hud_line_color == 4)  // red
        {
            hud_line_color = Color.RED;
        }
        else  // green (default)
        {
            hud_line_color = Color.GREEN;
        }

        // Translucent black
        dimming_layer_paint.setColor(0xa0000000);
        // onDraw replaces this colour on each frame with an entry of DIM_ALPHA before it fills the
        // screen.
        dimming_layer_paint.setAntiAlias(true);
        dimming_layer_paint.setStrokeWidth(hud_line_width);
        dimming_layer_paint.setStyle(Paint.Style.FILL);

        // deceleration needed to stop from stall speed within the landing roll
        double temp = JalsaDex.ias_stall_fps * JalsaDex.ias_stall_fps;
        // From v² = 2ad, using the stall speed and the landing roll: a stall speed of 80 and a
        // landing roll of 1600 give 6400 / 3200 = 2.
        rollout_deaccel = temp * 1. / 2. / (double)JalsaDex.landing_roll;

        int glideslope_text_size;
        int navigation_text_size;
        int pitch_limit_text_size;

        // HUDly mode lays everything out in 90% of the height and 96% of the width, with larger
        // text and a flight path marker scale of 1.5. Every size and position computed below uses
        // these reduced screen sizes.
        if (JalsaDex.hud_mode == JalsaDex.hud_mode_type.hud_mode_hudly)
        {
            this.screen_height *= 0.90;
            this.screen_width *= 0.96;
            glideslope_text_size = (int) (0.016689710842911154*pixels_per_radian);
            navigation_text_size = (int) (0.02522000749595463*pixels_per_radian);
            pitch_limit_text_size = (int)(0.029670597054064274 * pixels_per_radian);
            this.FPM_SCALE = 1.5;
        }
        else
        {
            glideslope_text_size = (int) (0.009817476966418326*pixels_per_radian);
            navigation_text_size = (int) (0.014835298527032137*pixels_per_radian);
            pitch_limit_text_size = (int)(0.01745329238474369 * pixels_per_radian);
            this.FPM_SCALE = 1.0;
        }

        MIN_GRAPHICS_WIDTH = (float) this.screen_width * -.95f;
        MIN_GRAPHICS_HEIGHT = (float) this.screen_height * -.95f;
        MAX_GRAPHICS_WIDTH = (float) this.screen_width * 1.95f;
        MAX_GRAPHICS_HEIGHT = (float) this.screen_height * 1.95f;

        // The flight director spacing is 15% of the height, truncated to whole pixels. A height of
        // 1000 gives 150, with fd_delta_max at 67.5 and fd_end_pixel at 1150.
        fd_indicator_spacing = (long) ((double) this.screen_height * 0.15);
        fd_delta_max = fd_indicator_spacing * 0.45;
        fd_end_pixel = (long) (this.screen_height + fd_indicator_spacing);

        warn_text_paint.setAntiAlias(true);
        warn_text_paint.setColor(Color.RED);

        warn_text_paint.setTextAlign(Paint.Align.CENTER);
        warn_text_paint.setTextSize(navigation_text_size);
        warn_text_paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        info_text_paint.setAntiAlias(true);
        info_text_paint.setColor(hud_line_color);

        info_text_paint.setTextAlign(Paint.Align.CENTER);
        info_text_paint.setTextSize(navigation_text_size);

        wpt_text_paint.setAntiAlias(true);
        wpt_text_paint.setColor(hud_line_color);
        wpt_text_paint.setTextAlign(Paint.Align.LEFT);
        wpt_text_paint.setTextSize(navigation_text_size);

        chevronPaint.setAntiAlias(true);
        chevronPaint.setColor(Color.YELLOW);
        chevronPaint.setStrokeWidth(hud_line_width*4);

        // Mode text starts at three quarters of the width, with its baseline one text height below
        // the top edge, so the first line stays on screen.
        info_pos_x = (float) this.screen_width * 0.75f;
        info_pos_y = navigation_text_size;

        mode_text_paint.setAntiAlias(true);
        mode_text_paint.setColor(Color.WHITE);

        mode_text_paint.setTextAlign(Paint.Align.LEFT);
        mode_text_paint.setTextSize(navigation_text_size);
        nav_mode_baseline = navigation_text_size;

        float airspeed_text_size;
        final float airspeed_dial_size = 34.0f;
        // The 34 pixel base size is scaled by the display density and by hud_mp_scale; density 2
        // with a scale of 2 gives 136. This size serves the large altimeter and g-meter text, and
        // 0.8 of it the medium altimeter text.
        float hud_text_size = airspeed_dial_size * text_scale * hud_mp_scale;

        if (JalsaDex.hud_mode == JalsaDex.hud_mode_type.hud_mode_hudly)
        {
            airspeed_text_size = (float) (pixels_per_radian * 0.04450589558109641);
            // A HUDly line width setting from 1 to 19 is used as it is, with the outline at 15/9
            // of it, truncated (a setting of 6 gives 10). Any other setting falls back to 9 and
            // 15.
            if ((JalsaDex.hud_line_width > 0) && (JalsaDex.hud_line_width < 20))
            {
                hud_line_width = JalsaDex.hud_line_width;
                BG_LINE_WIDTH = (int)(hud_line_width * 15. / 9.);
            }
            else
            {
                hud_line_width = 9;
                BG_LINE_WIDTH = 15;
            }
        }
        else
        {
            airspeed_text_size = (float) (pixels_per_radian * 0.026179938577115536);
            hud_line_width = 3;
            BG_LINE_WIDTH = 9;
        }
        heading_size = (float) (airspeed_text_size * 0.66);

        float label_text_size = 0.375f * airspeed_text_size;

        // Labels never go below 18 pixels, however small the airspeed text.
        if (label_text_size < 18)
        {
            label_text_size = 18;
        }

        wind_vector_length = (int) (pixels_per_radian * 0.02094395086169243 );
        wind_speed_text_size = navigation_text_size;
        // The wind arrow and its text share a span of the arrow length plus 1.1 text heights,
        // centred on the origin. With a length of 100 and a text size of 40 the span is 144: the
        // arrow head's tip is at -72, the shaft ends at 28, the rotation centre wind_vector_center
        // is at -22, and the speed text baseline is at 72.
        int wind_vector_span = (int)((double) wind_vector_length + (double) wind_speed_text_size * 1.1);
        wind_vector_center = (int)((double)(wind_vector_length - wind_vector_span)*0.5);
        wind_speed_text_baseline   = (int)((double) wind_vector_span * 0.5);
        double wind_vector_top = (double) wind_vector_span * -0.5;
        wind_vector_path.moveTo(0, (float) wind_vector_top);
        wind_vector_path.lineTo((float)(( double) wind_vector_length * -0.1), (float)(( double) wind_vector_length * 0.25 + wind_vector_top));
        wind_vector_path.lineTo(( float)(( double) wind_vector_length * 0.1), ( float)(wind_vector_top + ( double) wind_vector_length * 0.25));
        wind_vector_path.lineTo(0, (float) wind_vector_top);
        wind_vector_path.lineTo(( float)(( double) wind_vector_length * -0.1), ( float)(wind_vector_top + ( double) wind_vector_length * 0.25));
        wind_vector_path.moveTo(0, ( float)(wind_vector_top + ( double) wind_vector_length * 0.25));
        wind_vector_path.lineTo(0, ( float)(wind_vector_top + (double) wind_vector_length));
        wind_vector_path.close();
        // The group sits half a span in from the bottom right corner, so the arrow and the text
        // stay on screen.
        wind_position_x = this.screen_width  - wind_speed_text_baseline;
        wind_position_y = this.screen_height - wind_speed_text_baseline;

        wind_speed_paint.setAntiAlias(true);
        wind_speed_paint.setColor(hud_line_color);
        wind_speed_paint.setTextAlign(Paint.Align.CENTER);
        wind_speed_paint.setTextSize(wind_speed_text_size);

        sky_paint.setColor(Color.BLUE);

        box_bg_paint.setColor(Color.BLACK);
        box_bg_paint.setStyle(Paint.Style.FILL);

        no_paint.setColor(Color.BLACK);
        no_paint.setStyle(Paint.Style.FILL);

        hud_line_paint.setAntiAlias(true);
        hud_line_paint.setColor(hud_line_color);
        hud_line_paint.setStyle(Paint.Style.STROKE);
        hud_line_paint.setStrokeWidth(hud_line_width);

        hud_dashed_line_paint.setAntiAlias(true);
        hud_dashed_line_paint.setColor(hud_line_color);
        hud_dashed_line_paint.setStyle(Paint.Style.STROKE);
        hud_dashed_line_paint.setStrokeWidth(hud_line_width);
        // Dashes of 20 pixels with gaps of 20; onDraw uses this paint for the runway centre line.
        hud_dashed_line_paint.setPathEffect(new DashPathEffect(new float[] {20, 20}, 0));

        hud_accent_paint.setAntiAlias(true);
        hud_accent_paint.setColor(Color.WHITE);
        hud_accent_paint.setStyle(Paint.Style.STROKE);

        // In HUDly mode accent lines are half the HUD line width, but 1 pixel for widths of 2 or
        // less; other modes use the full width.
        if (JalsaDex.hud_mode ==  JalsaDex.hud_mode_type.hud_mode_hudly)
        {
            if (hud_line_width > 2)
            {
                hud_accent_paint.setStrokeWidth(hud_line_width*0.5f);
            }
            else
            {
                hud_accent_paint.setStrokeWidth(1.0f);
            }
        }
        else
        {
            hud_accent_paint.setStrokeWidth(hud_line_width);
        }


        black_line_paint.setColor(Color.BLACK);
        black_line_paint.setStrokeWidth(BG_LINE_WIDTH);
        black_line_paint.setStyle(Paint.Style.STROKE);

        pitch_limit_paint.setAntiAlias(true);
        pitch_limit_paint.setColor(Color.RED);
        pitch_limit_paint.setStyle(Paint.Style.STROKE);
        // Outside HUDly mode the push bar is drawn at twice the line width.
        if (JalsaDex.hud_mode == JalsaDex.hud_mode_type.hud_mode_hudly)
            pitch_limit_paint.setStrokeWidth(hud_line_width);
        else
            pitch_limit_paint.setStrokeWidth(hud_line_width * 2);

        pitch_limit_text_paint.setAntiAlias(true);
        pitch_limit_text_paint.setColor(Color.RED);
        pitch_limit_text_paint.setTextAlign(Paint.Align.CENTER);
        pitch_limit_text_paint.setTextSize(pitch_limit_text_size);
        pitch_limit_text_height_2 = (float)((double)pitch_limit_text_size / 2.0);

        pfd_status_paint.setAntiAlias(true);
        pfd_status_paint.setColor(Color.RED);
        pfd_status_paint.setTextAlign(Paint.Align.CENTER);
        pfd_status_paint.setTextSize(label_text_size * 2.0f);

        heading_tic_text_paint.setAntiAlias(true);
        heading_tic_text_paint.setColor(hud_line_color);
        heading_tic_text_paint.setTextAlign(Paint.Align.CENTER);
        heading_tic_text_paint.setTextSize(heading_tic_text_size);

        glideslope_text_paint.setAntiAlias(true);
        glideslope_text_paint.setColor(hud_line_color);
        glideslope_text_paint.setTextAlign(Paint.Align.RIGHT);
        glideslope_text_paint.setTextSize(glideslope_text_size);
        glideslope_text_height_2 = (float)((double)glideslope_text_size / 2.0);

        airspeed_paint.setAntiAlias(true);
        airspeed_paint.setColor(hud_line_color);
        airspeed_paint.setTextAlign(Paint.Align.RIGHT);
        airspeed_paint.setTextSize(airspeed_text_size);

        label_paint.setAntiAlias(true);
        label_paint.setColor(Color.WHITE);
        label_paint.setTextAlign(Paint.Align.LEFT);
        label_paint.setTextSize(label_text_size);

        gmeter_text_paint.setAntiAlias(true);
        gmeter_text_paint.setColor(Color.WHITE);
        gmeter_text_paint.setTextAlign(Paint.Align.CENTER);
        gmeter_text_paint.setTextSize(hud_text_size);

        altimeter_large_paint.setAntiAlias(true);
        altimeter_large_paint.setColor(Color.WHITE);
        altimeter_large_paint.setTextAlign(Paint.Align.RIGHT);
        altimeter_large_paint.setTextSize(hud_text_size);

        altimeter_medium_paint.setAntiAlias(true);
        altimeter_medium_paint.setColor(Color.WHITE);

        altimeter_medium_paint.setTextAlign(Paint.Align.RIGHT);
        altimeter_medium_paint.setTextSize((float)(hud_text_size * 0.8));

        altimeter_small_paint.setAntiAlias(true);
        altimeter_small_paint.setColor(hud_line_color);

        altimeter_small_paint.setTextAlign(Paint.Align.RIGHT);
        altimeter_small_paint.setTextSize((float)((double)airspeed_text_size * 0.85));

        heading_paint.setAntiAlias(true);
        heading_paint.setColor(Color.WHITE);
        heading_paint.setTextAlign(Paint.Align.CENTER);
        heading_paint.setTextSize(heading_size);

        heading_label_paint.setAntiAlias(true);
        heading_label_paint.setColor(Color.WHITE);
        heading_label_paint.setTextAlign(Paint.Align.LEFT);
        heading_label_paint.setTextSize(heading_label_size);

        heading_10_paint.setColor(Color.WHITE);
        heading_10_paint.setStrokeWidth(3.0f * this.scale);

        heading_5_paint.setColor(Color.WHITE);
        heading_5_paint.setStrokeWidth(1.0f * this.scale);

        heading_pointer_stroke.setAntiAlias(true);
        heading_pointer_stroke.setColor(Color.BLACK);
        heading_pointer_stroke.setStyle(Paint.Style.STROKE);

        heading_bug_fill.setColor(Color.WHITE);
        heading_bug_fill.setStyle(Paint.Style.FILL);

        heading_bug_hollow.setColor(Color.WHITE);
        heading_bug_hollow.setStyle(Paint.Style.STROKE);

        heading_bug_stroke.setColor(Color.BLACK);
        heading_bug_stroke.setStyle(Paint.Style.STROKE);

        // These fields now hold the same object as hud_line_paint, not copies, as pitch_paint does
        // below. A change to any one of them changes the sky pointer, the bank marks and the
        // ladder lines together.
        sky_pointer_paint = hud_line_paint;
        bank_zero_paint   = hud_line_paint;
        bank_angle_paint  = hud_line_paint;

        attitude_ref_paint.setColor(Color.WHITE);
        attitude_ref_paint.setStyle(Paint.Style.STROKE);
        attitude_ref_paint.setStrokeWidth(8.0f * this.scale);

        pitch_paint = hud_line_paint;

        pitch_circle_paint.setAntiAlias(true);
        pitch_circle_paint.setColor(Color.WHITE);
        pitch_circle_paint.setStyle(Paint.Style.FILL);

        final float pitch_text_size;

        // Pitch labels use the 34 pixel dial size in HUDly mode and 20 pixels elsewhere, both
        // scaled by density only and not by hud_mp_scale.
        if (JalsaDex.hud_mode ==  JalsaDex.hud_mode_type.hud_mode_hudly)
        {
            pitch_text_size = (float)((double)text_scale * airspeed_dial_size);
        }
        else
        {
            pitch_text_size = text_scale * 20.0f;
        }

        pitch_text_left_paint.setAntiAlias(true);
        pitch_text_left_paint.setColor(hud_line_color);
        pitch_text_left_paint.setTextAlign(Paint.Align.RIGHT);
        pitch_text_left_paint.setTextSize(pitch_text_size);

        pitch_text_right_paint.setAntiAlias(true);
        pitch_text_right_paint.setColor(hud_line_color);

        pitch_text_right_paint.setTextAlign(Paint.Align.LEFT);
        pitch_text_right_paint.setTextSize(pitch_text_size);

        vs_fill_paint.setColor(Color.WHITE);
        vs_fill_paint.setStyle(Paint.Style.FILL);

        vs_box_paint.setColor(Color.WHITE);
        vs_box_paint.setStyle(Paint.Style.STROKE);

        vs_label_paint.setAntiAlias(true);
        vs_label_paint.setColor(Color.WHITE);
        vs_label_paint.setTextAlign(Paint.Align.RIGHT);
        vs_label_paint.setTextSize(20.0f * text_scale);

        vs_text_paint.setAntiAlias(true);
        vs_text_paint.setColor(Color.WHITE);
        vs_text_paint.setTextAlign(Paint.Align.RIGHT);
        vs_text_paint.setTextSize(24.0f * text_scale);

        baroset_paint.setAntiAlias(true);
        baroset_paint.setColor(hud_line_color);
        baroset_paint.setTextAlign(Paint.Align.CENTER);
        baroset_paint.setTextSize(glideslope_text_size);

        alt_select_paint.setAntiAlias(true);
        alt_select_paint.setColor(hud_line_color);
        alt_select_paint.setTextAlign(Paint.Align.RIGHT);
        alt_select_paint.setTextSize(navigation_text_size);

        speed_select_paint.setAntiAlias(true);
        speed_select_paint.setColor(hud_line_color);
        speed_select_paint.setTextAlign(Paint.Align.LEFT);
        speed_select_paint.setTextSize(navigation_text_size);

        hdg_select_paint.setAntiAlias(true);
        hdg_select_paint.setColor(Color.WHITE);
        hdg_select_paint.setTextAlign(Paint.Align.CENTER);
        hdg_select_paint.setTextSize((float)((double)label_text_size * 1.5));

        pfd_status_paint.setAntiAlias(true);
        pfd_status_paint.setColor(Color.RED);
        pfd_status_paint.setTextAlign(Paint.Align.CENTER);
        pfd_status_paint.setTextSize(label_text_size * 2.0f);

        Rect eights = new Rect();

        // The airspeed layout is measured from the bounds of the digit 8. The baseline offset is
        // half the digit's height, so a digit drawn at airspeed_baseline is centred on the box's
        // middle line.
        airspeed_paint.getTextBounds("8", 0, 1, eights);

        airspeed_baseline = (float)Math.floor(eights.height() / 2);
        airspeed_digit_height = (float)eights.height();
        airspeed_digit_width = (float)eights.width();

        short airspeed_y_plus = (short)Math.round((double)airspeed_baseline * 1.25);
        // The box is 1.1 times as wide as "888" and 2.5 baselines plus 4 pixels tall, centred
        // vertically on the origin.
        airspeed_rect.set(0, -airspeed_y_plus - 2, Math.round((double)airspeed_paint.measureText("888") * 1.1), airspeed_y_plus + 2); // some margin on the top and bottom

        // Text is right-aligned, so each origin is the right edge of a digit: the ones digit at
        // 93% of the box width, and the tens and hundreds digits 1.1 and 2.2 digit widths further
        // left.
        airspeed_text_origin         = (float)Math.round((double)airspeed_rect.width() * 0.93);
        airspeed_text_ones_origin    = airspeed_text_origin;
        airspeed_text_tens_origin    = (float)((double)airspeed_text_origin - (double)airspeed_digit_width * 1.1);
        airspeed_text_hundreds_origin= (float)((double)airspeed_text_origin - (double)airspeed_digit_width * 2.2);

        Rect units_bounds = new Rect();
        label_paint.getTextBounds(JalsaDex.system_velocity_units_string, 0, 1, units_bounds);

        // The units label sits under the box. Its baseline lies 4 pixels, plus the height of the
        // first character of the units string, below the box's lower edge.
        airspeed_label_baseline     = airspeed_y_plus + 4 + Math.round(units_bounds.height());
        airspeed_box_bottom = (float)((airspeed_baseline * 1.2f) * 1.5);

        // The clip outline follows the box between -1.2 and +1.2 baselines out to 2.3 digit
        // widths, then a window 1.5 times taller from 2.3 to 3.7 digit widths. The ones wheel,
        // right-aligned near three digit widths, rolls in that window, so its neighbouring digits
        // show above and below.
        airspeed_clipping_path.moveTo(0, -airspeed_baseline * 1.2f);
        airspeed_clipping_path.lineTo((float)((double)airspeed_digit_width * 2.3), -airspeed_baseline * 1.2f);
        airspeed_clipping_path.lineTo((float)((double)airspeed_digit_width * 2.3), -airspeed_box_bottom);
        airspeed_clipping_path.lineTo((float)((double)airspeed_digit_width * 3.7), -airspeed_box_bottom);
        airspeed_clipping_path.lineTo((float)((double)airspeed_digit_width * 3.7), airspeed_box_bottom);
        airspeed_clipping_path.lineTo((float)((double)airspeed_digit_width * 2.3), airspeed_box_bottom);
        airspeed_clipping_path.lineTo((float)((double)airspeed_digit_width * 2.3), airspeed_baseline * 1.2f);
        airspeed_clipping_path.lineTo(0, airspeed_baseline * 1.2f);
        airspeed_clipping_path.lineTo(0, -airspeed_baseline * 1.2f);

        final RectF result = new RectF();
        airspeed_clipping_path.computeBounds(result, false);
        airspeed_display_height = (int) result.height();
        airspeed_display_width  = (int) result.width();

        // Baseline of the selected approach speed: the top of the airspeed clip outline, less a
        // small angular margin.
        speed_select_baseline       = (int)((double)(this.screen_height / 2 - airspeed_display_height / 2) - (double)pixels_per_radian * 0.005235987715423107);

        Rect altimeter_bounds = new Rect();
        airspeed_paint.getTextBounds("8", 0, 1, altimeter_bounds);

        altimeter_baseline = (float)Math.round((double)altimeter_bounds.height() * 0.5);
        airspeed_paint.getTextBounds("88", 0, 2, altimeter_bounds);
        float altimeter_two_digits_width = altimeter_bounds.width() * 1.1f;
        // The origins are measured leftward from the right edge of the altimeter box, which onDraw
        // translates to, so all of them are negative. The ones origin is 1/17 of the two-digit
        // width in, the tens about two digit widths further left, scaled by 0.85, and each higher
        // wheel one digit width plus a tenth beyond the one before.
        this.alt_text_ones_origin = (float)((double)altimeter_two_digits_width * -0.05882352941176471);
        airspeed_paint.getTextBounds("8", 0, 1, altimeter_bounds);
        float altimeter_digit_width_x10 = (float)(altimeter_bounds.width());
        float altimeter_horizontal_slant = (float)((double)altimeter_digit_width_x10 * 0.1);
        this.alt_text_tens_origin = (alt_text_ones_origin - altimeter_two_digits_width - altimeter_horizontal_slant) * 0.85f;
        this.alt_text_hundreds_origin = this.alt_text_tens_origin - altimeter_digit_width_x10 - altimeter_horizontal_slant;
        this.alt_text_thousands_origin = this.alt_text_hundreds_origin - altimeter_digit_width_x10 - altimeter_horizontal_slant;

        // left edge of the box, right of the pointed tip at 0,0
        float altimeter_left = (float)((double)altimeter_baseline * 0.5);
        altimeter_clipping_path.moveTo(altimeter_left, -altimeter_baseline * 1.2f);

        // Like the airspeed outline but mirrored: a box three slanted digit widths long, then on
        // the right a window 1.5 times taller and two digits wide for the wheel that shows tens of
        // feet. The outline closes back through the point at the origin.
        altimeter_clipping_path.lineTo((altimeter_digit_width_x10 + altimeter_horizontal_slant) * 3.0f + altimeter_left, -altimeter_baseline * 1.2f);
        altimeter_clipping_path.lineTo((altimeter_digit_width_x10 + altimeter_horizontal_slant) * 3.0f + altimeter_left, -altimeter_baseline * 1.2f * 1.5f);
        altimeter_clipping_path.lineTo(altimeter_two_digits_width + ((altimeter_digit_width_x10 + altimeter_horizontal_slant) * 3.0f + altimeter_left), -altimeter_baseline * 1.2f * 1.5f);
        altimeter_clipping_path.lineTo(altimeter_two_digits_width + ((altimeter_digit_width_x10 + altimeter_horizontal_slant) * 3.0f + altimeter_left), altimeter_baseline * 1.2f * 1.5f);
        altimeter_clipping_path.lineTo((altimeter_digit_width_x10 + altimeter_horizontal_slant) * 3.0f + altimeter_left, altimeter_baseline * 1.2f * 1.5f);
        altimeter_clipping_path.lineTo((altimeter_digit_width_x10 + altimeter_horizontal_slant) * 3.0f + altimeter_left, altimeter_baseline * 1.2f);
        altimeter_clipping_path.lineTo(altimeter_left, altimeter_baseline * 1.2f);
        altimeter_clipping_path.lineTo(0.0f, 0.0f);  // point
        altimeter_clipping_path.lineTo(altimeter_left, -altimeter_baseline * 1.2f);

        RectF tempRectF = new RectF();
        altimeter_clipping_path.computeBounds(tempRectF, false);
        altimeter_display_width = (short) tempRectF.width();
        altimeter_display_height = (short) tempRectF.height();

        // The distortion setting times 0.2 gives the correction angle in degrees, so a setting of
        // 50 gives 10 degrees. The angle is then held within ±45.
        theata = (JalsaDex.hud_distortion_correction * 20.0) / 100.0;
        if (theata > 45.0)
            theata = 45.0;
        if (theata < -45.0)
            theata = -45.0;

        // With a near-zero angle, or outside the HUDly and Epson modes, the radius is made large,
        // both box corrections are zero and the horizon stays straight.
        if (Math.abs(theata) < 0.1 || (JalsaDex.hud_mode !=  JalsaDex.hud_mode_type.hud_mode_hudly && JalsaDex.hud_mode !=  JalsaDex.hud_mode_type.hud_mode_epson))
        {
            radius_pixels = 10000.0f;
            theata_altimeter = 0.0;
            altimeter_distortion_correction = 0.0;
            distortion_correction_active = false;
        }
        else
        {
            // radius of the curved display, in pixels
            radius_pixels = (float)((double)screen_width / (theata * 2.0 * 0.01745329238474369));
            theata_altimeter = theata * ((double)screen_width/2.0 - (double)altimeter_display_width)/ (double)(screen_width / 2);
            theata_altimeter = Math.atan(((double)screen_width / 2.0 - (double)altimeter_display_width) / (double)radius_pixels) * 57.295780181884766;
            theata_airspeed = theata * ((double)screen_width/2.0 - (double)airspeed_display_width)/ (double)(screen_width / 2);
            // Worked example: a width of 1000 and an angle of 10 degrees give a radius of about
            // 2865, so the screen width spans 20 degrees of arc, and the airspeed box drops by
            // 2865 × (1 − cos 10°) ≈ 44 pixels. The altimeter uses the angle at its own inner
            // edge. A negative angle gives a negative radius and negative corrections, which move
            // the boxes up, before the radius is made positive.
            altimeter_distortion_correction = (double)radius_pixels *( (double)1.0 - Math.cos( theata_altimeter * 0.01745329238474369 ));
            airspeed_distortion_correction = (double)radius_pixels *( (double)1.0 - Math.cos( theata * 0.01745329238474369));
            radius_pixels = Math.abs(radius_pixels);
            distortion_correction_active = true;
        }

        // On the vertical speed scale, 1000 fpm spans this many pixels. lat_one_dot_pixels below
        // is half of it, so one deviation dot equals the spacing of the 500 fpm tics.
        vertical_speed_1000fpm_pixels = pixels_per_radian * 0.047123889438807964;
        vertical_speed_origin = 0;
        // The arrow's half-width and height and the half-width of the vertical speed tics share
        // one size, taken from scale_angle_to_height_ratio.
        int arrow_size = (int)(scale_angle_to_height_ratio * 0.4 * 0.01745329238474369 * pixels_per_radian);
        vertical_speed_positive_arrow_path.moveTo(0,-arrow_size);
        vertical_speed_positive_arrow_path.lineTo(-arrow_size, 0);
        vertical_speed_positive_arrow_path.lineTo(arrow_size, 0);
        vertical_speed_positive_arrow_path.lineTo(0,-arrow_size);
        vertical_speed_negative_arrow_path.moveTo(0,arrow_size);
        vertical_speed_negative_arrow_path.lineTo(-arrow_size, 0);
        vertical_speed_negative_arrow_path.lineTo(arrow_size, 0);
        vertical_speed_negative_arrow_path.lineTo(0,arrow_size);
        vs_tic_width = (int)(scale_angle_to_height_ratio * 0.4 * 0.01745329238474369 * pixels_per_radian);

        vertical_speed_arrow_height = arrow_size;

        nav_box_height_normal = (float) (this.screen_height / 2 - airspeed_box_bottom - pixels_per_radian * 0.008726646192371845);  // 1/2 degree
        nav_box_height = nav_box_height_normal;
        // The nav box is square, with sides of nav_box_height_normal. Its centre is half a side
        // from the left edge and 0.4 of a side above the bottom edge, so the lowest tenth of the
        // box lies off screen.
        nav_box_width_normal = nav_box_height_normal;
        nav_box_width = nav_box_height_normal;
        nav_dot_radius = (float) (pixels_per_radian * 0.001745329238474369); // 0.1 degree
        navigation_x = (float) ((double)nav_box_width_normal * 0.5);
        navigation_y = (float) ((double)this.screen_height - (double)nav_box_width_normal * 0.4);
        course_line_length = nav_box_height;

        // The clip rectangle is centred on the origin, because onDraw translates to the nav box
        // centre before clipping.
        nav_clipping_box.set((int)(-(double)nav_box_width_normal * 0.5), (int)(-(double)nav_box_height_normal * 0.5), (int)((double)nav_box_width_normal * 0.5), (int)((double)nav_box_height_normal * 0.5));

        // main aircraft
        airplane_length = (float) (pixels_per_radian * 0.011344640050083399 );   // 0.65 degrees
        // Drawn nose up at the centre of the nav box: a fuselage one airplane_length long, wings a
        // quarter length ahead of the centre, and a tail half as wide, 0.35 of a length behind it.
        airplane_symbol_path.moveTo(0, airplane_length*0.5f);
        airplane_symbol_path.lineTo(0, airplane_length*-0.5f);
        airplane_symbol_path.moveTo(airplane_length*0.5f, airplane_length*-0.25f);
        airplane_symbol_path.lineTo(airplane_length*-0.5f, airplane_length*-0.25f);  // wings
        airplane_symbol_path.moveTo(airplane_length*0.25f, airplane_length*0.35f);
        airplane_symbol_path.lineTo(airplane_length*-0.25f, airplane_length*0.35f);  // tail

        // course arrowhead
        nav_course_paint.setAntiAlias(true);
        nav_course_paint.setColor(Color.MAGENTA);
        nav_course_paint.setStyle(Paint.Style.STROKE);
        nav_course_paint.setStrokeWidth(hud_line_width);

        // The arrowhead tip sits 0.45 of the course line length above the centre, just inside the
        // clip box, which ends at half a side, even though the line itself runs a full length and
        // is cut by the clip.
        course_line_arrowhead.moveTo(-0.004363323f * pixels_per_radian, course_line_length * -0.45f + 0.004363323f * pixels_per_radian);
        course_line_arrowhead.lineTo(0, course_line_length * -0.45f);
        course_line_arrowhead.lineTo(0.004363323f * pixels_per_radian, course_line_length * -0.45f + 0.004363323f * pixels_per_radian);

        // heading selector
        float temp_width = (float) ((double)nav_box_width * 0.05);
        float temp_height = (float) ((double)temp_width * 0.5);

        // A flat bar a tenth of the box width long and a quarter as tall as it is long; onDraw
        // draws it at the box edge, turned to the selected heading.
        heading_selector_path.moveTo(-temp_width, 0);
        heading_selector_path.lineTo(temp_width, 0);
        heading_selector_path.lineTo(temp_width, temp_height);
        heading_selector_path.lineTo(-temp_width, temp_height);
        heading_selector_path.close();

        Rect hdg_select_bounds = new Rect();
        hdg_select_paint.getTextBounds("1234", 0, 4, hdg_select_bounds);

        // The selected heading field is sized from four digits and centred just beyond the nav
        // box's top right corner: half the text width right of the box edge and half the text
        // height above its top.
        hdg_select_center_x               = (float) ((double)nav_box_width * 0.5 + (double)Math.round((double)hdg_select_bounds.width() * 0.5));
        hdg_select_center_y               = (float) ((double)nav_box_height * 0.5) + Math.round((double)hdg_select_bounds.height() * 0.5);
        hdg_select_rect.set((float)(-(double)hdg_select_bounds.width() * 0.5), (float)(-(double)hdg_select_bounds.height() * 0.5), (float)((double)hdg_select_bounds.width() * 0.5), (float)((double)hdg_select_bounds.height() * 0.5));
        hdg_select_baseline               =  (float) ((double)nav_box_height * 0.5) + Math.round(hdg_select_bounds.height()/2);
        hdg_select_value_baseline         =  (float) ((double)nav_box_height * 0.5) - Math.round((double)hdg_select_bounds.height() * 1.2);

        lat_dev_square = (int) (pixels_per_radian * 0.0021816615480929613); // 0.125 degree square
        lat_one_dot_pixels = (int)(vertical_speed_1000fpm_pixels/2.0);

        deviation_paint.setAntiAlias(true);
        deviation_paint.setColor(Color.YELLOW);
        deviation_paint.setStyle(Paint.Style.STROKE);
        deviation_paint.setStrokeWidth(hud_line_width);

        deviation_text_paint.setAntiAlias(true);
        deviation_text_paint.setColor(Color.YELLOW);

        deviation_text_paint.setTextAlign(Paint.Align.LEFT);
        deviation_text_paint.setTextSize(navigation_text_size);

        heading_tic_text_paint.setAntiAlias(true);
        heading_tic_text_paint.setColor(hud_line_color);
        heading_tic_text_paint.setTextAlign(Paint.Align.CENTER);
        heading_tic_text_paint.setTextSize(heading_tic_text_size);
        // The lateral pointer is a trapezoid 1.5 squares wide at its top, widening to 3.5 squares
        // at 4.5 squares down. onDraw places its top one gap below the marks.
        lat_dev_pointer_path.moveTo(((int)((double) -lat_dev_square * 0.75)), 0);
        lat_dev_pointer_path.lineTo(((int)((double) lat_dev_square * 0.75)), 0);
        lat_dev_pointer_path.lineTo(((int)((double) lat_dev_square * 1.75)), ((int)((double) lat_dev_square * 4.5)));
        lat_dev_pointer_path.lineTo(((int)((double) lat_dev_square * -1.75)), ((int)((double) lat_dev_square * 4.5)));
        lat_dev_pointer_path.close();
        lat_dev_rect.set(-lat_dev_square, -lat_dev_square, lat_dev_square, lat_dev_square);

        lat_dev_index_rect.set(((int)((double) -lat_dev_square * 0.75)), ((int)((double) lat_dev_square * -2.0)), ((int)((double) lat_dev_square * 0.75)), ((int)((double) lat_dev_square * 2.0)));
        lat_dev_pointer_height = ((int)((double) lat_dev_square * 4.5));
        lat_dev_center_x = (int) ((double)screen_width * 0.5);
        lat_dev_space = (int)((double)pixels_per_radian * 0.001745329238474369);   // 1/10 degree
        // The row of marks sits high enough that a mark, the gap and the whole pointer fit above
        // the bottom edge, with one square to spare.
        lat_dev_position_y = (int) ((double)this.screen_height - (double)lat_dev_square * 2.0 - (double)lat_dev_pointer_height - (double)lat_dev_space);
        lat_dev_full_scale = lat_one_dot_pixels * 2;

        vert_dev_square = (int) (pixels_per_radian * 0.0021816615480929613); // 0.125 degree square
        // The vertical pointer is the lateral pointer turned a quarter turn, with its narrow end
        // to the right. onDraw places it just left of the vertical marks, pointing at them.
        vert_dev_pointer_path.moveTo(0, (int)((double) -vert_dev_square * 0.75));
        vert_dev_pointer_path.lineTo(((int)((double) vert_dev_square * -4.5)), ((int)((double) vert_dev_square * -1.75)));
        vert_dev_pointer_path.lineTo(((int)((double) vert_dev_square * -4.5)), ((int)((double) vert_dev_square * 1.75)));
        vert_dev_pointer_path.lineTo(0, (int)((double) vert_dev_square * 0.75));
        vert_dev_pointer_path.close();
        vert_dev_rect.set(-vert_dev_square, -vert_dev_square, vert_dev_square, vert_dev_square);

        vert_dev_index_rect.set(((int)((double) vert_dev_square * -2.0)), ((int)((double) -vert_dev_square * 0.75)), ((int)((double) vert_dev_square * 2.0)), ((int)((double) vert_dev_square * 0.75)));
        vert_dev_pointer_width = ((int)((double) vert_dev_square * 4.5));
        vert_dev_center_y = (int) ((double)screen_height * 0.5);
        vert_dev_space = (int)((double)pixels_per_radian * 0.001745329238474369);   // 1/10 degree
        // The vertical marks sit left of the altimeter box by the line width, half a mark, the
        // half-width of the vertical speed tics and a tenth of a degree.
        vert_dev_position_x = this.screen_width - altimeter_display_width - hud_line_width - vert_dev_square - vs_tic_width - vert_dev_space;
        vert_dev_full_scale = lat_one_dot_pixels * 2;
        vert_dev_display_width = (int) ((double)vert_dev_square * 2.0 + (double)vert_dev_pointer_width + (double)vert_dev_space);

        // The runway outline uses the accent paint object itself, so it gets the accent colour and
        // width.
        runway_paint = hud_accent_paint;

        runway_fill_paint.setAntiAlias(true);
        runway_fill_paint.setColor(Color.GREEN);
        runway_fill_paint.setStyle(Paint.Style.FILL);
        runway_fill_paint.setStrokeWidth(hud_line_width);

        // The runway symbol is 40% of the height long and 1.25% of the width wide, centred a
        // quarter of the width from the left and 1/3.5 of the height from the top.
        runway_length_pixels        = (float)((double)screen_height * 0.40);
        runway_length_pixel_2       = runway_length_pixels / 2.0f;
        runway_width_2       = (float) ((double)this.screen_width * 0.0062499999999999995);
        runway_x         = (screen_width / 4);
        runway_y         = screen_height / 3.5f;
        runway_text_baseline = (float)((double)runway_length_pixel_2 + (double)screen_height * 0.05);
        runway_remaining_baseline = (float)-((double)runway_length_pixel_2 + pixels_per_radian *0.00785398157313466);

        runway_remaining_text_paint.setAntiAlias(true);
        runway_remaining_text_paint.setColor(Color.WHITE);

        runway_remaining_text_paint.setTextAlign(Paint.Align.LEFT);
        runway_remaining_text_paint.setTextSize((float)((double)heading_tic_text_size * 2.5));

        // flight path marker size in pixels
        fpm_radius = (short) (FPM_SCALE * 0.405 * 0.01745329238474369 * pixels_per_radian);
        // The director circle is 1.1 line widths smaller than the marker, so with zero errors it
        // shows just inside the marker's ring.
        fd_radius  = (short) (fpm_radius - hud_line_width * 1.1f);
        fpm_tic_pixels = fpm_radius;

        // In HUDly mode the marker stays two radii clear of the airspeed box at either side and a
        // fixed angle from the top and bottom. Other modes keep it clear of the altimeter, the
        // deviation scale and the vertical speed tics on the right.
        if (JalsaDex.hud_mode ==  JalsaDex.hud_mode_type.hud_mode_hudly)
        {
            fpm_x_low_limit = (short)(airspeed_display_width + 2.0f * fpm_radius);
            fpm_x_high_limit = (short)(this.screen_width - fpm_x_low_limit);
            fpm_y_low_limit = (short)(FPM_SCALE * 0.81 * 0.01745329238474369 * pixels_per_radian_background);
            fpm_y_high_limit = (short)(this.screen_height - fpm_y_low_limit);
        }
        else
        {
            fpm_x_low_limit = (short)(pixels_per_radian_background * 0.08726646192371845);
            fpm_x_high_limit = (short)(this.screen_width - vert_dev_display_width - altimeter_display_width - vs_tic_width - fpm_radius * 2);
            fpm_y_low_limit = (short)(pixels_per_radian_background * 0.01745329238474369);
            fpm_y_high_limit = (short)(this.screen_height - pixels_per_radian * 0.043633230961859226);
        }

        // fd
        fd_max_pixels = (float)(FPM_SCALE * 0.5 * 0.01745329238474369 * pixels_per_radian);  // full scale deflection
        fd_pitch_scaling = fd_max_pixels / fd_max_pitch_cmd;
        fd_roll_scaling = fd_max_pixels / fd_max_roll_cmd;

        // The assignment inside the expression also sets roll_scale_size, the size of the sky
        // pointer and slip indicator; bank_radius, 3 pixels more, is the y of the point of the
        // bank scale.
        bank_radius = (roll_scale_size = (float)(pixels_per_radian * 0.005235987715423107)) + 3.0f; // 0.3 degrees
        heading_text_paint.setAntiAlias(true);
        heading_text_paint.setColor(hud_line_color);
        heading_text_paint.setTextAlign(Paint.Align.CENTER);

        heading_text_paint.setTextSize(((float)((double)airspeed_text_size * 0.55)));

        heading_pointer_fill.setAntiAlias(true);
        heading_pointer_fill.setColor(Color.WHITE);
        heading_pointer_fill.setStyle(Paint.Style.FILL);

        Rect heading_bounds = new Rect();
        // Only the first character of "360" is measured, so heading_bounds is the size of one
        // digit. The heading box below is 3.9 of those widths wide and 1.3 heights tall.
        heading_text_paint.getTextBounds("360", 0, 1, heading_bounds);

        // The sky pointer is a triangle whose tip points up at the bank scale, reaching from 0.75
        // to 1.75 roll scale sizes below its point.
        sky_pointer_path.moveTo(0, roll_scale_size * 0.75f);
        sky_pointer_path.lineTo((float)((double)roll_scale_size * -0.5), (float)((double)roll_scale_size * 1.75));
        sky_pointer_path.lineTo((float)((double)roll_scale_size * 0.5), (float)((double)roll_scale_size * 1.75));
        sky_pointer_path.close();

        // The slip indicator hangs right under the sky pointer's base: a trapezoid from 1 to 2
        // roll scale sizes wide, running from 1.75 to 2.85 below the scale point. onDraw shifts
        // only this part sideways.
        slip_indicator_path.moveTo(roll_scale_size*-0.5f, (float)((double)roll_scale_size * 1.75));
        slip_indicator_path.lineTo((float)((double)roll_scale_size * 0.5), (float)((double)roll_scale_size * 1.75));
        slip_indicator_path.lineTo((float)((double)roll_scale_size * 1.0), (float)((double)roll_scale_size * 2.85));
        slip_indicator_path.lineTo((float)((double)roll_scale_size * -1.0), (float)((double)roll_scale_size * 2.85));
        slip_indicator_path.close();

        // Chevrons are 3% of the width across and as tall, scaled by the movingFDSize setting.
        final float half_chevron_base  = (float)((double)this.screen_width * 0.0150 * (double)JalsaDex.movingFDSize);
        final float chevron_height  = (float)((double)this.screen_width * 0.0150 * (double)JalsaDex.movingFDSize);
        chevronUp.moveTo(-half_chevron_base,  chevron_height);
        chevronUp.lineTo(0, -chevron_height);
        chevronUp.lineTo(half_chevron_base, chevron_height);
        chevronDown.moveTo(-half_chevron_base, -chevron_height);
        chevronDown.lineTo(0,  chevron_height);
        chevronDown.lineTo(half_chevron_base, -chevron_height);
        chevronRight.moveTo(-half_chevron_base, -chevron_height);
        chevronRight.lineTo(half_chevron_base, 0);
        chevronRight.lineTo(-half_chevron_base, chevron_height);
        chevronLeft.moveTo(half_chevron_base, -chevron_height);
        chevronLeft.lineTo( -half_chevron_base, 0);
        chevronLeft.lineTo( half_chevron_base, chevron_height);

        // The heading readout's baseline sits 1.6 digit heights below the bottom of the slip
        // indicator.
        heading_text_baseline = (float)((double)roll_scale_size * 2.85 + (double)heading_bounds.height() * 1.6);

        int heading_bg_half_height = (int)((double)heading_bounds.height() * 0.65);
        int heading_bg_half_width = (int)((double)heading_bounds.width() * 1.9500000000000002);
        heading_bg_rect.set(-heading_bg_half_width, (int)((double)(heading_text_baseline - heading_bg_half_height) - (double)heading_bounds.height() * 0.5), heading_bg_half_width, (int)((double)(heading_text_baseline + heading_bg_half_height) - (double)heading_bounds.height() * 0.5));

        warn_text_1_x = (float)this.screen_width / 2.0f;
        warn_text_2_x = (float)this.screen_width / 2.0f;
        // The two warning lines are spread through the space between the heading box and the
        // middle of the screen, a third of the leftover height apart.
        float warn_spacing = (((float)this.screen_height / 2.0f) - heading_text_baseline - navigation_text_size * 2.0f) / 3.0f;
        warn_text_1_y = navigation_text_size + heading_text_baseline + 1.25f * warn_spacing;
        warn_text_2_y = heading_text_baseline + navigation_text_size * 2.0f + warn_spacing * 1.5f;

        // this is the 0,0
        bank_angle_ref_path.moveTo(0,0);
        bank_angle_ref_path.lineTo((float)((double)roll_scale_size * -0.5), -roll_scale_size);
        bank_angle_ref_path.lineTo((float)((double)roll_scale_size * 0.5), -roll_scale_size);
        bank_angle_ref_path.close();

        // Zero-bank mark: a triangle 12 by 12 density-scaled pixels, its tip at the origin
        // pointing down at the sky pointer.
        bank_zero_path.moveTo(0,0);
        bank_zero_path.lineTo(6.0f*this.scale, this.scale*-12.0f);
        bank_zero_path.lineTo(-6.0f*this.scale, this.scale*-12.0f);
        bank_zero_path.close();

        // Each bank mark is a line rising 1.5 roll scale sizes from the origin.
        bank_angle_path.moveTo(0,0);
        bank_angle_path.lineTo(0, (float)((double)(-roll_scale_size) * 1.5));

        // attitude reference symbol is 3 degrees wide
        attitude_ref_width = (float) ((double)(JalsaDex.DEG_TO_RAD * 3.0f) * (double)JalsaDex.PIXELS_PER_RADIAN);
        final float attitude_ref_height = hud_line_width * 3.0f;
        final float attitude_ref_halfwidth = attitude_ref_width * 0.5f;
        final float attitude_ref_inner = 0.1f * attitude_ref_width;
        final float attitude_ref_halfheight = attitude_ref_height * 0.5f;

        // The symbol is a bar three line widths tall across its full width. Its top edge dips to a
        // point at the centre, and its bottom edge drops to a point one half-height lower.
        attitude_ref_path.moveTo(-attitude_ref_halfwidth, -attitude_ref_halfheight);
        attitude_ref_path.lineTo(-attitude_ref_inner, -attitude_ref_halfheight);
        attitude_ref_path.lineTo(0, 0);
        attitude_ref_path.lineTo(attitude_ref_inner, -attitude_ref_halfheight);
        attitude_ref_path.lineTo(attitude_ref_halfwidth, -attitude_ref_halfheight);
        attitude_ref_path.lineTo(attitude_ref_halfwidth, attitude_ref_halfheight);
        attitude_ref_path.lineTo(attitude_ref_inner, attitude_ref_halfheight);
        attitude_ref_path.lineTo(0, attitude_ref_height);
        attitude_ref_path.lineTo(-attitude_ref_inner, attitude_ref_halfheight);
        attitude_ref_path.lineTo(-attitude_ref_halfwidth, attitude_ref_halfheight);
        attitude_ref_path.lineTo(-attitude_ref_halfwidth, -attitude_ref_halfheight);
        attitude_ref_path.lineTo(-attitude_ref_inner, -attitude_ref_halfheight);

        attitude_ref_rect.set(-attitude_ref_halfwidth, -attitude_ref_halfheight, attitude_ref_halfwidth, attitude_ref_halfheight);

        float pitch_tic_width = (float)((double)attitude_ref_width * 0.1);

        // The push bar is a line across the symbol's width with a V pointing down in the middle,
        // and three slanted tics rising outward on each side.
        pitch_limit_path.moveTo(-attitude_ref_halfwidth, 0);
        pitch_limit_path.lineTo(-(0.05f * attitude_ref_width), 0);
        pitch_limit_path.lineTo(0, attitude_ref_halfheight);
        pitch_limit_path.lineTo(0.05f * attitude_ref_width, 0);
        pitch_limit_path.lineTo(attitude_ref_halfwidth, 0);

        // slanted tics on both sides
        pitch_limit_path.moveTo(-attitude_ref_halfwidth, 0);
        pitch_limit_path.lineTo(-attitude_ref_halfwidth - pitch_tic_width, -pitch_tic_width);
        pitch_limit_path.moveTo(-(0.4f * attitude_ref_width), 0);
        pitch_limit_path.lineTo(-(0.4f * attitude_ref_width) - pitch_tic_width, -pitch_tic_width);
        pitch_limit_path.moveTo(-(attitude_ref_width * 0.3f), 0);
        pitch_limit_path.lineTo(-(attitude_ref_width * 0.3f) - pitch_tic_width, -pitch_tic_width);

        pitch_limit_path.moveTo(attitude_ref_halfwidth, 0);
        pitch_limit_path.lineTo(attitude_ref_halfwidth + pitch_tic_width, -pitch_tic_width);
        pitch_limit_path.moveTo(0.4f * attitude_ref_width, 0);
        pitch_limit_path.lineTo(0.4f * attitude_ref_width + pitch_tic_width, -pitch_tic_width);
        pitch_limit_path.moveTo(attitude_ref_width * 0.3f, 0);
        pitch_limit_path.lineTo(attitude_ref_width * 0.3f + pitch_tic_width, -pitch_tic_width);

        // The ladder's half-width, in degrees of the pixel scale: each line reaches one step out
        // from the centre, with a gap of half a step either side of the middle.
        double pitch_step_size;
        if (JalsaDex.hud_mode ==  JalsaDex.hud_mode_type.hud_mode_hudly)
        {
            pitch_step_size =  3.5;
        }
        else
        {
            pitch_step_size =  2.7;
        }

        plil = (float)(pixels_per_radian * (-0.5 * pitch_step_size * 0.01745329238474369));
        plol = (float)(pixels_per_radian * (-pitch_step_size * 0.01745329238474369));
        plir = (float)(pixels_per_radian * (pitch_step_size * 0.5 * 0.01745329238474369));
        plor = (float)pitch_step_size * 0.017453292f * pixels_per_radian;
        pl_tic_height = hud_line_paint.getStrokeWidth() * 4.0f;
        // The lines above the horizon are solid with their end tics hanging down, and those below
        // are dashed with their tics standing up, so on both the tics point toward the horizon.
        pitch_up_10_path.moveTo((float)(pixels_per_radian * (-pitch_step_size * 0.01745329238474369)),heading_tic_height);
        pitch_up_10_path.lineTo((float)(pixels_per_radian * (-pitch_step_size * 0.01745329238474369)), 0);
        pitch_up_10_path.lineTo((float)(pixels_per_radian * (-0.5 * pitch_step_size * 0.01745329238474369)), 0);
        pitch_up_10_path.moveTo((float)(pixels_per_radian * (pitch_step_size * 0.01745329238474369)),heading_tic_height);
        pitch_up_10_path.lineTo((float)(pixels_per_radian * (pitch_step_size * 0.01745329238474369)), 0);
        pitch_up_10_path.lineTo((float)(pixels_per_radian * (pitch_step_size * 0.5 * 0.01745329238474369)), 0);
        pitch_down_10_path.moveTo((float)(pixels_per_radian * (-pitch_step_size * 0.01745329238474369)),-heading_tic_height);
        pitch_down_10_path.lineTo((float)(pixels_per_radian * (-pitch_step_size * 0.01745329238474369)), 0);

        // dashed line segments
        pitch_down_10_path.lineTo((float)(pixels_per_radian * (-0.875 * pitch_step_size * 0.01745329238474369)),0);
        pitch_down_10_path.moveTo((float)(pixels_per_radian * (-0.8125 * pitch_step_size * 0.01745329238474369)),0);
        pitch_down_10_path.lineTo((float)(pixels_per_radian * (-0.6875 * pitch_step_size * 0.01745329238474369)),0);
        pitch_down_10_path.moveTo((float)(pixels_per_radian * (-0.625 * pitch_step_size * 0.01745329238474369)),0);

        pitch_down_10_path.lineTo((float)(pixels_per_radian * (-pitch_step_size * 0.5 * 0.01745329238474369)),0);

        pitch_down_10_path.moveTo((float)(pixels_per_radian * (pitch_step_size * 0.01745329238474369)),-heading_tic_height);

        pitch_down_10_path.lineTo((float)(pixels_per_radian * (pitch_step_size * 0.01745329238474369)), 0);

        pitch_down_10_path.lineTo((float)(pixels_per_radian * (0.875 * pitch_step_size * 0.01745329238474369)),0);
        pitch_down_10_path.moveTo((float)(pixels_per_radian * (0.8125 * pitch_step_size * 0.01745329238474369)),0);

        pitch_down_10_path.lineTo((float)(pixels_per_radian * (0.6875 * pitch_step_size * 0.01745329238474369)),0);
        pitch_down_10_path.moveTo((float)(pixels_per_radian * (0.625 * pitch_step_size * 0.01745329238474369)),0);

        pitch_down_10_path.lineTo((float)(pixels_per_radian * (pitch_step_size * 0.5 * 0.01745329238474369)),0);

        // The glideslope line is all dashes and reaches 1.375 steps out, beyond the ladder lines.
        // Its label is right-aligned at glideslope_text_end, about 1.41 steps out, just clear of
        // its left end.
        glideslope_path.moveTo((float)(pixels_per_radian * (-1.3750 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.lineTo((float)(pixels_per_radian * (-1.2500 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.moveTo((float)(pixels_per_radian * (-1.1875 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.lineTo((float)(pixels_per_radian * (-1.0625 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.moveTo((float)(pixels_per_radian * (-pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.lineTo((float)(pixels_per_radian * (-0.875 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.moveTo((float)(pixels_per_radian * (-0.8125 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.lineTo((float)(pixels_per_radian * (-0.6875 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.moveTo((float)(pixels_per_radian * (-0.625 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.lineTo((float)(pixels_per_radian * (-pitch_step_size * 0.5 * 0.01745329238474369)),0);

        glideslope_path.moveTo((float)(pixels_per_radian * (1.3750 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.lineTo((float)(pixels_per_radian * (1.2500 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.moveTo((float)(pixels_per_radian * (1.1875 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.lineTo((float)(pixels_per_radian * (1.0625 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.moveTo((float)(pixels_per_radian * (pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.lineTo((float)(pixels_per_radian * (0.875 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.moveTo((float)(pixels_per_radian * (0.8125 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.lineTo((float)(pixels_per_radian * (0.6875 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.moveTo((float)(pixels_per_radian * (0.625 * pitch_step_size * 0.01745329238474369)),0);
        glideslope_path.lineTo((float)(pixels_per_radian * (pitch_step_size * 0.5 * 0.01745329238474369)),0);

        glideslope_text_end = (float)(-pitch_step_size * 22.5 / 16.0 * 0.01745329238474369 * pixels_per_radian);

        // Pitch labels sit just outside the ladder ends, at 1.06 steps. The left one is
        // right-aligned and the right one left-aligned, so both grow away from the line.
        pitch_text_left_x = (float)(-1.06 * pitch_step_size * 0.01745329238474369 * pixels_per_radian);
        pitch_text_right_x = (float)(pitch_step_size * 1.06 * 0.01745329238474369 * pixels_per_radian);
        pitch_text_y   = pitch_text_size / 2.0f;

        Rect baroset_bounds = new Rect();
        baroset_paint.getTextBounds("88.88", 0, 5, baroset_bounds);

        // The baroset field is right-aligned against the screen edge and centred just below the
        // altimeter box.
        baroset_center_x = this.screen_width - baroset_bounds.width()/2;
        baroset_center_y = (float)((double)this.screen_height * 0.5 + (double)altimeter_display_height * 0.5 + (double)baroset_bounds.height() * 0.85);
        baroset_rect.set((float) ((double)-baroset_bounds.width() * 0.5), (float)((double)-baroset_bounds.height() * 0.5), (float)((double)baroset_bounds.width() * 0.5), (float)((double)baroset_bounds.height() * 0.5));
        baroset_baseline = (float)((double)baroset_bounds.height() * 0.5);

        Rect alt_select_bounds = new Rect();
        alt_select_paint.getTextBounds("18888", 0, 5, alt_select_bounds);
        // The selected altitude box is 1.15 times as wide and 1.5 times as tall as "18888". onDraw
        // puts it in the top right corner.
        alt_select_center_x = (float)Math.round((double)alt_select_bounds.width() * 1.15 / 2.0);
        alt_select_center_y = (float)Math.round((double)alt_select_bounds.height() * 1.5 / 2.0);
        alt_select_rect.set(-alt_select_center_x, -alt_select_center_y, alt_select_center_x, alt_select_center_y);

        // The first waypoint line's baseline is one text height down, and the second is 1.2
        // heights lower.
        wpt_text_1_y = (float)alt_select_bounds.height();
        wpt_text_2_y = (float)((double)alt_select_bounds.height() + (double)alt_select_bounds.height() * 1.2);   // second line

        Rect pfd_status_bounds = new Rect();
        // The status box is sized for the longer of its two messages, "SIMULATION".
        pfd_status_paint.getTextBounds("SIMULATION", 0, 10, pfd_status_bounds);
        pfd_status_center_x = (float)((double)pfd_status_bounds.width() * 1.15 / 2.0);
        pfd_status_center_y = (float)Math.round((double)pfd_status_bounds.height() * 1.5 / 2.0);
        pfd_status_rect.set(-pfd_status_center_x, -pfd_status_center_y, pfd_status_center_x, pfd_status_center_y);
        pfd_status_baseline = (float)(pfd_status_bounds.height() / 2);
    }

    /**
     * Rounds to the nearest multiple of ten, with halves going up: 23 gives 20, 25 gives 30, -23
     * gives -20 and -25 gives -20. Java's % keeps the dividend's sign, so a negative remainder
     * takes the second branch: -27 becomes -22, the remainder is -2, and the result is -30.
     */
    private static int round10(int v)
    {
        // Round to the nearest multiple of ten
        v += 5;
        int r = v % 10;
        if (r >= 0)
            v -= r;
        else
            v = v + -10 - r;
        return v;
    }

    /**
     * Clips the canvas to path while clipping is enabled. If the canvas throws
     * UnsupportedOperationException, the view is moved to a software layer on API levels 11 to 17
     * and the clip is tried once more. A second failure turns clipping off for the rest of this
     * view's life, after which calls do nothing.
     */
    void useClipPath(Canvas canvas, Path path)
    {
        if (this.use_clip_paths)
        {
            try
            {
                canvas.clipPath(path);
            }
            catch (UnsupportedOperationException e)
            {
                if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 18)
                {
                    this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                try
                {
                    canvas.clipPath(path);
                }
                catch (UnsupportedOperationException retry_error)
                {
                    this.use_clip_paths = false;
                }
            }
        }
    }	

    /**
     * Draws the HUD with the paints, paths and places that initGraphics prepares, from the AHRS,
     * NAV and state records last received (the test values in edit mode or simulation). Places are
     * laid out for the display size that initGraphics read, so they line up when the view fills the
     * screen. It also starts the nearby-runway search and takes up its result.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // In the layout editor or in simulation, each frame overwrites the records with test
        // values, and the smoothed values take them directly without filtering.
        if (isInEditMode() || JalsaDex.simulation_on)
        {
            loadTestData();
            vertical_speed_filtered = ahrs_data.altitude_rate;
            JalsaDex.filtered_ias = ahrs_data.airspeed;
            JalsaDex.filtered_altimeter = ahrs_data.pressure_altitude;
        }

        // A new search once the aircraft is farther from the last search centre than a runway is
        // looked for (the search covers 10 NM); the runways it finds replace the old ones.
        if (JalsaDex.GPS_position_valid && JalsaDex.distance((float) previous_lat, (float) previous_lon,
                JalsaDex.GPS_position_lat, JalsaDex.GPS_position_lon) > MAX_RUNWAY_DETECT_DISTANCE)
        {
            // The search centre is moved before the task starts, so the frames that follow do not
            // start another search while this one runs.
            previous_lat = JalsaDex.GPS_position_lat;
            previous_lon = JalsaDex.GPS_position_lon;
            new SearchDatabaseBackground().execute();
        }
        if (runways_available)
        {
            // The finished task only raises runways_available; the list is switched here, between
            // frames.
            runways = runways_new;
            runways_available = false;
        }

        float roll = ahrs_data.roll;
        // The pitch offset setting, in degrees, moves the horizon, ladder and flight path marker.
        float pitch = ahrs_data.pitch + JalsaDex.pitch_offset * deg_to_rad;
        int center_x = screen_width / 2;
        int center_y = screen_height / 2;

        // Heading is smoothed as a unit vector, so it does not jump across north.
        filtered_north_heading = 0.5 * filtered_north_heading + 0.5 * Math.cos(ahrs_data.yaw);
        // Each frame moves the smoothed direction halfway toward the new yaw.
        filtered_east_heading = 0.5 * filtered_east_heading + 0.5 * Math.sin(ahrs_data.yaw);
        float yaw = (float) Math.atan2(filtered_east_heading, filtered_north_heading);
        // A yaw of -0.1 rad gives -5.7 degrees, rounded to -6 and shown as 354. Zero becomes 360,
        // so north reads 360, not 000.
        int heading = Math.round(yaw * rad_to_deg);
        if (heading <= 0)
        {
            heading += 360;
        }

        vertical_speed = (int) vertical_speed_filtered;
        // Screen y grows downward, so a climb gives a negative angle that lifts the flight path
        // marker. At low groundspeed the angle decays toward zero.
        if (JalsaDex.GPS_groundspeed > 20.0f)
        {
            // The vertical speed is divided by 60 to make it per second. Example: 600 fpm at a
            // groundspeed of 100 gives atan2(10, 100) ≈ 0.0997 rad, so from level flight the angle
            // becomes about -0.025 after one frame.
            filtered_climb_angle = filtered_climb_angle * 0.75 - Math.atan2(vertical_speed / 60.0, JalsaDex.GPS_groundspeed) * 0.25;
        }
        else
        {
            filtered_climb_angle = filtered_climb_angle * 0.75;
        }
        if (JalsaDex.fpm_drift_enabled)
        {
            // Drift is the wrapped angle between the magnetic ground track and the heading,
            // smoothed by 2% per frame, so a steady drift takes about 34 frames to show half of
            // its value.
            filtered_drift_angle = 0.98 * filtered_drift_angle + ModPi(JalsaDex.filtered_groundtrack + JalsaDex.GPS_mag_var - ahrs_data.yaw) * 0.02;
        }
        else
        {
            filtered_drift_angle = 0;
        }

        // Black, which the HUD shows as clear
        canvas.drawPaint(no_paint);

        // ORIENTATION AND SCALE: the whole HUD, but for the dimming, is drawn at hud_scale percent
        // and turned or mirrored about the centre, so a projector seen through a combiner shows it
        // the right way round. Inverted is half a turn, a vertical and a horizontal flip together.
        float hud_scale_factor = JalsaDex.hud_scale / 100.0f;
        boolean mirror_x = JalsaDex.hud_orientation == JalsaDex.HUD_ORIENTATION_INVERTED || JalsaDex.hud_orientation == JalsaDex.HUD_ORIENTATION_FLIP_HORIZONTAL;
        boolean mirror_y = JalsaDex.hud_orientation == JalsaDex.HUD_ORIENTATION_INVERTED || JalsaDex.hud_orientation == JalsaDex.HUD_ORIENTATION_FLIP_VERTICAL;
        canvas.save();
        canvas.scale(mirror_x ? -hud_scale_factor : hud_scale_factor, mirror_y ? -hud_scale_factor : hud_scale_factor, center_x, center_y);

        // WIND: the arrow turns with the wind direction relative to the heading; the speed stays upright
        wind_speed_fps = (float) (JalsaDex.wind_speed / JalsaDex.FPS_TO_KNOTS);
        wind_direction_magnetic = JalsaDex.wind_direction;
        wind_speed_text = String.format("%.0f", wind_speed_fps * JalsaDex.system_fps_to_velocity_units);
        canvas.save();
        canvas.translate(wind_position_x, wind_position_y);
        canvas.drawText(wind_speed_text, 0, wind_speed_text_baseline, wind_speed_paint);
        // When the wind direction equals the heading, the added 180 degrees turns the arrow head
        // to point down the screen. wind_direction is used in radians, like yaw.
        canvas.rotate((wind_direction_magnetic - yaw) * rad_to_deg + 180.0f, 0, wind_vector_center);
        canvas.drawPath(wind_vector_path, hud_line_paint);
        canvas.restore();

        // ATTITUDE: rotating by minus the roll about the centre tilts the horizon, ladder, glideslope and sky pointer together
        canvas.save();
        canvas.rotate(-roll * rad_to_deg, center_x, center_y);
        // With invalid attitude the horizon, ladder, glideslope, sky pointer and slip indicator
        // are all left out; the bank scale below is still drawn.
        if (pfd_valid && ahrs_data.validAttitude())
        {
            // pitch_pixels is a field because the flight path marker uses it further down; while
            // the attitude is invalid it keeps the value from the last valid frame.
            pitch_pixels = pitch * pixels_per_radian;
            float horizon_y = center_y + pitch_pixels;

            if (distortion_correction_active)
            {
                // On a curved screen the horizon is an arc of radius_pixels, bent the way the
                // correction moves the airspeed and altimeter boxes.
                float arc_center_y = theata > 0 ? horizon_y + radius_pixels : horizon_y - radius_pixels;
                // The arc covers the angle from the centre out to MAX_GRAPHICS_WIDTH on each side.
                // drawArc measures angles clockwise from the positive x axis, so 270 is straight
                // up from an arc centre that lies below the horizon when the angle is positive.
                float half_arc = (MAX_GRAPHICS_WIDTH - center_x) / radius_pixels * rad_to_deg;
                RectF horizon_oval = new RectF(center_x - radius_pixels, arc_center_y - radius_pixels, center_x + radius_pixels, arc_center_y + radius_pixels);
                canvas.drawArc(horizon_oval, (theata > 0 ? 270.0f : 90.0f) - half_arc, 2.0f * half_arc, false, hud_line_paint);
            }
            else
            {
                canvas.drawLine(MIN_GRAPHICS_WIDTH, horizon_y, MAX_GRAPHICS_WIDTH, horizon_y, hud_line_paint);
            }

            // Heading tics every ten degrees along the horizon, with a short tic halfway between
            float ten_degrees_pixels = 10.0f * deg_to_rad * pixels_per_radian;
            // With a yaw of 37 degrees, heading_tens is 3 and one tic falls 7 degrees left of the
            // centre, labelled 30. The int cast truncates toward zero, so a yaw of -20 gives
            // heading_tens of -2, and that tic's label wraps to 34.
            int heading_tens = (int) (yaw * rad_to_deg / 10.0f);
            float tic_offset = (heading_tens * 10.0f * deg_to_rad - yaw) * pixels_per_radian;
            // Enough tics to cover a whole screen width on each side of the centre, so the tics
            // reach both edges.
            int tic_count = (int) (screen_width / ten_degrees_pixels) + 1;
            for (int tic = -tic_count; tic <= tic_count; tic++)
            {
                float tic_x = tic * ten_degrees_pixels + tic_offset + center_x;
                canvas.drawLine(tic_x, horizon_y, tic_x, horizon_y - heading_tic_height, hud_line_paint);
                int tic_heading = tic + heading_tens;
                // 0 and below wrap to 360 and less, so north is labelled "360".
                if (tic_heading <= 0)
                {
                    tic_heading += 36;
                }
                canvas.drawText(tic_heading + "0", tic_x, horizon_y - 1.5f * heading_tic_height, heading_tic_text_paint);
                float half_tic_x = tic_x + ten_degrees_pixels / 2.0f;
                canvas.drawLine(half_tic_x, horizon_y, half_tic_x, horizon_y - heading_tic_height / 2.0f, hud_line_paint);
            }

            // Pitch lines every 5 degrees, solid above the horizon and dashed below it
            for (int i = -85; i < 90; i += 5)
            {
                // With a pitch of 3 degrees, the 5 line gets a pitch_delta of -2 and is drawn 2
                // degrees above the centre, since negative y is up.
                float pitch_delta = pitch * rad_to_deg - i;
                if (i == 0 || Math.abs(pitch_delta) >= 90)
                {
                    continue;
                }
                canvas.save();
                canvas.translate(center_x, center_y + pitch_delta * deg_to_rad * pixels_per_radian);
                canvas.drawPath(i > 0 ? pitch_up_10_path : pitch_down_10_path, pitch_paint);
                // Up-line numbers centre on the line, down-line numbers sit on it.
                float text_y = i > 0 ? pitch_text_y : 0;
                canvas.drawText(Integer.toString(Math.abs(i)), pitch_text_left_x, text_y, pitch_text_left_paint);
                canvas.drawText(Integer.toString(Math.abs(i)), pitch_text_right_x, text_y, pitch_text_right_paint);
                canvas.restore();
            }

            if (nav_data.valid_SAP_xte())
            {
                // The glideslope line sits the approach angle below the horizon.
                canvas.save();
                canvas.translate(center_x, center_y + (pitch + nav_data.app_glide_slope_angle * deg_to_rad) * pixels_per_radian);
                canvas.drawPath(glideslope_path, hud_line_paint);
                canvas.drawText(String.format("%.1f", nav_data.app_glide_slope_angle), glideslope_text_end, glideslope_text_height_2, glideslope_text_paint);
                canvas.restore();
            }

            // The translations below build on each other: the slip indicator is placed relative to
            // the sky pointer, both turn with the roll, and the restore after this block undoes
            // all of it at once.
            canvas.translate(center_x, bank_radius);
            canvas.drawPath(sky_pointer_path, sky_pointer_paint);

            // Slip is 0.1 of accel_roll in degrees, clamped to ±1, which moves the indicator by
            // up to roll_scale_size.
            float indicated_turn = (float) (0.1 * ahrs_data.accel_roll * rad_to_deg);
            if (indicated_turn > 1.0f)
            {
                indicated_turn = 1.0f;
            }
            else if (indicated_turn < -1.0f)
            {
                indicated_turn = -1.0f;
            }
            canvas.translate(indicated_turn * roll_scale_size, 0);
            canvas.drawPath(slip_indicator_path, hud_line_paint);
        }
        canvas.restore();

        // BANK SCALE: the zero mark and the heading box at the top, the bank marks on a circle about the centre
        canvas.save();
        canvas.translate(center_x, bank_radius);
        canvas.drawPath(bank_zero_path, bank_zero_paint);

        // Magnetic heading is zero-padded to three digits; track gets a "T" prefix.
        String heading_text;
        // heading runs from 1 to 360, so a magnetic heading shows as 001 to 360. Track has no
        // padding, so 45 degrees shows as T45.
        if (ahrs_data.validMagHeading())
        {
            heading_text = String.format("%03d", heading);
        }
        else if (ahrs_data.validTrack())
        {
            heading_text = "T" + heading;
        }
        else
        {
            heading_text = "---";
        }
        canvas.drawRect(heading_bg_rect, box_bg_paint);
        canvas.drawRect(heading_bg_rect, hud_accent_paint);
        canvas.drawText(heading_text, 0, heading_text_baseline, heading_text_paint);
        canvas.restore();

        // Each mark is rotated about the screen centre and then placed at the top of the scale, so
        // all of them lie on a circle through the point of the bank scale.
        for (int bank_angle : bank_angles)
        {
            canvas.save();
            canvas.rotate(bank_angle, center_x, center_y);
            canvas.translate(center_x, bank_radius);
            canvas.drawPath(bank_angle_path, bank_angle_paint);
            canvas.restore();
        }

        // ATTITUDE REFERENCE
        canvas.save();
        canvas.translate(center_x, center_y);
        // The black fill behind the symbol hides the horizon and ladder lines where they pass
        // under it.
        canvas.drawRect(attitude_ref_rect, no_paint);
        canvas.drawPath(attitude_ref_path, hud_line_paint);
        canvas.restore();

        // PITCH LIMIT: the push bar moves with the difference between 15 degrees and the filtered
        // angle of attack, and says PUSH from 13 degrees on.
        angle_of_attack = (float) (0.75 * angle_of_attack + 0.25 * ahrs_data.AOA);
        if ((ahrs_data.extended_flags & AHRSCompositeData.EXT_FLAG_AOA_VALID) != 0)
        {
            float pushover_height_px = center_y - (0.2617994f - angle_of_attack) * pixels_per_radian;
            if (pushover_height_px > 0 && pushover_height_px < screen_height)
            {
                canvas.save();
                canvas.translate(center_x, pushover_height_px);
                canvas.drawPath(pitch_limit_path, pitch_limit_paint);
                if (angle_of_attack >= 0.22689280100166798)
                {
                    canvas.drawText("PUSH", 0, -pitch_limit_text_height_2, pitch_limit_text_paint);
                }
                canvas.restore();
            }
        }

        // AIRSPEED DRUM at the left edge, moved by the curved-screen correction
        ias_system_units = JalsaDex.filtered_ias * JalsaDex.system_fps_to_velocity_units;
        canvas.save();
        canvas.translate(0, center_y + (float) airspeed_distortion_correction);
        canvas.drawText(JalsaDex.system_velocity_units_string, 2, airspeed_label_baseline, label_paint);
        canvas.drawRect(airspeed_rect, box_bg_paint);
        canvas.drawPath(airspeed_clipping_path, hud_accent_paint);
        useClipPath(canvas, airspeed_clipping_path);
        if (pfd_valid && ahrs_data.validAirspeed())
        {
            // The value is kept as a real number so the ones wheel rolls smoothly between digits.
            int ias_value = (int) ias_system_units + 1;
            // Example: 123.4 gives ias_value 124 and a drum_position of 0.6. splitDigits gives 4,
            // 2 and 1, and the ones wheel is drawn 0.6 of a row between 3 and 4. The tens wheel
            // stays still because the ones digit is not 0.
            drum_position = (float) (1.0 - ((ias_system_units + 1) - ias_value));
            int number_of_airspeed_digits = splitDigits(ias_value);
            float[] airspeed_origins = {airspeed_text_ones_origin, airspeed_text_tens_origin, airspeed_text_hundreds_origin};
            drawDrum(canvas, airspeed_digits[0], airspeed_origins[0], -2, 1, "");
            // drum_position stays 0 once a wheel has zeroed it, so the hundreds wheel rolls only
            // when both lower digits are 0. At 129.5 the value is 130, so the tens wheel rolls
            // halfway from 2 to 3. Leading zeros are not drawn, because the loop stops at the
            // digit count.
            for (int wheel = 1; wheel < number_of_airspeed_digits && wheel < 3; wheel++)
            {
                // A wheel rolls only while the wheel below it passes from 9 to 0.
                if (airspeed_digits[wheel - 1] != 0)
                {
                    drum_position = 0;
                }
                drawDrum(canvas, airspeed_digits[wheel], airspeed_origins[wheel], -1, 1, "");
            }
        }
        else
        {
            canvas.drawText("---", airspeed_text_ones_origin, airspeed_baseline, airspeed_paint);
        }
        canvas.restore();

        // ALTIMETER DRUM at the right edge, corrected for the baroset by 910 ft per inch above
        // 29.92 and 945 ft per inch below
        float baro_correction = state.baroset - 29.92f;
        // Example: a baroset of 30.12 adds 0.2 × 910 = 182 feet, and 29.42 subtracts about 472.
        float display_altitude = (float) JalsaDex.filtered_altimeter
                + (baro_correction >= 0.0f ? Math.round(baro_correction * 910.0f) : Math.round(baro_correction * 945.0f));
        canvas.save();
        canvas.translate(screen_width - altimeter_display_width, center_y + (float) altimeter_distortion_correction);
        canvas.drawPath(altimeter_clipping_path, box_bg_paint);
        canvas.drawPath(altimeter_clipping_path, hud_accent_paint);
        useClipPath(canvas, altimeter_clipping_path);
        // The digit origins are measured leftward from the box's right edge.
        canvas.translate(altimeter_display_width, 0);
        if (pfd_valid && ahrs_data.validAltitude())
        {
            // The ones wheel shows tens of feet as "d0"; its drum position runs from 0 to -1, so
            // the wheels above it roll while the wheel below passes from 9 to 0.
            double altitude_tens = display_altitude / 10.0 - 1.0;
            // Example: an altitude of 5437 gives altitude_tens of 542.7, a value of 543 and a
            // drum_position of -0.7. The lowest wheel stands 0.7 of the way from 30 to 40, reading
            // 37, and the next two wheels show 4 and 5 without moving, because 3 is not 9. At 5497
            // the lowest digit is 9, so the hundreds wheel also rolls 0.7 toward 5.
            int altitude_value = Math.abs((int) altitude_tens + 1);
            drum_position = (float) (1.0 - ((Math.abs(altitude_tens) + 1.0) - (int) Math.abs(altitude_tens)));
            // Digits come from the absolute value, so a negative altitude gets its sign drawn
            // separately, at the thousands position.
            if (display_altitude < 0.0f)
            {
                canvas.drawText("-", alt_text_thousands_origin, airspeed_baseline, altimeter_large_paint);
            }
            int number_of_altitude_digits = splitDigits(altitude_value);
            float[] altitude_origins = {alt_text_ones_origin, alt_text_tens_origin, alt_text_hundreds_origin, alt_text_thousands_origin};
            drawDrum(canvas, airspeed_digits[0], altitude_origins[0], -1, 2, "0");
            // The second wheel is always drawn, so altitudes below 100 feet still show a 0 beside
            // the lowest wheel; higher wheels appear only as the value has the digits.
            for (int wheel = 1; wheel < 4 && (wheel == 1 || wheel < number_of_altitude_digits); wheel++)
            {
                if (airspeed_digits[wheel - 1] != 9)
                {
                    drum_position = 0;
                }
                drawDrum(canvas, airspeed_digits[wheel], altitude_origins[wheel], -1, 1, "");
            }
        }
        else
        {
            canvas.drawText("---", alt_text_ones_origin, airspeed_baseline, airspeed_paint);
        }
        canvas.restore();

        // VERTICAL SPEED: tics at 500 and 1000 fpm up and down from the altimeter's point, and a
        // line with an arrow up to 1000 fpm once the rate is above 100 fpm
        canvas.save();
        canvas.translate(screen_width - altimeter_display_width + vertical_speed_origin, center_y + (float) altimeter_distortion_correction);
        for (float vs_mark = -1.0f; vs_mark <= 1.0f; vs_mark += 0.5f)
        {
            if (vs_mark != 0)
            {
                float vs_mark_y = (float) (vs_mark * vertical_speed_1000fpm_pixels);
                canvas.drawLine(-vs_tic_width, vs_mark_y, vs_tic_width, vs_mark_y, hud_line_paint);
            }
        }
        if (Math.abs(vertical_speed) > 100)
        {
            // Example: 1500 fpm gives -1.5 times the 1000 fpm height, clamped to -1.0, so the
            // arrow tip stops at the upper 1000 fpm tic. Rates of 100 fpm or less draw no line.
            int vs_height = (int) (-vertical_speed_1000fpm_pixels * vertical_speed / 1000.0);
            if (vs_height > vertical_speed_1000fpm_pixels)
            {
                vs_height = (int) vertical_speed_1000fpm_pixels;
            }
            else if (vs_height < -vertical_speed_1000fpm_pixels)
            {
                vs_height = (int) -vertical_speed_1000fpm_pixels;
            }
            // The arrow tip lands at vs_height, and the line stops at the arrow's base.
            if (vertical_speed > 0)
            {
                vs_height += vertical_speed_arrow_height;
                canvas.drawLine(0, 0, 0, vs_height, hud_line_paint);
                canvas.translate(0, vs_height);
                canvas.drawPath(vertical_speed_positive_arrow_path, hud_line_paint);
            }
            else
            {
                vs_height -= vertical_speed_arrow_height;
                canvas.drawLine(0, 0, 0, vs_height, hud_line_paint);
                canvas.translate(0, vs_height);
                canvas.drawPath(vertical_speed_negative_arrow_path, hud_line_paint);
            }
        }
        canvas.restore();

        // BAROSET below the altimeter, padded to two decimals
        String baroset_string = Float.toString(state.baroset);
        // Float.toString writes 29.9 as "29.9", which the padding turns into "29.90"; "30.12"
        // already has five characters.
        if (baroset_string.length() < 5)
        {
            baroset_string += "0";
        }
        canvas.save();
        canvas.translate(baroset_center_x, baroset_center_y);
        canvas.drawRect(baroset_rect, box_bg_paint);
        canvas.drawText(baroset_string, 0, baroset_baseline, baroset_paint);
        canvas.restore();

        // SELECTED ALTITUDE at the top right, on the first waypoint line
        canvas.save();
        // The box's right edge meets the screen edge, and the right-aligned text ends at that
        // edge.
        canvas.translate(screen_width - alt_select_center_x, alt_select_center_y);
        canvas.drawRect(alt_select_rect, box_bg_paint);
        canvas.drawText(Integer.toString(state.selected_altitude), alt_select_center_x, wpt_text_1_y - alt_select_center_y, alt_select_paint);
        canvas.restore();

        // SELECTED APPROACH SPEED above the airspeed drum, once the approach is captured vertically
        selected_approach_ias_valid = nav_data.sap_vertical_captured() && JalsaDex.selected_approach_ias > 0;
        // Drawn at the left edge on speed_select_baseline, just above the airspeed drum.
        if (selected_approach_ias_valid)
        {
            canvas.drawText(Integer.toString(JalsaDex.selected_approach_ias), 0, speed_select_baseline, speed_select_paint);
        }

        // NAV BOX, track up: the course line turned by the desired track and moved by the
        // cross-track error (the outer dot is full scale), and the heading selector on the box's edge
        float track = JalsaDex.GPS_groundtrack_true + JalsaDex.GPS_mag_var;
        float cdi_offset = nav_data.cdi_scale > 0 ? -nav_data.xte / nav_data.cdi_scale : 0;
        if (cdi_offset > 1.0f)
        {
            cdi_offset = 1.0f;
        }
        else if (cdi_offset < -1.0f)
        {
            cdi_offset = -1.0f;
        }
        canvas.save();
        canvas.translate(navigation_x, navigation_y);
        canvas.clipRect(nav_clipping_box);
        canvas.drawPath(airplane_symbol_path, hud_line_paint);
        canvas.save();
        // Course, dots and line are turned together, by the desired course relative to the
        // magnetic track, about the centre of the box.
        canvas.rotate((nav_data.selected_course - track) * rad_to_deg);
        for (int dot = -2; dot <= 2; dot++)
        {
            if (dot != 0)
            {
                canvas.drawCircle(dot * 0.2f * nav_box_width, 0, nav_dot_radius, hud_line_paint);
            }
        }
        canvas.translate(cdi_offset * 0.4f * nav_box_width, 0);
        canvas.drawLine(0, 0.25f * course_line_length, 0, -course_line_length, nav_course_paint);
        canvas.drawPath(course_line_arrowhead, nav_course_paint);
        canvas.restore();
        // The restore above removed the course turn, so the heading selector is turned from the
        // box centre by the selected heading relative to the track alone.
        canvas.rotate((state.selected_heading - track) * rad_to_deg);
        canvas.translate(0, -nav_box_height * 0.5f);
        canvas.drawPath(heading_selector_path, hud_line_paint);
        canvas.restore();

        // Selected heading beside the nav box's upper right corner
        int selected_heading = Math.round(state.selected_heading * rad_to_deg);
        // As with the heading readout, north shows as 360 and a heading of 5 degrees as 005.
        if (selected_heading <= 0)
        {
            selected_heading += 360;
        }
        canvas.save();
        canvas.translate(navigation_x + hdg_select_center_x, navigation_y - hdg_select_center_y);
        canvas.drawRect(hdg_select_rect, box_bg_paint);
        canvas.drawText(String.format("%03d", selected_heading), 0, hdg_select_rect.bottom, hdg_select_paint);
        canvas.restore();

        // RUNWAY: the runway the aircraft is on, when the end ahead lies on its ground track
        // within the detection distance. The fill runs from the threshold to where the aircraft
        // would stop, braking as the stall speed and landing roll settings allow; the dot is the
        // aircraft, and the number the runway left in hundreds of feet. The settings may hide the
        // symbol, add its centre line, or hide the number and fill ("Hide runway remaining").
        for (RunwayEnds runway : runways)
        {
            float threshold_bearing = JalsaDex.MagneticBearing(JalsaDex.GPS_position_lat, JalsaDex.GPS_position_lon, runway.getLat(), runway.getLon());
            float end_bearing = JalsaDex.MagneticBearing(JalsaDex.GPS_position_lat, JalsaDex.GPS_position_lon, runway.getLat_end(), runway.getLon_end());
            distance_to_runway = JalsaDex.distance(JalsaDex.GPS_position_lat, JalsaDex.GPS_position_lon, runway.getLat_end(), runway.getLon_end());
            // The bearings to the two ends more than 2.618 rad apart means the ends lie on nearly
            // opposite sides, so the aircraft is between them. The far end must also lie within
            // MAX_RUNWAY_DETECT_EGS of the track and within the detection distance.
            if (JalsaDex.show_runway && Math.abs(ModPi(end_bearing - threshold_bearing)) > 2.6179938
                    && Math.abs(ModPi(end_bearing - JalsaDex.GPS_mag_var - JalsaDex.GPS_groundtrack_true)) < MAX_RUNWAY_DETECT_EGS
                    && distance_to_runway < MAX_RUNWAY_DETECT_DISTANCE)
            {
                float runway_used = JalsaDex.distance(JalsaDex.GPS_position_lat, JalsaDex.GPS_position_lon, runway.getLat(), runway.getLon());
                float runway_span = runway_used + distance_to_runway;
                // Example: with 1000 feet of runway behind, 3000 ahead, a groundspeed of 100 and a
                // deceleration of 2, the stop lies 2500 feet on, so the fill covers 3500 / 4000 =
                // 0.875 of the symbol, measured up from its bottom.
                double stop_fraction = Math.min(1.0, (runway_used + JalsaDex.GPS_groundspeed * JalsaDex.GPS_groundspeed / (2.0 * rollout_deaccel)) / runway_span);
                canvas.save();
                canvas.translate(runway_x, runway_y);
                if (!JalsaDex.runway_display_disabled)
                {
                    canvas.drawRect(-runway_width_2, (float) (runway_length_pixel_2 - stop_fraction * runway_length_pixels), runway_width_2, runway_length_pixel_2, runway_fill_paint);
                }
                canvas.drawRect(-runway_width_2, -runway_length_pixel_2, runway_width_2, runway_length_pixel_2, runway_paint);
                if (JalsaDex.show_runway_centerline)
                {
                    canvas.drawLine(0, -runway_length_pixel_2, 0, runway_length_pixel_2, hud_dashed_line_paint);
                }
                // The aircraft dot moves up from the threshold at the bottom of the symbol by the
                // fraction of the runway already used.
                canvas.drawCircle(0, runway_length_pixel_2 - runway_used / runway_span * runway_length_pixels, nav_dot_radius, box_bg_paint);
                canvas.drawText(runway.getIcao_identifier(), -runway_width_2, runway_text_baseline, runway_remaining_text_paint);
                if (!JalsaDex.runway_display_disabled)
                {
                    // Hundreds of feet, truncated: 3450 feet remaining shows as 34.
                    canvas.drawText(Integer.toString((int) (distance_to_runway / 100.0f)), -runway_width_2, runway_remaining_baseline, runway_remaining_text_paint);
                }
                canvas.restore();
                // Only the first runway end that passes the tests is drawn on each frame.
                break;
            }
        }

        // FLIGHT PATH MARKER, placed in the rolled frame and drawn level about its own centre
        canvas.save();
        canvas.rotate(-roll * rad_to_deg, center_x, center_y);
        if (ahrs_data.validAltitude())
        {
            fpm_display_limited = false;
            // Drift moves the marker sideways by its angle in pixels: a drift of 0.05 rad moves it
            // 0.05 × pixels_per_radian to the right.
            fpm_x_pixels = (float) (center_x + filtered_drift_angle * pixels_per_radian);
            if (fpm_x_pixels < fpm_x_low_limit)
            {
                fpm_x_pixels = fpm_x_low_limit;
                fpm_display_limited = true;
            }
            else if (fpm_x_pixels > fpm_x_high_limit)
            {
                fpm_x_pixels = fpm_x_high_limit;
                fpm_display_limited = true;
            }
            // The marker sits at the horizon pitch plus the climb angle; a climb, being negative,
            // lifts it above the nose position.
            fpm_y_pixels = (float) (center_y + pitch_pixels + filtered_climb_angle * pixels_per_radian);
            if (fpm_y_pixels < fpm_y_low_limit)
            {
                fpm_y_pixels = fpm_y_low_limit;
                fpm_display_limited = true;
            }
            else if (fpm_y_pixels > fpm_y_high_limit)
            {
                fpm_y_pixels = fpm_y_high_limit;
                fpm_display_limited = true;
            }
            // Turning back by the roll about the marker's own point keeps the marker upright while
            // it still sits in the rolled frame.
            canvas.rotate(roll * rad_to_deg, fpm_x_pixels, fpm_y_pixels);
            canvas.translate(fpm_x_pixels, fpm_y_pixels);

            // The wide black tics go first, so the tics on top have a dark outline.
            canvas.drawLine(-fpm_radius, 0, -fpm_radius - fpm_tic_pixels - BG_LINE_WIDTH, 0, black_line_paint);
            canvas.drawLine(fpm_radius, 0, fpm_radius + fpm_tic_pixels + BG_LINE_WIDTH, 0, black_line_paint);
            canvas.drawLine(0, -fpm_radius, 0, -fpm_radius - fpm_tic_pixels - BG_LINE_WIDTH, black_line_paint);
            canvas.drawLine(-fpm_radius, 0, -fpm_radius - fpm_tic_pixels, 0, hud_line_paint);
            canvas.drawLine(fpm_radius, 0, fpm_radius + fpm_tic_pixels, 0, hud_line_paint);
            canvas.drawLine(0, -fpm_radius, 0, -fpm_radius - fpm_tic_pixels, hud_line_paint);
            canvas.drawCircle(0, 0, fpm_radius, box_bg_paint);
            if (!fpm_display_limited)
            {
                canvas.drawCircle(0, 0, fpm_radius, hud_line_paint);
            }
            else
            {
                // A broken circle shows the marker is held at a limit: four 60 degree arcs with
                // gaps on the diagonals.
                RectF fpm_rect = new RectF(-fpm_radius, -fpm_radius, fpm_radius, fpm_radius);
                for (float arc_start = 60.0f; arc_start < 360.0f; arc_start += 90.0f)
                {
                    canvas.drawArc(fpm_rect, arc_start, 60.0f, false, hud_line_paint);
                }
            }

            // FLIGHT DIRECTOR: a circle off the marker by the pitch and roll errors, held at full
            // scale, where a chevron points the way to go on.
            if ((ahrs_data.extended_flags & AHRSCompositeData.EXT_FLAG_AOA_FLT_DIR_PITCH) != 0)
            {
                // Both errors are scaled and held to ±fd_max_pixels. A pitch error of half
                // fd_max_pitch_cmd moves the circle half of full scale; one beyond full scale is
                // held there and adds a chevron.
                float fd_pitch_relative = (ahrs_data.pitch - ahrs_data.flight_dir_pitch) * fd_pitch_scaling;
                float fd_roll_relative = (ahrs_data.flight_dir_roll - roll) * fd_roll_scaling;
                fd_pitch_pixels = Math.max(-fd_max_pixels, Math.min(fd_max_pixels, fd_pitch_relative));
                fd_roll_pixels = Math.max(-fd_max_pixels, Math.min(fd_max_pixels, fd_roll_relative));
                canvas.translate(fd_roll_pixels, fd_pitch_pixels);
                canvas.drawCircle(0, 0, fd_radius, hud_line_paint);
                if (fd_pitch_pixels != fd_pitch_relative)
                {
                    canvas.save();
                    // A clamped axis gets a chevron two director radii beyond the circle, pointing
                    // the way the circle is held: down for a positive pitch offset and right for a
                    // positive roll offset.
                    canvas.translate(0, Math.signum(fd_pitch_pixels) * 2.0f * fd_radius);
                    canvas.drawPath(fd_pitch_pixels > 0 ? chevronDown : chevronUp, chevronPaint);
                    canvas.restore();
                }
                if (fd_roll_pixels != fd_roll_relative)
                {
                    canvas.translate(Math.signum(fd_roll_pixels) * 2.0f * fd_radius, 0);
                    canvas.drawPath(fd_roll_pixels > 0 ? chevronRight : chevronLeft, chevronPaint);
                }
            }
        }
        canvas.restore();

        // LATERAL DEVIATION: five marks along the bottom; the pointer while the approach is
        // captured laterally
        boolean lateral_deviation_valid = nav_data.valid_SAP_xte() && nav_data.sap_lateral_captured();
        // The marks show with a lateral capture of the SAP approach or whenever the nav record
        // reports active deviation scales; the pointers need the capture.
        if (lateral_deviation_valid || nav_data.active_deviation_scales())
        {
            canvas.save();
            // The marks start two dots left of centre and step one dot at a time, so the middle
            // one, the taller index, lands on the centre.
            canvas.translate(lat_dev_center_x - lat_one_dot_pixels * 2, lat_dev_position_y);
            for (int mark = -2; mark <= 2; mark++)
            {
                canvas.drawRect(mark == 0 ? lat_dev_index_rect : lat_dev_rect, deviation_paint);
                canvas.translate(lat_one_dot_pixels, 0);
            }
            if (nav_data.valid_SAP_xte())
            {
                canvas.drawText("SAP", 0, lat_dev_square, deviation_text_paint);
            }
            canvas.restore();

            // VERTICAL DEVIATION: five marks left of the altimeter
            canvas.save();
            canvas.translate(vert_dev_position_x, vert_dev_center_y - lat_one_dot_pixels * 2);
            for (int mark = -2; mark <= 2; mark++)
            {
                canvas.drawRect(mark == 0 ? vert_dev_index_rect : vert_dev_rect, deviation_paint);
                canvas.translate(0, lat_one_dot_pixels);
            }
            canvas.restore();
        }
        if (lateral_deviation_valid)
        {
            // One dot is 0.02 of app_xte and 66 of app_vd; full scale is two dots.
            int horizontal_deviation_offset = (int) (-nav_data.app_xte * lat_one_dot_pixels / 0.02);
            horizontal_deviation_offset = Math.max(-lat_dev_full_scale, Math.min(lat_dev_full_scale, horizontal_deviation_offset));
            canvas.save();
            canvas.translate(lat_dev_center_x + horizontal_deviation_offset, lat_dev_position_y + lat_dev_square + lat_dev_space);
            canvas.drawPath(lat_dev_pointer_path, deviation_paint);
            canvas.restore();

            int vertical_deviation_offset = (int) (nav_data.app_vd * lat_one_dot_pixels / 66.0f);
            vertical_deviation_offset = Math.max(-vert_dev_full_scale, Math.min(vert_dev_full_scale, vertical_deviation_offset));
            canvas.save();
            canvas.translate(vert_dev_position_x - vert_dev_square - vert_dev_space, vert_dev_center_y + vertical_deviation_offset);
            canvas.drawPath(vert_dev_pointer_path, deviation_paint);
            canvas.restore();
        }

        // WAYPOINT: the goto waypoint with its distance, and the time to reach it, as the settings ask
        if (JalsaDex.current_goto < JalsaDex.efis_waypoints.size())
        {
            // gps_range is converted from nautical miles to feet, and then to the display distance
            // units for the text.
            goto_ID = JalsaDex.efis_waypoints.get(JalsaDex.current_goto).getId();
            gps_waypoint_distance_feet = nav_data.gps_range * JalsaDex.NM_TO_FT;
            if (JalsaDex.hud_goto_waypoint_on)
            {
                wpt_string = goto_ID + String.format(" %.1f ", gps_waypoint_distance_feet * JalsaDex.system_feet_to_distance_units) + JalsaDex.system_distance_units_string;
                canvas.drawText(wpt_string, wpt_text_1_x, wpt_text_1_y, wpt_text_paint);
            }
            if (JalsaDex.hud_time_to_waypoint_on)
            {
                // The time uses the hours and minutes set by onNAVCompositeReceived, shown as
                // h:mm, for example 1:05, or 9:59 when unknown.
                canvas.drawText(String.format("%d:%02d", gps_goto_hours, (int) gps_goto_minutes), wpt_text_1_x, wpt_text_2_y, wpt_text_paint);
            }
        }

        // Approach modes captured
        if (nav_data.sap_lateral_captured() || nav_data.sap_vertical_captured())
        {
            // Shows "SAP LAT ", "SAP G/S" or both, depending on which approach axes are captured.
            canvas.drawText((nav_data.sap_lateral_captured() ? "SAP LAT " : "") + (nav_data.sap_vertical_captured() ? "SAP G/S" : ""),
                    info_pos_x, nav_mode_baseline, info_text_paint);
        }

        // The status box is drawn two box heights above the centre, and the simulation message
        // takes priority over the link-lost message.
        if (JalsaDex.simulation_on || !link_valid)
        {
            canvas.save();
            canvas.translate(center_x, center_y - pfd_status_rect.height() * 2.0f);
            canvas.drawRect(pfd_status_rect, box_bg_paint);
            canvas.drawText(JalsaDex.simulation_on ? "SIMULATION" : "EFIS Link Lost", 0, pfd_status_baseline, pfd_status_paint);
            canvas.restore();
        }

        canvas.restore();

        // DIMMING: following the EFIS dimmer in eight steps, darkest at 0
        if (JalsaDex.efis_dimming_active)
        {
            screen_rect.set(0, 0, getWidth(), getHeight());
            // The dimmer's low byte divided by 32 picks one of the eight entries: 255 gives entry
            // 7, the lightest, and 100 gives entry 3.
            dimming_layer_paint.setColor(DIM_ALPHA[(state.efisDimmer & 255) / 32]);
            canvas.drawRect(screen_rect, dimming_layer_paint);
        }
    }

    /**
     * Splits value into decimal digits in airspeed_digits, ones first, and returns how many there
     * are; the first two are zeroed, so short values show zeros.
     */
    private int splitDigits(int value)
    {
        // Example: 124 fills 4, 2 and 1 and returns 3, while 0 returns 0 and leaves the first two
        // entries at 0. Entries beyond the count keep older values, so callers read only up to the
        // count, apart from the first two.
        airspeed_digits[0] = 0;
        airspeed_digits[1] = 0;
        int number_of_digits = 0;
        while (value > 0)
        {
            airspeed_digits[number_of_digits] = value % 10;
            value /= 10;
            number_of_digits++;
        }
        return number_of_digits;
    }

    /**
     * Draws one drum wheel at x with airspeed_paint: the digit moved up by drum_position rows,
     * and the rows first_row to last_row around it (higher digits higher up), 1.1 digit heights
     * apart.
     */
    private void drawDrum(Canvas canvas, int digit, float x, int first_row, int last_row, String suffix)
    {
        // Row r shows digit + r, kept in 0 to 9 by adding 10 before the modulo, so digit 0 at row
        // -2 shows 8. Each row lies 1.1 digit heights above the one before, shifted up by
        // drum_position rows.
        for (int row = first_row; row <= last_row; row++)
        {
            canvas.drawText(((digit + row + 10) % 10) + suffix, x, (float) (airspeed_baseline - (drum_position + row) * airspeed_digit_height * 1.1), airspeed_paint);
        }
    }

	
	@Override
	public void onAHRSCompositeReceived(AHRSCompositeData data) {
		// The raw record is kept for attitude and flags, while vertical speed takes 10% of each
		// new sample (about 7 records to move halfway) and airspeed and altitude take 50%. A step
		// from 1000 to 1100 feet reads 1050 after one record and 1075 after two.
		this.ahrs_data = data;
		vertical_speed_filtered=vertical_speed_filtered*0.90+ahrs_data.altitude_rate*0.10;
		JalsaDex.filtered_ias=JalsaDex.filtered_ias*0.5+ahrs_data.airspeed*0.5;
		JalsaDex.filtered_altimeter=JalsaDex.filtered_altimeter*0.5+ahrs_data.pressure_altitude*0.5;
		JalsaDex.pressure_altitude = ahrs_data.pressure_altitude;
		ahrs_data_received = true;
		link_valid = true;
		// A received record proves the link is up, but the display is valid only when the record's
		// own validity check passes.
		pfd_valid = data.lrpdValid();
		// postInvalidate may be called from any thread; the frame is drawn later on the UI thread.
		postInvalidate();
		
	}

	@Override
	public void onNAVCompositeReceived(NAVCompositeData data) {
		// The angle between the bearing to the waypoint and the smoothed ground track is taken
		// before nav_data is replaced.
		double bearing_change_sec=Math.abs(ModPi(data.gps_bearing-JalsaDex.filtered_groundtrack));
		nav_data = data;
		if(JalsaDex.GPS_groundspeed>3.0d && bearing_change_sec < Math.PI/2.0d){
			// Time is the range in feet over the speed toward the waypoint, in feet per minute.
			// Example: 60000 feet at 200 ft/s straight on gives 5 minutes, shown as 0:05. Slow
			// flight, a waypoint more than a quarter turn off track, or 600 minutes or more gives
			// 9:59.
			gps_goto_minutes=(nav_data.gps_range*JalsaDex.NM_TO_FT)/(JalsaDex.GPS_groundspeed*60.0d*Math.cos(bearing_change_sec));
			if(gps_goto_minutes < 600){
				gps_goto_hours=(long)(gps_goto_minutes/60.0d);
				gps_goto_minutes=gps_goto_minutes-gps_goto_hours*60.0d;
			}else{
				gps_goto_hours=9;
				gps_goto_minutes=59;
			}
		}else{
			gps_goto_hours=9;
			gps_goto_minutes=59;
		}
		// Projects the waypoint position from the current GPS position along the true course by
		// the range in feet.
		gps_goto_wpt=JalsaDex.position_from_range_bearing(JalsaDex.GPS_position_lat, 
				JalsaDex.GPS_position_lon, nav_data.gps_range*JalsaDex.NM_TO_FT, nav_data.gps_course_true);
		
	}

	@Override
	public void onStateReceived(StateData data) {
		// State is taken whole; onDraw reads the baroset, selected altitude and heading, and
		// dimmer from it.
		state = data;
	}
	
	
	/**
	 * Maps a target position to screen pixels relative to the flight path marker. The bearing to
	 * the target, less the heading and drift and wrapped into ±π, gives x; the angle below the
	 * flight path gives y. Both are clamped to the extended graphics bounds. Example: a point on
	 * track 6000 feet away and 300 feet lower lands about 0.05 rad worth of pixels below the
	 * marker.
	 */
	public ScreenPosition MapPositionToScreen(double aircraft_lat,
			double aircraft_lon,
			double aircraft_alt,
			double aircraft_heading,
			double target_lat,
			double target_lon,
			double target_alt
			)
	{
		ScreenPosition pos = new ScreenPosition();
		double range;
		double relative_bearing;
		double relative_climb;
		double height_above;
		
		//Calculate range and relative bearing to target
		range = JalsaDex.distance((float)aircraft_lat, (float)aircraft_lon, (float)target_lat, (float)target_lon);
			
		relative_bearing = JalsaDex.MagneticBearing((float)aircraft_lat, (float)aircraft_lon, (float)target_lat, (float)target_lon)
							- (aircraft_heading + filtered_drift_angle);
		relative_bearing = ModPi(relative_bearing);
		pos.setX((float)(relative_bearing * pixels_per_radian_background) + (float)fpm_x_pixels);
		
		height_above = target_alt-aircraft_alt;
		// asin of minus the height over the slant range is positive for a target below, and screen
		// y grows downward, so lower targets land lower.
		relative_climb = filtered_climb_angle + Math.asin(-height_above/Math.sqrt((range*range)+(height_above*height_above)));
		pos.setY((float)(relative_climb*pixels_per_radian_background + fpm_y_pixels));
		
		//Set position to be displayed at edge of screen if angle is too large
		if(pos.getX() < MIN_GRAPHICS_WIDTH) pos.setX(MIN_GRAPHICS_WIDTH);
		if(pos.getX() > MAX_GRAPHICS_WIDTH) pos.setX(MAX_GRAPHICS_WIDTH);
		if(pos.getY() < MIN_GRAPHICS_HEIGHT) pos.setY(MIN_GRAPHICS_HEIGHT);
		if(pos.getY() > MAX_GRAPHICS_HEIGHT) pos.setY(MAX_GRAPHICS_HEIGHT);
		return pos;
	}

	/**
	 * Meant for periodic calls. A call that follows a received AHRS record clears the flag and
	 * ends simulation; a call with no record since the last one marks the display and link
	 * invalid, unless simulation is on, and redraws. If calls come more often than records arrive,
	 * one gap between records shows as a lost link.
	 */
	public void checkTimeouts()
	{
		if (ahrs_data_received)
		{
			ahrs_data_received = false;
			JalsaDex.simulation_on = false;
		}
		else
		{
			pfd_valid = JalsaDex.simulation_on;
			link_valid = JalsaDex.simulation_on;
			postInvalidate();
		}
		
	}

	/**
	 * Calculates the next aircraft position following a specified track and taking into account the aircraft bank, turn rate and lateral speed.
	 * 
	 * @param speed speed of the aircraft over the ground in feet per second
	 * @param track Track over ground in radians
	 * @param bank_angle Aircraft bank angle in radians
	 * @param delta_time Delta time from the last sample in seconds
	 * @param lateral_speed Lateral speed in feet per second.
	 * @param heading Aircraft heading in radians
	 * @param last_course Course the displacement is oriented along, in radians
	 * @return DeltaDistance object holding the heading change and the forward and lateral displacement.
	 */
	
	public DeltaDistance GetNextPosition(double speed, double track, double bank_angle, double delta_time, double lateral_speed, double heading, double last_course)
	{
		// Example: 200 ft/s at a bank of 30 degrees gives a turn radius of about 2150 feet. One
		// second turns 0.093 rad, moving 199.7 feet forward and 9.3 feet sideways. A negative bank
		// gives a negative radius and a negative sideways step. Banks within 0.5 degree count as
		// straight flight.
		DeltaDistance pos = new DeltaDistance();
		double turn_radius;
		double delta_angle_change;
		double delta_fwd, delta_side,distance_traveled, direction;
		
		//Calculate position in a Cartesian system with x axis in the direction of track
		if (Math.abs(bank_angle) > Math.toRadians(0.5f))
		{
		//32.2 ft/s^2 gravity
		turn_radius = speed*speed/(Math.tan(bank_angle)*32.2d);
		delta_angle_change = speed*delta_time/turn_radius;
		distance_traveled = turn_radius*Math.sin(delta_angle_change);
		delta_side = turn_radius*(1-Math.cos(delta_angle_change));
		
		}
	else
		{
		delta_angle_change = 0;
		distance_traveled = speed*delta_time;
		delta_side = 0;
		}
		
		delta_fwd=distance_traveled;
		
		// Only the length of the turn's chord is kept. It is laid along last_course, split into
		// forward and lateral parts by the cosine and sine.
		distance_traveled = Math.sqrt(delta_fwd*delta_fwd+delta_side*delta_side);
		direction = last_course;
		delta_fwd = distance_traveled*Math.cos(direction);
		delta_side = distance_traveled*Math.sin(direction);
		
		//Taking into account drifting
		direction=heading+Math.PI+JalsaDex.GPS_mag_var-track;
		
		
		//Adding the Euclidian vectors
		pos.setDeltaHeading(delta_angle_change);
		// Lateral speed adds a drift vector, scaled by the time step, along heading + π + magnetic
		// variation − track.
		pos.setForward_distance(delta_fwd+delta_time*lateral_speed*Math.cos(direction));
		pos.setLateral_distance(delta_side+delta_time*lateral_speed*Math.sin(direction));
		
		return pos;
	}
	
	
	/**
	 * Wraps an angle into -π to π by steps of 2π: 4 becomes -2.283 and -7 becomes -0.717. NaN
	 * fails both tests and comes back unchanged.
	 */
	public double ModPi( double bearing){
		
		while(bearing>Math.PI || bearing<-Math.PI)
		{
			if(bearing>Math.PI) bearing-=2*Math.PI;
			else if(bearing<-Math.PI) bearing+=2*Math.PI;
		}
		return bearing;
	}

	
	//Search for runways in background thread
	private class SearchDatabaseBackground extends  AsyncTask<Void, Void, ArrayList<RunwayEnds>>
	{


		
		@Override
		protected ArrayList<RunwayEnds> doInBackground(Void... params) {
			// Runs off the UI thread and writes the search centre, the runway list and the shared
			// loop fields of the outer view. It then pairs each runway end with the opposite end
			// and derives its threshold, far end, length and true course.
			previous_lat=JalsaDex.GPS_position_lat;
			previous_lon=JalsaDex.GPS_position_lon;
			// The search radius is 60761.5 feet turned into an angle at the earth's centre by
			// dividing by EARTH_RADIUS.
			ArrayList<WptDetails> wpt_list=SearchNavDatabase.search("", previous_lat, previous_lon, true, false, false, 60761.5/JalsaDex.EARTH_RADIUS, 0, 0, (short)0);
			runways_new=SearchNavDatabase.FindRunways(wpt_list);
			try{
				// For each end i, k stops at the first other end with the same airport identifier
				// and the same runway id. If no such end is found, k ends at the list size and end
				// i keeps its raw data.
				for(i=0;i<runways_new.size();i++){		
					for(k=0;k<runways_new.size();k++){
						if(i!=k){
							if(runways_new.get(i).getIcao_identifier().equals(runways_new.get(k).getIcao_identifier())){
								if(runways_new.get(i).getRunwayid()==runways_new.get(k).getRunwayid()){
									break;
								}
							}
						}		
					}
					//No opposite runway end found
					if(k>=runways_new.size()) continue;
					// The bearing runs from end i to its partner k and becomes a true bearing once
					// the magnetic variation is removed; it is stored as end i's course.
					double bearing=(double)JalsaDex.MagneticBearing(runways_new.get(i).getLat(), runways_new.get(i).getLon(), 
							runways_new.get(k).getLat(), runways_new.get(k).getLon())-JalsaDex.GPS_mag_var;
						
					short pos_lt=runways_new.get(i).getPos_lt();
					// When getPos_lt is 1, end i keeps its coordinates as the threshold, and its
					// far end is placed beyond k by k's displaced-threshold distance along the
					// same bearing.
					if(pos_lt==1){
						pos=JalsaDex.position_from_range_bearing(runways_new.get(k).getLat(), runways_new.get(k).getLon(), 
								runways_new.get(k).getDisp_threshold(), bearing);
						runways_new.get(i).setLat_end((float)pos.getLatitude());
						runways_new.get(i).setLon_end((float)pos.getLongitude());
					}else{
						// Otherwise the threshold moves along the runway by end i's own
						// displaced-threshold distance, and the far end is k's position.
						pos=JalsaDex.position_from_range_bearing(runways_new.get(i).getLat(), runways_new.get(i).getLon(), 
								runways_new.get(i).getDisp_threshold(), bearing);
						
						runways_new.get(i).setLat((float)pos.getLatitude());//Set the threshold
						runways_new.get(i).setLon((float)pos.getLongitude());
						runways_new.get(i).setLat_end(runways_new.get(k).getLat());
						runways_new.get(i).setLon_end(runways_new.get(k).getLon());
						
					}
					
					// Length from the threshold to the far end, truncated to whole feet and stored
					// as a short.
					runway_length=(int)(JalsaDex.distance(runways_new.get(i).getLat(), 
							runways_new.get(i).getLon(), 
							runways_new.get(i).getLat_end(), 
							runways_new.get(i).getLon_end()));
					
					runways_new.get(i).setLanding_dist((short)runway_length);
					runways_new.get(i).setTrue_course((float)bearing);
				}
			}catch (Exception e){
				// Any failure empties the list and sets the search centre back to 0,0, so the next
				// frame with a GPS fix far from there starts a new search.
				previous_lat=0;
				previous_lon=0;
				runways_new.clear();
			}
			return runways_new;
		}

		@Override
		protected void onPostExecute(ArrayList<RunwayEnds> new_runways) {
			// Only raises the flag; the next onDraw assigns runways_new to runways. The list
			// passed in is runways_new itself.
			runways_available=true;
		}
		
	}

}
