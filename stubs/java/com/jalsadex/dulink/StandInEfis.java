/*
 * Stand-in for the EFIS, the aircraft display at the far end of the app's Bluetooth link: a device
 * that can't be had here. It plugs into Robolectric's shadow Bluetooth as a paired device named
 * "GRT EFIS 1" and talks the link protocol over the shadow socket, framing with the project's own
 * GRTLinkOutputStream and GRTLinkFrameDecoder. It answers what the app asks: stream subscriptions,
 * the product request (a licence answer, and it refuses: no HUD option bit 0x400, no trial time),
 * the flight plan request, uploaded plans (acknowledged) and radio commands (applied to the radio
 * state that it streams). The records that it streams come from its caller; it holds no values of
 * its own. It sits in the link's package for the package-private framing classes, and because
 * Robolectric keeps the app's link singletons between tests, install() puts them back as a fresh
 * process has them.
 */
package com.jalsadex.dulink;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import com.jalsadex.remote.JalsaDex;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class StandInEfis {
	public static final String NAME = "GRT EFIS 1";
	// Streams are kept by the sensor ids 0-3, then the state and the NAVCOM state.
	static final int STREAM_STATE = 4;
	static final int STREAM_NAVCOM = 5;

	static StandInEfis current;

	final Application app = RuntimeEnvironment.getApplication();
	final BluetoothAdapter adapter;
	final BluetoothDevice device;
	final OutputStream feeder;
	final InputStream sink;
	final GRTLinkOutputStream os;
	// One long-lived thread writes everything: a pipe breaks once the thread that last wrote ends.
	final ScheduledExecutorService writer = Executors.newSingleThreadScheduledExecutor();
	final Thread reader;
	final CountDownLatch connected = new CountDownLatch(1);

	final byte[][] records = new byte[6][];
	final ScheduledFuture<?>[] streams = new ScheduledFuture<?>[6];
	RadioCompositeData radios;

	GRTLinkFlightPlan plan;
	int plan_mod;
	CountDownLatch plan_ack = new CountDownLatch(1);
	GRTLinkFlightPlan in_plan;
	final BlockingQueue<GRTLinkFlightPlan> plans = new LinkedBlockingQueue<>();
	final BlockingQueue<int[]> radio_commands = new LinkedBlockingQueue<>();

	/**
	 * Pairs a fresh stand-in: Bluetooth permitted, the adapter on, "GRT EFIS 1" paired. Call it
	 * before the app starts its link (JalsaDex's onCreate), once per test. It ends the one before.
	 */
	public static synchronized StandInEfis install() throws IOException, InterruptedException {
		if(current != null)
			current.close();

		BluetoothGRTLink link = BluetoothGRTLink.getInstance();
		Thread worker = link.thread;
		link.stop();
		if(worker != null)
			worker.join(5000);
		synchronized(link) {
			link.users = 0;
			link.adapter = null;
			link.status_receiver = null;
			link.last_bluetooth_status = BluetoothGRTLink.bluetooth_status_category.BLUETOOTH_STATUS_UNKNOWN;
		}
		GRTLink.flightplan_receiver = null;
		GRTLink.gps_composite_receiver = null;
		GRTLink.engine_composite_receiver = null;
		GRTLink.ahrs_composite_receiver = null;
		GRTLink.nav_composite_receiver = null;
		GRTLink.state_receiver = null;
		GRTLink.navcom_state_receiver = null;
		GRTLink.usage_enabled = false;

		current = new StandInEfis();
		return current;
	}

	StandInEfis() throws IOException {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(NAME);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		// The shadow hands every device the same socket, so this is the one the app connects.
		BluetoothSocket sock = device.createRfcommSocketToServiceRecord(BluetoothGRTLink.spp_uuid);
		feeder = shadowOf(sock).getInputStreamFeeder();
		sink = shadowOf(sock).getOutputStreamSink();
		os = new GRTLinkOutputStream(feeder);
		reader = new Thread(this::reader);
		reader.start();
	}

	/**
	 * The three settings the app's Bluetooth row reports on. Each change is seen at the app's
	 * next connection attempt, which comes at once rather than after the link's 10 s pause.
	 */
	public void setPermitted(boolean permitted) throws InterruptedException {
		if(permitted)
			shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		else
			shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		retry();
	}

	public void setEnabled(boolean enabled) throws InterruptedException {
		shadowOf(adapter).setEnabled(enabled);
		retry();
	}

	public void setPaired(boolean paired) throws InterruptedException {
		shadowOf(adapter).setBondedDevices(paired ? Collections.singleton(device) : Collections.emptySet());
		retry();
	}

	/**
	 * Waits until the app's link pauses after an attempt (sleeping, not connected) and wakes it.
	 */
	void retry() throws InterruptedException {
		Thread worker = BluetoothGRTLink.getInstance().thread;
		if(worker == null || GRTLink.getInstance() != null)
			return;
		for(int i = 0; i < 500 && worker.getState() != Thread.State.TIMED_WAITING; i++)
			Thread.sleep(10);
		if(worker.getState() == Thread.State.TIMED_WAITING)
			worker.interrupt();
	}

	/**
	 * True once the app's link has sent its first frame.
	 */
	public boolean awaitConnected(long ms) throws InterruptedException {
		return connected.await(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Ends the link from this side: the app sees its stream close and keeps trying to reconnect.
	 */
	public synchronized void close() {
		writer.shutdownNow();
		try {
			feeder.close();
		} catch(IOException unused) {
		}
		reader.interrupt();
		if(current == this)
			current = null;
	}

	// Records to stream. Each one is sent at once if the app has subscribed to its kind, then at
	// the period the app asked for, until the caller gives the next one.

	public void send(GPSCompositeData gps) {
		double tenth_m = 10 / JalsaDex.METERS_TO_FEET;
		set(GRTLink.SENSOR_GPS_COMPOSITE, new Packet(GRTLink.PACKET_SENSOR_DATA, GRTLink.SENSOR_GPS_COMPOSITE)
			.le((gps.valid ? GRTLink.GPS_COMPOSITE_VALID : 0) | (gps.dead ? GRTLink.GPS_COMPOSITE_DEAD : 0)
				| (gps.wind_valid ? GRTLink.GPS_COMPOSITE_WIND_VALID : 0) | (gps.gps_altitude_valid ? GRTLink.GPS_ALT_VALID : 0), 1)
			.le(Math.round(gps.latitude / 1.4629181e-09), 4).le(Math.round(gps.longitude / 1.4629181e-09), 4)
			.le(Math.round(gps.speed * 10), 2).le(angle(gps.track), 2).le(angle(gps.mag_var), 2)
			.le(Math.round(gps.wind_speed * 10), 2).le(angle(gps.wind_direction), 2)
			.le(Math.round(gps.gps_altitude_msl * tenth_m), 3)
			.le(Math.round((gps.gps_altitude_geoid - gps.gps_altitude_msl) * tenth_m), 2));
	}

	public void send(EngineCompositeData e) {
		set(GRTLink.SENSOR_ENGINE_COMPOSITE, new Packet(GRTLink.PACKET_SENSOR_DATA, GRTLink.SENSOR_ENGINE_COMPOSITE)
			.le(e.flags, 1).le(Math.round(e.fuel_remaining * 10), 2).le(Math.round(e.fuel_flow * 10), 2)
			.le(Math.round(e.fuel_left * 10), 2).le(Math.round(e.fuel_center * 10), 2).le(Math.round(e.fuel_right * 10), 2));
	}

	public void send(AHRSCompositeData a) {
		set(GRTLink.SENSOR_AHRS_COMPOSITE, new Packet(GRTLink.PACKET_SENSOR_DATA, GRTLink.SENSOR_AHRS_COMPOSITE)
			.le(a.source, 1).le(a.hrpd_flags, 1).le(angle(a.roll), 2).le(angle(a.pitch), 2).le(angle(a.yaw), 2)
			.le(a.pressure_altitude + 5000, 2).le(a.altitude_rate, 2).le(Math.round(a.airspeed * 10), 2)
			.le(Math.round(a.airspeed_rate * 50), 2).le(angle(a.accel_roll), 2).le(Math.round(a.normal_accel * 1000), 2)
			.le(a.lrpd_flags, 3).le(a.outside_air_temp, 1).le(a.volts[0], 2).le(a.volts[1], 2).le(a.volts[2], 2)
			.le(a.internal_temp + 50, 1).le(a.major_ver, 1).le(a.minor_ver, 1).le(angle(a.unfiltered_roll), 2)
			.le(angle(a.unfiltered_pitch), 2).le(angle(a.unfiltered_yaw), 2).le(angle(a.yaw_rate), 2)
			.le(a.unfiltered_pressure_altitude + 5000, 2).le(a.yaw_status_flags, 1).le(Math.round(a.TAS * 10), 2)
			.le(a.extended_flags, 1).le(Math.round(a.AOA / 4.79369e-05f), 2).le(angle(a.flight_dir_roll), 2)
			.le(angle(a.flight_dir_pitch), 2));
	}

	public void send(NAVCompositeData n) {
		set(GRTLink.SENSOR_NAV_COMPOSITE, new Packet(GRTLink.PACKET_SENSOR_DATA, GRTLink.SENSOR_NAV_COMPOSITE)
			.le(n.flags, 1).le(Math.round(n.xte * 65536), 3).le(Math.round(n.cdi_scale * 100), 2)
			.le(angle(n.selected_course), 2).le(Math.round(n.gps_range * 10), 2).le(angle(n.gps_bearing), 2)
			.le(angle(n.gps_course_true), 2).le(angle(n.app_course_true), 2).le(Math.round(n.app_glide_slope_angle * 100), 2)
			.le(Math.round(n.app_xte * 65536), 3).le(n.app_vd, 2).le(n.gsl_flags, 1).le(n.localizer * 32, 2)
			.le(n.glideslope * 32, 2).le(n.gsl_nav_mode, 1));
	}

	public void send(StateData s) {
		// The byte after the packet type is the state type the app subscribes to, 0.
		set(STREAM_STATE, new Packet(GRTLink.PACKET_STATE, 0).le(Math.round(s.baroset * 1000), 2)
			.le(angle(s.selected_heading), 2).le(s.selected_altitude + 5000, 2).le(s.efisDimmer, 1));
	}

	/**
	 * The radios' state. The stand-in keeps this object, applies the app's radio commands to it
	 * and streams it as it then stands.
	 */
	public synchronized void send(RadioCompositeData r) {
		radios = r;
		if(streams[STREAM_NAVCOM] != null)
			write(navcom());
	}

	synchronized void set(int stream, Packet p) {
		records[stream] = p.toByteArray();
		if(streams[stream] != null)
			write(records[stream]);
	}

	byte[] navcom() {
		RadioCompositeData r = radios;
		return new Packet(GRTLink.PACKET_NAVCOM, GRTLink.NAVCOM_STATE).le(r.flags, 1)
			.le(r.com1_freq_updates, 4).le(r.com1_active, 3).le(r.com1_standby, 3).le(r.com1_function, 1)
			.le(r.com2_freq_updates, 4).le(r.com2_active, 3).le(r.com2_standby, 3).le(r.com2_function, 1)
			.le(r.com1_vol_updates, 4).le(r.com1_vol, 1).le(r.com1_vol_max, 1).le(r.com1_squelch, 1).le(r.com1_squelch_max, 1)
			.le(r.com2_vol_updates, 4).le(r.com2_vol, 1).le(r.com2_vol_max, 1).le(r.com2_squelch, 1).le(r.com2_squelch_max, 1)
			.le(r.nav1_freq_updates, 4).le(r.nav1_active, 3).le(r.nav1_standby, 3)
			.le(r.nav2_freq_updates, 4).le(r.nav2_active, 3).le(r.nav2_standby, 3).toByteArray();
	}

	/**
	 * Sends the EFIS's flight plan now, and again whenever the app asks for it.
	 */
	public synchronized void sendPlan(GRTLinkFlightPlan fp) {
		fp.mod = plan_mod++;
		plan = fp;
		plan_ack = new CountDownLatch(1);
		writePlan();
	}

	/**
	 * True once the app has acknowledged the plan given to sendPlan.
	 */
	public boolean awaitPlanAck(long ms) throws InterruptedException {
		CountDownLatch ack;
		synchronized(this) {
			ack = plan_ack;
		}
		return ack.await(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * The next plan that the app uploaded whole (and that the stand-in acknowledged), or null.
	 */
	public GRTLinkFlightPlan awaitPlan(long ms) throws InterruptedException {
		return plans.poll(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * The next radio command from the app, or null: {0 COM frequencies, com, active kHz, standby
	 * kHz, function}, {1 COM volume, com, volume}, {2 COM squelch, com, level, test 0/1} or
	 * {3 NAV frequencies, nav, active kHz, standby kHz}. Radios count from 0.
	 */
	public int[] awaitRadioCommand(long ms) throws InterruptedException {
		return radio_commands.poll(ms, TimeUnit.MILLISECONDS);
	}

	void reader() {
		GRTLinkFrameDecoder fd = new GRTLinkFrameDecoder(sink);
		byte[] buf = new byte[fd.getPacketBufferSize()];
		int n;
		try {
			while((n = fd.readPacket(buf, 0, buf.length)) >= 0) {
				connected.countDown();
				onPacket(buf, n);
			}
		} catch(IOException unused) {
			// The app's end is gone.
		}
	}

	/**
	 * p[0] is the frame header, p[1] the packet type and p[2] its subtype; n counts from p[0].
	 */
	synchronized void onPacket(byte[] p, int n) {
		if(n < 3)
			return;
		switch(p[1]) {
		case GRTLink.PACKET_LINK_CONTROL:
			// 00 01 kind divider period16 id; period 0 stops the stream
			if(p[2] == GRTLink.LINK_CONTROL_SCHEDULE && n >= 8) {
				if(p[3] == GRTLink.PACKET_SENSOR_DATA && p[7] >= 0 && p[7] < 4)
					subscribe(p[7], u16(p, 5));
				else if(p[3] == GRTLink.PACKET_STATE)
					subscribe(STREAM_STATE, u16(p, 5));
				else if(p[3] == GRTLink.PACKET_NAVCOM)
					subscribe(STREAM_NAVCOM, u16(p, 5));
			}
			break;
		case GRTLink.PACKET_FLIGHTPLAN:
			onFlightPlan(p, n);
			break;
		case GRTLink.PACKET_NAVCOM:
			if(p[2] == GRTLink.NAVCOM_COMMAND && n >= 6)
				onRadioCommand(p, n);
			break;
		case GRTLink.PACKET_CONFIG:
			// Product: code, serial, version, no patch or date text, options, trial time; the
			// licence answer that refuses.
			if(p[2] == GRTLink.CONFIG_REQUEST && n >= 4 && p[3] == GRTLink.CONFIG_PRODUCT)
				write(new Packet(GRTLink.PACKET_CONFIG, GRTLink.CONFIG_PRODUCT).le(0, 1).le(0, 2).le(0, 2)
					.le(0, 1).le(0, 1).le(0, 4).le(0, 1).toByteArray());
			break;
		}
	}

	void subscribe(int stream, int period) {
		if(streams[stream] != null)
			streams[stream].cancel(false);
		streams[stream] = null;
		if(period > 0) {
			try {
				streams[stream] = writer.scheduleAtFixedRate(() -> stream(stream), 0, period, TimeUnit.MILLISECONDS);
			} catch(RejectedExecutionException unused) {
			}
		}
	}

	void stream(int stream) {
		byte[] p;
		synchronized(this) {
			p = stream == STREAM_NAVCOM ? (radios == null ? null : navcom()) : records[stream];
		}
		if(p != null)
			writeNow(p);
	}

	void onFlightPlan(byte[] p, int n) {
		switch(p[2]) {
		case GRTLink.FLIGHTPLAN_START:
			// 01 00 mod32 count16; the check covers the bytes after the subtype
			if(n < 9)
				return;
			in_plan = new GRTLinkFlightPlan(s32(p, 3), u16(p, 7));
			in_plan.crc.update(p, 3, 6);
			break;
		case GRTLink.FLIGHTPLAN_WAYPOINT:
			// 01 01 index16 flags id[5] lat32 lon32
			if(in_plan == null || n < 19)
				return;
			in_plan.crc.update(p, 3, 16);
			int i = u16(p, 3);
			if(i >= in_plan.waypoints.length)
				return;
			if((p[5] & GRTLink.FLIGHTPLAN_WAYPOINT_ACTIVE) != 0) {
				in_plan.active = i;
				in_plan.direct = (p[5] & GRTLink.FLIGHTPLAN_WAYPOINT_DIRECT) != 0;
			}
			GRTLinkWaypoint w = in_plan.waypoints[i];
			w.id = new String(p, 6, 5, java.nio.charset.StandardCharsets.ISO_8859_1);
			w.latitude = s32(p, 11);
			w.longitude = s32(p, 15);
			break;
		case GRTLink.FLIGHTPLAN_END:
			// 01 02 mod32 crc32; a whole plan is acknowledged with the same two numbers
			if(in_plan == null || n < 11 || s32(p, 3) != in_plan.mod || (s32(p, 7) & 0xFFFFFFFFL) != in_plan.crc.getValue())
				return;
			write(new Packet(GRTLink.PACKET_FLIGHTPLAN, GRTLink.FLIGHTPLAN_ACK).le(in_plan.mod, 4)
				.le(in_plan.crc.getValue(), 4).toByteArray());
			plans.add(in_plan);
			in_plan = null;
			break;
		case GRTLink.FLIGHTPLAN_ACK:
			if(plan != null && n >= 11 && s32(p, 3) == plan.mod && (s32(p, 7) & 0xFFFFFFFFL) == plan.crc.getValue())
				plan_ack.countDown();
			break;
		case GRTLink.FLIGHTPLAN_REQUEST:
			if(plan != null)
				writePlan();
			break;
		}
	}

	void writePlan() {
		GRTLinkFlightPlan fp = plan;
		fp.crc.reset();
		Packet start = new Packet(GRTLink.PACKET_FLIGHTPLAN, GRTLink.FLIGHTPLAN_START).le(fp.mod, 4).le(fp.waypoints.length, 2);
		fp.crc.update(start.toByteArray(), 2, 6);
		write(start.toByteArray());
		for(int i = 0; i < fp.waypoints.length; i++) {
			GRTLinkWaypoint w = fp.waypoints[i];
			Packet wpt = new Packet(GRTLink.PACKET_FLIGHTPLAN, GRTLink.FLIGHTPLAN_WAYPOINT).le(i, 2)
				.le(fp.active != i ? 0 : fp.direct ? GRTLink.FLIGHTPLAN_WAYPOINT_ACTIVE | GRTLink.FLIGHTPLAN_WAYPOINT_DIRECT : GRTLink.FLIGHTPLAN_WAYPOINT_ACTIVE, 1);
			for(int c = 0; c < 5; c++)
				wpt.le(c < w.id.length() ? w.id.charAt(c) : 0, 1);
			wpt.le(w.latitude, 4).le(w.longitude, 4);
			fp.crc.update(wpt.toByteArray(), 2, 16);
			write(wpt.toByteArray());
		}
		write(new Packet(GRTLink.PACKET_FLIGHTPLAN, GRTLink.FLIGHTPLAN_END).le(fp.mod, 4).le(fp.crc.getValue(), 4).toByteArray());
	}

	void onRadioCommand(byte[] p, int n) {
		// 04 01 command radio values...
		int command = p[3], radio = p[4];
		int[] c;
		if(command == GRTLink.NAVCOM_COMMAND_SET_COM_FREQ && n >= 12)
			c = new int[] {command, radio, u24(p, 5), u24(p, 8), p[11]};
		else if(command == GRTLink.NAVCOM_COMMAND_SET_COM_VOLUME)
			c = new int[] {command, radio, p[5] & 255};
		else if(command == GRTLink.NAVCOM_COMMAND_SET_COM_SQUELCH && n >= 7)
			c = new int[] {command, radio, p[5] & 255, p[6]};
		else if(command == GRTLink.NAVCOM_COMMAND_SET_NAV_FREQ && n >= 11)
			c = new int[] {command, radio, u24(p, 5), u24(p, 8)};
		else
			return;

		RadioCompositeData r = radios;
		if(r != null) {
			boolean first = radio == 0;
			switch(command) {
			case GRTLink.NAVCOM_COMMAND_SET_COM_FREQ:
				if(first) {
					r.com1_active = c[2];
					r.com1_standby = c[3];
					r.com1_function = (byte)c[4];
					r.com1_freq_updates++;
				} else {
					r.com2_active = c[2];
					r.com2_standby = c[3];
					r.com2_function = (byte)c[4];
					r.com2_freq_updates++;
				}
				break;
			case GRTLink.NAVCOM_COMMAND_SET_COM_VOLUME:
				if(first) {
					r.com1_vol = c[2];
					r.com1_vol_updates++;
				} else {
					r.com2_vol = c[2];
					r.com2_vol_updates++;
				}
				break;
			case GRTLink.NAVCOM_COMMAND_SET_COM_SQUELCH:
				if(first) {
					r.com1_squelch = c[2];
					r.com1_vol_updates++;
				} else {
					r.com2_squelch = c[2];
					r.com2_vol_updates++;
				}
				break;
			case GRTLink.NAVCOM_COMMAND_SET_NAV_FREQ:
				if(first) {
					r.nav1_active = c[2];
					r.nav1_standby = c[3];
					r.nav1_freq_updates++;
				} else {
					r.nav2_active = c[2];
					r.nav2_standby = c[3];
					r.nav2_freq_updates++;
				}
				break;
			}
		}
		radio_commands.add(c);
	}

	void write(byte[] p) {
		try {
			writer.execute(() -> writeNow(p));
		} catch(RejectedExecutionException unused) {
		}
	}

	void writeNow(byte[] p) {
		try {
			os.startPacket();
			os.write(p, 0, p.length);
			os.endPacket();
		} catch(IOException unused) {
			// The app's end is gone.
		}
	}

	/**
	 * Angles go as pi/32768 radians per unit.
	 */
	static int angle(float rad) {
		return Math.round(rad / 9.58738e-05f);
	}

	static int u16(byte[] p, int i) {
		return (p[i] & 255) | ((p[i + 1] & 255) << 8);
	}

	static int u24(byte[] p, int i) {
		return u16(p, i) | ((p[i + 2] & 255) << 16);
	}

	static int s32(byte[] p, int i) {
		return u24(p, i) | (p[i + 3] << 24);
	}

	/**
	 * A packet's bytes: type, subtype, then little-endian fields.
	 */
	static class Packet extends ByteArrayOutputStream {
		Packet(int type, int subtype) {
			write(type);
			write(subtype);
		}

		Packet le(long value, int bytes) {
			for(int i = 0; i < bytes; i++)
				write((int)(value >> (8 * i)));
			return this;
		}
	}
}
