package com.jalsadex.dulink;

public class StateData {
    /**
     * Standard pressure until the first state record, so altitudes corrected by baroset read
     * unchanged.
     */
    public float baroset = 29.92f; // inHg
    public float selected_heading; // rads
    public int selected_altitude; // feet
    /**
     * 0-255; records without a dimmer byte give 255.
     */
    public int efisDimmer = 255;
}
