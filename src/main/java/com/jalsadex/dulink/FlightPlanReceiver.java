/*
 * Callback that receives a GRTLinkFlightPlan.
 */
package com.jalsadex.dulink;

public interface FlightPlanReceiver {
    void onFlightPlanReceived(GRTLinkFlightPlan flightplan);
}
