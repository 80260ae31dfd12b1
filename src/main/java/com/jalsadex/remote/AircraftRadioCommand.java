package com.jalsadex.remote;

import com.jalsadex.dulink.GRTLink;

/**
 * Sends the user's radio commands for the selected radio (JalsaDex.rt_selected_radio: 0 COM1,
 * 1 COM2, 2 NAV1, 3 NAV2) to the display over the link, in kHz. COM radios are addressed as 0
 * and 1, NAV radios as 0 and 1. The link sets active and standby together, so the other frequency
 * is taken from JalsaDex.aircraft_radio, which is kept in step here because the radio screen
 * reloads from it. Without a link the commands only update that state.
 */
public class AircraftRadioCommand
{
    /**
     * Bit of the COM function byte that turns on monitoring of the standby frequency.
     */
    static final byte COM_FUNCTION_MONITOR = 1;

    public void setActiveFrequency(RadioTuningRecord record)
    {
        JalsaDex.aircraft_radio[JalsaDex.rt_selected_radio][0] = record.make_copy();
        sendFrequencies();
    }

    public void setStandbyFrequency(RadioTuningRecord record)
    {
        JalsaDex.aircraft_radio[JalsaDex.rt_selected_radio][1] = record.make_copy();
        sendFrequencies();
    }

    public void setMonitorOn(boolean monitor)
    {
        JalsaDex.aircraft_radio_monitor[JalsaDex.rt_selected_radio] = monitor;
        sendFrequencies();
    }

    /**
     * Volume in radio units, 0 to JalsaDex.rt_maxVolume. Only COM radios have one.
     */
    public void setVolumeLevel(int volume)
    {
        int radio = JalsaDex.rt_selected_radio;
        GRTLink link = GRTLink.getInstance();
        if (radio < 2 && link != null) {
            link.setCOMVolume(radio, volume);
        }
    }

    /**
     * Squelch on holds the squelch open (the link's test flag); the level stays as it was.
     */
    public void setSquelchOn(boolean squelch_on)
    {
        int radio = JalsaDex.rt_selected_radio;
        sendSquelch(radio, JalsaDex.rt_squelch_level[radio], squelch_on);
    }

    /**
     * Squelch level in percent, 0 to 100, sent in radio units (0 to JalsaDex.rt_maxSquelch).
     */
    public void setSquelchLevel(int percent)
    {
        int radio = JalsaDex.rt_selected_radio;
        sendSquelch(radio, percent * JalsaDex.rt_maxSquelch[radio] / 100, JalsaDex.rt_squelch[radio]);
    }

    private void sendSquelch(int radio, int level, boolean open)
    {
        GRTLink link = GRTLink.getInstance();
        if (radio < 2 && link != null) {
            link.setCOMSquelch(radio, level, open);
        }
    }

    private void sendFrequencies()
    {
        int radio = JalsaDex.rt_selected_radio;
        // holds incoming state off the radio screen while the display takes the new tuning
        JalsaDex.rt_radio_tuned_time = System.currentTimeMillis();
        GRTLink link = GRTLink.getInstance();
        if (link == null) {
            return;
        }
        int active = Math.round(JalsaDex.aircraft_radio[radio][0].get_frequency() * 1000.0f);
        int standby = Math.round(JalsaDex.aircraft_radio[radio][1].get_frequency() * 1000.0f);
        if (radio < 2) {
            link.setCOMFrequencies(radio, active, standby, JalsaDex.aircraft_radio_monitor[radio] ? COM_FUNCTION_MONITOR : 0);
        } else {
            link.setNAVFrequencies(radio - 2, active, standby);
        }
    }
}
