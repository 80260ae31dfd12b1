package com.jalsadex.dulink;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Singleton that keeps retrying a Bluetooth serial link to paired "GRT EFIS" devices and runs a
 * GRTLink over each connection until it drops.
 */
public class BluetoothGRTLink implements Runnable
{
	static final String TAG = "GRTLink";
	Thread thread, stopper_thread;
	volatile boolean running;
	BluetoothAdapter adapter;
	/**
	 * Standard Serial Port Profile UUID; the RFCOMM socket is opened against this service record.
	 */
	static final UUID spp_uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public Context context;
	
	static BluetoothGRTLink instance = new BluetoothGRTLink();

	public static enum bluetooth_status_category
	{
		BLUETOOTH_STATUS_UNKNOWN,
		BLUETOOTH_STATUS_NOT_PERMITTED,
		BLUETOOTH_STATUS_NOT_ENABLED,
		BLUETOOTH_STATUS_NOT_PAIRED,
		BLUETOOTH_STATUS_NOT_CONNECTED,
		BLUETOOTH_STATUS_CONNECTED
	};

	BluetoothStatusReceiver status_receiver;
	bluetooth_status_category last_bluetooth_status = bluetooth_status_category.BLUETOOTH_STATUS_UNKNOWN;
	String last_bluetooth_message;

	public static BluetoothGRTLink getInstance() { return instance; }

	public void setContext(Context new_context)
	{
		context = new_context;
	}

	public synchronized void setStatusReceiver(BluetoothStatusReceiver receiver)
	{
		status_receiver = receiver;
		// A new receiver hears the status that holds once, as it missed the change to it.
		if(receiver != null && last_bluetooth_status != bluetooth_status_category.BLUETOOTH_STATUS_UNKNOWN)
			receiver.onBluetoothStatus(last_bluetooth_status, last_bluetooth_message);
	}

	/**
	 * Receivers hear only changes; repeating the current status is swallowed.
	 */
	synchronized void updateStatus(bluetooth_status_category status, String message)
	{
		if(status == last_bluetooth_status)
			return; // no update

		last_bluetooth_status = status;
		last_bluetooth_message = message;
		if(status_receiver == null)
			return;

		status_receiver.onBluetoothStatus(status, message);
	}

	public synchronized bluetooth_status_category getBluetoothStatus()
	{
		return last_bluetooth_status;
	}

	synchronized boolean getAdapter()
	{
		if(adapter != null)
			return true;

		adapter = BluetoothAdapter.getDefaultAdapter();

		if(adapter == null)
			return false; // no bluetooth on this device

		return true;
	}

	public boolean haveAdapter()
	{
		return getAdapter();
	}

	// Allows the activity to tell if we have bluetooth
	public boolean checkEnabled()
	{
		if(!getAdapter())
			return false;

		if(!adapter.isEnabled())
			return false;

		return true;
	}

	// Allow activity to request a Bluetooth enabling intent
	// Will need to declare REQUEST_ENABLE_BT request code
	public void requestEnable(Activity activity, int request_enable_code)
	{
		Intent enable_intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) // BLUETOOTH_CONNECT exists from S
		{
			if(activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
			{
				// Enabling can't be requested without the connect permission
				return;
			}
		}
		activity.startActivityForResult(enable_intent, request_enable_code);
	}

	// Tell the activity to give the user a chance to pair additional devices
	public void requestPair(Activity activity)
	{
		// android.provider.Settings.ACTION_BLUETOOTH_SETTINGS = "android.settings.BLUETOOTH_SETTINGS"
		activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}

	// Tell the singleton to go back to normal, after one of the above cases
	public void requestComplete()
	{
		// Resetting to UNKNOWN means the next status is reported even if it equals the one before
		// the request.
		updateStatus(bluetooth_status_category.BLUETOOTH_STATUS_UNKNOWN, "Checking Bluetooth");
	}
	
	public synchronized void start()
	{
		// A get() during the stop grace period cancels the pending stop, and the link keeps
		// running.
		cancelStopper();
		
		if(running)
			return; // already running
		
		if(!getAdapter())
			return; // no bluetooth on this device
		
		running = true;
		thread = new Thread(this);
		thread.start();
	}
	
	public synchronized void stop()
	{
		cancelStopper();
		running = false;
		
		if(thread != null)
		{
			thread.interrupt();
			thread = null;
		}

		GRTLink link = GRTLink.getInstance();
		if(link != null)
			link.stop();
	}
	
	/**
	 * Called when the last user leaves; waits 5 s so that a quick get() keeps the connection.
	 */
	void stopAfterDelay()
	{
		if(!running)
			return;
		
		stopper_thread = new Thread(new Stopper());
		stopper_thread.start();
	}
	
	void cancelStopper()
	{
		if(stopper_thread == null)
			return;
		
		stopper_thread.interrupt();
		stopper_thread = null;
	}
	
	public class Stopper implements Runnable
	{

		@Override
		public void run()
		{
			try
			{
				Thread.sleep(5000);
				delayedStop();
			}
			catch(InterruptedException e)
			{				
			}
		}
		
	}
	
	/**
	 * stopper_thread is null if cancelStopper ran while the sleeper was waking, so the stop is
	 * skipped.
	 */
	synchronized void delayedStop()
	{
		if(stopper_thread == null)
			return;
		
		stopper_thread = null;
		stop();
	}
	
	int users;
	
	/**
	 * Reference count: the first user starts the link, and the last put() schedules a delayed
	 * stop. Calls must be paired.
	 */
	public synchronized int get()
	{
		++users;
		if(users == 1)
			this.start();
		return users;
	}
	
	public synchronized int put()
	{
		--users;
		if(users == 0)
			stopAfterDelay();
		return users;
	}
	
	public synchronized boolean isRunning()
	{
		return running;
	}
	
	/**
	 * Runs on the worker thread; context must already be set, since the permission check uses it
	 * on API 31 and later.
	 */
	BluetoothSocket connect()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) // BLUETOOTH_CONNECT exists from S
		{
			if(context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
			{
				updateStatus(bluetooth_status_category.BLUETOOTH_STATUS_NOT_PERMITTED, "Request Bluetooth Permission");
				return null; // can't get any paired devices without this permission
			}
		}

		if(!adapter.isEnabled())
		{
			updateStatus(bluetooth_status_category.BLUETOOTH_STATUS_NOT_ENABLED, "Bluetooth Disabled");
			return null; // can't do anything if Bluetooth isn't turned on.
		}

		// We don't actually use the pairing at this level.  We just find any bluetooth
		// devices with names that start with "GRT EFIS".  Paired devices exist in the
		// device preferences because the user has paired them in the settings, but
		// not all paired devices should be treated as datalink devices, so we check
		// the names of all paired devices here.
		boolean found_device = false;
		// Tries each matching bonded device in turn and returns the first socket that connects.
		for(BluetoothDevice device : adapter.getBondedDevices())
		{
			String name = device.getName();
			if(name == null)
				continue;
			if(!name.startsWith("GRT EFIS"))
				continue;
			
			BluetoothSocket sock = null;
			try
			{
				sock = device.createRfcommSocketToServiceRecord(spp_uuid);
				sock.connect();
				Log.d(TAG, "Connected to " + name);
				updateStatus(bluetooth_status_category.BLUETOOTH_STATUS_CONNECTED, "Connected to " + name);
				return sock;
			}
			catch(Exception e)
			{
				Log.d(TAG, "Bluetooth: Connection to " + name + " failed: " + e);
				try
				{
					if(sock != null)
						sock.close();
				}
				catch(IOException e1)
				{
				}
				// Records that a matching device exists, so the status says not connected rather
				// than not paired.
				found_device = true;
			}
		}
		if(found_device)
		{
			Log.d(TAG, "Bluetooth: Unable to connect to any GRT EFIS devices.");
			updateStatus(bluetooth_status_category.BLUETOOTH_STATUS_NOT_CONNECTED, "Trying to connect...");
		}
		else
		{
			Log.d(TAG, "Bluetooth: Not paired with any GRT EFIS devices.");
			updateStatus(bluetooth_status_category.BLUETOOTH_STATUS_NOT_PAIRED, "No paired GRT EFIS devices");
		}
		
		return null;
	}
	
	@Override
	public void run()
	{
		while(running)
		{
			BluetoothSocket sock = connect();
			if(sock != null)
			{
				try
				{					
					InputStream in = sock.getInputStream();
					OutputStream out = sock.getOutputStream();
					GRTLink link = new GRTLink(in, out);
					link.setLinkType(GRTLink.LINK_TYPE_RELIABLE);
					link.start();
					// Blocks until the GRTLink session ends; the socket is then closed and the
					// loop retries.
					link.join();
				}
				catch(IOException | InterruptedException e)
				{

				}
				
				try
				{
					sock.close();
				}
				catch(IOException e1)
				{

				}

				// Lost connection
				updateStatus(bluetooth_status_category.BLUETOOTH_STATUS_NOT_CONNECTED, "Trying to connect...");
			}
			
			if(running)
			{
				try
				{
					// Retry interval between connection attempts; stop() interrupts this sleep so
					// the loop exits promptly.
					Thread.sleep(10000);
				}
				catch(InterruptedException e)
				{
				}
			}
		}		
	}

}
