/*
 * Drives the autopilot panel APView and its approach page APApproachView through dispatched
 * touches on a JalsaDex activity. The activity is built in simulation with pfd_hud_mode "2", and
 * create_ap_screen opens the panel. Touches aim at button rectangles taken from APView's static
 * buttonX, buttonY, buttonXMax and buttonYMax tables. Results are read from APView's static
 * ap_pending, ap_state, settingChanged and buttonHeld, and from JalsaDex.current_view.
 */
package com.jalsadex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AutopilotPanelTest {
    JalsaDex app;

    @Before
    public void openAutopilotPanel() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pfd_hud_mode", "2").commit();
        JalsaDex.simulation_on = true;
        app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        app.create_ap_screen(null);
    }

    /**
     * Dispatches a bare MotionEvent with down and event times 0 and no meta state, so the view's
     * whole touch path runs.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Presses and releases the middle of button b, then draws the view, where APView acts. */
    static void tap(View view, int b) {
        // Aims at the rectangle's centre: for example, a button spanning x 100 to 200 is pressed
        // at x 150.
        float x = (APView.buttonX[b] + APView.buttonXMax[b]) / 2, y = (APView.buttonY[b] + APView.buttonYMax[b]) / 2;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        view.draw(new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void panelButtonsAndAdjustDragSetTheAutopilotAndExitLeaves() {
        APView ap = app.ap_view;
        tap(ap, 2);
        tap(ap, 5);
        // Drag right across the Adjust button, held a few frames: the selected heading rises.
        float y = APView.buttonY[19] + 5;
        // Starting one pixel inside the left edge and ending one pixel inside the right edge keeps
        // both points on button 19 while covering its whole width.
        touch(ap, MotionEvent.ACTION_DOWN, APView.buttonX[19] + 1, y);
        touch(ap, MotionEvent.ACTION_MOVE, APView.buttonXMax[19] - 1, y);
        // All ten draws fall between the move and the release, so the drag is still held during
        // each of them.
        for (int i = 0; i < 10; i++) {
            ap.draw(new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)));
        }
        touch(ap, MotionEvent.ACTION_UP, APView.buttonXMax[19] - 1, y);
        // Read before taps 8, 17 and 20, so the check after Exit can expect exactly 5 kt more.
        int ias = APView.ap_pending.getSelected_ias();
        tap(ap, 8); // rate mode IAS, then 5 kt more
        tap(ap, 17);
        tap(ap, 20);

        assertTrue(APView.ap_pending.isFlight_director_on());
        assertTrue(APView.ap_state.isLateralEngaged() && APView.ap_state.isVerticalEngaged());
        assertTrue(APView.ap_state.getSelected_heading() > 145);
        assertFalse(APView.settingChanged);
        tap(ap, 3);
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_MAIN, JalsaDex.current_view);
        // Exit keeps what was activated
        assertTrue(APView.ap_pending.isFlight_director_on());
        assertEquals(ias + 5, APView.ap_pending.getSelected_ias());
    }

    @Test
    @Config(qualifiers = "w64dp-h64dp")
    public void panelDrawsOnAScreenTheSizeOfItsBackground() {
        // Passes as long as drawing on a 64 by 64 screen throws nothing; there is no other
        // assertion.
        app.ap_view.draw(new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aprchOpensTheApproachPageWhichStaysWhileTouchedAndExitLeaves() {
        tap(app.ap_view, 14);
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_APPROACH_CONTROL, JalsaDex.current_view);
        APApproachView apr = app.apr_view;
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        assertTrue(apr.link_valid); // its own 50 ms task polled it

        // Cleared first, so wasInvalidated then reports only a redraw requested by the press.
        shadowOf(apr).clearWasInvalidated();
        float x = APView.buttonX[3] + 5, y = APView.buttonY[3] + 5;
        touch(apr, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_APPROACH_CONTROL, JalsaDex.current_view);
        assertTrue(APView.buttonHeld && shadowOf(apr).wasInvalidated());
        touch(apr, MotionEvent.ACTION_UP, x, y);
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_AP_CONTROL, JalsaDex.current_view);
        // Reset by hand so that, if the 50 ms task were still scheduled, the next 60 ms of idling
        // would set it true again.
        apr.link_valid = false;
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        assertFalse(apr.link_valid); // and its task stopped on leaving
    }
}
