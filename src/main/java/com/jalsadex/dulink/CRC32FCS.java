/*
 * 4-byte frame check using java.util.zip.CRC32. store appends the CRC of the data low byte first.
 * verify recomputes it over all but the last four bytes and compares it with the stored value.
 */
package com.jalsadex.dulink;

import java.util.zip.CRC32;

class CRC32FCS implements GRTLinkFCS
{
	CRC32 crc;

	public CRC32FCS()
	{
		crc = new CRC32();
	}
	
	public void store(byte[] buf, int i, int len)
	{
		crc.reset();
		crc.update(buf, i, len);
		long v = crc.getValue();
		
		buf[i + len + 0] = (byte) (v & 0xff);
		buf[i + len + 1] = (byte) ((v >> 8) & 0xff);
		buf[i + len + 2] = (byte) ((v >> 16) & 0xff);
		buf[i + len + 3] = (byte) ((v >> 24) & 0xff);
	}
	
	public boolean verify(byte[] buf, int i, int len)
	{
		if(len <= 4)
			return false;

		len -= 4;
		crc.reset();
		crc.update(buf, i, len);
		
		int j = i + len;
		// Rebuilds the stored value low byte first; each byte is masked so that sign extension
		// cannot leak in.
		long v = (((long) buf[j + 0] & 0xff) |
			(((long) buf[j + 1] & 0xff) << 8) |
			(((long) buf[j + 2] & 0xff) << 16) |
			(((long) buf[j + 3] & 0xff) << 24)) & 0xffffffffL;
		
		return crc.getValue() == v;
	}

	public int length()
	{
		return 4;
	}
}
