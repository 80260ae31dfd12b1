package com.jalsadex.dulink;

public class RadioCompositeData {
    /**
     * Bits 0 to 3: COM1, COM2, NAV1, NAV2 valid.
     */
    public byte flags;
    /**
     * Update counters are unsigned 32-bit, so they are held in longs.
     */
    public long com1_freq_updates;
    public long com2_freq_updates;
    public long com1_vol_updates;
    public long com2_vol_updates;
    public long nav1_freq_updates;
    public long nav2_freq_updates;
    public int com1_active; // kHz
    public int com1_standby;
    public int com2_active;
    public int com2_standby;
    public int nav1_active;
    public int nav1_standby;
    public int nav2_active;
    public int nav2_standby;
    public byte com1_function;
    public byte com2_function;
    public int com1_vol;
    public int com1_vol_max;
    public int com1_squelch;
    public int com1_squelch_max;
    public int com2_vol;
    public int com2_vol_max;
    public int com2_squelch;
    public int com2_squelch_max;

    /**
     * Used by the radio tuning page for one radio's record, indexed by radio_type.
     */
    public boolean valid_serial_comm;
    public boolean data_updating;
    public int radio_type;
    public int active_frequency;
    public int standby_frequency;
}
