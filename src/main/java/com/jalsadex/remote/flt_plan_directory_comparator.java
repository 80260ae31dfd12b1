package com.jalsadex.remote;

import java.util.Comparator;

/**
 * Class to sort the flight plan directory list by distance of each origin from a reference position
 */

public class flt_plan_directory_comparator implements Comparator<FltPlanDirectory> {
    /**
     * Reference point for the sort. It stays at 0,0 until setRefPosition is called.
     */
    float latitude,longitude;
    @Override
    public int compare(FltPlanDirectory o1, FltPlanDirectory o2) {
        float dist1Calc = JalsaDex.distance(o1.getOrigLat(),o1.getOrigLon(),latitude,longitude);
        float dist2Calc = JalsaDex.distance(o2.getOrigLat(),o2.getOrigLon(),latitude,longitude);

        if (dist1Calc < dist2Calc) {
            return -1;
        }
        else if(dist1Calc > dist2Calc){
            return 1;
        }
        return 0;
    }
    /**
     * Call before sorting. The list is then ordered by ascending distance, with the nearest origin
     * first.
     */
    void setRefPosition(float lat,float lon){
        latitude = lat;
        longitude = lon;
    }
}
