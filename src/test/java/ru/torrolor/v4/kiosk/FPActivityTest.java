/*
 * Tests FPActivity through NativeSide, which answers the native callbacks. Connecting follows one
 * order: start the activity, register the driver service, bind, then run the main looper. Devices
 * are named by a vendorId/productId key.
 */
package ru.torrolor.v4.kiosk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.RemoteException;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import ru.atol.drivers10.service.FptrService;
import ru.atol.drivers10.service.IFptrService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.Usb.class)
public class FPActivityTest
{
	/**
	 * Key of the device attached with vendor 1027 and product 24577, in the form that scan gives.
	 */
	static final String KEY = "1027/24577";

	@Test
	public void launcherIntentStartsFPActivity()
	{
		NativeSide kiosk = NativeSide.start();
		assertEquals(FPActivity.class.getName(), kiosk.getIntent().getComponent().getClassName());
	}

	static NativeSide connect(IFptrService.Stub service)
	{
		NativeSide kiosk = NativeSide.start();
		NativeSide.serve(service);
		assertEquals("not connected", kiosk.processJson("{}"));
		assertTrue(kiosk.aidl_connect());
		// The service connection is delivered through the main looper, so idling it makes the
		// binding live before processJson is called.
		shadowOf(Looper.getMainLooper()).idle();
		return kiosk;
	}

	@Test
	public void processJsonAnswersUntilDisconnected()
	{
		NativeSide kiosk = connect(new FptrService());
		assertTrue(kiosk.aidl_connected());
		assertEquals("{\"task\":[1]}", kiosk.processJson("[1]"));
		assertEquals("{\"task\":[2]}", kiosk.processJson("[2]"));
		kiosk.aidl_disconnect();
		assertFalse(kiosk.aidl_connected());
		assertEquals("not connected", kiosk.processJson("{}"));
	}

	@Test
	public void processJsonGivesTheRemoteExceptionMessage()
	{
		NativeSide kiosk = connect(new IFptrService.Stub()
		{
			public String processJson(String json) throws RemoteException
			{
				throw new RemoteException("offline");
			}
		});
		assertEquals("offline", kiosk.processJson("{}"));
	}

	@Test
	public void scanGivesEachDeviceKeyAndOpenNeedsOne()
	{
		NativeSide kiosk = NativeSide.start();
		// With no device attached, scan gives an empty string, and open fails while no attached
		// device has the key, even when another device is present.
		assertEquals("", kiosk.scan());
		assertFalse(kiosk.open(KEY, 9600));
		NativeSide.attach(1234, 5678);
		assertFalse(kiosk.open(KEY, 9600));
		NativeSide.attach(1027, 24577);
		String keys = kiosk.scan();
		// Each key ends with a separator, and the device list has no fixed order, so both orders
		// pass.
		assertTrue(keys, keys.equals("1027/24577|1234/5678|") || keys.equals("1234/5678|1027/24577|"));
	}

	@Test
	public void openedDeviceWritesReadsAndCloses() throws Exception
	{
		NativeSide kiosk = NativeSide.start();
		NativeSide.attach(1027, 24577);
		assertTrue(kiosk.open(KEY, 9600));
		assertTrue(kiosk.isOpen(KEY));
		assertTrue(kiosk.write(KEY, "ping".getBytes()));
		ShadowUsbDeviceConnection device = shadowOf(NativeSide.Usb.connection);
		byte[] sent = new byte[4];
		assertEquals(4, device.getOutgoingDataStream().available());
		device.readOutgoingData(sent);
		assertEquals("ping", new String(sent));
		device.writeIncomingData("pong".getBytes());
		// Data the device sends arrives as a signal holding the key and the text; poll waits up to
		// five seconds for it.
		assertEquals(KEY + " pong", kiosk.signals.poll(5, TimeUnit.SECONDS));
		assertTrue(kiosk.close(KEY));
		assertFalse(kiosk.isOpen(KEY));
		assertFalse(kiosk.write(KEY, sent));
		assertFalse(kiosk.close(KEY));
	}
}
