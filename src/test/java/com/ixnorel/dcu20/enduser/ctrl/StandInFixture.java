/*
 * restart, stop and start share the static port and DeviceStandIn, and tests call stop and start
 * to drop and bring back the link. Every wait goes through await, which turns a missing event
 * within 5 s into a failed assertion instead of a hang.
 */
package com.ixnorel.dcu20.enduser.ctrl;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ixnorel.common.lib.Rtc;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.DeviceStandIn;

/**
 * One CtrlDcu20 for the whole test run, joined as the program joins it (new CtrlDcu20(null),
 * listener, connect()), against a device stand-in on a free loopback port. restart() gives each
 * test a fresh device: the stand-in is replaced on the same port and the program reconnects.
 */
public final class StandInFixture {
	public static final Events EVENTS = new Events();
	private static DeviceStandIn sStandIn;
	private static CtrlDcu20 sCtrl;
	private static int sPort;

	/**
	 * On the first call the DeviceStandIn is given port 0 and reports the port it took. That port
	 * is set in the jd2xx.port property before the controller is created and connected. Later
	 * calls stop the device, wait for the disconnect and start a new one on the same port.
	 */
	public static synchronized CtrlDcu20 restart() throws Exception {
		if (sCtrl == null) {
			sStandIn = new DeviceStandIn(0);
			sPort = sStandIn.getPort();
			System.setProperty("jd2xx.port", Integer.toString(sPort));
			sCtrl = new CtrlDcu20(null);
			sCtrl.addListener(EVENTS);
			sCtrl.connect();
		} else {
			stop();
			await(EVENTS.disconnected);
			start();
		}
		// Both branches end here: the connection is awaited and then every queue is cleared.
		// Replies still in flight can arrive after the clear.
		await(EVENTS.connected);
		EVENTS.clear();
		return sCtrl;
	}

	public static DeviceStandIn standIn() {
		return sStandIn;
	}

	static void stop() throws Exception {
		sStandIn.stop();
	}

	static void start() throws Exception {
		// Reusing sPort lets the controller find the new device where the old one was.
		sStandIn = new DeviceStandIn(sPort);
	}

	/**
	 * Removes and returns the first item. If nothing arrives within 5 s, the assertion fails the
	 * test.
	 */
	public static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
		T item = queue.poll(5, TimeUnit.SECONDS);
		assertNotNull(item, "no event within 5 s");
		return item;
	}

	/**
	 * What the controller reports, in arrival order.
	 */
	public static final class Events implements CtrlDcu20.ICtrlDcu20 {
		/**
		 * The queues are unbounded, so adding from the controller's callbacks does not block.
		 */
		public final BlockingQueue<Boolean> connected = new LinkedBlockingQueue<>();
		public final BlockingQueue<Boolean> disconnected = new LinkedBlockingQueue<>();
		public final BlockingQueue<Rtc> rtc = new LinkedBlockingQueue<>();
		public final BlockingQueue<MeasuresAndState> measures = new LinkedBlockingQueue<>();
		public final BlockingQueue<Boolean> logErased = new LinkedBlockingQueue<>();

		void clear() {
			connected.clear();
			disconnected.clear();
			rtc.clear();
			measures.clear();
			logErased.clear();
		}

		@Override
		public void onDcu20Connected() {
			connected.add(true);
		}

		@Override
		public void onDcu20Disconnected() {
			disconnected.add(true);
		}

		@Override
		public void onDcu20RtcReceived(Rtc value) {
			rtc.add(value);
		}

		@Override
		public void onDcu20MeasuresAndStateReceived(MeasuresAndState value) {
			measures.add(value);
		}

		@Override
		public void onDcu20LogErased(boolean status) {
			logErased.add(status);
		}

		/**
		 * The tests do not need these callbacks, so they do nothing.
		 */
		@Override
		public void onDcu20CfgReceived(Config cfg) {
		}

		@Override
		public void onDcu20InfoDataReceived(InfoData infoData) {
		}

		@Override
		public void onDcu20GetLogStarted() {
		}

		@Override
		public void onDcu20LogReceived(Log[] logs) {
		}

		@Override
		public void onDcu20GetLogFinished() {
		}

		@Override
		public void onDcu20CalibrationReceived(Calibration cal) {
		}

		@Override
		public void onDcu20Tx() {
		}

		@Override
		public void onDcu20Rx() {
		}
	}
}
