/*
 * Runs a two-way packet protocol over a pair of byte streams. A reader thread pulls frames from
 * GRTLinkFrameDecoder, and onPacket routes each frame by its type byte and subtype to a handler.
 * The handler parses little-endian fields, scales them into a data object and hands it to the
 * matching static receiver, if one is set. Every write this class issues runs as a task on one
 * single-threaded scheduled executor, so requests, commands, the one-second status heartbeat and
 * the repeating flight plan sender never overlap on GRTLinkOutputStream. start publishes the link
 * as the static instance and requests streams for receivers registered earlier, and the static
 * setters later request or pause streams on whichever link is current. Flight plans travel as
 * START, WAYPOINT and END packets checked by a modification number and a CRC; the sender repeats
 * the whole set every three seconds until a matching ACK arrives.
 */
package com.jalsadex.dulink;

import com.jalsadex.remote.JalsaDex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GRTLink {
	/**
	 * Masks tested against the first byte of a GPS composite record in onGPSComposite.
	 */
	static final int GPS_COMPOSITE_VALID = 1;
	static final int GPS_COMPOSITE_DEAD = 2;
	static final int GPS_COMPOSITE_WIND_VALID = 4;
	static final int GPS_ALT_VALID = 8;
	/**
	 * AHRS masks are not tested anywhere in this class; onAHRSComposite copies the flag bytes into
	 * AHRSCompositeData unchanged.
	 */
	static final int AHRS_COMPOSITE_FLAG_ALIGN = 1;
	static final int AHRS_COMPOSITE_FLAG_ALIGN_AIR = 2;
	static final int AHRS_COMPOSITE_FLAG_MAINT = 4;
	static final int AHRS_COMPOSITE_FLAG_FACTORY_CAL = 8;
	static final int AHRS_COMPOSITE_FLAG_MAG_CAL = 32;
	static final int AHRS_COMPOSITE_FLAG_FINE_MAG_FAILED = 16;
	static final int AHRS_COMPOSITE_FLAG_FINE_MAG_CAL_FAILED = 8;
	static final int AHRS_COMPOSITE_FLAG_AVG_GYRO_BIAS = 16;
	static final int AHRS_COMPOSITE_FLAG_BIT_VOLTAGE_FAILED = 32;
	static final int AHRS_COMPOSITE_FLAG_PITCH_GYRO_OVER = 64;
	static final int AHRS_COMPOSITE_FLAG_ROLL_GYRO_OVER = 128;
	static final int AHRS_COMPOSITE_FLAG_YAW_GYRO_OVER = 256;
	static final int AHRS_COMPOSITE_FLAG_MOVED_DURING_ALIGN = 512;
	static final int AHRS_COMPOSITE_FLAG_MAG_X_FAILED = 1024;
	static final int AHRS_COMPOSITE_FLAG_MAG_Y_FAILED = 2048;
	static final int AHRS_COMPOSITE_FLAG_MAG_Z_FAILED = 4096;
	static final int AHRS_COMPOSITE_FLAG_GYRO_X_FAILED = 8192;
	static final int AHRS_COMPOSITE_FLAG_GYRO_Y_FAILED = 16384;
	static final int AHRS_COMPOSITE_FLAG_GYRO_Z_FAILED = 32768;
	static final int AHRS_COMPOSITE_FLAG_ACCEL_X_FAILED = 65536;
	static final int AHRS_COMPOSITE_FLAG_ACCEL_Y_FAILED = 131072;
	static final int AHRS_COMPOSITE_FLAG_ACCEL_Z_FAILED = 262144;
	static final int AHRS_COMPOSITE_FLAG_ALT_SENSOR_FAILED = 524288;
	static final int AHRS_COMPOSITE_FLAG_INT_TEMP_SENSOR_FAILED = 2097152;
	static final int AHRS_COMPOSITE_FLAG_AIRSPEED_VALID = 1048576;
	static final int AHRS_COMPOSITE_FLAG_ALTITUDE_VALID = 128;
	static final int AHRS_COMPOSITE_FLAG_ATTITUDE_VALID = 64;
	static final int AHRS_COMPOSITE_COMBINED = 2;
	static final int AHRS_COMPOSITE_DUAL = 1;
	static final int AHRS_COMPOSITE_INVALID_COARSE_MAG_CAL = 2;
	static final int AHRS_COMPOSITE_INVALID_FINE_MAG_CAL = 4;
	static final int AHRS_COMPOSITE_LRPD_VALID = 1;
	/**
	 * Subtypes carried in the byte after a PACKET_LINK_CONTROL type byte; SCHEDULE is only sent,
	 * STATUS is both sent and handled.
	 */
	static final int LINK_CONTROL_STATUS = 0;
	static final int LINK_CONTROL_SCHEDULE = 1;
	/**
	 * NAVCOM subtypes: STATE is the only one handled on receipt, COMMAND prefixes the outgoing
	 * set-frequency, volume and squelch commands.
	 */
	static final int NAVCOM_STATE = 0;
	static final int NAVCOM_COMMAND = 1;
	static final int NAVCOM_COMMAND_SET_COM_FREQ = 0;
	static final int NAVCOM_COMMAND_SET_COM_VOLUME = 1;
	static final int NAVCOM_COMMAND_SET_COM_SQUELCH = 2;
	static final int NAVCOM_COMMAND_SET_NAV_FREQ = 3;
	static final int NAVCOM_COM1_FREQ_CTRL = 1;
	static final int NAVCOM_COM2_FREQ_CTRL = 2;
	/**
	 * Bits of the per-waypoint flags byte, written in writeFlightPlan and read in
	 * onFlightPlanWaypoint.
	 */
	static final int FLIGHTPLAN_WAYPOINT_ACTIVE = 1;
	static final int FLIGHTPLAN_WAYPOINT_ARRIVED = 2;
	static final int FLIGHTPLAN_WAYPOINT_DIRECT = 4;
	/**
	 * Packet types. onPacket reads this value from the second byte of an inbound packet, while
	 * outgoing packets write it as the first byte after startPacket.
	 */
	static final int PACKET_LINK_CONTROL = 0;
	static final int PACKET_FLIGHTPLAN = 1;
	static final int PACKET_SENSOR_DATA = 2;
	static final int PACKET_STATE = 3;
	static final int PACKET_NAVCOM = 4;
	static final int PACKET_CONFIG = 5;
	static final int FLIGHTPLAN_START = 0;
	static final int FLIGHTPLAN_WAYPOINT = 1;
	static final int FLIGHTPLAN_END = 2;
	static final int FLIGHTPLAN_ACK = 3;
	static final int FLIGHTPLAN_REQUEST = 4;
	/**
	 * Link qualities exchanged in link-control status packets and combined by getCommonLinkType.
	 */
	static final int LINK_TYPE_UNRELIABLE = 0;
	static final int LINK_TYPE_ERROR_FREE = 1;
	static final int LINK_TYPE_RELIABLE = 2;
	/**
	 * Sensor ids sent as the last byte of a schedule request and read as the first byte of a
	 * sensor data packet.
	 */
	static final int SENSOR_GPS_COMPOSITE = 0;
	static final int SENSOR_ENGINE_COMPOSITE = 1;
	static final int SENSOR_AHRS_COMPOSITE = 2;
	static final int SENSOR_NAV_COMPOSITE = 3;
	/**
	 * Config subtypes; CONFIG_REQUEST is followed by the subtype being asked for.
	 */
	static final int CONFIG_REQUEST = 0;
	static final int CONFIG_PRODUCT = 1;
	static final int CONFIG_NAV_DB = 2;
	static final int CONFIG_OPT_USAGE = 3;
	static final int CONFIG_OPT_USAGE_HUD = 1;
	
	/**
	 * The link that start most recently published; stop and join reset it to null. Read and
	 * written under the GRTLink.class lock.
	 */
	static GRTLink instance;
	
	public static synchronized GRTLink getInstance() {
		return instance;
	}

	static synchronized void setInstance(GRTLink instance) {
		GRTLink.instance = instance;
	}
	
	/**
	 * Runs reader(); an IOException ends the thread quietly, which is what lets join return after
	 * the stream fails.
	 */
	Thread reader_thread;
	/**
	 * Single worker thread, so queued writes run one at a time in submission order and packets are
	 * never interleaved.
	 */
	ScheduledExecutorService writer;
	/**
	 * Repeating flight plan sender; non-null and not done means a plan is still awaiting its ACK.
	 */
	ScheduledFuture<?> flightplan_writer;
	/**
	 * Repeating usage reporter started by startUsage and cancelled by stopUsage.
	 */
	ScheduledFuture<?> usage_writer;
	/**
	 * Checked by the reader loop between packets only; a read already blocked in readPacket is not
	 * interrupted when stop clears it.
	 */
	volatile boolean running;
	int link_type;
	/**
	 * Last quality the peer reported. It starts at 0, which equals LINK_TYPE_UNRELIABLE, so until
	 * a status packet arrives getCommonLinkType returns UNRELIABLE.
	 */
	int remote_link_type;
	/**
	 * Peer version from the status packet; -1 until a status packet long enough to carry it
	 * arrives.
	 */
	public int link_version = -1;
	
	/**
	 * Plan being assembled from inbound START and WAYPOINT packets; each START replaces it.
	 */
	GRTLinkFlightPlan in_flightplan;
	/**
	 * Plan currently offered to the peer; writeFlightPlan reads it on every repeat, so a
	 * replacement is picked up by the next run.
	 */
	GRTLinkFlightPlan out_flightplan;
	GRTLinkFrameDecoder fd;
	GRTLinkOutputStream os;
	
	/**
	 * Counter that stamps each outgoing plan with a fresh mod so ACKs for an older plan no longer
	 * match.
	 */
	int out_flightplan_mod;
	
	/**
	 * Receivers are static so they survive across links; start re-requests data for each one that
	 * is set.
	 */
	static FlightPlanReceiver flightplan_receiver;
	static GPSCompositeReceiver gps_composite_receiver;
	static EngineCompositeReceiver engine_composite_receiver;
	static AHRSCompositeReceiver ahrs_composite_receiver;
	static NAVCompositeReceiver nav_composite_receiver;
	static StateReceiver state_receiver;
	static NAVCOMStateReceiver navcom_state_receiver;
	/**
	 * Remembered across links so start can restart usage reports on a new link.
	 */
	static boolean usage_enabled;
	
	/**
	 * Last complete product record parsed by onConfigProduct; null until one arrives.
	 */
	ProductData product_data;
	
	/**
	 * Builds the decoder, the output wrapper, the reader thread and the executor, but starts
	 * nothing; no packet moves until start.
	 */
	public GRTLink(InputStream is, OutputStream os) {
		fd = new GRTLinkFrameDecoder(is);
		this.os = new GRTLinkOutputStream(os);
		
		reader_thread = new Thread(new Runnable() {
			public void run() {
				try {
					reader();
				} catch (IOException unused) {
				}
			}
		});
		writer = Executors.newSingleThreadScheduledExecutor();
	}
	
	/**
	 * Sent in every status heartbeat and used by getCommonLinkType, so a change reaches the peer
	 * within about one second.
	 */
	public void setLinkType(int link_type) {
		this.link_type = link_type;
	}
	
	/**
	 * Unreliable on either side wins; otherwise both sides must avoid ERROR_FREE to get RELIABLE.
	 * Example: local 2 and remote 1 gives ERROR_FREE, local 2 and remote 2 gives RELIABLE, local 1
	 * and remote 0 gives UNRELIABLE.
	 */
	public int getCommonLinkType() {
		int r = LINK_TYPE_ERROR_FREE;
		
		if(link_type == LINK_TYPE_UNRELIABLE || remote_link_type == LINK_TYPE_UNRELIABLE)
			r = LINK_TYPE_UNRELIABLE;
		
		else if(link_type != LINK_TYPE_ERROR_FREE && remote_link_type != LINK_TYPE_ERROR_FREE)
			r = LINK_TYPE_RELIABLE;
		
		return r;
	}
	
	/**
	 * Must be called once: a second call would start reader_thread again, which Thread rejects.
	 * The instance is published first so receiver setters called from here on reach this link.
	 */
	public synchronized void start() {
		setInstance(this);
		running = true;
		reader_thread.start();
		
		// Heartbeat every second starting at once; it carries the local link type so the peer can
		// pick its own framing.
		writer.scheduleAtFixedRate(new Runnable() {
			public void run() {
				try {
					writeLinkControlStatus();
				} catch (IOException unused) {
				}
			}
		}, 0, 1, TimeUnit.SECONDS);
		
		requestProductData();
		
		// Receivers registered before start get their streams requested now; the setters could not
		// reach a link that was not yet published.
		if(flightplan_receiver != null)
			resumeFlightPlanUpdates();
		if(gps_composite_receiver != null)
			resumeGPSCompositeData();
		if(engine_composite_receiver != null)
			resumeEngineCompositeData();
		if(ahrs_composite_receiver != null)
			resumeAHRSCompositeData();
		if(nav_composite_receiver != null)
			resumeNAVCompositeData();
		if(state_receiver != null)
			resumeStateUpdates();
		if(navcom_state_receiver != null)
			resumeNAVCOMStateUpdates();
		if(usage_enabled)
			startUsage();
	}
	
	/**
	 * Clears the instance and the loop flag, then shuts the executor down. Periodic tasks stop,
	 * and any later schedule call is rejected, which the request methods catch and ignore, so
	 * calls after stop send nothing.
	 */
	public synchronized void stop() {
		setInstance(null);
		running = false;
		writer.shutdown();
	}
	
	/**
	 * This waits for the reader to end, then drains and stops the writer. The shared instance is
	 * cleared only while it is still this link, not a newer one started meanwhile.
	 */
	public void join() throws InterruptedException {
		// The reader ends when stop clears running, when readPacket returns a negative count, or
		// when it throws.
		reader_thread.join();
		synchronized(GRTLink.class) { if(instance == this) setInstance(null); }
		writer.shutdown();
		// Tasks already queued with zero delay still run before this returns.
		writer.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
	}
	
	/**
	 * Queues the schedule request on the writer; an IOException during the write is dropped, and
	 * after shutdown the call sends nothing.
	 */
	void requestSensorData(final int sensor, final int divider, final int period) {
		try {
			writer.schedule(new Runnable() {
				public void run() {
					try {
						writeRequestSensorData(sensor, divider, period);
					} catch (IOException unused) {
					}
				}
			}, 0, TimeUnit.SECONDS);
		} catch(RejectedExecutionException unused) {}
	}
	
	/**
	 * Layout: link-control type, SCHEDULE, target packet type, divider, period low byte, period
	 * high byte, sensor id. Example: period 200 writes 200 then 0; period 0, as the pause methods
	 * send, writes two zero bytes.
	 */
	void writeRequestSensorData(int sensor, int divider, int period) throws IOException {
		os.startPacket();
		os.write(GRTLink.PACKET_LINK_CONTROL);
		os.write(GRTLink.LINK_CONTROL_SCHEDULE);
		os.write(GRTLink.PACKET_SENSOR_DATA);
		os.write(divider);
		os.write(period & 255);
		os.write(period >> 8);
		os.write(sensor);
		os.endPacket();
	}
	
	/**
	 * Same queueing as requestSensorData, for the state stream.
	 */
	void requestState(final int type, final int divider, final int period) {
		try {
			writer.schedule(new Runnable() {
				public void run() {
					try {
						writeRequestState(type, divider, period);
					} catch (IOException unused) {
					}
				}
			}, 0, TimeUnit.SECONDS);
		} catch(RejectedExecutionException unused) {}
	}
	
	/**
	 * Same layout as writeRequestSensorData, targeting PACKET_STATE with the state type last.
	 */
	void writeRequestState(int type, int divider, int period) throws IOException {
		os.startPacket();
		os.write(GRTLink.PACKET_LINK_CONTROL);
		os.write(GRTLink.LINK_CONTROL_SCHEDULE);
		os.write(GRTLink.PACKET_STATE);
		os.write(divider);
		os.write(period & 255);
		os.write(period >> 8);
		os.write(type);
		os.endPacket();
	}
	
	/**
	 * One buffer sized by the decoder is reused for every packet, so handlers copy what they need
	 * into new objects and keep no reference to buf.
	 */
	public void reader() throws IOException {
		int n;
		byte [] buf = new byte[fd.getPacketBufferSize()];

		while(running && (n = fd.readPacket(buf, 0, buf.length)) >= 0)
			onPacket(buf, 0, n);
	}
	
	/**
	 * The first byte of each packet is skipped and the type is read from the second; packets under
	 * two bytes and unknown types are dropped.
	 */
	public void onPacket(byte [] buf, int offset, int length) {
		if(length < 2)
			return;
		int type = buf[offset + 1] & 255;
		offset += 2;
		length -= 2;

		switch(type) {
		case GRTLink.PACKET_LINK_CONTROL:
			onLinkControl(buf, offset, length);
			break;
		case GRTLink.PACKET_FLIGHTPLAN:
			onFlightPlan(buf, offset, length);
			break;
		case GRTLink.PACKET_SENSOR_DATA:
			onSensorData(buf, offset, length);
			break;
		case GRTLink.PACKET_STATE:
			onState(buf, offset, length);
			break;
		case GRTLink.PACKET_NAVCOM:
			onNAVCOM(buf, offset, length);
			break;
		case GRTLink.PACKET_CONFIG:
			onConfig(buf, offset, length);
			break;
		}
	}
	
	/**
	 * Only STATUS is acted on; a SCHEDULE sent by the peer is ignored here.
	 */
	public void onLinkControl(byte [] buf, int offset, int length) {
		if(length < 1)
			return;
		int subtype = buf[offset] & 255;
		offset++;
		length--;
		
		switch(subtype) {
		case GRTLink.LINK_CONTROL_STATUS:
			onLinkControlStatus(buf, offset, length);
			break;
		}
	}

	/**
	 * Reads the peer's quality as a signed byte, then chooses the output stream's FCS type from
	 * the combined quality: 2 when UNRELIABLE, 0 otherwise.
	 */
	public void onLinkControlStatus(byte [] buf, int offset, int length) {
		if(length < 1)
			return;
		remote_link_type = buf[offset++];
		switch(getCommonLinkType()) {
		case GRTLink.LINK_TYPE_RELIABLE:
			os.setAutoFCSType(0);
			break;
		case GRTLink.LINK_TYPE_ERROR_FREE:
			os.setAutoFCSType(0);
			break;
		case GRTLink.LINK_TYPE_UNRELIABLE:
			os.setAutoFCSType(2);
			break;
		}
		
		// The version is read from the two bytes after the quality byte. Example: bytes 02 00 give
		// link_version 2.
		if(length >= 3) {
			int prev_version = link_version;
			link_version = (buf[offset++] & 255) | ((buf[offset++] & 255) << 8);
			
			// The first version of 2 or more re-requests AHRS data once, because
			// resumeAHRSCompositeData switches from the period form to the divider form for those
			// versions.
			if(prev_version < 0 && link_version >= 2 && ahrs_composite_receiver != null)
				resumeAHRSCompositeData();
		}
	}
	
	/**
	 * Routes the five flight plan subtypes; any other subtype is ignored.
	 */
	public void onFlightPlan(byte [] buf, int offset, int length) {
		if(length < 1)
			return;
		int subtype = buf[offset] & 255;
		offset++;
		length--;
		
		switch(subtype) {
		case GRTLink.FLIGHTPLAN_START:
			onFlightPlanStart(buf, offset, length);
			break;
		case GRTLink.FLIGHTPLAN_WAYPOINT:
			onFlightPlanWaypoint(buf, offset, length);
			break;
		case GRTLink.FLIGHTPLAN_END:
			onFlightPlanEnd(buf, offset, length);
			break;
		case GRTLink.FLIGHTPLAN_ACK:
			onFlightPlanAck(buf, offset, length);
			break;
		case GRTLink.FLIGHTPLAN_REQUEST:
			onFlightPlanRequest(buf, offset, length);
			break;
		}
	}
	
	/**
	 * Layout: 32-bit mod, then 16-bit waypoint count. Any partly received plan is discarded, and
	 * the CRC restarts over the whole payload after the subtype, the same six bytes
	 * writeFlightPlan hashes.
	 */
	public void onFlightPlanStart(byte [] buf, int offset, int length) {
		if(length < 6) return;

		int mod = (buf[offset] & 255) | ((buf[offset + 1] & 255) << 8) | ((buf[offset + 2] & 255) << 16) | ((buf[offset + 3] & 255) << 24);
		int waypoints = (buf[offset + 4] & 255) | ((buf[offset + 5] & 255) << 8);
		in_flightplan = new GRTLinkFlightPlan(mod, waypoints);
		in_flightplan.crc.reset();
		in_flightplan.crc.update(buf, offset, length);
	}
	
	/**
	 * Waypoints before any START are ignored. The CRC is fed before the length and index checks,
	 * so a short or out-of-range record still counts toward the checksum compared in
	 * onFlightPlanEnd.
	 */
	public void onFlightPlanWaypoint(byte [] buf, int offset, int length) {
		if(in_flightplan == null) return;

		in_flightplan.crc.update(buf, offset, length);
		
		if(length < 16) return;
		/* Mod is implicit. */
		
		int wpt_index = (buf[offset] & 255) | ((buf[offset + 1] & 255) << 8);
		// The index comes from two unsigned bytes, so it is 0 to 65535 and only the upper bound
		// can fail.
		if(wpt_index < 0 || wpt_index >= in_flightplan.waypoints.length) return;
		offset += 2;
		
		// Read as a signed byte; masks 1 and 4 are unaffected by the sign. DIRECT counts only
		// together with ACTIVE.
		int flags = buf[offset++];
		if((flags & GRTLink.FLIGHTPLAN_WAYPOINT_ACTIVE) != 0) {
			in_flightplan.active = wpt_index;
			
			if((flags & GRTLink.FLIGHTPLAN_WAYPOINT_DIRECT) != 0)
				in_flightplan.direct = true;
		}
		
		GRTLinkWaypoint wpt = in_flightplan.waypoints[wpt_index];
		StringBuilder sb = new StringBuilder();
		
		// Five id bytes become chars 0 to 255 one for one. A short id sent by writeFlightPlan
		// arrives padded with char 0, and the padding stays in the string.
		sb.append((char)(buf[offset++] & 255));
		sb.append((char)(buf[offset++] & 255));
		sb.append((char)(buf[offset++] & 255));
		sb.append((char)(buf[offset++] & 255));
		sb.append((char)(buf[offset++] & 255));
		
		wpt.id = sb.toString();
		// Little-endian 32-bit signed coordinates, stored unscaled.
		wpt.latitude = (buf[offset] & 255) | ((buf[offset + 1] & 255) << 8) | ((buf[offset + 2] & 255) << 16) | ((buf[offset + 3] & 255) << 24);
		offset += 4;
		wpt.longitude = (buf[offset] & 255) | ((buf[offset + 1] & 255) << 8) | ((buf[offset + 2] & 255) << 16) | ((buf[offset + 3] & 255) << 24);
	}
	
	/**
	 * Runs under the class lock, the same lock getInstance uses, so the instance cannot change
	 * between the lookup and the call. A non-null receiver asks the current link for its plan.
	 */
	public static synchronized void setFlightPlanReceiver(FlightPlanReceiver receiver) {
		flightplan_receiver = receiver;
		
		GRTLink instance = getInstance();
		
		if(instance != null) {
			if(receiver != null)
				instance.resumeFlightPlanUpdates();
			else
				instance.pauseFlightPlanUpdates();
		}
	}
	
	/**
	 * Queues one FLIGHTPLAN_REQUEST; a peer that receives the same packet is answered by
	 * onFlightPlanRequest sending its own plan.
	 */
	public synchronized void resumeFlightPlanUpdates() {
		try {
			writer.schedule(new Runnable() {
				public void run() {
					try {
						requestFlightPlan();
					} catch (IOException unused) {
					}
				}
			}, 0, TimeUnit.SECONDS);
		} catch(RejectedExecutionException unused) {}
	}
	
	public synchronized void pauseFlightPlanUpdates() {
	}
	
	/**
	 * Accepts the plan only when the mod matches the one from START and the running CRC equals the
	 * sent checksum. On a mismatch nothing is acknowledged, so the sender's three-second repeat
	 * delivers a fresh copy.
	 */
	public void onFlightPlanEnd(byte [] buf, int offset, int length) {
		if(in_flightplan == null || length < 8) return;
		
		int mod = (buf[offset] & 255) | ((buf[offset + 1] & 255) << 8) | ((buf[offset + 2] & 255) << 16) | ((buf[offset + 3] & 255) << 24);
		long checksum = (buf[offset + 4] & 255) | ((buf[offset + 5] & 255) << 8) | ((buf[offset + 6] & 255) << 16) | ((buf[offset + 7] & 255) << 24) & 0xFFFFFFFFL;
		
		if(in_flightplan.mod != mod || in_flightplan.crc.getValue() != checksum)
			return;
		
		// The ACK is queued before the receiver runs, so a slow receiver does not delay it; the
		// receiver itself runs on the reader thread.
		sendFlightPlanAck();
		
		FlightPlanReceiver receiver = flightplan_receiver;
		
		if(receiver != null)
			receiver.onFlightPlanReceived(in_flightplan);
	}
	
	/**
	 * Synchronized with sendFlightPlan. Only an ACK matching the current outgoing plan's mod and
	 * last computed CRC stops the repeat; an ACK for an earlier plan is ignored. cancel(false)
	 * lets a write in progress finish.
	 */
	public synchronized void onFlightPlanAck(byte [] buf, int offset, int length) {
		if(out_flightplan == null || length < 8) return;
		
		int mod = (buf[offset] & 255) | ((buf[offset + 1] & 255) << 8) | ((buf[offset + 2] & 255) << 16) | ((buf[offset + 3] & 255) << 24);
		long checksum = (buf[offset + 4] & 255) | ((buf[offset + 5] & 255) << 8) | ((buf[offset + 6] & 255) << 16) | ((buf[offset + 7] & 255) << 24) & 0xFFFFFFFFL;
		
		if(out_flightplan.mod == mod && out_flightplan.crc.getValue() == checksum)
			flightplan_writer.cancel(false);
	}
	
	/**
	 * The request body is not examined.
	 */
	public void onFlightPlanRequest(byte [] buf, int offset, int length) {
		sendFlightPlan();
	}
	
	/**
	 * If a repeat is already running it is left alone; it reads out_flightplan on each pass, so a
	 * newly set plan goes out on the next pass without a second task.
	 */
	public synchronized void sendFlightPlan() {
		ScheduledFuture<?> f = flightplan_writer;
		
		if(f != null && !f.isDone())
			return;
		if(out_flightplan == null)
			return;
		
		try {
			// Fixed delay: each full send starts three seconds after the previous one ends. An
			// IOException cancels the repeat, and any other exception is swallowed so the executor
			// keeps scheduling it.
			flightplan_writer = writer.scheduleWithFixedDelay(new Runnable() {
				public void run() {
					try {
						writeFlightPlan();
					} catch(IOException unused) {
						flightplan_writer.cancel(false);
					} catch(Exception unused) {}
				}
			}, 0, 3, TimeUnit.SECONDS);
		} catch(RejectedExecutionException unused) {}
	}
	
	/**
	 * Gives the plan the next mod before publishing it, so ACKs still in flight for the previous
	 * plan fail the mod check. The counter starts at 0 and wraps on int overflow.
	 */
	public void sendFlightPlan(GRTLinkFlightPlan fp) {
		fp.mod = out_flightplan_mod++;
		out_flightplan = fp;
		sendFlightPlan();
	}
	
	/**
	 * Mod and CRC are captured now, on the reader thread, because a new START could replace
	 * in_flightplan before the queued write runs.
	 */
	public void sendFlightPlanAck() {
		final int mod = in_flightplan.mod;
		final long crc = in_flightplan.crc.getValue();
		
		try {
			writer.schedule(new Runnable() {
				public void run() {
					try {
						writeFlightPlanAck(mod, crc);
					} catch (IOException unused) {
					}
				}
			}, 0, TimeUnit.SECONDS);
		} catch(RejectedExecutionException unused) {}
	}
	
	/**
	 * Three bytes after the packet start: link-control type, STATUS, local link type. No version
	 * bytes follow.
	 */
	public void writeLinkControlStatus() throws IOException {
		os.startPacket();
		os.write(PACKET_LINK_CONTROL);
		os.write(LINK_CONTROL_STATUS);
		os.write(link_type);
		os.endPacket();
	}
	
	/**
	 * Sends START, one WAYPOINT per entry, then END, reusing one 18-byte buffer. The CRC is reset
	 * and then fed exactly the bytes after the subtype of START and of each WAYPOINT, the same
	 * ranges onFlightPlanStart and onFlightPlanWaypoint hash on receipt.
	 */
	public void writeFlightPlan() throws IOException {
		byte [] buf = new byte[18];
		
		buf[0] = (byte)PACKET_FLIGHTPLAN;
		buf[1] = (byte)FLIGHTPLAN_START;
		buf[2] = (byte)out_flightplan.mod;
		buf[3] = (byte)(out_flightplan.mod >> 8);
		buf[4] = (byte)(out_flightplan.mod >> 16);
		buf[5] = (byte)(out_flightplan.mod >> 24);
		// The waypoint count goes out as 16 bits, so counts above 65535 lose their upper bits.
		buf[6] = (byte)out_flightplan.waypoints.length;
		buf[7] = (byte)(out_flightplan.waypoints.length >> 8);
		
		out_flightplan.crc.reset();
		out_flightplan.crc.update(buf, 2, 6);
		os.startPacket();
		os.write(buf, 0, 8);
		os.endPacket();
		
		for(int i = 0; i <  out_flightplan.waypoints.length; i++) {
			GRTLinkWaypoint wpt = out_flightplan.waypoints[i];
			
			buf[0] = (byte)PACKET_FLIGHTPLAN;
			buf[1] = (byte)FLIGHTPLAN_WAYPOINT;
			buf[2] = (byte)i;
			buf[3] = (byte)(i >> 8);
			// Only the active index carries flags: ACTIVE gives 1, ACTIVE with DIRECT gives 5, and
			// every other waypoint gets 0.
			buf[4] = (byte)(out_flightplan.active == i ? (out_flightplan.direct ? (FLIGHTPLAN_WAYPOINT_ACTIVE | FLIGHTPLAN_WAYPOINT_DIRECT) : FLIGHTPLAN_WAYPOINT_ACTIVE) : 0);
			// Ids are truncated to five characters and padded with zero bytes; each char keeps
			// only its low byte. Example: "AB" becomes 'A', 'B', 0, 0, 0.
			buf[5] = (byte)(wpt.id.length() <= 0 ? 0 : wpt.id.charAt(0));
			buf[6] = (byte)(wpt.id.length() <= 1 ? 0 : wpt.id.charAt(1));
			buf[7] = (byte)(wpt.id.length() <= 2 ? 0 : wpt.id.charAt(2));
			buf[8] = (byte)(wpt.id.length() <= 3 ? 0 : wpt.id.charAt(3));
			buf[9] = (byte)(wpt.id.length() <= 4 ? 0 : wpt.id.charAt(4));
			buf[10] = (byte)wpt.latitude;
			buf[11] = (byte)(wpt.latitude >> 8);
			buf[12] = (byte)(wpt.latitude >> 16);
			buf[13] = (byte)(wpt.latitude >> 24);
			buf[14] = (byte)wpt.longitude;
			buf[15] = (byte)(wpt.longitude >> 8);
			buf[16] = (byte)(wpt.longitude >> 16);
			buf[17] = (byte)(wpt.longitude >> 24);
			
			out_flightplan.crc.update(buf, 2, 16);
			os.startPacket();
			os.write(buf, 0, 18);
			os.endPacket();
		}
		
		buf[0] = (byte)PACKET_FLIGHTPLAN;
		buf[1] = (byte)FLIGHTPLAN_END;
		buf[2] = (byte)out_flightplan.mod;
		buf[3] = (byte)(out_flightplan.mod >> 8);
		buf[4] = (byte)(out_flightplan.mod >> 16);
		buf[5] = (byte)(out_flightplan.mod >> 24);
		
		// The END packet's own mod and CRC bytes are not hashed; the low 32 bits of the CRC go out
		// least significant byte first.
		long crc = out_flightplan.crc.getValue();
		buf[6] = (byte)crc;
		buf[7] = (byte)(crc >> 8);
		buf[8] = (byte)(crc >> 16);
		buf[9] = (byte)(crc >> 24);
		
		os.startPacket();
		os.write(buf, 0, 10);
		os.endPacket();
	}
	
	/**
	 * Same ten-byte layout as the END packet, so onFlightPlanAck parses it at the same offsets as
	 * onFlightPlanEnd.
	 */
	public void writeFlightPlanAck(int mod, long crc) throws IOException {
		byte [] buf = new byte[10];
		
		buf[0] = (byte)PACKET_FLIGHTPLAN;
		buf[1] = (byte)FLIGHTPLAN_ACK;
		buf[2] = (byte)mod;
		buf[3] = (byte)(mod >> 8);
		buf[4] = (byte)(mod >> 16);
		buf[5] = (byte)(mod >> 24);
		buf[6] = (byte)crc;
		buf[7] = (byte)(crc >> 8);
		buf[8] = (byte)(crc >> 16);
		buf[9] = (byte)(crc >> 24);
		os.startPacket();
		os.write(buf, 0, 10);
		os.endPacket();
	}
	
	/**
	 * Two-byte request; the body is empty.
	 */
	public void requestFlightPlan() throws IOException {
		os.startPacket();
		os.write(PACKET_FLIGHTPLAN);
		os.write(FLIGHTPLAN_REQUEST);
		os.endPacket();
	}

	/**
	 * Routes the four sensor ids; any other id is ignored.
	 */
	private void onSensorData(byte[] buf, int offset, int length) {
		if(length < 1) return;
		int type = buf[offset] & 255;
		offset++;
		length--;
		
		switch(type) {
		case SENSOR_GPS_COMPOSITE:
			onGPSComposite(buf, offset, length);
			break;
		case SENSOR_ENGINE_COMPOSITE:
			onEngineComposite(buf, offset, length);
			break;
		case SENSOR_AHRS_COMPOSITE:
			onAHRSComposite(buf, offset, length);
			break;
		case SENSOR_NAV_COMPOSITE:
			onNAVComposite(buf, offset, length);
			break;
		}
	}

	/**
	 * Only stores the receiver: data is requested at the next start or by calling
	 * resumeGPSCompositeData, unlike the setters that resume at once.
	 */
	public static void setGPSCompositeReceiver(GPSCompositeReceiver gps_composite_receiver) {
		GRTLink.gps_composite_receiver = gps_composite_receiver;
	}
	
	/**
	 * Divider 0 with period 200 requests the stream; pause sends period 0.
	 */
	public synchronized void resumeGPSCompositeData() {
		requestSensorData(SENSOR_GPS_COMPOSITE, 0, 200);
	}
	
	public synchronized void pauseGPSCompositeData() {
		requestSensorData(SENSOR_GPS_COMPOSITE, 0, 0);
	}
	
	/**
	 * A 15-byte base record is required. Speed is unsigned 16-bit, while track and mag_var leave
	 * the high byte unmasked and so sign-extend. Example: bytes 00 80 give -32768.
	 */
	private void onGPSComposite(byte[] buf, int offset, int length) {
		if(length < 15) return;
		
		int flags = buf[offset] & 255;
		int latitude = (buf[offset + 1] & 255) | ((buf[offset + 2] & 255) << 8) | ((buf[offset + 3] & 255) << 16) | ((buf[offset + 4] & 255) << 24);
		int longitude = (buf[offset + 5] & 255) | ((buf[offset + 6] & 255) << 8) | ((buf[offset + 7] & 255) << 16) | ((buf[offset + 8] & 255) << 24);
		int speed = (buf[offset + 9] & 255) | ((buf[offset + 10] & 255) << 8);
		int track = (buf[offset + 11] & 255) | (buf[offset + 12] << 8);
		int mag_var = (buf[offset + 13] & 255) | (buf[offset + 14] << 8);
		int wind_speed = 0;
		int wind_direction = 0;
		
		offset += 15;
		
		// The wind block sits at bytes 15 to 18. Any record of 24 bytes or more also passes this
		// test, so offset has already moved past the wind when the altitude block is read.
		if(length >= 19) {
			wind_speed = (buf[offset] & 255) | ((buf[offset + 1] & 255) << 8);
			wind_direction = (buf[offset + 2] & 255) | (buf[offset + 3] << 8);
			offset += 4;
		}
		
		// Without an altitude block the raw value stays -9999, so gps_altitude_msl becomes -999.9
		// multiplied by JalsaDex.METERS_TO_FEET.
		int gps_alt_msl = -9999;
		long gps_alt_geoid = 0;
		
		if(length >= 24) {
			/* 24-bit signed MSL altitude followed by a 16-bit signed geoid offset */
			gps_alt_msl = (buf[offset] & 255) | ((buf[offset + 1] & 255) << 8) | (buf[offset + 2] << 16);
			gps_alt_geoid = (buf[offset + 3] & 255) | (buf[offset + 4] << 8);
		}
		
		GPSCompositeData gps = new GPSCompositeData();
		
		gps.valid = (flags & GPS_COMPOSITE_VALID) != 0;
		gps.gps_altitude_valid = (flags & GPS_ALT_VALID) != 0;
		gps.dead = (flags & GPS_COMPOSITE_DEAD) != 0;
		gps.latitude = latitude * 1.4629181e-09f;
		gps.longitude = longitude * 1.4629181e-09f;
		// Example: raw speed 1234 gives 123.4.
		gps.speed = speed / 10.0f;
		gps.track = track * 9.58738e-05f;
		gps.mag_var = mag_var * 9.58738e-05f;
		// Wind counts as valid only when the flag is set and the record is long enough to carry
		// it.
		gps.wind_valid = (flags & GPS_COMPOSITE_WIND_VALID) != 0 && length >= 19;
		gps.wind_speed = wind_speed / 10.0f;
		gps.wind_direction = wind_direction * 9.58738e-05f;
		gps.gps_altitude_msl = (float)(0.1 * gps_alt_msl * JalsaDex.METERS_TO_FEET);
		// The geoid offset is converted the same way and added to the already converted MSL
		// altitude.
		gps.gps_altitude_geoid = (float)(gps.gps_altitude_msl + 0.1 * gps_alt_geoid * JalsaDex.METERS_TO_FEET);
		
		GPSCompositeReceiver receiver = gps_composite_receiver;

		if(receiver != null)
			receiver.onGPSCompositeReceived(gps);
	}

	/**
	 * Like setGPSCompositeReceiver, only stores the receiver; nothing is requested until start or
	 * resumeEngineCompositeData.
	 */
	public static void setEngineCompositeReceiver(EngineCompositeReceiver engine_composite_receiver) {
		GRTLink.engine_composite_receiver = engine_composite_receiver;
	}
	
	public synchronized void resumeEngineCompositeData() {
		requestSensorData(SENSOR_ENGINE_COMPOSITE, 0, 200);
	}
	
	public synchronized void pauseEngineCompositeData() {
		requestSensorData(SENSOR_ENGINE_COMPOSITE, 0, 0);
	}
	
	/**
	 * Needs 11 bytes: one flags byte, then five 16-bit values divided by 10. fuel_remaining is
	 * unsigned; the other four sign-extend. Example: FF FF gives 6553.5 for fuel_remaining but
	 * -0.1 for fuel_flow.
	 */
	private void onEngineComposite(byte[] buf, int offset, int length) {
		if(length < 11) {
			return;
		}
		
		EngineCompositeData ec = new EngineCompositeData();
		
		ec.flags = buf[offset] & 255;
		ec.fuel_remaining = ((buf[offset + 1] & 255) | ((buf[offset + 2] & 255) << 8)) / 10.0f;
		ec.fuel_flow = ((buf[offset + 3] & 255) | (buf[offset + 4] << 8)) / 10.0f;
		ec.fuel_left = ((buf[offset + 5] & 255) | (buf[offset + 6] << 8)) / 10.0f;
		ec.fuel_center = ((buf[offset + 7] & 255) | (buf[offset + 8] << 8)) / 10.0f;
		ec.fuel_right = ((buf[offset + 9] & 255) | (buf[offset + 10] << 8)) / 10.0f;
		
		EngineCompositeReceiver receiver = engine_composite_receiver;
		
		if(receiver != null)
			receiver.onEngineCompositeReceived(ec);
	}
	
	/**
	 * Same pattern as setFlightPlanReceiver: under the class lock, a non-null receiver resumes the
	 * AHRS stream on the current link and null pauses it.
	 */
	public static synchronized void setAHRSCompositeReceiver(AHRSCompositeReceiver receiver) {
		ahrs_composite_receiver = receiver;
		
		GRTLink instance = getInstance();
		
		if(instance != null) {
			if(receiver != null)
				instance.resumeAHRSCompositeData();
			else
				instance.pauseAHRSCompositeData();
		}
	}
	
	/**
	 * Version 2 and later use divider 1 with period 0, earlier or unknown versions use period 100.
	 * Before any status packet link_version is -1, so the period form goes out first and
	 * onLinkControlStatus re-requests once the version is known.
	 */
	public synchronized void resumeAHRSCompositeData() {
		if(link_version >= 2)
			requestSensorData(SENSOR_AHRS_COMPOSITE, 1, 0);
		else
			requestSensorData(SENSOR_AHRS_COMPOSITE, 0, 100);
	}
	
	public synchronized void pauseAHRSCompositeData() {
		requestSensorData(SENSOR_AHRS_COMPOSITE, 0, 0);
	}
	
	/**
	 * 43 bytes make up the fixed part; 44 adds the yaw status byte, and 53 adds nine more bytes.
	 * Java evaluates operands left to right, so in each pair of buf[offset++] reads the low byte
	 * is taken before the high byte.
	 */
	private void onAHRSComposite(byte [] buf, int offset, int length) {
		if(length < 43)
			return;
		
		AHRSCompositeData ahrs = new AHRSCompositeData();

		ahrs.source = buf[offset++] & 255;
		ahrs.hrpd_flags = buf[offset++] & 255;
		ahrs.roll = ((buf[offset++] & 255) | (buf[offset++] << 8)) * 9.58738e-05f;
		ahrs.pitch = ((buf[offset++] & 255) | (buf[offset++] << 8)) * 9.58738e-05f;
		ahrs.yaw = ((buf[offset++] & 255) | (buf[offset++] << 8)) * 9.58738e-05f;
		// Unsigned 16 bits minus 5000: raw 5000 gives 0, raw 0 gives -5000, raw 65535 gives 60535.
		ahrs.pressure_altitude = ((buf[offset++] & 255) | ((buf[offset++] & 255) << 8)) - 5000;
		ahrs.altitude_rate = (buf[offset++] & 255) | (buf[offset++] << 8);
		ahrs.airspeed = ((buf[offset++] & 255) | (buf[offset++] << 8)) / 10f;
		ahrs.airspeed_rate = ((buf[offset++] & 255) | (buf[offset++] << 8)) / 50f;
		ahrs.accel_roll = ((buf[offset++] & 255) | (buf[offset++] << 8)) * 9.58738e-05f;
		ahrs.normal_accel = ((buf[offset++] & 255) | (buf[offset++] << 8)) / 1000f;
		// Three bytes assemble into a 24-bit unsigned flag word, least significant first.
		ahrs.lrpd_flags = buf[offset++] & 255;
		ahrs.lrpd_flags |= (buf[offset++] & 255) << 8;
		ahrs.lrpd_flags |= (buf[offset++] & 255) << 16;
		// Signed byte, so -128 to 127.
		ahrs.outside_air_temp = buf[offset++];
		ahrs.volts[0] = (buf[offset++] & 255) | ((buf[offset++] & 255) << 8);
		ahrs.volts[1] = (buf[offset++] & 255) | ((buf[offset++] & 255) << 8);
		ahrs.volts[2] = (buf[offset++] & 255) | ((buf[offset++] & 255) << 8);
		// Unsigned byte minus 50: raw 70 gives 20.
		ahrs.internal_temp = (buf[offset++] & 255) - 50;
		ahrs.major_ver = buf[offset++] & 255;
		ahrs.minor_ver = buf[offset++] & 255;
		ahrs.unfiltered_roll = ((buf[offset++] & 255) | (buf[offset++] << 8)) * 9.58738e-05f;
		ahrs.unfiltered_pitch = ((buf[offset++] & 255) | (buf[offset++] << 8)) * 9.58738e-05f;
		ahrs.unfiltered_yaw = ((buf[offset++] & 255) | (buf[offset++] << 8)) * 9.58738e-05f;
		ahrs.yaw_rate = ((buf[offset++] & 255) | (buf[offset++] << 8)) * 9.58738e-05f;
		ahrs.unfiltered_pressure_altitude = ((buf[offset++] & 255) | ((buf[offset++] & 255) << 8)) - 5000;

		if(length >= 44) {
			ahrs.yaw_status_flags = buf[offset++];
		}
		// A record of 53 bytes or more also passes the 44 test above, so the yaw status byte is
		// consumed first and the offsets stay aligned.
		if(length >= 53) {
			ahrs.TAS = ((buf[offset++] & 255) | (buf[offset++] << 8)) / 10f;
			ahrs.extended_flags = buf[offset++];
			ahrs.AOA = ((buf[offset++] & 255) | (buf[offset++] << 8)) * 4.79369e-05f;
			ahrs.flight_dir_roll = ((buf[offset++] & 255) | (buf[offset++] << 8)) * 9.58738e-05f;
			ahrs.flight_dir_pitch = ((buf[offset++] & 255) | (buf[offset++] << 8)) * 9.58738e-05f;
		}

		AHRSCompositeReceiver receiver = ahrs_composite_receiver;
		
		if(receiver != null)
			receiver.onAHRSCompositeReceived(ahrs);
	}
	
	/**
	 * Same pattern as setAHRSCompositeReceiver, for the state stream.
	 */
	public static synchronized void setStateReceiver(StateReceiver receiver) {
		state_receiver = receiver;
		
		GRTLink instance = getInstance();
		
		if(instance != null) {
			if(receiver != null)
				instance.resumeStateUpdates();
			else
				instance.pauseStateUpdates();
		}
	}
	
	/**
	 * State type 0, divider 0, period 250; pause sends period 0.
	 */
	public synchronized void resumeStateUpdates() {
		requestState(0, 0, 250);
	}
	
	public synchronized void pauseStateUpdates() {
		requestState(0, 0, 0);
	}
	
	/**
	 * Needs 7 bytes. baroset is unsigned divided by 1000: raw 29920 gives 29.92. selected_heading
	 * sign-extends, and selected_altitude uses the same minus-5000 offset as the AHRS pressure
	 * altitude.
	 */
	private void onState(byte[] buf, int offset, int length) {
		if(length < 7)
			return;
		
		StateData s = new StateData();
		
		/* The first byte is ignored. */
		s.baroset = ((buf[offset + 1] & 255) | ((buf[offset + 2] & 255) << 8)) / 1000f;
		s.selected_heading = ((buf[offset + 3] & 255) | (buf[offset + 4] << 8)) * 9.58738e-05f;
		s.selected_altitude = ((buf[offset + 5] & 255) | ((buf[offset + 6] & 255) << 8)) - 5000;

		// An optional eighth byte carries the dimmer; without it the value defaults to 255.
		if(length > 7) {
			s.efisDimmer = buf[offset + 7] & 255;
		} else {
			s.efisDimmer = 255;
		}
		
		StateReceiver receiver = state_receiver;
		
		if(receiver != null)
			receiver.onStateReceived(s);
	}
	
	/**
	 * Only NAVCOM_STATE is decoded; any other subtype, including commands, is ignored.
	 */
	private void onNAVCOM(byte[] buf, int offset, int length) {
		if(length < 1) return;
		int type = buf[offset] & 255;
		offset++;
		length--;
		
		switch(type) {
		case NAVCOM_STATE:
			onNAVCOMState(buf, offset, length);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Needs 59 bytes in fixed positions: COM1 at 0 to 11, COM2 at 12 to 22, COM1 volume and
	 * squelch at 23 to 30, COM2 at 31 to 38, NAV1 at 39 to 48, NAV2 at 49 to 58. Update counters
	 * are 32 bits and frequencies are 24-bit unsigned.
	 */
	private void onNAVCOMState(byte[] buf, int offset, int length) {
		if(length < 59)
			return;
		
		RadioCompositeData cd = new RadioCompositeData();
		
		// The flags and the function bytes are stored as raw signed bytes.
		cd.flags = buf[offset];
		cd.com1_freq_updates = buf[offset + 1] & 255;
		cd.com1_freq_updates |= (buf[offset + 2] & 255) << 8;
		cd.com1_freq_updates |= (buf[offset + 3] & 255) << 16;
		cd.com1_freq_updates |= (buf[offset + 4] & 255) << 24;
		cd.com1_freq_updates &= 0xFFFFFFFFL;
		cd.com1_active = buf[offset + 5] & 255;
		cd.com1_active |= (buf[offset + 6] & 255) << 8;
		cd.com1_active |= (buf[offset + 7] & 255) << 16;
		cd.com1_standby = buf[offset + 8] & 255;
		cd.com1_standby |= (buf[offset + 9] & 255) << 8;
		cd.com1_standby |= (buf[offset + 10] & 255) << 16;
		cd.com1_function = buf[offset + 11];
		cd.com2_freq_updates = buf[offset + 12] & 255;
		cd.com2_freq_updates |= (buf[offset + 13] & 255) << 8;
		cd.com2_freq_updates |= (buf[offset + 14] & 255) << 16;
		cd.com2_freq_updates |= (buf[offset + 15] & 255) << 24;
		cd.com2_freq_updates &= 0xFFFFFFFFL;
		cd.com2_active = buf[offset + 16] & 255;
		cd.com2_active |= (buf[offset + 17] & 255) << 8;
		cd.com2_active |= (buf[offset + 18] & 255) << 16;
		cd.com2_standby = buf[offset + 19] & 255;
		cd.com2_standby |= (buf[offset + 20] & 255) << 8;
		cd.com2_standby |= (buf[offset + 21] & 255) << 16;
		cd.com2_function = buf[offset + 22];
		cd.com1_vol_updates = buf[offset + 23] & 255;
		cd.com1_vol_updates |= (buf[offset + 24] & 255) << 8;
		cd.com1_vol_updates |= (buf[offset + 25] & 255) << 16;
		cd.com1_vol_updates |= (buf[offset + 26] & 255) << 24;
		cd.com1_vol_updates &= 0xFFFFFFFFL;
		cd.com1_vol = buf[offset + 27] & 255;
		cd.com1_vol_max = buf[offset + 28] & 255;
		cd.com1_squelch = buf[offset + 29] & 255;
		cd.com1_squelch_max = buf[offset + 30] & 255;
		cd.com2_vol_updates = buf[offset + 31] & 255;
		cd.com2_vol_updates |= (buf[offset + 32] & 255) << 8;
		cd.com2_vol_updates |= (buf[offset + 33] & 255) << 16;
		cd.com2_vol_updates |= (buf[offset + 34] & 255) << 24;
		cd.com2_vol_updates &= 0xFFFFFFFFL;
		cd.com2_vol = buf[offset + 35] & 255;
		cd.com2_vol_max = buf[offset + 36] & 255;
		cd.com2_squelch = buf[offset + 37] & 255;
		cd.com2_squelch_max = buf[offset + 38] & 255;
		cd.nav1_freq_updates = buf[offset + 39] & 255;
		cd.nav1_freq_updates |= (buf[offset + 40] & 255) << 8;
		cd.nav1_freq_updates |= (buf[offset + 41] & 255) << 16;
		cd.nav1_freq_updates |= (buf[offset + 42] & 255) << 24;
		cd.nav1_freq_updates &= 0xFFFFFFFFL;
		cd.nav1_active = buf[offset + 43] & 255;
		cd.nav1_active |= (buf[offset + 44] & 255) << 8;
		cd.nav1_active |= (buf[offset + 45] & 255) << 16;
		// NAV blocks have no function byte, which is why each one is a byte shorter than a COM
		// block.
		cd.nav1_standby = buf[offset + 46] & 255;
		cd.nav1_standby |= (buf[offset + 47] & 255) << 8;
		cd.nav1_standby |= (buf[offset + 48] & 255) << 16;
		cd.nav2_freq_updates = buf[offset + 49] & 255;
		cd.nav2_freq_updates |= (buf[offset + 50] & 255) << 8;
		cd.nav2_freq_updates |= (buf[offset + 51] & 255) << 16;
		cd.nav2_freq_updates |= (buf[offset + 52] & 255) << 24;
		cd.nav2_freq_updates &= 0xFFFFFFFFL;
		cd.nav2_active = buf[offset + 53] & 255;
		cd.nav2_active |= (buf[offset + 54] & 255) << 8;
		cd.nav2_active |= (buf[offset + 55] & 255) << 16;
		cd.nav2_standby = buf[offset + 56] & 255;
		cd.nav2_standby |= (buf[offset + 57] & 255) << 8;
		cd.nav2_standby |= (buf[offset + 58] & 255) << 16;
		
		NAVCOMStateReceiver receiver = navcom_state_receiver;
		
		if(receiver != null)
			receiver.onNAVCOMStateReceived(cd);
	}
	
	/**
	 * Same pattern as the other synchronized setters, for the NAVCOM state stream.
	 */
	public static synchronized void setNAVCOMStateReceiver(NAVCOMStateReceiver receiver) {
		navcom_state_receiver = receiver;
		
		GRTLink instance = getInstance();
		
		if(instance != null) {
			if(receiver != null)
				instance.resumeNAVCOMStateUpdates();
			else
				instance.pauseNAVCOMStateUpdates();
		}
	}
	
	/**
	 * Arguments are type, divider, period: type 0, divider 1, period 1000. Pause sends all zeros.
	 */
	public synchronized void resumeNAVCOMStateUpdates() {
		requestNAVCOM(0, 1, 1000);
	}
	
	public synchronized void pauseNAVCOMStateUpdates() {
		requestNAVCOM(0, 0, 0);
	}
	
	void requestNAVCOM(final int type, final int divider, final int period) {
		try {
			writer.schedule(new Runnable() {
				public void run() {
					try {
						writeRequestNAVCOM(type, divider, period);
					} catch (IOException unused) {
					}
				}
			}, 0, TimeUnit.SECONDS);
		} catch(RejectedExecutionException unused) {}
	}
	
	/**
	 * Same schedule layout as writeRequestSensorData with PACKET_NAVCOM as the target; the type
	 * goes last even though it is the first parameter.
	 */
	void writeRequestNAVCOM(int type, int divider, int period) throws IOException {
		os.startPacket();
		os.write(GRTLink.PACKET_LINK_CONTROL);
		os.write(GRTLink.LINK_CONTROL_SCHEDULE);
		os.write(GRTLink.PACKET_NAVCOM);
		os.write(divider);
		os.write(period & 255);
		os.write(period >> 8);
		os.write(type);
		os.endPacket();
	}

	/**
	 * Parameters are captured by the queued task, so the command is written later on the writer
	 * thread, in order with other queued packets.
	 */
	public void setCOMFrequencies(int com, int active, int standby, byte function) {
		try {
			writer.schedule(new Runnable() {
				public void run() {
					try {
						writeSetCOMFrequencies(com, active, standby, function);
					} catch (IOException unused) {
					}
				}
			}, 0, TimeUnit.SECONDS);
		} catch(RejectedExecutionException unused) {}
	}
	
	/**
	 * Layout: NAVCOM, COMMAND, SET_COM_FREQ, radio selector, active as three bytes least
	 * significant first, standby the same way, then the function byte.
	 */
	void writeSetCOMFrequencies(int com, int active, int standby, byte function) throws IOException {
		os.startPacket();
		os.write(GRTLink.PACKET_NAVCOM);
		os.write(GRTLink.NAVCOM_COMMAND);
		os.write(GRTLink.NAVCOM_COMMAND_SET_COM_FREQ);
		os.write(com);
		os.write(active & 255);
		os.write(active >> 8);
		os.write(active >> 16);
		os.write(standby & 255);
		os.write(standby >> 8);
		os.write(standby >> 16);
		os.write(function);
		os.endPacket();
	}

	/**
	 * Queued like setCOMFrequencies; the command is radio selector then one volume byte.
	 */
	public void setCOMVolume(int com, int volume) {
		try {
			writer.schedule(new Runnable() {
				public void run() {
					try {
						writeSetCOMVolume(com, volume);
					} catch (IOException unused) {
					}
				}
			}, 0, TimeUnit.SECONDS);
		} catch(RejectedExecutionException unused) {}
	}
	
	void writeSetCOMVolume(int com, int volume) throws IOException {
		os.startPacket();
		os.write(GRTLink.PACKET_NAVCOM);
		os.write(GRTLink.NAVCOM_COMMAND);
		os.write(GRTLink.NAVCOM_COMMAND_SET_COM_VOLUME);
		os.write(com);
		os.write(volume);
		os.endPacket();
	}

	/**
	 * The test flag goes out as 1 or 0 after the squelch value.
	 */
	public void setCOMSquelch(int com, int squelch, boolean test) {
		try {
			writer.schedule(new Runnable() {
				public void run() {
					try {
						writeSetCOMSquelch(com, squelch, test);
					} catch (IOException unused) {
					}
				}
			}, 0, TimeUnit.SECONDS);
		} catch(RejectedExecutionException unused) {}
	}
	
	void writeSetCOMSquelch(int com, int squelch, boolean test) throws IOException {
		os.startPacket();
		os.write(GRTLink.PACKET_NAVCOM);
		os.write(GRTLink.NAVCOM_COMMAND);
		os.write(GRTLink.NAVCOM_COMMAND_SET_COM_SQUELCH);
		os.write(com);
		os.write(squelch);
		os.write(test ? 1 : 0);
		os.endPacket();
	}
	
	/**
	 * Like setCOMFrequencies but with no function byte.
	 */
	public void setNAVFrequencies(int nav, int active, int standby) {
		try {
			writer.schedule(new Runnable() {
				public void run() {
					try {
						writeSetNAVFrequencies(nav, active, standby);
					} catch (IOException unused) {
					}
				}
			}, 0, TimeUnit.SECONDS);
		} catch(RejectedExecutionException unused) {}
	}
	
	void writeSetNAVFrequencies(int nav, int active, int standby) throws IOException {
		os.startPacket();
		os.write(GRTLink.PACKET_NAVCOM);
		os.write(GRTLink.NAVCOM_COMMAND);
		os.write(GRTLink.NAVCOM_COMMAND_SET_NAV_FREQ);
		os.write(nav);
		os.write(active & 255);
		os.write(active >> 8);
		os.write(active >> 16);
		os.write(standby & 255);
		os.write(standby >> 8);
		os.write(standby >> 16);
		os.endPacket();
	}
	
	/**
	 * Unlike the other resuming setters, this one reads the instance field directly rather than
	 * through getInstance.
	 */
	public static void setNAVCompositeReceiver(NAVCompositeReceiver r) {
		nav_composite_receiver = r;
		
		GRTLink instance = GRTLink.instance;
		
		if(instance != null) {
			if(r != null)
				instance.resumeNAVCompositeData();
			else
				instance.pauseNAVCompositeData();
		}
	}
	
	/**
	 * Divider 0, period 100; pause sends period 0.
	 */
	public synchronized void resumeNAVCompositeData() {
		requestSensorData(SENSOR_NAV_COMPOSITE, 0, 100);
	}
	
	public synchronized void pauseNAVCompositeData() {
		requestSensorData(SENSOR_NAV_COMPOSITE, 0, 0);
	}
	
	/**
	 * Needs 29 bytes. The two cross-track values are 24-bit signed, built by leaving their top
	 * byte unmasked, and are multiplied by 1.5258789e-05. Example: raw 0x010000 gives 1.0.
	 */
	private void onNAVComposite(byte[] buf, int offset, int length) {
		if(length < 29)
			return;
		
		byte flags = buf[offset];
		int raw_xte = (buf[offset + 1] & 255) | ((buf[offset + 2] & 255) << 8) | (buf[offset + 3] << 16);
		int raw_cdi_scale = (buf[offset + 4] & 255) | ((buf[offset + 5] & 255) << 8);
		int raw_selected_course = (buf[offset + 6] & 255) | ((buf[offset + 7] & 255) << 8);
		int raw_gps_range = (buf[offset + 8] & 255) | ((buf[offset + 9] & 255) << 8);
		int raw_gps_bearing = (buf[offset + 10] & 255) | ((buf[offset + 11] & 255) << 8);
		int raw_gps_course_true = (buf[offset + 12] & 255) | ((buf[offset + 13] & 255) << 8);
		int raw_app_course_true = (buf[offset + 14] & 255) | ((buf[offset + 15] & 255) << 8);
		int raw_app_glide_slope_angle = (buf[offset + 16] & 255) | ((buf[offset + 17] & 255) << 8);
		int raw_app_xte = (buf[offset + 18] & 255) | ((buf[offset + 19] & 255) << 8) | (buf[offset + 20] << 16);
		int app_vd = (buf[offset + 21] & 255) | (buf[offset + 22] << 8);
		byte gsl_flags = buf[offset + 23];
		int localizer = (buf[offset + 24] & 255) | (buf[offset + 25] << 8);
		int glideslope = (buf[offset + 26] & 255) | (buf[offset + 27] << 8);
		byte gsl_nav_mode = buf[offset + 28]; 
		
		NAVCompositeData data = new NAVCompositeData();
		
		data.flags = flags;
		data.xte = raw_xte * 1.5258789e-05f;
		// Example: raw cdi_scale 150 gives 1.5; gps_range 125 gives 12.5; glide slope angle 300
		// gives 3.0.
		data.cdi_scale = raw_cdi_scale / 100f;
		data.selected_course = raw_selected_course * 9.58738e-05f;
		data.gps_range = raw_gps_range / 10f;
		data.gps_bearing = raw_gps_bearing * 9.58738e-05f;
		data.gps_course_true = raw_gps_course_true * 9.58738e-05f;
		data.app_course_true = raw_app_course_true * 9.58738e-05f;
		data.app_glide_slope_angle = raw_app_glide_slope_angle / 100f;
		data.app_xte = raw_app_xte * 1.5258789e-05f;
		data.app_vd = app_vd;
		// The low two bits of gsl_flags form gsl_type; the full byte is kept as well.
		data.gsl_type = (byte)(gsl_flags & 3);
		data.gsl_flags = gsl_flags;
		// Integer division truncates toward zero before any conversion: raw -33 gives -1, raw 31
		// gives 0.
		data.localizer = localizer / 32;
		data.glideslope = glideslope / 32;
		// Only the low four bits of the mode byte are kept.
		data.gsl_nav_mode = (byte)(gsl_nav_mode & 15);
		
		NAVCompositeReceiver receiver = nav_composite_receiver;
		
		if(receiver != null)
			receiver.onNAVCompositeReceived(data);
	}
	
	/**
	 * Only PRODUCT and NAV_DB records are decoded; any other subtype is ignored.
	 */
	public void onConfig(byte[] buf, int offset, int length) {
		if (length < 1)
			return;
		int subtype = buf[offset++] & 255;
		length -= 1;
		
		switch (subtype) {
		case GRTLink.CONFIG_PRODUCT:
			onConfigProduct(buf, offset, length);
			break;
		case GRTLink.CONFIG_NAV_DB:
			onConfigNavDB(buf, offset, length);
			break;
		}
	}
	
	/**
	 * Returns the current link's last product record, or null when no link is published or no
	 * record has been parsed yet.
	 */
	public static ProductData getProductData() {
		synchronized (GRTLink.class) {
			if (instance != null) {
				return instance.product_data;
			} else {
				return null;
			}
		}
	}

	/**
	 * 12 bytes is the minimum, with both strings empty: code, serial, version, patch length, date
	 * length, four option bytes and the trial byte. A record whose declared lengths do not fit is
	 * dropped, and the previous product_data stays.
	 */
	private void onConfigProduct(byte[] buf, int offset, int length) {
		if (length < 12) {
			return;
		}

		byte product_code = buf[offset++];
		int serial_number = (buf[offset++] & 255) | ((buf[offset++] & 255) << 8);
		int version = (buf[offset++] & 255) | ((buf[offset++] & 255) << 8);
		int patch_len = buf[offset++] & 255;
		String version_patch = null;
		String version_date = null;
		int hud_trial_time_remaining = -1;
		
		// Example: patch_len 3 requires at least 15 bytes; a following date_len of 8 then requires
		// 23.
		if (length >= 12 + patch_len) {
			if (patch_len > 0) {
				StringBuilder sb = new StringBuilder();
				
				for(int i = 0; i < patch_len; i++)
					sb.append((char)(buf[offset++] & 255));
				version_patch = sb.toString();
			}
			
			int date_len = buf[offset++] & 255;
			
			if (length >= 12 + patch_len + date_len) {
				if (date_len > 0) {
					StringBuilder sb = new StringBuilder();

					for(int i = 0; i < date_len; i++)
						sb.append((char)(buf[offset++] & 255));
					version_date = sb.toString();
				}

				int options = (buf[offset++] & 255) | ((buf[offset++] & 255) << 8) | ((buf[offset++] & 255) << 16) | ((buf[offset++] & 255) << 24);
				// The final byte is read unsigned, so 0 to 255.
				hud_trial_time_remaining = buf[offset] & 255;
				ProductData pd = new ProductData();
				pd.product_code = product_code;
				pd.serial_number = serial_number;
				pd.version = version;
				pd.version_patch = version_patch;
				pd.version_date = version_date;
				pd.options = options;
				pd.hud_trial_time_remaining = hud_trial_time_remaining;
				product_data = pd;
			}
		}
	}
	
	/**
	 * 15 bytes is the minimum: 16-bit effective and expiration years with signed month and day
	 * bytes, a 16-bit cycle, a 32-bit size and a title length. A title longer than the remaining
	 * bytes leaves db.title as constructed.
	 */
	private void onConfigNavDB(byte[] buf, int offset, int length) {
		if (length < 15) {
			return;
		}
		ConfigNavDB db = new ConfigNavDB();

		db.effective_year = (buf[offset++] & 255);
		db.effective_year |= (buf[offset++] & 255) << 8;
		db.effective_month = buf[offset++];
		db.effective_day = buf[offset++];
		db.expiration_year = (buf[offset++] & 255);
		db.expiration_year |= (buf[offset++] & 255) << 8;
		db.expiration_month = buf[offset++];
		db.expiration_day = buf[offset++];
		db.cycle = (buf[offset++] & 255);
		db.cycle |= (buf[offset++] & 255) << 8;
		db.file_size = (buf[offset++] & 255);
		db.file_size |= (buf[offset++] & 255) << 8;
		db.file_size |= (buf[offset++] & 255) << 16;
		db.file_size |= (buf[offset++] & 255) << 24;
		
		int title_len = buf[offset++] & 255;
		
		if (length >= 15 + title_len) {
			db.title = null;
			
			if (title_len > 0) {
				StringBuilder sb = new StringBuilder();

				for(int i = 0; i < title_len; i++)
					sb.append((char)(buf[offset++] & 255));
				db.title = sb.toString();
			}
		}
	}

	/**
	 * Queued like the other requests; onConfigProduct handles the CONFIG_PRODUCT packet that
	 * answers it.
	 */
	public synchronized void requestProductData() {
		try {
			writer.schedule(new Runnable() {
				public void run() {
					try {
						writeRequestProductData();
					} catch (IOException unused) {
					}
				}
			}, 0, TimeUnit.SECONDS);
		} catch (RejectedExecutionException unused) {
		}
	}

	private void writeRequestProductData() throws IOException {
		os.startPacket();
		os.write(PACKET_CONFIG);
		os.write(CONFIG_REQUEST);
		os.write(CONFIG_PRODUCT);
		os.endPacket();
	}

	/**
	 * Asks for the navigation database record handled by onConfigNavDB.
	 */
	public synchronized void requestConfigNavDB() {
		try {
			writer.schedule(new Runnable() {
				public void run() {
					try {
						writeRequestConfigNavDB();
					} catch (IOException unused) {
					}
				}
			}, 0, TimeUnit.SECONDS);
		} catch (RejectedExecutionException unused) {
		}
	}
	
	private void writeRequestConfigNavDB() throws IOException {
		os.startPacket();
		os.write(PACKET_CONFIG);
		os.write(CONFIG_REQUEST);
		os.write(CONFIG_NAV_DB);
		os.endPacket();
	}

	/**
	 * Under the class lock, records the setting for later links and starts or stops reports on the
	 * current one.
	 */
	public static synchronized void enableUsage(boolean enable) {
		usage_enabled = enable;
		
		GRTLink instance = getInstance();
		
		if(instance != null) {
			if(enable)
				instance.startUsage();
			else
				instance.stopUsage();
		}
	}
	
	/**
	 * One reporter at a time; after cancel isDone is true, so a later call can start a new one.
	 * The first report goes out six minutes after starting and then six minutes after each one
	 * ends, and exceptions are swallowed so the repeats continue.
	 */
	public synchronized void startUsage() {
		ScheduledFuture<?> f = usage_writer;
		
		if(f != null && !f.isDone())
			return;
		
		try {
			usage_writer = writer.scheduleWithFixedDelay(new Runnable() {
				public void run() {
					try {
						writeConfigOptUsage();
					} catch (Exception unused) {
					}
				}
			}, 6, 6, TimeUnit.MINUTES);
		} catch(RejectedExecutionException unused) {}
	}
	
	/**
	 * cancel(false) lets a report already being written finish.
	 */
	public synchronized void stopUsage() {
		if(usage_writer != null)
			usage_writer.cancel(false);
	}
	
	/**
	 * Three bytes: CONFIG, OPT_USAGE, HUD.
	 */
	private void writeConfigOptUsage() throws IOException {
		os.startPacket();
		os.write(PACKET_CONFIG);
		os.write(CONFIG_OPT_USAGE);
		os.write(CONFIG_OPT_USAGE_HUD);
		os.endPacket();
	}
}
