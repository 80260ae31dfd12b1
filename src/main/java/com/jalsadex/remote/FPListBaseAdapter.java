/*
 * Binds a list of saved flight plan entries to rows of the fp_details_view layout, reusing
 * inflated rows through a ViewHolder stored as each row's tag. The adapter holds the caller's list
 * object itself, so changes made to that list show up in getCount and getView; the list view
 * learns of them only once the adapter is notified of the change.
 */
package com.jalsadex.remote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;


/**
 * List adapter for the stored flight plans. Each row shows the plan's name, then its comment,
 * then its length and the date it was saved. Positions are those of the caller's list.
 */
public class FPListBaseAdapter extends BaseAdapter
{
    private ArrayList<FltPlanDirectory> fp_list;

    private LayoutInflater l_Inflater;

    public FPListBaseAdapter(Context context, ArrayList<FltPlanDirectory> results) {
        fp_list = results;
        l_Inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return fp_list.size();
    }

    public Object getItem(int position) {
        return fp_list.get(position);
    }

    public long getItemId(int position) {
        // Row ids are plain positions, so an id changes whenever entries before it are added or
        // removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so the three findViewById lookups
        // run only once per inflated row.
        if (convertView == null) {
            // With a null parent, the row's root layout parameters from the XML are not applied.
            convertView = l_Inflater.inflate(R.layout.fp_details_view, null);
            holder = new ViewHolder();
            holder.txt_line1 = (TextView) convertView.findViewById(R.id.line1);
            holder.txt_line2 = (TextView) convertView.findViewById(R.id.line2);
            holder.txt_line3 = (TextView) convertView.findViewById(R.id.line3);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Line three converts the stored feet with the app's current unit factor, then appends the
        // unit name and the saved date.
        FltPlanDirectory plan = fp_list.get(position);

        holder.txt_line1.setText(plan.getId());
        holder.txt_line2.setText(plan.getComment());
        // the length is stored in feet
        holder.txt_line3.setText(new DecimalFormat("###0.0").format(plan.getLength() * JalsaDex.system_feet_to_distance_units)
                + " " + JalsaDex.system_distance_units_string + "   " + plan.getDate());

        return convertView;
    }

    static class ViewHolder {
        TextView txt_line1;
        TextView txt_line2;
        TextView txt_line3;
    }
}
