package com.jalsadex.remote;

import java.util.Comparator;

public class distance_comparator implements Comparator<WptDetails> {

    @Override
    /*
    Compare function to allow sorting a list by nearest distance to JalsaDex.best_match_lat / lon
     */
    public int compare(WptDetails o1, WptDetails o2) {
        // Distances are computed again on every comparison. The reference point is read from
        // static fields each time, so it must not change during a sort.
        float dist1 = JalsaDex.distance(o1.getLat(),o1.getLon(),JalsaDex.best_match_lat,JalsaDex.best_match_lon);
        float dist2 = JalsaDex.distance(o2.getLat(),o2.getLon(),JalsaDex.best_match_lat,JalsaDex.best_match_lon);
        if(dist1 < dist2){
            return -1;
        }
        else if(dist1 > dist2){
            return  1;
        }
        return  0;
    }
}
