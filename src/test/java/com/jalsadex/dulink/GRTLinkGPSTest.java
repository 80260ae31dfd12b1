package com.jalsadex.dulink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// GRTLink converts GPS altitude with JalsaDex.METERS_TO_FEET, which loads the app's activity class.
@RunWith(RobolectricTestRunner.class)
public class GRTLinkGPSTest {
    @Test
    public void gpsCompositeFrameReachesReceiver() throws Exception {
        double lat = Math.toRadians(47.5), lon = Math.toRadians(-122.3);
        int raw_lat = (int) Math.round(lat * 2147483648.0 / Math.PI);
        int raw_lon = (int) Math.round(lon * 2147483648.0 / Math.PI);
        int speed = 1234; // 123.4 knots

        PipedOutputStream feeder = new PipedOutputStream();
        GRTLink link = new GRTLink(new PipedInputStream(feeder), new ByteArrayOutputStream());
        BlockingQueue<GPSCompositeData> received = new LinkedBlockingQueue<>();
        GRTLink.setGPSCompositeReceiver(received::add);
        try {
            link.start();

            GRTLinkOutputStream peer = new GRTLinkOutputStream(feeder);
            peer.startPacket();
            peer.write(GRTLink.PACKET_SENSOR_DATA);
            peer.write(GRTLink.SENSOR_GPS_COMPOSITE);
            peer.write(GRTLink.GPS_COMPOSITE_VALID);
            for (int v : new int[] {raw_lat, raw_lon}) {
                peer.write(v);
                peer.write(v >> 8);
                peer.write(v >> 16);
                peer.write(v >> 24);
            }
            peer.write(speed);
            peer.write(speed >> 8);
            for (int i = 0; i < 4; i++)
                peer.write(0); // track, magnetic variation
            peer.endPacket();

            GPSCompositeData gps = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(gps);
            assertTrue(gps.valid);
            assertEquals(lat, gps.latitude, 1e-6);
            assertEquals(lon, gps.longitude, 1e-6);
            assertEquals(123.4f, gps.speed, 1e-4f);
        } finally {
            GRTLink.setGPSCompositeReceiver(null);
            feeder.close();
            link.join();
        }
    }
}
