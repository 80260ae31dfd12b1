package com.jalsadex.dulink;

public class ProductData {
    public byte product_code;
    public int serial_number;
    public int version;
    /**
     * Patch and date are null when the record carries none.
     */
    public String version_patch;
    public String version_date;
    public int options; // bit 0x400: HUD licensed
    public int hud_trial_time_remaining; // tenths of an hour
}
