package com.jalsadex.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalsadex.dulink.AHRSCompositeData;
import com.jalsadex.dulink.AHRSCompositeReceiver;
import com.jalsadex.dulink.GPSCompositeData;
import com.jalsadex.dulink.NAVCompositeData;
import com.jalsadex.dulink.StateData;
import com.jalsadex.dulink.StateReceiver;

public class PrimaryFlightDisplayView extends View implements AHRSCompositeReceiver,StateReceiver {

	final static float fps_to_knots = (float)0.5924838;						// conversion factor - used when data units are fps
	final static float deg_to_rad = (float)(Math.PI / 180.0);				// conversion factor - used when data units are degrees
	final static float rad_to_deg = (float)(180.0 / Math.PI);
	final static int invalid_attitude_color = 0xff000000;					// black

	float scale;															// size of a pixel on the current screen display
	float text_scale;

	final static int ground_color = Color.rgb(128, 128, 0);

	// Paint objects for each PFD element

	Paint sky_paint = new Paint();
	Paint box_bg_paint = new Paint();
	Paint airspeed_paint = new Paint();
	Paint label_paint = new Paint();
	Paint altimeter_paint = new Paint();
	Paint heading_paint = new Paint();
	Paint heading_label_paint = new Paint();
	Paint heading_10_paint = new Paint();
	Paint heading_5_paint = new Paint();
	Paint heading_tape_text_paint = new Paint();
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
	Paint vs_box_paint = new Paint();
	Paint vs_label_paint = new Paint();
	Paint vs_fill_paint = new Paint();
	Paint vs_text_paint = new Paint();
	Paint baroset_paint = new Paint();
	Paint alt_select_paint = new Paint();
	Paint hdg_select_paint = new Paint();

	// Other variables for each PFD element

	RectF sky_rect = new RectF();
	RectF airspeed_rect = new RectF();
	float airspeed_baseline;
	float airspeed_label_baseline;
	float airspeed_text_origin;
	RectF altimeter_rect = new RectF();
	float altimeter_baseline;
	float altimeter_text_origin;
	float altimeter_min_width;
	float top_clip, bottom_clip;
	float heading_tick_scale;
	float heading_tick_height;
	float heading_tape_baseline;
	float heading_tape_height;
	float heading_label_size;
	Path heading_pointer_path = new Path();
	RectF heading_rect = new RectF();
	RectF heading_bug_rect = new RectF();
	float heading_baseline;
	float heading_label_baseline;
	float heading_text_origin;
	Path sky_pointer_path = new Path();
	Path bank_zero_path = new Path();
	final int bank_angles[] = { -60, -45, -30, -20, -10, 10, 20, 30, 45, 60 };
	Path bank_angle_path = new Path();
	Path bank_45_path = new Path();
	Path attitude_ref_path = new Path();
	Path pitch_up_10_path = new Path();
	Path pitch_down_10_path = new Path();
	Path pitch_5_path = new Path();
	float pitch_text_left_x;
	float pitch_text_right_x;
	float pitch_text_y;
	float vs_width;
	float vs_text_above_baseline;
	float vs_text_below_baseline;
	float[] vs_box_above = new float[12];
	float[] vs_box_below = new float[12];
	int[] vs_mark_list = { -4000, -3000, -2000, -1000, -500, 500, 1000, 2000, 3000, 4000 };
	float[] vs_marks = new float[8];
	RectF vs_text_above = new RectF();
	RectF vs_text_below = new RectF();
	float baroset_baseline;
	RectF baroset_rect = new RectF();
	float baroset_center_x;
	float baroset_center_y;
	float alt_select_baseline;
	RectF alt_select_rect = new RectF();
	float alt_select_center_x;
	float alt_select_center_y;
	float alt_select_min_width;
	float hdg_select_baseline;
	RectF hdg_select_rect = new RectF();
	float hdg_select_center_x;
	float hdg_select_center_y;
	Paint pfd_status_paint = new Paint();
	RectF pfd_status_rect = new RectF();
	float pfd_status_baseline;
	float pfd_status_center_x;
	float pfd_status_center_y;

	boolean pfd_valid;
	boolean link_valid;
	boolean toast_displayed = false;
	boolean ahrs_data_received;


	AHRSCompositeData data = new AHRSCompositeData();
	GPSCompositeData gps_data = new GPSCompositeData();
	NAVCompositeData nav_data = new NAVCompositeData();
	StateData state = new StateData();

	/**
	 * Constructors - when the view is inflated it is done with context and attrs.<br>
	 *                When the view is created programmatically it is done with just context.
	 */
	public PrimaryFlightDisplayView(Context context) {
		super(context);
		initGraphics(context);
	}

	public PrimaryFlightDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGraphics(context);
	}

	public PrimaryFlightDisplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGraphics(context);
	}

	/**
	 * When running in edit mode or simulation, this method will create some dummy data so that something will be displayed.
	 */
	private void loadTestData() {
		// HRPD/AHRS basic
		data.hrpd_flags = 192;
		data.roll = 0.0f;
		data.yaw = 0.0f;
		data.pressure_altitude = 8888;
		data.airspeed = 286.0f;
		// LRPD
		data.lrpd_flags = 1048577;
		data.altitude_rate = 1500;
		// Misc
		state.selected_altitude = 9500;
		state.selected_heading = 0.61086524f;

		pfd_valid = true;
		link_valid = true;
	}
	
	/**
	 * Initialize the paint objects used by this PFD and store anything needed to redraw the PFD.  The goal here is that all follow-on
	 * draw calls need to only reference this class and not worry about operating system routines to get screen rendering metrics.
	 * 
	 * This routine determines the sizes of the various display elements; their positions are based on the actual size of the canvas
	 * that is passed to onDraw.
	 * 
	 * In edit mode or simulation, dummy data is loaded so that something is displayed on the PFD.
	 * 
	 * @param context The calling View's context.
	 */
	protected void initGraphics(Context context) {
		DisplayMetrics metrics;								// Placeholders used to hold screen size and density
		int ms_width, ms_height, ms_min;					// screen dimensions in pixels
		float textSize, size_factor;

		// if we're in edit mode, load up some minimal test data
		if (isInEditMode() || JalsaDex.simulation_on) {
			loadTestData();
		}

		// ***********************************************************************************************************************
		// Calculate the "scale" value from the display density
		metrics = context.getResources().getDisplayMetrics();
		scale = metrics.density;

		// Figure out the minimum screen dimension.  This will be the width in portrait, and height in landscape
		ms_width = context.getResources().getDisplayMetrics().widthPixels;
		ms_height = context.getResources().getDisplayMetrics().heightPixels;

		ms_min = ms_width < ms_height ? ms_width : ms_height;

		text_scale = metrics.density;

		// Size factor for the large text objects.  The design resolution is 270 pixels; we divide the screen size by this,
		// limited to a factor of 2.
		size_factor = ms_min / 270.0f;
		if (size_factor > 2.0) {
			size_factor = 2.0f;
		}

		// ***********************************************************************************************************************
		// Airspeed - calculate black rectangle size, then create the text object
		
		textSize = 32 * metrics.density * size_factor;
		
		airspeed_paint.setAntiAlias(true);
		airspeed_paint.setColor(0xffffffff);
		airspeed_paint.setTextAlign(Paint.Align.RIGHT);
		airspeed_paint.setTextSize(textSize);

		// Label - we'll make smaller units of measure text.
		label_paint.setAntiAlias(true);
		label_paint.setColor(0xffffffff);
		label_paint.setTextAlign(Paint.Align.LEFT);
		// Unit labels are 0.375 of the large text but never under 18 px.
		label_paint.setTextSize(textSize * 0.375f < 18.0f ? 18.0f : textSize * 0.375f);
		
		
		// ***********************************************************************************************************************
		// Altimeter - calculate black rectangle size, then create the text object

		textSize = 32 * metrics.density * size_factor;

		altimeter_paint.setAntiAlias(true);
		altimeter_paint.setColor(0xffffffff);
		altimeter_paint.setTextAlign(Paint.Align.RIGHT);
		altimeter_paint.setTextSize(textSize);

		// ***********************************************************************************************************************
		// Heading box - calculate black rectangle size, then create the text object

		textSize = 32 * metrics.density * size_factor;

		heading_paint.setAntiAlias(true);
		heading_paint.setColor(0xffffffff);
		heading_paint.setTextAlign(Paint.Align.CENTER);
		heading_paint.setTextSize(textSize);

		heading_label_paint.setAntiAlias(true);
		heading_label_paint.setColor(0xffffffff);
		heading_label_paint.setTextAlign(Paint.Align.LEFT);
		heading_label_paint.setTextSize(heading_label_size = textSize * 0.375f);

		// ***********************************************************************************************************************
		// Paint objects that don't need important geometry

		// This sets the blue sky color to use for attitude
		sky_paint.setColor(Color.BLUE);

		// Setup box fill paint
		box_bg_paint.setColor(0xff000000);
		box_bg_paint.setStyle(Style.FILL);

		// Setup 10 and 5 heading tick paint
		heading_10_paint.setColor(0xffffffff);
		heading_10_paint.setStrokeWidth(3 * scale);
		heading_5_paint.setColor(0xffffffff);
		heading_5_paint.setStrokeWidth(1 * scale);

		// Paint object for the heading tape numbers - the size factor is at least 1.5 here
		float size = 12 * scale;
		// This mutates size_factor. Every size that should follow the 2.0 cap has to be set above
		// this line, because anything after it sees at least 1.5.
		if (size_factor < 1.5) {
			size_factor = 1.5f;
		}
		size *= size_factor;
		heading_tape_text_paint.setAntiAlias(true);
		heading_tape_text_paint.setColor(0xffffffff);
		heading_tape_text_paint.setTextAlign(Paint.Align.CENTER);
		heading_tape_text_paint.setTextSize(size);

		// Paint object to fill the roll/heading pointer (actual routine will be drawn from a path)
		heading_pointer_fill.setAntiAlias(true);
		heading_pointer_fill.setColor(0xffffffff);
		heading_pointer_fill.setStyle(Style.FILL);

		// Paint object to stroke the roll/heading pointer (actual routine will be drawn with a path)
		heading_pointer_stroke.setAntiAlias(true);
		heading_pointer_stroke.setColor(0xff000000);
		heading_pointer_stroke.setStyle(Style.STROKE);

		// Paint object to fill the preselect heading bug
		heading_bug_fill.setColor(0xffffffff);
		heading_bug_fill.setStyle(Style.FILL);

		// Paint object for heading bug outline when it's clipped
		heading_bug_hollow.setColor(0xffffffff);
		heading_bug_hollow.setStyle(Style.STROKE);

		// Paint object to stroke the heading preselect bug graphic
		heading_bug_stroke.setColor(0xff000000);
		heading_bug_stroke.setStyle(Style.STROKE);

		// Paint object to fill the sky pointer triangle in the sky window
		sky_pointer_paint.setAntiAlias(true);
		sky_pointer_paint.setColor(0xffffffff);
		sky_pointer_paint.setStyle(Style.FILL);

		// Paint object to fill the bank zero triangle
		bank_zero_paint.setAntiAlias(true);
		bank_zero_paint.setColor(0xffffffff);
		bank_zero_paint.setStyle(Style.FILL);

		// Paint object to stroke paths for the bank angle marks
		bank_angle_paint.setAntiAlias(true);
		bank_angle_paint.setColor(0xffffffff);
		bank_angle_paint.setStyle(Style.STROKE);
		bank_angle_paint.setStrokeWidth(3 * scale);

		// Paint object to stroke paths for the aircraft attitude reference
		attitude_ref_paint.setColor(0xffffffff);
		attitude_ref_paint.setStyle(Style.STROKE);
		attitude_ref_paint.setStrokeWidth(8 * scale);

		// Paint object to stroke the pitch paths
		pitch_paint.setAntiAlias(true);
		pitch_paint.setColor(0xffffffff);
		pitch_paint.setStyle(Style.STROKE);
		pitch_paint.setStrokeWidth(2 * scale);

		// Paint object to fill the pitch circle paths
		pitch_circle_paint.setAntiAlias(true);
		pitch_circle_paint.setColor(0xffffffff);
		pitch_circle_paint.setStyle(Style.FILL);
		
		// Paint objects for the pitch text
		float pt_size = 20 * text_scale;
		pitch_text_left_paint.setAntiAlias(true);
		pitch_text_left_paint.setColor(0xffffffff);
		pitch_text_left_paint.setTextAlign(Paint.Align.RIGHT);
		pitch_text_left_paint.setTextSize(pt_size);	
		pitch_text_right_paint.setAntiAlias(true);
		pitch_text_right_paint.setColor(0xffffffff);
		pitch_text_right_paint.setTextAlign(Paint.Align.LEFT);
		pitch_text_right_paint.setTextSize(pt_size);
		
		// Paint object for vertical speed boxes
		vs_box_paint.setColor(0xffffffff);
		vs_box_paint.setStyle(Style.STROKE);
		
		// Paint object for vertical speed marking text
		vs_label_paint.setAntiAlias(true);
		vs_label_paint.setColor(0xffffffff);
		vs_label_paint.setTextAlign(Paint.Align.RIGHT);
		vs_label_paint.setTextSize(20 * text_scale);	
		
		// Paint object for vertical speed bar
		vs_fill_paint.setColor(0xffffffff);
		vs_fill_paint.setStyle(Style.FILL);
		
		// Paint object for vertical speed text
		vs_text_paint.setAntiAlias(true);
		vs_text_paint.setColor(0xffffffff);
		vs_text_paint.setTextAlign(Paint.Align.RIGHT);
		vs_text_paint.setTextSize(24 * text_scale);	
		
		// Paint objects for barometric pressure setting box
		baroset_paint.setAntiAlias(true);
		baroset_paint.setColor(0xffffffff);
		baroset_paint.setTextAlign(Paint.Align.CENTER);
		baroset_paint.setTextSize(textSize * 0.375f < 18.0f ? 18.0f : textSize * 0.375f);
		
		// Paint objects for altitude preselect box
		alt_select_paint.setAntiAlias(true);
		alt_select_paint.setColor(0xffffffff);
		alt_select_paint.setTextAlign(Paint.Align.CENTER);
		alt_select_paint.setTextSize(textSize * 0.375f < 18.0f ? 18.0f : textSize * 0.375f);
		
		// Paint objects for heading preselect box
		hdg_select_paint.setAntiAlias(true);
		hdg_select_paint.setColor(0xffffffff);
		hdg_select_paint.setTextAlign(Paint.Align.CENTER);
		hdg_select_paint.setTextSize(textSize * 0.375f < 18.0f ? 18.0f : textSize * 0.375f);
		
		// Paint objects for simulation/link down text
		pfd_status_paint.setAntiAlias(true);
		pfd_status_paint.setColor(0xff00ff00);
		pfd_status_paint.setTextAlign(Paint.Align.CENTER);
		pfd_status_paint.setTextSize((textSize * 0.375f < 18.0f ? 18.0f : textSize * 0.375f) * 2.0f);

		// ***********************************************************************************************************************
		// Airspeed box and text - note that the box is sized relative to the text itself - we center the text to the box.

		Rect bounds = new Rect();
		airspeed_paint.getTextBounds("8", 0, 1, bounds);
		// Half the height of the "8" glyph. Drawing with this baseline at y = 0 centers the digits
		// on the box, which is translated to the view's vertical center. A 40 px glyph gives
		// baseline 20, half_height 25, and a box from -27 to 27.
		airspeed_baseline = Math.round((bounds.height()) / 2);
		short half_height = (short)Math.round(1.25 * airspeed_baseline);
		airspeed_rect.set(0, -half_height - 2, Math.round(1.1 * airspeed_paint.measureText("888")), half_height + 2);
		airspeed_text_origin = Math.round(0.95 * airspeed_rect.width());

		// For the units label we pre-compute the baseline for the smaller text, just below the airspeed box.
		bounds = new Rect();
		// Only the first character is measured, so the units string needs at least one character.
		label_paint.getTextBounds(JalsaDex.system_velocity_units_string, 0, 1, bounds);
		// Places the units label one glyph height below the airspeed box bottom (half_height + 2),
		// after a 2 px gap.
		airspeed_label_baseline = 2 + half_height + 2 + Math.round(bounds.height());

		// ***********************************************************************************************************************
		// Altimeter box and text - note that the box is sized relative to the text itself - we center the text to the box.

		altimeter_paint.getTextBounds("18888", 0, 5, bounds);
		altimeter_baseline = Math.round(bounds.height()) / 2;
		half_height = (short)Math.round(1.25 * altimeter_baseline);
		altimeter_min_width = (float) Math.round(bounds.width() * 1.05);
		// The box extends left from x = 0 because it is drawn with its right edge on the view's
		// right edge. The text origin below is a 2% inset from that edge.
		altimeter_rect.set(-altimeter_min_width, -half_height - 2, 0, half_height + 2);
		altimeter_text_origin = (float) Math.round(altimeter_rect.width() * 0.02);

		// ***********************************************************************************************************************
		// Heading tick marks and text

		heading_tick_scale = 6 * scale;
		heading_tick_height = 10 * scale;
		bounds = new Rect();
		heading_tape_text_paint.getTextBounds("8", 0, 1, bounds);
		heading_tape_baseline = heading_tick_height + 2 + bounds.height();
		heading_tape_height = heading_tape_baseline + 2;

		// ***********************************************************************************************************************
		// Roll pointer path

		heading_pointer_path.moveTo(0, 0);
		heading_pointer_path.lineTo(6 * scale, 12 * scale);
		heading_pointer_path.lineTo(-6 * scale, 12 * scale);
		heading_pointer_path.close();

		// ***********************************************************************************************************************
		// Preselect heading bug rectangle size - and text

		heading_bug_rect.set(-16 * scale, 0, 16 * scale, heading_tick_height);

		// The heading box height follows the heading text, its width a 3-digit altimeter string.
		bounds = new Rect();
		heading_paint.getTextBounds("8", 0, 1, bounds);

		heading_baseline = Math.round(bounds.height()) / 2;
		half_height = (short)Math.round(1.25 * heading_baseline);

		// Uses the altimeter paint, which has the same text size as the heading paint.
		float half_width = Math.round((1.1 * altimeter_paint.measureText("888")) / 2 + 2);
		heading_rect.set(-half_width, -half_height - 2, half_width, half_height + 2);
		heading_text_origin = 0;

		// ***********************************************************************************************************************
		// Sky pointer triangle path

		sky_pointer_path.moveTo(0, 0);
		sky_pointer_path.lineTo(8 * scale, 16 * scale);
		sky_pointer_path.lineTo(-8 * scale, 16 * scale);
		sky_pointer_path.close();

		// ***********************************************************************************************************************
		// Bank zero triangle path

		bank_zero_path.moveTo(0, 0);
		// Points down toward the sky pointer, whose apex points up from the same horizon_y.
		bank_zero_path.lineTo(6 * scale, -12 * scale);
		bank_zero_path.lineTo(-6 * scale, -12 * scale);
		bank_zero_path.close();

		// ***********************************************************************************************************************
		// Bank angle paths

		bank_angle_path.moveTo(0, 0);
		bank_angle_path.lineTo(0, -11 * scale);

		bank_45_path.moveTo(0, 0);
		bank_45_path.lineTo(0, -16 * scale);

		// ***********************************************************************************************************************
		// Attitude reference path

		attitude_ref_path.moveTo(-4 * scale, 0);
		attitude_ref_path.lineTo(4 * scale, 0);
		attitude_ref_path.moveTo(-35 * scale, 13 * scale);
		attitude_ref_path.lineTo(-35 * scale, 0);
		attitude_ref_path.lineTo(-100 * scale, 0);
		attitude_ref_path.moveTo(35 * scale, 13 * scale);
		attitude_ref_path.lineTo(35 * scale, 0);
		attitude_ref_path.lineTo(100 * scale, 0);

		// ***********************************************************************************************************************
		// Pitch paths

		pitch_up_10_path.moveTo(-48 * scale, 13 * scale);
		pitch_up_10_path.lineTo(-48 * scale, 0);
		pitch_up_10_path.lineTo(48 * scale, 0);
		pitch_up_10_path.lineTo(48 * scale, 13 * scale);
		pitch_down_10_path.moveTo(-48 * scale, -13 * scale);
		pitch_down_10_path.lineTo(-48 * scale, 0);
		pitch_down_10_path.lineTo(48 * scale, 0);
		pitch_down_10_path.lineTo(48 * scale, -13 * scale);

		// Just outside the ±48 dp ends of the 10 degree lines, so the labels clear the legs.
		pitch_text_left_x = -51 * scale;
		pitch_text_right_x = 52 * scale;
		pitch_text_y = 9 * text_scale;

		pitch_5_path.moveTo(-24 * scale, 0);
		pitch_5_path.lineTo(24 * scale, 0);

		// ***********************************************************************************************************************
		// VS box and text (including 1,000 fpm marks)

		vs_width = 12 * scale;

		// Only the X values and the box-side Y values are fixed here. Indexes 3, 5, 7 and 9 are
		// set in onDraw from the canvas height.
		vs_box_above[0] = -vs_width;
		vs_box_above[1] = altimeter_rect.top - 1;
		vs_box_above[2] = -vs_width;
		vs_box_above[4] = -vs_width;
		vs_box_above[6] = -1;
		vs_box_above[8] = -1;
		vs_box_above[10] = -1;
		vs_box_above[11] = altimeter_rect.top - 1;

		vs_box_below[0] = -vs_width;
		vs_box_below[1] = altimeter_rect.bottom;
		vs_box_below[2] = -vs_width;
		vs_box_below[4] = -vs_width;
		vs_box_below[6] = -1;
		vs_box_below[8] = -1;
		vs_box_below[10] = -1;
		vs_box_below[11] = altimeter_rect.bottom;

		vs_marks[0] = -vs_width;
		vs_marks[2] = -1;
		vs_marks[4] = -vs_width;
		vs_marks[6] = -1;

		// Rate readout boxes sit 10 dp left of the VS scale and 10 dp beyond the altimeter box.
		// Their left edge is only a starting value, since onDraw recomputes it from the string
		// width.
		vs_text_above.set(-vs_width - 10 * scale - vs_text_paint.measureText("+1000"), altimeter_rect.top - 10 * scale - 17 * text_scale - 4, -vs_width - 10 * scale,
				altimeter_rect.top - 10 * scale);
		vs_text_above_baseline = vs_text_above.top + 2 + 17 * text_scale;
		vs_text_below.set(-vs_width - 10 * scale - vs_text_paint.measureText("-1000"), altimeter_rect.bottom + 10 * scale,
				-vs_width - 10 * scale, altimeter_rect.bottom + 10 * scale + 17 * text_scale + 4);
		vs_text_below_baseline = vs_text_below.top + 2 + 17 * text_scale;

		// *************************************************************************************************************************
		// Barometric pressure box and text - note that the box is sized relative to the text itself - we center the text to the box.
		
		bounds = new Rect();
		baroset_paint.getTextBounds("88.88", 0, 5, bounds);
		baroset_center_x = (float) Math.round(bounds.width() * 1.25 / 2.0);
		baroset_center_y = (float) Math.round(bounds.height() * 1.5 / 2.0);
		baroset_rect.set(-baroset_center_x, -baroset_center_y, baroset_center_x, baroset_center_y);
		baroset_baseline = Math.round(bounds.height() / 2);
		
		// ************************************************************************************************************************
		// Altitude preselect box and text

		alt_select_paint.getTextBounds("18888", 0, 5, bounds);
		alt_select_center_x = (float)Math.round(bounds.width() * 1.15 / 2.0);
		alt_select_center_y = (float)Math.round(bounds.height() * 1.5 / 2.0);
		alt_select_rect.set(-alt_select_center_x, -alt_select_center_y, alt_select_center_x, alt_select_center_y);
		alt_select_baseline = Math.round(bounds.height() / 2);
		
		// ************************************************************************************************************************
		// Heading preselect box and text

		hdg_select_paint.getTextBounds("Sel HDG", 0, 7, bounds);
		hdg_select_center_x = (float)Math.round(bounds.width() * 1.15 / 2.0);
		hdg_select_center_y = (float)Math.round(bounds.height() * 1.5 / 2.0);
		hdg_select_rect.set(-hdg_select_center_x, -hdg_select_center_y, hdg_select_center_x, hdg_select_center_y);
		hdg_select_baseline = Math.round(bounds.height() / 2);
		
		// ************************************************************************************************************************
		// PFD status box and text
		
		pfd_status_paint.getTextBounds("SIMULATION", 0, 10, bounds);
		pfd_status_center_x = (float)(bounds.width() * 1.15 / 2.0);
		pfd_status_center_y = (float)Math.round(bounds.height() * 1.5 / 2.0);
		pfd_status_rect.set(-pfd_status_center_x, -pfd_status_center_y, pfd_status_center_x, pfd_status_center_y);
		pfd_status_baseline = Math.round(bounds.height() / 2);
	}
	
	/**
	 * Rounds to the nearest multiple of 10, with halves going up toward positive. Java's % keeps
	 * the sign of the dividend, so a negative remainder is folded back into 0..9 first. Examples:
	 * 1234 -> 1230, 1235 -> 1240, -1234 -> -1230, -1235 -> -1230. The input must leave room for
	 * the +5 within int range.
	 */
	private static int round10(int number) {
		int result;
		result = number + 5;
		result %= 10;
		result = result >= 0 ? result : 10 + result;
		// Subtracting the folded remainder from number + 5 leaves the multiple of 10.
		result = number + 5 - result;
		return result;
	}

	/**
	 * Draw the primary flight display view.<br><br>
	 * 
	 * The background is the ground color when the attitude is valid, black otherwise.  We then use the roll and pitch information to
	 * draw normal flight instruments.  The AHRS data roll, pitch, and yaw are float values in radians.  They'll get converted to degree
	 * versions in the "variable prep" section.
	 * 
	 * @param canvas Canvas object to draw onto.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float roll_deg;
		float pitch_deg;
		float heading_deg_float;		// units = degrees
		short airspeed_kts;				// units = system velocity units
		float altimeter_float;			// units = feet

		int c_width, c_height;			// canvas width and height
		int c_center_x, c_center_y;		// canvas center pixels
		float sky_width, sky_height;	// size of sky blue rectangle that will be scaled to keep the sky blue
		float horizon_y;				// y position of the bank angle marks
		int heading_deg;				// heading value
		int altimeter;					// altimeter value
		int vs;							// vs value in feet per minute
		int half_words, words;			// heading tape range, also used for the VS labels

		int i, x;						// indexes
		
		String str;
		
		int selected_altitude;			// altitude select box
		float selected_hdg_float;		// units = degrees
		int selected_hdg;

		// In edit mode or simulation, the test values are reloaded on every frame, overwriting
		// anything received since the last frame.
		if (isInEditMode() || JalsaDex.simulation_on) {
			loadTestData();
		}
		
		// ********************************************************************************************************************************
		// Variable prep - convert the angles to degrees, round off values that normally get rounded off, and convert the
		// fps airspeed to the system velocity units.  Then get the canvas dimensions

		roll_deg = rad_to_deg * data.roll;
		pitch_deg = rad_to_deg * data.pitch;

		// For our heading definition, 0 is displayed as 360.  That way "north" is always displayed as 360.
		heading_deg_float = rad_to_deg * data.yaw;
		// A single +360 correction only covers headings down to -359. Rounding happens first, so
		// -0.4 becomes 0 and shows as 360, while -0.6 shows as 359.
		heading_deg = Math.round(heading_deg_float);
		if (heading_deg == 0) heading_deg = 360;
		else if (heading_deg < 0) {
			heading_deg += 360;
		}

		// The converted speed must fit in a short, or the cast wraps.
		airspeed_kts = (short) Math.round((double) data.airspeed * JalsaDex.system_fps_to_velocity_units);
		altimeter_float = data.pressure_altitude;
		
		// Correct the pressure altitude for the barometric setting

		altimeter_float += (state.baroset - 29.92f) >= 0.0f ? (Math.round((state.baroset - 29.92f) * 910)) : (Math.round((state.baroset - 29.92f) * 945));

		altimeter = Math.round(altimeter_float);
		// The altimeter reads in 10 ft steps.
		altimeter = round10(altimeter);
		vs = data.altitude_rate;
		
		// Get the altitude and heading select values
		
		selected_altitude = state.selected_altitude;
		
		selected_hdg_float = state.selected_heading * rad_to_deg;
		selected_hdg = Math.round(selected_hdg_float);
		if (selected_hdg == 0) selected_hdg = 360;
		else if (selected_hdg < 0) {
			selected_hdg += 360;
		}

		c_width = getWidth();
		c_height = getHeight();
		c_center_x = c_width / 2;
		c_center_y = c_height / 2;

		// The pitch ladder is kept below the heading tape and the heading number box.
		top_clip = heading_tape_baseline + heading_rect.height();
		bottom_clip = c_height;

		// ********************************************************************************************************************************
		// Clear the screen to the background color that indicates which part of the display is valid
		canvas.drawColor(pfd_valid && data.validAttitude() ? ground_color : invalid_attitude_color);

		// ********************************************************************************************************************************
		// Draw the sky rectangle for the attitude indicator, rotated by the roll and shifted by the pitch, then the pitch ladder.

		canvas.save();
		// Half the canvas diagonal, so a rectangle reaching this far from the center covers every
		// corner at any roll angle. For 800x480: sqrt(480*480/4 + 800*800/4) = sqrt(217600), about
		// 466, which the 650 minimum below then raises. The squares are computed in int arithmetic
		// before being stored.
		sky_width = c_height * c_height / 4;
		sky_width = c_width * c_width / 4 + sky_width;
		sky_width = (float) Math.sqrt(sky_width);
		horizon_y = c_height / 4.0f;

		// minimum size of the sky rectangle
		sky_height = sky_width < 650 ? 650 : sky_width;

		// offset of the horizon for the current pitch
		float theta = pitch_deg;
		theta *= deg_to_rad;
		float delta_h = (float) Math.sin(theta);
		canvas.rotate(-roll_deg, c_center_x, c_center_y);
		sky_rect.left = c_center_x - sky_height;
		sky_rect.top = c_center_y - sky_height;
		sky_rect.right = c_center_x + sky_height;
		// The horizon edge moves off center by sin(pitch) times sky_height. At pitch 0 it is
		// exactly at the center. The ladder lines below use the same sine mapping, so each line
		// lands where the horizon would be at that pitch.
		sky_rect.bottom = c_center_y + delta_h * sky_height;

		// If we don't have valid AHRS data, we'll blank out the sky display window.
		if (pfd_valid && data.validAttitude()) {

			// Draw the attitude sky rectangle

			canvas.drawRect(sky_rect, sky_paint);

			// Establish the clip rectangle to dump anything outside that's part of the pitch ladder
			canvas.clipRect(0, top_clip, c_width, bottom_clip);

			// Draw the 5 degree pitch lines

			for (i = -85; i < 90; i += 10) {
				theta = pitch_deg - i;
				// Lines at 90 degrees or more from the current pitch are skipped. Past that point
				// sin() folds back and would place them on the wrong side of the horizon.
				if (Math.abs(theta) >= 90) {
					continue;
				}
				canvas.save();
				theta *= deg_to_rad;
				canvas.translate(c_center_x, c_center_y + (float) Math.sin(theta) * sky_height);

				canvas.drawPath(pitch_5_path, pitch_paint);
				canvas.restore();
			}

			// Draw the 10 degree pitch-up lines
			for (i = 10; i < 90; i += 10) {
				theta = pitch_deg - i;
				if (Math.abs(theta) >= 90) {
					continue;
				}
				canvas.save();
				theta *= deg_to_rad;
				canvas.translate(c_center_x, c_center_y + (float) Math.sin(theta) * sky_height);
				
				canvas.drawPath(pitch_up_10_path, pitch_paint);
				canvas.drawText(Integer.toString(i), pitch_text_left_x, pitch_text_y, pitch_text_left_paint);
				canvas.drawText(Integer.toString(i), pitch_text_right_x, pitch_text_y, pitch_text_right_paint);
				canvas.restore();
			}

			// Draw the 10 degree pitch-down lines
			for (i = -10; i > -90; i -= 10) {
				theta = pitch_deg - i;
				if (Math.abs(theta) >= 90) {
					continue;
				}

				canvas.save();
				theta *= deg_to_rad;
				canvas.translate(c_center_x, c_center_y + (float) Math.sin(theta) * sky_height);

				canvas.drawPath(pitch_down_10_path, pitch_paint);
				canvas.drawText(Integer.toString(-i), pitch_text_left_x, 0, pitch_text_left_paint);
				canvas.drawText(Integer.toString(-i), pitch_text_right_x, 0, pitch_text_right_paint);
				
				canvas.restore();
			}
			
			// Draw the pitch circles
			for (i = -90; i <= 90; i += 180) {
				theta = pitch_deg - i;
				if (Math.abs(theta) >= 90) {
					continue;
				}
				canvas.save();
				theta *= deg_to_rad;
				canvas.translate(c_center_x, c_center_y + (float) Math.sin(theta) * sky_height);
				
				canvas.drawCircle(0, 0, 16f, pitch_circle_paint);
				
				canvas.restore();
			}

			// Draw the sky pointer
			canvas.translate(c_center_x, horizon_y);
			canvas.drawPath(sky_pointer_path, sky_pointer_paint);
		}
		// Balances the save before the rotation whether or not the attitude was valid, removing
		// both the roll rotation and the ladder clip.
		canvas.restore();

		// ********************************************************************************************************************************
		// Draw the bank zero triangle
		canvas.save();
		canvas.translate(c_center_x, horizon_y);
		canvas.drawPath(bank_zero_path, bank_zero_paint);
		canvas.restore();

		// ********************************************************************************************************************************
		// Draw bank angle paths
		for (i = 0; i < bank_angles.length; i++) {
			canvas.save();
			theta = bank_angles[i];

			// Rotating about the center and then translating to horizon_y puts each mark on a
			// circle of radius c_height/4 around the center. Positive angles turn clockwise on an
			// Android canvas.
			canvas.rotate(theta, c_center_x, c_center_y);
			canvas.translate(c_center_x, horizon_y);

			// The 45 degree marks use the longer path so they stand out from the 10, 20, 30 and 60
			// marks.
			if (theta == -45 || theta == 45) {
				canvas.drawPath(bank_45_path, bank_angle_paint);
			}
			else {
				canvas.drawPath(bank_angle_path, bank_angle_paint);
			}
			canvas.restore();
		}

		// ********************************************************************************************************************************
		// Now put the aircraft reference above that so that it shows well through the sky polygon.
		canvas.save();
		canvas.translate(c_center_x, c_center_y);
		canvas.drawPath(attitude_ref_path, attitude_ref_paint);
		canvas.restore();

		// ********************************************************************************************************************************
		// Draw the airspeed box and the units label below it.
		canvas.save();
		canvas.translate(0, c_center_y);
		canvas.drawRect(airspeed_rect, box_bg_paint);

		canvas.drawText(pfd_valid && data.validAirspeed() ? Integer.toString(airspeed_kts) : "---",
				airspeed_text_origin, airspeed_baseline, airspeed_paint);

		canvas.drawText(JalsaDex.system_velocity_units_string, 2, airspeed_label_baseline, label_paint);
		canvas.restore();

		// ********************************************************************************************************************************
		// Draw the altimeter box.

		canvas.save();
		canvas.translate(c_width, c_center_y);
		// Update the altimeter text.
		str = pfd_valid && data.validAltitude() ? Integer.toString(altimeter) : "---";
		canvas.drawRect(altimeter_rect, box_bg_paint);
		canvas.drawText(str, -altimeter_text_origin, altimeter_baseline, altimeter_paint);

		// These Y ends depend on the canvas height, so they are filled in per draw. Each array
		// holds three segments as x0,y0,x1,y1 groups: the left side, the far end, and the right
		// side of the open box.
		vs_box_above[3] = -c_height / 4;
		vs_box_above[5] = -c_height / 4;
		vs_box_above[7] = -c_height / 4;
		vs_box_above[9] = -c_height / 4;
		canvas.drawLines(vs_box_above, vs_box_paint);

		vs_box_below[3] = c_height / 4;
		vs_box_below[5] = c_height / 4;
		vs_box_below[7] = c_height / 4;
		vs_box_below[9] = c_height / 4;
		canvas.drawLines(vs_box_below, vs_box_paint);

		// These spans run from the altimeter box edges to the ±c_height/4 scale ends.
		float vs_delta_above = (altimeter_rect.top - (-c_height / 4));
		float vs_delta_below = (c_height / 4 - altimeter_rect.bottom);

		// The first 1000 fpm take half of each scale, the rest up to 5000 fpm the other half
		for (int vss: vs_mark_list) {
			int highspeed = 0;
			
			if (vss >= 0) {
				// Int division makes words the whole thousands, so the 500 marks give 0.
				words = vss / 1000;
				if (vss > 1000) {
					highspeed = vss - 1000;
					vss = 1000;
				}
				float mark;
				mark = altimeter_rect.top - (vss / 1000f * vs_delta_above / 2);
				mark -=  highspeed / 4000f * vs_delta_above / 2;
				canvas.drawLine(-vs_width - 2, mark, -1, mark, vs_box_paint);
				if (words != 0 && words != 2 && words != 4) {
					canvas.drawText(Integer.toString(words), -vs_width - 4, mark + 4 * text_scale, vs_label_paint);
				}
			}
			else {
				words = vss / -1000;
				if (vss < -1000) {
					highspeed = vss + 1000;
					vss = -1000;
				}
				float mark;
				mark = altimeter_rect.bottom + (vss / -1000f * vs_delta_below / 2);
				mark +=  highspeed / -4000f * vs_delta_below / 2;
				canvas.drawLine(-vs_width - 2, mark, -1, mark, vs_box_paint);
				if (words != 0 && words != 2 && words != 4) {
					canvas.drawText(Integer.toString(words), -vs_width - 4, mark + 4 * text_scale, vs_label_paint);
				}
			}
		}
		
		canvas.drawLine(-vs_width - 2, -c_height / 4, -vs_width, -c_height / 4, vs_box_paint);
		canvas.drawLine(-vs_width - 2, c_height / 4, -vs_width, c_height / 4, vs_box_paint);
		canvas.drawText("5", -vs_width - 4, -c_height / 4 + 4 * text_scale, vs_label_paint);
		canvas.drawText("5", -vs_width - 4, c_height / 4 + 4 * text_scale, vs_label_paint);
		
		if (pfd_valid && data.validAltitude()) {
			if (vs > 0) {
				float mark;
				int vs_low = vs;
				int highspeed = 0;
				if (vs > 1000) {
					highspeed = vs - 1000;
					vs_low = 1000;
				}
				mark = altimeter_rect.top - (vs_low / 1000f * vs_delta_above / 2);
				mark -= highspeed / 4000f * vs_delta_above / 2;
				// Rates beyond 5000 fpm would run past the scale end, so the bar is clamped at
				// -c_height/4.
				if (mark < -c_height / 4) {
					mark = -c_height / 4;
				}
				canvas.drawRect(-vs_width, mark, -vs_width + vs_width - 1, altimeter_rect.top + 0.5f, vs_fill_paint);
				// Readouts under 50 fpm are suppressed, and the rest are rounded to 10 (1234 ->
				// "+1230"). The black backing box is resized to the actual string width each
				// frame.
				if (vs >= 50) {
					str = "+" + Integer.toString(round10(vs));
					vs_text_above.left = vs_text_above.right - vs_text_paint.measureText(str) - 2;
					canvas.drawRect(vs_text_above, box_bg_paint);
					canvas.drawText(str, vs_text_above.right, vs_text_above_baseline, vs_text_paint);
				}
			}
			else if (vs < 0) {
				float mark;
				int vs_low = vs;
				int highspeed = 0;
				if (vs < -1000) {
					highspeed = vs + 1000;
					vs_low = -1000;
				}
				mark = altimeter_rect.bottom + (vs_low / -1000f * vs_delta_below / 2);
				mark += highspeed / -4000f * vs_delta_below / 2;
				if (mark > c_height / 4) {
					mark = c_height / 4;
				}
				canvas.drawRect(-vs_width, altimeter_rect.bottom, -1, mark, vs_fill_paint);
				if (vs <= -50) {
					str = Integer.toString(round10(vs));
					vs_text_below.left = vs_text_below.right - vs_text_paint.measureText(str) - 2;
					canvas.drawRect(vs_text_below, box_bg_paint);
					canvas.drawText(str, vs_text_below.right, vs_text_below_baseline, vs_text_paint);
				}
			}
		}
		canvas.restore();

		// ********************************************************************************************************************************
		// Draw the heading tape along the top of the view.

		// Calculate the range of degrees to draw on either side of the center

		i = (int) Math.ceil(c_width / heading_tick_scale);

		half_words = ((i + 1) / 2);
		words = half_words + (20 - half_words % 10);

		// Part of the heading past the last 10 degree mark
		float heading_frac = (heading_deg_float + 360) % 10;

		// The cursor x offset is that part in pixels
		float cursor_x = (float) Math.round(heading_tick_scale * heading_frac);

		// Heading of the 10 degree mark just left of the center of the tape
		int tape_hdg = Math.round(heading_deg_float - heading_frac);

		for (x = -words; x <= words; x += 10) {
			i = x + tape_hdg;

			float tick_temp = x * heading_tick_scale;

			float xpos = c_center_x + Math.round(tick_temp) - cursor_x;
			canvas.drawLine(xpos, 0, xpos, heading_tick_height, heading_10_paint);
			// One wrap maps tick labels into 1..360, so north reads 360 as in the heading box.
			// This holds because words stays well under 360.
			if (i <= 0) i += 360;
			else if (i > 360) i -= 360;
			str = Integer.toString(i);

			if (str.length() == 1) str = "00" + str;
			else if (str.length() == 2) str = "0" + str;

			// the 10 degree increments get a number
			canvas.drawText(str, xpos, heading_tape_baseline, heading_tape_text_paint);
		}

		// Now draw the 5 degree ticks, offset by 5 from the 10 degree ticks.
		for (x = 5 - words; x <= words; x += 10) {
			float tick_temp = x * heading_tick_scale;
			float xpos = c_center_x + Math.round(tick_temp) - cursor_x;
			canvas.drawLine(xpos, 0, xpos, heading_tick_height, heading_5_paint);
		}

		// ********************************************************************************************************************************
		// Draw the preselect heading bug.  When it is off the tape it is drawn hollow and pinned to the edge.
		
		canvas.save();
		// Takes the signed shortest angle from the current heading to the selected heading, in
		// [-180, 180), as long as the difference lies between -540 and 180. For example, selected
		// 35 and heading 350 give (540+35-350)%360-180 = 45, so the bug sits 45 degrees right of
		// center, not 315 degrees left.
		float selbug_x = (540 + selected_hdg_float - heading_deg_float) % 360 - 180;
		selbug_x = Math.round(selbug_x * heading_tick_scale);
		selbug_x += c_center_x;
		
		boolean hollow_bug = false;
		
		// A bug that would cross either edge of the view is pinned just inside that edge and drawn
		// as an outline, which marks it as off the tape.
		if (selbug_x + heading_bug_rect.left < 0) {
			// pinned to the left edge
			hollow_bug = true;
			selbug_x = -heading_bug_rect.left;
		}
		else if (selbug_x + heading_bug_rect.right >= c_width) {
			// pinned to the right edge
			hollow_bug = true;
			// The extra pixel keeps the right edge of the outline inside the view.
			selbug_x = c_width - 1 - heading_bug_rect.right;
		}
		
		canvas.translate(selbug_x, 0);
		
		if (!hollow_bug) {
			canvas.drawRect(heading_bug_rect, heading_bug_fill);
			canvas.drawLine(0, heading_bug_rect.top, 0, heading_bug_rect.bottom, heading_bug_stroke);
		}
		else {
			canvas.drawRect(heading_bug_rect, heading_bug_hollow);
			canvas.drawLine(0, heading_bug_rect.top, 0, heading_bug_rect.bottom, heading_bug_hollow);
		}
		canvas.restore();

		// ********************************************************************************************************************************
		// Draw the heading pointer
		canvas.save();
		canvas.translate(c_center_x, 0);

		canvas.drawPath(heading_pointer_path, heading_pointer_fill);
		canvas.drawPath(heading_pointer_path, heading_pointer_stroke);
		canvas.restore();

		// ********************************************************************************************************************************
		// Draw the heading number box and text.
		canvas.save();
		// Sits just under the tape baseline, with the "HDG" label drawn with label_paint to the
		// right of the box.
		canvas.translate(c_center_x, heading_tape_baseline + Math.round((float)heading_rect.height() / 2));
		canvas.drawRect(heading_rect, box_bg_paint);

		str = pfd_valid && data.validAttitude() ? Integer.toString(heading_deg) : "---";
		// Pads to three digits, so 5 becomes "005". The "---" placeholder is already three
		// characters and is left alone.
		if (str.length()==1) {
			str = "00"+str;
		}
		else if (str.length()==2) {
			str = "0"+str;
		}
		
		canvas.drawText(str, heading_text_origin, heading_baseline, heading_paint);
		canvas.translate(((float) heading_rect.width()) / 2 + 2, 0);

		canvas.drawText("HDG", 0, heading_baseline, label_paint);
		canvas.restore();
		
		// ********************************************************************************************************************************
		// Draw the barometric pressure setting box at the bottom right of the screen.
		
		canvas.save();
		canvas.translate(c_width - baroset_center_x,  c_height - baroset_center_y);
		canvas.drawRect(baroset_rect, box_bg_paint);
		
		// Show the pressure setting with two decimals
		str = Float.toString(state.baroset);
		// Pads a single decimal to two, so 29.9 shows as "29.90".
		if (str.length() < 5) str += "0";
		canvas.drawText(str, 0f, baroset_baseline, baroset_paint);
		
		// Draw the label just above the pressure setting
		canvas.translate(0, -baroset_rect.height());
		canvas.drawRect(baroset_rect, box_bg_paint);
		
		// The paint is shared between the value and the label, so it is set back to white before
		// the next frame's value text.
		baroset_paint.setColor(0xff00ff00);
		canvas.drawText("Baro", 0f, baroset_baseline, baroset_paint);
		baroset_paint.setColor(0xffffffff);
		canvas.restore();
		
		// ********************************************************************************************************************************
		// Draw the preselect altitude box at the top right, below the heading tape
		
		canvas.save();
		canvas.translate(c_width - alt_select_center_x,  alt_select_center_y + heading_tape_baseline);
		str = Integer.toString(selected_altitude);
		canvas.drawRect(alt_select_rect, box_bg_paint);
		canvas.drawText(str, 0f, alt_select_baseline, alt_select_paint);
		
		// Draw the label just below the selected altitude
		canvas.translate(0, alt_select_rect.height());
		canvas.drawRect(alt_select_rect, box_bg_paint);
		
		alt_select_paint.setColor(0xff00ff00);
		canvas.drawText("Sel Alt", 0f, alt_select_baseline, alt_select_paint);
		alt_select_paint.setColor(0xffffffff);
		canvas.restore();
		
		// ********************************************************************************************************************************
		// Draw the preselect heading box at the bottom left of the screen.
		
		canvas.save();
		canvas.translate(hdg_select_center_x,  c_height - hdg_select_center_y);
		str = Integer.toString(selected_hdg);
		if (str.length()==1) {
			str = "00"+str;
		}
		else if (str.length()==2) {
			str = "0"+str;
		}
		str += "\u00B0";
		canvas.drawRect(hdg_select_rect, box_bg_paint);
		canvas.drawText(str, 0f, hdg_select_baseline, hdg_select_paint);
		
		// Draw the label just above the selected heading
		canvas.translate(0, -hdg_select_rect.height());
		canvas.drawRect(hdg_select_rect, box_bg_paint);
		
		hdg_select_paint.setColor(0xff00ff00);
		canvas.drawText("Sel Hdg", 0f, hdg_select_baseline, hdg_select_paint);
		hdg_select_paint.setColor(0xffffffff);
		canvas.restore();
		
		// ********************************************************************************************************************************
		// See if we're in SIMULATION mode and if so print that above the center of the PFD.
		
		if (JalsaDex.simulation_on) {
			canvas.save();
			// Places the banner two box heights above the view center.
			canvas.translate(c_center_x, c_center_y - pfd_status_rect.height() * 2);
			canvas.drawRect(pfd_status_rect, box_bg_paint);
			canvas.drawText("SIMULATION", 0f, pfd_status_baseline, pfd_status_paint);
			canvas.restore();
		}
		// Otherwise show when the link to the EFIS is lost
		else if (!link_valid) {
			canvas.save();
			canvas.translate(c_center_x, c_center_y - pfd_status_rect.height() * 2);
			canvas.drawRect(pfd_status_rect, box_bg_paint);
			canvas.drawText("EFIS Link Lost", 0f, pfd_status_baseline, pfd_status_paint);
			canvas.restore();
		}		
	}

	/**
	 * Called whenever we receive a data packet containing AHRS info.<br><br>
	 * 
	 * We care about AHRS info for the attitude indicator, airspeed indicator, altimeter, and heading indicator.  So when an AHRS composite
	 * data packet comes through, we come here to store the raw value and invalidate this View.
	 */
	@Override
	public void onAHRSCompositeReceived(AHRSCompositeData d) {
		// The packet object itself is kept, not copied. pfd_valid follows lrpdValid() of each new
		// packet, and postInvalidate lets this be called from a non-UI thread.
		data = d;
		ahrs_data_received = true;
		link_valid = true;
		// An AHRS packet always marks the link valid; only the PFD validity depends on the packet.
		pfd_valid = data.lrpdValid();
		postInvalidate();
	}

	/**
	 * Called whenever we receive a data packet containing altitude and heading preselect information.<br>
	 * 
	 * @param d Data packet containing the most recent altitude and heading selection settings.
	 */
	@Override
	public void onStateReceived(StateData d) {
		// No invalidate here. New selections show on the next redraw, which the next AHRS packet
		// or timeout check triggers.
		state = d;
	}

	/**
	 * Expected to be called periodically. If any AHRS packet arrived since the last call, the flag
	 * is cleared and simulation is switched off. A period with none marks the link and PFD
	 * invalid, unless simulation is on.
	 */
	public void checkTimeouts() {
		if (ahrs_data_received) {
			ahrs_data_received = false;
			JalsaDex.simulation_on = false;
		}
		else {
			pfd_valid = link_valid = JalsaDex.simulation_on;
			postInvalidate();		
		}
	}
}
