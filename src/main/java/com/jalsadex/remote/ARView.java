package com.jalsadex.remote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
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
 * state updates through the three receiver interfaces; only the constructor that takes a Context
 * exists, so the view is built in code, since layout inflation requires a Context and AttributeSet
 * constructor.
 */
public class ARView extends View implements AHRSCompositeReceiver, NAVCompositeReceiver, StateReceiver {

   /**
    * Which reference the yaw is taken from; YAW_REF_NONE is the value for no usable reference.
    */
   enum YAW_REF_TYPE {
      YAW_REF_HEADING,
      YAW_REF_TRACK,
      YAW_REF_NONE
   }

   /***** Graphics Initialization *******/

   static int hud_line_width = 3;
   /**
    * Static and not final, so any change to either line width applies to every ARView instance at
    * once.
    */
   static int BG_LINE_WIDTH = 9;

   public ARView(Context baseContext) {

      super(baseContext);

      // Runs after super(), so every field initializer (the Paint, Path and Rect objects) has
      // already run and initGraphics can configure them.
      initGraphics(baseContext);

   }

   /*********************** AHRS Data Interface **************************/

   AHRSCompositeData ahrs_data = new AHRSCompositeData();
   /**
    * Data holders are created eagerly so they are never null before the first update arrives.
    */
   NAVCompositeData nav_data = new NAVCompositeData();

   double gps_goto_minutes = 0.0;
   long gps_goto_hours = 0;

   StateData state = new StateData();

   /***** Pixel Calculation Constants ******/

   static float pixels_per_radian_background = (float) JalsaDex.PIXELS_PER_RADIAN;
   /**
    * Static, so it is shared by every instance and starts equal to the background scale.
    */
   static float pixels_per_radian = pixels_per_radian_background;
   static final float wideScreenScale = 0.72f;
   float MAX_GRAPHICS_HEIGHT;
   float MIN_GRAPHICS_HEIGHT;
   float MAX_GRAPHICS_WIDTH;
   float MIN_GRAPHICS_WIDTH;
   // 0.375 degrees expressed in radians
   final static int heading_tic_height = (int) ((double) pixels_per_radian * 0.006544984644278884);
   /**
    * Both tic sizes are computed once at class load from pixels_per_radian, which must be declared
    * above them because static initializers run in textual order; later changes to
    * pixels_per_radian do not resize the tics, and each int cast truncates toward zero.
    */
   final static int heading_tic_text_size = (int) (1.5 * heading_tic_height);

   /**
    * Float conversion factors, so results carry float precision; for example 90 * deg_to_rad gives
    * about 1.5708.
    */
   final static float rad_to_deg = (float) (180 / Math.PI);
   final static float deg_to_rad = (float) (Math.PI / 180);

   /**
    * For example 100 ft/sec * 0.5924838 gives about 59.2 knots.
    */
   static final float fps_to_knots = 0.5924838f;   // knots per ft/sec

   /**
    * These statics are shared by all ARView instances, so state written by one view is seen by
    * every other.
    */
   static String SAP_title;
   static float angle_of_attack;
   static double filtered_climb_angle;
   static double filtered_drift_angle;
   static double filtered_east_heading;
   static double filtered_north_heading;
   static double gps_waypoint_distance_feet;
   static float roll_scale_size;
   static final float simulated_wind_direction = 15469.86f;
   /**
    * Zero speed, so the simulated wind contributes no vector whatever its direction.
    */
   static final float simulated_wind_speed = 0.0f;
   static int wind_vector_length;
   static float yaw_reference_magnetic;
   static YAW_REF_TYPE yaw_reference_valid;

   boolean distortion_correction_active;

   /**
    * ARGB with full alpha: opaque black.
    */
   final static int invalid_attitude_color = 0xFF000000;
   static int hud_line_color;

   static double scale_angle_to_height_ratio = 0.5399999999999999;

   double previous_lat = 0;
   double previous_lon = 0;
   static double gps_course_previous = 0;
   /**
    * Opaque olive (equal red and green, no blue).
    */
   static final int ground_color = Color.rgb(128, 128, 0);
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
    * Static, so the goto waypoint is shared across instances, unlike the per-instance pos and
    * projected_position.
    */
   static Position gps_goto_wpt = new Position();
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
   float plil, plilc, plir, plirc;
   float plol, plor;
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
    * Clipping through Paths is on unless changed elsewhere.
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
    * 0.08726646 rad is 5 degrees, the largest flight director pitch command; 0.34906584 rad below
    * is 20 degrees, the largest roll command.
    */
   float fd_max_pitch_cmd = 0.08726646f;
   float fd_max_roll_cmd = 0.34906584f;
   double fd_end_pixel;
   double theata;
   double delta_speed_in_flare;
   double rollout_deaccel;
   double actual_landing_distance;
   double energy_speed;
   double energy_speed_sqrt;
   double airspeed_distortion_correction;
   double fd_pitch_pos = 0;
   double fd_roll_pos = 0;
   Paint black_line_paint = new Paint();

   /**
    * Stays false until AHRS data has arrived, which separates startup from live data.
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
    * Bank marks in degrees, symmetric about wings level; zero is left out because it is drawn
    * separately with bank_zero_path.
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
   int[] airspeed_digits = new int[24];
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

   final float MAX_RUNWAY_DETECT_DISTANCE = 24000.0f;
   /**
    * 20 degrees converted to radians, so comparisons against it must use radian angles.
    */
   final float MAX_RUNWAY_DETECT_EGS = JalsaDex.DEG_TO_RAD * 20.0f;
   double rollout_prediction_point = 0;
   double no_flare_touchdown_point = 0;
   double touchdown_prediction_point = 0;
   String runway_id_previous = "";
   boolean descending = false;
   /**
    * Runway prediction starts inhibited and the aircraft starts assumed on the ground, so nothing
    * is predicted before the first real update.
    */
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
   /**
    * 361 lies outside the 0 to 360 degree range, so the first comparison with any real course
    * finds a difference.
    */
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

}
