/*
 * Exercises the direct-to page of a JalsaDex activity: its keypad search, the best-match and
 * matches buttons, the match list and the waypoint filter popup. setUp installs the NavDataServer
 * database and selects pfd_hud_mode "2". It also resets the static filters to airports and navaids
 * on and fixes off, turns waypoint editing off, empties efis_waypoints and opens the page. Keys
 * are pressed by calling the activity's key_ handlers directly. Results are read from the buttons'
 * multi-line text and from JalsaDex.current_view, android_waypoints and the pending plan fields.
 */
package com.jalsadex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.jalsadex.stubs.NavDataServer;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The direct-to page and its waypoint search, against the stand-in navigation database. */
@RunWith(RobolectricTestRunner.class)
public class DirectToTest {
    JalsaDex app;

    @Before
    public void setUp() throws Exception {
        NavDataServer.install(RuntimeEnvironment.getApplication());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pfd_hud_mode", "2").commit();
        // These fields are static, so they are set explicitly here rather than left at whatever an
        // earlier test stored.
        JalsaDex.filter_airports = true;
        JalsaDex.filter_navaids = true;
        JalsaDex.filter_fixes = false;
        JalsaDex.edit_waypoints = false;
        JalsaDex.efis_waypoints.clear();
        app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        app.findViewById(R.id.direct_to_button).performClick();
    }

    String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    @Test
    public void keypadSearchesAndShowsTheBestMatch() {
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_DIRECT_TO, JalsaDex.current_view);
        // Before any key is pressed, the best match is KGRR at 0.0 nm, the airport at the current
        // position.
        assertTrue(text(R.id.best_match_button).startsWith("KGRR\nGERALD R FORD INTL (0.0 nm)"));
        app.key_l(null);
        app.key_a(null);
        app.key_z(null);
        // LAZ matches nothing, so the button shows only the typed text and an empty second line.
        // Deleting Z leaves LAN, a VORTAC whose last line is its 110.8 MHz frequency.
        assertEquals("LAZ\n", text(R.id.best_match_button));
        app.key_del(null);
        assertTrue(text(R.id.best_match_button).startsWith("LAN\nVORTAC ("));
        assertTrue(text(R.id.best_match_button).endsWith("\n110.8 MHz"));
    }

    @Test
    public void matchesListIsNearestFirstAndTakesATappedRow() {
        app.key_k(null);
        // The prefix K matches six airports, listed nearest first with KGRR, at 0.0 nm, at the
        // head.
        assertEquals("Nearest\n6\nMatches", text(R.id.matches_button));
        app.findViewById(R.id.matches_button).performClick();
        ListView list = app.findViewById(R.id.waypoint_matches_list);
        String ids = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids += ((WptDetails) list.getAdapter().getItem(i)).getId() + " ";
        }
        assertEquals("KGRR KBIV KMKG KAZO KLAN KTVC ", ids);
        // Position 1 is KBIV, the second nearest; taking it opens the plan page with KBIV as its
        // first waypoint.
        list.performItemClick(null, 1, 1);
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_PLAN, JalsaDex.current_view);
        assertEquals("KBIV", app.android_waypoints.get(0).getId());
    }

    @Test
    public void nearestSearchWorksInACommaDecimalLocale() {
        Locale given = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma; finding the same six matches shows that the
        // search's numbers do not follow the default locale. The finally block restores the locale
        // so later tests keep theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            app.key_k(null);
            assertEquals("Nearest\n6\nMatches", text(R.id.matches_button));
        } finally {
            Locale.setDefault(given);
        }
    }

    @Test
    public void filterPopupChangesWhatTheSearchFinds() {
        app.key_h(null);
        app.key_u(null);
        // HU finds nothing while fixes are off. The popup then turns fixes on and navaids off,
        // which leaves the navaid slot of the filter button blank and makes the HUNTR fix the
        // single match.
        assertEquals("Nearest\n0\nMatches", text(R.id.matches_button));
        app.findViewById(R.id.filter_button).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.fixes_button).performClick();
        popup.findViewById(R.id.navaids_button).performClick();
        assertEquals("Fixes - On", ((TextView) popup.findViewById(R.id.fixes_button)).getText().toString());
        popup.findViewById(R.id.waypoint_filter_exit_button).performClick();
        assertEquals("ARPT \n \nFIX", text(R.id.filter_button));
        assertTrue(text(R.id.best_match_button).startsWith("HUNTR\nIntersection Fix ("));
        assertEquals("Nearest\n1\nMatches", text(R.id.matches_button));
    }

    @Test
    public void directToBuildsThePendingPlanAndTheMatchesPageIsLeft() {
        app.key_k(null);
        app.findViewById(R.id.matches_button).performClick();
        // Cancel on the matches page returns to direct-to, and Menu returns to the main page.
        app.findViewById(R.id.BM_Cancel_Button).performClick();
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_DIRECT_TO, JalsaDex.current_view);
        app.findViewById(R.id.matches_button).performClick();
        app.findViewById(R.id.BM_Menu_Button).performClick();
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_MAIN, JalsaDex.current_view);

        // The EFIS plan [KTVC, END, KLAN], its end marker read back with an id of its own.
        for (String id : new String[]{"KTVC", new String("-END-"), "KLAN"}) {
            WptDetails w = new WptDetails();
            w.setId(id);
            JalsaDex.efis_waypoints.add(w);
        }
        // Going direct to GRR builds a pending plan of GRR followed by the EFIS plan after its
        // first entry, with pending_current_goto 0 and pending_leg_mode false.
        app.findViewById(R.id.direct_to_button).performClick();
        app.key_g(null);
        app.key_r(null);
        app.key_r(null);
        app.findViewById(R.id.best_match_button).performClick();
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_PLAN, JalsaDex.current_view);
        assertEquals("Pending Flt Plan", text(R.id.title_text));
        String ids = "";
        for (WptDetails w : app.android_waypoints) {
            ids += w.getId() + " ";
        }
        assertEquals("GRR -END- KLAN ", ids);
        assertEquals(0, JalsaDex.pending_current_goto);
        assertFalse(JalsaDex.pending_leg_mode);
    }
}
