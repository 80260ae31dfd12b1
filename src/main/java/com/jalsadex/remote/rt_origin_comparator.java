/*
 * Sorts radio tuning records by ascending get_sort_order value, so the lowest comes first and
 * equal values tie.
 */
package com.jalsadex.remote;

import java.util.Comparator;

public class rt_origin_comparator implements Comparator<RadioTuningRecord> {

    public int compare(RadioTuningRecord a, RadioTuningRecord b) {
//Compare function for the frequency list
        if (a.get_sort_order() < b.get_sort_order()) {
            return -1;
        } else if (a.get_sort_order() > b.get_sort_order()) {
            return 1;
        } else {
            return 0;
        }
    }
}
