/*
 * Feeds GRTLinkFrameDecoder one stream of good and damaged frames and checks that it returns only
 * the intact frames with packet types 1 to 4, in order, then -1 at end of stream. Each damaged
 * frame is dropped without losing the frame after it, including an overlong run between flags and
 * a frame aborted by escape and flag.
 */
package com.jalsadex.dulink;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class GRTLinkFrameDecoderTest {
    /**
     * Encodes one frame through GRTLinkOutputStream with the given FCS type and packet type, so
     * the decoder reads what the encoder really sends.
     */
    static byte[] frame(int fcs_type, int packet_type) throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        GRTLinkOutputStream os = new GRTLinkOutputStream(sent);
        os.setAutoFCSType(fcs_type);
        os.startPacket();
        os.write(packet_type);
        os.write(0x42);
        os.write(new byte[] {0x7e, 0x7d}, 0, 2); // flag and escape, sent escaped
        os.endPacket();
        return sent.toByteArray();
    }

    @Test
    public void damagedFramesAreDroppedAndTheFrameAfterEachIsKept() throws Exception {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        byte[] bad_fcs = frame(2, 9);
        bad_fcs[3] ^= 1; // the second packet byte
        in.write(bad_fcs);
        in.write(frame(2, 1));
        in.write(frame(1, 9)); // FCS type 1 carries no check
        in.write(frame(3, 2));
        in.write(0x7e);
        for (int i = 0; i < 1600; i++)
            in.write(9); // longer than any packet
        in.write(0x7e);
        in.write(frame(0, 3));
        in.write(new byte[] {0x7e, (byte) 0x80, 9, 0x7d, 0x7e}); // a frame aborted by escape, flag
        in.write(frame(2, 4));

        GRTLinkFrameDecoder fd = new GRTLinkFrameDecoder(new ByteArrayInputStream(in.toByteArray()));
        byte[] buf = new byte[fd.getPacketBufferSize()];
        for (int kept = 1; kept <= 4; kept++) {
            // Each kept packet is five bytes, with the packet type at index 1, then 0x42 and the
            // flag and escape bytes unescaped again.
            assertEquals(5, fd.readPacket(buf, 0, buf.length));
            assertEquals(kept, buf[1]);
            assertEquals(0x42, buf[2]);
            assertEquals(0x7e, buf[3]);
            assertEquals(0x7d, buf[4]);
        }
        assertEquals(-1, fd.readPacket(buf, 0, buf.length));
    }
}
