package com.jalsadex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlightPlanPagesTest {
    private static final float D = (float) (Math.PI / 180);

    @Before
    public void mainPage() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pfd_hud_mode", "2").commit();
        JalsaDex.edit_waypoints = false;
        JalsaDex.unsaved_view = false;
        JalsaDex.efis_connection_valid = false;
        JalsaDex.efis_waypoints.clear();
    }

    private static WptDetails wpt(String id, float lat, float lon) {
        WptDetails w = new WptDetails();
        w.setId(id);
        w.setLat(lat * D);
        w.setLon(lon * D);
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
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        app.android_waypoints = plan(w);
        JalsaDex.edit_waypoints = true;
        app.flight_plan_screen2(null);
        return app;
    }

    private static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(PopupWindow pw, int id) {
        pw.getContentView().findViewById(id).performClick();
    }

    private static int rows(JalsaDex app, String sql) {
        SQLiteDatabase db = new DatabaseHelperFP(app).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void manageClearsAndRestoresThePendingPlanAndOpensSaving() {
        JalsaDex app = pendingPage(wpt("KAAA", 42, -85), wpt("KBBB", 43, -86));

        app.create_flight_plan_popup(app.findViewById(R.id.manage_fp));
        tap(popup(), R.id.fp_pu_clear_fp2);
        assertEquals(0, app.android_waypoints.size());
        assertEquals(0, ((ListView) app.findViewById(R.id.flt_plan_list)).getCount());

        app.create_flight_plan_popup(app.findViewById(R.id.manage_fp));
        tap(popup(), R.id.fp_pu_clear_fp2);
        assertEquals("KBBB", app.android_waypoints.get(1).getId());
        assertTrue(app.saved_waypoints.isEmpty());

        app.create_flight_plan_popup(app.findViewById(R.id.manage_fp));
        tap(popup(), R.id.fp_pu_save_fp);
        assertEquals("Saving KAAA-KBBB",
                ((TextView) app.findViewById(R.id.save_flight_plan_name)).getText().toString());

        app.create_flight_plan_popup(app.findViewById(R.id.save_flight_plan_name));
        tap(popup(), R.id.fp_pu_sel_fp);
        assertEquals("0 Stored Flt Plans",
                ((TextView) app.findViewById(R.id.flight_plan_directory_list_title)).getText().toString());
    }

    @Test
    public void saveStoresThePendingPlanUnderItsNameAndCommentAndCancelStoresNothing() {
        JalsaDex app = pendingPage(wpt("KAAA", 42, -85), wpt("KBBB", 43, -86), wpt("KCCC", 44, -87));

        app.save_flight_plan(null);
        app.findViewById(R.id.save_flight_plan_cancel).performClick();
        assertEquals(0, rows(app, "select * from fp_directory"));
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_PLAN, JalsaDex.current_view);

        app.save_flight_plan(null);
        ((EditText) app.findViewById(R.id.save_flight_plan_edit_text)).setText("to the lake");
        app.findViewById(R.id.save_flight_plan_save).performClick();
        assertEquals(1, rows(app, "select * from fp_directory where identifier = 'KAAA-KCCC' and comment = 'to the lake'"));
        assertEquals(3, rows(app, "select * from fp_waypoints w join fp_directory d on w.key = d.key"));
        assertEquals(1, rows(app, "select * from fp_waypoints where identifier = 'KBBB' and sequence = 1"));
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_PLAN, JalsaDex.current_view);
    }

    @Test
    public void thePendingPlanIsKeptAcrossARestart() {
        ActivityController<JalsaDex> first = Robolectric.buildActivity(JalsaDex.class).setup();
        first.get().android_waypoints = plan(wpt("KAAA", 42, -85), wpt("KBBB", 43, -86));
        first.pause().stop().destroy();

        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        assertEquals(2, app.android_waypoints.size());
        assertEquals("KBBB", app.android_waypoints.get(1).getId());
        assertEquals(43 * D, app.android_waypoints.get(1).getLat(), 1e-6);
        assertEquals(FltPlanCalc.GetLength(app.android_waypoints), JalsaDex.pending_fp_length, 1);
        assertFalse(JalsaDex.pending_fp_length == 0);
    }
}
