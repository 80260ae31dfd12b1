package com.jalsadex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import com.jalsadex.dulink.GPSCompositeData;
import com.jalsadex.dulink.GRTLink;
import com.jalsadex.dulink.StandInEfis;
import com.jalsadex.stubs.NavDataServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ARViewTest {
    StandInEfis efis;

    @After
    public void unplug() {
        if (efis != null)
            efis.close();
    }

    private static boolean hudLine(Bitmap bitmap, double x, double y) {
        int pixel = bitmap.getPixel((int) Math.round(x), (int) Math.round(y));
        return Color.green(pixel) > 160 && Color.red(pixel) < 100;
    }

    /** Draws the page as the screen shows it, and to target/screens/NAME.png to look at. */
    private static Bitmap screen(View page, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        page.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1280, 800);
        page.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** The default setting opens the HUD page; in simulation its horizon follows the simulated roll and pitch. */
    @Test
    public void hudPageFollowsTheAttitudeItIsGiven() throws IOException {
        JalsaDex.simulation_on = true;
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        ARView ar = app.findViewById(R.id.ar);
        assertNotNull(ar);

        // Each drawing in simulation takes the attitude from the simulated roll and pitch, level at start.
        Bitmap level = screen(ar, "hud_level");
        JalsaDex.simulated_roll = 20;
        JalsaDex.simulated_pitch = 5;
        Bitmap banked = screen(ar, "hud_banked");
        JalsaDex.simulated_roll = 0;
        JalsaDex.simulated_pitch = 0;

        // Level: the horizon runs through the centre row. Banked: it is 5 degrees lower and
        // turned 20 degrees about the centre.
        double pitch_px = Math.toRadians(5) * ARView.pixels_per_radian;
        double roll = Math.toRadians(-20);
        for (int dx : new int[] {-450, 300}) {
            assertTrue(hudLine(level, 640 + dx, 400));
            assertFalse(hudLine(banked, 640 + dx, 400));
            assertTrue(hudLine(banked, 640 + dx * Math.cos(roll) - pitch_px * Math.sin(roll),
                    400 + dx * Math.sin(roll) + pitch_px * Math.cos(roll)));
        }
    }

    private static boolean white(Bitmap bitmap, float x, float y) {
        int pixel = bitmap.getPixel(Math.round(x), Math.round(y));
        return Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
    }

    /** Puts the aircraft halfway along KGRR's runway 08R, rolling east on it, and draws the page once the search found it. */
    private static Bitmap onKgrrRunway(ARView ar, String name) throws Exception {
        JalsaDex.GPS_position_lat = (float) Math.toRadians(42.8821985);
        JalsaDex.GPS_position_lon = (float) Math.toRadians(-85.5175);
        JalsaDex.GPS_position_valid = true;
        JalsaDex.GPS_groundtrack_true = (float) Math.toRadians(85);
        JalsaDex.GPS_groundspeed = 0;
        screen(ar, name);
        for (int i = 0; i < 500 && !ar.runways_available; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return screen(ar, name);
    }

    /** On KGRR's runway 08R/26L, the page searches the database and draws that runway's symbol. */
    @Test
    public void runwaySearchFindsTheRunwayTheAircraftIsOn() throws Exception {
        NavDataServer.install(RuntimeEnvironment.getApplication());
        JalsaDex.simulation_on = true;
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        ARView ar = app.findViewById(R.id.ar);
        Bitmap before = screen(ar, "hud_runway_search");
        Bitmap after = onKgrrRunway(ar, "hud_runway");

        RunwayEnds found = null;
        for (RunwayEnds end : ar.runways) {
            if (end.getIcao_identifier().equals("KGRR") && end.getRunwayid() == 1 && end.getLon() < end.getLon_end()) {
                found = end;
            }
        }
        assertNotNull(found);
        // 08R's far end is 26L's threshold
        assertEquals(Math.toRadians(-85.498867), found.getLon_end(), 1e-6);
        float outline_x = ar.runway_x - ar.runway_width_2;
        assertFalse(white(before, outline_x, ar.runway_y));
        assertTrue(white(after, outline_x, ar.runway_y));
    }

    /** White or grey (thin white lines at half scale) pixels in a box of the page as drawn inverted at half scale about the centre (640, 400). */
    private static int whiteInvertedHalf(Bitmap bitmap, float left, float top, float right, float bottom) {
        int count = 0;
        for (float x = left; x <= right; x++)
            for (float y = top; y <= bottom; y++) {
                int pixel = bitmap.getPixel(Math.round(640 - (x - 640) / 2), Math.round(400 - (y - 400) / 2));
                if (Color.red(pixel) > 150 && Color.green(pixel) > 150 && Color.blue(pixel) > 150)
                    count++;
            }
        return count;
    }

    /** Settings "HUD orientation" inverted, "HUD scale (%)" 50 and "Hide runway remaining": the drawing
     *  turns half a turn about the centre and comes halfway in, and the runway shows no number. */
    @Test
    public void hudSettingsTurnAndScaleTheDrawingAndHideTheRunwayRemaining() throws Exception {
        NavDataServer.install(RuntimeEnvironment.getApplication());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("hud_orientation", "1").putString("hud_scale", "50")
                .putBoolean("disable_runway_remaining_display", true).commit();
        JalsaDex.simulation_on = true;
        JalsaDex.simulated_pitch = 5;
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        ARView ar = app.findViewById(R.id.ar);
        Bitmap bitmap = onKgrrRunway(ar, "hud_inverted_half");
        JalsaDex.simulated_pitch = 0;

        // The horizon, 5 degrees below the centre when upright, is half that above it.
        double pitch_px = Math.toRadians(5) * ARView.pixels_per_radian;
        for (int dx : new int[] {-450, 300}) {
            assertFalse(hudLine(bitmap, 640 + dx, 400 + pitch_px));
            assertTrue(hudLine(bitmap, 640 - dx / 2.0, 400 - pitch_px / 2));
        }
        // The runway's outline and its airport name are drawn turned and halved; its number is not.
        float left = ar.runway_x - ar.runway_width_2, text_size = 40;
        assertTrue(whiteInvertedHalf(bitmap, left - 2, ar.runway_y, left + 2, ar.runway_y) > 0);
        float name_y = ar.runway_y + ar.runway_text_baseline, number_y = ar.runway_y + ar.runway_remaining_baseline;
        assertTrue(whiteInvertedHalf(bitmap, left, name_y - text_size, left + 2 * text_size, name_y) > 0);
        assertEquals(0, whiteInvertedHalf(bitmap, left, number_y - text_size, left + 2 * text_size, number_y - 1));
    }

    /** With the stand-in EFIS connected the app leaves simulation, and the EFIS refuses the HUD licence. */
    @Test
    public void hudPageIsRefusedWithTheStandInEfisConnected() throws Exception {
        efis = StandInEfis.install();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pfd_hud_mode", "2").commit();
        JalsaDex.simulation_on = true;
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        assertTrue(efis.awaitConnected(5000));
        GPSCompositeData gps = new GPSCompositeData();
        gps.valid = true;
        efis.send(gps);
        JalsaDex.composite_gps_data_received = false;
        for (int i = 0; i < 200 && !(JalsaDex.composite_gps_data_received && GRTLink.getProductData() != null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The GPS record ends simulation at the app's next 500 ms link check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(JalsaDex.simulation_on);
        assertNotNull(GRTLink.getProductData());

        app.create_ar_screen(null);
        assertEquals("HUD Trial Time Expired", ShadowToast.getTextOfLatestToast());
        assertNull(app.findViewById(R.id.ar));
    }
}
