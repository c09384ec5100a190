/*
 * Stand-in for the devices on the USB link (the DCU20 and its test board), which cannot be had
 * here. The JD2XX stand-in connects to it on 127.0.0.1 and names the device description it
 * opens. Start: java -cp target/dcu20.jar standin.DeviceStandIn [port] (default: the system
 * property jd2xx.port, else 42020). Operator commands on standard input: "mains off",
 * "mains on", "screen".
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jd2xx.JD2XX;

public class DeviceStandIn {
	public static final String DCU20 = "DCU20";
	public static final String TEST_BOARD = "DCU20-TB";

	private final ServerSocket mServer;
	private final Dcu20Device mDcu20 = new Dcu20Device();
	private final TestBoardDevice mTestBoard = new TestBoardDevice();
	private final List<Socket> mSockets = new CopyOnWriteArrayList<>();
	private final Thread mAcceptor;

	public DeviceStandIn(int port) throws IOException {
		mServer = new ServerSocket();
		mServer.setReuseAddress(true);
		mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		mAcceptor = new Thread(this::accept, "DeviceStandIn");
		mAcceptor.setDaemon(true);
		mAcceptor.start();
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public Dcu20Device getDcu20() {
		return mDcu20;
	}

	/**
	 * Closes the port and every open link, as unplugging the devices would.
	 */
	public void stop() throws IOException, InterruptedException {
		mServer.close();
		// The port is free once the acceptor has left accept().
		mAcceptor.join();
		for (Socket socket : mSockets) {
			socket.close();
		}
	}

	public void command(String line) throws IOException {
		switch (line.trim()) {
		case "mains off":
			mDcu20.setMains(false);
			break;
		case "mains on":
			mDcu20.setMains(true);
			break;
		case "screen":
			mDcu20.sendScreen();
			break;
		default:
			System.out.println("Commands: mains off, mains on, screen");
		}
	}

	private void accept() {
		while (!mServer.isClosed()) {
			try {
				final Socket socket = mServer.accept();
				socket.setTcpNoDelay(true);
				mSockets.add(socket);
				Thread session = new Thread(() -> serve(socket), "DeviceStandIn session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String description = readLine(in);
			System.out.println("Open " + description);
			if (DCU20.equals(description)) {
				out.write(1);
				mDcu20.serve(in, out);
			} else if (TEST_BOARD.equals(description)) {
				out.write(1);
				mTestBoard.serve(in, out);
			} else {
				out.write(0);
			}
		} catch (IOException e) {
			// link closed
		} finally {
			mSockets.remove(socket);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("closed");
			}
			line.append((char) c);
		}
		return line.toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("jd2xx.port", JD2XX.DEFAULT_PORT);
		DeviceStandIn standIn = new DeviceStandIn(port);
		System.out.println("Device stand-in on 127.0.0.1:" + standIn.getPort() + " (commands: mains off, mains on, screen)");
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		for (String line = stdin.readLine(); line != null; line = stdin.readLine()) {
			standIn.command(line);
		}
		// Keeps serving when standard input is closed.
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
