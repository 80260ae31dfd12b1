/*
 * Launches JalsaDex with pfd_hud_mode committed as "2" and checks the main page: current_view is
 * the main page, the direct-to button exists, the main list has three rows with the navigation
 * database first and Bluetooth third, and a letter given to MyView's identifier prediction appears
 * on the direct-to button.
 */
package com.jalsadex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JalsaDexStartTest {
    @Test
    public void launchShowsMainPageWithItsThreeRows() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pfd_hud_mode", "2").commit();
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();

        assertEquals(MyView.MYVIEW_PAGES.MYVIEW_MAIN, JalsaDex.current_view);
        assertNotNull(app.findViewById(R.id.direct_to_button));
        ListView list = app.findViewById(R.id.main_list);
        assertEquals(3, list.getAdapter().getCount());
        // getView inflates each row through the adapter, so the text is read without laying the
        // list out.
        String db = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView)).getText().toString();
        String bt = ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.textView)).getText().toString();
        assertTrue(db, db.startsWith("Navigation Database"));
        assertTrue(bt, bt.contains("Bluetooth"));
        ((MyView) app.findViewById(R.id.myView1)).Predict_identifier('K');
        assertEquals("K", ((TextView) app.findViewById(R.id.direct_to_button)).getText().toString());
    }
}
