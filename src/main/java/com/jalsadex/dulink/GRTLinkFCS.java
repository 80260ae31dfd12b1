/*
 * Frame check contract: store appends a check, verify tests a whole frame, and length gives the
 * check size.
 */
package com.jalsadex.dulink;

interface GRTLinkFCS
{
	void store(byte[] buf, int i, int len);
	boolean verify(byte[] buf, int i, int len);
	int length();
}
