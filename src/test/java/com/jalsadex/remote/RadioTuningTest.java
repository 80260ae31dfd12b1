/*
 * Robolectric tests of the radio tuning page and its audio page, with StandInEfis as the
 * aircraft's radio link. connect() resets JalsaDex's static radio state, starts the activity,
 * waits for the link, sends a GPS fix near KGRR, the radios' state and a three-waypoint plan, then
 * drains the radio commands so each test reads only its own. Tests press buttons and popup options
 * by id and compare page text, the static frequency lists and the int arrays the EFIS receives.
 * hold and drag build touch events for views that act on touch rather than click.
 */
package com.jalsadex.remote;

import static com.jalsadex.remote.EfisLinkTest.await;
import static com.jalsadex.remote.EfisLinkTest.tick;
import static com.jalsadex.remote.EfisLinkTest.waypoint;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.jalsadex.dulink.GPSCompositeData;
import com.jalsadex.dulink.GRTLinkFlightPlan;
import com.jalsadex.dulink.GRTLinkWaypoint;
import com.jalsadex.dulink.RadioCompositeData;
import com.jalsadex.dulink.StandInEfis;
import com.jalsadex.stubs.NavDataServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The radio tuning and volume pages, tuning the stand-in EFIS's radios with frequencies from the stand-in nav data. */
@RunWith(RobolectricTestRunner.class)
public class RadioTuningTest {
    StandInEfis efis;
    /**
     * Kept so a test can change the state it already sent, as the standby change under the efis
     * lock does.
     */
    RadioCompositeData radios;
    ActivityController<JalsaDex> main;
    JalsaDex app;

    @Before
    public void connect() throws Exception {
        NavDataServer.install(RuntimeEnvironment.getApplication());
        efis = StandInEfis.install();
        // These are statics of JalsaDex that outlive an activity, so each test starts from COM 1
        // selected, the route list, a scratchpad of 118.000 at position 1, and empty four-slot
        // arrays.
        JalsaDex.rt_selected_radio = 0;
        JalsaDex.rt_list_type = JalsaDex.RT_LIST_TYPE.RT_ROUTE_LIST;
        JalsaDex.rt_com_frequency_string = "118.000";
        JalsaDex.rt_scratchpad_position = 1;
        JalsaDex.rt_saved_android_standby_tuned_display = new RadioTuningRecord[4];
        JalsaDex.aircraft_radio_monitor = new boolean[4];
        JalsaDex.rt_mute = new boolean[4];
        JalsaDex.rt_squelch = new boolean[4];
        JalsaDex.efis_waypoints.clear();
        JalsaDex.edit_waypoints = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pfd_hud_mode", "2").commit();
        main = Robolectric.buildActivity(JalsaDex.class).setup();
        app = main.get();
        // Waits up to 5 s for the activity to connect before anything is sent.
        assertTrue(efis.awaitConnected(5000));

        GPSCompositeData gps = new GPSCompositeData();
        gps.valid = true;
        // Latitude and longitude go in radians; this fix decides the nearest lists and the
        // distances below.
        gps.latitude = (float) Math.toRadians(42.88);   // over KGRR
        gps.longitude = (float) Math.toRadians(-85.52);
        efis.send(gps);
        radios = new RadioCompositeData();
        radios.flags = 15;
        // Frequencies are in kHz: 121500 shows as 121.5, and the commands below carry the same
        // form.
        radios.com1_active = 121500;
        radios.com1_standby = 118000;
        radios.com1_vol = 5;
        radios.com1_vol_max = 10;
        radios.com1_squelch = 3;
        radios.com1_squelch_max = 10;
        radios.com2_active = 122950;
        radios.com2_standby = 118000;
        radios.nav1_active = 110200;
        radios.nav1_standby = 108000;
        radios.nav2_active = 115200;
        radios.nav2_standby = 108000;
        efis.send(radios);
        // Waits until the radio state has been applied before the plan is sent.
        await(() -> JalsaDex.aircraft_radio[2][0].get_frequency() > 110);
        tick();
        // The route list draws its COM frequencies from KGRR and KTVC and, on a NAV radio, GRR's
        // VOR.
        efis.sendPlan(new GRTLinkFlightPlan(new GRTLinkWaypoint[] {
                waypoint("KGRR", (float) Math.toRadians(42.8808), (float) Math.toRadians(-85.5228)),
                waypoint("GRR", (float) Math.toRadians(42.7870), (float) Math.toRadians(-85.4958)),
                waypoint("KTVC", (float) Math.toRadians(44.7414), (float) Math.toRadians(-85.5822))}));
        await(() -> JalsaDex.efis_waypoints.size() == 3);
        // A zero timeout drains commands queued during setup, so sent() in a test returns that
        // test's own first command.
        while (efis.awaitRadioCommand(0) != null) { }
    }

    @After
    public void unplug() {
        efis.close();
    }

    String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    /**
     * Float toString keeps only the needed digits, so 127.1 and 133.75 print here, unlike the
     * page's fixed decimals such as 127.10.
     */
    static String rec(RadioTuningRecord r) {
        return r.getId() + " " + r.getCity() + " " + r.get_frequency();
    }

    String list() {
        StringBuilder b = new StringBuilder();
        for (RadioTuningRecord r : JalsaDex.rt_frequency_list)
            b.append(rec(r)).append(", ");
        return b.toString();
    }

    /**
     * Clicks an option in the newest popup, so it must come right after the action that opens one.
     */
    void pick(int option) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
    }

    void tap(int id) {
        app.findViewById(id).performClick();
    }

    /** The next radio command that reached the EFIS. */
    int[] sent() throws InterruptedException {
        // A timeout gives an empty array, so the assertion shows a mismatch rather than a
        // NullPointerException.
        int[] c = efis.awaitRadioCommand(5000);
        return c == null ? new int[0] : c;
    }

    @Test
    public void listsShowTheRouteRecentSavedAndNearestFrequencies() throws Exception {
        app.radio_tuning(null);
        assertEquals("Route List", text(R.id.rt_list_type));
        // With COM 1 selected the route list holds the plan's airport frequencies, eight for KGRR
        // then four for KTVC, and leaves out GRR's VOR.
        assertEquals("KGRR Unicom 122.95, KGRR ATIS 127.1, KGRR Clnc Del 119.5, KGRR Gnd 121.8, KGRR Twr 118.4, "
                + "KGRR Dep 124.6, KGRR App 128.4, KGRR Cntr 133.75, "
                + "KTVC ATIS 132.725, KTVC Cntr 127.45, KTVC Twr 124.2, KTVC Gnd 121.8, ", list());
        assertEquals(12, ((ListView) app.findViewById(R.id.tuning_list)).getAdapter().getCount());

        app.rt_list_type_button(null);
        pick(R.id.option1);
        assertEquals("Nearest WX", text(R.id.rt_list_type));
        // Nearest WX starts with KGRR, the field under the fix; row 1 ends with KBIV's distance
        // and bearing from it.
        assertEquals("KGRR ATIS 127.1, KBIV Awos Wx 119.025, KMKG Asos Wx 125.75, KAZO ATIS 127.25, KLAN ATIS 119.45, ", list());
        ListView rows = app.findViewById(R.id.tuning_list);
        String kbiv = ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.rt_text_line1)).getText().toString();
        assertTrue(kbiv, kbiv.endsWith("Distance:  27 nm WSW"));
        app.rt_list_type_button(null);
        pick(R.id.option2);
        assertEquals("Nearest Center or App", text(R.id.rt_list_type));
        assertTrue(list(), list().startsWith("KGRR App 128.4, KGRR Cntr 133.75, "));
        app.rt_list_type_button(null);
        pick(R.id.option3);
        assertEquals("Saved", text(R.id.rt_list_type));
        assertEquals("", list());
        // Previous switches to the Recent list, here from Saved and in the next test from the
        // route list.
        tap(R.id.rt_tune_previous);
        assertEquals("Recent", text(R.id.rt_list_type));
    }

    @Test
    public void tuningReachesTheRadioAndTheDisplayShowsWhatItReports() throws Exception {
        app.radio_tuning(null);
        ListView rows = app.findViewById(R.id.tuning_list);
        // Tapping row 1's tune status puts KGRR ATIS on standby: active stays 121500, standby
        // becomes 127100.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.rt_tune_status).performClick();
        assertArrayEquals(new int[] {0, 0, 121500, 127100, 0}, sent());
        assertTrue(text(R.id.rt_frequency2), text(R.id.rt_frequency2).contains("KGRR ATIS 127.10"));

        // The swap's first command is skipped; the second carries active and standby exchanged,
        // and the new active heads the recent list.
        tap(R.id.rt_frequency1);   // swap
        sent();
        assertArrayEquals(new int[] {0, 0, 127100, 121500, 0}, sent());
        assertTrue(text(R.id.rt_frequency1), text(R.id.rt_frequency1).contains("KGRR ATIS 127.10"));
        assertEquals("KGRR ATIS 127.1", rec(JalsaDex.com_recent_list.get(0)));

        // Row 4 is KGRR Twr in the route order; a long press opens the row's options popup.
        hold(rows, 4);   // KGRR Twr 118.4
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(options != null && options.isShowing());
        pick(R.id.option1);   // save
        assertEquals(118.4f, JalsaDex.com_saved_list.get(0).get_frequency(), 1e-4f);
        // The listener is called directly to reopen the popup; option 3 makes Twr active at 118400
        // while standby stays 121500.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 4, 4);
        pick(R.id.option3);   // tune active
        assertArrayEquals(new int[] {0, 0, 118400, 121500, 0}, sent());

        tap(R.id.rt_tune_previous);
        assertEquals("Recent", text(R.id.rt_list_type));
        // Newest first: Twr was made active after ATIS.
        assertTrue(list(), list().startsWith("KGRR Twr 118.4, KGRR ATIS 127.1, "));
        tap(R.id.rt_tune_next);
        assertEquals("Route List", text(R.id.rt_list_type));

        // The pilot tunes standby on the panel; the page shows it, named from the nav data.
        synchronized (efis) {
            // The already-sent radios object is changed under the efis lock; the page then shows
            // 128400 on standby as KGRR App, with active still KGRR Twr.
            radios.com1_standby = 128400;
        }
        await(() -> text(R.id.rt_frequency2).contains("KGRR App 128.40"));
        assertTrue(text(R.id.rt_frequency1), text(R.id.rt_frequency1).contains("KGRR Twr 118.40"));
    }

    @Test
    public void keypadEditsTheScratchpadAndSetsStandby() throws Exception {
        app.radio_tuning(null);
        tap(R.id.rt_set_freq);
        assertEquals("118.000", text(R.id.scratchpad_textview));
        for (int key : new int[] {R.id.Button2, R.id.Button7, R.id.ButtonDelete, R.id.Button4, R.id.Button6})
            tap(key);
        // Digits enter after the leading 1: 2 gives 120.000, 7 gives 127.000, delete returns to
        // 120.000, then 4 and 6 give 124.600.
        assertEquals("124.600", text(R.id.scratchpad_textview));
        tap(R.id.ButtonEnter);
        assertArrayEquals(new int[] {0, 0, 121500, 124600, 0}, sent());
        assertTrue(text(R.id.rt_frequency2), text(R.id.rt_frequency2).contains("KGRR Dep 124.60"));
        assertEquals("118.000", text(R.id.scratchpad_textview));

        // 3 after the leading 1 gives 130.000; clearing returns to 118.000, which set_standby then
        // sends as 118000.
        tap(R.id.Button3);
        assertEquals("130.000", text(R.id.scratchpad_textview));
        tap(R.id.rt_clear_scratchpad);
        assertEquals("118.000", text(R.id.scratchpad_textview));
        tap(R.id.set_standby);
        assertArrayEquals(new int[] {0, 0, 121500, 118000, 0}, sent());
    }

    @Test
    public void keypadAndStationSearchWorkInACommaDecimalLocale() throws Exception {
        Locale given = Locale.getDefault();
        // The German locale uses a comma decimal separator, yet the scratchpad keeps a dot and the
        // commands carry the same values; the finally block puts the old default back for later
        // tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            app.radio_tuning(null);
            tap(R.id.rt_set_freq);
            for (int key : new int[] {R.id.Button1, R.id.Button8, R.id.Button4, R.id.Button0})
                tap(key);   // 1 makes 110.000, clamped up to 118.000
            // 8, 4 and 0 then fill in 118.400.
            assertEquals("118.400", text(R.id.scratchpad_textview));
            tap(R.id.ButtonEnter);
            assertArrayEquals(new int[] {0, 0, 121500, 118400, 0}, sent());
            assertTrue(text(R.id.rt_frequency2), text(R.id.rt_frequency2).contains("KGRR Twr"));
            tap(R.id.ButtonEnter);   // the scratchpad the page wrote back: 118.000
            assertArrayEquals(new int[] {0, 0, 121500, 118000, 0}, sent());

            // On NAV 1 the scratchpad has two decimals.
            tap(R.id.rt_monitor_button);
            pick(R.id.option3);   // NAV 1
            tap(R.id.Button0);   // 100.00, clamped up to 108.00
            tap(R.id.Button9);
            assertEquals("109.00", text(R.id.scratchpad_textview));
        } finally {
            Locale.setDefault(given);
        }
    }

    @Test
    public void radioSelectShowsEachRadioAndMonitorReachesTheRadio() throws Exception {
        app.radio_tuning(null);
        // Toggling monitor changes only the last entry of the command, 1 then 0.
        tap(R.id.rt_monitor_toggle);
        assertArrayEquals(new int[] {0, 0, 121500, 118000, 1}, sent());
        tap(R.id.rt_monitor_toggle);
        assertArrayEquals(new int[] {0, 0, 121500, 118000, 0}, sent());

        app.rt_list_type_button(null);
        pick(R.id.option1);   // nearest WX: COM only
        tap(R.id.rt_monitor_button);
        pick(R.id.option4);
        // Choosing NAV 2 while on nearest WX brings back the route list; the label bolds "NAV"
        // only, its first three characters.
        assertEquals("NAV\n2", text(R.id.rt_monitor_button));
        Spanned label = (Spanned) ((Button) app.findViewById(R.id.rt_monitor_button)).getText();
        StyleSpan bold = label.getSpans(0, 3, StyleSpan.class)[0];
        assertEquals(3, label.getSpanEnd(bold));
        assertEquals("Route List", text(R.id.rt_list_type));
        // The NAV route list holds GRR's VOR, and the active display names NAV 2's 115200 as MKG
        // VOR.
        assertEquals("GRR VOR 110.2, ", list());
        assertTrue(text(R.id.rt_frequency1), text(R.id.rt_frequency1).contains("MKG VOR 115.20"));

        tap(R.id.rt_monitor_button);
        pick(R.id.option3);
        assertEquals("NAV\n1", text(R.id.rt_monitor_button));
        assertTrue(text(R.id.rt_frequency1), text(R.id.rt_frequency1).contains("GRR VOR 110.20"));
        ListView rows = app.findViewById(R.id.tuning_list);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rt_tune_status).performClick();
        // A NAV tune sends a four-entry command starting with 3, unlike the five-entry COM ones
        // starting with 0.
        assertArrayEquals(new int[] {3, 0, 110200, 110200}, sent());

        tap(R.id.rt_monitor_button);
        pick(R.id.option2);
        assertEquals("COM\n2", text(R.id.rt_monitor_button));
        // COM 2's active 122950 is named KGRR Unicom.
        assertTrue(text(R.id.rt_frequency1), text(R.id.rt_frequency1).contains("KGRR Unicom 122.95"));
    }

    @Test
    public void volumePageReachesTheRadio() throws Exception {
        app.radio_tuning(null);
        tap(R.id.rt_audio_button);
        assertEquals("COM 1 Audio", text(R.id.titleText));
        tap(R.id.imageButton1);   // mute
        // Muting sends 0 and unmuting restores the reported volume of 5.
        assertArrayEquals(new int[] {1, 0, 0}, sent());
        tap(R.id.imageButton1);
        assertArrayEquals(new int[] {1, 0, 5}, sent());

        // With a volume max of 10, 0.8 of the slider gives 8.
        drag(R.id.volumeSlide, 0.8f);
        assertArrayEquals(new int[] {1, 0, 8}, sent());
        // The long press stores 8 as the preset, which the tap below restores after dragging down
        // to 2.
        assertTrue(app.findViewById(R.id.imageButton2).performLongClick());   // store the preset
        drag(R.id.volumeSlide, 0.2f);
        assertArrayEquals(new int[] {1, 0, 2}, sent());
        tap(R.id.imageButton2);   // restore it
        assertArrayEquals(new int[] {1, 0, 8}, sent());

        tap(R.id.imageButton3);   // squelch on
        // Squelch on sends the reported level 3 with 1 last; dragging the left bar to 0.6 of its
        // max of 10 gives 6.
        assertArrayEquals(new int[] {2, 0, 3, 1}, sent());
        drag(R.id.leftSeekBar, 0.6f);
        assertArrayEquals(new int[] {2, 0, 6, 0}, sent());
        await(() -> JalsaDex.rt_squelch_level[0] == 6 && JalsaDex.rt_volume[0] == 8);

        tap(R.id.imageButton4);
        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_RADIO_TUNING, JalsaDex.current_view);
        // Closing the audio page returns to tuning, where the audio button shows the volume.
        assertEquals("8\nVOL", text(R.id.rt_audio_button));
    }

    /** Holds a finger on the row's text for the long-press time, the list's clock run by the looper. */
    void hold(ListView rows, int position) {
        // Idling lays the list out so its children exist; position minus the first visible one
        // turns the adapter position into a child index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // lays the list out
        View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
        View text = row.findViewById(R.id.rt_text_line1);
        // x is the middle of the text line within the row and y the row's vertical middle, both in
        // list coordinates.
        float x = row.getLeft() + text.getLeft() + text.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The list checks for a long press only after the tap timeout plus the long-press timeout,
        // so the looper's clock is run past both before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags the upright slider to the fraction of its height from the bottom. */
    void drag(int id, float fraction) {
        View bar = app.findViewById(id);
        // The bar is measured and laid out at 60 by 400 so the touch maps to a known height.
        bar.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 60, 400);
        // Left and right padding bound the travel along the height, with fraction 0 at the bottom
        // end; with no padding, 0.8 gives y = 400 − 320 = 80.
        float y = bar.getHeight() - bar.getPaddingLeft() - fraction * (bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A press and lift at the same point, at x 30, the bar's middle.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 30, y, 0));
    }

    @Test
    public void listsAndVolumePresetsAreKeptAcrossARestart() throws Exception {
        app.radio_tuning(null);
        ListView rows = app.findViewById(R.id.tuning_list);
        // Long press on row 1, KGRR ATIS, and Save; then row 4, KGRR Twr, goes to standby and is
        // swapped to active, entering the recent list.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        pick(R.id.option1);   // save KGRR ATIS
        rows.getAdapter().getView(4, null, rows).findViewById(R.id.rt_tune_status).performClick();
        tap(R.id.rt_frequency1);   // KGRR Twr to active: recent
        tap(R.id.rt_audio_button);
        app.findViewById(R.id.imageButton2).performLongClick();   // preset volume 5
        // With the activity destroyed and the statics cleared, the values below can only come from
        // what the activity stored.
        main.pause().stop().destroy();

        JalsaDex.com_saved_list.clear();
        JalsaDex.com_recent_list.clear();
        JalsaDex.rt_volume_preset = new int[4];
        app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        assertEquals("KGRR ATIS 127.1", rec(JalsaDex.com_saved_list.get(0)));
        assertEquals("KGRR Twr 118.4", rec(JalsaDex.com_recent_list.get(0)));
        assertEquals(5, JalsaDex.rt_volume_preset[0]);
    }
}
