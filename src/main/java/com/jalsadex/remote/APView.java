/*
 * Draws an autopilot mode control panel over a full-screen background bitmap and applies button
 * presses to a pending autopilot setting. initGraphics converts a table of fractional button
 * rectangles into pixel coordinates, and onDraw reads the static touch fields, edits ap_pending,
 * then paints every button from that pending state. Activate (button 20) copies the pending fields
 * into ap_state, while Exit/Cancel (button 3) copies one object wholesale onto the other.
 * checkTimeouts counts down the flashing and animation counters and asks for repaints, and the
 * receiver callbacks swap in fresh AHRS and state data. Because the input, layout and autopilot
 * fields are static, every APView instance shares them, and constructing a new view re-runs
 * initGraphics and resets them.
 */
package com.jalsadex.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.jalsadex.dulink.AHRSCompositeData;
import com.jalsadex.dulink.AHRSCompositeReceiver;
import com.jalsadex.dulink.APCompositeData;
import com.jalsadex.dulink.StateData;

/**
 * A View that is also an AHRS data receiver; input handling happens inside onDraw, so each repaint
 * both applies at most one button release and redraws the panel.
 */
public class APView extends View
    implements AHRSCompositeReceiver
{
    /**
     * Size of the per-button arrays; initGraphics fills indices 1 to 21 and leaves index 0 with
     * zero geometry.
     */
    public static int MAX_BUTTONS = 30;
    /**
     * Touch position in screen pixels, read by the heading dial and the Adjust drag code in
     * onDraw.
     */
    public static int touchX;
    public static int touchY;
    /**
     * While true, onDraw fills the button at buttonTouched with grey each frame, except buttons
     * hidden under the heading dial.
     */
    public static boolean buttonHeld;
    /**
     * One-shot release flag; onDraw clears it before acting on buttonTouched, so each release is
     * applied on a single frame.
     */
    public static boolean buttonReleased;
    /**
     * Index into the button arrays of the button being pressed or just released; also selects the
     * case in onDraw's switch.
     */
    public static int buttonTouched;
    public static boolean button_clicked[] = new boolean[MAX_BUTTONS];
    public static boolean button_touched[] = new boolean[MAX_BUTTONS];
    /**
     * Running total of heading steps from buttons 15 and 17 since the last Sync or Activate;
     * Activate turns it into a turn direction, e.g. three presses of 45 R give +135 and a RIGHT
     * turn.
     */
    public static int deltaHeading;
    /**
     * Toggled by button 13 in heading mode, shown as that button's light, and cleared by Activate.
     */
    static boolean resetDirectTo;
    /**
     * State of the Level button; most other edits set it false without restoring the saved values,
     * so the next Level press takes a fresh snapshot.
     */
    static boolean levelActive;
    /**
     * Snapshot of heading, altitude and modes taken when Level turns on and written back to
     * ap_pending when it turns off.
     */
    static int savedSelectedHdg;
    static int savedSelectedAlt;
    static autopilot.VerticalMode savedVertMode;
    static autopilot.LateralMode savedLatMode;
    /**
     * Lateral mode that button 6 returns to from HDG when GNAV is valid; initGraphics sets ENAV
     * only when it is still null, so it survives later views.
     */
    public static autopilot.LateralMode previousNavMode;
    /**
     * Whether the heading dial should be open; together with hdgSelGraphicCounter it decides
     * whether the dial is drawn and which way it animates.
     */
    public static boolean headingSelectGraphic;
    /**
     * Frames left in the dial open or close animation, set to 10 and counted down to 0 by
     * checkTimeouts.
     */
    public static int hdgSelGraphicCounter;
    /**
     * Dial centre and half-size in pixels, derived in initGraphics from the rectangles of buttons
     * 7, 8 and 10.
     */
    public static float hdgSelGraphicX;
    public static float hdgSelGraphicY;
    public static float hdgSelGraphicSize;
    /**
     * While true, onDraw recomputes the selected heading from the angle of touchX/touchY around
     * the dial centre on every frame.
     */
    public static boolean headingSelectTouchActive;
    /**
     * Marks edits in ap_pending that are not yet activated; it switches button 3 from Exit to
     * Cancel, makes Activate flash, and stops onDraw from refreshing the pending hold flags from
     * ap_state.
     */
    public static boolean settingChanged;
    /**
     * An Adjust drag is in progress; onDraw applies a rate proportional to the drag distance on
     * each frame while it stays true.
     */
    public static boolean adjustActive;
    /**
     * Fractional accumulator for Adjust; only its whole part is applied each frame and the
     * remainder carries over.
     */
    static double adjustTotal;
    public static int adjustInitialX;
    /**
     * Drag distance from adjustInitialX, clamped and scaled into the range -1 to 1.
     */
    public static double adjustInput;
    /**
     * Drag distance in pixels that gives the full Adjust rate; set to the width of button 19.
     */
    static float ADJUST_MAX;
    /**
     * Index of the layout rectangle covered by the heading dial; its fractions (0.3847, 0.2264,
     * 0.5678, 0.2879) end at 0.9525 and 0.5143, exactly the outer edges of buttons 8 and 11, so it
     * encloses buttons 7, 8, 10 and 11.
     */
    public static int HDG_SEL_GRAPHIC_BUTTON = 21;
    /**
     * Pixel rectangles of each button; XMax and YMax are always X plus width and Y plus height as
     * computed in initGraphics.
     */
    public static float buttonX[] = new float[MAX_BUTTONS];
    public static float buttonY[] = new float[MAX_BUTTONS];
    public static float buttonXMax[] = new float[MAX_BUTTONS];
    public static float buttonYMax[] = new float[MAX_BUTTONS];
    public static float buttonWidth[] = new float[MAX_BUTTONS];
    public static float buttonHeight[] = new float[MAX_BUTTONS];
    public static boolean previousButtonHeld;
    /**
     * Phase of the flashing effects; checkTimeouts flips it every 10 ticks while edits or holds
     * are pending and holds it true otherwise.
     */
    public static boolean flashingOffToggle = true;
    public static int flashingCounter;
    /**
     * Recomputed on every frame as true when either pending hold flag is set; lets Exit commit and
     * Activate run even with no edits.
     */
    public static boolean activateEnabled;
    /**
     * ap_pending holds the values being edited on screen and ap_state the activated values that
     * edits are compared with and reverted to.
     */
    public static autopilot ap_pending = new autopilot();
    public static autopilot ap_state = new autopilot();
    public static autopilot ap_command = new autopilot();
    public static boolean activateOn;
    /**
     * Which value the Sel box, preset, step, Sync and Adjust buttons act on.
     */
    public static mcpMode mcp_mode;
    /**
     * Whether the vertical-rate box shows and edits indicated airspeed rather than feet per
     * minute.
     */
    public static boolean iasModeActive;
    /**
     * When true, altitude steps land on odd multiples of 500 (2500, 3500); when false, on
     * multiples of 1000.
     */
    public static boolean deltaAlt500 = true;
    /**
     * Scratch value of the selected altitude in units of 500 feet used by the altitude step
     * buttons.
     */
    public static int alt500;
    /**
     * Heading step size for buttons 15 and 17: 10 degrees when true, 45 when false.
     */
    public static boolean deltaHdg10 = true;
    /**
     * Frames of the text zoom effect left for the heading, altitude and vertical-rate readouts;
     * set to 50 on a step and counted down by checkTimeouts.
     */
    public static int altSelAnimateCount;
    public static int hdgSelAnimateCount;
    public static int vertRateAnimateCount;
    /**
     * Set by SetAutoMode: true when the selected altitude is at least 100 feet above the current
     * altitude, false when at least 100 feet below.
     */
    public static boolean climbSelected;
    public static boolean trackOverridesHeading;
    public static int numberButtons;
    /**
     * Number of layout entries converted in initGraphics; the fraction arrays there hold entries 0
     * to 21, so it cannot grow past 21 without longer arrays.
     */
    public static int mcpNumberButtons = 21;
    public boolean animation;
    Paint bottom_text_paint;
    Paint text_normal_paint;
    Paint box_select_paint;
    Paint button_touched_paint;
    Paint drawPaint;
    Paint title_text_paint;
    Paint indicator_outline_paint;
    Paint indicator_fill_paint;
    Paint centered_text_paint;
    Paint hdgSelGraphic_paint;
    Paint hdgSelGraphicOutline_paint;
    Paint circlePaint;
    RectF buttonOn_rect;
    RectF buttonOnLeft_rect;
    RectF buttonOnRight_rect;
    RectF indicator_outline_rect;
    RectF indicator_fill_rect;
    /**
     * Validity flags for the data link and display; checkTimeouts clears them when no AHRS packet
     * arrived in a tick unless simulation is on.
     */
    boolean link_valid;
    boolean pfd_valid;
    /**
     * Set by onAHRSCompositeReceived and cleared by checkTimeouts, so it records whether a packet
     * arrived since the previous tick.
     */
    boolean ahrs_data_received;
    /**
     * Background scaled to the full screen; onDraw paints it first so it covers the previous
     * frame.
     */
    public static Bitmap screenBackground;
    /**
     * Latest AHRS packet; initGraphics puts sample values in it and onAHRSCompositeReceived
     * replaces the whole object.
     */
    AHRSCompositeData data;
    /**
     * Latest state packet, whose baroset corrects the altitude in onDraw.
     */
    StateData state;

    /**
     * Resets the shared input flags, configures the paints, lays out the buttons in pixels, loads
     * the background and sets default autopilot values; it dereferences every paint, data and
     * state, so constructors must allocate those first.
     */
    protected void initGraphics(Context context)
    {
        buttonTouched = 0;
        settingChanged = false;
        buttonReleased = false;
        deltaHeading = 0;
        resetDirectTo = false;
        levelActive = false;
        // Only a null value is replaced, so a previous view's nav mode choice is kept.
        if(previousNavMode == null)
            previousNavMode = autopilot.LateralMode.ENAV;
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(-1);
        circlePaint.setStyle(android.graphics.Paint.Style.STROKE);
        circlePaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        // Outline width scales with the screen: 1% of its height, e.g. 6 px on an 600 px tall
        // screen.
        box_select_paint.setStrokeWidth((float)((double)JalsaDex.lcd_screen_height * 0.01D));
        box_select_paint.setAntiAlias(true);
        box_select_paint.setColor(Color.GREEN);
        box_select_paint.setAntiAlias(true);
        box_select_paint.setStyle(android.graphics.Paint.Style.STROKE);
        box_select_paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        box_select_paint.setTextSize(30F);
        button_touched_paint.setAntiAlias(true);
        button_touched_paint.setColor(Color.GRAY);
        button_touched_paint.setStyle(android.graphics.Paint.Style.FILL);
        button_touched_paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        button_touched_paint.setTextSize(30F);
        text_normal_paint.setAntiAlias(true);
        text_normal_paint.setColor(-1);
        text_normal_paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        text_normal_paint.setTextSize(30F);
        indicator_outline_paint.setAntiAlias(true);
        indicator_outline_paint.setColor(-1);
        indicator_outline_paint.setStyle(android.graphics.Paint.Style.STROKE);
        indicator_outline_paint.setStrokeWidth(1.0F);
        indicator_outline_paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        indicator_fill_paint.setAntiAlias(true);
        indicator_fill_paint.setColor(Color.GREEN);
        indicator_fill_paint.setStyle(android.graphics.Paint.Style.FILL);
        indicator_fill_paint.setStrokeWidth(1.0F);
        indicator_fill_paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        centered_text_paint.setAntiAlias(true);
        centered_text_paint.setColor(-1);
        centered_text_paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        centered_text_paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        centered_text_paint.setTextSize(30F);
        hdgSelGraphic_paint.setAntiAlias(true);
        hdgSelGraphic_paint.setColor(Color.BLACK);
        hdgSelGraphic_paint.setStyle(android.graphics.Paint.Style.FILL);
        hdgSelGraphic_paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        hdgSelGraphicOutline_paint.setAntiAlias(true);
        hdgSelGraphicOutline_paint.setColor(Color.LTGRAY);
        // Dial outline is half the selection outline width, 0.5% of the screen height.
        hdgSelGraphicOutline_paint.setStrokeWidth((float)((double)JalsaDex.lcd_screen_height * 0.005D));
        hdgSelGraphicOutline_paint.setStyle(android.graphics.Paint.Style.STROKE);
        hdgSelGraphicOutline_paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        drawPaint.setAntiAlias(false);
        drawPaint.setFilterBitmap(false);
        button_touched[1] = true;
        button_touched[2] = true;
        // Button layout as fractions of the screen size, index 0 unused
        double x[] = {
            0.0D, 0.0575D, 0.3789D, 0.6886D, 0.0416D, 0.378D, 0.0433D, 0.3847D, 0.6836D,
            0.0433D, 0.3847D, 0.6836D, 0.0433D, 0.3847D, 0.6836D, 0.0699D, 0.3797D, 0.6894D,
            0.0691D, 0.3789D, 0.6886D, 0.3847D
        };
        // Row positions; buttons that share a value here sit in one row, e.g. 6, 7 and 8 at 22.64%
        // of the height.
        double y[] = {
            0.0D, 0.0205D, 0.0205D, 0.0205D, 0.1489D, 0.1489D, 0.2264D, 0.2264D, 0.2264D,
            0.3828D, 0.3828D, 0.3828D, 0.5397D, 0.5397D, 0.5397D, 0.7258D, 0.7258D, 0.7258D,
            0.8716D, 0.8716D, 0.8716D, 0.2264D
        };
        // Widths of the same entries; entry 21 is the dial region and entry 19 later sets the
        // Adjust drag range.
        double width[] = {
            0.0D, 0.2431D, 0.2431D, 0.2431D, 0.2714D, 0.5745D, 0.2689D, 0.2689D, 0.2689D,
            0.2689D, 0.2689D, 0.2689D, 0.2689D, 0.2689D, 0.2689D, 0.2423D, 0.2423D, 0.2423D,
            0.2423D, 0.2423D, 0.2423D, 0.5678D
        };
        double height[] = {
            0.0D, 0.0918D, 0.0918D, 0.0918D, 0.0569D, 0.0596D, 0.1315D, 0.1315D, 0.1315D,
            0.1315D, 0.1315D, 0.1315D, 0.1315D, 0.1315D, 0.1315D, 0.0937D, 0.0937D, 0.0937D,
            0.0937D, 0.0937D, 0.0937D, 0.2879D
        };
        // The background is stretched to the full screen size. The decoded bitmap is recycled
        // inside getResizedBitmap unless it is already the screen size.
        screenBackground = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ap_backgroun7), JalsaDex.lcd_screen_width, JalsaDex.lcd_screen_height);
        // Converts entries 1 to 21 inclusive; entry 0 is never converted and stays at zero size.
        numberButtons = mcpNumberButtons;
        for(int i = 1; i <= numberButtons; i++)
        {
            // Fractions scale by the live screen size, e.g. x[1] = 0.0575 on a 1280 px wide screen
            // gives 73.6 px.
            buttonX[i] = (float)(x[i] * (double)JalsaDex.lcd_screen_width);
            buttonY[i] = (float)(y[i] * (double)JalsaDex.lcd_screen_height);
            buttonWidth[i] = (float)(width[i] * (double)JalsaDex.lcd_screen_width);
            buttonHeight[i] = (float)(height[i] * (double)JalsaDex.lcd_screen_height);
            buttonXMax[i] = buttonX[i] + buttonWidth[i];
            buttonYMax[i] = buttonY[i] + buttonHeight[i];
        }

        // At 1280 px wide this is 0.2423 × 1280 ≈ 310 px of drag for the full Adjust rate.
        ADJUST_MAX = buttonWidth[19];
        bottom_text_paint.setAntiAlias(true);
        bottom_text_paint.setColor(-1);
        bottom_text_paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        bottom_text_paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        // Text sizes here use a fraction rather than pixels; every drawing helper sets
        // bottom_text_paint and title_text_paint sizes itself before drawing.
        bottom_text_paint.setTextSize((float)(height[6] * 0.5D));
        title_text_paint.setAntiAlias(true);
        title_text_paint.setColor(Color.CYAN);
        title_text_paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        title_text_paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        title_text_paint.setTextSize((float)(height[6] * 0.5D));
        // Default active autopilot: the second selected-altitude call leaves 3500, heading 145,
        // ALT and HDG modes, nothing engaged and two sets of presets.
        ap_state.setSelected_altitude(7500);
        ap_state.setFlight_director_on(false);
        ap_state.setSelected_heading(145, autopilot.TurnDirection.NONE);
        ap_state.setSelected_altitude(3500);
        ap_state.setVert_mode(autopilot.VerticalMode.ALT);
        ap_state.setLat_mode(autopilot.LateralMode.HDG);
        ap_state.setSelected_vs(1200);
        ap_state.setTrack_overrides_heading(false);
        ap_state.setGnavValid(false);
        ap_state.setVnav_valid(true);
        ap_state.setPreset_altitude_1(4750);
        ap_state.setPreset_clb_ias_1(110);
        ap_state.setPreset_des_ias_1(140);
        ap_state.setPreset_clb_vs_1(500);
        ap_state.setPreset_des_vs_1(-500);
        ap_state.setPreset_altitude_2(8750);
        ap_state.setPreset_clb_ias_2(130);
        ap_state.setPreset_des_ias_2(160);
        ap_state.setPreset_clb_vs_2(700);
        ap_state.setPreset_des_vs_2(-700);
        ap_state.setDirectToResetValid(true);
        ap_state.setLateralEngaged(false);
        ap_state.setVerticalEngaged(false);
        ap_state.setLateralHoldActive(false);
        ap_state.setVerticalHoldActive(false);
        // Pending starts equal to active, so nothing shows as changed on entry.
        ap_pending.copy(ap_state);
        mcp_mode = APView.mcpMode.SELECT_HDG;
        iasModeActive = false;
        climbSelected = false;
        // Sample readings so the panel shows numbers before the first packets; they are discarded
        // when onAHRSCompositeReceived or onStateReceived replace the objects.
        state.baroset = 29.92F;
        data.pressure_altitude = 3216;
        data.altitude_rate = 479;
        data.airspeed = 115F;
        trackOverridesHeading = ap_pending.isTrack_overrides_heading();
        // Dial centre: horizontally midway between the right edge of button 7 and the left edge of
        // button 8, vertically midway between the top of button 7 and the bottom of button 10,
        // i.e. 0.6686 of the width and 0.37035 of the height.
        hdgSelGraphicX = (buttonX[7] + buttonWidth[7] + buttonX[8]) / 2.0F;
        hdgSelGraphicY = (buttonY[7] + buttonHeight[10] + buttonY[10]) / 2.0F;
        // Half-size is the smaller of half the region's width (0.2839 of the width) and half its
        // height (0.14395 of the height), so the square dial fits in region 21; on a 1280 by 800
        // screen that is min(363.4, 115.2) = 115.2 px.
        hdgSelGraphicSize = (-buttonX[7] + buttonWidth[8] + buttonX[8]) / 2.0F;
        if(hdgSelGraphicSize > (-buttonY[7] + buttonHeight[10] + buttonY[10]) / 2.0F)
            hdgSelGraphicSize = (-buttonY[7] + buttonHeight[10] + buttonY[10]) / 2.0F;
    }

    /**
     * Each constructor allocates the paints and rectangles before calling initGraphics, which
     * configures them.
     */
    public APView(Context context)
    {
        super(context);
        animation = false;
        data = new AHRSCompositeData();
        state = new StateData();
        bottom_text_paint = new Paint();
        text_normal_paint = new Paint();
        box_select_paint = new Paint();
        button_touched_paint = new Paint();
        drawPaint = new Paint();
        title_text_paint = new Paint();
        indicator_outline_paint = new Paint();
        indicator_fill_paint = new Paint();
        centered_text_paint = new Paint();
        hdgSelGraphic_paint = new Paint();
        hdgSelGraphicOutline_paint = new Paint();
        circlePaint = new Paint();
        buttonOn_rect = new RectF();
        buttonOnLeft_rect = new RectF();
        buttonOnRight_rect = new RectF();
        indicator_outline_rect = new RectF();
        indicator_fill_rect = new RectF();
        initGraphics(context);
    }

    public APView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        animation = false;
        data = new AHRSCompositeData();
        state = new StateData();
        bottom_text_paint = new Paint();
        text_normal_paint = new Paint();
        box_select_paint = new Paint();
        button_touched_paint = new Paint();
        drawPaint = new Paint();
        title_text_paint = new Paint();
        indicator_outline_paint = new Paint();
        indicator_fill_paint = new Paint();
        centered_text_paint = new Paint();
        hdgSelGraphic_paint = new Paint();
        hdgSelGraphicOutline_paint = new Paint();
        circlePaint = new Paint();
        buttonOn_rect = new RectF();
        buttonOnLeft_rect = new RectF();
        buttonOnRight_rect = new RectF();
        indicator_outline_rect = new RectF();
        indicator_fill_rect = new RectF();
        initGraphics(context);
    }

    public APView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        animation = false;
        data = new AHRSCompositeData();
        state = new StateData();
        bottom_text_paint = new Paint();
        text_normal_paint = new Paint();
        box_select_paint = new Paint();
        button_touched_paint = new Paint();
        drawPaint = new Paint();
        title_text_paint = new Paint();
        indicator_outline_paint = new Paint();
        indicator_fill_paint = new Paint();
        centered_text_paint = new Paint();
        hdgSelGraphic_paint = new Paint();
        hdgSelGraphicOutline_paint = new Paint();
        circlePaint = new Paint();
        buttonOn_rect = new RectF();
        buttonOnLeft_rect = new RectF();
        buttonOnRight_rect = new RectF();
        indicator_outline_rect = new RectF();
        indicator_fill_rect = new RectF();
        initGraphics(context);
    }

    /**
     * Applies pending input and derived rules to ap_pending first, then draws every button from
     * the resulting state; since the handlers run here, input takes effect only when the view
     * repaints.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Pressure altitude corrected for the current baro setting
        double alt_ft = data.pressure_altitude;
        double baro_offset_ft;
        // Altitude is corrected by 910 feet per inch of mercury above standard and 945 below, e.g.
        // baroset 30.12 gives +182 feet and 29.72 gives -189 feet on top of pressure_altitude.
        float baro_diff = state.baroset - 29.92F;
        if(baro_diff >= 0.0F)
        {
            baro_offset_ft = Math.round(910F * baro_diff);
            alt_ft += baro_offset_ft;
        } else
        {
            baro_offset_ft = Math.round(945F * baro_diff);
            alt_ft += baro_offset_ft;
        }
        float heading = JalsaDex.RAD_TO_DEG * data.yaw;
        float groundtrack = JalsaDex.RAD_TO_DEG * JalsaDex.GPS_groundtrack_true;
        // With no edits pending the hold flags follow the active state; once an edit starts they
        // stay as they were, so activateEnabled does not change under the user.
        if(!settingChanged)
        {
            ap_pending.setVerticalHoldActive(ap_state.isVerticalHoldActive());
            ap_pending.setLateralHoldActive(ap_state.isLateralHoldActive());
        }
        if(ap_pending.isLateralHoldActive() || ap_pending.isVerticalHoldActive())
            activateEnabled = true;
        else
            activateEnabled = false;
        // IAS and VS fix the display mode directly; any other vertical-rate mode lets SetAutoMode
        // choose IAS for a climb and feet per minute for a descent.
        if(ap_pending.getVert_rate_mode() == autopilot.VerticalRateMode.IAS)
            iasModeActive = true;
        else
        if(ap_pending.getVert_rate_mode() == autopilot.VerticalRateMode.VS)
            iasModeActive = false;
        else
            SetAutoMode((long)alt_ft);
        super.onDraw(canvas);
        // The background covers the previous frame, so everything drawn after it must be redrawn
        // on every frame.
        canvas.drawBitmap(screenBackground, 0.0F, 0.0F, drawPaint);
        if(buttonReleased)
        {
            buttonReleased = false;
            // While the dial is open, releases on buttons 7, 8, 10, 11 or the dial region are
            // dropped because the dial covers them.
            boolean ignore_button = headingSelectGraphic && (buttonTouched == 7 || buttonTouched == 8 || buttonTouched == 10 || buttonTouched == 11 || buttonTouched == HDG_SEL_GRAPHIC_BUTTON);
            if(!ignore_button)
                switch(buttonTouched)
                {
                // Level: turning on saves the pending heading, altitude and modes, then selects
                // heading 90, the current altitude rounded to 10 feet, ALT and HDG; turning off
                // writes the saved values back.
                case 1:
                    settingChanged = true;
                    mcp_mode = APView.mcpMode.SELECT_HDG;
                    levelActive = !levelActive;
                    activateOn = true;
                    if(levelActive)
                    {
                        savedSelectedHdg = ap_pending.getSelected_heading();
                        savedSelectedAlt = ap_pending.getSelected_altitude();
                        savedVertMode = ap_pending.getVert_mode();
                        savedLatMode = ap_pending.getLat_mode();
                        ap_pending.setSelected_heading(90, autopilot.TurnDirection.NONE);
                        // Math.round returns a long, so it is cast back to int; e.g. 3398 feet
                        // becomes round(339.8) × 10 = 3400.
                        ap_pending.setSelected_altitude((int)Math.round(alt_ft / 10D) * 10);
                        ap_pending.setVert_mode(autopilot.VerticalMode.ALT);
                        ap_pending.setLat_mode(autopilot.LateralMode.HDG);
                    } else
                    {
                        ap_pending.setSelected_heading(savedSelectedHdg, autopilot.TurnDirection.NONE);
                        ap_pending.setSelected_altitude(savedSelectedAlt);
                        ap_pending.setLat_mode(savedLatMode);
                        ap_pending.setVert_mode(savedVertMode);
                    }
                    break;

                // Flight director toggle does not set settingChanged, so on its own it does not
                // light Cancel or Activate.
                case 2:
                    ap_pending.setFlight_director_on(!ap_pending.isFlight_director_on());
                    break;

                // Exit/Cancel closes the dial; with a pending hold flag the whole pending state is
                // committed, otherwise the edits are discarded by copying the active state back.
                case 3:
                    flashingOffToggle = true;
                    headingSelectGraphic = false;
                    headingSelectTouchActive = false;
                    settingChanged = false;
                    if(activateEnabled)
                        ap_state.copy(ap_pending);
                    else
                        ap_pending.copy(ap_state);
                    break;

                // Buttons 4 and 5 behave the same way: lateral engage toggles and vertical engage
                // is set to match, so both always end equal after either press.
                case 4:
                    settingChanged = true;
                    ap_pending.setLateralEngaged(!ap_pending.isLateralEngaged());
                    ap_pending.setVerticalEngaged(ap_pending.isLateralEngaged());
                    break;

                case 5:
                    settingChanged = true;
                    ap_pending.setLateralEngaged(!ap_pending.isLateralEngaged());
                    ap_pending.setVerticalEngaged(ap_pending.isLateralEngaged());
                    break;

                // Nav: without GNAV, HDG goes to ENAV and any other mode goes to HDG; with GNAV,
                // HDG returns to previousNavMode, ENAV goes to HDG and GNAV goes to ENAV, while
                // other modes are left as they are.
                case 6:
                    mcp_mode = APView.mcpMode.SELECT_HDG;
                    settingChanged = true;
                    levelActive = false;
                    if(!ap_pending.isGnavValid())
                    {
                        if(ap_pending.getLat_mode() == autopilot.LateralMode.HDG)
                        {
                            ap_pending.setLat_mode(autopilot.LateralMode.ENAV);
                            previousNavMode = autopilot.LateralMode.ENAV;
                        } else
                        {
                            ap_pending.setLat_mode(autopilot.LateralMode.HDG);
                            previousNavMode = autopilot.LateralMode.ENAV;
                        }
                    } else
                    if(ap_pending.getLat_mode() == autopilot.LateralMode.HDG)
                        ap_pending.setLat_mode(previousNavMode);
                    else
                    if(ap_pending.getLat_mode() == autopilot.LateralMode.ENAV)
                    {
                        ap_pending.setLat_mode(autopilot.LateralMode.HDG);
                        previousNavMode = autopilot.LateralMode.ENAV;
                    } else
                    if(ap_pending.getLat_mode() == autopilot.LateralMode.GNAV)
                    {
                        ap_pending.setLat_mode(autopilot.LateralMode.ENAV);
                        previousNavMode = autopilot.LateralMode.ENAV;
                    }
                    break;

                // Alt/VNav: from ALT it moves to VNAV only when the active state reports VNAV
                // valid; in every other case it sets ALT and makes altitude the edited value.
                case 7:
                    if(ap_pending.getVert_mode() == autopilot.VerticalMode.ALT && ap_state.isVnav_valid())
                    {
                        ap_pending.setVert_mode(autopilot.VerticalMode.VNAV);
                        levelActive = false;
                        settingChanged = true;
                    } else
                    {
                        ap_pending.setVert_mode(autopilot.VerticalMode.ALT);
                        mcp_mode = APView.mcpMode.SELECT_ALTITUDE;
                        settingChanged = true;
                    }
                    break;

                // Vertical-rate mode cycles IAS to VS to AUTO and back to IAS; any other starting
                // value also goes to IAS.
                case 8:
                    mcp_mode = APView.mcpMode.SELECT_VERTICAL_RATE;
                    settingChanged = true;
                    if(ap_pending.getVert_rate_mode() == autopilot.VerticalRateMode.IAS)
                    {
                        ap_pending.setVert_rate_mode(autopilot.VerticalRateMode.VS);
                        iasModeActive = false;
                    } else
                    if(ap_pending.getVert_rate_mode() == autopilot.VerticalRateMode.VS)
                    {
                        ap_pending.setVert_rate_mode(autopilot.VerticalRateMode.AUTO);
                        SetAutoMode((long)alt_ft);
                    } else
                    {
                        ap_pending.setVert_rate_mode(autopilot.VerticalRateMode.IAS);
                        iasModeActive = true;
                    }
                    break;

                // The first press only selects heading editing; a press while heading is already
                // selected opens or closes the dial and starts its 10-frame animation.
                case 9:
                    if(mcp_mode == APView.mcpMode.SELECT_HDG)
                    {
                        hdgSelGraphicCounter = 10;
                        headingSelectGraphic = !headingSelectGraphic;
                    }
                    mcp_mode = APView.mcpMode.SELECT_HDG;
                    break;

                case 10:
                    mcp_mode = APView.mcpMode.SELECT_ALTITUDE;
                    break;

                // Refreshes the climb and IAS flags from the current altitude before selecting
                // vertical-rate editing; both branches pick the same mode.
                case 11:
                    SetAutoMode((long)alt_ft);
                    if(ap_pending.vert_rate_mode == autopilot.VerticalRateMode.IAS)
                        mcp_mode = APView.mcpMode.SELECT_VERTICAL_RATE;
                    else
                        mcp_mode = APView.mcpMode.SELECT_VERTICAL_RATE;
                    break;

                // Hdg/Trk: when already in HDG it toggles track; from any other lateral mode it
                // switches to HDG and keeps the current track flag. Track is forced off when the
                // GPS position is not valid.
                case 12:
                    settingChanged = true;
                    levelActive = false;
                    if(ap_pending.getLat_mode() == autopilot.LateralMode.HDG)
                        trackOverridesHeading = !trackOverridesHeading;
                    mcp_mode = APView.mcpMode.SELECT_HDG;
                    ap_pending.setLat_mode(autopilot.LateralMode.HDG);
                    if(!JalsaDex.GPS_position_valid)
                        trackOverridesHeading = false;
                    ap_pending.setTrack_overrides_heading(trackOverridesHeading);
                    break;

                // Preset 1: in heading mode it toggles the direct-to reset; in altitude mode it
                // selects the first preset altitude; in vertical-rate mode it picks one of four
                // first presets from the IAS and climb flags.
                case 13:
                    if(mcp_mode == APView.mcpMode.SELECT_HDG)
                    {
                        resetDirectTo = !resetDirectTo;
                        settingChanged = true;
                    } else
                    if(mcp_mode == APView.mcpMode.SELECT_ALTITUDE)
                    {
                        ap_pending.setSelected_altitude(ap_state.getPreset_altitude_1());
                        settingChanged = true;
                        levelActive = false;
                    } else
                    if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE)
                    {
                        settingChanged = true;
                        // The IAS chain and the feet-per-minute chain are separate, but their
                        // conditions exclude each other, so exactly one preset is applied.
                        if(iasModeActive && climbSelected)
                            ap_pending.setSelected_ias(ap_state.getPreset_clb_ias_1());
                        else
                        if(iasModeActive && !climbSelected)
                            ap_pending.setSelected_ias(ap_state.getPreset_des_ias_1());
                        if(!iasModeActive && climbSelected)
                            ap_pending.setSelected_vs(ap_state.getPreset_clb_vs_1());
                        else
                        if(!iasModeActive && !climbSelected)
                            ap_pending.setSelected_vs(ap_state.getPreset_des_vs_1());
                    }
                    break;

                // Preset 2: heading mode leaves it inert (the button is labelled Aprch there);
                // otherwise it mirrors button 13 using the second presets.
                case 14:
                    if(mcp_mode == APView.mcpMode.SELECT_HDG)
                        break;
                    if(mcp_mode == APView.mcpMode.SELECT_ALTITUDE)
                    {
                        ap_pending.setSelected_altitude(ap_state.getPreset_altitude_2());
                        settingChanged = true;
                        levelActive = false;
                        break;
                    }
                    if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE)
                    {
                        settingChanged = true;
                        if(iasModeActive && climbSelected)
                            ap_pending.setSelected_ias(ap_state.getPreset_clb_ias_2());
                        else
                        if(iasModeActive && !climbSelected)
                            ap_pending.setSelected_ias(ap_state.getPreset_des_ias_2());
                        if(!iasModeActive && climbSelected)
                            ap_pending.setSelected_vs(ap_state.getPreset_clb_vs_2());
                        else
                        if(!iasModeActive && !climbSelected)
                            ap_pending.setSelected_vs(ap_state.getPreset_des_vs_2());
                    }
                    break;

                // Decrement: heading steps left and opens the dial, altitude steps down to the
                // next allowed multiple of 500, IAS drops by 5 and feet per minute by 100.
                case 15:
                    if(mcp_mode == APView.mcpMode.SELECT_HDG)
                    {
                        settingChanged = true;
                        hdgSelAnimateCount = 50;
                        levelActive = false;
                        if(!headingSelectGraphic)
                        {
                            hdgSelGraphicCounter = 10;
                            headingSelectGraphic = true;
                        }
                        if(deltaHdg10)
                        {
                            ap_pending.setSelected_heading(ap_pending.getSelected_heading() - 10, autopilot.TurnDirection.NONE);
                            deltaHeading -= 10;
                        } else
                        {
                            ap_pending.setSelected_heading(ap_pending.getSelected_heading() - 45, autopilot.TurnDirection.NONE);
                            deltaHeading -= 45;
                        }
                    } else
                    if(mcp_mode == APView.mcpMode.SELECT_ALTITUDE)
                    {
                        settingChanged = true;
                        altSelAnimateCount = 50;
                        levelActive = false;
                        // Trace with deltaAlt500 true: 3500 gives 7, minus 2 is 5, forced even 4,
                        // plus 1 is 5, so 2500; from 3000 the same steps give 5, so 2500 as well.
                        alt500 = Math.round(ap_pending.getSelected_altitude() / 500);
                        alt500 -= 2;
                        alt500 = 2 * (alt500 / 2);
                        if(deltaAlt500)
                            alt500++;
                        // Limits a step to two units; with deltaAlt500 false, 3500 gives 7, then
                        // 5, then 4, and 4 − 7 = −3 is pulled back to 5, so 2500 rather than 2000.
                        if(alt500 - Math.round(ap_pending.getSelected_altitude() / 500) < -2)
                            alt500 = Math.round(ap_pending.getSelected_altitude() / 500) - 2;
                        ap_pending.setSelected_altitude(alt500 * 500);
                        SetAutoMode((long)alt_ft);
                    } else
                    if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE && iasModeActive)
                    {
                        settingChanged = true;
                        ap_pending.setSelected_ias(ap_pending.getSelected_ias() - 5);
                        vertRateAnimateCount = 50;
                    } else
                    if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE && !iasModeActive)
                    {
                        settingChanged = true;
                        vertRateAnimateCount = 50;
                        // The rate is never stepped down from exactly 100, so decrementing a
                        // positive climb rate stops at 100 instead of reaching 0.
                        if(ap_pending.getSelected_vs() != 100)
                            ap_pending.setSelected_vs(ap_pending.getSelected_vs() - 100);
                    }
                    break;

                // Step-size button: in heading mode it swaps 10 and 45 degree steps; in altitude
                // mode it swaps 500 and 1000 spacing and snaps the selection; in vertical-rate
                // mode it syncs to the current airspeed or vertical rate.
                case 16:
                    if(mcp_mode == APView.mcpMode.SELECT_HDG)
                    {
                        deltaHdg10 = !deltaHdg10;
                    } else
                    {
                        if(mcp_mode == APView.mcpMode.SELECT_ALTITUDE)
                        {
                            deltaAlt500 = !deltaAlt500;
                            alt500 = ap_pending.getSelected_altitude() / 500;
                            // Snaps to an odd multiple of 500 when deltaAlt500 is now true and an
                            // even one when false, e.g. 3000 (6, even) becomes 3500 and 3500 (7,
                            // odd) becomes 3000.
                            boolean alt500Even = 2 * (alt500 / 2) == alt500;
                            if(deltaAlt500)
                            {
                                if(alt500Even)
                                    alt500 = alt500 + 1;
                            } else
                            if(!alt500Even)
                                alt500 = alt500 - 1;
                            ap_pending.setSelected_altitude(alt500 * 500);
                            break;
                        }
                        if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE && iasModeActive)
                        {
                            ap_pending.setSelected_ias((int)data.airspeed);
                            settingChanged = true;
                        } else
                        if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE && !iasModeActive)
                        {
                            ap_pending.setSelected_vs(100 * Math.round(data.altitude_rate / 100));
                            settingChanged = true;
                        }
                    }
                    break;

                // Increment: the mirror of button 15 with +10/+45 degrees, +5 knots and +100 feet
                // per minute.
                case 17:
                    if(mcp_mode == APView.mcpMode.SELECT_HDG)
                    {
                        settingChanged = true;
                        levelActive = false;
                        hdgSelAnimateCount = 50;
                        if(!headingSelectGraphic)
                        {
                            hdgSelGraphicCounter = 10;
                            headingSelectGraphic = true;
                        }
                        if(deltaHdg10)
                        {
                            ap_pending.setSelected_heading(ap_pending.getSelected_heading() + 10, autopilot.TurnDirection.NONE);
                            deltaHeading += 10;
                        } else
                        {
                            ap_pending.setSelected_heading(ap_pending.getSelected_heading() + 45, autopilot.TurnDirection.NONE);
                            deltaHeading += 45;
                        }
                    } else
                    if(mcp_mode == APView.mcpMode.SELECT_ALTITUDE)
                    {
                        settingChanged = true;
                        altSelAnimateCount = 50;
                        levelActive = false;
                        // Trace with deltaAlt500 true: 3500 gives 7, plus 2 is 9, forced even 8,
                        // plus 1 is 9, so 4500; with it false, 3000 gives 6, 8, 8, so 4000.
                        alt500 = ap_pending.getSelected_altitude() / 500;
                        alt500 += 2;
                        alt500 = 2 * (alt500 / 2);
                        if(deltaAlt500)
                            alt500++;
                        // From an even start with deltaAlt500 true, 3000 gives 9 and 9 − 6 = 3
                        // exceeds 2, so it becomes 7 and the result is 3500.
                        if(alt500 - Math.round(ap_pending.getSelected_altitude() / 500) > 2)
                            alt500 = Math.round(ap_pending.getSelected_altitude() / 500) + 1;
                        ap_pending.setSelected_altitude(alt500 * 500);
                        SetAutoMode((long)alt_ft);
                    } else
                    if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE && iasModeActive)
                    {
                        settingChanged = true;
                        ap_pending.setSelected_ias(ap_pending.getSelected_ias() + 5);
                        vertRateAnimateCount = 50;
                    } else
                    if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE && !iasModeActive)
                    {
                        settingChanged = true;
                        vertRateAnimateCount = 50;
                        // The mirror of the rule for button 15: a rate of exactly −100 is not
                        // stepped up, so a descent cannot be stepped through 0.
                        if(ap_pending.getSelected_vs() != -100)
                            ap_pending.setSelected_vs(ap_pending.getSelected_vs() + 100);
                    }
                    break;

                // Sync: heading returns to 90 and clears deltaHeading, altitude takes the
                // corrected altitude rounded to 10 feet, and the vertical rate takes the current
                // airspeed or vertical speed.
                case 18:
                    settingChanged = true;
                    if(mcp_mode == APView.mcpMode.SELECT_HDG)
                    {
                        ap_pending.setSelected_heading(90, autopilot.TurnDirection.NONE);
                        deltaHeading = 0;
                    } else
                    if(mcp_mode == APView.mcpMode.SELECT_ALTITUDE)
                        ap_pending.setSelected_altitude((int)Math.round(alt_ft / 10D) * 10);
                    else
                    if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE)
                    {
                        if(iasModeActive)
                            ap_pending.setSelected_ias((int)data.airspeed);
                        else
                            ap_pending.setSelected_vs(100 * (Math.round(data.altitude_rate) / 100));
                    }
                    break;

                // Activate runs only with edits or a hold pending; it clears the pending holds,
                // copies the pending fields one by one into ap_state with a turn direction, and
                // resets the editing flags.
                case 20:
                    if(settingChanged || activateEnabled)
                    {
                        if(headingSelectGraphic)
                        {
                            hdgSelGraphicCounter = 10;
                            headingSelectGraphic = false;
                        }
                        // Large heading changes are flown in the direction they were dialed
                        autopilot.TurnDirection turnDirection = autopilot.TurnDirection.NONE;
                        // Changes up to 90 degrees each way use NONE; e.g. deltaHeading 100 turns
                        // RIGHT and −135 turns LEFT.
                        if(deltaHeading > 90)
                            turnDirection = autopilot.TurnDirection.RIGHT;
                        else
                        if(deltaHeading < -90)
                            turnDirection = autopilot.TurnDirection.LEFT;
                        // The hold flags are cleared on the pending copy first, so the two lines
                        // that copy them set both active holds false.
                        ap_pending.setLateralHoldActive(false);
                        ap_pending.setVerticalHoldActive(false);
                        ap_state.setLat_mode(ap_pending.getLat_mode());
                        ap_state.setVert_mode(ap_pending.getVert_mode());
                        ap_state.setLateralHoldActive(ap_pending.isLateralHoldActive());
                        ap_state.setVerticalHoldActive(ap_pending.isVerticalHoldActive());
                        ap_state.setSelected_altitude(ap_pending.getSelected_altitude());
                        ap_state.setSelected_heading(ap_pending.getSelected_heading(), turnDirection);
                        ap_state.setLateralEngaged(ap_pending.isLateralEngaged());
                        ap_state.setVerticalEngaged(ap_pending.isVerticalEngaged());
                        ap_state.setSelected_ias(ap_pending.getSelected_ias());
                        ap_state.setSelected_vs(ap_pending.getSelected_vs());
                        ap_state.setVert_rate_mode(ap_pending.getVert_rate_mode());
                        ap_state.setFlight_director_on(ap_pending.isFlight_director_on());
                        ap_state.setTrack_overrides_heading(ap_pending.isTrack_overrides_heading());
                        deltaHeading = 0;
                        settingChanged = false;
                        resetDirectTo = false;
                        flashingOffToggle = true;
                        levelActive = false;
                    }
                    break;
                }
        }
        if(buttonHeld)
        {
            // The dial counts as shown while it is open and also while its closing animation is
            // still running.
            boolean dial_shown = headingSelectGraphic || hdgSelGraphicCounter != 0;
            boolean under_dial = buttonTouched == 7 || buttonTouched == 8 || buttonTouched == 10 || buttonTouched == 11 || buttonTouched == HDG_SEL_GRAPHIC_BUTTON;
            if(dial_shown)
            {
                if(!under_dial)
                    canvas = FillButton(buttonX[buttonTouched], buttonY[buttonTouched], buttonWidth[buttonTouched], buttonHeight[buttonTouched], true, Color.GRAY, canvas);
            } else
            {
                canvas = FillButton(buttonX[buttonTouched], buttonY[buttonTouched], buttonWidth[buttonTouched], buttonHeight[buttonTouched], true, Color.GRAY, canvas);
            }
        }
        // In VS mode the sign of the selected rate follows the altitude target with a 100-foot
        // dead band, e.g. target 5000 at 3400 feet turns −500 into 500; inside the band the sign
        // is left alone.
        if(ap_pending.getVert_rate_mode() == autopilot.VerticalRateMode.VS)
            if((alt_ft - 100D) > (double)ap_pending.getSelected_altitude())
            {
                if(ap_pending.getSelected_vs() > 0)
                    ap_pending.setSelected_vs(-ap_pending.getSelected_vs());
            } else
            if((alt_ft + 100D) < (double)ap_pending.getSelected_altitude() && ap_pending.getSelected_vs() < 0)
                ap_pending.setSelected_vs(-ap_pending.getSelected_vs());
        // The selected heading is a base of 90 (45 with track) plus the touch angle measured
        // clockwise from straight up, because atan2 takes the x offset first and the y offset
        // reversed for screen coordinates; touching right of the centre gives 90 + 90 = 180.
        if(headingSelectTouchActive)
        {
            if(trackOverridesHeading)
                ap_pending.setSelected_heading(45, autopilot.TurnDirection.NONE);
            else
                ap_pending.setSelected_heading(90, autopilot.TurnDirection.NONE);
            ap_pending.setSelected_heading(ap_pending.getSelected_heading() + (int)(JalsaDex.RAD_TO_DEG * Math.atan2(touchX - hdgSelGraphicX, hdgSelGraphicY - touchY)), autopilot.TurnDirection.NONE);
            settingChanged = true;
        }
        // Dragging right past the Adjust button's right edge ends the drag, but that frame still
        // applies the last input value.
        if(adjustActive)
        {
            if(touchX > buttonXMax[19])
            {
                adjustActive = false;
            } else
            {
                // Clamping then dividing gives a value between −1 and 1, e.g. a 155 px drag with a
                // 310 px range gives 0.5.
                adjustInput = touchX - adjustInitialX;
                if(adjustInput > ADJUST_MAX)
                    adjustInput = ADJUST_MAX;
                else
                if(adjustInput < -ADJUST_MAX)
                    adjustInput = -ADJUST_MAX;
                adjustInput /= ADJUST_MAX;
            }
            settingChanged = true;
            if(mcp_mode == APView.mcpMode.SELECT_ALTITUDE)
            {
                // Altitude changes by up to 1 foot per frame at full deflection.
                adjustTotal += 1.0D * adjustInput;
                ap_pending.setSelected_altitude(ap_pending.getSelected_altitude() + (int)adjustTotal);
                // Casting to int truncates toward zero, so both positive and negative totals keep
                // their fraction, e.g. −1.3 applies −1 and keeps −0.3.
                adjustTotal -= (int)adjustTotal;
            } else
            if(mcp_mode == APView.mcpMode.SELECT_HDG)
            {
                // Heading and IAS change by 0.2 per frame at full deflection, one unit every 5
                // frames; at half deflection one unit every 10 frames.
                adjustTotal += 0.2D * adjustInput;
                ap_pending.setSelected_heading(ap_pending.getSelected_heading() + (int)adjustTotal, autopilot.TurnDirection.NONE);
                adjustTotal -= (int)adjustTotal;
            } else
            if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE)
            {
                if(iasModeActive)
                {
                    adjustTotal += 0.2D * adjustInput;
                    ap_pending.setSelected_ias(ap_pending.getSelected_ias() + (int)adjustTotal);
                    adjustTotal -= (int)adjustTotal;
                } else
                {
                    adjustTotal += 1.0D * adjustInput;
                    ap_pending.setSelected_vs(ap_pending.getSelected_vs() + (int)adjustTotal);
                    adjustTotal -= (int)adjustTotal;
                }
            }
        }
        canvas = DrawActiveLight(buttonX[1], buttonY[1], buttonWidth[1], buttonHeight[1], levelActive, Color.CYAN, canvas);
        canvas = PrintBottomText(buttonX[1], buttonY[1], buttonWidth[1], buttonHeight[1], "Level", 0, Color.CYAN, canvas);
        canvas = DrawActiveLight(buttonX[2], buttonY[2], buttonWidth[2], buttonHeight[2], ap_pending.isFlight_director_on(), Color.CYAN, canvas);
        canvas = PrintBottomText(buttonX[2], buttonY[2], buttonWidth[2], buttonHeight[2], "Flt Dir", 0, Color.CYAN, canvas);
        // Button 3 flashes grey while edits or holds are pending and shows Cancel only while edits
        // exist.
        if((settingChanged || activateEnabled) && flashingOffToggle)
            canvas = FillButton(buttonX[3], buttonY[3], buttonWidth[3], buttonHeight[3], true, Color.GRAY, canvas);
        if(settingChanged)
            canvas = PrintCenteredText(buttonX[3], buttonY[3], buttonWidth[3], buttonHeight[3], "Cancel", Color.CYAN, 1.0F, canvas);
        else
            canvas = PrintCenteredText(buttonX[3], buttonY[3], buttonWidth[3], buttonHeight[3], "Exit", Color.CYAN, 1.0F, canvas);
        // When pending and active lateral engagement differ, the label alternates with the flash
        // phase between Lateral and Engage or Dis-Engage; the Engage phase also turns the pending
        // flight director on.
        if(ap_pending.isLateralEngaged() && !ap_state.isLateralEngaged())
            if(flashingOffToggle)
            {
                canvas = PrintCenteredText(buttonX[4], buttonY[4], buttonWidth[4], buttonHeight[4], "Lateral", -1, 1.0F, canvas);
            } else
            {
                canvas = PrintCenteredText(buttonX[4], buttonY[4], buttonWidth[4], buttonHeight[4], "Engage", Color.GREEN, 1.0F, canvas);
                ap_pending.setFlight_director_on(true);
            }
        else
        if(!ap_pending.isLateralEngaged() && ap_state.isLateralEngaged())
        {
            if(flashingOffToggle)
                canvas = PrintCenteredText(buttonX[4], buttonY[4], buttonWidth[4], buttonHeight[4], "Lateral", -1, 1.0F, canvas);
            else
                canvas = PrintCenteredText(buttonX[4], buttonY[4], buttonWidth[4], buttonHeight[4], "Dis-Engage", Color.GREEN, 1.0F, canvas);
        } else
        if(ap_pending.isLateralEngaged())
        {
            // Engaged and matching: an active hold alternates Heading Hold with a filled Lateral
            // button, otherwise the button stays filled.
            if(ap_state.isLateralHoldActive() && flashingOffToggle)
            {
                canvas = PrintCenteredText(buttonX[4], buttonY[4], buttonWidth[4], buttonHeight[4], "Heading Hold", -1, 1.0F, canvas);
            } else
            {
                canvas = FillButton(buttonX[4], buttonY[4], buttonWidth[4], buttonHeight[4], true, -1878607351, canvas);
                canvas = PrintCenteredText(buttonX[4], buttonY[4], buttonWidth[4], buttonHeight[4], "Lateral", -1, 1.0F, canvas);
            }
        } else
        {
            canvas = PrintCenteredText(buttonX[4], buttonY[4], buttonWidth[4], buttonHeight[4], "Lateral", -1, 1.0F, canvas);
        }
        // Same scheme as the Lateral button for vertical engagement, with Pitch Hold as the hold
        // label.
        if(ap_pending.isVerticalEngaged() && !ap_state.isVerticalEngaged())
            if(flashingOffToggle)
            {
                canvas = PrintCenteredText(buttonX[5], buttonY[5], buttonWidth[5], buttonHeight[5], "Vertical", -1, 1.0F, canvas);
            } else
            {
                canvas = PrintCenteredText(buttonX[5], buttonY[5], buttonWidth[5], buttonHeight[5], "Engage", Color.GREEN, 1.0F, canvas);
                ap_pending.setFlight_director_on(true);
            }
        else
        if(!ap_pending.isVerticalEngaged() && ap_state.isVerticalEngaged())
        {
            if(flashingOffToggle)
                canvas = PrintCenteredText(buttonX[5], buttonY[5], buttonWidth[5], buttonHeight[5], "Vertical", -1, 1.0F, canvas);
            else
                canvas = PrintCenteredText(buttonX[5], buttonY[5], buttonWidth[5], buttonHeight[5], "Dis-Engage", Color.GREEN, 1.0F, canvas);
        } else
        if(ap_pending.isVerticalEngaged())
        {
            if(ap_state.isVerticalHoldActive() && flashingOffToggle)
            {
                canvas = PrintCenteredText(buttonX[5], buttonY[5], buttonWidth[5], buttonHeight[5], "Pitch Hold", -1, 1.0F, canvas);
            } else
            {
                canvas = FillButton(buttonX[5], buttonY[5], buttonWidth[5], buttonHeight[5], true, -1878607351, canvas);
                canvas = PrintCenteredText(buttonX[5], buttonY[5], buttonWidth[5], buttonHeight[5], "Vertical", -1, 1.0F, canvas);
            }
        } else
        {
            canvas = PrintCenteredText(buttonX[5], buttonY[5], buttonWidth[5], buttonHeight[5], "Vertical", -1, 1.0F, canvas);
        }
        // With GNAV valid the Nav button shows two lights for ENAV and GNAV; otherwise one light
        // for ENAV.
        if(ap_pending.isGnavValid())
        {
            canvas = DrawDualActiveLight(buttonX[6], buttonY[6], buttonWidth[6], buttonHeight[6], ap_pending.getLat_mode() == autopilot.LateralMode.ENAV, ap_pending.getLat_mode() == autopilot.LateralMode.GNAV, Color.GREEN, canvas);
            canvas = PrintDualModeText(buttonX[6], buttonY[6], buttonWidth[6], buttonHeight[6], "E", "Nav", -1, 1.0D, true, canvas);
            canvas = PrintDualModeText(buttonX[6], buttonY[6], buttonWidth[6], buttonHeight[6], "G", "Nav", -1, 1.0D, false, canvas);
        } else
        {
            canvas = DrawActiveLight(buttonX[6], buttonY[6], buttonWidth[6], buttonHeight[6], ap_pending.getLat_mode() == autopilot.LateralMode.ENAV, Color.GREEN, canvas);
            canvas = PrintModeText(buttonX[6], buttonY[6], buttonWidth[6], buttonHeight[6], "Nav", -1, 1.0D, canvas);
        }
        canvas = DrawDualActiveLight(buttonX[7], buttonY[7], buttonWidth[7], buttonHeight[7], ap_pending.vert_mode == autopilot.VerticalMode.ALT, ap_pending.vert_mode == autopilot.VerticalMode.VNAV, Color.GREEN, canvas);
        canvas = PrintDualModeText(buttonX[7], buttonY[7], buttonWidth[7], buttonHeight[7], "Alt", "", -1, 1.0D, true, canvas);
        // VNav text is greyed when the active state reports VNAV not valid, matching the check
        // button 7 makes.
        if(ap_state.isVnav_valid())
            canvas = PrintDualModeText(buttonX[7], buttonY[7], buttonWidth[7], buttonHeight[7], "V", "Nav", -1, 1.0D, false, canvas);
        else
            canvas = PrintDualModeText(buttonX[7], buttonY[7], buttonWidth[7], buttonHeight[7], "V", "Nav", Color.GRAY, 1.0D, false, canvas);
        boolean leftIAS = ap_pending.getVert_rate_mode() == autopilot.VerticalRateMode.IAS;
        boolean rightVS = ap_pending.getVert_rate_mode() == autopilot.VerticalRateMode.VS;
        // AUTO lights both halves and adds Clb under IAS and Des under VS, since SetAutoMode picks
        // one of them from the altitude difference.
        leftIAS = ap_pending.getVert_rate_mode() == autopilot.VerticalRateMode.AUTO ? true : leftIAS;
        rightVS = ap_pending.getVert_rate_mode() == autopilot.VerticalRateMode.AUTO ? true : rightVS;
        canvas = DrawDualActiveLight(buttonX[8], buttonY[8], buttonWidth[8], buttonHeight[8], leftIAS, rightVS, Color.GREEN, canvas);
        if(ap_pending.getVert_rate_mode() == autopilot.VerticalRateMode.AUTO)
        {
            canvas = PrintDualModeText(buttonX[8], buttonY[8], buttonWidth[8], buttonHeight[8], "IAS", "Clb", -1, 0.8D, true, canvas);
            canvas = PrintDualModeText(buttonX[8], buttonY[8], buttonWidth[8], buttonHeight[8], "VS", "Des", -1, 0.8D, false, canvas);
        } else
        {
            canvas = PrintDualModeText(buttonX[8], buttonY[8], buttonWidth[8], buttonHeight[8], "IAS", "", -1, 0.8D, true, canvas);
            canvas = PrintDualModeText(buttonX[8], buttonY[8], buttonWidth[8], buttonHeight[8], "VS", "", -1, 0.8D, false, canvas);
        }
        // Mod360 keeps the readout between 1 and 360, e.g. a selection of −10 shows 350 and 0
        // shows 360.
        String string = Integer.toString(Mod360(ap_pending.getSelected_heading()));
        canvas = PrintBottomText(buttonX[9], buttonY[9], buttonWidth[9], buttonHeight[9], string, hdgSelAnimateCount, Color.GREEN, canvas);
        if(ap_pending.isTrack_overrides_heading())
            canvas = PrintTitle(buttonX[9], buttonY[9], buttonWidth[9], buttonHeight[9], "Sel Trk", -1, canvas);
        else
            canvas = PrintTitle(buttonX[9], buttonY[9], buttonWidth[9], buttonHeight[9], "Sel Hdg", -1, canvas);
        if(mcp_mode == APView.mcpMode.SELECT_HDG)
            canvas = DrawButtonOutline(buttonX[9], buttonY[9], buttonWidth[9], buttonHeight[9], true, canvas);
        canvas = PrintTitle(buttonX[10], buttonY[10], buttonWidth[10], buttonHeight[10], "Sel Alt", -1, canvas);
        string = Integer.toString(ap_pending.getSelected_altitude());
        canvas = PrintBottomText(buttonX[10], buttonY[10], buttonWidth[10], buttonHeight[10], string, altSelAnimateCount, Color.GREEN, canvas);
        if(mcp_mode == APView.mcpMode.SELECT_ALTITUDE)
            canvas = DrawButtonOutline(buttonX[10], buttonY[10], buttonWidth[10], buttonHeight[10], true, canvas);
        if(iasModeActive)
        {
            canvas = PrintTitle(buttonX[11], buttonY[11], buttonWidth[11], buttonHeight[11], "Sel IAS", -1, canvas);
            string = Integer.toString(ap_pending.getSelected_ias());
            canvas = PrintBottomText(buttonX[11], buttonY[11], buttonWidth[11], buttonHeight[11], string, vertRateAnimateCount, Color.GREEN, canvas);
        } else
        {
            canvas = PrintTitle(buttonX[11], buttonY[11], buttonWidth[11], buttonHeight[11], "Sel FPM", -1, canvas);
            string = Integer.toString(ap_pending.getSelected_vs());
            canvas = PrintBottomText(buttonX[11], buttonY[11], buttonWidth[11], buttonHeight[11], string, vertRateAnimateCount, Color.GREEN, canvas);
        }
        if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE)
            canvas = DrawButtonOutline(buttonX[11], buttonY[11], buttonWidth[11], buttonHeight[11], true, canvas);
        // The Hdg/Trk lights show which one is used only while the lateral mode is HDG; in other
        // modes both are dark.
        if(ap_pending.getLat_mode() == autopilot.LateralMode.HDG)
            canvas = DrawDualActiveLight(buttonX[12], buttonY[12], buttonWidth[12], buttonHeight[12], !ap_pending.isTrack_overrides_heading(), ap_pending.isTrack_overrides_heading(), Color.GREEN, canvas);
        else
            canvas = DrawDualActiveLight(buttonX[12], buttonY[12], buttonWidth[12], buttonHeight[12], false, false, Color.GREEN, canvas);
        canvas = PrintDualModeText(buttonX[12], buttonY[12], buttonWidth[12], buttonHeight[12], "Hdg", "", -1, 0.8D, true, canvas);
        // Trk is greyed without a valid GPS position, matching the check in button 12.
        if(JalsaDex.GPS_position_valid)
            canvas = PrintDualModeText(buttonX[12], buttonY[12], buttonWidth[12], buttonHeight[12], "Trk", "", -1, 0.8D, false, canvas);
        else
            canvas = PrintDualModeText(buttonX[12], buttonY[12], buttonWidth[12], buttonHeight[12], "Trk", "", Color.GRAY, 0.8D, false, canvas);
        // Preset texts stay empty in heading mode; the Direct-To and Aprch labels below are drawn
        // over these boxes instead.
        String text1 = "";
        String text2 = "";
        String title1 = "";
        String title2 = "";
        if(mcp_mode == APView.mcpMode.SELECT_ALTITUDE)
        {
            text1 = Integer.toString(ap_state.getPreset_altitude_1());
            text2 = Integer.toString(ap_state.getPreset_altitude_2());
            title1 = "Alt Preset1";
            title2 = "Alt Preset2";
        } else
        if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE)
        {
            // As in button 13, the IAS and feet-per-minute chains exclude each other, so exactly
            // one preset pair is chosen in vertical-rate mode.
            if(iasModeActive && climbSelected)
            {
                text1 = Integer.toString(ap_state.getPreset_clb_ias_1());
                text2 = Integer.toString(ap_state.getPreset_clb_ias_2());
                title1 = "IAS Clb 1";
                title2 = "IAS Clb 2";
            } else
            if(iasModeActive && !climbSelected)
            {
                text1 = Integer.toString(ap_state.getPreset_des_ias_1());
                text2 = Integer.toString(ap_state.getPreset_des_ias_2());
                title1 = "IAS Des 1";
                title2 = "IAS Des 2";
            }
            if(!iasModeActive && climbSelected)
            {
                text1 = Integer.toString(ap_state.getPreset_clb_vs_1());
                text2 = Integer.toString(ap_state.getPreset_clb_vs_2());
                title1 = "VS Clb 1";
                title2 = "VS Clb 2";
            } else
            if(!iasModeActive && !climbSelected)
            {
                text1 = Integer.toString(ap_state.getPreset_des_vs_1());
                text2 = Integer.toString(ap_state.getPreset_des_vs_2());
                title1 = "VS Des 1";
                title2 = "VS Des 2";
            }
        }
        canvas = PrintTitle(buttonX[13], buttonY[13], buttonWidth[13], buttonHeight[13], title1, -1, canvas);
        canvas = PrintBottomText(buttonX[13], buttonY[13], buttonWidth[13], buttonHeight[13], text1, 0, Color.CYAN, canvas);
        canvas = PrintTitle(buttonX[14], buttonY[14], buttonWidth[14], buttonHeight[14], title2, -1, canvas);
        canvas = PrintBottomText(buttonX[14], buttonY[14], buttonWidth[14], buttonHeight[14], text2, 0, Color.CYAN, canvas);
        if(mcp_mode == APView.mcpMode.SELECT_HDG)
        {
            // Direct-To Reset is shown in cyan with its toggle light only when the active state
            // allows it, otherwise greyed with the light off.
            if(ap_state.isDirectToResetValid())
            {
                canvas = DrawActiveLight(buttonX[13], buttonY[13], buttonWidth[13], buttonHeight[13], resetDirectTo, Color.CYAN, canvas);
                canvas = PrintTwoLineText(buttonX[13], buttonY[13], buttonWidth[13], buttonHeight[13], "Direct-To", "Reset", Color.CYAN, 0.8D, canvas);
            } else
            {
                canvas = DrawActiveLight(buttonX[13], buttonY[13], buttonWidth[13], buttonHeight[13], false, Color.GREEN, canvas);
                canvas = PrintTwoLineText(buttonX[13], buttonY[13], buttonWidth[13], buttonHeight[13], "Direct-To", "Reset", Color.GRAY, 0.8D, canvas);
            }
            canvas = PrintCenteredText(buttonX[14], buttonY[14], buttonWidth[14], buttonHeight[14], "Aprch", Color.CYAN, 0.8F, canvas);
        }
        // The step buttons' labels follow the edited value so they describe what buttons 15 to 17
        // do in onDraw's switch.
        if(mcp_mode == APView.mcpMode.SELECT_HDG)
        {
            if(deltaHdg10)
                canvas = PrintCenteredText(buttonX[15], buttonY[15], buttonWidth[15], buttonHeight[15], "10 L", Color.CYAN, 1.0F, canvas);
            else
                canvas = PrintCenteredText(buttonX[15], buttonY[15], buttonWidth[15], buttonHeight[15], "45 L", Color.CYAN, 1.0F, canvas);
            canvas = DrawDualActiveLight(buttonX[16], buttonY[16], buttonWidth[16], buttonHeight[16], deltaHdg10, !deltaHdg10, Color.CYAN, canvas);
            canvas = PrintBottomText(buttonX[16], buttonY[16], buttonWidth[16], buttonHeight[16], "10    45", 0, Color.CYAN, canvas);
            if(deltaHdg10)
                canvas = PrintCenteredText(buttonX[17], buttonY[17], buttonWidth[17], buttonHeight[17], "10 R", Color.CYAN, 1.0F, canvas);
            else
                canvas = PrintCenteredText(buttonX[17], buttonY[17], buttonWidth[17], buttonHeight[17], "45 R", Color.CYAN, 1.0F, canvas);
        }
        if(mcp_mode == APView.mcpMode.SELECT_ALTITUDE)
        {
            canvas = PrintCenteredText(buttonX[15], buttonY[15], buttonWidth[15], buttonHeight[15], "-1000", Color.CYAN, 1.0F, canvas);
            canvas = DrawActiveLight(buttonX[16], buttonY[16], buttonWidth[16], buttonHeight[16], deltaAlt500, Color.CYAN, canvas);
            canvas = PrintBottomText(buttonX[16], buttonY[16], buttonWidth[16], buttonHeight[16], "500", 0, Color.CYAN, canvas);
            canvas = PrintCenteredText(buttonX[17], buttonY[17], buttonWidth[17], buttonHeight[17], "+1000", Color.CYAN, 1.0F, canvas);
        }
        if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE && iasModeActive)
        {
            canvas = PrintCenteredText(buttonX[15], buttonY[15], buttonWidth[15], buttonHeight[15], "-5", Color.CYAN, 1.0F, canvas);
            canvas = PrintCenteredText(buttonX[16], buttonY[16], buttonWidth[16], buttonHeight[16], "Sync", Color.CYAN, 1.0F, canvas);
            canvas = PrintCenteredText(buttonX[17], buttonY[17], buttonWidth[17], buttonHeight[17], "+5", Color.CYAN, 1.0F, canvas);
        }
        if(mcp_mode == APView.mcpMode.SELECT_VERTICAL_RATE && !iasModeActive)
        {
            canvas = PrintCenteredText(buttonX[15], buttonY[15], buttonWidth[15], buttonHeight[15], "-100", Color.CYAN, 1.0F, canvas);
            canvas = PrintCenteredText(buttonX[16], buttonY[16], buttonWidth[16], buttonHeight[16], "Sync", Color.CYAN, 1.0F, canvas);
            canvas = PrintCenteredText(buttonX[17], buttonY[17], buttonWidth[17], buttonHeight[17], "+100", Color.CYAN, 1.0F, canvas);
        }
        // Sync is labelled in every mode except NONE.
        if(mcp_mode != APView.mcpMode.NONE)
            canvas = PrintCenteredText(buttonX[18], buttonY[18], buttonWidth[18], buttonHeight[18], "Sync", Color.CYAN, 0.8F, canvas);
        canvas = PrintCenteredText(buttonX[19], buttonY[19], buttonWidth[19], buttonHeight[19], "Adjust", -1, 0.8F, canvas);
        // Activate flashes while edits or active holds exist.
        if((settingChanged || ap_state.isLateralHoldActive() || ap_state.isVerticalHoldActive()) && flashingOffToggle)
        {
            canvas = FillButton(buttonX[20], buttonY[20], buttonWidth[20], buttonHeight[20], true, Color.GRAY, canvas);
            canvas = PrintCenteredText(buttonX[20], buttonY[20], buttonWidth[20], buttonHeight[20], "Activate", Color.CYAN, 0.8F, canvas);
        } else
        {
            canvas = PrintCenteredText(buttonX[20], buttonY[20], buttonWidth[20], buttonHeight[20], "Activate", Color.CYAN, 0.8F, canvas);
        }
        if(headingSelectGraphic || hdgSelGraphicCounter > 0)
        {
            // The heading select dial grows or shrinks while the counter runs down
            float radius;
            // Opening grows the radius from 0 to the full size over 10 frames and closing shrinks
            // it, e.g. counter 4 while opening gives 60% of the size.
            if(hdgSelGraphicCounter > 0)
            {
                if(headingSelectGraphic)
                    radius = (float)((10D - (double)hdgSelGraphicCounter) / 10D * (double)hdgSelGraphicSize);
                else
                    radius = (float)((double)hdgSelGraphicCounter / 10D * (double)hdgSelGraphicSize);
            } else
            {
                radius = hdgSelGraphicSize;
            }
            // The black square and its outline are centred on the dial centre after the canvas is
            // translated there.
            buttonOn_rect.set(-radius, -radius, radius, radius);
            canvas.save();
            canvas.translate(hdgSelGraphicX, hdgSelGraphicY);
            canvas.drawRect(buttonOn_rect, hdgSelGraphic_paint);
            canvas.drawRect(buttonOn_rect, hdgSelGraphicOutline_paint);
            circlePaint.setColor(-1);
            circlePaint.setStrokeWidth((float)(0.1D * (double)radius));
            // Fixed reference mark near the top of the circle; the green needle below turns
            // relative to it.
            canvas.drawRect(new RectF(0.0F, (float)(-0.7225000202655792D * (double)radius), 0.0F, (float)(-0.807500022649765D * (double)radius)), circlePaint);
            // The label uses the raw selected heading, while the needle angle subtracts the base
            // used by the touch code, so a selection of 90 (45 with track) points the needle
            // straight up.
            int autopilotHeading = Math.abs(ap_pending.getSelected_heading());
            string = Integer.toString(autopilotHeading);
            if(ap_pending.isTrack_overrides_heading())
                autopilotHeading -= 45;
            else
                autopilotHeading -= 90;
            autopilotHeading = Mod360(autopilotHeading);
            circlePaint.setStrokeWidth((float)(0.05D * (double)radius));
            circlePaint.setColor(Color.GREEN);
            // The end point is (0.85r·sin a, −0.85r·cos a), so the needle turns clockwise from up;
            // a = 90 points right, where the touch code puts a selection of 180.
            canvas.drawLine(0.0F, 0.0F, (float)((double)(-0.85F * radius) * Math.sin(-(double)autopilotHeading * JalsaDex.DEG_TO_RAD)), (float)((double)(-0.85F * radius) * Math.cos(-(double)autopilotHeading * JalsaDex.DEG_TO_RAD)), circlePaint);
            buttonOn_rect.set((float)(0.35D * (double)radius), 0.24F * radius, (float)(-0.35D * (double)radius), -0.24F * radius);
            circlePaint.setStrokeWidth((float)(0.05D * (double)radius));
            circlePaint.setColor(-1);
            canvas.drawCircle(0.0F, 0.0F, 0.85F * radius, circlePaint);
            canvas.drawRect(buttonOn_rect, hdgSelGraphic_paint);
            // Text size and colour of the shared paint change here; the other helpers reset both
            // before drawing, so the order of calls does not matter.
            bottom_text_paint.setTextSize((float)(0.4D * (double)radius));
            bottom_text_paint.setColor(Color.GREEN);
            canvas.drawText(string, 0.0F, (float)(0.15D * (double)radius), bottom_text_paint);
            canvas.restore();
        }
    }

    /**
     * Strokes the green selection outline around a button; like the other helpers it saves and
     * restores the canvas and returns the same canvas so onDraw can chain calls.
     */
    public Canvas DrawButtonOutline(float button_x, float button_y, float button_width, float button_height, boolean active, Canvas canvas)
    {
        buttonOn_rect.set(0.0F, 0.0F, button_width, button_height);
        canvas.save();
        canvas.translate(button_x, button_y);
        canvas.drawRect(buttonOn_rect, box_select_paint);
        canvas.restore();
        return canvas;
    }

    /**
     * Draws a bar 80% of the button width and 15% of its height, inset 10% from the top-left
     * corner; when active it fills it in the given colour, e.g. a 300 px wide button gets a 240 px
     * bar.
     */
    public Canvas DrawActiveLight(float button_x, float button_y, float button_width, float button_height, boolean active, int select_color, Canvas canvas)
    {
        indicator_outline_rect.set(0.0F, 0.0F, (float)(0.8D * (double)button_width), (float)(0.15D * (double)button_height));
        indicator_fill_rect.set(2.0F, 2.0F, (float)(0.8D * (double)button_width), (float)(0.15D * (double)button_height));
        canvas.save();
        canvas.translate((float)((double)button_x + 0.1D * (double)button_width), (float)((double)button_y + 0.1D * (double)button_height));
        canvas.drawRect(indicator_outline_rect, indicator_outline_paint);
        if(active)
        {
            // Shifting by −1 makes the fill, which starts at (2, 2), cover (1, 1) to one pixel
            // inside the far edges of the outline.
            canvas.translate(-1F, -1F);
            indicator_fill_paint.setColor(select_color);
            canvas.drawRect(indicator_fill_rect, indicator_fill_paint);
        }
        canvas.restore();
        return canvas;
    }

    /**
     * Two bars, each 35% of the button width, the first inset 10% and the second moved 45% of the
     * width further right, so they cover about 10–45% and 55–90% of the width.
     */
    public Canvas DrawDualActiveLight(float button_x, float button_y, float button_width, float button_height, boolean active_left, boolean active_right, int select_color, Canvas canvas)
    {
        indicator_outline_rect.set(0.0F, 0.0F, (float)(0.35D * (double)button_width), (float)(0.15D * (double)button_height));
        indicator_fill_rect.set(2.0F, 2.0F, (float)(0.35D * (double)button_width), (float)(0.15D * (double)button_height));
        canvas.save();
        canvas.translate((float)((double)button_x + 0.1D * (double)button_width), (float)((double)button_y + 0.1D * (double)button_height));
        canvas.drawRect(indicator_outline_rect, indicator_outline_paint);
        if(active_left)
        {
            canvas.translate(-1F, -1F);
            indicator_fill_paint.setColor(select_color);
            canvas.drawRect(indicator_fill_rect, indicator_fill_paint);
        }
        // The extra pixel undoes the −1 shift when the left bar was filled; if it was not, the
        // right bar sits one pixel right and down of that position.
        canvas.translate((button_width * 0.45F) + 1.0F, 1.0F);
        canvas.drawRect(indicator_outline_rect, indicator_outline_paint);
        if(active_right)
        {
            canvas.translate(-1F, -1F);
            indicator_fill_paint.setColor(select_color);
            canvas.drawRect(indicator_fill_rect, indicator_fill_paint);
        }
        canvas.restore();
        return canvas;
    }

    /**
     * Fills the whole button rectangle; the fill colour is set on the shared paint on each call,
     * so callers must always pass it.
     */
    public Canvas FillButton(float button_x, float button_y, float button_width, float button_height, boolean active, int fill_color, Canvas canvas)
    {
        buttonOn_rect.set(0.0F, 0.0F, button_width, button_height);
        canvas.save();
        canvas.translate(button_x, button_y);
        button_touched_paint.setColor(fill_color);
        canvas.drawRect(buttonOn_rect, button_touched_paint);
        canvas.restore();
        return canvas;
    }

    /**
     * Draws text centred at 75% of the button height with a size of 33% of the height, enlarged
     * while animate_count is non-zero.
     */
    public Canvas PrintBottomText(float button_x, float button_y, float button_width, float button_height, String text_string, int animate_count, int color, Canvas canvas)
    {
        canvas.save();
        canvas.translate((float)((double)button_x + 0.5D * (double)button_width), (float)((double)button_y + 0.75D * (double)button_height));
        // A non-zero animate count briefly enlarges the text
        float animate_factor = animate_count;
        // The zoom is sin(count/80 · π): count 50 gives 0.92 and a factor of 1.31, count 40 gives
        // the peak factor 4/3, and count 0 gives 1.
        float zoom = (float)Math.sin(((double)animate_factor / 80D) * Math.PI);
        bottom_text_paint.setTextSize((float)((0.33D * (double)button_height) * (double)((zoom / 3F) + 1.0F)));
        bottom_text_paint.setColor(color);
        canvas.drawText(text_string, 0.0F, 0.0F, bottom_text_paint);
        canvas.restore();
        return canvas;
    }

    /**
     * Two centred lines with baselines at 55% and 85% of the button height.
     */
    public Canvas PrintTwoLineText(float button_x, float button_y, float button_width, float button_height, String text_string, String text2_string, int color, double text_scale, Canvas canvas)
    {
        canvas.save();
        canvas.translate((float)((double)button_x + 0.5D * (double)button_width), (float)((double)button_y + 0.55D * (double)button_height));
        bottom_text_paint.setTextSize((float)((0.32D * (double)button_height) * text_scale));
        bottom_text_paint.setColor(color);
        canvas.drawText(text_string, 0.0F, 0.0F, bottom_text_paint);
        canvas.translate(0.0F, (float)(0.3D * (double)button_height));
        canvas.drawText(text2_string, 0.0F, 0.0F, bottom_text_paint);
        canvas.restore();
        return canvas;
    }

    /**
     * One centred line at 80% of the button height, used for the single Nav label.
     */
    public Canvas PrintModeText(float button_x, float button_y, float button_width, float button_height, String text_string, int color, double text_scale, Canvas canvas)
    {
        canvas.save();
        canvas.translate((float)((double)button_x + 0.5D * (double)button_width), (float)((double)button_y + 0.8D * (double)button_height));
        bottom_text_paint.setTextSize((float)((0.32D * (double)button_height) * text_scale));
        bottom_text_paint.setColor(color);
        canvas.drawText(text_string, 0.0F, 0.0F, bottom_text_paint);
        canvas.restore();
        return canvas;
    }

    /**
     * Text goes in the left or right quarter of the button at 60% of its height, with a smaller
     * subtitle 30% of the height (times the scale) below it in a normal face.
     */
    public Canvas PrintDualModeText(float button_x, float button_y, float button_width, float button_height, String text_string, String title_string, int color, double text_scale, boolean on_left, Canvas canvas)
    {
        canvas.save();
        if(on_left)
            canvas.translate((float)((double)button_x + 0.25D * (double)button_width), (float)((double)button_y + 0.6D * (double)button_height));
        else
            canvas.translate((float)((double)button_x + 0.75D * (double)button_width), (float)((double)button_y + 0.6D * (double)button_height));
        bottom_text_paint.setTextSize((float)((0.32D * (double)button_height) * text_scale));
        bottom_text_paint.setColor(color);
        canvas.drawText(text_string, 0.0F, 0.0F, bottom_text_paint);
        canvas.translate(0.0F, (float)((double)(button_height * 0.3F) * text_scale));
        bottom_text_paint.setTextSize((float)((0.24D * (double)button_height) * text_scale));
        bottom_text_paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        canvas.drawText(title_string, 0.0F, 0.0F, bottom_text_paint);
        // The bold face is put back because other helpers use the same paint without setting the
        // typeface.
        bottom_text_paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        canvas.restore();
        return canvas;
    }

    /**
     * Text centred horizontally with its baseline at 62.5% of the height; its size is half the
     * button height times text_scale.
     */
    public Canvas PrintCenteredText(float button_x, float button_y, float button_width, float button_height, String text_string, int color, float text_scale, Canvas canvas)
    {
        canvas.save();
        canvas.translate((float)((double)button_x + 0.5D * (double)button_width), (float)((double)button_y + 0.625D * (double)button_height));
        centered_text_paint.setColor(color);
        centered_text_paint.setTextSize((float)((0.5D * (double)button_height) * (double)text_scale));
        canvas.drawText(text_string, 0.0F, 0.0F, centered_text_paint);
        canvas.restore();
        return canvas;
    }

    /**
     * Title text 20% of the button height, centred, with its baseline a quarter of the way down.
     */
    public Canvas PrintTitle(float button_x, float button_y, float button_width, float button_height, String text_string, int color, Canvas canvas)
    {
        buttonOn_rect.set(0.0F, 0.0F, button_width, button_height);
        canvas.save();
        canvas.translate((float)((double)button_x + 0.5D * (double)button_width), button_y + (float)(0.25D * (double)button_height));
        title_text_paint.setTextSize((float)(0.2D * (double)button_height));
        title_text_paint.setColor(color);
        canvas.drawText(text_string, 0.0F, 0.0F, title_text_paint);
        canvas.restore();
        return canvas;
    }

    /**
     * Draws with text_normal_paint (30 px, centred) at half the width and 60% of the height from
     * the canvas's current origin.
     */
    public Canvas DrawButtonText(float x, float y, float width, float height, String text_string, Canvas canvas)
    {
        Paint text_bottom_paint = new Paint();
        text_bottom_paint.setAntiAlias(true);
        text_bottom_paint.setColor(-1);
        text_bottom_paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        text_bottom_paint.setTextSize(50F);
        canvas.save();
        canvas.translate(0.5F * width, 0.6F * height);
        canvas.drawText(text_string, 0.0F, 0.0F, text_normal_paint);
        canvas.restore();
        return canvas;
    }

    /**
     * Uses a 100-foot dead band: at 3400 feet a selection of 3500 means climb and 3300 descent,
     * while 3450 leaves both flags unchanged; in AUTO a climb uses IAS and a descent feet per
     * minute.
     */
    void SetAutoMode(long alt_ft)
    {
        if(ap_pending.getSelected_altitude() >= (alt_ft + 100L))
        {
            climbSelected = true;
            if(ap_pending.vert_rate_mode == autopilot.VerticalRateMode.AUTO)
                iasModeActive = true;
        } else
        if(ap_pending.getSelected_altitude() <= (alt_ft - 100L))
        {
            climbSelected = false;
            if(ap_pending.vert_rate_mode == autopilot.VerticalRateMode.AUTO)
                iasModeActive = false;
        }
    }

    /**
     * Replaces the data reference with the new packet, records the arrival for checkTimeouts and
     * requests a repaint; postInvalidate can be called off the UI thread.
     */
    @Override
    public void onAHRSCompositeReceived(AHRSCompositeData aoDataRx)
    {
        data = aoDataRx;
        ahrs_data_received = true;
        link_valid = true;
        pfd_valid = aoDataRx.lrpdValid();
        postInvalidate();
    }

    /**
     * Replaces the state without a repaint; the new baro setting is used on the next frame.
     */
    public void onStateReceived(StateData aoDataRx)
    {
        state = aoDataRx;
    }

    /**
     * The packet itself is not stored; it only triggers a repaint.
     */
    public void onAPCompositeReceived(APCompositeData aoDataRx)
    {
        postInvalidate();
    }

    /**
     * The source bitmap is recycled, so callers must not use bm afterwards, unless it is already
     * the new size and is itself returned. No filtering is applied.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight)
    {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Independent scale factors stretch the image to fill both dimensions, e.g. 640 to 1280
        // wide gives 2.0 whatever the height factor is.
        float scaleWidth = (float)newWidth / (float)width;
        float scaleHeight = (float)newHeight / (float)height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        if(resizedBitmap != bm)
            bm.recycle();
        return resizedBitmap;
    }

    /**
     * One timer tick: flips the flash phase every 10 ticks, counts the animation counters down by
     * one, requests a repaint only when something visible may change, and tracks whether AHRS data
     * is arriving.
     */
    public void checkTimeouts()
    {
        boolean repaint = false;
        flashingCounter--;
        if(flashingCounter <= 0)
        {
            flashingCounter = 10;
            repaint = true;
            // With nothing pending the phase is held true, so flashing stops as soon as edits are
            // activated or cancelled.
            if(!settingChanged && !activateEnabled)
                flashingOffToggle = true;
            else
                flashingOffToggle = !flashingOffToggle;
        }
        if(hdgSelGraphicCounter > 0)
        {
            hdgSelGraphicCounter--;
            repaint = true;
        }
        if(hdgSelAnimateCount > 0)
        {
            hdgSelAnimateCount--;
            repaint = true;
        }
        if(altSelAnimateCount > 0)
        {
            altSelAnimateCount--;
            repaint = true;
        }
        if(vertRateAnimateCount > 0)
        {
            vertRateAnimateCount--;
            repaint = true;
        }
        // Dial touches and Adjust drags are applied inside onDraw, so they need a repaint on every
        // tick while active.
        if(headingSelectTouchActive)
            repaint = true;
        if(adjustActive)
            repaint = true;
        if(repaint)
            postInvalidate();
        // A packet since the last tick turns simulation off; a tick without one makes both
        // validity flags follow the simulation flag.
        if(ahrs_data_received)
        {
            ahrs_data_received = false;
            JalsaDex.simulation_on = false;
        } else
        {
            pfd_valid = JalsaDex.simulation_on;
            link_valid = JalsaDex.simulation_on;
        }
    }

    /**
     * Normalises an angle into the range 1 to 360 by repeated adding or subtracting: 0 and 360
     * give 360, 725 gives 5 and −90 gives 270.
     */
    int Mod360(int angle_deg)
    {
        for(; angle_deg <= 0; angle_deg += 360);
        for(; angle_deg > 360; angle_deg -= 360);
        return angle_deg;
    }

    /**
     * Value the edit buttons act on; NONE hides the Sync label on button 18.
     */
    enum mcpMode
    {
        NONE,
        SELECT_ALTITUDE,
        SELECT_VERTICAL_RATE,
        SELECT_HDG,
        SELECT_TRACK;
    }
}
