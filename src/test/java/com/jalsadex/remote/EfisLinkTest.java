/*
 * Exercises the app's Bluetooth link to an EFIS under Robolectric. Each test installs a
 * StandInEfis, launches the JalsaDex activity, and then either drives the link through its
 * permission, adapter and pairing states or sends records over it. The activity and link publish
 * their results in static fields of JalsaDex and through GRTLink.getInstance(). Helpers therefore
 * reset those statics before each launch and poll them while idling the main looper, because
 * records arrive on another thread. The @After hook closes any installed EFIS so a later test
 * starts without a live link.
 */
package com.jalsadex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.jalsadex.dulink.AHRSCompositeData;
import com.jalsadex.dulink.EngineCompositeData;
import com.jalsadex.dulink.GPSCompositeData;
import com.jalsadex.dulink.GRTLink;
import com.jalsadex.dulink.GRTLinkWaypoint;
import com.jalsadex.dulink.NAVCompositeData;
import com.jalsadex.dulink.RadioCompositeData;
import com.jalsadex.dulink.StandInEfis;
import com.jalsadex.dulink.StateData;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EfisLinkTest {
    /**
     * The EFIS installed by the running test. It stays null in the test that builds GRTLink
     * directly, which is why unplug checks it.
     */
    StandInEfis efis;

    @After
    public void unplug() {
        if (efis != null)
            efis.close();
    }

    /**
     * Writes the HUD-mode preference and clears the statics a previous test or activity may have
     * left set (simulation flag, waypoint editing, EFIS waypoint list) before setup runs, since
     * they outlive any single activity.
     */
    static JalsaDex launch() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pfd_hud_mode", "2").commit();
        JalsaDex.simulation_on = true;
        JalsaDex.edit_waypoints = false;
        JalsaDex.efis_waypoints.clear();
        return Robolectric.buildActivity(JalsaDex.class).setup().get();
    }

    /** Runs the app's main looper until the check holds, for up to 10 s. */
    static void await(BooleanSupplier check) throws InterruptedException {
        // Polls at most 200 times at 50 ms, about 10 s. Idling the main looper after each sleep
        // runs work that the link thread posted, so the next check can see it. The final
        // assertTrue fails the test if the check never held.
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(check.getAsBoolean());
    }

    /** Waits for the next GPS record from the EFIS, then runs the app's 500 ms link check. */
    static void tick() throws InterruptedException {
        // Clearing the flag first means only a GPS record received after this call ends the wait.
        // Idling 500 ms of virtual time then runs the link check once.
        JalsaDex.composite_gps_data_received = false;
        await(() -> JalsaDex.composite_gps_data_received);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static TextView bluetoothRow(JalsaDex app) {
        ListView list = app.findViewById(R.id.main_list);
        // Position 2 holds the Bluetooth status. Asking the adapter for a fresh view each time
        // gives the current text, not a stale child.
        return list.getAdapter().getView(2, null, list).findViewById(R.id.textView);
    }

    static void awaitRow(JalsaDex app, String text) throws InterruptedException {
        await(() -> text.equals(bluetoothRow(app).getText().toString()));
    }

    static void tapRow(JalsaDex app) {
        ListView list = app.findViewById(R.id.main_list);
        // Clicking through the ListView sends the tap to the activity's item-click listener, as a
        // user tap would.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
    }

    static GRTLinkWaypoint waypoint(String id, float lat, float lon) {
        GRTLinkWaypoint w = new GRTLinkWaypoint(id);
        w.setCoordinatesFromRadians(lat, lon);
        return w;
    }

    @Test
    public void bluetoothRowShowsTheLinkAndTappingItHelps() throws Exception {
        efis = StandInEfis.install();
        // The status row must step through each failing condition in order: permission, then
        // adapter, then pairing. Each tap must start the matching system request, and clearing one
        // condition must move the row on to the next.
        efis.setPermitted(false);
        efis.setEnabled(false);
        efis.setPaired(false);
        JalsaDex app = launch();
        ShadowActivity shadow = shadowOf(app);

        awaitRow(app, "Request Bluetooth Permission");
        tapRow(app);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadow.getLastRequestedPermission().requestedPermissions[0]);

        efis.setPermitted(true);
        awaitRow(app, "Bluetooth Disabled");
        tapRow(app);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadow.getNextStartedActivity().getAction());

        efis.setEnabled(true);
        awaitRow(app, "No paired GRT EFIS devices");
        tapRow(app);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadow.getNextStartedActivity().getAction());

        efis.setPaired(true);
        awaitRow(app, "Connected to " + StandInEfis.NAME);
        app = launch();   // a new activity, as after a rotation, shows the status that holds
        awaitRow(app, "Connected to " + StandInEfis.NAME);
        // Closing the EFIS drops the connection, and the row falls back to the retry text.
        efis.close();
        awaitRow(app, "Trying to connect...");
    }

    @Test
    public void beforeAndroid12TheLinkConnectsWithoutTheConnectPermission() throws Exception {
        // BLUETOOTH_CONNECT exists from API 31 (S); before it a check for it always fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        // The finally block restores SDK_INT to the runner's level so the lowered value does not
        // carry into later tests.
        try {
            efis = StandInEfis.install();
            // Permission is denied, yet the row goes straight to the adapter check and then
            // connects.
            efis.setPermitted(false);
            efis.setEnabled(false);
            JalsaDex app = launch();
            awaitRow(app, "Bluetooth Disabled");
            tapRow(app);
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
            efis.setEnabled(true);
            awaitRow(app, "Connected to " + StandInEfis.NAME);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
    }

    @Test
    public void joiningAStoppedLinkLeavesTheNewerLinkShared() throws Exception {
        // The old link is stopped before the new one starts, so both reader threads can be alive
        // at once. Closing the old pipe's writer gives its reader end of stream; join waits for
        // that thread to finish. The assertion then checks that the finishing old link left
        // getInstance returning the newer link.
        PipedOutputStream old_end = new PipedOutputStream(), new_end = new PipedOutputStream();
        GRTLink old_link = new GRTLink(new PipedInputStream(old_end), new ByteArrayOutputStream());
        old_link.start();
        old_link.stop();
        GRTLink new_link = new GRTLink(new PipedInputStream(new_end), new ByteArrayOutputStream());
        new_link.start();
        old_end.close(); // the old connection ends
        old_link.join();
        assertSame(new_link, GRTLink.getInstance());
        // Stopping the new link and closing its pipe lets its thread end within the test.
        new_link.stop();
        new_end.close();
    }

    @Test
    public void recordsFromTheEfisReachTheApp() throws Exception {
        efis = StandInEfis.install();
        JalsaDex app = launch();
        // Waits up to 5000 ms for the app to connect.
        assertTrue(efis.awaitConnected(5000));

        GPSCompositeData gps = new GPSCompositeData();
        gps.valid = true;
        // Latitude, longitude, track and wind direction are in radians.
        gps.latitude = 0.8f;
        gps.longitude = -2.1f;
        gps.speed = 120f;
        gps.track = 1.2f;
        gps.wind_valid = true;
        gps.wind_speed = 15f;
        gps.wind_direction = 0.5f;
        efis.send(gps);
        EngineCompositeData engine = new EngineCompositeData();
        engine.flags = EngineCompositeData.FLAG_VALID;
        engine.fuel_flow = 9.5f;
        engine.fuel_remaining = 40f;
        efis.send(engine);
        RadioCompositeData radios = new RadioCompositeData();
        radios.flags = 1;
        // The radio frequency is read back through get_frequency as 121.5, so 121500 is scaled by
        // 1/1000.
        radios.com1_active = 121500;
        radios.com1_standby = 118000;
        efis.send(radios);

        // The engine page takes attitude, navigation and the EFIS's settings.
        app.create_engine_monitor(null);
        AHRSCompositeData ahrs = new AHRSCompositeData();
        ahrs.pressure_altitude = 4500;
        efis.send(ahrs);
        NAVCompositeData nav = new NAVCompositeData();
        nav.selected_course = 1.5f;
        efis.send(nav);
        StateData state = new StateData();
        state.selected_altitude = 6000;
        efis.send(state);

        // One wait covers every record because each is handled asynchronously. Fuel flow and
        // radios land in JalsaDex statics; altitude, selected altitude and course land in the
        // engine page's view.
        await(() -> app.eis_view.data.pressure_altitude == 4500 && app.eis_view.state.selected_altitude == 6000
                && Math.abs(app.eis_view.nav_data.selected_course - 1.5f) < 1e-3f && JalsaDex.fuel_flow == 9.5
                && JalsaDex.aircraft_radio[0][0] != null && Math.abs(JalsaDex.aircraft_radio[0][0].get_frequency() - 121.5f) < 1e-3f);
        // Receiving EFIS data turns simulation off. Groundspeed is expected as speed × 6076.12 /
        // 3600, so 120 gives about 202.5, checked within 0.5.
        tick();
        assertFalse(JalsaDex.simulation_on);
        assertEquals(0.8f, JalsaDex.GPS_position_lat, 1e-6f);
        assertEquals(-2.1f, JalsaDex.GPS_position_lon, 1e-6f);
        assertEquals(120f * 6076.12f / 3600f, JalsaDex.GPS_groundspeed, 0.5f);
        assertEquals(1.2f, JalsaDex.GPS_groundtrack_true, 1e-4f);
        assertEquals(15f, JalsaDex.wind_speed, 1e-4f);
        assertEquals(0.5f, JalsaDex.wind_direction, 1e-4f);

        app.flight_plan_screen2(null);
        ImageButton icon = app.findViewById(R.id.flight_plan_connect_status);
        // While the link is valid, the flight-plan page's status button shows the connected icon.
        assertEquals(R.drawable.icon_connected_small, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The EFIS stops sending: the engine page shows the link lost.
        efis.close();
        // Each poll advances 500 ms of virtual time so the engine page's timeout check can run.
        // link_valid drops once records stop arriving.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !app.eis_view.link_valid;
        });
    }
}
