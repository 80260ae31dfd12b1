/*
 * Holds a flight plan as a waypoint array, an active index starting at -1 and a direct flag. One
 * constructor keeps mod and fills the array with blank waypoints for a given count. The other
 * wraps a supplied array as it is.
 */
package com.jalsadex.dulink;

import java.util.zip.CRC32;

public class GRTLinkFlightPlan {
    CRC32 crc;
    int mod;
    public int active; // waypoint
    public boolean direct;
    GRTLinkWaypoint[] waypoints;

    public GRTLinkFlightPlan(int mod, int waypoint_count) {
        this.mod = mod;
        waypoints = new GRTLinkWaypoint[waypoint_count];
        for(int i = 0; i < waypoint_count; ++i)
            waypoints[i] = new GRTLinkWaypoint();
        active = -1;
        direct = false;

        crc = new CRC32();
    }

    public GRTLinkFlightPlan(GRTLinkWaypoint[] list) {
        waypoints = list;
        active = -1;
        direct = false;

        crc = new CRC32();
    }

    /**
     * Returns the held array itself, so a caller's changes to it show in the plan.
     */
    public GRTLinkWaypoint[] getWaypoints() {
        return waypoints;
    }
}
