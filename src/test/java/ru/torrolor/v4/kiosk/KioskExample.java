/*
 * Makes the calls in the order a working session needs: scan, open, write, read back, close, then
 * bind to the service and send a task, and finally disconnect.
 */
package ru.torrolor.v4.kiosk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.atol.drivers10.service.FptrService;

// The app's start: calls what the native side calls, and prints each result
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.Usb.class)
public class KioskExample
{
	@Test
	public void run() throws Exception
	{
		PrintStream out = System.out;
		String key = "1027/24577";
		NativeSide kiosk = NativeSide.start();
		NativeSide.attach(1027, 24577);
		NativeSide.serve(new FptrService());
		out.println("scan: " + kiosk.scan());
		out.println("open: " + kiosk.open(key, 9600));
		out.println("write: " + kiosk.write(key, "ping".getBytes()));
		// Feeds "pong" into the connection that open created, as if the device had answered.
		shadowOf(NativeSide.Usb.connection).writeIncomingData("pong".getBytes());
		out.println("signalNewReadData: " + kiosk.signals.take());
		out.println("isOpen: " + kiosk.isOpen(key));
		out.println("close: " + kiosk.close(key));
		out.println("aidl_connect: " + kiosk.aidl_connect());
		// Runs the main looper so the binding completes before processJson.
		shadowOf(Looper.getMainLooper()).idle();
		out.println("processJson: " + kiosk.processJson("{\"type\":\"openShift\"}"));
		kiosk.aidl_disconnect();
		out.println("aidl_connected: " + kiosk.aidl_connected());
	}
}
