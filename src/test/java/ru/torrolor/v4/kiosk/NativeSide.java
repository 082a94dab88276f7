/*
 * Runs FPActivity under Robolectric with the native callbacks recorded, and sets up the hosts for
 * tests. It registers the driver service binder, adds CDC devices to the USB manager and keeps the
 * last USB connection opened.
 */
package ru.torrolor.v4.kiosk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.*;
import android.os.IBinder;
import android.os.Parcelable;

import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

// Stands in for the native side, and does the hosts' part
public class NativeSide extends FPActivity
{
	/**
	 * Callbacks land here as text, in a blocking queue, so tests can wait for them with take or
	 * with poll and a timeout.
	 */
	final LinkedBlockingQueue<String> signals = new LinkedBlockingQueue<>();

	public void signalNewReadData(String name, byte[] data)
	{
		signals.add(name + " " + new String(data));
	}

	public void signalError(String name, String mesg)
	{
		signals.add(name + " " + mesg);
	}

	static NativeSide start()
	{
		// The package's launch intent names FPActivity, but buildActivity still makes a
		// NativeSide, so the callbacks are recorded; setup runs the activity up to resumed.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ru.torrolor.v4.kiosk");
		return Robolectric.buildActivity(NativeSide.class, launcher).setup().get();
	}

	static void serve(IBinder service)
	{
		// A later bindService with an intent matching this action and package is given this
		// binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("ru.atol.drivers10.service.SERVICE").setPackage("ru.atol.drivers10.service"),
				new ComponentName("ru.atol.drivers10.service", "Service"), service);
	}

	// A CDC serial device with 4-byte packets
	static void attach(int vendorId, int productId)
	{
		UsbInterface data = new UsbInterface(1, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
		// Address 0x81 is the IN endpoint and 1 the OUT endpoint; type 2 is bulk. With a packet
		// size of 4, each read returns at most four bytes, so "pong" comes in one read.
		data.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, 2, 4, 0), new UsbEndpoint(1, 2, 4, 0)});
		UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
		configuration.setInterfaces(new Parcelable[] {data});
		UsbDevice device = new UsbDevice.Builder("usb" + vendorId, vendorId, productId, 2, 0, 0, null, null, "1",
				new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
		// The true grants permission, so the device can be opened without asking.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
	}

	// Keeps the connection last opened, for the device's part
	@Implements(UsbManager.class)
	public static class Usb extends ShadowUsbManager
	{
		/**
		 * Each openDevice call overwrites this field, so a test must read it right after the open
		 * it means.
		 */
		static UsbDeviceConnection connection;

		@Implementation
		protected UsbDeviceConnection openDevice(UsbDevice device)
		{
			return connection = super.openDevice(device);
		}
	}
}
