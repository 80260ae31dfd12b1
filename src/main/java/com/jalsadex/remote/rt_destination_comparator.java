/*
 * Sorts radio tuning records by descending sort order, after first mapping orders 10 to 19 onto
 * 100 down to 91.
 */
package com.jalsadex.remote;

import java.util.Comparator;

public class rt_destination_comparator implements Comparator<RadioTuningRecord> {

    public int compare(RadioTuningRecord a, RadioTuningRecord b) {
        int a_sort_order;
        int b_sort_order;
        a_sort_order= a.get_sort_order();
        b_sort_order= b.get_sort_order();
        // For example, orders 10, 19 and 95 become 100, 91 and 95, so they sort as 10, 95, 19. An
        // order of 19 and a native 91 compare equal.
        if(a_sort_order > 9 && a_sort_order < 20) a_sort_order = 110 - a_sort_order; //convert 19 to 91, 18 to 92, ... 10 to 100
        if(b_sort_order > 9 && b_sort_order < 20) b_sort_order = 110 - b_sort_order; //convert 19 to 91, 18 to 92, ... 10 to 100
        if (a_sort_order < b_sort_order) {
            return 1;
        } else if (a_sort_order > b_sort_order) {
            return -1;
        } else {
            return 0;
        }
    }
}
