package com.jalsadex.remote;

import android.app.Activity;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VerticalSeekBar;
import com.jalsadex.dulink.BluetoothStatusReceiver;
import com.jalsadex.dulink.EngineCompositeReceiver;
import com.jalsadex.dulink.FlightPlanReceiver;
import com.jalsadex.dulink.GPSCompositeReceiver;
import com.jalsadex.dulink.NAVCOMStateReceiver;

public class JalsaDex extends Activity implements FlightPlanReceiver, GPSCompositeReceiver, NAVCOMStateReceiver, EngineCompositeReceiver, SensorEventListener, BluetoothStatusReceiver {

	public static MyView.MYVIEW_PAGES current_view;

	public static ListView frequency_list;


	public static boolean	unsaved_view=false;

	public enum RT_LIST_TYPE {RT_ROUTE_LIST, RT_RECENT_LIST, RT_SAVED_LIST, RT_WX_LIST, RT_CENTER_APP_LIST, RT_SET_FREQ};


	public static RadioTuningRecord rt_android_active_tuned_display, rt_android_standby_tuned_display;
	public String [] rt_radio_name;
	public static boolean [] rt_squelch;
	public static int [] rt_squelch_level;
	public static boolean [] rt_mute;
	public static int [] rt_mute_volume; // used for saving muted level
	public static int [] rt_volume;
	public static int [] rt_maxVolume;
	public static int [] rt_maxSquelch;
	public static int [] rt_volume_preset;
	public static AircraftRadioCommand aircraft_radio_command;

	public static short rt_selected_radio=0;
	public static long rt_volume_changed_time=0;

	public static RT_LIST_TYPE rt_list_type;



	public void rt_swap_frequencies(View v) {

		// Swap standby and active frequencies
		if (rt_android_standby_tuned_display==null)
		  return;
		
		RadioTuningRecord tmp = new RadioTuningRecord();
		// The copies keep the active and standby records from sharing one object.
		tmp = rt_android_standby_tuned_display.make_copy();
		rt_android_standby_tuned_display = rt_android_active_tuned_display.make_copy() ;
		rt_android_active_tuned_display = tmp.make_copy();


		aircraft_radio_command.setActiveFrequency(rt_android_active_tuned_display);
		aircraft_radio_command.setStandbyFrequency(rt_android_standby_tuned_display);

		radio_tuning_update_radio_display();

		// Save the new active frequency in the recent frequency list
		rt_update_recent_list(rt_android_active_tuned_display.make_copy(), rt_selected_radio);
		// Refresh only when the recent list is the one showing.
		if (rt_list_type==RT_LIST_TYPE.RT_RECENT_LIST)
			((radioTuningListAdapter)frequency_list.getAdapter()).notifyDataSetChanged();

	}


	private void autoScaleTextViewTextToHeight(TextView tv){
        String text = tv.getText().toString();
        tv.setText("188.888");
        Paint paint = tv.getPaint();
        float textWidth = paint.measureText(text);

        // Shrink the text size until the text fits within 20dp
        float desiredWidth = 20f;
        float desiredPixels = desiredWidth * getResources().getDisplayMetrics().density;

        // The loop measures the original text, captured before "188.888" is set, and shrinks the
        // size 1 px at a time until it fits. At a density of 2.0 the 20 dp limit is 40 px.
        while (textWidth > desiredPixels) {
        	float textSize = (float) tv.getTextSize() - 1;
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	textWidth = paint.measureText(text);
        }
    }



	/**
	 * Builds the audio screen for rt_selected_radio. Every per-radio array must have an entry at
	 * that index.
	 */
	public void rt_volume_control ()
	{
		setContentView(R.layout.rt_volume_control);
		current_view = MyView.MYVIEW_PAGES.MYVIEW_RADIO_VOLUME;

		// Title shows the selected radio's name
		final TextView titleTextView = (TextView) findViewById(R.id.titleText);
		titleTextView.setText(rt_radio_name[rt_selected_radio]+" Audio");
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(35));

		final ImageButton preset_button = (ImageButton) findViewById(R.id.imageButton2);

		preset_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					rt_volume_changed_time = System.currentTimeMillis();
					rt_volume[rt_selected_radio] = rt_volume_preset[rt_selected_radio];
					rt_mute[rt_selected_radio] = false;
					aircraft_radio_command.setVolumeLevel(rt_volume[rt_selected_radio]);
					// The whole layout is rebuilt so that the button images and sliders reflect
					// the new state.
					rt_volume_control();
				}
		});




		preset_button.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v)
            {
            	// A long press stores the current volume as this radio's preset. A short press
            	// restores it.
            	rt_volume_preset[rt_selected_radio] = rt_volume[rt_selected_radio];
				rt_volume_control();
                return true;
            }
        });

		final ImageButton squelch_button = (ImageButton) findViewById(R.id.imageButton3);
		if (rt_maxSquelch[rt_selected_radio]>0)
		{
			if (rt_squelch[rt_selected_radio])
			{
				squelch_button.setImageResource(R.drawable.rt_squelch_on);
			}
			else
			{
				squelch_button.setImageResource(R.drawable.rt_squelch_off);
			}
		}
		else  // Hide the squelch button if squelch not supported
		{
			squelch_button.setVisibility(View.INVISIBLE);
		}

		squelch_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rt_squelch[rt_selected_radio] = !rt_squelch[rt_selected_radio];
					aircraft_radio_command.setSquelchOn(rt_squelch[rt_selected_radio]);
					rt_volume_control();

				}
		});


		final ImageButton mute_button = (ImageButton) findViewById(R.id.imageButton1);
		if (rt_mute[rt_selected_radio])
		{
			mute_button.setImageResource(R.drawable.rt_mute_on);
		}
		else
		{
			mute_button.setImageResource(R.drawable.rt_mute_off);
		}
		mute_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rt_mute[rt_selected_radio] = !rt_mute[rt_selected_radio];
					if (rt_mute[rt_selected_radio])
					{
						// The current level is saved before zeroing so that unmuting can restore
						// it.
						rt_mute_volume[rt_selected_radio] = rt_volume[rt_selected_radio];
						rt_volume[rt_selected_radio] = 0;
					}
					else
					{
						rt_volume[rt_selected_radio] = rt_mute_volume[rt_selected_radio];
					}
					aircraft_radio_command.setVolumeLevel(rt_volume[rt_selected_radio]);
					rt_volume_control();
				}
		});

		ImageButton btn = (ImageButton) findViewById(R.id.imageButton4);

		btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Mark the view as unsaved before returning to the tuning screen.
					unsaved_view = true;
					JalsaDex.this.radio_tuning(v);

				}

			});


		final VerticalSeekBar left_slider_input = (VerticalSeekBar) findViewById(R.id.leftSeekBar);

		// Set left slider
		if (rt_maxSquelch[rt_selected_radio]==0) {
			left_slider_input.setVisibility(View.GONE);
		}
		else {
			// Squelch level
			if (rt_squelch[rt_selected_radio]) {
				left_slider_input.setProgress(0);
			}
			else
			{
				// This branch runs only when rt_maxSquelch is nonzero, so the division is guarded.
				left_slider_input.setProgress(rt_squelch_level[rt_selected_radio]*100/rt_maxSquelch[rt_selected_radio]);
			}
			left_slider_input.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					int new_progress = progress;

			        if (fromUser) {
						if (rt_maxSquelch[rt_selected_radio] > 0) {
							// This snaps the slider to whole radio steps. With max 10, progress 57
							// gives level 5 and redraws at 50.
							new_progress = (progress*rt_maxSquelch[rt_selected_radio]/100)*100/rt_maxSquelch[rt_selected_radio];
							// setProgress re-enters this callback with fromUser false, so the
							// snapping runs only once per user move.
							left_slider_input.setProgress(new_progress);
						}
			        }
			        
			        rt_squelch_level[rt_selected_radio] = new_progress*rt_maxSquelch[rt_selected_radio]/100;
					if (rt_squelch[rt_selected_radio])
					{
						rt_squelch[rt_selected_radio] = false;
						squelch_button.setImageResource(R.drawable.rt_squelch_off);
					}
					rt_volume_changed_time = System.currentTimeMillis();
					// Squelch is sent as the snapped 0–100 percentage, while rt_squelch_level
					// keeps the radio-scale value.
					aircraft_radio_command.setSquelchLevel(new_progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}


	    // Set right slider
		final VerticalSeekBar slider_input = (VerticalSeekBar) findViewById(R.id.volumeSlide);
		// rt_maxVolume for the selected radio must be nonzero, or this division throws.
		slider_input.setProgress(rt_volume[rt_selected_radio]*100/rt_maxVolume[rt_selected_radio]);
		slider_input.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int new_progress = progress;

		        if (fromUser) {
					if (rt_maxVolume[rt_selected_radio] > 0) {
						new_progress = (progress*rt_maxVolume[rt_selected_radio]/100)*100/rt_maxVolume[rt_selected_radio];
						slider_input.setProgress(new_progress);
					}
		        }

				// Volume is stored and sent in radio units (0..rt_maxVolume), not as a percentage.
				rt_volume[rt_selected_radio] = new_progress*rt_maxVolume[rt_selected_radio]/100;
				// Any volume change cancels mute, and the button image is updated in place without
				// rebuilding the screen.
				if (rt_mute[rt_selected_radio])
				{
					rt_mute[rt_selected_radio] = false;
					mute_button.setImageResource(R.drawable.rt_mute_off);
				}
				rt_volume_changed_time = System.currentTimeMillis();
				aircraft_radio_command.setVolumeLevel(rt_volume[rt_selected_radio]);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		final TextView leftTextView = (TextView) findViewById(R.id.leftSlideText);
		if (rt_maxSquelch[rt_selected_radio]!=0) {
			leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(35));
		}
	    else {
	    	leftTextView.setVisibility(View.GONE);
	    }
		final TextView rightTextView = (TextView) findViewById(R.id.rightSlideText);
		rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_font(35));

	} // end rt_volume_control

	
}
