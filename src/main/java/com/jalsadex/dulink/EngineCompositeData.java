/*
 * Holds fuel flow and fuel quantities, with bit constants for the flags field named for validity
 * and for the left, center and right tanks.
 */
package com.jalsadex.dulink;

public class EngineCompositeData {
    public int flags;
    public float fuel_flow;
    public float fuel_remaining;
    public float fuel_left;
    public float fuel_right;
    public float fuel_center;

    public static final int FLAG_VALID = (1<<0);
    public static final int FLAG_FUEL_LEFT = (1<<1);
    public static final int FLAG_FUEL_CENTER = (1<<2);
    public static final int FLAG_FUEL_RIGHT = (1<<3);
}
