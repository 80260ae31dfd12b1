/*
 * Reads bytes from a stream and splits them into frames bounded by 0x7e flags, undoing 0x7d
 * escapes. Each frame is checked by one of three frame checks, chosen from the top two bits of its
 * first byte. readPacket loops until a frame passes, drops bad, short or overlong frames, and
 * keeps its state and read buffer across calls. getPacketBufferSize tells callers how large the
 * packet buffer must be.
 */
package com.jalsadex.dulink;

import java.io.IOException;
import java.io.InputStream;

public class GRTLinkFrameDecoder 
{
    enum FrameState
    {
        FRAME_SEARCH,
        FRAME_DATA,
        FRAME_ESCAPE
    }
    
    InputStream in;
    FrameState state;
    Seq8FCS fcs_seq8;
    CRC16FCS fcs_crc16;
    CRC32FCS fcs_crc32;
    
    static final int max_fcs_len = 4;
    static final int header_len = 1;
    static final int max_payload_len = 1500;
    /**
     * 1 + 1500 + 4 = 1505 bytes: a header, the largest payload and the largest check.
     */
    static final int max_packet_len = header_len + max_payload_len + max_fcs_len;
    
    byte[] buffer;
    int buffer_i, buffer_fill;
    
    static final byte FLAG = 0x7e;
    static final byte ESCAPE = 0x7d;
    static final byte ESCAPE_XOR = 0x20;
    
    public GRTLinkFrameDecoder(InputStream i)
    {
        in = i;
        state = FrameState.FRAME_SEARCH;
        // Raw read buffer, refilled only when buffer_i catches up with buffer_fill; it is separate
        // from the caller's packet buffer.
        buffer = new byte[4096];
        
        fcs_seq8 = new Seq8FCS();
        fcs_crc16 = new CRC16FCS();
        fcs_crc32 = new CRC32FCS();
    }
    
    /**
     * Writes the frame into buf from offset i and returns its length without the check bytes,
     * header included; returns -1 when the stream ends. The frame state persists between calls,
     * but fill restarts at zero.
     */
    public int readPacket(byte[] buf, int i, int maxlen) throws IOException
    {
    	int fill = 0;
    	
    	for(;;)
    	{
    		if(buffer_i == buffer_fill)
    		{
        		int b = in.read(buffer, 0, buffer.length);
        		// A read of zero bytes is treated as end of stream, just like -1.
        		if(b <= 0)
        			return -1;
        		buffer_i = 0;
        		buffer_fill = b;
    		}
    		
    		byte x = buffer[buffer_i++];
    		
            if(x == FLAG)
            {
                // A flag straight after an escape aborts the frame, and the flag then opens a new
                // one.
                if(state == FrameState.FRAME_ESCAPE)
                {
                    fill = 0;
                    state = FrameState.FRAME_DATA;
                    continue;
                }
                if(state == FrameState.FRAME_DATA)
                {
                	// Back-to-back flags, or a one-byte frame, are skipped without a check.
                	if(fill <= 1) // Packet too short
                	{
                		fill = 0;
                		continue;
                	}
                	
                    // The byte is signed, so the mask matters: first byte 0x85 is -123, -123 >> 6
                    // is -2, and -2 & 3 = 2, which selects CRC16.
                    final int hdlc_fcs_type = (buf[i] >> 6) & 0x03;

                    // Check frame; type 1 has no check and is dropped
                    GRTLinkFCS fcs = null;

                    switch (hdlc_fcs_type) {
                        case 0:
                            fcs = fcs_seq8;
                            break;
                        case 2:
                            fcs = fcs_crc16;
                            break;
                        case 3:
                            fcs = fcs_crc32;
                            break;
                    }

                    if(fcs == null)
                    {
                        fill = 0;
                        continue;
                    }

                    if(!fcs.verify(buf, i, fill))
                    {
                        fill = 0;
                        continue;
                    }

                    // Leaves state at FRAME_DATA, so this closing flag also opens the next frame.
                    // For example, a 10-byte frame with a CRC32 check returns 6.
                    return fill - fcs.length();
                }
                
                // A flag seen while searching starts collecting a frame.
                state = FrameState.FRAME_DATA;
                continue;
            }
            else if(state == FrameState.FRAME_SEARCH)
                continue;
            else if(x == ESCAPE)
            {
                state = FrameState.FRAME_ESCAPE;
                continue;
            }

            // A frame that fills maxlen is dropped, and bytes are ignored until the next flag.
            if(fill == maxlen)
            {
                state = FrameState.FRAME_SEARCH;
                fill = 0;
                continue;
            }
            
            // An escaped byte is restored by XOR with 0x20; for example 0x7d 0x5e yields 0x7e.
            if(state == FrameState.FRAME_ESCAPE)
            {
                state = FrameState.FRAME_DATA;
                buf[i + fill++] = (byte) (x ^ ESCAPE_XOR);
            }
            else
            	buf[i + fill++] = x;
        }
    }
    
    /**
     * Size for callers to give readPacket as maxlen and to allocate their packet buffer with.
     */
    public int getPacketBufferSize()
    {
         return max_packet_len;
    }
}
