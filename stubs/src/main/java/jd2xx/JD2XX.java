/*
 * Stand-in for the FTDI D2XX driver wrapper jd2xx.JD2XX (not available). A device is opened by
 * its description: the stand-in connects to the device stand-in (standin.DeviceStandIn) on
 * 127.0.0.1, port from the system property jd2xx.port (default 42020), and names the
 * description; no such device gives an IOException, as a missing USB device does. Bytes pass
 * through unchanged.
 */
package jd2xx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class JD2XX {
	public static final int DEFAULT_PORT = 42020;

	public static class DeviceInfo {
		public String description;
	}

	private Socket mSocket;
	private InputStream mIn;
	private OutputStream mOut;

	public void openByDescription(String description) throws IOException {
		int port = Integer.getInteger("jd2xx.port", DEFAULT_PORT);
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
		socket.setTcpNoDelay(true);
		socket.getOutputStream().write((description + "\n").getBytes(StandardCharsets.ISO_8859_1));
		if (socket.getInputStream().read() != 1) {
			socket.close();
			throw new IOException("Device not found: " + description);
		}
		mSocket = socket;
		mIn = socket.getInputStream();
		mOut = socket.getOutputStream();
	}

	public void setBaudRate(int baudRate) {
		// A socket has no baud rate.
	}

	public void setTimeouts(int readTimeout, int writeTimeout) throws IOException {
		mSocket.setSoTimeout(readTimeout);
	}

	/**
	 * Waits up to the read timeout for the first byte, then takes what has arrived, up to length.
	 * Returns 0 on a timeout.
	 */
	public int read(byte[] bytes, int offset, int length) throws IOException {
		int count;
		try {
			count = mIn.read(bytes, offset, length);
		} catch (SocketTimeoutException e) {
			return 0;
		}
		if (count < 0) {
			throw new IOException("Device disconnected");
		}
		return count;
	}

	public int write(byte[] bytes) throws IOException {
		mOut.write(bytes);
		mOut.flush();
		return bytes.length;
	}

	public void close() throws IOException {
		mSocket.close();
	}
}
