package com.jalsadex.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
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

public class EISView extends View implements AHRSCompositeReceiver, NAVCompositeReceiver, StateReceiver {

	/**
	 * Stroke widths in pixels: thin HUD lines, the wider black underlay drawn beneath the flight
	 * path marker tics for contrast, and the medium stroke used by the dial and the pitch limit
	 * symbol.
	 */
	static final int HUD_LINE_WIDTH = 3;
	static final int BG_LINE_WIDTH = 9;
	static final int MED_LINE_WIDTH = 6;
	static final int invalid_attitude_color = Color.BLACK;
	static final int heading_tic_text_size = 25;  // pixels
	static final int heading_tic_height = 17;  // pixels
	static final float fps_to_knots = 0.5924838F;
	static final float deg_to_rad = (float)Math.PI / 180F;
	static final float rad_to_deg = 180F / (float)Math.PI;
	/**
	 * Radius of the engine dial and height of the bar graph columns, in pixels; the dial pointer
	 * length and every bar position in initGraphics and onDraw are derived from these two values.
	 */
	static int dial_size_pixels = 75;
	static int bar_graph_size_pixels = 150;
	Path dial_pointer_path = new Path();
	Path bar_graph_shadow = new Path();
	Paint mode_text_paint = new Paint();
	/**
	 * Wind values are static, so every EISView instance shares the last computed wind speed,
	 * direction and label text.
	 */
	static float wind_speed;
	static float wind_direction;
	Path wind_vector_path = new Path();
	static String wind_speed_text;
	Paint wind_speed_paint = new Paint();
	static int wind_speed_text_baseline;
	static int wind_speed_text_size;
	/**
	 * wind_vector_center is the vertical midpoint of the arrow relative to the wind display's
	 * origin and is the pivot for rotating it; wind_position_x and wind_position_y anchor the
	 * display near the bottom-right corner of the screen.
	 */
	static int wind_vector_center;
	static int wind_vector_length;
	static int wind_position_x;
	static int wind_position_y;
	/**
	 * Scratch array of base-10 digits, least significant first. onDraw fills it with the airspeed
	 * and then reuses it for the altitude in the same frame, so its contents at any point belong
	 * to whichever readout was split last.
	 */
	int[] airspeed_digits = new int[24];
	/**
	 * Flight director command limits in radians (5° pitch, 10° roll); initGraphics divides
	 * fd_max_pixels by these, so a command error of exactly that size moves the cue its full
	 * travel of about 23 pixels.
	 */
	float fd_max_pitch_cmd = 5.0F * deg_to_rad;
	float fd_max_roll_cmd = 10.0F * deg_to_rad;
	Paint black_line_paint = new Paint();
	Path vertical_speed_positive_arrow_path = new Path();
	Path vertical_speed_negative_arrow_path = new Path();
	Path airplane_symbol_path = new Path();
	Rect nav_clipping_box = new Rect();
	Path course_line_arrowhead = new Path();
	Path heading_selector_path = new Path();
	// Runway end pairs (latitude, longitude) in radians
	static final float[] runway_ends = {
		0.7672324F, -1.508192F,
		0.7674F, -1.5081851F,
		0.59801525F, -2.0396914F,
		0.5980166F, -2.0393536F,
		0.74689037F, -1.5038813F,
		0.74698275F, -1.5037321F,
		0.7459766F, -1.5030569F,
		0.74602795F, -1.5026733F,
		0.76769686F, -1.5456012F,
		0.7673138F, -1.5456063F,
		0.7677989F, -1.5458753F,
		0.7677961F, -1.5454656F,
		0.79797035F, -1.492703F,
		0.79797375F, -1.4925314F,
		0.74945813F, -1.4976766F,
		0.7493162F, -1.4975092F
	};
	/**
	 * Count of four-float groups the runway search in onDraw walks; each group is two ends, each
	 * end a latitude then a longitude. The search reads indices 0 through 4 × number_runways - 1,
	 * so this count must not exceed runway_ends.length / 4.
	 */
	static int number_runways = 7;
	static final int ground_color = Color.rgb(128, 128, 0);
	Paint eng_line_paint = new Paint();
	Paint dial_line_white_paint = new Paint();
	Paint dial_line_red_paint = new Paint();
	Paint dial_value_paint = new Paint();
	Paint dial_name_paint = new Paint();
	Paint dial_pointer_paint = new Paint();
	Paint bar_graph_outline_paint = new Paint();
	Paint bar_graph_bar_paint = new Paint();
	Paint bar_graph_redline_paint = new Paint();
	Paint bar_graph_highlight_paint = new Paint();
	Paint bar_graph_shadow_paint = new Paint();
	Paint sky_paint = new Paint();
	Paint hud_line_paint = new Paint();
	Paint pitch_limit_paint = new Paint();
	Paint pitch_limit_text_paint = new Paint();
	Paint hud_line_fill_paint = new Paint();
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
	int airspeed_display_height;
	Path airspeed_clipping_path = new Path();
	Path altimeter_clipping_path = new Path();
	RectF heading_rect = new RectF();
	/**
	 * Bank scale tic positions in degrees either side of level; onDraw rotates one tic shape about
	 * the screen center to each of them.
	 */
	final int[] bank_angles = {-30, -20, -10, 10, 20, 30};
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
	float glideslope_text_end;
	float pitch_text_left_x;
	float pitch_text_right_x;
	float pitch_text_y;
	Paint hud_dashed_line_paint = new Paint();
	float[] vs_box_above = new float[12];
	float[] vs_box_below = new float[12];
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
	Path runway_path = new Path();
	Rect lat_dev_rect = new Rect();
	Rect lat_dev_index_rect = new Rect();
	Paint deviation_paint = new Paint();
	Paint deviation_text_paint = new Paint();
	Path lat_dev_pointer_path = new Path();
	int lat_dev_space;
	int lat_dev_center_x;
	int lat_dev_position_y;
	int lat_dev_square;
	int lat_dev_pointer_height;
	Rect vert_dev_rect = new Rect();
	Rect vert_dev_index_rect = new Rect();
	Path vert_dev_pointer_path = new Path();
	int vert_dev_space;
	int vert_dev_center_y;
	int vert_dev_position_x;
	int vert_dev_square;
	int vert_dev_pointer_width;
	int vert_dev_full_scale;
	int vert_dev_display_width;

	boolean toast_displayed = false;
	/**
	 * Default empty data objects give onDraw something to read before the first packet; the
	 * receiver callbacks replace these references instead of writing into the objects.
	 */
	AHRSCompositeData data = new AHRSCompositeData();
	NAVCompositeData nav_data = new NAVCompositeData();
	StateData state = new StateData();
	/**
	 * Angular screen scale: 2652 pixels per radian, about 46.29 pixels per degree. Ten degrees is
	 * 462.86 pixels and five degrees 231.43, the literals used for the heading tics in onDraw.
	 */
	static final int pixels_per_radian = 2652;
	float navigation_x;
	float navigation_y;
	/**
	 * Width factor for HUD symbols: sizes given in degrees are multiplied by this before
	 * conversion to pixels, so the pitch ladder half width is 0.54 × 5° = 2.7°, about 125 pixels.
	 * Vertical pitch spacing does not use it.
	 */
	static double scaling = 0.5399999999999999;
	float cdi_scale;
	float airplane_length;
	float course_line_length;
	/**
	 * pfd_valid gates the horizon, airspeed and altitude readouts; link_valid selects the
	 * link-lost banner. Both are written by the AHRS callback, by checkTimeouts, and by
	 * loadTestData in preview or simulation mode.
	 */
	boolean pfd_valid;
	boolean link_valid;
	int speed_select_baseline;
	boolean selected_approach_ias_valid;
	/**
	 * Horizon offset in pixels for the current pitch. It is set only while pfd_valid is true and
	 * is read again by the flight path marker, so when the horizon is not drawn the marker uses
	 * the value from the last frame that drew it.
	 */
	float pitch_pixels;
	short fpm_radius;
	short fd_radius;
	short fpm_tic_pixels;
	float fd_pitch_scaling;
	float fd_roll_scaling;
	short fpm_x_low_limit;
	short fpm_x_high_limit;
	short fpm_y_low_limit;
	short fpm_y_high_limit;
	float fd_max_pixels;
	/**
	 * Base size of the sky pointer, slip indicator and bank marks, about 13.9 pixels; bank_radius
	 * places these symbols 3 pixels lower, measured from the top of the view.
	 */
	static float roll_scale_size;
	float bank_radius;
	/**
	 * Set by each AHRS packet and cleared by checkTimeouts, so it records whether any packet
	 * arrived between two checks.
	 */
	boolean ahrs_data_received;
	float heading_text_baseline;
	double energy_speed;
	double energy_speed_sqrt;
	float heading_size;
	float heading_label_size;
	float heading_label_baseline;
	float heading_tape_baseline;
	float heading_tick_height;
	float heading_tape_height;
	float heading_baseline;
	float heading_tick_scale;
	float altimeter_min_width;
	float altimeter_baseline;
	short heading_rect_height;
	short altimeter_display_width;
	short altimeter_display_height;
	short altimeter_small_digit_height;
	/**
	 * Low-pass filter state for heading, kept as north and east unit-vector components so that
	 * averaging does not jump at the ±180° seam; onDraw shows a worked case.
	 */
	static double filtered_north_heading;
	static double filtered_east_heading;
	static float ar_heading;
	static float angle_of_attack;
	static final float simulated_wind_direction = 15469.86F;
	static final float simulated_wind_speed = 0.0F;
	/**
	 * Filtered drift and climb angles in radians, which shift the flight path marker sideways and
	 * vertically; being static, they persist across frames and across instances.
	 */
	static double filtered_drift_angle;
	static double filtered_climb_angle;
	int vertical_speed;
	int vertical_speed_origin;
	int vertical_speed_arrow_height;
	int vs_tic_width;
	float vs_width;
	/**
	 * Pixels for 1000 ft/min on the vertical speed scale, about 125; one lateral deviation dot is
	 * half of this value.
	 */
	double vertical_speed_1000fpm_pixels;
	float airspeed_baseline;
	float airspeed_box_bottom;
	float airspeed_digit_height;
	float airspeed_digit_width;
	float airspeed_label_baseline;
	float airspeed_text_origin;
	float airspeed_text_ones_origin;
	float airspeed_text_tens_origin;
	float airspeed_text_hundreds_origin;
	/**
	 * Shared rolling-drum offset in digit rows, overwritten by the airspeed step and then by the
	 * altitude step; both steps also set it to zero partway through drawing so that higher digits
	 * stop rolling.
	 */
	float drum_position;
	/**
	 * Rounds to the nearest multiple of ten, halves upward: add 5, then drop the remainder. Java's
	 * % keeps the sign of the dividend, so a negative remainder needs 10 more subtracted.
	 * Examples: 23 → 28 → 20; 25 → 30; -23 → -18, remainder -8, so -18 + 8 - 10 = -20; -25 → -20,
	 * remainder 0, stays -20.
	 */
	private static int round10(int x)
	{
		x=x+5;
		if((x %10)>=0)
			x=x-(x %10);
		else
			x=x-(x %10)-10;
		return x;
	}

	float alt_text_ones_origin;
	float alt_text_tens_origin;
	float alt_text_hundreds_origin;
	float alt_text_thousands_origin;
	float alt_select_center_x;
	float alt_select_center_y;
	float alt_select_baseline;
	float heading_text_origin;
	float baroset_center_x;
	float baroset_center_y;
	float baroset_baseline;
	int nav_mode_baseline;
	float vs_text_above_baseline;
	float vs_text_below_baseline;
	float vertical_deviation;
	float pitch_limit_text_height_2;
	float glideslope_text_height_2;
	float runway_length;
	float runway_length_2;
	float runway_width_2;
	float alt_select_min_width;
	float nav_box_height;
	float nav_box_width;
	float nav_dot_radius;
	int lat_one_dot_pixels;
	int lat_dev_full_scale;
	float runway_x;
	float runway_y;
	float runway_text_baseline;
	float runway_remaining_baseline;
	float scale;
	float text_scale;
	float hdg_select_baseline;
	float hdg_select_value_baseline;
	float hdg_select_center_x;
	float hdg_select_center_y;
	float pfd_status_baseline;
	float pfd_status_center_x;
	float pfd_status_center_y;

	/**
	 * Each constructor lets View handle the attributes and then builds all paints and geometry
	 * through initGraphics, so a view inflated from XML, created in code or shown in a layout
	 * preview is set up the same way.
	 */
	public EISView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initGraphics(context);
	}
	public EISView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGraphics(context);
	}

	public EISView(Context context)
	{
		super(context);
		initGraphics(context);
	}

	/**
	 * Fills the data objects from JalsaDex's simulated values so the display can run without a
	 * link. Degrees are converted with the radian factor, and airspeed is divided by the velocity
	 * unit factor because onDraw multiplies by that factor again when filtering, giving back the
	 * simulated value. Both validity flags are forced true, so the link-lost banner cannot appear
	 * on a frame that runs this first.
	 */
	private void loadTestData()
	{
		data.hrpd_flags = 192;
		data.roll = (float)(JalsaDex.simulated_roll * 0.01745329238474369);
		data.pitch = (float)(JalsaDex.simulated_pitch * 0.01745329238474369);
		data.yaw = 0.0F;
		data.pressure_altitude = (int) JalsaDex.sim_baro_altitude;
		data.airspeed = (float)(JalsaDex.sim_indicated_airspeed / JalsaDex.system_fps_to_velocity_units);
		data.lrpd_flags = 1048577;
		data.yaw_status_flags = 3;
		data.altitude_rate = 1500;
		state.selected_altitude = 9500;
		state.selected_heading = 35 * deg_to_rad;
		pfd_valid = true;
		link_valid = true;
	}

	protected void initGraphics(Context context) {

		// Seeds the display with test values before any packet arrives, and clears JalsaDex's
		// first-screen flag.
		loadTestData();
		JalsaDex.first_screen_drawn = false;

		// Layout below uses the whole display's size from DisplayMetrics, whereas onDraw centers
		// on the view's own getWidth and getHeight; positions computed here match onDraw's centers
		// only while the view is as large as the display.
		scale = context.getResources().getDisplayMetrics().density;
		int screen_width = context.getResources().getDisplayMetrics().widthPixels;
		int screen_height = context.getResources().getDisplayMetrics().heightPixels;

		// A reported height of 492 pixels is replaced by 540 for all layout in this method.
		if (screen_height == 492) screen_height = 540;

		text_scale = context.getResources().getDisplayMetrics().density;

		eng_line_paint.setAntiAlias(true);
		eng_line_paint.setColor(Color.GREEN);
		eng_line_paint.setStyle(Style.STROKE);
		eng_line_paint.setStrokeWidth(MED_LINE_WIDTH);

		dial_line_white_paint.setAntiAlias(true);
		dial_line_white_paint.setColor(Color.WHITE);
		dial_line_white_paint.setStyle(Style.STROKE);
		dial_line_white_paint.setStrokeWidth(MED_LINE_WIDTH);

		dial_line_red_paint.setAntiAlias(true);
		dial_line_red_paint.setColor(Color.RED);
		dial_line_red_paint.setStyle(Style.STROKE);
		dial_line_red_paint.setStrokeWidth(MED_LINE_WIDTH);

		dial_pointer_paint.setAntiAlias(true);
		dial_pointer_paint.setColor(Color.WHITE);
		dial_pointer_paint.setStyle(Style.STROKE);
		dial_pointer_paint.setStrokeWidth(4);

		dial_value_paint.setAntiAlias(true);
		dial_value_paint.setColor(Color.WHITE);
		dial_value_paint.setTextAlign(Align.RIGHT);
		float rpm_text_size = 39;  // pixels;
		dial_value_paint.setTextSize(rpm_text_size);
		
		dial_name_paint.setAntiAlias(true);
		dial_name_paint.setColor(Color.BLUE);
		dial_name_paint.setTextAlign(Align.CENTER);
		dial_name_paint.setTextSize(29);

		// Pointer length stays inside the white rim: 75 minus the 6-pixel rim stroke minus half of
		// the 4-pixel pointer stroke gives 67 pixels.
		int dial_line_length = (int)(dial_size_pixels - dial_line_white_paint.getStrokeWidth() - 0.5 * dial_pointer_paint.getStrokeWidth());
		// Pointer lies along +x: a shaft out to 0.75 of its length (about 50 pixels), then a
		// closed arrowhead from ±0.1 of the length at that point to the tip at 67 pixels. onDraw
		// rotates it into place.
		dial_pointer_path.moveTo(0F, 0F);
		dial_pointer_path.lineTo((float)(0.75 * dial_line_length), 0F);
		dial_pointer_path.moveTo((float)(0.75 * dial_line_length), (float)(0.1 * dial_line_length));
		dial_pointer_path.lineTo((float)(0.75 * dial_line_length), (float)(-0.1 * dial_line_length));
		dial_pointer_path.lineTo(dial_line_length, 0F);
		dial_pointer_path.lineTo((float)(0.75 * dial_line_length), (float)(0.1 * dial_line_length));

		bar_graph_outline_paint.setColor(Color.WHITE);
		bar_graph_outline_paint.setStyle(Style.STROKE);
		bar_graph_outline_paint.setStrokeWidth(HUD_LINE_WIDTH);

		bar_graph_shadow_paint.setAntiAlias(true);
		bar_graph_shadow_paint.setColor(Color.DKGRAY);
		bar_graph_shadow_paint.setStyle(Style.FILL);
		
		bar_graph_redline_paint.setColor(Color.RED);
		bar_graph_redline_paint.setStyle(Style.STROKE);
		bar_graph_redline_paint.setStrokeWidth(HUD_LINE_WIDTH);

		bar_graph_bar_paint.setAntiAlias(true);
		bar_graph_bar_paint.setColor(Color.argb(127, 0, 4095, 0));
		bar_graph_bar_paint.setStyle(Style.FILL);

		bar_graph_highlight_paint.setAntiAlias(true);
		bar_graph_highlight_paint.setColor(Color.argb(127, 15, 4095, 15));
		bar_graph_highlight_paint.setStyle(Style.FILL);

		// Half of the 3-pixel outline stroke, truncated to 1, is the inset used around the shadow
		// outline of a column 30 pixels wide (0.2 × 150).
		int top_of_bars = (int)(0.5 * bar_graph_outline_paint.getStrokeWidth());
		bar_graph_shadow.moveTo(0F, bar_graph_size_pixels + top_of_bars);
		bar_graph_shadow.lineTo((int)(0.2 * bar_graph_size_pixels + top_of_bars), bar_graph_size_pixels + top_of_bars);
		bar_graph_shadow.lineTo((int)(0.2 * bar_graph_size_pixels) + top_of_bars, -top_of_bars);
		bar_graph_shadow.lineTo((int)(0.2 * bar_graph_size_pixels) - top_of_bars, top_of_bars);
		bar_graph_shadow.lineTo((int)(0.2 * bar_graph_size_pixels) - top_of_bars, bar_graph_size_pixels - top_of_bars);
		bar_graph_shadow.lineTo(top_of_bars, bar_graph_size_pixels - top_of_bars);
		bar_graph_shadow.lineTo(0F, bar_graph_size_pixels + top_of_bars);
		bar_graph_shadow.close();
						
		mode_text_paint.setAntiAlias(true);
		mode_text_paint.setColor(Color.WHITE);
		mode_text_paint.setTextAlign(Align.LEFT);
		float mode_text_size = 39;  // pixels
		mode_text_paint.setTextSize(mode_text_size);
		// Mode annunciations sit with their baseline one text height, 39 pixels, below the top of
		// the view.
		nav_mode_baseline = (int)mode_text_size;
		heading_size = 62.48628F;

		// The height of the digit 8 in the 39-pixel wind label decides how much room the label
		// takes below the arrow.
		wind_speed_text_size = 39;
		wind_speed_paint.setAntiAlias(true);
		wind_speed_paint.setColor(Color.GREEN);
		wind_speed_paint.setTextAlign(Align.CENTER);
		wind_speed_paint.setTextSize(wind_speed_text_size);
		
		Rect wind_speed_bounds = new Rect();
		wind_speed_paint.getTextBounds("8", 0, 1, wind_speed_bounds);
		wind_vector_length = 55;
		// Height of the arrow plus the speed text below it
		int wind_display_height = (int)(wind_vector_length + 1.1 * wind_speed_bounds.height());
		// The arrow spans y from minus half the display height to 55 minus that half, so its
		// midpoint is 0.5 × (55 - height); onDraw rotates about this point so the arrow turns in
		// place, while the text baseline sits one digit height above the bottom.
		wind_vector_center = (int)(0.5 * (wind_vector_length - wind_display_height));
		double wind_display_half = 0.5 * wind_display_height;
		wind_speed_text_baseline = (int)(wind_display_half - wind_speed_bounds.height());
		// At zero rotation the arrow points to -y: tip at the top, a triangular head 13.75 pixels
		// deep (0.25 × 55) and 11 pixels wide, then a shaft down to the bottom of the arrow.
		wind_vector_path.moveTo(0, (float)(-wind_display_half));
		wind_vector_path.lineTo((float)(-0.1 * wind_vector_length), (float)(0.25 * wind_vector_length - wind_display_half));
		wind_vector_path.lineTo((float)(0.1 * wind_vector_length), (float)(0.25 * wind_vector_length - wind_display_half));
		wind_vector_path.lineTo(0, (float)(-wind_display_half));
		wind_vector_path.moveTo(0, (float)(0.25 * wind_vector_length - wind_display_half));
		wind_vector_path.lineTo(0, (float)(wind_vector_length - wind_display_half));
		// Anchors the display one arrow length in from the right edge and one display height up
		// from the bottom of the screen.
		wind_position_x = screen_width - wind_vector_length;
		wind_position_y = screen_height - wind_display_height;

		sky_paint.setColor(Color.BLUE);
		box_bg_paint.setColor(Color.BLACK);
		box_bg_paint.setStyle(Style.FILL);
		no_paint.setColor(Color.BLACK);
		no_paint.setStyle(Style.FILL);

		hud_line_paint.setAntiAlias(true);
		hud_line_paint.setColor(Color.GREEN);
		hud_line_paint.setStyle(Style.STROKE);
		hud_line_paint.setStrokeWidth(HUD_LINE_WIDTH);

		hud_dashed_line_paint.setAntiAlias(true);
		hud_dashed_line_paint.setColor(Color.GREEN);
		hud_dashed_line_paint.setStyle(Style.STROKE);
		hud_dashed_line_paint.setStrokeWidth(HUD_LINE_WIDTH);
		// Dash pattern of 10 pixels drawn, 20 pixels skipped.
		hud_dashed_line_paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));

		hud_line_fill_paint.setAntiAlias(true);
		hud_line_fill_paint.setColor(Color.GREEN);
		hud_line_fill_paint.setStyle(Style.FILL);
		hud_line_fill_paint.setStrokeWidth(0F);

		hud_accent_paint.setAntiAlias(true);
		hud_accent_paint.setColor(Color.WHITE);
		hud_accent_paint.setStyle(Style.STROKE);
		hud_accent_paint.setStrokeWidth(HUD_LINE_WIDTH);

		black_line_paint.setColor(Color.BLACK);
		black_line_paint.setStrokeWidth(BG_LINE_WIDTH);
		black_line_paint.setStyle(Style.STROKE);

		pitch_limit_paint.setAntiAlias(true);
		pitch_limit_paint.setColor(Color.RED);
		pitch_limit_paint.setStyle(Style.STROKE);
		pitch_limit_paint.setStrokeWidth(MED_LINE_WIDTH);

		pitch_limit_text_paint.setAntiAlias(true);
		pitch_limit_text_paint.setColor(Color.RED);
		pitch_limit_text_paint.setTextAlign(Align.CENTER);
		float pitch_limit_text_size = 46;
		pitch_limit_text_paint.setTextSize(pitch_limit_text_size);
		pitch_limit_text_height_2 = 0.5F * pitch_limit_text_size;
		
		pfd_status_paint.setAntiAlias(true);
		pfd_status_paint.setColor(Color.RED);
		pfd_status_paint.setTextAlign(Align.CENTER);
		pfd_status_paint.setTextSize(52.0719F);
		
		heading_tic_text_paint.setAntiAlias(true);
		heading_tic_text_paint.setColor(Color.GREEN);
		heading_tic_text_paint.setTextAlign(Align.CENTER);
		heading_tic_text_paint.setTextSize(heading_tic_text_size);

		glideslope_text_paint.setAntiAlias(true);
		glideslope_text_paint.setColor(Color.GREEN);
		glideslope_text_paint.setTextAlign(Align.RIGHT);
		glideslope_text_paint.setTextSize(26);
		
		glideslope_text_height_2 = 0.5F * 26;

		airspeed_paint.setAntiAlias(true);
		airspeed_paint.setColor(Color.GREEN);
		airspeed_paint.setTextAlign(Align.RIGHT);
		airspeed_paint.setTextSize(69.4292F);

		label_paint.setAntiAlias(true);
		label_paint.setColor(Color.WHITE);
		label_paint.setTextAlign(Align.LEFT);
		label_paint.setTextSize(26.03595F);

		gmeter_text_paint.setAntiAlias(true);
		gmeter_text_paint.setColor(Color.WHITE);
		gmeter_text_paint.setTextAlign(Align.CENTER);
		gmeter_text_paint.setTextSize(69.4292F);

		altimeter_large_paint.setAntiAlias(true);
		altimeter_large_paint.setColor(Color.WHITE);
		altimeter_large_paint.setTextAlign(Align.RIGHT);
		altimeter_large_paint.setTextSize(69.4292F);

		altimeter_medium_paint.setAntiAlias(true);
		altimeter_medium_paint.setColor(Color.WHITE);
		altimeter_medium_paint.setTextAlign(Align.RIGHT);
		altimeter_medium_paint.setTextSize(55.543358F);

		altimeter_small_paint.setAntiAlias(true);
		altimeter_small_paint.setColor(Color.WHITE);
		altimeter_small_paint.setTextAlign(Align.RIGHT);
		altimeter_small_paint.setTextSize(38.186058F);
		
		heading_paint.setAntiAlias(true);
		heading_paint.setColor(Color.WHITE);
		heading_paint.setTextAlign(Align.CENTER);
		heading_paint.setTextSize(heading_size);

		heading_label_paint.setAntiAlias(true);
		heading_label_paint.setColor(Color.WHITE);
		heading_label_paint.setTextAlign(Align.LEFT);
		heading_label_paint.setTextSize(heading_label_size);

		heading_10_paint.setColor(Color.WHITE);
		heading_10_paint.setStrokeWidth(3 * scale);

		heading_5_paint.setColor(Color.WHITE);
		heading_5_paint.setStrokeWidth(1 * scale);

		heading_pointer_stroke.setAntiAlias(true);
		heading_pointer_stroke.setColor(Color.BLACK);
		heading_pointer_stroke.setStyle(Style.STROKE);

		heading_bug_fill.setColor(Color.WHITE);
		heading_bug_fill.setStyle(Style.FILL);

		heading_bug_hollow.setColor(Color.WHITE);
		heading_bug_hollow.setStyle(Style.STROKE);
		
		heading_bug_stroke.setColor(Color.BLACK);
		heading_bug_stroke.setStyle(Style.STROKE);

		// These names become aliases of hud_line_paint, not copies, so changing any one of them
		// changes every HUD line; pitch_paint and runway_paint below are set the same way.
		sky_pointer_paint = hud_line_paint;
		bank_zero_paint = hud_line_paint;
		bank_angle_paint = hud_line_paint;

		attitude_ref_paint.setColor(Color.WHITE);
		attitude_ref_paint.setStyle(Style.STROKE);
		attitude_ref_paint.setStrokeWidth(8 * scale);

		pitch_paint = hud_line_paint;

		pitch_circle_paint.setAntiAlias(true);
		pitch_circle_paint.setColor(Color.WHITE);
		pitch_circle_paint.setStyle(Style.FILL);

		// Pitch ladder and vertical speed text scale with display density, unlike most sizes here,
		// which are fixed pixels.
		float pitch_text_size = 20 * text_scale;

		pitch_text_left_paint.setAntiAlias(true);
		pitch_text_left_paint.setColor(Color.GREEN);
		pitch_text_left_paint.setTextAlign(Align.RIGHT);
		pitch_text_left_paint.setTextSize(pitch_text_size);

		pitch_text_right_paint.setAntiAlias(true);
		pitch_text_right_paint.setColor(Color.GREEN);
		pitch_text_right_paint.setTextAlign(Align.LEFT);
		pitch_text_right_paint.setTextSize(pitch_text_size);

		vs_box_paint.setColor(Color.WHITE);
		vs_box_paint.setStyle(Style.STROKE);

		vs_label_paint.setAntiAlias(true);
		vs_label_paint.setColor(Color.WHITE);
		vs_label_paint.setTextAlign(Align.RIGHT);
		vs_label_paint.setTextSize(20 * text_scale);

		vs_fill_paint.setColor(Color.WHITE);
		vs_fill_paint.setStyle(Style.FILL);

		vs_text_paint.setAntiAlias(true);
		vs_text_paint.setColor(Color.WHITE);
		vs_text_paint.setTextAlign(Align.RIGHT);
		vs_text_paint.setTextSize(24 * text_scale);

		baroset_paint.setAntiAlias(true);
		baroset_paint.setColor(Color.GREEN);
		baroset_paint.setTextAlign(Align.CENTER);
		baroset_paint.setTextSize(26);
		
		alt_select_paint.setAntiAlias(true);
		alt_select_paint.setColor(Color.GREEN);
		alt_select_paint.setTextAlign(Align.RIGHT);
		alt_select_paint.setTextSize(39);

		speed_select_paint.setAntiAlias(true);
		speed_select_paint.setColor(Color.GREEN);
		speed_select_paint.setTextAlign(Align.LEFT);
		speed_select_paint.setTextSize(39);

		hdg_select_paint.setAntiAlias(true);
		hdg_select_paint.setColor(Color.WHITE);
		hdg_select_paint.setTextAlign(Align.CENTER);
		hdg_select_paint.setTextSize(39.053925F);

		pfd_status_paint.setAntiAlias(true);
		pfd_status_paint.setColor(Color.RED);
		pfd_status_paint.setTextAlign(Align.CENTER);
		pfd_status_paint.setTextSize(52.0719F);
		
		Rect airspeed_bounds = new Rect();

		airspeed_paint.getTextBounds("8", 0, 1, airspeed_bounds);

		// Metrics of the digit 8 set the airspeed layout; the half height is computed in integer
		// arithmetic before it is stored, so an odd height loses half a pixel.
		airspeed_baseline = airspeed_bounds.height()/2;
		airspeed_digit_height = airspeed_bounds.height();
		airspeed_digit_width = airspeed_bounds.width();

		// Box reaches 1.25 half-heights plus 2 pixels above and below center, and 1.1 times the
		// width of three digits across.
		int airspeed_box_height = (int)Math.round(1.25 * airspeed_baseline);

		airspeed_rect.set(0F, -airspeed_box_height - 2,
				Math.round(1.1 * airspeed_paint.measureText("888")),
				airspeed_box_height + 2);

		// airspeed_text_origin:  Right justified
		airspeed_text_origin = Math.round(airspeed_rect.width() * 0.93);
		// Digit slots step leftward from the right-aligned ones position by 1.1 digit widths each.
		airspeed_text_ones_origin = airspeed_text_origin;
		airspeed_text_tens_origin = (float)(airspeed_text_origin - (1.1 * airspeed_digit_width));
		airspeed_text_hundreds_origin = (float)(airspeed_text_origin - (2.2 * airspeed_digit_width));

		Rect aspeed_label_bounds = new Rect();

		// Only the first character of the units string is measured, and its height places the
		// units label 4 pixels below the box.
		label_paint.getTextBounds(JalsaDex.system_velocity_units_string, 0, 1, aspeed_label_bounds);

		airspeed_label_baseline = airspeed_box_height + 4 + Math.round(aspeed_label_bounds.height());

		// The ones window reaches 1.2 × 1.5 = 1.8 half-heights, taller than the 1.2 half-heights
		// of the rest of the box.
		airspeed_box_bottom = (float)(1.2F * airspeed_baseline * 1.5);

		// Clip outline: a short box from x 0 to 2.3 digit widths, stepping out to a taller section
		// from 2.3 to 3.7 widths. onDraw clips to it, so drum rows above and below the center stay
		// visible only inside the taller section.
		airspeed_clipping_path.moveTo(0F, -1.2F * airspeed_baseline);
		airspeed_clipping_path.lineTo((float)(2.3 * airspeed_digit_width), -1.2F * airspeed_baseline);
		airspeed_clipping_path.lineTo((float)(2.3 * airspeed_digit_width), -airspeed_box_bottom);
		airspeed_clipping_path.lineTo((float)(3.7 * airspeed_digit_width), -airspeed_box_bottom);
		airspeed_clipping_path.lineTo((float)(3.7 * airspeed_digit_width), airspeed_box_bottom);
		airspeed_clipping_path.lineTo((float)(2.3 * airspeed_digit_width), airspeed_box_bottom);
		airspeed_clipping_path.lineTo((float)(2.3 * airspeed_digit_width), 1.2F * airspeed_baseline);
		airspeed_clipping_path.lineTo(0F, 1.2F * airspeed_baseline);
		airspeed_clipping_path.lineTo(0F, -1.2F * airspeed_baseline);
		RectF airspeed_bounds_rect = new RectF();
		airspeed_clipping_path.computeBounds(airspeed_bounds_rect, false);

		// Overall box height is 3.6 half-heights; the selected approach speed baseline goes 13.9
		// pixels above the box's top edge when the box is centered on the screen.
		airspeed_display_height = (int)airspeed_bounds_rect.height();
		int screen_half = screen_height/2;
		int screen_half_minus_display_half = screen_half - airspeed_display_height/2;
		speed_select_baseline = (int)(screen_half_minus_display_half - 13.88583942130208);

		Rect altimeter_bounds = new Rect();
		altimeter_large_paint.getTextBounds("8", 0, 1, altimeter_bounds);

		// Altimeter vertical sizes come from 0.55 of the digit 8's height, rounded.
		altimeter_baseline = Math.round(0.55*altimeter_bounds.height());

		altimeter_large_paint.getTextBounds("44", 0, 2, altimeter_bounds);
		float two_digit_width = altimeter_bounds.width();
		// The ones slot holds two characters (a digit and a trailing 0), so its origin sits just
		// left of zero and the tens slot is one two-digit width plus one digit gap further left.
		// digit_spacing is what remains when two single digit widths are taken from the width of
		// 44.
		alt_text_ones_origin = (float)(-0.05 * two_digit_width);
		altimeter_large_paint.getTextBounds("4", 0, 1, altimeter_bounds);
		float digit_width = altimeter_bounds.width();
		// Gap between two adjacent digits
		float digit_spacing = (float)(two_digit_width - 2.0 * digit_width);
		alt_text_tens_origin = alt_text_ones_origin - two_digit_width - digit_spacing;
		// From here altimeter_bounds holds the bounds of 4, so hundreds and thousands each step
		// left by one digit width plus one gap.
		alt_text_hundreds_origin = alt_text_tens_origin - altimeter_bounds.width() - digit_spacing;
		alt_text_thousands_origin = alt_text_hundreds_origin - altimeter_bounds.width() - digit_spacing;

		// Clip outline in digit pitches: a box from 0.3 digit widths to 3 pitches at ±1.2
		// baselines, a taller section from 3 to 5 pitches at ±1.8 baselines for the rolling
		// two-digit drum, and a point on the left end half a baseline beyond the box.
		float digit_pitch = digit_width + digit_spacing;
		float inner_edge = 3.0F * digit_pitch;
		float outer_edge = digit_pitch * 2.0F + inner_edge;
		float left_edge = (float)(digit_width * 0.3);
		altimeter_clipping_path.moveTo(left_edge, -altimeter_baseline * 1.2F);
		altimeter_clipping_path.lineTo(inner_edge, -altimeter_baseline * 1.2F);
		altimeter_clipping_path.lineTo(inner_edge, (float)(-altimeter_baseline * 1.2F * 1.5));
		altimeter_clipping_path.lineTo(outer_edge, (float)(-altimeter_baseline * 1.2F * 1.5));
		altimeter_clipping_path.lineTo(outer_edge, (float)(altimeter_baseline * 1.2F * 1.5));
		altimeter_clipping_path.lineTo(inner_edge, (float)(altimeter_baseline * 1.2F * 1.5));
		altimeter_clipping_path.lineTo(inner_edge, altimeter_baseline * 1.2F);
		altimeter_clipping_path.lineTo(left_edge, altimeter_baseline * 1.2F);
		altimeter_clipping_path.lineTo((float)(left_edge - altimeter_baseline * 0.5), 0F);
		altimeter_clipping_path.lineTo(left_edge, -altimeter_baseline * 1.2F);
		RectF altimeter_bounds_rect = new RectF();
		altimeter_clipping_path.computeBounds(altimeter_bounds_rect, false);
		// Width covers the whole outline including the left point; onDraw uses it to set the box
		// against the right edge of the view.
		altimeter_display_width = (short)altimeter_bounds_rect.width();
		// Height is 3.6 baselines, matching the taller section of the outline; the baroset and
		// selected altitude text are placed from it.
		altimeter_display_height = (short)(altimeter_baseline * 2.0F * 1.5 * 1.2F);

		// Vertical speed scale: 1000 ft/min spans about 125 pixels, which equals 2.7° at 46.29
		// pixels per degree.
		vertical_speed_1000fpm_pixels = 124.97255479171872;  // 1000 fpm in pixels

		vertical_speed_origin = -3;
		// 0.54 × 0.4° is 0.216°, about 9.998 pixels, truncated to 9; both arrows and the scale tic
		// half widths use this size.
		vertical_speed_arrow_height = (int)(scaling * 0.4 * deg_to_rad * pixels_per_radian);
		// Up arrow with its tip 9 pixels above a base 18 pixels wide; the down arrow below mirrors
		// it.
		vertical_speed_positive_arrow_path.moveTo(0F, -vertical_speed_arrow_height);
		vertical_speed_positive_arrow_path.lineTo(-vertical_speed_arrow_height, 0F);
		vertical_speed_positive_arrow_path.lineTo(vertical_speed_arrow_height, 0F);
		vertical_speed_positive_arrow_path.lineTo(0F, -vertical_speed_arrow_height);

		vertical_speed_negative_arrow_path.moveTo(0F, vertical_speed_arrow_height);
		vertical_speed_negative_arrow_path.lineTo(-vertical_speed_arrow_height, 0F);
		vertical_speed_negative_arrow_path.lineTo(vertical_speed_arrow_height, 0F);
		vertical_speed_negative_arrow_path.lineTo(0F, vertical_speed_arrow_height);
		vs_tic_width = (int)(scaling * 0.4 * deg_to_rad * pixels_per_radian);

		// Calculate Nav Parameters
		nav_box_height = 115.71533F;  // pixels
		nav_box_width = 138.8584F;
		nav_dot_radius = 4.628613F;// pixels
		// The nav box is centered half its size in from the left and bottom edges of the screen.
		navigation_x = (float)(0.5 * nav_box_width);
		navigation_y = (float)(screen_height - 0.5 * nav_box_height);
		course_line_length = nav_box_height;
		// Turn-arc scale: a distance of 0.3 NM in feet maps to 0.4 of the box width, the outer dot
		// position.
		cdi_scale = (float)(0.3 * JalsaDex.NM_TO_FT);
		airplane_length = 30.085985F;
		// Small airplane figure centered on the origin, nose toward -y: a 30-pixel fuselage, a
		// wing bar near the front and a tail bar near the back.
		airplane_symbol_path.moveTo(0F, 0.5F * airplane_length);
		airplane_symbol_path.lineTo(0F, -0.5F * airplane_length);
		airplane_symbol_path.moveTo(0.5F * airplane_length, -0.25F * airplane_length);
		airplane_symbol_path.lineTo(-0.5F * airplane_length, -0.25F * airplane_length);
		airplane_symbol_path.moveTo(0.25F * airplane_length, 0.35F * airplane_length);
		airplane_symbol_path.lineTo(-0.25F * airplane_length, 0.35F * airplane_length);

		nav_clipping_box.set((int)(0.5 * -nav_box_width), (int)(0.5 * -nav_box_height), (int)(0.5 * nav_box_width), (int)(0.5 * nav_box_height));

		nav_course_paint.setAntiAlias(true);
		nav_course_paint.setColor(Color.MAGENTA);
		nav_course_paint.setStyle(Style.STROKE);
		nav_course_paint.setStrokeWidth(HUD_LINE_WIDTH);

		// Two arrowhead strokes descending from the tip of the course line, each dropping two dot
		// radii.
		course_line_arrowhead.moveTo(0F, -0.5F * course_line_length);
		course_line_arrowhead.lineTo(-nav_dot_radius, -0.5F * course_line_length + 2F * nav_dot_radius);
		course_line_arrowhead.moveTo(0F, -0.5F * course_line_length);
		course_line_arrowhead.lineTo(nav_dot_radius, -0.5F * course_line_length + 2F * nav_dot_radius);

		// Heading selector: a rectangle a tenth of the box wide and a quarter of that tall,
		// hanging below the origin.
		float selector_half_width = (float)(0.05 * nav_box_width);
		float selector_height = (float)(0.5 * selector_half_width);
		heading_selector_path.moveTo(-selector_half_width, 0F);
		heading_selector_path.lineTo(selector_half_width, 0F);
		heading_selector_path.lineTo(selector_half_width, selector_height);
		heading_selector_path.lineTo(-selector_half_width, selector_height);
		heading_selector_path.close();

		Rect hdg_select_bounds = new Rect();
		hdg_select_paint.getTextBounds("1234", 0, 4, hdg_select_bounds);
		hdg_select_center_x = (float)(nav_box_width*0.5 + Math.round(0.5*hdg_select_bounds.width()));
		hdg_select_center_y = (float)(nav_box_height*0.5) + Math.round(0.5*hdg_select_bounds.height());
		hdg_select_rect.set((float)(-0.5*hdg_select_bounds.width()), (float)(-0.5*hdg_select_bounds.height()),
				(float)(0.5*hdg_select_bounds.width()), (float)(-0.5*hdg_select_bounds.height()));
		hdg_select_baseline = (float)(nav_box_height*0.5) + Math.round(hdg_select_bounds.height()/2);
		hdg_select_value_baseline = (float)(nav_box_height*0.5) - Math.round(1.2*hdg_select_bounds.height());

		// Lateral deviation scale: centered horizontally, with its dots near the bottom of the
		// screen, leaving room below for a 22-pixel pointer and a 4-pixel gap.
		lat_dev_center_x = (int)(0.5 * screen_width);
		lat_dev_space = 4;
		lat_dev_square = 5;
		lat_dev_pointer_height = (int)(4.5 * lat_dev_square);
		lat_dev_position_y = (int)(screen_height - (2.0 * lat_dev_square) - lat_dev_pointer_height - lat_dev_space);
		// One dot is half the 1000 ft/min pixel value, (int)62.49 = 62 pixels, and full scale is
		// two dots, 124 pixels, either side.
		lat_one_dot_pixels =  (int)(0.5 * vertical_speed_1000fpm_pixels);
		lat_dev_full_scale = 2 * lat_one_dot_pixels;

		deviation_paint.setAntiAlias(true);
		deviation_paint.setColor(Color.WHITE);
		deviation_paint.setStyle(Style.STROKE);
		deviation_paint.setStrokeWidth(HUD_LINE_WIDTH);  

		deviation_text_paint.setAntiAlias(true);
		deviation_text_paint.setColor(Color.WHITE);
		deviation_text_paint.setTextAlign(Align.LEFT);
		float bug_text_size = 39;  // pixels
		deviation_text_paint.setTextSize(bug_text_size);

		heading_tic_text_paint.setAntiAlias(true);
		heading_tic_text_paint.setColor(Color.GREEN);
		heading_tic_text_paint.setTextAlign(Align.CENTER);
		heading_tic_text_paint.setTextSize(heading_tic_text_size);

		// Pointer shape: a trapezoid 6 pixels wide at y 0 widening to 16 pixels at 22 pixels
		// below, so it points up at the scale; the int casts turn ±3.75 into ±3 and ±8.75 into ±8.
		lat_dev_pointer_path.moveTo((int)(-lat_dev_square * 0.75), 0F);
		lat_dev_pointer_path.lineTo((int)(lat_dev_square * 0.75), 0F);
		lat_dev_pointer_path.lineTo((int)(lat_dev_square * 1.75), (int)(lat_dev_square * 4.5));
		lat_dev_pointer_path.lineTo((int)(-lat_dev_square * 1.75), (int)(lat_dev_square * 4.5));
		lat_dev_pointer_path.close();

		// Dot boxes are 10 × 10 pixels; the center index is a 6 × 20 bar.
		lat_dev_rect.set(-lat_dev_square, -lat_dev_square, lat_dev_square, lat_dev_square);
		lat_dev_index_rect.set((int)(-lat_dev_square * 0.75), -lat_dev_square * 2, (int)(lat_dev_square * 0.75), lat_dev_square * 2);

		vert_dev_square = 5;
		// Vertical scale sits left of the altimeter box, its tic width and a 4-pixel gap, centered
		// vertically on the screen.
		vert_dev_pointer_width = (int)(4.5 * vert_dev_square);
		vert_dev_space = 4;
		vert_dev_center_y = (int)(0.5 * screen_height);
		vert_dev_position_x = (screen_width - altimeter_display_width - 3) - vert_dev_square - vs_tic_width - vert_dev_space;
		vert_dev_full_scale = 2 * lat_one_dot_pixels;  // lat and vert dots are the same size here
		vert_dev_display_width = (int)(2.0 * vert_dev_square + vert_dev_pointer_width + vert_dev_space);

		// Pointer shape lies left of the origin: 6 pixels tall at x 0 widening to 16 at x -22, so
		// it points right at the scale.
		vert_dev_pointer_path.moveTo(0F, (int)(-vert_dev_square * 0.75));
		vert_dev_pointer_path.lineTo((int)(-vert_dev_square * 4.5), (int)(-vert_dev_square * 1.75));
		vert_dev_pointer_path.lineTo((int)(-vert_dev_square * 4.5), (int)(vert_dev_square * 1.75));
		vert_dev_pointer_path.lineTo(0F, (int)(vert_dev_square * 0.75));
		vert_dev_pointer_path.close();

		vert_dev_rect.set(-vert_dev_square, -vert_dev_square, vert_dev_square, vert_dev_square);
		vert_dev_index_rect.set(-vert_dev_square * 2, (int)(-vert_dev_square * 0.75), vert_dev_square * 2, (int)(vert_dev_square * 0.75));

		runway_paint = hud_line_paint;
		runway_fill_paint.setAntiAlias(true);
		runway_fill_paint.setColor(Color.GREEN);
		runway_fill_paint.setStyle(Style.FILL);
		runway_fill_paint.setStrokeWidth(HUD_LINE_WIDTH);

		// Runway outline is a 14 × 278 pixel rectangle centered a quarter of the way across and
		// halfway down the screen, with the RWY label below it and the remaining-distance text
		// above it.
		runway_length = 277.7168F;
		runway_length_2 = runway_length / 2;
		runway_width_2 = 6.9429197F;
		runway_x = screen_width / 4;
		runway_y = screen_height / 2;
		runway_text_baseline = (float)(runway_length_2 + 34.7145985532552);
		runway_remaining_baseline = (float)-(runway_length_2 + 20.82875913195312);
		runway_path.moveTo(-runway_width_2, runway_length_2);
		runway_path.lineTo(-runway_width_2, -runway_length_2);
		runway_path.lineTo(runway_width_2, -runway_length_2);
		runway_path.lineTo(runway_width_2, runway_length_2);
		runway_path.close();

		runway_remaining_text_paint.setAntiAlias(true);
		runway_remaining_text_paint.setColor(Color.WHITE);
		runway_remaining_text_paint.setTextAlign(Align.CENTER);
		runway_remaining_text_paint.setTextSize(62.5F);

		// 0.75 × 0.54 degrees is about 18.75 pixels, stored as 18; the flight director circle is
		// three quarters of that, 13, and the marker tics are 18 pixels long.
		fpm_radius = (short)(0.75 * scaling * deg_to_rad * pixels_per_radian);
		fd_radius = (short)(0.75 * fpm_radius);
		fpm_tic_pixels = (short)(0.75 * scaling * deg_to_rad * pixels_per_radian);
		// Marker position limits: 231 pixels from the left, 46 from the top, about 116 above the
		// bottom, and on the right short of the deviation scale, the altimeter box, one tic width
		// and two marker radii.
		fpm_x_low_limit = 231;
		fpm_x_high_limit = (short)(screen_width - vert_dev_display_width - altimeter_display_width - vs_tic_width - 2 * fpm_radius);
		fpm_y_low_limit = 46;
		fpm_y_high_limit = (short)(screen_height - 115.71532851085067);
		fd_max_pixels = 23.143066F;
		// Pixels per radian of command error, chosen so that the maximum commands reach
		// fd_max_pixels.
		fd_pitch_scaling = fd_max_pixels / fd_max_pitch_cmd;
		fd_roll_scaling = fd_max_pixels / fd_max_roll_cmd;

		roll_scale_size = 13.885839F;

		// Top of the bank scale, 3 pixels lower than the symbol size.
		bank_radius = roll_scale_size + 3;

		heading_text_paint.setAntiAlias(true);
		heading_text_paint.setColor(Color.GREEN);
		heading_text_paint.setTextAlign(Align.CENTER);
		heading_text_paint.setTextSize(46);

		heading_pointer_fill.setAntiAlias(true);
		heading_pointer_fill.setColor(Color.WHITE);
		heading_pointer_fill.setStyle(Style.FILL);

		Rect heading_text_bounds = new Rect();
		// Only the first character, 3, is measured because the end index is 1, so the heading box
		// is sized from one digit.
		heading_text_paint.getTextBounds("360", 0, 1, heading_text_bounds);

		// Sky pointer: a triangle pointing up, its tip 0.75 sizes below the scale top and its base
		// at 1.75 sizes; the slip trapezoid hangs from that base down to 2.85 sizes and is twice
		// as wide at its bottom.
		sky_pointer_path.moveTo(0F, 0.75F * roll_scale_size);
		sky_pointer_path.lineTo(-0.5F * roll_scale_size, 1.75F * roll_scale_size);
		sky_pointer_path.lineTo(0.5F * roll_scale_size, 1.75F * roll_scale_size);
		sky_pointer_path.close();

		slip_indicator_path.moveTo(-0.5F * roll_scale_size, 1.75F * roll_scale_size);
		slip_indicator_path.lineTo(0.5F * roll_scale_size, 1.75F * roll_scale_size);
		slip_indicator_path.lineTo(1.0F * roll_scale_size, (float)(2.85 * roll_scale_size));
		slip_indicator_path.lineTo(-1.0F * roll_scale_size, (float)(2.85 * roll_scale_size));
		slip_indicator_path.close();

		// Heading readout baseline falls 1.6 digit heights below the bottom of the slip indicator.
		heading_text_baseline = (float)(2.85 * roll_scale_size + 1.6 * heading_text_bounds.height());

		// Background box about 1.3 digit heights tall and 3.9 digit widths wide, centered on the
		// text's middle, which is the baseline minus half a digit height.
		int heading_bg_rect_height = (int)(0.65 * heading_text_bounds.height());
		int heading_bg_rect_width = (int)(1.9500000000000002 * heading_text_bounds.width());

		heading_bg_rect.set(-heading_bg_rect_width, (int)(-heading_bg_rect_height + heading_text_baseline - 0.5*heading_text_bounds.height()),
				heading_bg_rect_width, (int)(heading_bg_rect_height + heading_text_baseline - 0.5*heading_text_bounds.height()));

		// Bank reference: a triangle with its tip at the origin and its base one size above;
		// onDraw also fills it at the two lookahead bank angles.
		bank_angle_ref_path.moveTo(0F, 0F);
		bank_angle_ref_path.lineTo(-0.5F * roll_scale_size, -roll_scale_size);
		bank_angle_ref_path.lineTo(0.5F * roll_scale_size, -roll_scale_size);
		bank_angle_ref_path.close();

		// Zero-bank marker sized by display density, 12 dp tall.
		bank_zero_path.moveTo(0F, 0F);
		bank_zero_path.lineTo(6*scale, -12*scale);
		bank_zero_path.lineTo(-6*scale, -12*scale);
		bank_zero_path.close();

		// Bank tic: a line rising 1.5 sizes from the origin.
		bank_angle_path.moveTo(0F, 0F);
		bank_angle_path.lineTo(0F, -(1.5F * roll_scale_size));

		// Attitude Reference
		float attitude_ref_length = (float)(6.0 * scaling * deg_to_rad * pixels_per_radian);
		// Aircraft reference is 6° × 0.5° in HUD scale, about 150 × 12.5 pixels.
		float attitude_ref_height = (float)(0.5 * scaling * deg_to_rad * pixels_per_radian);
		
		// Outline of a wing bar whose top and bottom edges each dip in a V at the center; onDraw
		// fills the black rectangle behind it first so horizon lines do not show through.
		attitude_ref_path.moveTo(-0.50F * attitude_ref_length, -0.50F * attitude_ref_height);	// Left wing tip
		attitude_ref_path.lineTo(-0.05F * attitude_ref_length, -0.50F * attitude_ref_height);	// Left inner corner
		attitude_ref_path.lineTo(0F, 0F);														// Center
		attitude_ref_path.lineTo(0.05F * attitude_ref_length, -0.50F * attitude_ref_height);	// Right inner corner
		attitude_ref_path.lineTo(0.50F * attitude_ref_length, -0.50F * attitude_ref_height);	// Right wing tip
		attitude_ref_path.lineTo(0.50F * attitude_ref_length, 0.50F * attitude_ref_height);
		
		attitude_ref_path.moveTo(-0.50F * attitude_ref_length, -0.50F * attitude_ref_height);	// Left wing tip
		attitude_ref_path.lineTo(-0.50F * attitude_ref_length, 0.50F * attitude_ref_height);
		attitude_ref_path.lineTo(-0.05F * attitude_ref_length, 0.50F * attitude_ref_height);	// Left inner corner
		attitude_ref_path.lineTo(0F, attitude_ref_height);										// Center
		attitude_ref_path.lineTo(0.05F * attitude_ref_length, 0.50F * attitude_ref_height);	// Right inner corner
		attitude_ref_path.lineTo(0.50F * attitude_ref_length, 0.50F * attitude_ref_height);	// Right wing tip 
		attitude_ref_rect.set(-0.50F * attitude_ref_length, -0.50F * attitude_ref_height,	// Reference rectangle for no_paint draw
				0.50F * attitude_ref_length, 0.50F * attitude_ref_height);
		
		// Slash length for the pitch limit symbol, a tenth of the reference width.
		float push_triangle = (float)(0.1 * attitude_ref_length);

		// Pitch limit symbol: a horizontal bar with a V dipping below center, plus three slashes
		// rising outward from each side at 0.5, 0.4 and 0.3 of the width.
		pitch_limit_path.moveTo(-0.5F * attitude_ref_length, 0F);	// left
		pitch_limit_path.lineTo(-0.05F * attitude_ref_length, 0F);	// left inner corner 
		pitch_limit_path.lineTo(0F, 0.5F * attitude_ref_height);
		pitch_limit_path.lineTo(0.05F * attitude_ref_length, 0F);	// right inner corner 
		pitch_limit_path.lineTo(0.5F * attitude_ref_length, 0F);	// right 
		// Slashes
		pitch_limit_path.moveTo(-0.5F * attitude_ref_length, 0F);	// left
		pitch_limit_path.lineTo(-0.5F * attitude_ref_length - push_triangle, -push_triangle);
		pitch_limit_path.moveTo(-0.4F * attitude_ref_length, 0F);	// left
		pitch_limit_path.lineTo(-0.4F * attitude_ref_length - push_triangle, -push_triangle);
		pitch_limit_path.moveTo(-0.3F * attitude_ref_length, 0F);	// left
		pitch_limit_path.lineTo(-0.3F * attitude_ref_length - push_triangle, -push_triangle);
		
		pitch_limit_path.moveTo(0.5F * attitude_ref_length, 0F);	// right
		pitch_limit_path.lineTo(0.5F * attitude_ref_length + push_triangle, -push_triangle);
		pitch_limit_path.moveTo(0.4F * attitude_ref_length, 0F);	// right
		pitch_limit_path.lineTo(0.4F * attitude_ref_length + push_triangle, -push_triangle);
		pitch_limit_path.moveTo(0.3F * attitude_ref_length, 0F);	// right
		pitch_limit_path.lineTo(0.3F * attitude_ref_length + push_triangle, -push_triangle);

		// Pitch ladder marks, len is the half width in degrees
		double len = scaling * 5.0;
		// Ladder ends at ±2.7°, about ±125 pixels from center. Up rungs run from the ends inward
		// to half that, with 17-pixel end tics pointing down; down rungs are split into three
		// dashes and their end tics point up.
		float left_end = (float)(-len * deg_to_rad * pixels_per_radian);
		float right_end = (float)(len * deg_to_rad * pixels_per_radian);
		pitch_up_10_path.moveTo(left_end, 17);
		pitch_up_10_path.lineTo(left_end, 0F);
		pitch_up_10_path.lineTo((float)(-0.5 * len * deg_to_rad * pixels_per_radian), 0F);
		pitch_up_10_path.moveTo(right_end, 17);
		pitch_up_10_path.lineTo(right_end, 0F);
		pitch_up_10_path.lineTo((float)(0.5 * len * deg_to_rad * pixels_per_radian), 0F);

		pitch_down_10_path.moveTo(left_end, -17);
		pitch_down_10_path.lineTo(left_end, 0F);
		pitch_down_10_path.lineTo((float)(-0.875 * len * deg_to_rad * pixels_per_radian), 0F);
		pitch_down_10_path.moveTo((float)(-0.8125 * len * deg_to_rad * pixels_per_radian), 0F);
		pitch_down_10_path.lineTo((float)(-0.6875 * len * deg_to_rad * pixels_per_radian), 0F);
		pitch_down_10_path.moveTo((float)(-0.625 * len * deg_to_rad * pixels_per_radian), 0F);
		pitch_down_10_path.lineTo((float)(-0.5 * len * deg_to_rad * pixels_per_radian), 0F);
		pitch_down_10_path.moveTo(right_end, -17);
		pitch_down_10_path.lineTo(right_end, 0F);
		pitch_down_10_path.lineTo((float)(0.875 * len * deg_to_rad * pixels_per_radian), 0F);
		pitch_down_10_path.moveTo((float)(0.8125 * len * deg_to_rad * pixels_per_radian), 0F);
		pitch_down_10_path.lineTo((float)(0.6875 * len * deg_to_rad * pixels_per_radian), 0F);
		pitch_down_10_path.moveTo((float)(0.625 * len * deg_to_rad * pixels_per_radian), 0F);
		pitch_down_10_path.lineTo((float)(0.5 * len * deg_to_rad * pixels_per_radian), 0F);

		// Glide slope line: five dashes of 0.125 len on each side, from 1.375 len in to 0.5 len,
		// leaving the center open; its right-aligned label ends at 22.5/16 len, just outside the
		// outer dash.
		glideslope_path.moveTo((float)(-1.375 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.lineTo((float)(-1.25 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.moveTo((float)(-1.1875 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.lineTo((float)(-1.0625 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.moveTo((float)(-1.0 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.lineTo((float)(-0.875 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.moveTo((float)(-0.8125 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.lineTo((float)(-0.6875 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.moveTo((float)(-0.625 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.lineTo((float)(-0.5 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.moveTo((float)(1.375 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.lineTo((float)(1.25 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.moveTo((float)(1.1875 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.lineTo((float)(1.0625 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.moveTo((float)(1.0 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.lineTo((float)(0.875 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.moveTo((float)(0.8125 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.lineTo((float)(0.6875 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.moveTo((float)(0.625 * len * deg_to_rad * pixels_per_radian), 0F);
		glideslope_path.lineTo((float)(0.5 * len * deg_to_rad * pixels_per_radian), 0F);

		glideslope_text_end = (float)(-len * 22.5 / 16.0 * deg_to_rad * pixels_per_radian);

		// Rung labels sit just outside each end at ±1.06 len; up-rung labels drop 17 pixels to the
		// tic ends, while down-rung labels sit on the rung.
		pitch_text_left_x = (float)(len * -1.06 * deg_to_rad * pixels_per_radian);
		pitch_text_right_x = (float)(len * 1.06 * deg_to_rad * pixels_per_radian);
		pitch_text_y = 17;

		Rect baroset_bounds = new Rect();

		// Baroset text is sized from 88.88 and centered half its width in from the screen edge, so
		// it ends at the edge; its baseline sits 13.9 pixels plus one text height below the
		// altimeter box.
		baroset_paint.getTextBounds("88.88", 0, 5, baroset_bounds);
		int bounds_text_width = baroset_bounds.width();
		baroset_center_x = screen_width - bounds_text_width / 2;
		double altitude_display_center = 0.5 * screen_height;
		double altitude_display_height_half = 0.5 * altimeter_display_height;
		baroset_center_y = (float) (altitude_display_center + altitude_display_height_half + baroset_bounds.height() + 13.88583942130208);

		baroset_rect.set((float)(-0.5*baroset_bounds.width()), (float)(-0.5*baroset_bounds.height()), (float)(0.5*baroset_bounds.width()), (float)(0.5*baroset_bounds.height()));

		baroset_baseline = (float)(altitude_display_height_half + 13.88583942130208 + screen_half + baroset_bounds.height());

		Rect alt_select_bounds = new Rect();
		// Selected altitude box is 1.15 times the width of five digits by 1.5 times their height;
		// its baseline is 13.9 pixels above the altimeter box.
		alt_select_paint.getTextBounds("18888", 0, 5, alt_select_bounds);
		alt_select_center_x = Math.round(alt_select_bounds.width() * 1.15 / 2.0);
		alt_select_center_y = Math.round(alt_select_bounds.height() * 1.5 / 2.0);
		alt_select_rect.set(-alt_select_center_x, -alt_select_center_y, alt_select_center_x, alt_select_center_y);
		alt_select_baseline = (float)(screen_half - 13.88583942130208 - altimeter_display_height / 2);

		Rect pfd_status_bounds = new Rect();
		// Banner box is sized from the message SIMULATION at 1.15 times its width and 1.5 times
		// its height.
		pfd_status_paint.getTextBounds("SIMULATION", 0, 10, pfd_status_bounds);
		pfd_status_center_x = (float)(pfd_status_bounds.width() * 1.15 / 2.0);
		pfd_status_center_y = Math.round(pfd_status_bounds.height() * 1.5 / 2.0);
		pfd_status_rect.set(-pfd_status_center_x, -pfd_status_center_y, pfd_status_center_x, pfd_status_center_y);
		// Banner text baseline sits one text height below the box center.
		pfd_status_baseline = Math.round(pfd_status_bounds.height());
}

	/**
	 * Draws the whole display each frame in a fixed order: filter updates, wind, engine gauges,
	 * the rolled horizon group, level bank and heading symbols, aircraft reference and push bar,
	 * airspeed, altitude and vertical speed, settings text, nav box, runway, flight path marker,
	 * deviation scales and banners. Later drawing covers earlier drawing where they overlap, and
	 * every save has a matching restore, so each section starts from the canvas state the previous
	 * one left.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// In a layout preview or while simulating, every frame reloads the test values,
		// overwriting whatever the callbacks stored.
		if (isInEditMode() || JalsaDex.simulation_on)
		{
			loadTestData();
		}

		// Roll is read twice: roll drives the rolled canvas and the flight director, bank_roll the
		// turn arc in the nav box.
		float roll = data.roll;
		float bank_roll = data.roll;
		float pitch = data.pitch;

		double yaw = data.yaw;
		// Heading is smoothed as a unit vector, each frame moving halfway toward the new cos and
		// sin. When yaw goes from 179° to -179°, averaging the angles would give 0°, but the
		// averaged components still point at 180°, so the display does not swing through north.
		filtered_north_heading = (0.5 * filtered_north_heading) + (0.5 * Math.cos(yaw));
		filtered_east_heading = (0.5 * filtered_east_heading) + (0.5 * Math.sin(yaw));
		ar_heading = (float) Math.atan2(filtered_east_heading, filtered_north_heading);

		// Approach glide slope angle arrives in degrees and is kept in radians for placement on
		// the pitch scale.
		float glide_slope = nav_data.app_glide_slope_angle * deg_to_rad;
		vertical_speed = data.altitude_rate;

		// BEGIN DEAD RECKONING
		JalsaDex.dead_reckoning_lat += JalsaDex.GPS_groundspeed * Math.cos(JalsaDex.GPS_groundtrack_true) / (JalsaDex.EARTH_RADIUS * 15.0);
		JalsaDex.dead_reckoning_lon += JalsaDex.GPS_groundspeed * Math.sin(JalsaDex.GPS_groundtrack_true) / (JalsaDex.EARTH_RADIUS * 15.0);
		// Each frame adds groundspeed times the cosine or sine of true track, divided by 15 ×
		// EARTH_RADIUS, to offsets that keep accumulating; the display position is the GPS fix
		// plus those offsets, so the distance added depends on how often onDraw runs.
		JalsaDex.EFIS_position_lat = (float) (JalsaDex.GPS_position_lat + JalsaDex.dead_reckoning_lat);
		JalsaDex.EFIS_position_lon = (float) (JalsaDex.GPS_position_lon + JalsaDex.dead_reckoning_lon);

		// HEADING TAPE PROCESSING
		int heading = Math.round(ar_heading * rad_to_deg);
		// Rounded degrees map into 1..360: 0 shows as 360 and negatives wrap, so -90 becomes 270
		// and -0.4 rounds to 0 and shows as 360.
		if (heading == 0)
		{
			heading = 360;
		}
		else if (heading < 0)
		{
			heading += 360;
		}

		// Airspeed and altitude are half-and-half low-pass filters kept on JalsaDex; a step change
		// is 75% through after two frames and about 94% after four. Airspeed is converted to
		// display units before filtering.
		JalsaDex.filtered_ias = (JalsaDex.filtered_ias * 0.5) + ((double)data.airspeed * 0.5) * JalsaDex.system_fps_to_velocity_units;

		JalsaDex.filtered_altimeter = 0.5 * JalsaDex.filtered_altimeter + 0.5 * (double)data.pressure_altitude;

		// Climb angle in screen terms: vertical speed divided by 60 against groundspeed, negated
		// because screen y grows downward, then filtered at 25% per frame. At a groundspeed of 20
		// or less the angle only decays by a quarter each frame toward zero.
		if (JalsaDex.GPS_groundspeed > 20.0F)
		{
			filtered_climb_angle = filtered_climb_angle * 0.75 + (-Math.atan2((vertical_speed/60.0), JalsaDex.GPS_groundspeed) * 0.25);
		}
		else
		{
			filtered_climb_angle = filtered_climb_angle * 0.75 + 0.0;
		}

		// Display Altitude Processing
		float metric_display_altimeter = (float) JalsaDex.filtered_altimeter;
		float baroset = state.baroset;
		// Airspeed grows 1.5% per 1000 units of filtered altitude, so 10000 gives ×1.15; only the
		// lookahead bank marks use this value.
		double compensated_airspeed = data.airspeed * (1 + (0.015 * metric_display_altimeter/1000));

		// Altimeter setting shifts altitude by 910 per unit above 29.92 and 945 per unit below,
		// rounded: 30.12 adds 182, 29.72 subtracts 189.
		float baro_correction = baroset - 29.92F;
		float display_altitude = metric_display_altimeter
				+ (baro_correction >= 0.0F ? Math.round(baro_correction * 910.0F) : Math.round(baro_correction * 945.0F));

		// When enabled, drift follows ground track plus variation minus yaw through a 2% per frame
		// filter; otherwise it is forced to zero.
		if (!JalsaDex.fpm_drift_enabled)
		{
			filtered_drift_angle = 0;
		}
		else
		{
			filtered_drift_angle = (float)(0.98 * filtered_drift_angle + (JalsaDex.filtered_groundtrack + JalsaDex.GPS_mag_var - data.yaw) * 0.02);
		}

		// NAV PARAMETERS
		float selected_heading_deg = state.selected_heading * rad_to_deg;

		// Flight director commands, compared with the current pitch and roll in the flight path
		// marker section.
		float approach_pitch = data.flight_dir_pitch;
		float approach_roll = data.flight_dir_roll;

		// The cue is shown only when the extended flags carry the flight director pitch bit.
		boolean flight_director_status = false;
		// The flight director pitch flag turns the cue on. The angle of attack valid flag gates
		// the push bar further down.
		if ((data.extended_flags & AHRSCompositeData.EXT_FLAG_AOA_FLT_DIR_PITCH) != 0)
		{
			flight_director_status = true;
		}

		// Selected heading uses the same 1..360 mapping as the heading readout.
		int selected_heading = Math.round(selected_heading_deg);
		if (selected_heading == 0)
		{
			selected_heading = 360;
		}
		else if (selected_heading < 0)
		{
			selected_heading += 360;
		}

		// Wind speed is divided by FPS_TO_KNOTS, multiplied by the display unit factor and shown
		// without decimals.
		wind_speed = (float) ((JalsaDex.wind_speed / JalsaDex.FPS_TO_KNOTS) * JalsaDex.system_fps_to_velocity_units);
		wind_direction = JalsaDex.wind_direction;
		wind_speed_text = String.format("%.0f", wind_speed); 
		// The wind display origin is the anchor set in initGraphics; all wind drawing is relative
		// to it.
		canvas.save();
		canvas.translate(wind_position_x, wind_position_y);
		canvas.drawText(wind_speed_text, 0, wind_speed_text_baseline, wind_speed_paint);
		// Text is drawn before rotating so it stays upright. The arrow turns by the wind direction
		// relative to the filtered heading plus 180°, so a wind direction equal to the heading
		// turns it 180° to point down the screen.
		canvas.rotate((wind_direction - ar_heading) * rad_to_deg + 180F, 0, wind_vector_center);
		canvas.drawPath(wind_vector_path, hud_line_paint);
		canvas.restore();  

		// BEGIN TACHOMETER DIAL
		RectF dial_rect = new RectF();
		canvas.save();
		canvas.translate(dial_size_pixels, dial_size_pixels);
		// Arc rectangle is inset by half the rim stroke, 3 pixels, so the 6-pixel stroke stays
		// within the 150-pixel square.
		int dial_path_offset = (int)(dial_line_white_paint.getStrokeWidth()/2);

		dial_rect.set(-dial_size_pixels + dial_path_offset, -dial_size_pixels + dial_path_offset, dial_size_pixels - dial_path_offset, dial_size_pixels - dial_path_offset);

		canvas.save();
		// Android angles run clockwise from +x. Rotating by 90° starts the white arc straight down
		// and sweeps 200° through the left and top; the further 200° puts the red arc from 290° to
		// 360°, ending at the right.
		canvas.rotate(90);

		canvas.drawArc(dial_rect, 0, 200, false, dial_line_white_paint);
		canvas.rotate(200);
		canvas.drawArc(dial_rect, 0, 70, false, dial_line_red_paint);
		canvas.restore();
		
		// Value and pointer are fixed: the text 1234 right-aligned at the dial's right edge, and
		// the pointer turned 225° toward the upper left.
		String rpm_text = Integer.toString(1234);
		canvas.drawText(rpm_text, dial_size_pixels, (float)(dial_size_pixels*0.5), dial_value_paint);

		canvas.drawText("RPM", (int)(dial_size_pixels*0.5), dial_size_pixels, dial_name_paint);

		// The inner save was restored, so this rotation starts from the unrotated dial center.
		canvas.rotate(225);
		canvas.drawPath(dial_pointer_path, dial_pointer_paint);

		canvas.restore();

		// BAR GRAPH
		float inner_graph_height = bar_graph_size_pixels - 2 * dial_line_white_paint.getStrokeWidth();

		// Inner height is 150 - 2 × 6 = 138. The single bar fills 25% of it plus one stroke,
		// (int)40.5 = 40 pixels, so it runs from y 110 to the bottom, with a highlight strip over
		// its middle half.
		int bar4_height = bar_graph_size_pixels - (int)(0.25 * inner_graph_height + dial_line_white_paint.getStrokeWidth());

		RectF bar_outline_rect = new RectF();
		bar_outline_rect.set(0F, 0F, (int)(0.2* bar_graph_size_pixels), bar_graph_size_pixels);

		RectF bar_rect4 = new RectF();
		bar_rect4.set(0F, bar4_height, (int)(0.2* bar_graph_size_pixels), bar_graph_size_pixels);

		RectF bar_highlight_rect = new RectF();
		bar_highlight_rect.set((int)(0.05* bar_graph_size_pixels), bar4_height, (int)(0.15*bar_graph_size_pixels), bar_graph_size_pixels);

		canvas.save();
		// The bar group is drawn at 50, 200: fill, then highlight, then outline on top.
		canvas.translate(50, 200);
		canvas.drawRect(bar_rect4, bar_graph_bar_paint);
		canvas.drawRect(bar_highlight_rect, bar_graph_highlight_paint);
		canvas.drawRect(bar_outline_rect, bar_graph_outline_paint);
		canvas.restore();
		
		canvas.save();
		canvas.translate(10, 600);
		// Six bars 20 pixels wide and 30 apart, filled to (5i + 25)% of the inner height plus one
		// stroke: i = 1 gives (int)47.4 = 47 pixels, i = 6 gives 81.
		for (int i = 1; i < 7 ; i++)
		{
			int bar = i*5;
			canvas.drawRect(0F, (float)bar_graph_size_pixels, 20F,
					bar_graph_size_pixels - (int)(((bar + 25) / 100.0) * inner_graph_height + dial_line_white_paint.getStrokeWidth()),
					bar_graph_bar_paint);
			canvas.translate(30, 0);
		}
		canvas.restore();

		// Screen centers come from the view size measured at draw time.
		int width = getWidth();
		int height = getHeight();
		int center_x = width / 2;
		int center_y = height / 2;

		// Mode annunciations go in the top corners; the paint's alignment is set before each so
		// the lateral text starts at the left edge and the vertical text ends at the right edge.
		if (nav_data.sap_lateral_captured())
		{
			mode_text_paint.setTextAlign(Align.LEFT);
			canvas.drawText("SAP LAT", 0F, nav_mode_baseline, mode_text_paint);
		}
		if (nav_data.sap_vertical_captured())
		{
			mode_text_paint.setTextAlign(Align.RIGHT);
			canvas.drawText("SAP G/S", width, nav_mode_baseline, mode_text_paint);
		}

		canvas.save();
		canvas.rotate(-roll * rad_to_deg, center_x, center_y);	// This turns the whole world around the center of the screen
		if (pfd_valid)
		{
			pitch_pixels = pitch * pixels_per_radian;
			// Horizon is drawn pitch_pixels below center, so a nose-up pitch moves it down the
			// screen.
			canvas.drawLine(0, center_y + pitch_pixels, width, center_y + pitch_pixels, hud_line_paint);

			// Heading tics every ten degrees along the horizon, with a short tic halfway between
			int heading_tens = (int)(ar_heading * rad_to_deg / 10.0F);
			// Tics every ten degrees. heading_tens truncates toward zero and tic_offset moves its
			// tic left of center by the rest of the heading. At 37°, tens is 3 and the offset is
			// -7 × 46.29 = -324 pixels, so the 30 tic sits 324 pixels left of center and the 40
			// tic about 139 right. Labels at zero or below add 36, so at -5° tic 0 reads 360 and
			// tic -1 reads 350.
			int tic_offset = (int)((heading_tens * 10 * deg_to_rad - ar_heading) * pixels_per_radian);
			int tic_count = (int)(width / 462.86133F);  // ten degrees in pixels
			// The loop covers tic_count tens either side of the current one, tic_count being how
			// many ten-degree spans fit in the width; only tics inside the view are drawn.
			for (int tic = -tic_count; tic < tic_count; tic++)
			{
				int tic_x = (int)(tic * 10 * deg_to_rad * pixels_per_radian + tic_offset + center_x);
				if (tic_x >= 0 && tic_x <= width)
				{
					canvas.drawLine(tic_x, center_y + pitch_pixels, tic_x, center_y - heading_tic_height + pitch_pixels, hud_line_paint);
					int tic_heading = tic + heading_tens;
					if (tic_heading <= 0)
						tic_heading += 36;
					// Labels are tens of degrees with a 0 appended, so 3 shows as 30.
					String heading_string = Integer.toString(tic_heading) + "0";
					canvas.drawText(heading_string, tic_x, (float)((pitch_pixels + center_y) - 1.5 * heading_tic_height), heading_tic_text_paint);
				}
				// A shorter unlabelled tic 5°, 231 pixels, right of each ten-degree tic.
				int half_tic_x = (int)(tic_x + 231.43065F);  // five degrees in pixels
				if (half_tic_x >= 0 && half_tic_x <= width)
				{
					canvas.drawLine(half_tic_x, center_y + pitch_pixels, half_tic_x, center_y - heading_tic_height + pitch_pixels, hud_line_paint);
				}
			}

			// Draw pitch lines
			for (int i = 5; i < 90; i += 5)
			{
				// Each rung sits its angle away from the current pitch: at 10° pitch the 5° rung
				// is 5 × 46.29 = 231 pixels below center, halfway between center and the horizon
				// 463 pixels down. Rungs 90° or more away are skipped.
				float pitch_delta = (pitch * rad_to_deg) - i;

				if (Math.abs(pitch_delta) < 90)
				{
					canvas.save();
					canvas.translate(center_x, center_y + pitch_delta * deg_to_rad * pixels_per_radian);
					canvas.drawPath(pitch_up_10_path, pitch_paint);
					canvas.drawText(Integer.toString(i), pitch_text_left_x, pitch_text_y, pitch_text_left_paint);
					canvas.drawText(Integer.toString(i), pitch_text_right_x, pitch_text_y, pitch_text_right_paint);
					canvas.restore();
				}
			}

			// Nose-down rungs use the dashed shape with labels on the rung, showing the angle
			// without its sign.
			for (int i = -5; i > -90; i -= 5)
			{
				float pitch_delta = (pitch * rad_to_deg) - i;

				if (Math.abs(pitch_delta) < 90)
				{
					canvas.save();
					canvas.translate(center_x, center_y + pitch_delta * deg_to_rad * pixels_per_radian);
					canvas.drawPath(pitch_down_10_path, pitch_paint);
					int abs_i = -i;
					canvas.drawText(Integer.toString(abs_i), pitch_text_left_x, 0F, pitch_text_left_paint);
					canvas.drawText(Integer.toString(abs_i), pitch_text_right_x, 0F, pitch_text_right_paint);
					canvas.restore();
				}
			}

			// Draw pitch reference circles
			for (int i = -90; i <= 90; i+= 180)
			{
				// Circles mark straight up and straight down: the +90 circle is drawn only while
				// pitch is above 0°, the -90 circle only while it is below, and neither at exactly
				// 0°.
				float pitch_delta = (pitch * rad_to_deg) - i;

				if (Math.abs(pitch_delta) < 90)
				{
					canvas.save();
					canvas.translate(center_x, center_y + pitch_delta * deg_to_rad * pixels_per_radian);
					canvas.drawCircle(0, 0, 16, pitch_circle_paint);
					canvas.restore();
				}
			}

			if (nav_data.valid_SAP_xte())
			{
				// Draw glide_slope symbol
				canvas.save();
				// Glide slope dashes sit the approach angle below the horizon, labelled with one
				// decimal at their left end.
				canvas.translate(center_x, center_y + ((pitch + glide_slope) * pixels_per_radian));
				canvas.drawPath(glideslope_path, hud_line_paint);
				canvas.drawText(String.format("%.1f", glide_slope * rad_to_deg), glideslope_text_end, glideslope_text_height_2, glideslope_text_paint);
				canvas.translate(center_x, bank_radius);
				canvas.restore();
			}

			// Still inside the rolled canvas, so the sky pointer and slip indicator turn with the
			// horizon at the top of the view.
			canvas.translate(center_x, bank_radius);
			// Draw sky pointer
			canvas.drawPath(sky_pointer_path, hud_line_paint);

			// Slip offset is a tenth of the lateral acceleration angle in degrees, clamped to ±1
			// and scaled by the symbol size: 5° gives 0.5, shifting the indicator (int)6.9 = 6
			// pixels.
			double imu_scale_factor = data.accel_roll * rad_to_deg;
			float indicated_turn = (float)(0.1 * imu_scale_factor);

			if (indicated_turn > 1.0)
			{
				indicated_turn = 1.0F;
			}
			else if (indicated_turn < -1.0)
			{
				indicated_turn = -1.0F;
			}

			// Skid-slip indicator
			canvas.translate((int)(indicated_turn * roll_scale_size), 0F);
			canvas.drawPath(slip_indicator_path, hud_line_paint);
		}
		// Ends the rolled group; what follows up to the aircraft reference stays level.
		canvas.restore();
		canvas.save();
		canvas.translate(center_x, bank_radius);

		// Draw bank angle reference
		canvas.drawPath(bank_angle_ref_path, hud_line_paint);

		// Draw TRACK/HEADING reading
		String heading_text;

		// Magnetic heading is zero padded to three digits, so 7 shows as 007; a track reading gets
		// a T prefix without padding; with neither valid the readout shows dashes.
		if (data.validMagHeading())
		{
			heading_text = Integer.toString(heading);

			if (heading_text.length() == 1)
			{
				heading_text = "00" + heading_text;
			}
			else if (heading_text.length() == 2)
			{
				heading_text = "0" + heading_text;
			}
		}
		else if (data.validTrack())
		{
			heading_text = "T" + Integer.toString(heading);
		}
		else
		{
			heading_text = "---";
		}

		// Black fill then white outline behind the readout keep the horizon lines from showing
		// through.
		canvas.drawRect(heading_bg_rect, box_bg_paint);
		canvas.drawRect(heading_bg_rect, hud_accent_paint);

		canvas.drawText(heading_text, 0F, heading_text_baseline, heading_text_paint);

		canvas.restore();
		canvas.save();

		// Each tic is rotated about the screen center, so it lands on the arc through the top of
		// the scale at ±10°, ±20° and ±30°.
		for (int bank_angle : bank_angles)
		{
			canvas.save();
			canvas.rotate(bank_angle, center_x, center_y);
			canvas.translate(center_x, bank_radius);
			canvas.drawPath(bank_angle_path, hud_line_paint);
			canvas.restore();
		}
		// Lookahead marks sit at ±atan(FPS_TO_KNOTS × compensated airspeed / 362.1), in degrees; a
		// product of 362.1 gives 45°. The reference triangle is drawn filled at both angles.
		double lookahead_feet = JalsaDex.FPS_TO_KNOTS * compensated_airspeed;
		double lookahead_bank_angle = Math.atan(lookahead_feet / 362.1);
		double lookahead_bank_degrees = 57.3 * lookahead_bank_angle;
		canvas.save();
		canvas.rotate((float)lookahead_bank_degrees, center_x, center_y);
		canvas.translate(center_x, bank_radius);
		canvas.drawPath(bank_angle_ref_path, hud_line_fill_paint);
		canvas.restore();
		canvas.save();
		canvas.rotate((float)-lookahead_bank_degrees, center_x, center_y);
		canvas.translate(center_x, bank_radius);
		canvas.drawPath(bank_angle_ref_path, hud_line_fill_paint);
		canvas.restore();
		canvas.restore();

		// Draw Airplane symbol reference
		canvas.save();
		canvas.translate(center_x, center_y);
		// The black rectangle clears the area behind the reference symbol before its outline is
		// drawn.
		canvas.drawRect(attitude_ref_rect, no_paint); 
		canvas.drawPath(attitude_ref_path, hud_line_paint);
		canvas.restore();

		// The angle of attack filter moves a quarter of the way each frame, ahead of the validity
		// check, so it keeps tracking while the push bar is hidden.
		angle_of_attack = (float)(0.75 * angle_of_attack + 0.25 * data.AOA);

		// Push bar, 15 degrees angle of attack at the center
		if ((data.extended_flags & AHRSCompositeData.EXT_FLAG_AOA_VALID) != 0)
		{
			// The bar sits 15° minus the filtered angle above center: at 10° it is 5 × 46.29 = 231
			// pixels up, and it reaches center at 15°. It is drawn only while inside the view, and
			// PUSH appears from 13°.
			float vert_dist_px = (0.2617994F - angle_of_attack) * pixels_per_radian;
			int pushover_height_px = (int) (0.5 * height - vert_dist_px);

			if (pushover_height_px > 0 && pushover_height_px < height)
			{
				canvas.save();
				canvas.translate(center_x, pushover_height_px);
				canvas.drawPath(pitch_limit_path, pitch_limit_paint);
				// 13 degrees
				if (angle_of_attack >= 0.22689280100166798)
				{
					canvas.drawText("PUSH", 0F, -pitch_limit_text_height_2, pitch_limit_text_paint);
				}
				canvas.restore();
			}
		}

		// This save is undone only at the end of the vertical speed section, after the heavy
		// line's translate, so that translate does not carry into later drawing.
		canvas.save();

		// Airspeed Processing

		// We use airspeed data for the drum as a real number instead of an integer so we can have a smooth digit roll from one integer to another
		int ias_value = (int) JalsaDex.filtered_ias + 1;
		// Drum offset in rows: ias_value is the whole number above the filtered speed and
		// drum_position is 1 minus its fraction. For 123.3, ias_value is 124 and drum_position
		// 0.7, so 4 sits 0.7 row above the baseline and 3 sits 0.3 row below; as speed rises the
		// digits move down.
		drum_position = (float) (1.0-((JalsaDex.filtered_ias +1) - ias_value));

		// Store the current digits of the airspeed value.  These are to be stored in an array where the ones place is the 0th index, tens place is the 1st index and so on..
		int number_of_airspeed_digits = 0;

		// AIRSPEED DIGITS
		while (ias_value > 0)  
		{
			// Splits ias_value into digits, ones first, counting how many there are.
			int temp = ias_value / 10;
			airspeed_digits[number_of_airspeed_digits] = ias_value - (temp * 10);
			ias_value = temp;
			number_of_airspeed_digits++;
		}

		canvas.save();
		// AIRSPEED TAPE DRAWING
		canvas.translate(0, center_y);
		
		//Draw the airspeed rectangle
		canvas.drawRect(airspeed_rect, box_bg_paint);
		// The outline is stroked before clipping so its full width shows; the clip then confines
		// the drum rows to the box.
		canvas.drawPath(airspeed_clipping_path, hud_accent_paint);
		canvas.clipPath(airspeed_clipping_path);

		// The ones drum draws four rows spaced 1.1 digit heights apart: the next digit above, the
		// current one, and the two below, wrapping 9 to 0 and 0 to 9.
		if(pfd_valid && data.validAirspeed())
		{
			canvas.drawText(Integer.toString(airspeed_digits[0]), airspeed_text_ones_origin, (float)(airspeed_baseline - drum_position * airspeed_digit_height * 1.1), airspeed_paint);
			canvas.drawText(Integer.toString(airspeed_digits[0]+1>9?0:airspeed_digits[0]+1), airspeed_text_ones_origin, (float)(airspeed_baseline - (drum_position + 1F) * airspeed_digit_height * 1.1), airspeed_paint);
			canvas.drawText(Integer.toString(airspeed_digits[0]-1<0?9:airspeed_digits[0]-1), airspeed_text_ones_origin, (float)(airspeed_baseline - (drum_position - 1F) * airspeed_digit_height * 1.1), airspeed_paint);
			canvas.drawText(Integer.toString(airspeed_digits[0]-2<0?9:airspeed_digits[0]-2), airspeed_text_ones_origin, (float)(airspeed_baseline - (drum_position - 2F) * airspeed_digit_height * 1.1), airspeed_paint);

			if (number_of_airspeed_digits > 1)
			{
				// The tens digit rolls only while the ones digit is 0, as during a carry such as
				// 129.3 (ias_value 130). Otherwise it is drawn still and drum_position is zeroed,
				// which also holds the hundreds digit still.
				if (!(airspeed_digits[0] == 0))
				{
					int digit = airspeed_digits[1];
					canvas.drawText(Integer.toString(digit), airspeed_text_tens_origin, airspeed_baseline, airspeed_paint);
					drum_position = 0F;
				}
				else
				{
					int digit = airspeed_digits[1];
					canvas.drawText(Integer.toString(digit), airspeed_text_tens_origin, (float)(airspeed_baseline - drum_position * airspeed_digit_height * 1.1), airspeed_paint);
	
					canvas.drawText(Integer.toString(airspeed_digits[1]+1>9?0:airspeed_digits[1]+1), airspeed_text_tens_origin, (float)(airspeed_baseline - (drum_position + 1F) * airspeed_digit_height * 1.1), airspeed_paint);
					canvas.drawText(Integer.toString(airspeed_digits[1]-1<0?9:airspeed_digits[1]-1), airspeed_text_tens_origin, (float)(airspeed_baseline - (drum_position - 1F) * airspeed_digit_height * 1.1), airspeed_paint);				
				}

				// Hundreds rolls only when tens is 0, using whatever drum_position remains, so it
				// moves only while both lower digits carry, as at 199.5 with ias_value 200.
				if (number_of_airspeed_digits > 2)
				{
					if (!(airspeed_digits[1] == 0))
					{
						int digit = airspeed_digits[2];
						canvas.drawText(Integer.toString(digit), airspeed_text_hundreds_origin, airspeed_baseline , airspeed_paint);
					}
					else
					{
						int digit = airspeed_digits[2];
						canvas.drawText(Integer.toString(digit), airspeed_text_hundreds_origin, (float)(airspeed_baseline - drum_position * airspeed_digit_height * 1.1), airspeed_paint);
		
						canvas.drawText(Integer.toString(airspeed_digits[2]+1>9?0:airspeed_digits[2]+1), airspeed_text_hundreds_origin, (float)(airspeed_baseline - (drum_position + 1F) * airspeed_digit_height * 1.1), airspeed_paint);
						canvas.drawText(Integer.toString(airspeed_digits[2]-1<0?9:airspeed_digits[2]-1), airspeed_text_hundreds_origin, (float)(airspeed_baseline - (drum_position - 1F) * airspeed_digit_height * 1.1), airspeed_paint);				
					}
				}
			}
		}
		else
		{
				// Dashes replace the readout when the display data is invalid or the airspeed flag
				// is clear.
				canvas.drawText("---", airspeed_text_ones_origin, airspeed_baseline , airspeed_paint);				
		}

		canvas.restore();

		// ALTIMETER DIGITS
		double altitude_tens = display_altitude / 10.0 - 1.0;
		// altitude_tens is the altitude in tens minus 1; truncating and adding the 1 back gives
		// the tens count, and drum_position is minus the fraction of its magnitude. For 1234,
		// altitude_tens is 122.4, altitude_value 123 and drum_position -0.4, so 30 sits 0.4 row
		// below the baseline and 40 is 0.6 row above.
		int altitude_value = (int)altitude_tens + 1;
		drum_position = (float)(1.0 - ((Math.abs(altitude_tens) + 1.0) - (int)Math.abs(altitude_tens)));
		boolean negative_altitude = false;
		// Negative altitudes are shown as a magnitude with a minus sign: -55 gives altitude_value
		// -5, flipped to 5, shown as -50.
		if (display_altitude < 0.0F)
		{
			altitude_value = -altitude_value;
			negative_altitude = true;
		}

		// The two lowest digits are cleared because the altitude loop may write fewer than two and
		// the array still holds airspeed digits; higher digits are read only when the loop wrote
		// them.
		airspeed_digits[0] = 0;  // Always zero the altitude  
		airspeed_digits[1] = 0;  // Always zero the altitude
		int number_of_altitude_digits = 0;
		while (altitude_value > 0)  
		{
			int temp = altitude_value / 10;
			airspeed_digits[number_of_altitude_digits] = altitude_value - (temp *10);
			altitude_value = temp;
			number_of_altitude_digits++;
		}

		// ALTIMETER TAPE DRAWING
		canvas.save();
		// Places the box against the right edge; the second translate moves the origin by the box
		// width so the digit slots, all negative offsets, count leftward from there.
		canvas.translate(width - altimeter_display_width, center_y);

		//Draw the altimeter rectangle
		canvas.drawPath(altimeter_clipping_path, box_bg_paint);
		canvas.drawPath(altimeter_clipping_path, hud_accent_paint);
		altimeter_clipping_path.setFillType(FillType.EVEN_ODD);
		canvas.clipPath(altimeter_clipping_path);

		canvas.translate(altimeter_display_width, 0);
		airspeed_paint.setTextAlign(Align.RIGHT);
		if (negative_altitude)
			canvas.drawText("-", alt_text_thousands_origin, airspeed_baseline, altimeter_large_paint);
		
		if(pfd_valid && data.validAltitude())
		{
			// The ones drum shows tens of feet as a digit plus 0 in four rows; the row two above
			// wraps as digit - 8, so 8 gives 0 and 9 gives 1.
			canvas.drawText(Integer.toString(airspeed_digits[0]) + "0" , alt_text_ones_origin, (float)(airspeed_baseline - drum_position * airspeed_digit_height * 1.1), airspeed_paint);
			canvas.drawText(Integer.toString(airspeed_digits[0]+1>9?0:airspeed_digits[0]+1) + "0", alt_text_ones_origin, (float)(airspeed_baseline - (drum_position + 1F) * airspeed_digit_height * 1.1), airspeed_paint);
			canvas.drawText(Integer.toString(airspeed_digits[0]-1<0?9:airspeed_digits[0]-1) + "0", alt_text_ones_origin, (float)(airspeed_baseline - (drum_position - 1F) * airspeed_digit_height * 1.1), airspeed_paint);
			canvas.drawText(Integer.toString(airspeed_digits[0]+2>9?airspeed_digits[0]-8:airspeed_digits[0]+2) + "0", alt_text_ones_origin, (float)(airspeed_baseline - (drum_position + 2F) * airspeed_digit_height * 1.1), airspeed_paint);

			if (number_of_altitude_digits > 0)
			{
				// Altitude carries on 9 rather than 0 because drum_position here is zero or
				// negative: the tens digit rolls while the ones digit is 9, so 1297
				// (altitude_value 129, drum -0.7) draws 2 0.7 row low and 3 0.3 row high.
				// Otherwise tens is still and drum_position is zeroed.
				if (!(airspeed_digits[0] == 9))
				{
					int digit = airspeed_digits[1];
					canvas.drawText(Integer.toString(digit), alt_text_tens_origin, airspeed_baseline , airspeed_paint);
					drum_position = 0F;
				}
				else
				{
					int digit = airspeed_digits[1];
					canvas.drawText(Integer.toString(digit), alt_text_tens_origin, (float)(airspeed_baseline - drum_position * airspeed_digit_height * 1.1), airspeed_paint);
	
					canvas.drawText(Integer.toString(airspeed_digits[1]+1>9?0:airspeed_digits[1]+1), alt_text_tens_origin, (float)(airspeed_baseline - (drum_position + 1F) * airspeed_digit_height * 1.1), airspeed_paint);
					canvas.drawText(Integer.toString(airspeed_digits[1]-1<0?9:airspeed_digits[1]-1), alt_text_tens_origin, (float)(airspeed_baseline - (drum_position - 1F) * airspeed_digit_height * 1.1), airspeed_paint);				
				}

				// Hundreds rolls while tens is 9 and drum_position was not zeroed above; thousands
				// follows the same rule on the hundreds digit. The tens digit is drawn whenever
				// there is at least one digit, so a cleared slot can show as 0.
				if (number_of_altitude_digits > 2)
				{
					if (!(airspeed_digits[1] == 9))
					{
						int digit = airspeed_digits[2];
						canvas.drawText(Integer.toString(digit), alt_text_hundreds_origin, airspeed_baseline , airspeed_paint);
						drum_position = 0F;
					}
					else
					{
						int digit = airspeed_digits[2];
						canvas.drawText(Integer.toString(digit), alt_text_hundreds_origin, (float)(airspeed_baseline - drum_position * airspeed_digit_height * 1.1), airspeed_paint);
		
						canvas.drawText(Integer.toString(airspeed_digits[2]+1>9?0:airspeed_digits[2]+1), alt_text_hundreds_origin, (float)(airspeed_baseline - (drum_position + 1F) * airspeed_digit_height * 1.1), airspeed_paint);
						canvas.drawText(Integer.toString(airspeed_digits[2]-1<0?9:airspeed_digits[2]-1), alt_text_hundreds_origin, (float)(airspeed_baseline - (drum_position - 1F) * airspeed_digit_height * 1.1), airspeed_paint);				
					}
				}
				if (number_of_altitude_digits > 3)
				{
					if (!(airspeed_digits[2] == 9))
					{
						int digit = airspeed_digits[3];
						canvas.drawText(Integer.toString(digit), alt_text_thousands_origin, airspeed_baseline , airspeed_paint);
					}
					else
					{
						int digit = airspeed_digits[3];
						canvas.drawText(Integer.toString(digit), alt_text_thousands_origin, (float)(airspeed_baseline - drum_position * airspeed_digit_height * 1.1), airspeed_paint);
		
						canvas.drawText(Integer.toString(airspeed_digits[3]+1>9?0:airspeed_digits[3]+1), alt_text_thousands_origin, (float)(airspeed_baseline - (drum_position + 1F) * airspeed_digit_height * 1.1), airspeed_paint);
						canvas.drawText(Integer.toString(airspeed_digits[3]-1<0?9:airspeed_digits[3]-1), alt_text_thousands_origin, (float)(airspeed_baseline - (drum_position - 1F) * airspeed_digit_height * 1.1), airspeed_paint);				
					}
				}
			}
		}
		else
		{
			canvas.drawText("---", alt_text_ones_origin, airspeed_baseline , airspeed_paint);				
		}

		canvas.restore();

		// VERTICAL SPEED TAPE CODE
		canvas.save();
		canvas.translate(width - altimeter_display_width, center_y);

		// Calculate VS height
		int vs_height = (int)(-vertical_speed_1000fpm_pixels * vertical_speed / 1000.0);
		// Bar length is minus the rate scaled to 125 pixels per 1000, so a climb extends upward;
		// it is clamped to the 1000 mark after truncation, so 1500 gives -187 and is clamped to
		// -124.
		if (vs_height > vertical_speed_1000fpm_pixels)
		{
			vs_height = (int)vertical_speed_1000fpm_pixels;
		}
		else if (vs_height < -vertical_speed_1000fpm_pixels)
		{
			vs_height = (int)-vertical_speed_1000fpm_pixels;
		}

		// Scale tics at ±500 and ±1000.
		canvas.drawLine(vertical_speed_origin - vs_tic_width, (float)(-(0.5 * vertical_speed_1000fpm_pixels)), vertical_speed_origin + vs_tic_width, 
				(float)(-(0.5 * vertical_speed_1000fpm_pixels)), hud_line_paint);
		canvas.drawLine(vertical_speed_origin - vs_tic_width, (float)((0.5 * vertical_speed_1000fpm_pixels)), vertical_speed_origin + vs_tic_width, 
				(float)((0.5 * vertical_speed_1000fpm_pixels)), hud_line_paint);
		canvas.drawLine(vertical_speed_origin - vs_tic_width, (float)(1.0 * vertical_speed_1000fpm_pixels), vertical_speed_origin + vs_tic_width, 
				(float)(1.0 * vertical_speed_1000fpm_pixels), hud_line_paint);
		canvas.drawLine(vertical_speed_origin - vs_tic_width, (float)(-(1.0 * vertical_speed_1000fpm_pixels)), vertical_speed_origin + vs_tic_width, 
				(float)(-(1.0 * vertical_speed_1000fpm_pixels)), hud_line_paint);

		// Don't draw the actual VS if it is less than 100 feet per minute
		if (Math.abs(vertical_speed) > 100)
		{
			// Rates of 100 or less draw no arrow. Otherwise the arrow is placed with its tip at
			// the bar end, and vs_height moves 9 pixels toward center so the heavy line stops at
			// the arrow's base.
			canvas.translate(vertical_speed_origin, vs_height);
			if (vertical_speed > 0)
			{
				canvas.translate(0F, vertical_speed_arrow_height);
				canvas.drawPath(vertical_speed_positive_arrow_path, hud_line_paint);
				vs_height += vertical_speed_arrow_height;
			}
			else
			{
				canvas.translate(0F,  -vertical_speed_arrow_height);
				canvas.drawPath(vertical_speed_negative_arrow_path, hud_line_paint);
				vs_height -= vertical_speed_arrow_height;
			}
		}
		canvas.restore();

		// Heavy vertical speed line
		canvas.translate(width - altimeter_display_width, center_y);

		// This translate applies to the state saved before the airspeed section, which the
		// following restore removes.
		canvas.drawLine(vertical_speed_origin, 0F, vertical_speed_origin, vs_height, hud_line_paint);

		canvas.restore();

		// BAROSET BOX
		String barosetString = Float.toString(baroset);
		// Float.toString drops trailing zeros, so one 0 is appended to short values: 29.9 becomes
		// 29.90.
		if (barosetString.length() < 5)
			barosetString += "0";
		canvas.drawText(barosetString, baroset_center_x, baroset_baseline, baroset_paint);

		// SELECTED ALTITUDE
		canvas.drawText(Integer.toString(state.selected_altitude), width, alt_select_baseline, alt_select_paint);

		// Selected Approach IAS
		if (nav_data.sap_vertical_captured() && JalsaDex.selected_approach_ias > 0)
		{
			// This flag also enables the energy speed bug on the flight path marker later in this
			// frame, so this block must run before that one.
			canvas.drawText(Integer.toString(JalsaDex.selected_approach_ias), 0F, speed_select_baseline, speed_select_paint);
			selected_approach_ias_valid = true;			
		}
		else
		{
			selected_approach_ias_valid = false;
		}
		
		// XTE_SCALE
		float dtk = nav_data.selected_course - (JalsaDex.GPS_groundtrack_true + JalsaDex.GPS_mag_var);
		// Course deviation as a fraction of the nav data's scale, clamped to ±1 and then scaled to
		// the outer dot, 0.4 box width or about 55.5 pixels: an xte of -0.5 scale gives 0.5 and a
		// 27.8-pixel shift.
		float cdi_offset = -nav_data.xte / nav_data.cdi_scale;

		float cdi_radius = cdi_offset;
		if (cdi_radius > 1.0)
			cdi_radius = 1.0F;
		else if (cdi_radius < -1.0)
			cdi_radius = -1.0F;

		// GROUNDTRACK AND NAV FIELD
		canvas.save();

		// Above 0.1° of bank a turn arc replaces the straight track line. The radius is
		// groundspeed squared over tan(bank) × 11.23, scaled so cdi_scale maps to the outer dot.
		// With positive bank the center lies to the right and the arc starts at 180°, on the
		// airplane, sweeping clockwise upward; negative bank mirrors it from 0° with a negative
		// sweep.
		if (Math.abs(bank_roll) > 0.1 * deg_to_rad)
		{
			// Display projected turn arc
			float radius = (float)((JalsaDex.GPS_groundspeed * JalsaDex.GPS_groundspeed) / (Math.tan(bank_roll) * 11.23));
			float center_radius = (float)(radius / cdi_scale * 0.4 * nav_box_width);
			RectF arc_rect = new RectF();
			arc_rect.set(-Math.abs(center_radius), -Math.abs(center_radius), Math.abs(center_radius), Math.abs(center_radius));
			// Sweep in degrees; groundspeed cancels, leaving 96.7 × cdi_scale × 1.25 / radius, so
			// the arc shortens as the turn widens.
			float subtended_arc = (float)((float)(JalsaDex.GPS_groundspeed * 96.7 / radius) * (cdi_scale / JalsaDex.GPS_groundspeed) * 1.25);
			if (radius < 0)
			{
				canvas.translate(navigation_x + center_radius, navigation_y);
				canvas.drawArc(arc_rect, 0, subtended_arc, false, hud_line_paint);
			}
			else
			{
				canvas.translate(navigation_x + center_radius, navigation_y);
				canvas.drawArc(arc_rect, 180, subtended_arc, false, hud_line_paint);
			}
		}
		else
		{
			canvas.translate(navigation_x, navigation_y);
			canvas.drawLine(0F, (float)(-0.5 * airplane_length), 0F, -course_line_length, hud_line_paint);
		}

		canvas.restore();
		// Deviation shift in pixels, applied along the rotated course axis.
		float gsi_radius = (float)(cdi_radius * 0.4) * nav_box_width;

		canvas.save();
		canvas.translate(navigation_x, navigation_y);

		canvas.drawPath(airplane_symbol_path, hud_line_paint);
		// Dots and course line turn by the desired track relative to magnetic ground track; the
		// course line is then shifted by the deviation along that rotated axis.
		canvas.rotate(dtk * rad_to_deg);
		canvas.drawCircle((float)(-0.4 * nav_box_width), 0F, nav_dot_radius, hud_line_paint);
		canvas.drawCircle((float)(-0.2 * nav_box_width), 0F, nav_dot_radius, hud_line_paint);
		canvas.drawCircle((float)(0.2 * nav_box_width), 0F, nav_dot_radius, hud_line_paint);
		canvas.drawCircle((float)(0.4 * nav_box_width), 0F, nav_dot_radius, hud_line_paint);
		canvas.translate(gsi_radius, 0F);
		canvas.drawLine(0F, 0.25F * course_line_length, 0F, -course_line_length, nav_course_paint);
		canvas.restore();		

		// Padded to three digits like the heading readout, so 5 becomes 005.
		String selected_course_string = Integer.toString(selected_heading);

		if (selected_course_string.length() == 1)
		{
			selected_course_string = "00" + selected_course_string;
		}
		else if (selected_course_string.length() == 2)
		{
			selected_course_string = "0" + selected_course_string;
		}

		// The runway search stops at the first runway found and draws only that one.
		for (int i = 0; i < (number_runways * 4); i+=4)
		{
			float s_lat;
			float s_lon;
			float e_lat;
			float e_lon;

			// Bearings from the current position to each end; the aircraft is taken to lie
			// alongside a runway when the two differ by more than 150°, 2.618 rad.
			float runway_heading_1 = JalsaDex.MagneticBearing(runway_ends[i], runway_ends[i+1], JalsaDex.EFIS_position_lat, JalsaDex.EFIS_position_lon);
			float runway_heading_2 = JalsaDex.MagneticBearing(runway_ends[i + 2], runway_ends[i + 3], JalsaDex.EFIS_position_lat, JalsaDex.EFIS_position_lon);
			// The runway is beside us when its two ends lie in nearly opposite directions
			if (Math.abs(runway_heading_1 - runway_heading_2) > 2.6179938F)
			{
				// The end with the smaller bearing is taken as the start.
				if (runway_heading_1 < runway_heading_2)
				{
					s_lat = runway_ends[i];
					s_lon = runway_ends[i + 1];
					e_lat = runway_ends[i + 2];
					e_lon = runway_ends[i + 3];
				}
				else
				{
					e_lat = runway_ends[i];
					e_lon = runway_ends[i + 1];
					s_lat = runway_ends[i + 2];
					s_lon = runway_ends[i + 3];
				}
				// Distances from the current position to both ends; their sum is used as the
				// runway's length.
				float start_distance = JalsaDex.distance(JalsaDex.EFIS_position_lat, JalsaDex.EFIS_position_lon, s_lat, s_lon);
				float end_distance = JalsaDex.distance(JalsaDex.EFIS_position_lat, JalsaDex.EFIS_position_lon, e_lat, e_lon);
				// Progress is the start distance over that sum, measured up from the bottom of the
				// outline.
				float runway_span = start_distance + end_distance;
				float runway_fraction = start_distance / runway_span;

				// Draw 3-D Runway
				canvas.save();
				canvas.translate(runway_x, runway_y);

				canvas.drawPath(runway_path, runway_paint);
				// Fill grows from the bottom by the distance from the start plus groundspeed² ×
				// 520 / 5625, which equals 520 at a groundspeed of 75, all as a fraction of the
				// summed length.
				canvas.drawRect(-runway_width_2,
						(int)(runway_length_2 - (start_distance + JalsaDex.GPS_groundspeed * JalsaDex.GPS_groundspeed * 520.0 / 5625.0) / runway_span * runway_length),
						runway_width_2, runway_length_2, runway_fill_paint);
				// Black dot marks the current position along the runway.
				canvas.drawCircle(0F, runway_length_2 - runway_fraction * runway_length, 3.8571777F, box_bg_paint);
				// alt_select_paint is shared with the selected altitude text, so its alignment is
				// set to center for RWY and put back to right for the next frame.
				alt_select_paint.setTextAlign(Align.CENTER);
				canvas.drawText("RWY", 0F, runway_text_baseline, alt_select_paint);

				alt_select_paint.setTextAlign(Align.RIGHT);
				// Remaining distance to the far end is shown in hundreds, truncated.
				canvas.drawText(Integer.toString((int)(end_distance/100.0F)), 0F, runway_remaining_baseline, runway_remaining_text_paint);				
				canvas.restore();

				break;
			}
		}		

		// FLIGHT PATH MARKER

		canvas.save();
		// Rolled again so the marker's position moves with the horizon.
		canvas.rotate(-roll * rad_to_deg, center_x, center_y);	// This turns the whole world around the center of the screen

		if (data.validAltitude())
		{
			// FPM position shifted by drift angle
			int rel_fpm_x = (int)(center_x + filtered_drift_angle * pixels_per_radian);
			// Horizontal position comes from drift, clamped to the limits set in initGraphics; any
			// clamp marks the symbol as limited.
			boolean fpm_limited = false;

			if (rel_fpm_x < fpm_x_low_limit)
			{
				rel_fpm_x = fpm_x_low_limit;
				fpm_limited = true;
			}
			else if (rel_fpm_x > fpm_x_high_limit)
			{
				rel_fpm_x = fpm_x_high_limit;
				fpm_limited = true;
			}

			// Translate FPM Position by Climb Angle
			int rel_fpm_y = center_y + (int)pitch_pixels + (int)(filtered_climb_angle * pixels_per_radian);

			// Limit FPM Position
			if (rel_fpm_y < fpm_y_low_limit)
			{
				// Vertical position is the horizon offset plus the filtered climb angle, which is
				// negative in a climb and so raises the marker above the horizon; the clamp here
				// also marks it limited.
				rel_fpm_y = fpm_y_low_limit;
				fpm_limited = true;
			}
			else if (rel_fpm_y > fpm_y_high_limit)
			{
				rel_fpm_y = fpm_y_high_limit;
				fpm_limited = true;
			}

			// Rotating back by the roll about the marker itself keeps the symbol level while its
			// position stays in the rolled frame.
			canvas.rotate(roll * rad_to_deg, rel_fpm_x, rel_fpm_y);

			// Black 9-pixel underlays, each 9 pixels longer, go down first so the 3-pixel green
			// tics drawn over them keep a dark border.
			canvas.drawLine(rel_fpm_x - fpm_radius, rel_fpm_y, rel_fpm_x - fpm_radius - fpm_tic_pixels - BG_LINE_WIDTH, rel_fpm_y, black_line_paint);  // left tic
			canvas.drawLine(rel_fpm_x + fpm_radius, rel_fpm_y, rel_fpm_x + fpm_radius + fpm_tic_pixels + BG_LINE_WIDTH, rel_fpm_y, black_line_paint);  // right tic
			canvas.drawLine(rel_fpm_x, rel_fpm_y - fpm_radius, rel_fpm_x, rel_fpm_y - fpm_radius - fpm_tic_pixels - BG_LINE_WIDTH, black_line_paint);  // bottom tic

			canvas.drawLine(rel_fpm_x - fpm_radius, rel_fpm_y, rel_fpm_x - fpm_radius - fpm_tic_pixels, rel_fpm_y, hud_line_paint);  // left tic
			canvas.drawLine(rel_fpm_x + fpm_radius, rel_fpm_y, rel_fpm_x + fpm_radius + fpm_tic_pixels, rel_fpm_y, hud_line_paint);  // right tic

			// Recomputes the tic length to the same 18 pixels set in initGraphics.
			fpm_tic_pixels = (short) (0.75 * scaling * deg_to_rad * pixels_per_radian);
			canvas.drawLine(rel_fpm_x, rel_fpm_y - fpm_radius, rel_fpm_x, rel_fpm_y - fpm_radius - fpm_tic_pixels, hud_line_paint);  // bottom tic

			double feet_per_second = JalsaDex.filtered_ias;
			// Bug travel is 3° of HUD scale, (int)74.98 = 74 pixels; the bug box is 0.3°, (int)7.5
			// = 7 pixels wide.
			int ias_bug_width = (int) (3.0 * scaling * deg_to_rad * pixels_per_radian);
			int ias_display_half_boxwidth = (int) (scaling * 0.3 * deg_to_rad * pixels_per_radian);
			
			// Vertical deviation counts only while the glide slope is captured.
			if (nav_data.sap_vertical_captured())
			{
				vertical_deviation = nav_data.app_vd;
			}
			else
			{
				vertical_deviation = 0;
			}

			// Energy speed adds vertical deviation × 64.4 to speed squared; a negative total gives
			// NaN, which is replaced by 0. The result is smoothed at 5% per frame.
			energy_speed_sqrt = Math.sqrt((feet_per_second * feet_per_second) + (vertical_deviation * 64.4));
			if (Double.isNaN(energy_speed_sqrt))
			{
				energy_speed_sqrt = 0;
			}
			energy_speed = (float)(0.95 * energy_speed + 0.05F * energy_speed_sqrt);

			if (selected_approach_ias_valid)
			{
				// Bug offset is 7.4 pixels per unit of selected approach speed above energy speed,
				// clamped to ±74: 70 selected against 65 gives 37 pixels below the marker. The box
				// left of the marker is filled black, then outlined.
				float local_ias_bug_shift = (float)(ias_bug_width * (JalsaDex.selected_approach_ias - energy_speed) * 0.1);
				if (local_ias_bug_shift > ias_bug_width)
				{
					local_ias_bug_shift = ias_bug_width;
				}
				else if (local_ias_bug_shift < -ias_bug_width)
				{
					local_ias_bug_shift = -ias_bug_width;
				}

				canvas.drawRect(rel_fpm_x - fpm_radius - fpm_tic_pixels, rel_fpm_y, rel_fpm_x - fpm_radius - fpm_tic_pixels + ias_display_half_boxwidth, rel_fpm_y + (int)local_ias_bug_shift, no_paint);
				canvas.drawRect(rel_fpm_x - fpm_radius - fpm_tic_pixels, rel_fpm_y, rel_fpm_x - fpm_radius - fpm_tic_pixels + ias_display_half_boxwidth, rel_fpm_y + (int)local_ias_bug_shift, hud_line_paint);
			}
			// A full circle when unlimited; when clamped, a broken circle of four 60° arcs whose
			// 30° gaps are centered on the diagonals at 45°, 135°, 225° and 315°.
			if (fpm_limited == false)
			{
				canvas.drawCircle(rel_fpm_x, rel_fpm_y, fpm_radius, box_bg_paint);
				canvas.drawCircle(rel_fpm_x, rel_fpm_y, fpm_radius, hud_line_paint);
			}
			else
			{
				// Broken circle shows the FPM is held at a limit
				RectF fpm_rect = new RectF();
				fpm_rect.set(rel_fpm_x - fpm_radius, rel_fpm_y - fpm_radius, rel_fpm_x + fpm_radius, rel_fpm_y + fpm_radius);
				canvas.drawCircle(rel_fpm_x, rel_fpm_y, fpm_radius, box_bg_paint);
				canvas.drawArc(fpm_rect, 240F, 60F, false, hud_line_paint);
				canvas.drawArc(fpm_rect, 330F, 60F, false, hud_line_paint);
				canvas.drawArc(fpm_rect, 60F, 60F, false, hud_line_paint);
				canvas.drawArc(fpm_rect, 150F, 60F, false, hud_line_paint);
				canvas.drawLine(rel_fpm_x - fpm_radius, rel_fpm_y, rel_fpm_x - fpm_radius - fpm_tic_pixels, rel_fpm_y, hud_line_paint);  // left tic
				canvas.drawLine(rel_fpm_x + fpm_radius, rel_fpm_y, rel_fpm_x + fpm_radius + fpm_tic_pixels, rel_fpm_y, hud_line_paint);  // right tic
				canvas.drawLine(rel_fpm_x, rel_fpm_y - fpm_radius, rel_fpm_x, rel_fpm_y - fpm_radius - fpm_tic_pixels, hud_line_paint);  // bottom tic
			}

			if (flight_director_status)
			{
				// Cue offset from the marker: pitch above the command moves it down and a
				// commanded roll beyond the current one moves it sideways, each clamped to ±23.1
				// pixels. A 2° pitch error gives 2/5 × 23.1 = 9.3 pixels.
				float fd_pitch_relative = (pitch - approach_pitch) * fd_pitch_scaling;
				if (fd_pitch_relative > fd_max_pixels)
					fd_pitch_relative = fd_max_pixels;
				else if (fd_pitch_relative < -fd_max_pixels)
					fd_pitch_relative = -fd_max_pixels;

				float fd_roll_relative = (approach_roll - roll) * fd_roll_scaling;
				if (fd_roll_relative > fd_max_pixels)
					fd_roll_relative = fd_max_pixels;
				else if (fd_roll_relative < -fd_max_pixels)
					fd_roll_relative = -fd_max_pixels;
				canvas.drawCircle(rel_fpm_x + fd_roll_relative, rel_fpm_y + fd_pitch_relative, fd_radius, hud_line_paint);
			}
		}

		canvas.restore();

		// Lateral Deviation Display
		canvas.save();
		// Lateral deviation counts as valid only with both a valid cross-track value and lateral
		// capture; the scales are also shown when the nav data reports active scales.
		boolean lateral_deviation_valid = nav_data.valid_SAP_xte() & nav_data.sap_lateral_captured();
		if (lateral_deviation_valid || nav_data.active_deviation_scales())
		{
			// Each translate adds to the previous one: starting two dots left of center, the five
			// marks are dot, dot, center bar, dot, dot, and SAP is written one dot beyond the
			// last.
			canvas.translate(lat_dev_center_x - lat_one_dot_pixels * 2, lat_dev_position_y);  // Beware translations build on one another
			canvas.drawRect(lat_dev_rect, deviation_paint);
			canvas.translate(lat_one_dot_pixels, 0);
			canvas.drawRect(lat_dev_rect, deviation_paint);
			canvas.translate(lat_one_dot_pixels, 0);
			canvas.drawRect(lat_dev_index_rect, deviation_paint);
			canvas.translate(lat_one_dot_pixels, 0);
			canvas.drawRect(lat_dev_rect, deviation_paint);
			canvas.translate(lat_one_dot_pixels, 0);
			canvas.drawRect(lat_dev_rect, deviation_paint);
			canvas.translate(lat_one_dot_pixels, 0);
			if (nav_data.valid_SAP_xte())
			{
				canvas.drawText("SAP", 0f, 4f, deviation_text_paint);
			}
		}
		canvas.restore();

		if (lateral_deviation_valid)
		{
			// One dot per 0.02 of app_xte, negated and clamped to two dots, so 0.02 gives -62
			// pixels.
			int horizontal_deviation_offset = (int) (-nav_data.app_xte * lat_one_dot_pixels / 0.02);
			if (horizontal_deviation_offset > lat_dev_full_scale)
			{
				horizontal_deviation_offset = lat_dev_full_scale;
			}
			else if (horizontal_deviation_offset < -lat_dev_full_scale)
			{
				horizontal_deviation_offset = -lat_dev_full_scale;
			}
			canvas.save();
			// Pointer hangs below the dots, one box half plus 4 pixels down.
			canvas.translate(lat_dev_center_x + horizontal_deviation_offset, lat_dev_position_y + lat_dev_square + lat_dev_space);
			canvas.drawPath(lat_dev_pointer_path, deviation_paint);
			canvas.restore();
		}
		// Write out a G message if the value is out of the ordinary
		float cumulative_accel = data.normal_accel;

		// Load factor above 1.6 is shown with one decimal three quarters of the way down the view.
		if (cumulative_accel > 1.6)
		{
			String g_string = String.format("%.1f", cumulative_accel);
			g_string += " G's";
			canvas.drawText(g_string, center_x, (float)(0.75 * height), gmeter_text_paint);
		}

		// Vertical Deviation
		if (lateral_deviation_valid || nav_data.active_deviation_scales())
		{
			canvas.save();
			// The vertical scale mirrors the lateral one, stepping down from two dots above
			// center.
			canvas.translate(vert_dev_position_x, vert_dev_center_y - lat_one_dot_pixels*2);
			canvas.drawRect(vert_dev_rect, deviation_paint);
			canvas.translate(0, lat_one_dot_pixels);
			canvas.drawRect(vert_dev_rect, deviation_paint);
			canvas.translate(0, lat_one_dot_pixels);
			canvas.drawRect(vert_dev_index_rect, deviation_paint);
			canvas.translate(0, lat_one_dot_pixels);
			canvas.drawRect(vert_dev_rect, deviation_paint);
			canvas.translate(0, lat_one_dot_pixels);
			canvas.drawRect(vert_dev_rect, deviation_paint);
			canvas.restore();
			if (lateral_deviation_valid)
			{
				// One dot per 66 units of app_vd, clamped to two dots; the pointer is drawn only
				// while lateral deviation is valid.
				int vertical_deviation_offset = (int) (nav_data.app_vd * lat_one_dot_pixels / 66.0F);
				if (vertical_deviation_offset  > vert_dev_full_scale)
				{
					vertical_deviation_offset  = vert_dev_full_scale;
				}
				else if (vertical_deviation_offset  < -vert_dev_full_scale)
				{
					vertical_deviation_offset  = -vert_dev_full_scale;
				}
				canvas.save();
				// Pointer sits one box half plus 4 pixels left of the scale.
				canvas.translate((vert_dev_position_x - vert_dev_square) - vert_dev_space, vert_dev_center_y + vertical_deviation_offset);
				canvas.drawPath(vert_dev_pointer_path, deviation_paint);
				canvas.restore();
			}
		}
		// The simulation banner takes precedence over the link-lost banner and sits two box
		// heights above center.
		if (JalsaDex.simulation_on)
		{
			canvas.save();
			canvas.translate(center_x, center_y - pfd_status_rect.height() * 2.0F);
			canvas.drawRect(pfd_status_rect, box_bg_paint);
			canvas.drawText("SIMULATION", 0F, pfd_status_baseline, pfd_status_paint);
			canvas.restore();
		}
		// Show when the link to the EFIS has been lost
		else if (!link_valid)
		{
			canvas.save();
			canvas.translate(center_x, center_y);
			canvas.drawRect(pfd_status_rect, box_bg_paint);
			canvas.drawText("EFIS Link Lost", 0F, pfd_status_baseline, pfd_status_paint);
			canvas.restore();
		}
	}

	/**
	 * Keeps a reference to the received object, marks that data arrived for checkTimeouts, and
	 * requests a redraw; postInvalidate schedules onDraw on the UI thread and may be called from
	 * any thread.
	 */
	@Override
	public void onAHRSCompositeReceived(AHRSCompositeData data_in)
	{
		data = data_in;
		ahrs_data_received = true;
		link_valid = true;
		// lrpdValid decides pfd_valid, while link_valid is forced true because a packet just
		// arrived.
		pfd_valid = data.lrpdValid();
		postInvalidate();
	}

	/**
	 * Stores the reference only; the new values show on the next redraw, triggered by AHRS data or
	 * a timeout.
	 */
	@Override
	public void onNAVCompositeReceived(NAVCompositeData nav_data_in)
	{
		nav_data = nav_data_in;
	}

	/**
	 * Stores the reference only; selected altitude, heading and baroset take effect on the next
	 * redraw.
	 */
	@Override
	public void onStateReceived(StateData state_in)
	{
		state = state_in;
	}
	
	/**
	 * Each call consumes the arrived flag. If an AHRS packet came since the previous call,
	 * simulation mode is switched off; if not, both validity flags follow simulation mode and a
	 * redraw is requested, so outside simulation the link-lost banner appears.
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
}
