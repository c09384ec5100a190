/*
 * Replacement for the maker's library class com.ixnorel.common.lib.comm.CtrlUart (not
 * available): Pkt framing over the FTDI link (jd2xx.JD2XX).
 */
package com.ixnorel.common.lib.comm;

import com.ixnorel.common.lib.Crc16;
import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Stm32SerialBootloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import jd2xx.JD2XX;

public class CtrlUart {
	private static final int READ_TIMEOUT_MS = 50;
	private static final int MAX_DATA_SIZE = 1024;

	private final int mBaud;
	private JD2XX mJd2xx;
	private volatile boolean mIsConnected = false;
	private byte[] mRx = new byte[0];

	public CtrlUart(int baud) {
		mBaud = baud;
	}

	public void init(String description) throws IOException {
		close();
		JD2XX jd2xx = new JD2XX();
		jd2xx.openByDescription(description);
		jd2xx.setBaudRate(mBaud);
		jd2xx.setTimeouts(READ_TIMEOUT_MS, READ_TIMEOUT_MS);
		mRx = new byte[0];
		mJd2xx = jd2xx;
		mIsConnected = true;
	}

	public void init(JD2XX.DeviceInfo deviceInfo) throws IOException {
		init(deviceInfo.description);
	}

	public void sendPkt(Pkt pkt) throws IOException {
		JD2XX jd2xx = mJd2xx;
		if (jd2xx == null) {
			throw new IOException("Not connected");
		}
		try {
			synchronized (this) {
				jd2xx.write(pkt.getBuffer());
			}
		} catch (IOException e) {
			mIsConnected = false;
			throw e;
		}
	}

	/**
	 * Next complete packet, or null when none arrived within the read timeout. Bytes that do not
	 * start a valid frame are skipped.
	 */
	public Pkt dissectRxPkt() throws IOException {
		Pkt pkt = nextPkt();
		if (pkt != null) {
			return pkt;
		}
		JD2XX jd2xx = mJd2xx;
		if (jd2xx == null) {
			throw new IOException("Not connected");
		}
		byte[] buf = new byte[4096];
		int count;
		try {
			count = jd2xx.read(buf, 0, buf.length);
		} catch (IOException e) {
			mIsConnected = false;
			throw e;
		}
		byte[] rx = Arrays.copyOf(mRx, mRx.length + count);
		System.arraycopy(buf, 0, rx, mRx.length, count);
		mRx = rx;
		return nextPkt();
	}

	private Pkt nextPkt() {
		while (mRx.length > 0) {
			if ((mRx[0] & 0xFF) != Pkt.SOF) {
				mRx = Arrays.copyOfRange(mRx, 1, mRx.length);
				continue;
			}
			if (mRx.length < Pkt.HEADER_SIZE) {
				return null;
			}
			int len = DataConvert.getU16(mRx, new DataConvert.Offset(2));
			int size = Pkt.HEADER_SIZE + len + Pkt.CRC_SIZE;
			if (len <= MAX_DATA_SIZE && mRx.length < size) {
				return null;
			}
			if (len <= MAX_DATA_SIZE && new Crc16().update(mRx, 0, size) == 0) {
				Pkt pkt = new Pkt(Arrays.copyOf(mRx, size));
				mRx = Arrays.copyOfRange(mRx, size, mRx.length);
				return pkt;
			}
			mRx = Arrays.copyOfRange(mRx, 1, mRx.length);
		}
		return null;
	}

	public boolean isConnected() {
		return mIsConnected;
	}

	public void close() {
		mIsConnected = false;
		JD2XX jd2xx = mJd2xx;
		mJd2xx = null;
		if (jd2xx != null) {
			try {
				jd2xx.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns at once; the image is written by the device bootloader over the open link on a
	 * thread of its own, and the listener hears the progress and the result.
	 */
	public void updateFw(final Stm32SerialBootloader.IStm32SerialBootloader listener, final InputStream binaryFileStream) {
		final JD2XX jd2xx = mJd2xx;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] image = DataConvert.getByteArrayFromStream(binaryFileStream);
				new Stm32SerialBootloader(jd2xx).write(image, listener);
			}
		}, "Stm32SerialBootloader").start();
	}
}
