package com.jalsadex.dulink;

/**
 * One-byte sequence number in place of a check, for links that are already reliable or error
 * free.
 */
class Seq8FCS implements GRTLinkFCS
{
	int seq;

	/**
	 * Writes the sequence number into buf[i+len], then counts it on, wrapping after 255.
	 */
	public void store(byte[] buf, int i, int len)
	{
		buf[i + len] = (byte) seq;
		seq = (seq + 1) & 0xff;
	}

	public boolean verify(byte[] buf, int i, int len)
	{
		// len includes the sequence byte, so at least one data byte is needed. Any sequence value
		// is accepted: a frame lost on the way must not block all those after it.
		return len > 1;
	}

	public int length()
	{
		return 1;
	}
}
