/*
 * Robolectric tests that drive the main JalsaDex activity through its menu jobs, then check its
 * static fields, views, started intents, popups and the package manager's component state. Every
 * test builds the activity with startMain, which commits pfd_hud_mode first so the value is
 * already stored during create. Settings changed on the preferences page reach the main page on
 * its next resume, so the tests pause and resume around their edits.
 */
package com.jalsadex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.jalsadex.stubs.NavDataServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings page, weight and balance, exit, website and start-at-boot jobs of the main page. */
@RunWith(RobolectricTestRunner.class)
public class JalsaDexMenuPagesTest {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static ActivityController<JalsaDex> startMain() {
        // commit() writes synchronously, so setup() already finds the value.
        prefs().edit().putString("pfd_hud_mode", "2").commit();
        // setup() takes the activity through create, start and resume, so callers get a running
        // main page.
        return Robolectric.buildActivity(JalsaDex.class).setup();
    }

    @Test
    public void settingsPageOpensFromTheMenuAndNewSettingsTakeEffectOnResume() throws Exception {
        NavDataServer.install(RuntimeEnvironment.getApplication());
        ActivityController<JalsaDex> main = startMain();
        // Starting values: home KGRR, distances in nautical miles.
        assertEquals("KGRR", JalsaDex.default_location.getId());
        assertEquals("nm", JalsaDex.system_distance_units_string);

        // A null view is accepted here; Robolectric records the started intent rather than
        // launching it, and the shadow hands it back.
        main.get().create_settings_menu(null);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PreferencesFromXml.class.getName(), next.getComponent().getClassName());
        // Building the settings activity from that intent runs it as the menu would.
        PreferencesFromXml settings = Robolectric.buildActivity(PreferencesFromXml.class, next).setup().get();

        // Pause before editing and resume after, as when returning from the settings page; units
        // value "2" gives km and km/hr.
        main.pause();
        ((ListPreference) settings.findPreference("system_distance_units")).setValue("2");
        ((EditTextPreference) settings.findPreference("home_id")).setText("KLAN");
        main.resume();
        assertEquals("KLAN", JalsaDex.default_location.getId());
        // Zero tolerance: the position is set straight from the new home record's latitude.
        assertEquals(JalsaDex.default_location.getLat(), JalsaDex.GPS_position_lat, 0.0);
        assertEquals("km", JalsaDex.system_distance_units_string);
        assertEquals("km/hr", JalsaDex.system_velocity_units_string);
    }

    @Test
    public void weightAndBalanceRecomputesFromTheEntries() {
        JalsaDex app = startMain().get();
        // The default entries give a CG of 106.9 inches in red but a total weight of 1653 in
        // green, so the two lines are coloured separately.
        app.weight_and_balance(null);
        TextView cg = app.findViewById(R.id.results);
        TextView weight = app.findViewById(R.id.results_total_weight);
        assertTrue(cg.getText().toString(), cg.getText().toString().startsWith("106.9 inches"));
        assertEquals(Color.RED, cg.getCurrentTextColor());
        assertEquals("Total Weight = 1653", weight.getText().toString());
        assertEquals(Color.GREEN, weight.getCurrentTextColor());

        ((EditText) app.findViewById(R.id.front_seats)).setText("170");
        ((EditText) app.findViewById(R.id.front_seats2)).setText("170");
        ((ViewGroup) cg.getParent()).getChildAt(6).performClick(); // Calculate
        // Calculate is reached as child 6 of the results' parent, so these clicks depend on that
        // layout's order; 170 in both front seats brings the CG to 108.2 inches, now green.
        assertTrue(cg.getText().toString(), cg.getText().toString().startsWith("108.2 inches"));
        assertEquals(Color.GREEN, cg.getCurrentTextColor());

        ((EditText) app.findViewById(R.id.baggage)).setText("800");
        ((ViewGroup) cg.getParent()).getChildAt(6).performClick();
        // 800 of baggage pushes the total to 2793, shown in red.
        assertEquals("Total Weight = 2793", weight.getText().toString());
        assertEquals(Color.RED, weight.getCurrentTextColor());
    }

    @Test
    public void backOnTheMainPageAsksBeforeExiting() {
        JalsaDex app = startMain().get();
        // Back on the main page opens a yes/no popup instead of finishing; the shadow application
        // keeps the latest one.
        app.onBackPressed();
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Exit App?", ((TextView) ask.getContentView().findViewById(R.id.yes_no_text)).getText().toString());
        ask.getContentView().findViewById(R.id.yes_no_no_button).performClick();
        assertFalse(ask.isShowing());
        assertFalse(app.isFinishing());

        // Each back press shows a new popup, so it is fetched again before Yes, which finishes the
        // activity.
        app.onBackPressed();
        ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ask.getContentView().findViewById(R.id.yes_no_yes_button).performClick();
        assertTrue(app.isFinishing());
    }

    @Test
    public void websiteOpensTheMakersPage() {
        JalsaDex app = startMain().get();
        // The shadow records the ACTION_VIEW intent instead of opening a browser.
        app.goto_website(null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.maker.example", view.getDataString());
    }

    @Test
    public void autoBootEnablesTheBootReceiverWhichStartsTheApp() {
        // Set before startup so the first resume enables BootUpReceiver's component.
        prefs().edit().putBoolean("auto_boot", true).commit();
        ActivityController<JalsaDex> main = startMain();
        JalsaDex app = main.get();
        PackageManager pm = app.getPackageManager();
        ComponentName boot = new ComponentName(app, BootUpReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));

        // Drains the intents started during setup, so the next one can only come from the
        // receiver.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast, and the receiver starts JalsaDex.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(JalsaDex.class.getName(), started.getComponent().getClassName());

        prefs().edit().putBoolean("auto_boot", false).commit();
        // One pause and resume is enough to apply the cleared setting and disable the component
        // again.
        main.pause().resume();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
    }
}
