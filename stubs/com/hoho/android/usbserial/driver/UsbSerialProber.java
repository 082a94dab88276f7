// Small working replacement for usb-serial-for-android: finds the attached CDC serial devices.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.*;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber
{
	public static UsbSerialProber getDefaultProber()
	{
		return new UsbSerialProber();
	}

	public List<UsbSerialDriver> findAllDrivers(UsbManager manager)
	{
		List<UsbSerialDriver> drivers = new ArrayList<>();
		for(UsbDevice device : manager.getDeviceList().values())
		{
			for(int i = 0; i < device.getInterfaceCount(); i++)
			{
				UsbInterface data = device.getInterface(i);
				UsbSerialPort port = new UsbSerialPort(device, data);
				// Any CDC data device counts, unlike the library's table of known ids.
				if(data.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && port.in != null && port.out != null)
				{
					drivers.add(port);
					break;
				}
			}
		}
		return drivers;
	}
}
