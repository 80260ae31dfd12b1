/*
 * Robolectric tests of the navigation database jobs on the main page, run against NavDataServer
 * with the checks and downloads on background threads. Row 1 of the main list carries the update
 * state and row 0 the installed database, so checked() polls row 1 while idling the main looper
 * until the background check has posted. With NavDataServer.install the first check finds no
 * update; without it, one is offered.
 */
package com.jalsadex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import com.jalsadex.stubs.NavDataServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The navigation database jobs against the stand-in nav-data server. */
@RunWith(RobolectricTestRunner.class)
public class NavDatabaseUpdateTest {
    static final String AVAILABLE = "Database update available.\nTap to download.";
    static final String NONE = "No database update available.";
    static final String DB_ROW = "Navigation Database\nStand-in Nav Data 2501\nEffective: 2025-01-23";

    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        NavDataServer.start();
        // newDatabaseAvailable is static, so a value left by an earlier test would otherwise carry
        // over.
        JalsaDex.newDatabaseAvailable = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("pfd_hud_mode", "2").commit();
    }

    static String row(JalsaDex app, int position) {
        ListView list = app.findViewById(R.id.main_list);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView)).getText().toString();
    }

    /** Runs the main looper until the update check's thread has posted its answer to row 1. */
    static String checked(JalsaDex app) throws InterruptedException {
        // Up to 400 waits of 10 ms, about four seconds; if the row still reads Checking after
        // that, its text is returned as is and the caller's assertion fails on it.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 400 && row(app, 1).startsWith("Checking"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return row(app, 1);
    }

    @Test
    public void updateCheckComparesDatesOnceADayUnlessForced() throws Exception {
        NavDataServer.install(RuntimeEnvironment.getApplication());
        ActivityController<JalsaDex> controller = Robolectric.buildActivity(JalsaDex.class).setup();
        JalsaDex app = controller.get();
        assertEquals(NONE, checked(app));

        // Within the day no check is made, even with the local database gone.
        app.deleteDatabase("navdatabase");
        controller.pause().resume();
        assertEquals(NONE, checked(app));

        // Forcing the check makes the next resume ask the server; with the local database deleted
        // an update is offered, and the flag is cleared once used.
        prefs.edit().putBoolean("force_next_database_check", true).commit();
        controller.pause().resume();
        assertEquals(AVAILABLE, checked(app));
        assertFalse(prefs.getBoolean("force_next_database_check", true));
    }

    @Test
    public void keyingTheAirportsAndCopyingThePlanLeaveTheAirportsInPlace() throws Exception {
        NavDataServer.install(RuntimeEnvironment.getApplication());
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        // Keys the airports, then adds a KGRR waypoint at latitude 0.75 before modifying the
        // database; the airport count stays at 6 and loading the pending plan leaves that latitude
        // unchanged.
        app.create_database_keys(null);
        WptDetails w = new WptDetails();
        w.setId("KGRR");
        w.setLat(0.75f);
        app.android_waypoints.add(w);
        app.modify_navdatabase(null);
        assertEquals(6, DatabaseUtils.queryNumEntries(new DatabaseHelperNDB(app).getReadableDatabase(), "airports"));
        app.load_pending_flight_plan(null);
        assertEquals(0.75f, app.android_waypoints.get(0).getLat(), 0);
    }

    @Test
    public void tappingTheUpdateRowDownloadsTheDatabase() throws Exception {
        // No install here, so the first check offers an update.
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        assertEquals(AVAILABLE, checked(app));

        ListView list = app.findViewById(R.id.main_list);
        // Clicking row 1 starts the download on update_from_web_thread; join waits up to 10 s for
        // it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        app.update_from_web_thread.join(10000);
        List<String> shown = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the posted tasks one at a time and records row 1 after each, so passing progress
        // text such as 100% is seen before a later task replaces it.
        while (!looper.isIdle()) {
            looper.runOneTask();
            shown.add(row(app, 1));
        }

        assertTrue(shown.toString(), shown.contains("Downloading... 100%"));
        assertEquals("Database Updated from Web", ShadowToast.getTextOfLatestToast());
        assertEquals(NONE, row(app, 1));
        // Status 0 after the download, and the navdatabase.new file is gone once the update is
        // done.
        assertEquals(0, prefs.getInt("nav_update_status", -1));
        assertFalse(app.getDatabasePath("navdatabase.new").exists());
        assertEquals(DB_ROW, row(app, 0));
    }
}
