/*
 * Connects native Qt code to two device channels: a remote service bound through IFptrService that
 * answers JSON requests, and USB serial ports opened by a "vendorId/productId" key. onCreate must
 * run before aidl_connect because it builds the intent and connection callbacks, and processJson
 * only reaches the service after onServiceConnected has stored the binder. The ports and managers
 * maps share the same keys: open fills both and close empties both. Bytes read from a port and
 * read errors go back to native code through signalNewReadData and signalError.
 */
package ru.torrolor.v4.kiosk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.qtproject.qt.android.bindings.QtActivity;

import ru.atol.drivers10.service.IFptrService;

public class FPActivity extends QtActivity
{
	/**
	 * Set only by onServiceConnected and cleared by onServiceDisconnected or aidl_disconnect, so
	 * aidl_connected reports whether a binder is currently held.
	 */
	private IFptrService fptrServiceBinder = null;
 	Intent aidl_intent;              
	ServiceConnection serviceConnection;
	String task;
	
	private static final String TAG = "FPActivity";
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	public native void signalNewReadData(String name, byte[] data);
	public native void signalError(String name, String mesg);

	private HashMap<String, UsbSerialPort> ports = new HashMap<>();
	private HashMap<String, SerialInputOutputManager> managers = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		aidl_intent = new Intent();
        // The package is set so the intent is explicit, which bindService requires.
        aidl_intent.setAction("ru.atol.drivers10.service.SERVICE");
        aidl_intent.setPackage("ru.atol.drivers10.service");

        serviceConnection = new ServiceConnection()
		{
             @Override
             public void onServiceDisconnected(ComponentName name)
			 {
                   fptrServiceBinder = null;
				   Log.d(TAG, "onServiceDisconnected Отключение удалось" );
              }

			 @Override
              public void onServiceConnected(ComponentName name, IBinder binder)
			  {
                 fptrServiceBinder = IFptrService.Stub.asInterface(binder);
				 Log.d(TAG, "onServiceConnected Подключение удалось" );
             }
        };

        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
    	AppMetrica.activate(this, config);
    } 
	
	public boolean aidl_connect()
	{
		// A true result only means the bind request was accepted; the binder arrives later in
		// onServiceConnected, so aidl_connected can still be false right after this returns.
		boolean res = bindService(aidl_intent, serviceConnection, Context.BIND_AUTO_CREATE);
		Log.d(TAG, "java aidl_connect Подключение удалось" + res);
		return res;
	}

	public void aidl_disconnect()
	{
		Log.d(TAG, "java aidl_disconnect Отключение" );
		unbindService(serviceConnection);
		fptrServiceBinder = null;
	}

	public boolean aidl_connected()
	{
		return fptrServiceBinder!=null;
	}
	
	public String processJson(String data)
	{
		// Failures come back as plain strings through the same return value as service replies, so
		// callers can only tell them apart by content.
		if(!aidl_connected()) return "not connected";

		try 
		{
			return fptrServiceBinder.processJson(data);
		} 
		catch (RemoteException e) 
		{
			// getMessage may be null, in which case the caller receives null.
			return e.getMessage();
		}
	}

    public boolean open(String device_id, int baudRate)
	{
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
		if (availableDrivers.isEmpty()) 
		{
			return false;
		}

		// device_id has the form "vendorId/productId"
		UsbSerialDriver driver = null;
		for(UsbSerialDriver d : availableDrivers)
		{
			UsbDevice device = d.getDevice();
			// A device with vendor 1027 and product 24577 gets the key "1027/24577"; the first
			// driver with a matching key wins, so of two identical adapters only the first found
			// can be opened.
			String device_key = device.getVendorId() + "/" + device.getProductId();
			if(device_key.equals(device_id))
			{
				driver = d;
				break;
			}
		}

		if(driver == null) return false;

        // openDevice returns null when the app has no USB permission for the device.
        UsbDeviceConnection connection = usbManager.openDevice(driver.getDevice());
        if (connection == null) 
		{
            return false;
        }

		try
		{
			// Only the first port of a multi-port adapter is used.
			UsbSerialPort port = driver.getPorts().get(0);
			port.open(connection);
			// Frame format is fixed at 8 data bits, one stop bit and no parity; only the baud rate
			// is chosen by the caller.
			port.setParameters(baudRate, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
			ports.put(device_id, port);
	
			SerialInputOutputManager manager = new SerialInputOutputManager(port,new SerialInputOutputManager.Listener()
			{
				@Override
				public void onNewData(byte[] data) 
				{
					signalNewReadData(device_id,data);
				}
	
				@Override
				public void onRunError(Exception e)
				{
					signalError(device_id,e.toString());
				}
			});
	
			managers.put(device_id, manager);
			// start runs the read loop on its own thread, so the native callbacks arrive off the
			// UI thread.
			manager.start();

			return true;
		}
		catch (IOException e)
		{
			// The port was not yet stored in the map, so only the connection needs releasing.
			connection.close();
			return false;
		}
    }

	// Returns the keys of all found devices, each followed by "|"
	public String scan()
	{
		UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
		List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);

		StringBuilder devices_names = new StringBuilder();

		for(UsbSerialDriver d : availableDrivers)
		{
			UsbDevice device = d.getDevice();
			String device_key = device.getVendorId() + "/" + device.getProductId();
			devices_names.append(device_key).append("|");
		}
		return devices_names.toString();
	}

	public boolean isOpen(String device_id)
	{
		if(ports.containsKey(device_id))
		{
			UsbSerialPort port = ports.get(device_id);
			// Ports removed by close are no longer in the map, so their ids report false here.
			return port.isOpen();
		}
		return false;
	}

	public boolean write(String device_id, byte[] data)
	{
		if(ports.containsKey(device_id))
		{
			try
			{
				UsbSerialPort port = ports.get(device_id);
				// Waits at most 1000 ms; a timeout is raised as an IOException and reported as
				// false.
				port.write(data, 1000);
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}
		return false;
	}

	public boolean close(String device_id)
	{
		if(ports.containsKey(device_id))
		{
			try
			{
				UsbSerialPort port = ports.remove(device_id);
				if(port!=null) port.close();

				SerialInputOutputManager manager = managers.remove(device_id);
				if(manager!=null) manager.stop();

				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}

		return false;
	}
}
