/*
 * Holds one decoded AHRS reading as public fields: attitude, air data, temperatures, voltages,
 * altitude and four packed flag words. The bit constants and boolean accessors test single bits of
 * source, hrpd_flags, lrpd_flags and yaw_status_flags, so callers never mask the raw ints
 * themselves. AHRSCompositeReceiver is the callback that hands these objects on.
 */
package com.jalsadex.dulink;

public class AHRSCompositeData {
    /**
     * Packed selection word read only through dualAHRS, combined, getActualAHRS and
     * getSelectedAHRS.
     */
    int source; // bit 0: dual/single, bit 1: combined, bits 2-3: actual ahrs, bits 4-5: selected ahrs

    public int major_ver;
    public int minor_ver;
    public float pitch; // nose up -90<->90
    public float roll; // tilt right (rads) -pi<->pi
    public float yaw; // hdg (rads) 0-2pi
    public float yaw_rate; // (rads/sec)
    public float accel_roll; // tilt right (rads) -pi<->pi
    public float unfiltered_pitch; // degrees
    public float unfiltered_roll; // degrees
    public int hrpd_flags;
    public int lrpd_flags;
    public float normal_accel;
    public float airspeed;
    public float airspeed_rate;
    public float TAS;
    public float AOA;
    public float flight_dir_roll;
    public float flight_dir_pitch;
    public byte extended_flags;
    /**
     * Three voltage readings, held as raw ints.
     */
    public int[] volts = new int[3];
    public int internal_temp;
    public int outside_air_temp;
    public int pressure_altitude;
    public int unfiltered_pressure_altitude;
    public int altitude_rate;
    public byte yaw_status_flags;
    public float unfiltered_yaw;

    // For source
    static final int SOURCE_DUAL = (1<<0);
    static final int SOURCE_COMBINED = (1<<1);

    public boolean dualAHRS() { return ((source & SOURCE_DUAL) != 0); }
    public boolean combined() { return ((source & SOURCE_COMBINED) != 0); }
    public int getActualAHRS() { return ((source >> 2) & 1); }
    /**
     * Takes bits 4-5 as a number from 0 to 3; for example source 0x25 gives (0x25 >> 4) & 3 = 2.
     */
    public int getSelectedAHRS() { return ((source >> 4) & 3); }

    // for hrpd_flags
    public static final int HRPD_ALIGN = (1<<0);
    public static final int HRPD_ALIGN_AIR = (1<<1);
    public static final int HRPD_MAINT = (1<<2);
    public static final int HRPD_FACTORY_CAL = (1<<3);
    public static final int HRPD_AVG_GYRO_BIAS = (1<<4);
    public static final int HRPD_MAG_CAL = (1<<5);
    public static final int HRPD_ATTITUDE_VALID = (1<<6);
    public static final int HRPD_ALTITUDE_VALID = (1<<7);

    /**
     * True when bit 6 of hrpd_flags is set, whatever the other bits hold.
     */
    public boolean validAttitude() { return ((hrpd_flags & HRPD_ATTITUDE_VALID) != 0); }

    public boolean validAltitude() { return ((hrpd_flags & HRPD_ALTITUDE_VALID) != 0); }

    // for lrpd_flags
    public static final int LRPD_VALID = (1<<0);
    public static final int LRPD_INVALID_COARSE_MAG_CAL = (1<<1);
    public static final int LRPD_INVALID_FINE_MAG_CAL = (1<<2);
    public static final int LRPD_FINE_MAG_CAL_FAILED = (1<<3);
    public static final int LRPD_FINE_MAG_FAILED = (1<<4);
    public static final int LRPD_BIT_VOLTAGE_FAILED = (1<<5);
    public static final int LRPD_PITCH_GYRO_OVER = (1<<6);
    public static final int LRPD_ROLL_GYRO_OVER = (1<<7);
    public static final int LRPD_YAW_GYRO_OVER = (1<<8);
    public static final int LRPD_MOVED_DURING_ALIGN = (1<<9);
    public static final int LRPD_MAG_X_FAILED = (1<<10);
    public static final int LRPD_MAG_Y_FAILED = (1<<11);
    public static final int LRPD_MAG_Z_FAILED = (1<<12);
    public static final int LRPD_GYRO_X_FAILED = (1<<13);
    public static final int LRPD_GYRO_Y_FAILED = (1<<14);
    public static final int LRPD_GYRO_Z_FAILED = (1<<15);
    public static final int LRPD_ACCEL_X_FAILED = (1<<16);
    public static final int LRPD_ACCEL_Y_FAILED = (1<<17);
    public static final int LRPD_ACCEL_Z_FAILED = (1<<18);
    public static final int LRPD_ALT_SENSOR_FAILED = (1<<19);
    public static final int LRPD_AIRSPEED_VALID = (1<<20);
    public static final int LRPD_INT_TEMP_SENSOR_FAILED = (1<<21);

    public boolean lrpdValid() { return ((lrpd_flags & LRPD_VALID) != 0); }

    /**
     * Both bits must be set, so an airspeed bit without LRPD_VALID reads as invalid; for example
     * lrpd_flags 0x100000 gives false and 0x100001 gives true.
     */
    public boolean validAirspeed() { return ((lrpd_flags & (LRPD_AIRSPEED_VALID | LRPD_VALID)) == (LRPD_AIRSPEED_VALID | LRPD_VALID)); }

    // For extended_flags
    public static final int EXT_FLAG_AOA_VALID = (1 << 0);
    public static final int EXT_FLAG_AOA_MEASURED = (1 << 1);
    public static final int EXT_FLAG_AOA_FLT_DIR_ROLL = (1 << 2); // Flight director has data
    public static final int EXT_FLAG_AOA_FLT_DIR_PITCH = (1 << 3); // Flight director has data

    // For yaw_status_flags
    public static final int YAW_STATUS_MAG_HDG_VALID = (1 << 0);
    public static final int YAW_STATUS_TRACK_VALID = (1 << 1);
    public static final int YAW_STATUS_EXT_MAGNETOMETER_VALID = (1 << 2);
    public static final int YAW_STATUS_INT_MAGNETOMETER_VALID = (1 << 3);
    public static final int YAW_STATUS_AXIS_STABLE = (1 << 4);
    public static final int YAW_STATUS_DATA_VALID = (1 << 7);

    public boolean yawStatus() { return ((yaw_status_flags & YAW_STATUS_MAG_HDG_VALID) != 0); }

    public boolean validMagHeading() { return ((yaw_status_flags & (YAW_STATUS_MAG_HDG_VALID)) == (YAW_STATUS_MAG_HDG_VALID)); }

    /**
     * Needs bit 7 and bit 1 together. Although the field is a signed byte, the sign extension only
     * adds bits above the mask, so 0x82 still gives true and 0x02 gives false.
     */
    public boolean validTrack() { return ((yaw_status_flags & (YAW_STATUS_DATA_VALID | YAW_STATUS_TRACK_VALID)) == (YAW_STATUS_DATA_VALID | YAW_STATUS_TRACK_VALID)); }
 }
