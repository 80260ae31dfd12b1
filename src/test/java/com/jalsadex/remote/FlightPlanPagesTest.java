/*
 * Drives the flight-plan pages of JalsaDex through three kinds of plan: the EFIS plan received
 * over the link, the pending plan the user edits, and plans stored in SQLite. Each test starts
 * from statics reset in mainPage, builds the activity, and works through clicks on buttons, list
 * rows and popup windows. It then reads the resulting waypoint lists, database rows and JalsaDex
 * statics. Tests that type airport identifiers install NavDataServer so the direct-to page can
 * resolve them. Tests that need the link install a StandInEfis and use efisAt to bring it up at a
 * known GPS position.
 */
package com.jalsadex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.jalsadex.dulink.GPSCompositeData;
import com.jalsadex.dulink.GRTLink;
import com.jalsadex.dulink.GRTLinkFlightPlan;
import com.jalsadex.dulink.GRTLinkWaypoint;
import com.jalsadex.dulink.StandInEfis;
import com.jalsadex.stubs.NavDataServer;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlightPlanPagesTest {
    /**
     * Degrees to radians; waypoints and GPS records here take radians, so 42° becomes about 0.733.
     */
    private static final float D = (float) (Math.PI / 180);
    StandInEfis efis;

    @Before
    public void mainPage() {
        // JalsaDex keeps these as statics across activities, so an earlier test could have left
        // editing mode, a valid link, EFIS waypoints or a goto index set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pfd_hud_mode", "2").commit();
        JalsaDex.edit_waypoints = false;
        JalsaDex.unsaved_view = false;
        JalsaDex.efis_connection_valid = false;
        JalsaDex.efis_waypoints.clear();
        JalsaDex.current_goto = 0;
        JalsaDex.GPS_position_valid = false;
        JalsaDex.simulation_on = false;
    }

    @After
    public void unplug() {
        if (efis != null)
            efis.close();
    }

    /** The EFIS link up, its GPS at the position given in degrees, and the link check run. */
    private void efisAt(float lat, float lon) throws Exception {
        assertTrue(efis.awaitConnected(5000));
        GPSCompositeData gps = new GPSCompositeData();
        gps.valid = true;
        gps.latitude = lat * D;
        gps.longitude = lon * D;
        // Zeroing the latitude first makes the loop below wait for this record rather than a
        // leftover value. With lat 0 the loop would end at once. The loop gives up after about 5 s
        // without failing. The 500 ms idle then runs the app's link check on the main looper.
        JalsaDex.GPS_position_lat = 0;
        efis.send(gps);
        for (int i = 0; i < 100 && Math.abs(JalsaDex.GPS_position_lat - lat * D) > 1e-6; i++)
            Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String row(JalsaDex app, int position, int line) {
        ListView list = list(app, R.id.flt_plan_list);
        // Reads one text line of a visible row. list() lays the ListView out first, since its
        // children exist only after layout.
        return ((TextView) list.getChildAt(position).findViewById(line)).getText().toString();
    }

    private static int icon(JalsaDex app, int id, int position) {
        ListView list = list(app, R.id.flt_plan_list);
        // A negative position looks the id up in the whole activity, as for the page's connection
        // icon, instead of in a row. The result is the drawable resource the ImageView was created
        // from.
        View v = position < 0 ? app.findViewById(id) : list.getChildAt(position).findViewById(id);
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static WptDetails wpt(String id, float lat, float lon) {
        WptDetails w = new WptDetails();
        w.setId(id);
        w.setLat(lat * D);
        w.setLon(lon * D);
        // Every test waypoint gets type 1; the reload test checks that the type survives storage.
        w.setType(1);
        return w;
    }

    private static ArrayList<WptDetails> plan(WptDetails... w) {
        ArrayList<WptDetails> l = new ArrayList<WptDetails>();
        for (WptDetails x : w) l.add(x);
        return l;
    }

    /** Opens the pending plan's page with the given waypoints. */
    private static JalsaDex pendingPage(WptDetails... w) {
        // The pending list is replaced directly and the page is opened with edit_waypoints set,
        // the state the pending-plan tests start from.
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        app.android_waypoints = plan(w);
        JalsaDex.edit_waypoints = true;
        app.flight_plan_screen2(null);
        return app;
    }

    /** Taps the button that shows the text, as the keys of the direct-to page and the waypoint options. */
    private static boolean press(View v, String text) {
        // Depth-first from v, it clicks the first TextView, Buttons included, whose text matches
        // exactly, and returns the click's result. It returns false when nothing in the tree
        // matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (press(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Types the identifier on the direct-to page and takes its best match. */
    private static void enter(JalsaDex app, String id) {
        for (char c : id.toCharArray())
            assertTrue(press(app.getWindow().getDecorView(), "" + c));
        app.findViewById(R.id.best_match_button).performClick();
    }

    private static ListView list(JalsaDex app, int id) {
        ListView list = app.findViewById(id);
        // Measuring and laying out at 1000×2000 creates the row views so getChildAt returns them.
        // The layout is redone on every call, so changed adapter contents are picked up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void tapRow(JalsaDex app, int position) {
        ListView list = list(app, R.id.flt_plan_list);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static String ids(ArrayList<WptDetails> plan) {
        String s = "";
        // Space-separated identifiers, or an empty string for an empty plan.
        for (WptDetails w : plan) s += (s.isEmpty() ? "" : " ") + w.getId();
        return s;
    }

    private static PopupWindow popup() {
        // The popup most recently shown anywhere in the application.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(PopupWindow pw, int id) {
        pw.getContentView().findViewById(id).performClick();
    }

    private static int rows(JalsaDex app, String sql, String... values) {
        // A fresh helper opens the flight-plan database. Only the row count is returned, and the
        // cursor is closed before returning.
        SQLiteDatabase db = new DatabaseHelperFP(app).getReadableDatabase();
        Cursor c = db.rawQuery(sql, values);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void theEfisPlanIsShownKeptUpToDateByTheGpsAndSwitchedWithThePendingPlan() throws Exception {
        NavDataServer.install(RuntimeEnvironment.getApplication());
        efis = StandInEfis.install();
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        efisAt(42.5f, -85.5f);
        GRTLinkWaypoint[] w = {new GRTLinkWaypoint("KGRR"), new GRTLinkWaypoint("KTVC"), new GRTLinkWaypoint("KLAN")};
        w[0].setCoordinatesFromRadians(42.8808f * D, -85.5228f * D);
        w[1].setCoordinatesFromRadians(44.7414f * D, -85.5822f * D);
        w[2].setCoordinatesFromRadians(42.7787f * D, -84.5874f * D);
        GRTLinkFlightPlan plan = new GRTLinkFlightPlan(w);
        // KTVC, index 1, is active and direct is off, so row 0 is drawn as the leg origin and row
        // 1 as the destination.
        plan.active = 1;
        plan.direct = false;
        efis.sendPlan(plan);
        assertTrue(efis.awaitPlanAck(5000));
        // Unlike await in the link tests, this loop does not fail on timeout; the assertions below
        // do.
        for (int i = 0; i < 100 && JalsaDex.efis_waypoints.size() < 3; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        app.flight_plan_screen2(null);
        assertEquals("EFIS Flt Plan", ((TextView) app.findViewById(R.id.title_text)).getText().toString());
        assertEquals(R.drawable.icon_connected_small, icon(app, R.id.flight_plan_connect_status, -1));
        // Expected text: the identifier, three spaces, a one-decimal distance in nm, then a
        // three-digit bearing. The city line comes from NavDataServer's data.
        assertTrue(row(app, 1, R.id.name), row(app, 1, R.id.name).matches("KTVC   \\d+\\.\\d nm/\\d{3} deg "));
        assertEquals("CHERRY CAPITAL-TRAVERSE CITY, MI", row(app, 1, R.id.cityState));
        assertTrue(row(app, 1, R.id.phone), row(app, 1, R.id.phone).startsWith("ETE = "));
        assertEquals(R.drawable.icon_leg_origin, icon(app, R.id.photo, 0));
        assertEquals(R.drawable.icon_leg_destination, icon(app, R.id.photo, 1));
        // Longitude comes back from the adapter item in radians.
        assertEquals(-85.5822f * D, ((WptDetails) list(app, R.id.flt_plan_list).getAdapter().getItem(1)).getLon(), 1e-5f);
        assertEquals(1, JalsaDex.current_goto);

        // The page was last refreshed a second ago; a GPS record at a new position refreshes it.
        JalsaDex.process_efis_flight_plan_time = SystemClock.elapsedRealtime() - 1000;
        GPSCompositeData gps = new GPSCompositeData();
        gps.valid = true;
        gps.latitude = 44f * D;
        gps.longitude = -85.5f * D;
        efis.send(gps);
        for (int i = 0; i < 100 && Math.abs(JalsaDex.GPS_position_lat - 44f * D) > 1e-6; i++)
            Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        // After the refresh, KTVC's distance in the plan is recomputed from the new GPS position,
        // matching JalsaDex.distance within 1.
        WptDetails ktvc = JalsaDex.efis_waypoints.get(1);
        assertEquals(JalsaDex.distance(JalsaDex.GPS_position_lat, JalsaDex.GPS_position_lon, ktvc.getLat(), ktvc.getLon()),
                ktvc.get_distance_in_flight_plan(), 1);

        // discard_fp switches between the plans. The first click shows the empty pending plan; the
        // second returns to the EFIS plan's three rows.
        app.findViewById(R.id.discard_fp).performClick();
        assertEquals("Pending Flt Plan", ((TextView) app.findViewById(R.id.title_text)).getText().toString());
        assertEquals(0, list(app, R.id.flt_plan_list).getCount());
        app.findViewById(R.id.discard_fp).performClick();
        assertEquals("EFIS Flt Plan", ((TextView) app.findViewById(R.id.title_text)).getText().toString());
        assertEquals(3, list(app, R.id.flt_plan_list).getCount());
    }

    @Test
    public void activatingNeedsTheLinkAndSendsThePendingPlanToTheEfis() throws Exception {
        efis = StandInEfis.install();
        JalsaDex app = pendingPage(wpt("KAAA", 42, -85), wpt("KBBB", 43, -86));
        // This goto index must arrive as the sent plan's active index.
        JalsaDex.pending_current_goto = 1;
        // Without a valid link, activation shows only the toast and sends nothing.
        app.findViewById(R.id.activate_fp).performClick();
        assertEquals("EFIS Bluetooth Connection Required", ShadowToast.getTextOfLatestToast());

        efisAt(42, -85);
        // With the link up, activation asks for confirmation. Yes sends the pending plan with KBBB
        // active and direct set, copies its identifiers into efis_waypoints, and sets
        // active_fp_length to the FltPlanCalc length.
        app.findViewById(R.id.activate_fp).performClick();
        tap(popup(), R.id.yes_no_yes_button);
        GRTLinkFlightPlan sent = efis.awaitPlan(5000);
        assertEquals(2, sent.getWaypoints().length);
        assertEquals("KBBB", sent.getWaypoints()[1].getIdentifier());
        assertEquals(-86 * D, sent.getWaypoints()[1].getLongitude(), 1e-6f);
        assertEquals(1, sent.active);
        assertTrue(sent.direct);
        assertEquals("EFIS Flt Plan", ((TextView) app.findViewById(R.id.title_text)).getText().toString());
        assertEquals("KAAA KBBB", ids(JalsaDex.efis_waypoints));
        assertEquals(FltPlanCalc.GetLength(JalsaDex.efis_waypoints), JalsaDex.active_fp_length, 1);
        // Both lengths being 0 would pass the check above, so a nonzero length is required as
        // well.
        assertFalse(JalsaDex.active_fp_length == 0);
        // Acknowledged, so the three-second resend has stopped, and the link is still up.
        assertNull(efis.awaitPlan(3500));
        assertNotNull(GRTLink.getInstance());
    }

    @Test
    public void manageClearsAndRestoresThePendingPlanAndOpensSaving() {
        JalsaDex app = pendingPage(wpt("KAAA", 42, -85), wpt("KBBB", 43, -86));

        // The clear item works as a toggle. The first tap empties the pending list; the second
        // restores it and leaves saved_waypoints empty.
        app.create_flight_plan_popup(app.findViewById(R.id.manage_fp));
        tap(popup(), R.id.fp_pu_clear_fp2);
        assertEquals(0, app.android_waypoints.size());
        assertEquals(0, ((ListView) app.findViewById(R.id.flt_plan_list)).getCount());

        app.create_flight_plan_popup(app.findViewById(R.id.manage_fp));
        tap(popup(), R.id.fp_pu_clear_fp2);
        assertEquals("KBBB", app.android_waypoints.get(1).getId());
        assertTrue(app.saved_waypoints.isEmpty());

        app.create_flight_plan_popup(app.findViewById(R.id.manage_fp));
        // Saving proposes a name made of the first and last identifiers joined by a hyphen.
        tap(popup(), R.id.fp_pu_save_fp);
        assertEquals("Saving KAAA-KBBB",
                ((TextView) app.findViewById(R.id.save_flight_plan_name)).getText().toString());

        app.create_flight_plan_popup(app.findViewById(R.id.save_flight_plan_name));
        // Select opens the stored-plan directory; nothing has been saved yet, so it counts 0.
        tap(popup(), R.id.fp_pu_sel_fp);
        assertEquals("0 Stored Flt Plans",
                ((TextView) app.findViewById(R.id.flight_plan_directory_list_title)).getText().toString());
    }

    @Test
    public void saveStoresThePendingPlanUnderItsNameAndCommentAndCancelStoresNothing() {
        JalsaDex app = pendingPage(wpt("KAAA", 42, -85), wpt("KBBB", 43, -86), wpt("KCCC", 44, -87));

        app.save_flight_plan(null);
        // Cancel writes no directory row and returns to the plan page.
        app.findViewById(R.id.save_flight_plan_cancel).performClick();
        assertEquals(0, rows(app, "select * from fp_directory"));
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_PLAN, JalsaDex.current_view);

        app.save_flight_plan(null);
        ((EditText) app.findViewById(R.id.save_flight_plan_edit_text)).setText("to the lake");
        app.findViewById(R.id.save_flight_plan_save).performClick();
        // Save writes one directory row under the generated name with the typed comment, and one
        // waypoint row per waypoint joined by key. The sequence is zero-based, so KBBB, the second
        // waypoint, has sequence 1.
        assertEquals(1, rows(app, "select * from fp_directory where identifier = ? and comment = ?", "KAAA-KCCC", "to the lake"));
        assertEquals(3, rows(app, "select * from fp_waypoints w join fp_directory d on w.key = d.key"));
        assertEquals(1, rows(app, "select * from fp_waypoints where identifier = ? and sequence = ?", "KBBB", "1"));
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_PLAN, JalsaDex.current_view);
    }

    @Test
    public void thePlanStoredInTheStateDatabaseReloadsWholeAndReadingTheDirectoryKeepsIt() {
        JalsaDex app = pendingPage(wpt("KAAA", 42, -85), wpt("KBBB", 43, -86));
        // The pending plan goes to the state database and is read back, with latitude in radians
        // and type intact.
        app.save_NavDataBase(null);
        app.load_pending_flight_plan(null);
        assertEquals(43 * D, app.android_waypoints.get(1).getLat(), 1e-6);
        assertEquals(1, app.android_waypoints.get(1).getType());

        app.save_flight_plan(null);
        app.findViewById(R.id.save_flight_plan_save).performClick();
        app.fpdatabase_read_directory(null);
        // Reading the directory twice must not duplicate its entry.
        app.fpdatabase_read_directory(null);
        assertEquals("KAAA-KBBB", app.flt_plan_directory.get(0).getId());
        assertEquals(1, app.flt_plan_directory.size());
        app.load_pending_flight_plan(null);
        assertEquals("KAAA KBBB", ids(app.android_waypoints));
    }

    @Test
    public void thePendingPlanIsKeptAcrossARestart() {
        ActivityController<JalsaDex> first = Robolectric.buildActivity(JalsaDex.class).setup();
        first.get().android_waypoints = plan(wpt("KAAA", 42, -85), wpt("KBBB", 43, -86));
        // Destroying the first activity must persist the pending list. The new activity reloads it
        // and recomputes pending_fp_length from it.
        first.pause().stop().destroy();

        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        assertEquals(2, app.android_waypoints.size());
        assertEquals("KBBB", app.android_waypoints.get(1).getId());
        assertEquals(43 * D, app.android_waypoints.get(1).getLat(), 1e-6);
        assertEquals(FltPlanCalc.GetLength(app.android_waypoints), JalsaDex.pending_fp_length, 1);
        assertFalse(JalsaDex.pending_fp_length == 0);
    }

    @Test
    public void editingChangesThePendingPlanAndItsLength() throws Exception {
        NavDataServer.install(RuntimeEnvironment.getApplication());
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        // Set beforehand to show that adding a waypoint turns leg mode off.
        JalsaDex.leg_mode = true;
        app.flight_plan_screen2(null);
        // add_fp opens the direct-to page; entering an identifier appends it to the pending list
        // and sets edit_waypoints.
        app.findViewById(R.id.add_fp).performClick();
        assertFalse(JalsaDex.leg_mode);
        enter(app, "KGRR");
        assertTrue(JalsaDex.edit_waypoints);
        app.findViewById(R.id.add_fp).performClick();
        enter(app, "KTVC");
        assertEquals("KGRR KTVC", ids(app.android_waypoints));

        // Tapping a row opens its options, and the inserts are placed relative to that row. KLAN
        // before row 1 gives KGRR KLAN KTVC. Row 1 is then KLAN, so KAZO after it gives KGRR KLAN
        // KAZO KTVC.
        tapRow(app, 1);
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_WAYPOINT_EDIT, JalsaDex.current_view);
        press(app.getWindow().getDecorView(), "Insert before");
        enter(app, "KLAN");
        tapRow(app, 1);
        press(app.getWindow().getDecorView(), "Insert after");
        enter(app, "KAZO");
        assertEquals("KGRR KLAN KAZO KTVC", ids(app.android_waypoints));
        assertEquals(FltPlanCalc.GetLength(app.android_waypoints), JalsaDex.pending_fp_length, 1);

        tapRow(app, 0);
        press(app.getWindow().getDecorView(), "Delete");
        assertEquals("KLAN KAZO KTVC", ids(app.android_waypoints));
        assertEquals(FltPlanCalc.GetLength(app.android_waypoints), JalsaDex.pending_fp_length, 1);

        // Goto-leg on row 2 makes KTVC the goto with leg mode on. Its shown distance then equals
        // the distance from KLAN at row 0.
        tapRow(app, 2);
        app.findViewById(R.id.waypoint_options_goto_leg).performClick();
        assertEquals(2, JalsaDex.pending_current_goto);
        assertTrue(JalsaDex.pending_leg_mode);
        WptDetails klan = app.android_waypoints.get(0), ktvc = app.android_waypoints.get(2);
        assertEquals(JalsaDex.distance(klan.getLat(), klan.getLon(), ktvc.getLat(), ktvc.getLon()), ktvc.get_distance_in_flight_plan(), 1);
        tapRow(app, 1);
        // Direct-to on row 1 moves the goto there and clears leg mode.
        app.findViewById(R.id.waypoint_options_set_direct_to).performClick();
        assertEquals(1, JalsaDex.pending_current_goto);
        assertFalse(JalsaDex.pending_leg_mode);
        tapRow(app, 0);
        // Return leaves the options without changing the plan, so all three rows remain.
        press(app.getWindow().getDecorView(), "Return");
        assertEquals(3, list(app, R.id.flt_plan_list).getCount());

        app.findViewById(R.id.return_fp).performClick();
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_MAIN, JalsaDex.current_view);
    }

    @Test
    public void storedPlansAreSortedLoadedAndDeleted() throws Exception {
        NavDataServer.install(RuntimeEnvironment.getApplication());
        JalsaDex app = pendingPage();
        // Saves KTVC-KGRR and KAZO-KLAN, then leaves KMKG as the unsaved pending plan.
        for (String[] p : new String[][] {{"KTVC", "KGRR"}, {"KAZO", "KLAN"}, {"KMKG"}}) {
            app.android_waypoints.clear();
            for (String id : p) {
                app.findViewById(R.id.add_fp).performClick();
                enter(app, id);
            }
            if (p.length > 1) {
                app.save_flight_plan(null);
                app.findViewById(R.id.save_flight_plan_save).performClick();
            }
        }

        app.create_flight_plan_popup(app.findViewById(R.id.manage_fp));
        tap(popup(), R.id.fp_pu_sel_fp);
        ListView stored = list(app, R.id.flt_plan_directory_list);
        // Without a search reference, KAZO-KLAN is listed first.
        assertEquals("KAZO-KLAN", ((FltPlanDirectory) stored.getItemAtPosition(0)).getId());

        // After KTVC is entered as the reference, KTVC-KGRR is listed first and KAZO-KLAN is at
        // row 1, which the long press then deletes.
        app.findViewById(R.id.flight_plan_directory_search_reference).performClick();
        enter(app, "KTVC");
        stored = list(app, R.id.flt_plan_directory_list);
        assertEquals("KTVC-KGRR", ((FltPlanDirectory) stored.getItemAtPosition(0)).getId());

        stored.getOnItemLongClickListener().onItemLongClick(stored, stored.getChildAt(1), 1, 1);
        tap(popup(), R.id.yes_no_yes_button);
        assertEquals("1 Stored Flt Plans",
                ((TextView) app.findViewById(R.id.flight_plan_directory_list_title)).getText().toString());

        stored = list(app, R.id.flt_plan_directory_list);
        // Clicking a stored plan loads it as the pending plan. Clear then brings back KMKG, the
        // list held before loading.
        stored.performItemClick(stored.getChildAt(0), 0, 0);
        assertEquals("KTVC KGRR", ids(app.android_waypoints));
        assertEquals("Pending Flt Plan", ((TextView) app.findViewById(R.id.title_text)).getText().toString());
        app.create_flight_plan_popup(app.findViewById(R.id.manage_fp));
        tap(popup(), R.id.fp_pu_clear_fp2);
        assertEquals("KMKG", ids(app.android_waypoints));
    }
}
