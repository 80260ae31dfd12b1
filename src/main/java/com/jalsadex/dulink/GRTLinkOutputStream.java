package com.jalsadex.dulink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds one packet at a time between startPacket and endPacket, then sends it as a frame that
 * GRTLinkFrameDecoder reads: FLAG, the escaped header, packet and check bytes, FLAG.
 */
class GRTLinkOutputStream extends OutputStream
{
	OutputStream out;
	byte[] buf;
	int fill;
	GRTLinkFCS fcs;
	Seq8FCS fcs_seq8;
	CRC16FCS fcs_crc16;
	CRC32FCS fcs_crc32;

	/**
	 * Set from the reader thread and taken up at the next startPacket. CRC16 until the link
	 * status of the other side says otherwise.
	 */
	volatile int auto_fcs_type = 2;

	public GRTLinkOutputStream(OutputStream o)
	{
		out = o;
		buf = new byte[GRTLinkFrameDecoder.max_packet_len];

		fcs_seq8 = new Seq8FCS();
		fcs_crc16 = new CRC16FCS();
		fcs_crc32 = new CRC32FCS();
	}

	public void setAutoFCSType(int type)
	{
		auto_fcs_type = type;
	}

	/**
	 * The header byte carries the check type in its top two bits: 0 Seq8, 2 CRC16, 3 CRC32.
	 */
	public void startPacket()
	{
		int type = auto_fcs_type;

		switch (type) {
			case 0:
				fcs = fcs_seq8;
				break;
			case 2:
				fcs = fcs_crc16;
				break;
			case 3:
				fcs = fcs_crc32;
				break;
			default:
				// Type 1 has no check bytes.
				fcs = null;
				break;
		}
		buf[0] = (byte) (type << 6);
		fill = GRTLinkFrameDecoder.header_len;
	}

	/**
	 * Only the low 8 bits of b are sent.
	 */
	public void write(int b)
	{
		buf[fill++] = (byte) b;
	}

	public void write(byte[] b, int off, int len)
	{
		System.arraycopy(b, off, buf, fill, len);
		fill += len;
	}

	/**
	 * The check covers header and packet. Each FLAG or ESCAPE inside the frame goes out as
	 * ESCAPE followed by the byte XOR ESCAPE_XOR.
	 */
	public void endPacket() throws IOException
	{
		if(fcs != null)
		{
			fcs.store(buf, 0, fill);
			fill += fcs.length();
		}

		byte[] frame = new byte[2 * fill + 2];
		int n = 0;

		frame[n++] = GRTLinkFrameDecoder.FLAG;
		for(int i = 0; i < fill; i++)
		{
			byte x = buf[i];

			if(x == GRTLinkFrameDecoder.FLAG || x == GRTLinkFrameDecoder.ESCAPE)
			{
				frame[n++] = GRTLinkFrameDecoder.ESCAPE;
				x ^= GRTLinkFrameDecoder.ESCAPE_XOR;
			}
			frame[n++] = x;
		}
		frame[n++] = GRTLinkFrameDecoder.FLAG;

		out.write(frame, 0, n);
		out.flush();
	}
}
