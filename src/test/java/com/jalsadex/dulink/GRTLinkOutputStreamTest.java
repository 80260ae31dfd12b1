package com.jalsadex.dulink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class GRTLinkOutputStreamTest {
    @Test
    public void packetComesBackWholeForEachFCSType() throws Exception {
        byte[] payload = {5, 0x7e, 0x7d, 0, (byte) 0xff, 0x5e, 0x5d, 0x7e};

        for (int type : new int[] {0, 2, 3}) {
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            GRTLinkOutputStream os = new GRTLinkOutputStream(sent);
            os.setAutoFCSType(type);
            os.startPacket();
            os.write(payload[0]);
            os.write(payload, 1, payload.length - 1);
            os.endPacket();

            GRTLinkFrameDecoder fd = new GRTLinkFrameDecoder(new ByteArrayInputStream(sent.toByteArray()));
            byte[] buf = new byte[fd.getPacketBufferSize()];
            int n = fd.readPacket(buf, 0, buf.length);

            assertEquals("type " + type, 1 + payload.length, n);
            assertEquals(type, (buf[0] >> 6) & 3);
            assertArrayEquals(payload, Arrays.copyOfRange(buf, 1, n));
            assertEquals(-1, fd.readPacket(buf, 0, buf.length));
        }
    }
}
