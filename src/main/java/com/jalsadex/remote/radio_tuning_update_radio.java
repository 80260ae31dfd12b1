/*
 * Shows a screen with JalsaDex's active and standby frequencies, each formatted with the
 * DecimalFormat pattern 000.000.
 */
package com.jalsadex.remote;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.text.DecimalFormat;

public class radio_tuning_update_radio extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_tuning_list_main);
        TextView active_frequency = (TextView) findViewById(R.id.rt_frequency1);
        TextView standby_frequency = (TextView) findViewById(R.id.rt_frequency2);
        // Both display records must be set before this activity starts. For example, 121.5 shows
        // as 121.500 and 9.1 as 009.100.
        active_frequency.setText((new DecimalFormat("000.000")).format(JalsaDex.rt_android_active_tuned_display.get_frequency()));
        standby_frequency.setText((new DecimalFormat("000.000")).format(JalsaDex.rt_android_standby_tuned_display.get_frequency()));
    }

}
