// Small working replacement for usb-serial-for-android: a CDC device, its driver and one port.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * In usb-serial-for-android, UsbSerialPort is an interface and a driver may hold several ports;
 * this stub is a class that is its own driver, with one port.
 */
public class UsbSerialPort implements UsbSerialDriver
{
	// CDC line coding's values
	public static final int STOPBITS_1 = 0;
	public static final int PARITY_NONE = 0;

	private final UsbDevice device;
	private final UsbInterface data;
	UsbEndpoint in, out;
	private volatile UsbDeviceConnection connection;
	private UsbRequest request;

	UsbSerialPort(UsbDevice device, UsbInterface data)
	{
		this.device = device;
		this.data = data;
		for(int i = 0; i < data.getEndpointCount(); i++)
		{
			UsbEndpoint endpoint = data.getEndpoint(i);
			if(endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
			if(endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
			else out = endpoint;
		}
	}

	public UsbDevice getDevice()
	{
		return device;
	}

	public List<UsbSerialPort> getPorts()
	{
		return List.of(this);
	}

	public void open(UsbDeviceConnection connection) throws IOException
	{
		if(!connection.claimInterface(data, true)) throw new IOException("claimInterface failed");
		request = new UsbRequest();
		request.initialize(connection, in);
		this.connection = connection;
	}

	public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException
	{
		byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
				(byte) stopBits, (byte) parity, (byte) dataBits};
		// SET_LINE_CODING to the control interface, 0
		if(connection.controlTransfer(0x21, 0x20, 0, 0, coding, 7, 1000) < 0) throw new IOException("SET_LINE_CODING failed");
	}

	public void write(byte[] src, int timeout) throws IOException
	{
		if(connection.bulkTransfer(out, src, src.length, timeout) != src.length) throw new IOException("write failed");
	}

	/**
	 * The library's read(byte[], int) fills the caller's buffer and returns a count; this stub
	 * takes no arguments and returns one packet.
	 */
	public byte[] read() throws IOException
	{
		ByteBuffer buffer = ByteBuffer.allocate(in.getMaxPacketSize());
		if(!request.queue(buffer) || connection.requestWait() != request) throw new IOException("read failed");
		return Arrays.copyOf(buffer.array(), buffer.position());
	}

	public boolean isOpen()
	{
		return connection != null;
	}

	public void close() throws IOException
	{
		UsbDeviceConnection connection = this.connection;
		this.connection = null;
		request.close();
		connection.releaseInterface(data);
		connection.close();
	}
}
