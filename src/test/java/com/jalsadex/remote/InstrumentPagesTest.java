/*
 * Renders the primary flight display and engine-monitor views with native graphics at a 1280×800
 * landscape mdpi configuration. It feeds them AHRS, nav and state records directly rather than
 * over a link, and checks chosen pixels of the drawn bitmaps. Each drawn frame is also written as
 * a PNG under target/screens. Further tests switch the shared MyView between checklist, traffic
 * and map pages, and check that the gyroscope listener follows the activity lifecycle. The @After
 * hook turns simulation back on because tests here clear it.
 */
package com.jalsadex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import com.jalsadex.dulink.AHRSCompositeData;
import com.jalsadex.dulink.AHRSCompositeReceiver;
import com.jalsadex.dulink.NAVCompositeData;
import com.jalsadex.dulink.StateData;
import com.jalsadex.stubs.StartApp;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class InstrumentPagesTest {
    static final float DEG = (float) (Math.PI / 180.0);

    @After
    public void simulationBackOn() {
        JalsaDex.simulation_on = true;
    }

    static ActivityController<JalsaDex> mainPage() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pfd_hud_mode", "2").commit();
        return Robolectric.buildActivity(JalsaDex.class).setup();
    }

    /**
     * Feeds an AHRS record at this pitch, then draws the page view onto a fresh canvas, as its own
     * display list would be recorded, and writes target/screens/NAME.png.
     */
    static Bitmap drawAtPitch(View view, float pitch_deg, String name) throws IOException {
        AHRSCompositeData d = new AHRSCompositeData();
        // The flags mark attitude, altitude, low-rate data, airspeed and magnetic heading valid.
        // The record sets heading 90°, airspeed 200, altitude 5500 and rate 700.
        d.hrpd_flags = AHRSCompositeData.HRPD_ATTITUDE_VALID | AHRSCompositeData.HRPD_ALTITUDE_VALID;
        d.lrpd_flags = AHRSCompositeData.LRPD_VALID | AHRSCompositeData.LRPD_AIRSPEED_VALID;
        d.yaw_status_flags = AHRSCompositeData.YAW_STATUS_MAG_HDG_VALID;
        d.pitch = pitch_deg * DEG;
        d.yaw = 90 * DEG;
        d.airspeed = 200;
        d.pressure_altitude = 5500;
        d.altitude_rate = 700;
        ((AHRSCompositeReceiver) view).onAHRSCompositeReceived(d);

        View root = view.getRootView();
        // Measuring the root at exactly 1280×800 and laying it out gives the view its size before
        // the bitmap is sized from it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK); // the window's part
        view.draw(canvas);
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    static StateData selected() {
        // Baro 30.12, selected altitude 7500, selected heading 120° in radians.
        StateData state = new StateData();
        state.baroset = 30.12f;
        state.selected_altitude = 7500;
        state.selected_heading = 120 * DEG;
        return state;
    }

    @Test
    public void pfdHorizonFollowsPitchAndATapReturns() throws IOException {
        JalsaDex app = mainPage().get();
        app.create_pfd_screen(null);
        PrimaryFlightDisplayView pfd = app.findViewById(R.id.pfd);
        pfd.onStateReceived(selected());
        JalsaDex.simulation_on = false; // an EFIS is sending

        Bitmap level = drawAtPitch(pfd, 0, "pfd_pitch_0");
        Bitmap climb = drawAtPitch(pfd, 10, "pfd_pitch_10");
        // 50 px below the centre: ground when level, sky when the nose is 10 degrees up
        assertEquals(PrimaryFlightDisplayView.ground_color, level.getPixel(340, 450));
        assertEquals(Color.BLUE, climb.getPixel(340, 450));

        // A tap on the flight display returns to the main page.
        pfd.performClick();
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_MAIN, JalsaDex.current_view);
    }

    @Test
    public void engineMonitorHorizonFollowsPitch() throws IOException {
        JalsaDex app = mainPage().get();
        app.create_engine_monitor(null);
        EISView eis = app.findViewById(R.id.eis);
        JalsaDex.simulation_on = true; // before EFIS data comes, with the SIMULATION banner
        drawAtPitch(eis, 0, "eis_simulation");
        JalsaDex.simulation_on = false;
        NAVCompositeData nav = new NAVCompositeData();
        nav.flags = 0xF;
        nav.app_glide_slope_angle = 3;
        // The nav and state records go straight to the view's receivers.
        eis.onNAVCompositeReceived(nav);
        eis.onStateReceived(selected());

        Bitmap level = drawAtPitch(eis, 0, "eis_pitch_0");
        Bitmap climb = drawAtPitch(eis, 2, "eis_pitch_2");
        // The green horizon line crosses the centre row when level and lies 2 degrees (93 px) lower when climbing
        assertEquals(Color.GREEN, level.getPixel(300, 400));
        assertEquals(Color.GREEN, climb.getPixel(300, 492));
        assertFalse(climb.getPixel(300, 400) == Color.GREEN);

        // No record in a timeout period: the link-lost banner's box covers the centre
        eis.checkTimeouts();
        eis.checkTimeouts();
        Bitmap lost = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        eis.draw(new Canvas(lost));
        assertEquals(Color.BLACK, lost.getPixel(520, 385));
    }

    @Test
    public void checklistReturnsToTheMainListAndTrafficAndMapPagesShow() throws IOException {
        JalsaDex app = mainPage().get();
        app.create_checklist_screen(null);
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_CHECKLIST, ((MyView) app.findViewById(R.id.myView1)).Getpage());
        StartApp.screenshot(app, "checklist");

        app.checklist_return(null);
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_MAIN, JalsaDex.current_view);
        // After the checklist returns, the main list again has its three rows.
        assertEquals(3, ((ListView) app.findViewById(R.id.main_list)).getAdapter().getCount());

        app.create_traffic_screen(null);
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_TRAFFIC, ((MyView) app.findViewById(R.id.myView1)).Getpage());
        StartApp.screenshot(app, "traffic");
        app.create_map_screen(null);
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_MAP, ((MyView) app.findViewById(R.id.myView1)).Getpage());
    }

    @Test
    public void gyroListenerFollowsTheLifecycleAndFeedsTheStabilisation() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The gyroscope is added before setup so the activity can find it and register as a
        // listener.
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyro);
        ActivityController<JalsaDex> controller = mainPage();
        assertTrue(shadowOf(sensors).hasListener(controller.get(), gyro));

        // Zeroing the gyro statics removes values left from earlier events. Two events 20 ms apart
        // at 1 rad/s should give 0.99 × 0.02 × 0.99 = 0.019602 times PIXELS_PER_RADIAN_VERTICAL.
        JalsaDex.gyro_x_axis_filtered = JalsaDex.gyro_x_integrated = JalsaDex.gyro_x_stabilization = 0;
        // 1 rad/s about x for 20 ms, ten hours after the device started
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
                .setValues(new float[] {1, 0, 0}).setTimestamp(36_000_000_000_000L).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
                .setValues(new float[] {1, 0, 0}).setTimestamp(36_000_020_000_000L).build());
        assertEquals(0.99 * 0.02 * 0.99 * JalsaDex.PIXELS_PER_RADIAN_VERTICAL, JalsaDex.gyro_x_stabilization, 0.01);

        // Pausing must unregister the activity from every sensor.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(controller.get()));
    }
}
