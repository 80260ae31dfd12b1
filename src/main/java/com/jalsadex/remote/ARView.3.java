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
import android.os.Build;
import android.view.View;
import com.jalsadex.dulink.AHRSCompositeReceiver;
import com.jalsadex.dulink.NAVCompositeReceiver;
import com.jalsadex.dulink.StateReceiver;

/**
 * Draws the HUD and PFD symbology. initGraphics turns most sizes from angles into pixels through
 * pixels_per_radian, so they are fixed angles rather than fractions of the screen. A factor of
 * 0.01745329 is one degree in radians.
 */
public class ARView extends View
                    implements AHRSCompositeReceiver, NAVCompositeReceiver, StateReceiver
{
    /**
     * These fields are static, so every ARView shares them and the last instance to run
     * initGraphics sets them for all.
     */
    static int hud_line_color;
    static float roll_scale_size;
    static int wind_position_x;
    static int wind_position_y;
    static int wind_speed_text_baseline;
    static int wind_speed_text_size;
    static int wind_vector_center;
    static int wind_vector_length;
    static float pixels_per_radian;
    /**
     * Both values start equal to JalsaDex.PIXELS_PER_RADIAN when the class loads. The flight
     * path marker limits read the background value; the rest of the layout reads
     * pixels_per_radian.
     */
    static float pixels_per_radian_background = pixels_per_radian = (float) JalsaDex.PIXELS_PER_RADIAN;
    static final int heading_tic_height;
    static final int heading_tic_text_size;
    static double scale_angle_to_height_ratio;
    static int hud_line_width;         // width in pixels
    static int BG_LINE_WIDTH;

    double FPM_SCALE;
    float MAX_GRAPHICS_HEIGHT;
    float MAX_GRAPHICS_WIDTH;
    float MIN_GRAPHICS_HEIGHT;
    float MIN_GRAPHICS_WIDTH;
    float airplane_length;
    float airspeed_baseline;
    float airspeed_box_bottom;
    float airspeed_digit_height;
    float airspeed_digit_width;
    int airspeed_display_height;
    int airspeed_display_width;
    double airspeed_distortion_correction;
    float airspeed_label_baseline;
    float airspeed_text_hundreds_origin;
    float airspeed_text_ones_origin;
    float airspeed_text_origin;
    float airspeed_text_tens_origin;
    float alt_select_center_x;
    float alt_select_center_y;
    float alt_text_hundreds_origin;
    float alt_text_ones_origin;
    float alt_text_tens_origin;
    float alt_text_thousands_origin;
    float altimeter_baseline;
    short altimeter_display_height;
    short altimeter_display_width;
    double altimeter_distortion_correction;
    float attitude_ref_width;
    float bank_radius;
    float baroset_baseline;
    float baroset_center_x;
    float baroset_center_y;
    float course_line_length;          // length in pixels
    boolean distortion_correction_active;
    double fd_delta_max;
    double fd_end_pixel;
    double fd_indicator_spacing;
    float fd_max_pixels;
    float fd_pitch_scaling;
    short fd_radius;
    float fd_roll_scaling;
    short fpm_radius;
    short fpm_tic_pixels;
    short fpm_x_high_limit;
    short fpm_x_low_limit;
    short fpm_y_high_limit;
    short fpm_y_low_limit;
    float glideslope_text_end;
    float glideslope_text_height_2;
    float hdg_select_baseline;
    float hdg_select_center_x;
    float hdg_select_center_y;
    float hdg_select_value_baseline;
    float heading_label_size;
    float heading_size;
    float heading_text_baseline;
    float info_pos_x;
    float info_pos_y;
    int lat_dev_center_x;
    int lat_dev_full_scale;
    int lat_dev_pointer_height;
    int lat_dev_position_y;
    int lat_dev_space;
    int lat_dev_square;
    int lat_one_dot_pixels;
    float nav_box_height;
    float nav_box_height_normal;
    float nav_box_width;
    float nav_box_width_normal;
    float nav_dot_radius;
    int nav_mode_baseline;
    float navigation_x;
    float navigation_y;
    float pfd_status_baseline;
    float pfd_status_center_x;
    float pfd_status_center_y;
    float pitch_limit_text_height_2;
    float pitch_text_left_x;
    float pitch_text_right_x;
    float pitch_text_y;
    float pl_tic_height;
    float plil;
    float plir;
    float plol;
    float plor;
    float radius_pixels;
    double rollout_deaccel;
    float runway_length_pixel_2;
    float runway_length_pixels;
    float runway_remaining_baseline;
    float runway_text_baseline;
    float runway_width_2;
    float runway_x;
    float runway_y;
    float scale;
    int screen_height;
    int screen_width;
    int speed_select_baseline;
    float text_scale;
    double theata;
    double theata_airspeed;
    double theata_altimeter;
    long time_current;
    int vert_dev_center_y;
    int vert_dev_display_width;
    int vert_dev_full_scale;
    int vert_dev_pointer_width;
    int vert_dev_position_x;
    int vert_dev_space;
    int vert_dev_square;
    double vertical_speed_1000fpm_pixels;
    int vertical_speed_arrow_height;
    int vertical_speed_origin;
    int vs_tic_width;
    float warn_text_1_x;
    float warn_text_1_y;
    float warn_text_2_x;
    float warn_text_2_y;
    float wpt_text_2_y;
    Paint mode_text_paint = new Paint();
    Paint warn_text_paint = new Paint();
    Paint info_text_paint = new Paint();
    Paint wpt_text_paint = new Paint();
    Paint chevronPaint = new Paint();
    float wpt_text_1_y;
    Paint dimming_layer_paint;
    Path wind_vector_path;
    Paint wind_speed_paint;
    float fd_max_pitch_cmd;
    float fd_max_roll_cmd;
    Paint black_line_paint;
    Path vertical_speed_positive_arrow_path;
    Path vertical_speed_negative_arrow_path;
    Path airplane_symbol_path;
    Rect nav_clipping_box;
    Path course_line_arrowhead;
    boolean use_clip_paths;

    /**
     * Builds every paint, path and layout value used for drawing. Paint, Path and Rect fields with
     * no initializer here must already exist when this runs. Paths are only appended to and never
     * reset, so a second call adds a second copy of each shape.
     */
    protected void initGraphics(Context context)
    {
        loadTestData();
        time_current = System.currentTimeMillis();

        // scale and text_scale both hold the display density. Heading tic and attitude stroke
        // widths use scale.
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
        float hud_mp_scale = Math.min((float) 2.0, smaller_dimension / (float)270.0);

        // Any value other than 1 to 4 falls through to green.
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
        dimming_layer_paint.setAntiAlias(true);
        dimming_layer_paint.setStrokeWidth(hud_line_width);
        dimming_layer_paint.setStyle(Paint.Style.FILL);

        // deceleration needed to stop from stall speed within the landing roll
        double temp = JalsaDex.ias_stall_fps * JalsaDex.ias_stall_fps;
        // Uses v² / (2·d) for a constant deceleration that stops within landing_roll: 80 and 1600
        // give 6400 / 3200 = 2.0. A landing_roll of 0 gives Infinity, since double division does
        // not throw.
        rollout_deaccel = temp * 1. / 2. / (double)JalsaDex.landing_roll;

        int glideslope_text_size;
        int navigation_text_size;
        int pitch_limit_text_size;

        if (JalsaDex.hud_mode == JalsaDex.hud_mode_type.hud_mode_hudly)
        {
            // Compound assignment truncates back to int: 540 × 0.90 = 486 and 960 × 0.96 = 921.
            // Every later layout value, including the graphics limits, uses the reduced size.
            this.screen_height *= 0.90;
            this.screen_width *= 0.96;
            // Text sizes are angles. This one is about 0.96 degree, against 0.5625 degree outside
            // this mode; with pixels_per_radian at 1000 that is 16 against 9 pixels.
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

        // Drawing may reach 95% of the screen size past either edge, so x runs from −0.95·W to
        // 1.95·W.
        MIN_GRAPHICS_WIDTH = (float) this.screen_width * -.95f;
        MIN_GRAPHICS_HEIGHT = (float) this.screen_height * -.95f;
        MAX_GRAPHICS_WIDTH = (float) this.screen_width * 1.95f;
        MAX_GRAPHICS_HEIGHT = (float) this.screen_height * 1.95f;

        // The cast to long drops the fraction. A 540 px height gives 81, so fd_delta_max is 36.45
        // and fd_end_pixel is 621.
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

        info_pos_x = (float) this.screen_width * 0.75f;
        info_pos_y = navigation_text_size;

        mode_text_paint.setAntiAlias(true);
        mode_text_paint.setColor(Color.WHITE);

        mode_text_paint.setTextAlign(Paint.Align.LEFT);
        mode_text_paint.setTextSize(navigation_text_size);
        nav_mode_baseline = navigation_text_size;

        float airspeed_text_size;
        final float airspeed_dial_size = 34.0f;
        // A 540 px short side caps hud_mp_scale at 2.0, so density 2 gives 34 × 2 × 2 = 136 px. A
        // 405 px side gives a scale of 1.5.
        float hud_text_size = airspeed_dial_size * text_scale * hud_mp_scale;

        if (JalsaDex.hud_mode == JalsaDex.hud_mode_type.hud_mode_hudly)
        {
            airspeed_text_size = (float) (pixels_per_radian * 0.04450589558109641);
            // Only widths 1 to 19 are taken from settings. The background line keeps the 15:9
            // ratio after truncation: 6 gives 10, and 1 gives 1.
            if ((JalsaDex.hud_line_width > 0) && (JalsaDex.hud_line_width < 20))
            {
                hud_line_width = JalsaDex.hud_line_width;
                BG_LINE_WIDTH = (short)((int)(hud_line_width * 15. / 9.));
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

        // Labels never go below 18 pixels, however small the airspeed text gets.
        if (label_text_size < 18)
        {
            label_text_size = 18;
        }

        wind_vector_length = (int) (pixels_per_radian * 0.02094395086169243 );
        wind_speed_text_size = navigation_text_size;
        // The span holds the arrow plus one text line. Length 20 and text 14 give span 35 (35.4
        // truncated), center −7 and baseline 17, so the arrow sits above the speed text in a box
        // centred on the wind position.
        int wind_vector_span = (int)((double) wind_vector_length + (double) wind_speed_text_size * 1.1);
        wind_vector_center = (int)((double)(wind_vector_length - wind_vector_span)*0.5);
        wind_speed_text_baseline   = (int)((double) wind_vector_span * 0.5);
        double wind_vector_top = (double) wind_vector_span * -0.5;
        // The arrowhead is a triangle 0.2 lengths wide, tipped at the top of the span with its
        // base a quarter length down. The shaft then runs from that base to the full length.
        wind_vector_path.moveTo(0, (float) wind_vector_top);
        wind_vector_path.lineTo((float)(( double) wind_vector_length * -0.1), (float)(( double) wind_vector_length * 0.25 + wind_vector_top));
        wind_vector_path.lineTo(( float)(( double) wind_vector_length * 0.1), ( float)(wind_vector_top + ( double) wind_vector_length * 0.25));
        wind_vector_path.lineTo(0, (float) wind_vector_top);
        wind_vector_path.lineTo(( float)(( double) wind_vector_length * -0.1), ( float)(wind_vector_top + ( double) wind_vector_length * 0.25));
        wind_vector_path.moveTo(0, ( float)(wind_vector_top + ( double) wind_vector_length * 0.25));
        wind_vector_path.lineTo(0, ( float)(wind_vector_top + (double) wind_vector_length));
        wind_vector_path.close();
        // Inset by half the span, so the whole symbol stays on screen at the lower right.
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
        hud_dashed_line_paint.setPathEffect(new DashPathEffect(new float[] {20, 20}, 0));

        hud_accent_paint.setAntiAlias(true);
        hud_accent_paint.setColor(Color.WHITE);
        hud_accent_paint.setStyle(Paint.Style.STROKE);

        if (JalsaDex.hud_mode ==  JalsaDex.hud_mode_type.hud_mode_hudly)
        {
            // Accent lines are half the line width in this mode but never thinner than 1 pixel.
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
        if (JalsaDex.hud_mode == JalsaDex.hud_mode_type.hud_mode_hudly)
            pitch_limit_paint.setStrokeWidth(hud_line_width);
        else
            pitch_limit_paint.setStrokeWidth(hud_line_width * 2);

        pitch_limit_text_paint.setAntiAlias(true);
        pitch_limit_text_paint.setColor(Color.RED);
        pitch_limit_text_paint.setTextAlign(Paint.Align.CENTER);
        pitch_limit_text_paint.setTextSize(pitch_limit_text_size);
        // Half the text size, used to centre the limit text vertically on its mark.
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

        new Paint();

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

        // All digit layout is measured from "8" with the airspeed paint, so changing its text size
        // moves every airspeed position.
        airspeed_paint.getTextBounds("8", 0, 1, eights);

        // Integer division already floors the half height: an 8 that is 25 px tall gives a
        // baseline of 12.
        airspeed_baseline = (float)Math.floor(eights.height() / 2);
        airspeed_digit_height = (float)eights.height();
        airspeed_digit_width = (float)eights.width();

        short airspeed_y_plus = (short)Math.round((double)airspeed_baseline * 1.25);
        // The box reaches 1.25 baselines plus 2 px on each side of 0 and is 10% wider than "888".
        airspeed_rect.set(0, -airspeed_y_plus - 2, Math.round((double)airspeed_paint.measureText("888") * 1.1), airspeed_y_plus + 2); // some margin on the top and bottom

        // The paint is right aligned, so each origin is a right edge. Ones sit at 93% of the box
        // width, with tens and hundreds 1.1 and 2.2 digit widths to their left.
        airspeed_text_origin         = (float)Math.round((double)airspeed_rect.width() * 0.93);
        airspeed_text_ones_origin    = airspeed_text_origin;
        airspeed_text_tens_origin    = (float)((double)airspeed_text_origin - (double)airspeed_digit_width * 1.1);
        airspeed_text_hundreds_origin= (float)((double)airspeed_text_origin - (double)airspeed_digit_width * 2.2);

        Rect nnnn = new Rect();
        // Only the first character is measured, so the units string must hold at least one
        // character or getTextBounds throws.
        label_paint.getTextBounds(JalsaDex.system_velocity_units_string, 0, 1, nnnn);

        airspeed_label_baseline     = airspeed_y_plus + 4 + Math.round(nnnn.height());
        // 1.2 × 1.5, so 1.8 baselines.
        airspeed_box_bottom = (float)((airspeed_baseline * 1.2f) * 1.5);

        // The outline is a box 2.3 digit widths wide at ±1.2 baselines, then a taller window from
        // 2.3 to 3.7 digit widths reaching ±1.8 baselines. Its bounds give 3.7 digit widths by 3.6
        // baselines.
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

        // Half a box above mid-screen, raised a further 0.3 degree.
        speed_select_baseline       = (int)((double)(this.screen_height / 2 - airspeed_display_height / 2) - (double)pixels_per_radian * 0.005235987715423107);

        Rect ll = new Rect();
        airspeed_paint.getTextBounds("8", 0, 1, ll);

        altimeter_baseline = (float)Math.round((double)ll.height() * 0.5);
        ll.height();
        ll.width();
        airspeed_paint.getTextBounds("88", 0, 2, ll);
        float altimeter_two_digits_width = ll.width() * 1.1f;
        // The factor is −1/17 of the two-digit width, so the ones origin sits just left of 0.
        this.alt_text_ones_origin = (float)((double)altimeter_two_digits_width * -0.05882352941176471);
        airspeed_paint.getTextBounds("8", 0, 1, ll);
        float altimeter_digit_width_x10 = (float)(ll.width());
        float altimeter_horizontal_slant = (float)((double)altimeter_digit_width_x10 * 0.1);
        // Each higher digit steps left by one digit width plus a slant of 10% of that width. The
        // tens result is then scaled by 0.85.
        this.alt_text_tens_origin = (alt_text_ones_origin - altimeter_two_digits_width - altimeter_horizontal_slant) * 0.85f;
        this.alt_text_hundreds_origin = this.alt_text_tens_origin - altimeter_digit_width_x10 - altimeter_horizontal_slant;
        this.alt_text_thousands_origin = this.alt_text_hundreds_origin - altimeter_digit_width_x10 - altimeter_horizontal_slant;

        // left edge of the box, right of the pointed tip at 0,0
        float altimeter_left = (float)((double)altimeter_baseline * 0.5);
        // Starts half a baseline right of the tip and spans three slanted digits at ±1.2
        // baselines. A two-digit window then reaches ±1.8 baselines, and the outline closes back
        // through the point at 0,0.
        altimeter_clipping_path.moveTo(altimeter_left, -altimeter_baseline * 1.2f);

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
        // The casts to short truncate the bounds to whole pixels.
        altimeter_display_width = (short) tempRectF.width();
        altimeter_display_height = (short) tempRectF.height();

        // The setting is scaled by 0.2 and clamped to ±45 degrees: 50 gives 10 degrees, and 300
        // gives 45.
        theata = (JalsaDex.hud_distortion_correction * 20.0) / 100.0;
        if (theata > 45.0)
            theata = 45.0;
        if (theata < -45.0)
            theata = -45.0;

        // Correction applies only in the hudly and epson modes and only above 0.1 degree.
        // Otherwise radius_pixels is set to a large value and the altimeter offsets are zero.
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
            // The angle, in degrees, at the altimeter's inner edge on the arc: atan of its
            // distance from centre over the radius.
            theata_altimeter = Math.atan(((double)screen_width / 2.0 - (double)altimeter_display_width) / (double)radius_pixels) * 57.295780181884766;
            theata_airspeed = theata * ((double)screen_width/2.0 - (double)airspeed_display_width)/ (double)(screen_width / 2);
            // With W 960 and 10 degrees, the screen width is an arc of 2 × 0.1745 rad, so R ≈ 2750
            // px. The edge then sags R·(1 − cos 10°) ≈ 41.8 px, which becomes
            // airspeed_distortion_correction.
            altimeter_distortion_correction = (double)radius_pixels *( (double)1.0 - Math.cos( theata_altimeter * 0.01745329238474369 ));
            airspeed_distortion_correction = (double)radius_pixels *( (double)1.0 - Math.cos( theata * 0.01745329238474369));
            // The radius is made positive only after the corrections. Because cos is even, a
            // negative angle leaves both corrections negative.
            radius_pixels = Math.abs(radius_pixels);
            distortion_correction_active = true;
        }

        // 2.7 degrees per 1000 fpm. One lateral dot is half of this, and full scale is two dots.
        vertical_speed_1000fpm_pixels = pixels_per_radian * 0.047123889438807964;
        vertical_speed_origin = 0;
        // The arrow half-size is 0.4 degree times scale_angle_to_height_ratio. The VS tic width
        // uses the same value.
        int arrow_size = (int)(scale_angle_to_height_ratio * 0.4 * 0.01745329238474369 * pixels_per_radian);
        // This arrow points toward negative y, which is up on the canvas.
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
        new Path();

        // Half the screen height, less the airspeed box's lower half and half a degree. The box is
        // square, so width equals height.
        nav_box_height_normal = (float) (this.screen_height / 2 - airspeed_box_bottom - pixels_per_radian * 0.008726646192371845);  // 1/2 degree
        nav_box_height = nav_box_height_normal;
        nav_box_width_normal = nav_box_height_normal;
        nav_box_width = nav_box_height_normal;
        nav_dot_radius = (float) (pixels_per_radian * 0.001745329238474369); // 0.1 degree
        navigation_x = (float) ((double)nav_box_width_normal * 0.5);
        navigation_y = (float) ((double)this.screen_height - (double)nav_box_width_normal * 0.4);
        course_line_length = nav_box_height;

        // Centred on 0,0, extending half the box size each way.
        nav_clipping_box.set((int)(-(double)nav_box_width_normal * 0.5), (int)(-(double)nav_box_height_normal * 0.5), (int)((double)nav_box_width_normal * 0.5), (int)((double)nav_box_height_normal * 0.5));

        // main aircraft
        airplane_length = (float) (pixels_per_radian * 0.011344640050083399 );   // 0.65 degrees
        // Canvas y grows downward, so the wings sit a quarter length above centre and the tail
        // 0.35 below.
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

        // The tip is 45% of the course line above centre, with legs 0.25 degree back and to each
        // side.
        course_line_arrowhead.moveTo(-0.004363323f * pixels_per_radian, course_line_length * -0.45f + 0.004363323f * pixels_per_radian);
        course_line_arrowhead.lineTo(0, course_line_length * -0.45f);
        course_line_arrowhead.lineTo(0.004363323f * pixels_per_radian, course_line_length * -0.45f + 0.004363323f * pixels_per_radian);

        // heading selector
        float temp_width = (float) ((double)nav_box_width * 0.05);
        float temp_height = (float) ((double)temp_width * 0.5);

        // A rectangle 10% of the nav box wide and 2.5% tall, hanging below y = 0.
        heading_selector_path.moveTo(-temp_width, 0);
        heading_selector_path.lineTo(temp_width, 0);
        heading_selector_path.lineTo(temp_width, temp_height);
        heading_selector_path.lineTo(-temp_width, temp_height);
        heading_selector_path.close();

        Rect hdg_select_bounds = new Rect();
        hdg_select_paint.getTextBounds("1234", 0, 4, hdg_select_bounds);

        hdg_select_center_x               = (float) ((double)nav_box_width * 0.5 + (double)Math.round((double)hdg_select_bounds.width() * 0.5));
        hdg_select_center_y               = (float) ((double)nav_box_height * 0.5) + Math.round((double)hdg_select_bounds.height() * 0.5);
        hdg_select_rect.set((float)(-(double)hdg_select_bounds.width() * 0.5), (float)(-(double)hdg_select_bounds.height() * 0.5), (float)((double)hdg_select_bounds.width() * 0.5), (float)(-(double)hdg_select_bounds.height() * 0.5));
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
        // The pointer is a trapezoid 1.5 squares wide at the index and 3.5 at its base, 4.5
        // squares long.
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
        // Counted up from the screen bottom: two squares, the pointer and 0.1 degree of spacing.
        lat_dev_position_y = (int) ((double)this.screen_height - (double)lat_dev_square * 2.0 - (double)lat_dev_pointer_height - (double)lat_dev_space);
        lat_dev_full_scale = lat_one_dot_pixels * 2;

        vert_dev_square = (int) (pixels_per_radian * 0.0021816615480929613); // 0.125 degree square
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
        // Counted in from the right edge: the altimeter, one line width, one square, the VS tics
        // and the spacing.
        vert_dev_position_x = this.screen_width - altimeter_display_width - hud_line_width - vert_dev_square - vs_tic_width - vert_dev_space;
        vert_dev_full_scale = lat_one_dot_pixels * 2;
        vert_dev_display_width = (int) ((double)vert_dev_square * 2.0 + (double)vert_dev_pointer_width + (double)vert_dev_space);

        runway_paint = hud_accent_paint;

        runway_fill_paint.setAntiAlias(true);
        runway_fill_paint.setColor(Color.GREEN);
        runway_fill_paint.setStyle(Paint.Style.FILL);
        runway_fill_paint.setStrokeWidth(hud_line_width);

        runway_length_pixels        = (float)((double)screen_height * 0.40);
        runway_length_pixel_2       = runway_length_pixels / 2.0f;
        // The half width is 1/160 of the screen width, e.g. 6 px at 960.
        runway_width_2       = (float) ((double)this.screen_width * 0.0062499999999999995);
        // Integer division before widening to float: 1000 / 4 = 250.
        runway_x         = (screen_width / 4);
        runway_y         = screen_height / 3.5f;
        runway_text_baseline = (float)((double)runway_length_pixel_2 + (double)screen_height * 0.05);
        // Remaining-runway text sits 0.45 degree above the runway's top end.
        runway_remaining_baseline = (float)-((double)runway_length_pixel_2 + pixels_per_radian *0.00785398157313466);

        runway_remaining_text_paint.setAntiAlias(true);
        runway_remaining_text_paint.setColor(Color.WHITE);

        runway_remaining_text_paint.setTextAlign(Paint.Align.LEFT);
        runway_remaining_text_paint.setTextSize((float)((double)heading_tic_text_size * 2.5));

        // flight path marker size in pixels
        fpm_radius = (short) (FPM_SCALE * 0.405 * 0.01745329238474369 * pixels_per_radian);
        // The director circle is 1.1 line widths smaller than the marker so it nests inside. A
        // radius of 20 and width of 9 give 10.
        fd_radius  = (short) ((float)(fpm_radius - (float)hud_line_width * 1.1f));
        fpm_tic_pixels = fpm_radius;

        // In this mode the marker clears the airspeed box by two radii, and the right limit
        // mirrors the left.
        if (JalsaDex.hud_mode ==  JalsaDex.hud_mode_type.hud_mode_hudly)
        {
            fpm_x_low_limit = (short)((float)airspeed_display_width  + (float)2.0 * (float)fpm_radius);
            fpm_x_high_limit = (short)(this.screen_width - fpm_x_low_limit);
            fpm_y_low_limit = (short)(FPM_SCALE * 0.81 * 0.01745329238474369 * pixels_per_radian_background);
            fpm_y_high_limit = (short)(this.screen_height - fpm_y_low_limit);
        }
        else
        {
            // Otherwise the limits are 5 degrees from the left, 1 degree from the top and 2.5
            // degrees from the bottom. On the right the marker clears the deviation scale,
            // altimeter and VS tics.
            fpm_x_low_limit = (short)(pixels_per_radian_background * 0.08726646192371845);
            fpm_x_high_limit = (short)(this.screen_width - vert_dev_display_width - altimeter_display_width - vs_tic_width - fpm_radius * 2);
            fpm_y_low_limit = (short)(pixels_per_radian_background * 0.01745329238474369);
            fpm_y_high_limit = (short)(this.screen_height - pixels_per_radian * 0.043633230961859226);
        }

        // fd
        fd_max_pixels = (float)(FPM_SCALE * 0.5 * 0.01745329238474369 * pixels_per_radian);  // full scale deflection
        // Pixels per unit of director command. A zero max command gives Infinity, since float
        // division does not throw.
        fd_pitch_scaling = fd_max_pixels / fd_max_pitch_cmd;
        fd_roll_scaling = fd_max_pixels / fd_max_roll_cmd;

        bank_radius = (roll_scale_size = (float)(pixels_per_radian * 0.005235987715423107)) + 3.0f; // 0.3 degrees
        heading_text_paint.setAntiAlias(true);
        heading_text_paint.setColor(hud_line_color);
        heading_text_paint.setTextAlign(Paint.Align.CENTER);

        heading_text_paint.setTextSize(((float)((double)airspeed_text_size * 0.55)));

        heading_pointer_fill.setAntiAlias(true);
        heading_pointer_fill.setColor(Color.WHITE);
        heading_pointer_fill.setStyle(Paint.Style.FILL);

        Rect heading_bounds = new Rect();
        // End index 1 measures only "3", so the heading box is sized from one digit, about 3.9
        // digit widths wide.
        heading_text_paint.getTextBounds("360", 0, 1, heading_bounds);

        sky_pointer_path.moveTo(0, roll_scale_size * 0.75f);
        sky_pointer_path.lineTo((float)((double)roll_scale_size * -0.5), (float)((double)roll_scale_size * 1.75));
        sky_pointer_path.lineTo((float)((double)roll_scale_size * 0.5), (float)((double)roll_scale_size * 1.75));
        sky_pointer_path.close();

        slip_indicator_path.moveTo(roll_scale_size*-0.5f, (float)((double)roll_scale_size * 1.75));
        slip_indicator_path.lineTo((float)((double)roll_scale_size * 0.5), (float)((double)roll_scale_size * 1.75));
        slip_indicator_path.lineTo((float)((double)roll_scale_size * 1.0), (float)((double)roll_scale_size * 2.85));
        slip_indicator_path.lineTo((float)((double)roll_scale_size * -1.0), (float)((double)roll_scale_size * 2.85));
        slip_indicator_path.close();

        // Half base and height are equal, 1.5% of the screen width times movingFDSize: 14.4 px at
        // 960 with a size of 1.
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

        heading_text_baseline = (float)((double)roll_scale_size * 2.85 + (double)heading_bounds.height() * 1.6);

        int heading_bg_half_height = (int)((double)heading_bounds.height() * 0.65);
        int heading_bg_half_width = (int)((double)heading_bounds.width() * 1.9500000000000002);
        heading_bg_rect.set(-heading_bg_half_width, (int)((double)(heading_text_baseline - heading_bg_half_height) - (double)heading_bounds.height() * 0.5), heading_bg_half_width, (int)((double)(heading_text_baseline + heading_bg_half_height) - (double)heading_bounds.height() * 0.5));

        warn_text_1_x = (float)this.screen_width / 2.0f;
        warn_text_2_x = (float)this.screen_width / 2.0f;
        // The gap between the heading text and mid-screen, less two text lines, is split into
        // thirds to place the two warning lines.
        float warn_spacing = (((float)this.screen_height / 2.0f) - heading_text_baseline - navigation_text_size * 2.0f) / 3.0f;
        warn_text_1_y = navigation_text_size + heading_text_baseline + 1.25f * warn_spacing;
        warn_text_2_y = heading_text_baseline + navigation_text_size * 2.0f + warn_spacing * 1.5f;

        // this is the 0,0
        bank_angle_ref_path.moveTo(0,0);
        bank_angle_ref_path.lineTo((float)((double)roll_scale_size * -0.5), -roll_scale_size);
        bank_angle_ref_path.lineTo((float)((double)roll_scale_size * 0.5), -roll_scale_size);
        bank_angle_ref_path.close();

        bank_zero_path.moveTo(0,0);
        bank_zero_path.lineTo(6.0f*this.scale, this.scale*-12.0f);
        bank_zero_path.lineTo(-6.0f*this.scale, this.scale*-12.0f);
        bank_zero_path.close();

        bank_angle_path.moveTo(0,0);
        bank_angle_path.lineTo(0, (float)((double)(-roll_scale_size) * 1.5));

        // attitude reference symbol is 3 degrees wide
        attitude_ref_width = (float) ((double)(JalsaDex.DEG_TO_RAD * 3.0f) * (double)JalsaDex.PIXELS_PER_RADIAN);
        final float attitude_ref_height = hud_line_width * 3.0f;
        final float attitude_ref_halfwidth = attitude_ref_width * 0.5f;
        final float attitude_ref_inner = 0.1f * attitude_ref_width;
        final float attitude_ref_halfheight = attitude_ref_height * 0.5f;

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

        double pitch_step_size;
        if (JalsaDex.hud_mode ==  JalsaDex.hud_mode_type.hud_mode_hudly)
        {
            pitch_step_size =  3.5;
        }
        else
        {
            pitch_step_size =  2.7;
        }

        // Ladder lines run from half a step to a full step either side of centre. With step 2.7
        // and pixels_per_radian 1000, plil ≈ −23.6 and plol ≈ −47.1.
        plil = (float)(pixels_per_radian * (-0.5 * pitch_step_size * 0.01745329238474369));
        plol = (float)(pixels_per_radian * (-pitch_step_size * 0.01745329238474369));
        plir = (float)(pixels_per_radian * (pitch_step_size * 0.5 * 0.01745329238474369));
        plor = (float)pitch_step_size * 0.017453292f * pixels_per_radian;
        pl_tic_height = hud_line_paint.getStrokeWidth() * 4.0f;
        // End ticks run toward +heading_tic_height on positive-pitch lines; pitch_down_10_path
        // turns them toward −heading_tic_height.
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
        // Three dashes of 1/8 step with 1/16 step gaps cover 1.0 to 0.5 step: 1 to 0.875, 0.8125
        // to 0.6875, and 0.625 to 0.5.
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

        // Five such dashes each side, from 1.375 steps in to half a step.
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

        // 22.5 / 16 = 1.40625 steps, just outside the outer dash at 1.375. The right-aligned
        // glideslope text ends here.
        glideslope_text_end = (float)(-pitch_step_size * 22.5 / 16.0 * 0.01745329238474369 * pixels_per_radian);

        // Pitch numbers sit 1.06 steps out, just past the line ends. pitch_text_y is half the text
        // size, so the numbers centre on the line.
        pitch_text_left_x = (float)(-1.06 * pitch_step_size * 0.01745329238474369 * pixels_per_radian);
        pitch_text_right_x = (float)(pitch_step_size * 1.06 * 0.01745329238474369 * pixels_per_radian);
        pitch_text_y   = pitch_text_size / 2.0f;

        Rect jjjj = new Rect();
        baroset_paint.getTextBounds("88.88", 0, 5, jjjj);

        // Integer division halves the width, so the readout's right edge meets the screen's right
        // edge.
        baroset_center_x = this.screen_width - jjjj.width()/2;
        // Below mid-screen by half the altimeter height plus 0.85 text heights.
        baroset_center_y = (float)((double)this.screen_height * 0.5 + (double)altimeter_display_height * 0.5 + (double)jjjj.height() * 0.85);
        baroset_rect.set((float) ((double)-jjjj.width() * 0.5), (float)((double)-jjjj.height() * 0.5), (float)((double)jjjj.width() * 0.5), (float)((double)jjjj.height() * 0.5));
        baroset_baseline = (float)((double)jjjj.height() * 0.5);

        Rect alt_select_bounds = new Rect();
        alt_select_paint.getTextBounds("18888", 0, 5, alt_select_bounds);
        // The box is 15% wider and 50% taller than "18888". The second waypoint line sits 1.2 line
        // heights below the first.
        alt_select_center_x = (float)Math.round((double)alt_select_bounds.width() * 1.15 / 2.0);
        alt_select_center_y = (float)Math.round((double)alt_select_bounds.height() * 1.5 / 2.0);
        alt_select_rect.set(-alt_select_center_x, -alt_select_center_y, alt_select_center_x, alt_select_center_y);

        wpt_text_1_y = (float)alt_select_bounds.height();
        wpt_text_2_y = (float)((double)alt_select_bounds.height() + (double)alt_select_bounds.height() * 1.2);   // second line

        Rect pfd_status_bounds = new Rect();
        pfd_status_paint.getTextBounds("SIMULATION", 0, 10, pfd_status_bounds);
        pfd_status_center_x = (float)((double)pfd_status_bounds.width() * 1.15 / 2.0);
        pfd_status_center_y = (float)Math.round((double)pfd_status_bounds.height() * 1.5 / 2.0);
        pfd_status_rect.set(-pfd_status_center_x, -pfd_status_center_y, pfd_status_center_x, pfd_status_center_y);
        pfd_status_baseline = (float)(pfd_status_bounds.height() / 2);
    }

    /**
     * Rounds to the nearest multiple of ten, with halves going up: 23 → 20, 25 → 30, −23 → −20,
     * −25 → −20, −26 → −30.
     */
    private static int round10(int v)
    {
        // Round to the nearest multiple of ten
        v += 5;
        int r = v % 10;
        // Java's % keeps the dividend's sign, so a negative remainder moves v down to the next
        // lower multiple instead.
        if (r >= 0)
            v -= r;
        else
            v = v + -10 - r;
        return v;
    }

    /**
     * Applies a clip path when clipping is on. If the canvas refuses it, drawing goes on
     * unclipped.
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
                // Hardware-accelerated canvases before API 18 do not support clipPath, and
                // setLayerType exists from API 11. Only that range switches this view to a
                // software layer.
                if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 18)
                {
                    this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // Retried on the same canvas. If it fails again, clipping stays off for this view
                // until use_clip_paths is set again.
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
}
