/*
 * Holds the autopilot lateral mode in a static field, so all instances share one value.
 */
package com.jalsadex.dulink;

public class APCompositeData {
    static int lateral_mode;

    public static void setLateral_mode(int lateral_mode) {
        APCompositeData.lateral_mode = lateral_mode;
    }

    public static int getLateral_mode(){
        return lateral_mode;
    }
}
