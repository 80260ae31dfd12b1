package com.jalsadex.remote;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalsadex.dulink.AHRSCompositeData;
import com.jalsadex.dulink.AHRSCompositeReceiver;
import com.jalsadex.dulink.NAVCompositeData;
import com.jalsadex.dulink.NAVCompositeReceiver;
import com.jalsadex.dulink.StateData;
import com.jalsadex.dulink.StateReceiver;

public class ARView extends View implements AHRSCompositeReceiver, NAVCompositeReceiver, StateReceiver {

    @SuppressWarnings("unused")
	private void loadTestData() {
        ahrs_data.hrpd_flags = 0xC0;

        // 0.01745329238474369 is π/180, so simulated roll and pitch in degrees are stored in
        // radians, e.g. 10° becomes about 0.1745.
        ahrs_data.roll = (float) (JalsaDex.simulated_roll * 0.01745329238474369);
        ahrs_data.pitch = (float) (JalsaDex.simulated_pitch * 0.01745329238474369);
        ahrs_data.yaw = 0.0f;
        ahrs_data.pressure_altitude = (int)JalsaDex.sim_baro_altitude;
        // Divides by the display unit factor, so the stored airspeed is in the unit that factor
        // converts from, not in display units.
        ahrs_data.airspeed = (float)(JalsaDex.sim_indicated_airspeed / JalsaDex.system_fps_to_velocity_units);

        ahrs_data.lrpd_flags = 0x100001;
        ahrs_data.yaw_status_flags = 3;
        ahrs_data.altitude_rate = 1500;

        // 0.61086524 is 35 × 0.01745329, the same degree-to-radian factor used for roll above.
        state.selected_altitude = 9500;
        state.selected_heading = 0.61086524f;
        state.efisDimmer = 255;

        // Both validity flags are forced true so drawing proceeds without a live link.
        pfd_valid = true;
        link_valid = true;
        nav_data.flags = 0xFFFFFFFF;
    }
    /////////////// GLOBAL CONFIGURATION /////////////////////
    final float MAX_RUNWAY_DETECT_DISTANCE = 24000;
    /**
     * Angle limits in this view are in radians, so the 20 here must stay scaled by DEG_TO_RAD.
     */
    final float MAX_RUNWAY_DETECT_EGS = 20 * JalsaDex.DEG_TO_RAD;

    double rollout_prediction_point = 0;
    double no_flare_touchdown_point = 0;
    double touchdown_prediction_point = 0;
    String runway_id_previous = "";
    boolean descending = false;
    boolean inhibit_runway_prediction = true;
    boolean stall_position_recorded = false;

    String info_string = "";
    String wpt_string = "";
    final float wpt_text_1_x = 0;
    float wpt_text_1_y = 0;
    boolean runways_available = false;
    long runway_found_time = 0;
    boolean downwind_alert = false;
    boolean blank = false;
    final double MIN_HEIGHT_ROLAP = 250.0f;

    long on_ground_counter = 0;
    boolean on_ground = true;
    long vs_counter = 0;
    short projected_path_segments = 0;
    short previous_projected_path_segments = 0;

    boolean course_capture = false;
    boolean course_capture_previous = false;
    /**
     * 361 lies outside every 0–360 course, so this starting value cannot equal a real course.
     */
    float previous_course = 361.0f;

    Position highway = new Position(), highway_left = new Position(), highway_right = new Position();
    ScreenPosition lower_left_pixels = new ScreenPosition(), upper_left_pixels = new ScreenPosition(), lower_right_pixels = new ScreenPosition(), upper_right_pixels = new ScreenPosition();

// CFIT constants
    final double HITS_WIDTH2 = 75.0F;
    final double HITS_HEIGHT = 50.0F;
    final double HITS_INTERVAL = 1000.0F;
    final long MAX_HITS_BOXES = 4;

// Dimming data
    Rect screen_rect = new Rect();
    Paint dimming_layer_paint = new Paint();
    boolean hud_off = false;
    /**
     * Each entry is an ARGB color with only the alpha byte set, i.e. black at falling opacity:
     * 0xE0 (224/255, about 88%) down to 0x40 (64/255, about 25%). The last two entries are equal.
     */
    final int[] DIM_ALPHA = {0xE0000000,0xD8000000,0xD0000000,0xC8000000,0xB0000000,0x80000000,(int) 0x40000000,(int) 0x40000000};

    Position near_left_corner = new Position(), near_right_corner = new Position(), far_left_corner = new Position(), far_right_corner = new Position();
    ScreenPosition near_left_pixels = new ScreenPosition(), near_right_pixels = new ScreenPosition(), far_left_pixels = new ScreenPosition(), far_right_pixels = new ScreenPosition();
    Position near_left_adjusted_position = new Position(), near_right_adjusted_position = new Position();

    Path wind_vector_path = new Path();
    Paint wind_speed_paint = new Paint();

    int[] airspeed_digits = new int[24];

    /**
     * 0.08726646 is 5 × 0.01745329 and 0.34906584 is 20 × 0.01745329, so these limits use the same
     * radian scale as roll and pitch.
     */
    float fd_max_pitch_cmd = 0.08726646f;
    float fd_max_roll_cmd = 0.34906584f;
    double fd_pitch_pos = 0;
    double fd_roll_pos = 0;

    Paint black_line_paint = new Paint();

    Path vertical_speed_positive_arrow_path = new Path();
    Path vertical_speed_negative_arrow_path = new Path();

    Path airplane_symbol_path = new Path();

    Rect nav_clipping_box = new Rect();

    Path course_line_arrowhead = new Path();

    Path heading_selector_path = new Path();

    /**
     * Creates an AR View in a specific context with given attributes.
     *
     * @param context Base class context
     * @param attrs   Layout attributes
     */
    public ARView(Context context, AttributeSet attrs) {
        // Java runs field initializers after super() returns and before the rest of this body, so
        // the paints and paths declared further down already exist when initGraphics runs.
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
        // initGraphics must stay last so the paints, paths and data objects above are assigned
        // before it runs.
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
            // This body must stay identical to the two-argument constructor, or views inflated
            // with a style will start in a different state.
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
            // As in the other constructor, initGraphics must come after every assignment above it.
            initGraphics(context);
        }

    /**
     * Master paint data *
     */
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

    /**
     * Master path data *
     */
    Path heading_pointer_path = new Path();
    Path airspeed_clipping_path = new Path();
    Path altimeter_clipping_path = new Path();
    /**
     * The list is symmetric about level and has no 0 entry.
     */
    final int bank_angles[] = {-30, -20, -10, 10, 20, 30};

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
    float vs_box_above[] = new float[12];
    float vs_box_below[] = new float[12];
    Path chevronDown = new Path(), chevronUp = new Path();
    Path chevronRight = new Path();
    Path chevronLeft = new Path();
    float vs_marks[] = new float[8];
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

}
