package com.jalsadex.remote;

import java.util.ArrayList;

/**
 * Helpers over a flight plan. Only waypoints whose type is below WptDetails.LAST_LATERAL_TYPE
 * count; markers such as the end of route are skipped.
 */
public class FltPlanCalc
{
    private static boolean isLateral(WptDetails w)
    {
        return w.getType() < WptDetails.LAST_LATERAL_TYPE;
    }

    /**
     * Index of the first lateral waypoint, or 0 when there is none.
     */
    public static int GetFirstWpt(ArrayList<WptDetails> wpt_list)
    {
        short index=GetNextWpt(wpt_list, (short) -1);
        return index < 0 ? 0 : index;
    }

    /**
     * Index of the last lateral waypoint, or 0 when there is none.
     */
    public static int GetLastWpt(ArrayList<WptDetails> wpt_list)
    {
        short index=GetPrevWpt(wpt_list, (short) wpt_list.size());
        return index < 0 ? 0 : index;
    }

    /**
     * Index of the nearest lateral waypoint after index, or -1 when there is none.
     */
    public static short GetNextWpt(ArrayList<WptDetails> wpt_list, short index)
    {
        for(int i=index+1;i<wpt_list.size();i++) {
            if(isLateral(wpt_list.get(i))) {
                return (short) i;
            }
        }
        return -1;
    }

    /**
     * Index of the nearest lateral waypoint before index, or -1 when there is none.
     */
    public static short GetPrevWpt(ArrayList<WptDetails> wpt_list, short index)
    {
        for(int i=Math.min(index, wpt_list.size())-1;i>=0;i--) {
            if(isLateral(wpt_list.get(i))) {
                return (short) i;
            }
        }
        return -1;
    }

    /**
     * Name of the plan: the first and last lateral identifiers joined by "-", for example
     * "KGRR-KORD"; a single identifier when they are the same waypoint; "" for an empty plan.
     */
    public static String GetName(ArrayList<WptDetails> wpt_list)
    {
        short first=GetNextWpt(wpt_list, (short) -1);
        short last=GetPrevWpt(wpt_list, (short) wpt_list.size());
        if(first < 0) {
            return "";
        }
        if(first == last) {
            return wpt_list.get(first).getId();
        }
        return wpt_list.get(first).getId() + "-" + wpt_list.get(last).getId();
    }

    /**
     * Total length in feet of the legs between consecutive lateral waypoints.
     */
    public static double GetLength(ArrayList<WptDetails> wpt_list)
    {
        double length=0;
        WptDetails from=null;
        for(WptDetails w : wpt_list) {
            if(isLateral(w)) {
                if(from != null) {
                    length+=JalsaDex.distance(from.getLat(), from.getLon(), w.getLat(), w.getLon());
                }
                from=w;
            }
        }
        return length;
    }

}
