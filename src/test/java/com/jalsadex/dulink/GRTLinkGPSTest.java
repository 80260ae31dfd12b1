package com.jalsadex.dulink;

import static org.junit.Assert.assertEquals;

import com.jalsadex.remote.JalsaDex;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// GRTLink converts GPS altitude with JalsaDex.METERS_TO_FEET, which loads the app's activity class.
@RunWith(RobolectricTestRunner.class)
public class GRTLinkGPSTest {
    /**
     * The GPS record the link hands on from a packet whose record, counted from its flags byte,
     * has the given length. Flags, position, speed, track, magnetic variation and wind take 19
     * bytes; the altitude block follows: 1234.5 m MSL in three bytes, then a -20.0 m geoid offset
     * in two. The packet's buffer holds the whole block, whatever the length.
     */
    static GPSCompositeData received(int record_length) {
        byte[] packet = new byte[GRTLinkFrameDecoder.max_packet_len];
        packet[1] = GRTLink.PACKET_SENSOR_DATA;
        packet[2] = GRTLink.SENSOR_GPS_COMPOSITE;
        packet[3] = GRTLink.GPS_COMPOSITE_VALID | GRTLink.GPS_ALT_VALID;
        int msl = 12345, geoid = -200;
        byte[] altitude = {(byte) msl, (byte) (msl >> 8), (byte) (msl >> 16), (byte) geoid, (byte) (geoid >> 8)};
        System.arraycopy(altitude, 0, packet, 3 + 19, altitude.length);

        List<GPSCompositeData> received = new ArrayList<>();
        GRTLink.setGPSCompositeReceiver(received::add);
        try {
            new GRTLink(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream())
                    .onPacket(packet, 0, 3 + record_length);
        } finally {
            GRTLink.setGPSCompositeReceiver(null);
        }
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void gpsAltitudeIsReadOnlyWhenItsWholeBlockArrived() {
        GPSCompositeData short_by_one = received(23);
        assertEquals(-999.9 * JalsaDex.METERS_TO_FEET, short_by_one.gps_altitude_msl, 1e-2);
        assertEquals(short_by_one.gps_altitude_msl, short_by_one.gps_altitude_geoid, 1e-2);

        GPSCompositeData whole = received(24);
        assertEquals(1234.5 * JalsaDex.METERS_TO_FEET, whole.gps_altitude_msl, 1e-2);
        assertEquals((1234.5 - 20.0) * JalsaDex.METERS_TO_FEET, whole.gps_altitude_geoid, 1e-2);
    }
}
