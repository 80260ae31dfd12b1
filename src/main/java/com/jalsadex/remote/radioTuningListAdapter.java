/*
 * Supplies rows for an Android list of radio tuning records. For each position, getView builds a
 * row with the frequency text, an optional bearing arrow, the name and description, a GPS distance
 * line, and two buttons. Pressing the tune button copies the record into JalsaDex's standby
 * display, sends it as the standby frequency of the selected radio and refreshes the radio
 * display. Pressing the selection button flips the record's use flag. Both handlers then ask the
 * adapter held by JalsaDex.frequency_list to redraw, so the rows pick up the changed flags.
 */
package com.jalsadex.remote;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Row text is built from JalsaDex.rt_frequency_list, while the use flags and click actions use
 * tune_list. Both are indexed by the same position, so they must hold the same records in the same
 * order.
 */
public class radioTuningListAdapter extends BaseAdapter {

    private JalsaDex activity;
    private LayoutInflater l_Inflater;
    /**
     * The list is static, so every instance shares it, and building a new adapter replaces it for
     * any older adapter too.
     */
    private static ArrayList<RadioTuningRecord> tune_list;

    private Integer[] imgid = new Integer[300];

    public radioTuningListAdapter(JalsaDex context, ArrayList<RadioTuningRecord> results) {

        imgid[0] = R.drawable.icon_blank;       //generic icon
        imgid[1] = R.drawable.icon_airport_simple;
        imgid[2] = R.drawable.icon_navaid_simple;
        imgid[3] = R.drawable.icon_fix_simple;
        imgid[4] = R.drawable.key_e;
        imgid[5] = R.drawable.key_f;
        imgid[200] = R.drawable.icon_stop_simple;

        tune_list = results;
        l_Inflater = LayoutInflater.from(context);
        activity = context;

    }
    @Override
    public int getCount() {

        return tune_list.size();

    }
    @Override
    public Object getItem(int position) {
        return tune_list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A new row is inflated only when there is no view to recycle. A recycled view already
        // carries its ViewHolder as its tag.
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.radio_tuning_details_view, null);
            holder = new ViewHolder();
            holder.txt_line1 = convertView.findViewById(R.id.rt_text_line1);
            holder.tune_status_button_image = convertView.findViewById(R.id.rt_tune_status);
            holder.selected_status_button_image = convertView.findViewById(R.id.rt_selected_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If GPS / location is available then compute distance and bearing to the radio tuning waypoint
        float distance_to_wpt = 0.0f;
        float bearing_to_wpt = 0.0f;
        float abs_bearing_to_wpt = 0.0f;
        // Without a valid GPS fix these three values stay 0. The arrow and distance text below are
        // then skipped, so those zeros never show.
        if(JalsaDex.GPS_position_valid) {
            // The distance result is multiplied by system_feet_to_distance_units, which puts it in
            // the units named by system_distance_units_string.
            distance_to_wpt = ( JalsaDex.distance(JalsaDex.GPS_position_lat,
                    JalsaDex.GPS_position_lon, JalsaDex.rt_frequency_list.get(position).getLat(),
                    JalsaDex.rt_frequency_list.get(position).getLon())) * JalsaDex.system_feet_to_distance_units;

            bearing_to_wpt = JalsaDex.relative_bearing(JalsaDex.GPS_position_lat,
                    JalsaDex.GPS_position_lon, JalsaDex.rt_frequency_list.get(position).getLat(),
                    JalsaDex.rt_frequency_list.get(position).getLon());
            abs_bearing_to_wpt = JalsaDex.MagneticBearing(JalsaDex.GPS_position_lat,
                    JalsaDex.GPS_position_lon, JalsaDex.rt_frequency_list.get(position).getLat(),
                    JalsaDex.rt_frequency_list.get(position).getLon());
        }

        // Initialize the text view with all frequencies
        SpannableStringBuilder sb = JalsaDex.radio_tuning_format_frequency(JalsaDex.rt_frequency_list.get(position),false,false);
        if(JalsaDex.GPS_position_valid && JalsaDex.rt_frequency_list.get(position).getId() != null &&
                JalsaDex.rt_frequency_list.get(position).getId().length() > 0) {
            sb.append("  " + JalsaDex.bearing_to_arrow(bearing_to_wpt));
        }

        String wpt_description = JalsaDex.rt_frequency_list.get(position).getName();
        // This starts as an empty string rather than null, so the length test further down decides
        // whether any location text is added.
        String wpt_location = new String();
        if(wpt_description != null){
            wpt_location = "\n" + wpt_description + " - " + JalsaDex.rt_frequency_list.get(position).get_description();

        }
        if(JalsaDex.GPS_position_valid) {
            // A latitude and longitude that are both 0 count as no position, and the distance line
            // is left out.
            if (JalsaDex.rt_frequency_list.get(position).getLat() != 0 || JalsaDex.rt_frequency_list.get(position).getLon() != 0) {
                wpt_location += "\nDistance:  " + new DecimalFormat("0").format(distance_to_wpt) + " " + JalsaDex.system_distance_units_string + " " + JalsaDex.bearing_to_direction(abs_bearing_to_wpt);
            }
        }
        if (wpt_location != null && wpt_location.length() > 0) {
            SpannableStringBuilder ssb2 = new SpannableStringBuilder(wpt_location);
            // All the location lines get the size from scale_font(18), white colour and normal
            // style. The frequency part keeps its own formatting.
            int fontSizeA = (int) JalsaDex.scale_font(18);
            ssb2.setSpan(new AbsoluteSizeSpan(fontSizeA), 0, wpt_location.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb2.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, wpt_location.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ssb2.setSpan(new StyleSpan(Typeface.NORMAL), 0, wpt_location.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb.append(ssb2);
        }
        holder.txt_line1.setText(sb);

        // Icon of the tune status button
        holder.tune_status_button_image.setImageResource(R.drawable.icon_rt_standby2);
        // Icon to indicate if this frequency is selected to be included in the flight view of active frequencies
        if(JalsaDex.ANDROID_TABLET) {
            if (tune_list.get(position).get_use()) {
                holder.selected_status_button_image.setImageResource(R.drawable.icon_rt_use);
            } else {
                holder.selected_status_button_image.setImageResource(R.drawable.icon_blank);
            }
        } else{
            // INVISIBLE hides the button but keeps its space in the layout, so the row layout
            // matches the tablet one.
            holder.selected_status_button_image.setVisibility(View.INVISIBLE);
        }

        // Clicking the tune status button makes this record the standby frequency of the selected radio
        holder.tune_status_button_image.setOnClickListener(new View.OnClickListener(){
        @Override
            public void onClick(View view) {


                    // The handler uses the position captured when this row was last bound. getView
                    // sets a new listener each time, so a recycled row never acts on its old
                    // position.
                    JalsaDex.rt_android_standby_tuned_display = tune_list.get(position).make_copy();
                    tune_list.get(position).set_use(true);
                    // Records this row's position for the currently selected radio, narrowed to
                    // short to fit rt_list_position.
                    JalsaDex.rt_list_position[JalsaDex.rt_selected_radio] = (short)position;
                    // The command is sent with the same object that was just stored as the standby
                    // display.
                    JalsaDex.aircraft_radio_command.setStandbyFrequency(JalsaDex.rt_android_standby_tuned_display);
                    activity.radio_tuning_update_radio_display();

                    // The redraw goes through the adapter of frequency_list rather than this one,
                    // so it reaches whichever adapter that list currently shows.
                    radioTuningListAdapter adapter = (radioTuningListAdapter) JalsaDex.frequency_list.getAdapter();
                    adapter.notifyDataSetChanged();

                }
            });

        // If you click on the selection / 'use' check box of the center frequency record, then change the use to the opposite value.
        holder.selected_status_button_image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                if(tune_list.get(position).get_use()){
                    tune_list.get(position).set_use(false);
                }
                else{
                    tune_list.get(position).set_use(true);
                }
                // The icon is set right away, so the pressed row updates even before the list
                // redraw below.
                if(tune_list.get(position).get_use()){
                    holder.selected_status_button_image.setImageResource(R.drawable.icon_rt_use);
                } else {
                    holder.selected_status_button_image.setImageResource(R.drawable.icon_blank);
                }
                radioTuningListAdapter adapter = (radioTuningListAdapter) JalsaDex.frequency_list.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });
        return convertView;
    }
    // References to text holder class
    static class ViewHolder {
        /**
         * Caches the row's views so that recycled rows skip the findViewById lookups.
         */
        TextView txt_line1;
        TextView txt_line2;
        TextView txt_line3;
        ImageButton tune_status_button_image;
        ImageView selected_status_button_image;
    }
}
