package com.jalsadex.remote;

import java.util.ArrayList;

/**
 * Takes the radio state reported by the display into JalsaDex.aircraft_radio. The incoming
 * records carry only the frequency; a record whose frequency is unchanged keeps the station
 * details it already has, and a new frequency is looked up near the aircraft as the scratchpad
 * does, keeping the station when exactly one matches.
 */
public class AircraftRadioUpdater
{
    /**
     * radio is 0 COM1, 1 COM2, 2 NAV1, 3 NAV2. The records are copied, since the caller reuses
     * them for every radio.
     */
    public void tuning(RadioTuningRecord active, RadioTuningRecord standby, int radio)
    {
        JalsaDex.aircraft_radio[radio][0] = update(JalsaDex.aircraft_radio[radio][0], active, radio);
        JalsaDex.aircraft_radio[radio][1] = update(JalsaDex.aircraft_radio[radio][1], standby, radio);
    }

    private RadioTuningRecord update(RadioTuningRecord current, RadioTuningRecord incoming, int radio)
    {
        if (current != null && Math.abs(current.get_frequency() - incoming.get_frequency()) < 0.001) {
            return current;
        }
        ArrayList<RadioTuningRecord> matches = JalsaDex.rt_search_frequencies(radio < 2 ? 0 : 3, incoming.get_frequency());
        if (matches.size() == 1) {
            return matches.get(0).make_copy();
        }
        return incoming.make_copy();
    }
}
