package com.jalsadex.dulink;

public class NAVCompositeData {
    /**
     * Byte 0 of the record. A fresh object has no bit set, so no approach data shows before the
     * first record; all bits set shows everything.
     */
    public int flags;
    public float xte; // nm
    public float cdi_scale; // nm
    public float selected_course; // rads
    public float gps_range; // nm
    public float gps_bearing; // rads
    public float gps_course_true; // rads
    public float app_course_true; // rads
    public float app_glide_slope_angle; // degrees
    public float app_xte; // nm
    public int app_vd;
    public byte gsl_type; // low 2 bits of gsl_flags
    public byte gsl_flags;
    public int localizer;
    public int glideslope;
    public byte gsl_nav_mode;

    // For flags
    static final int FLAG_SAP_XTE_VALID = (1<<0);
    static final int FLAG_SAP_LATERAL_CAPTURED = (1<<1);
    static final int FLAG_SAP_VERTICAL_CAPTURED = (1<<2);
    static final int FLAG_ACTIVE_DEVIATION_SCALES = (1<<3);

    /**
     * app_xte and app_vd hold a selected approach's deviations.
     */
    public boolean valid_SAP_xte() { return ((flags & FLAG_SAP_XTE_VALID) != 0); }

    public boolean sap_lateral_captured() { return ((flags & FLAG_SAP_LATERAL_CAPTURED) != 0); }

    public boolean sap_vertical_captured() { return ((flags & FLAG_SAP_VERTICAL_CAPTURED) != 0); }

    /**
     * The deviation scales are shown even without valid approach deviations.
     */
    public boolean active_deviation_scales() { return ((flags & FLAG_ACTIVE_DEVIATION_SCALES) != 0); }
}
