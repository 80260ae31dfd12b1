/*
 * Sorts tuning records nearest first by their distance from the static JalsaDex GPS position,
 * which is read again on every compare.
 */
package com.jalsadex.remote;

import java.util.Comparator;

public class RT_distance_comparator implements Comparator<RadioTuningRecord> {
	@Override
	public int compare(RadioTuningRecord rt1, RadioTuningRecord rt2) {
		float d1 = JalsaDex.distance(rt1.getLat(), rt1.getLon(), JalsaDex.GPS_position_lat, JalsaDex.GPS_position_lon);
		float d2 = JalsaDex.distance(rt2.getLat(), rt2.getLon(), JalsaDex.GPS_position_lat, JalsaDex.GPS_position_lon);
		// Equal distances return 0, so ties keep no set order.
		if (d1 < d2)
			return -1;
		else if (d1 > d2)
			return 1;
		else 
			return 0;
	}
}
