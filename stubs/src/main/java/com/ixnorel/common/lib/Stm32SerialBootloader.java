/*
 * Replacement for the maker's library class com.ixnorel.common.lib.Stm32SerialBootloader (not
 * available): the host side of the STM32 USART bootloader protocol (sync, erase, write memory,
 * go) over an open FTDI link.
 */
package com.ixnorel.common.lib;

import java.io.IOException;
import java.util.Arrays;

import jd2xx.JD2XX;

public class Stm32SerialBootloader {

	public interface IStm32SerialBootloader {
		void onBootloaderStarted(long size);

		void onBootloaderUpdate(long totalSize, long sizeDone);

		void onBootloaderFinished(boolean status, double elapsedTime);

		void onReadOutUnprotectFinished(boolean status, double elapsedTime);

		void onReadOutProtectFinished(boolean status, double elapsedTime);
	}

	private static final int SYNC = 0x7F;
	private static final int ACK = 0x79;
	private static final int CMD_GO = 0x21;
	private static final int CMD_WRITE_MEMORY = 0x31;
	private static final int CMD_ERASE = 0x43;
	private static final long FLASH_BASE = 0x08000000L;
	private static final int BLOCK_SIZE = 256;
	private static final int TIMEOUT_MS = 2000;

	private final JD2XX mJd2xx;

	public Stm32SerialBootloader(JD2XX jd2xx) {
		mJd2xx = jd2xx;
	}

	/**
	 * Writes the image at the start of the flash and starts it. The listener hears
	 * onBootloaderFinished exactly once; its status is false on a NACK, a timeout or a lost link.
	 */
	public boolean write(byte[] image, IStm32SerialBootloader listener) {
		long start = System.currentTimeMillis();
		boolean status = false;
		try {
			listener.onBootloaderStarted(image.length);
			if (mJd2xx == null) {
				throw new IOException("Not connected");
			}
			purge();
			sync();
			command(CMD_ERASE);
			send(new byte[] { (byte) 0xFF, 0x00 });
			expectAck();
			for (int done = 0; done < image.length; done += BLOCK_SIZE) {
				byte[] block = Arrays.copyOfRange(image, done, Math.min(done + BLOCK_SIZE, image.length));
				int padded = (block.length + 3) / 4 * 4;
				byte[] data = Arrays.copyOf(block, padded);
				Arrays.fill(data, block.length, padded, (byte) 0xFF);
				command(CMD_WRITE_MEMORY);
				sendAddress(FLASH_BASE + done);
				byte[] frame = new byte[data.length + 2];
				frame[0] = (byte) (data.length - 1);
				System.arraycopy(data, 0, frame, 1, data.length);
				frame[frame.length - 1] = checksum(frame, 0, frame.length - 1);
				send(frame);
				expectAck();
				listener.onBootloaderUpdate(image.length, done + block.length);
			}
			command(CMD_GO);
			sendAddress(FLASH_BASE);
			status = true;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
		listener.onBootloaderFinished(status, (System.currentTimeMillis() - start) / 1000.0);
		return status;
	}

	private void purge() throws IOException {
		byte[] buf = new byte[256];
		while (mJd2xx.read(buf, 0, buf.length) > 0) {
		}
	}

	private void sync() throws IOException {
		for (int attempt = 0; attempt < 3; attempt++) {
			send(new byte[] { SYNC });
			try {
				expectAck();
				return;
			} catch (IOException e) {
				// retried
			}
		}
		throw new IOException("Bootloader does not answer");
	}

	private void command(int cmd) throws IOException {
		send(new byte[] { (byte) cmd, (byte) ~cmd });
		expectAck();
	}

	private void sendAddress(long address) throws IOException {
		byte[] frame = new byte[5];
		for (int i = 0; i < 4; i++) {
			frame[i] = (byte) (address >> (24 - 8 * i));
		}
		frame[4] = checksum(frame, 0, 4);
		send(frame);
		expectAck();
	}

	private static byte checksum(byte[] bytes, int off, int len) {
		byte xor = 0;
		for (int i = off; i < off + len; i++) {
			xor ^= bytes[i];
		}
		return xor;
	}

	private void send(byte[] bytes) throws IOException {
		mJd2xx.write(bytes);
	}

	private void expectAck() throws IOException {
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		byte[] answer = new byte[1];
		while (System.currentTimeMillis() < deadline) {
			if (mJd2xx.read(answer, 0, 1) == 1) {
				if ((answer[0] & 0xFF) != ACK) {
					throw new IOException("NACK");
				}
				return;
			}
		}
		throw new IOException("Timeout");
	}
}
