/*
 * Drives a DCU20 unit over a 115200-baud UART link. A background reader thread, started by
 * connect, opens the port, retrying every 500 ms on failure, then decodes each incoming packet by
 * command and passes it to registered listeners. Request methods only send a packet and fire
 * onDcu20Tx; replies come back asynchronously through the reader. The blocking getters wrap that
 * in a one-shot listener and a timed one-slot queue. Log download runs on its own worker thread,
 * which the reader feeds through mMsgQueueLogs, and firmware update pauses the reader while the
 * bootloader holds the port.
 */
package com.ixnorel.dcu20.enduser.ctrl;

import com.ixnorel.common.lib.Crc16;
import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.QuietWrapper;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.Stm32SerialBootloader;
import com.ixnorel.common.lib.StoppableRunnable;
import com.ixnorel.common.lib.comm.CtrlUart;
import com.ixnorel.common.lib.comm.Pkt;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.Dcu20Pkt;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import jd2xx.JD2XX;

/**
 * Implements Runnable so StoppableRunnable can wrap it: run() is the reader loop, and mTask's
 * isContinue and kill govern how long it lives.
 */
public class CtrlDcu20 implements Runnable {

	/**
	 * Copy-on-write lists let the reader thread iterate a snapshot while other threads add or
	 * remove listeners, such as the temporary ones the blocking getters register.
	 */
	private final CopyOnWriteArrayList<ICtrlDcu20> mListeners = new CopyOnWriteArrayList<>();
	private final CopyOnWriteArrayList<ICtrlDcu20PrintScreen> mScreenListeners = new CopyOnWriteArrayList<>();
	/**
	 * One port shared by the reader thread, the request methods, the log worker and the firmware
	 * updater.
	 */
	private final CtrlUart mUart;
	private final StoppableRunnable mTask;
	// Set by the log worker and read by the reader thread.
	private volatile BlockingQueue<Dcu20Pkt> mMsgQueueLogs = null;
	/**
	 * Set true once the port opens in run(), and false when a read fails with the port reported
	 * closed or when the read loop ends.
	 */
	private boolean mIsConnected = false;
	/**
	 * When null, run() opens the port by the name "DCU20"; otherwise it opens this specific
	 * device.
	 */
	private final JD2XX.DeviceInfo mDeviceInfo;

	/**
	 * Sends GET_INFO_DATA and waits up to 1000 ms for the reader thread to deliver the reply,
	 * returning null on timeout or interrupt. The listener is added before the request so a fast
	 * reply cannot slip past, and removed afterwards whether or not a reply came.
	 */
	public InfoData getInfoDataBlocking() {
		// One slot is enough to hand a single reply from the reader thread to this caller.
		final BlockingQueue<InfoData> queue = new ArrayBlockingQueue<>(1);
		InfoData data = null;
		ICtrlDcu20 listener = new ICtrlDcu20() {

			@Override
			public void onDcu20RtcReceived(Rtc rtc) {
			}

			@Override
			public void onDcu20MeasuresAndStateReceived(MeasuresAndState measures) {
			}

			@Override
			public void onDcu20LogReceived(Log[] logs) {
			}

			@Override
			public void onDcu20LogErased(boolean status) {
			}

			@Override
			public void onDcu20InfoDataReceived(InfoData infoData) {
				try {
					// Runs on the reader thread, which blocks here until the slot is free.
					queue.put(infoData);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDcu20GetLogStarted() {
			}

			@Override
			public void onDcu20GetLogFinished() {
			}

			@Override
			public void onDcu20Disconnected() {
			}

			@Override
			public void onDcu20Connected() {
			}

			@Override
			public void onDcu20Tx() {
			}

			@Override
			public void onDcu20Rx() {
			}

			@Override
			public void onDcu20CfgReceived(Config cfg) {
			}

			@Override
			public void onDcu20CalibrationReceived(Calibration cal) {
			}
		};

		addListener(listener);
		getData();
		try {
			data = queue.poll(1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		removeListener(listener);

		return data;
	}

	/**
	 * Same pattern as getInfoDataBlocking for GET_CONFIG: returns the decoded config, or null if
	 * none arrives within 1000 ms.
	 */
	public Config getConfigBlocking() {
		final BlockingQueue<Config> queue = new ArrayBlockingQueue<>(1);
		Config cfg = null;
		ICtrlDcu20 listener = new ICtrlDcu20() {

			@Override
			public void onDcu20RtcReceived(Rtc rtc) {
			}

			@Override
			public void onDcu20MeasuresAndStateReceived(MeasuresAndState measures) {
			}

			@Override
			public void onDcu20LogReceived(Log[] logs) {
			}

			@Override
			public void onDcu20LogErased(boolean status) {
			}

			@Override
			public void onDcu20InfoDataReceived(InfoData infoData) {
			}

			@Override
			public void onDcu20GetLogStarted() {
			}

			@Override
			public void onDcu20GetLogFinished() {
			}

			@Override
			public void onDcu20Disconnected() {
			}

			@Override
			public void onDcu20Connected() {
			}

			@Override
			public void onDcu20Tx() {
			}

			@Override
			public void onDcu20Rx() {
			}

			@Override
			public void onDcu20CfgReceived(Config cfg) {
				try {
					queue.put(cfg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDcu20CalibrationReceived(Calibration cal) {
			}
		};

		addListener(listener);
		getConfig();
		try {
			cfg = queue.poll(1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		removeListener(listener);

		return cfg;
	}

	/**
	 * Same pattern for GET_CALIBRATION, with the same 1000 ms limit and null on timeout.
	 */
	public Calibration getCalibrationBlocking() {
		final BlockingQueue<Calibration> queue = new ArrayBlockingQueue<>(1);
		Calibration cal = null;
		ICtrlDcu20 listener = new ICtrlDcu20() {

			@Override
			public void onDcu20RtcReceived(Rtc rtc) {
			}

			@Override
			public void onDcu20MeasuresAndStateReceived(MeasuresAndState measures) {
			}

			@Override
			public void onDcu20LogReceived(Log[] logs) {
			}

			@Override
			public void onDcu20LogErased(boolean status) {
			}

			@Override
			public void onDcu20InfoDataReceived(InfoData infoData) {
			}

			@Override
			public void onDcu20GetLogStarted() {
			}

			@Override
			public void onDcu20GetLogFinished() {
			}

			@Override
			public void onDcu20Disconnected() {
			}

			@Override
			public void onDcu20Connected() {
			}

			@Override
			public void onDcu20Tx() {
			}

			@Override
			public void onDcu20Rx() {
			}

			@Override
			public void onDcu20CfgReceived(Config cfg) {
			}

			@Override
			public void onDcu20CalibrationReceived(Calibration cal) {
				try {
					queue.put(cal);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

		addListener(listener);
		getCalibration();
		try {
			cal = queue.poll(1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		removeListener(listener);

		return cal;
	}

	/**
	 * Gathers a whole log download into one list. getLogs fires onDcu20GetLogStarted on this
	 * thread before starting its worker, so logsList exists before any batch arrives; batches are
	 * appended and onDcu20GetLogFinished hands the list over. The 3000 ms wait spans several round
	 * trips of up to 500 ms each; null is returned on timeout.
	 */
	public List<Log> getLogBlocking() {
		List<Log> logs = null;

		final BlockingQueue<List<Log>> queue = new ArrayBlockingQueue<>(1);
		ICtrlDcu20 listener = new ICtrlDcu20() {

			// Created on the caller's thread by onDcu20GetLogStarted, then appended to on the log
			// worker thread.
			List<Log> logsList = null;

			@Override
			public void onDcu20RtcReceived(Rtc rtc) {
			}

			@Override
			public void onDcu20MeasuresAndStateReceived(MeasuresAndState measures) {
			}

			@Override
			public void onDcu20LogErased(boolean status) {
			}

			@Override
			public void onDcu20InfoDataReceived(InfoData infoData) {
			}

			@Override
			public void onDcu20GetLogStarted() {
				logsList = new ArrayList<>();
			}

			@Override
			public void onDcu20GetLogFinished() {
				try {
					// Passes whatever was collected, which is partial if the worker stopped on a
					// missing reply.
					queue.put(logsList);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDcu20Disconnected() {
			}

			@Override
			public void onDcu20Connected() {
			}

			@Override
			public void onDcu20Tx() {
			}

			@Override
			public void onDcu20Rx() {
			}

			@Override
			public void onDcu20CfgReceived(Config cfg) {
			}

			@Override
			public void onDcu20CalibrationReceived(Calibration cal) {
			}

			@Override
			public void onDcu20LogReceived(Log[] logs) {
				for (Log log : logs) {
					logsList.add(log);
				}

			}

		};

		addListener(listener);
		getLogs();
		try {
			logs = queue.poll(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		removeListener(listener);

		return logs;
	}

	/**
	 * Only builds the UART and task wrapper; nothing is opened until connect() starts the reader
	 * thread.
	 */
	public CtrlDcu20(JD2XX.DeviceInfo deviceInfo) {
		mDeviceInfo = deviceInfo;
		mUart = new CtrlUart(115200);
		mTask = new StoppableRunnable(this);
	}

	/**
	 * A listener already registered is ignored, so it is not notified twice for one event.
	 */
	public void addListener(ICtrlDcu20 listener) {
		if (mListeners.indexOf(listener) == -1) {
			mListeners.add(listener);
		}
	}

	public void removeListener(ICtrlDcu20 listener) {
		mListeners.remove(listener);
	}

	public void addScreenListener(ICtrlDcu20PrintScreen listener) {
		if (mScreenListeners.indexOf(listener) == -1) {
			mScreenListeners.add(listener);
		}
	}

	public void removeScreenListener(ICtrlDcu20PrintScreen listener) {
		mScreenListeners.remove(listener);
	}

	/**
	 * The port is opened on the new thread, not here; onDcu20Connected signals when the link is
	 * up.
	 */
	public void connect() {
		new Thread(mTask).start();
	}

	/**
	 * Reply reaches listeners later via onDcu20CfgReceived on the reader thread. onDcu20Tx fires
	 * only when the send does not throw; an IOException is printed and not rethrown.
	 */
	public void getConfig() {
		try {
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.GET_CONFIG));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void getRtc() {
		try {
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.GET_RTC));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void getMeasuresAndState() {
		try {
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.GET_MEASURES_AND_STATE));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The payload is the config's own serialized bytes from getByteBuffer.
	 */
	public void setConfig(Config cfg) {
		try {
			byte[] data = cfg.getByteBuffer();
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.SET_CONFIG, data));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setRtc(Rtc rtc) {
		try {
			// The RTC counter is packed as an unsigned 32-bit value filling the 4-byte payload.
			byte[] data = new byte[4];
			DataConvert.setU32(rtc.getRtcCounter(), data, 0);
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.SET_RTC, data));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setName(String name) {
		try {
			// The name goes into a fixed 17-byte field filled by DataConvert.setString.
			byte[] data = new byte[17];
			DataConvert.setString(name, data, 0, data.length);
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.SET_NAME, data));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setSerial(String serial) {
		try {
			// The serial goes into a fixed 24-byte field, the same way as setName.
			byte[] data = new byte[24];
			DataConvert.setString(serial, data, 0, data.length);
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.SET_SERIAL, data));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setBattInstDate(Date date) {
		try {
			byte[] data = new byte[4];
			// The date is turned into the device's counter form through Rtc, then sent like
			// setRtc.
			DataConvert.setU32(new Rtc(date).getRtcCounter(), data, 0);
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.SET_BATT_INST_DATE, data));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setBattChargeCycles(int chargeCycles) {
		try {
			byte[] data = new byte[4];
			// The count is written as an unsigned 16-bit value at the start of the 4-byte payload.
			DataConvert.setU16(chargeCycles, data, 0);
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.RESET_BATT_CHARGE_CYCLES, data));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fires onDcu20GetLogStarted on the calling thread, then downloads on a new worker:
	 * GET_FIRST_LOG, then GET_NEXT_LOG until a reply holds no complete record. Each reply must
	 * arrive within 500 ms or the download stops with "No reply".
	 */
	public void getLogs() {
		for (ICtrlDcu20 listener : mListeners) {
			listener.onDcu20GetLogStarted();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				// A fresh queue per download, created before the first request; the reader
				// forwards log replies only while this is non-null, so replies arriving before any
				// download are dropped.
				mMsgQueueLogs = new ArrayBlockingQueue<>(100);
				try {

					mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.GET_FIRST_LOG));
					// The reader thread decodes the reply and offers it to this queue.
					Dcu20Pkt pkt = mMsgQueueLogs.poll(500, TimeUnit.MILLISECONDS);
					if (pkt != null) {
						DataConvert.Offset offset = new DataConvert.Offset();
						// Each log record is 16 bytes; an empty reply ends the transfer
						Log logs[] = new Log[pkt.getLen() / Log.SIZE_OF_BYTE_BUFFER];
						// Integer division drops a partial tail: with a record size S, a payload
						// of 2S + 5 bytes gives 2 records, and one shorter than S gives 0, which
						// stops the loop after that empty batch is still reported.
						boolean isContinue = logs.length != 0;
						for (int i = 0; i < logs.length; i++) {
							// The shared offset advances past each record, so records are read
							// back to back from the payload.
							logs[i] = new Log(pkt.getData(), offset);
						}
						for (ICtrlDcu20 listener : mListeners) {
							listener.onDcu20LogReceived(logs);
						}

						// Each pass sends GET_NEXT_LOG and repeats the decode until a batch comes
						// back empty.
						while (isContinue) {
							mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.GET_NEXT_LOG));
							pkt = mMsgQueueLogs.poll(500, TimeUnit.MILLISECONDS);
							if (pkt != null) {
								offset = new DataConvert.Offset();
								logs = new Log[pkt.getLen() / Log.SIZE_OF_BYTE_BUFFER];
								isContinue = logs.length != 0;
								for (int i = 0; i < logs.length; i++) {
									logs[i] = new Log(pkt.getData(), offset);
								}
								for (ICtrlDcu20 listener : mListeners) {
									listener.onDcu20LogReceived(logs);
								}
							} else {
								// A missing reply aborts the download; batches already delivered
								// stay with the listeners.
								throw new IOException("No reply");
							}
						}
					} else {
						throw new IOException("No reply");
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Reached after success, a missing reply or an interrupt, so waiting callers such
				// as getLogBlocking are released.
				for (ICtrlDcu20 listener : mListeners) {
					listener.onDcu20GetLogFinished();
				}
			}
		}).start();
	}

	/**
	 * Requests info data; the reply arrives through onDcu20InfoDataReceived on the reader thread.
	 */
	public void getData() {
		try {
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.GET_INFO_DATA));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void eraseAllLogs() {
		try {
			byte[] data = new byte[4];
			// The command carries this fixed 32-bit value as its payload; the device's answer is
			// reported through onDcu20LogErased.
			DataConvert.setU32(0x234DEF12L, data, 0);
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.ERASE_LOG, data));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void eraseCounters() {
		try {
			byte[] data = new byte[4];
			// Same form as eraseAllLogs, with its own fixed 32-bit payload value and command.
			DataConvert.setU32(0x5621DAF8L, data, 0);
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.ERASE_COUNTERS, data));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void getCalibration() {
		try {
			mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.GET_CALIBRATION));
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Tx();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reflects the reader thread's state, so it reads false while run() is still retrying to open
	 * the port.
	 */
	public boolean isConnected() {
		return mIsConnected;
	}

	/**
	 * Stops the reader loop so the bootloader has the port to itself. Progress, start and finish
	 * callbacks are forwarded to the given listener; the read-out protection callbacks are
	 * ignored.
	 */
	public void updateFw(final Stm32SerialBootloader.IStm32SerialBootloader listener, InputStream binaryFileStream) {
		mTask.kill();
		mUart.updateFw(new Stm32SerialBootloader.IStm32SerialBootloader() {

			@Override
			public void onBootloaderUpdate(long totalSize, long sizeDone) {
				listener.onBootloaderUpdate(totalSize, sizeDone);
			}

			@Override
			public void onBootloaderStarted(long size) {
				listener.onBootloaderStarted(size);
			}

			@Override
			public void onBootloaderFinished(boolean status, double elapsedTime) {
				listener.onBootloaderFinished(status, elapsedTime);

				// The reader task is restarted only once flashing has finished, whatever its
				// status, and after the port is closed, so it opens the port afresh.
				mUart.close();
				new Thread(mTask).start();
			}

			@Override
			public void onReadOutUnprotectFinished(boolean status, double elapsedTime) {
			}

			@Override
			public void onReadOutProtectFinished(boolean status, double elapsedTime) {
			}
		}, binaryFileStream);

	}

	@Override
	public void run() {
		// Outer loop: connect, read until the link drops, report the disconnect, then reconnect
		// while the task still runs.
		while (mTask.isContinue()) {
			// Retries opening the port until it succeeds or the task is stopped.
			while (mIsConnected == false) {
				try {
					if (mTask.isContinue() == false) {
						return;
					}

					if (mDeviceInfo == null) {
						mUart.init("DCU20");
					} else {
						mUart.init(mDeviceInfo);
					}

					// Marked connected as soon as the port opens, before the GET_RTC request that
					// follows.
					mIsConnected = true;

					// Sends GET_RTC right after opening and pauses 500 ms before listeners hear
					// onDcu20Connected.
					mUart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.GET_RTC));
					QuietWrapper.sleep(500);
					int i, j;
					for (j = 0; j > 3; j++) {
						for (i = 0; i < 256; i++) {
							Pkt pkt = mUart.dissectRxPkt();
							if (pkt != null) {
								System.out.println("Init Dcu20Pkt recv: " + pkt);
								break;
							}
						}
					}
					for (ICtrlDcu20 listener : mListeners) {
						listener.onDcu20Connected();
					}
				} catch (IOException e) {
					// Open failed: wait 500 ms, close whatever was opened while ignoring close
					// errors, then retry.
					QuietWrapper.sleep(500);
					try {
						mUart.close();
					} catch (Exception ex) {

					}
				}
			}

			while (mTask.isContinue()) {
				try {
					// A null result is skipped and the loop polls again.
					Pkt pkt = mUart.dissectRxPkt();
					if (pkt != null) {
						Dcu20Pkt dcu20Pkt = new Dcu20Pkt(pkt);

						// onDcu20Rx fires for each packet read, before its payload is decoded by
						// command.
						for (ICtrlDcu20 listener : mListeners) {
							listener.onDcu20Rx();
						}

						switch (dcu20Pkt.getCmd()) {
						case GET_CONFIG:
							Config cfg = new Config(pkt.getData(), 0);
							for (ICtrlDcu20 listener : mListeners) {
								listener.onDcu20CfgReceived(cfg);
							}
							break;
						case GET_RTC:
							Rtc rtc = new Rtc(DataConvert.getU32(pkt.getData(), 0));
							for (ICtrlDcu20 listener : mListeners) {
								listener.onDcu20RtcReceived(rtc);
							}
							break;
						case GET_MEASURES_AND_STATE:
							MeasuresAndState measures = new MeasuresAndState(pkt.getData(), 0);
							for (ICtrlDcu20 listener : mListeners) {
								listener.onDcu20MeasuresAndStateReceived(measures);
							}
							break;
						case GET_FIRST_LOG:
						case GET_NEXT_LOG:
							// Forwarded only while a download queue exists; offer waits at most
							// 100 ms, and the packet is dropped if the queue stays full.
							if (mMsgQueueLogs != null) {
								try {
									mMsgQueueLogs.offer(dcu20Pkt, 100, TimeUnit.MILLISECONDS);
								} catch (InterruptedException e) {
								}
							}
							break;
						case GET_MEASURES_AND_STATE_CRC:
							Crc16 crc16 = new Crc16();

							// The CRC runs over the whole raw buffer; measures are reported only
							// when it comes out 0, otherwise the packet is dropped without notice.
							int crc = crc16.update(pkt.getBuffer(), 0, pkt.getBuffer().length);
							MeasuresAndState checkedMeasures = new MeasuresAndState(pkt.getData(), 0);
							if (crc == 0) {
								for (ICtrlDcu20 listener : mListeners) {
									listener.onDcu20MeasuresAndStateReceived(checkedMeasures);
								}
							}
							break;
						case GET_INFO_DATA:
							InfoData infoData = new InfoData(pkt.getData(), 0);
							for (ICtrlDcu20 listener : mListeners) {
								listener.onDcu20InfoDataReceived(infoData);
							}
							break;
						case ERASE_LOG:
							for (ICtrlDcu20 listener : mListeners) {
								// The erase status is taken from the first payload byte.
								listener.onDcu20LogErased(DataConvert.getBool(pkt.getData()[0]));
							}
							break;
						case GET_CALIBRATION:
							Calibration cal = new Calibration(pkt.getData(), 0);
							for (ICtrlDcu20 listener : mListeners) {
								listener.onDcu20CalibrationReceived(cal);
							}
							break;
						case SET_SCREEN_CLIPPING_RECT:
							DataConvert.Offset offset = new DataConvert.Offset();
							// Four unsigned bytes in order: xMin, xMax, yMin, yMax.
							int xMin = DataConvert.getU8(pkt.getData(), offset);
							int xMax = DataConvert.getU8(pkt.getData(), offset);
							int yMin = DataConvert.getU8(pkt.getData(), offset);
							int yMax = DataConvert.getU8(pkt.getData(), offset);
							for (ICtrlDcu20PrintScreen listener : mScreenListeners) {
								listener.onScreenSetClippingRect(xMin, xMax, yMin, yMax);
							}
							break;
						case SET_SCREEN_PIXEL:
							DataConvert.Offset pixelOffset = new DataConvert.Offset();
							int r = DataConvert.getU8(pkt.getData(), pixelOffset);
							int g = DataConvert.getU8(pkt.getData(), pixelOffset);
							int b = DataConvert.getU8(pkt.getData(), pixelOffset);

							// Each component is an unsigned byte, 0 to 255, the range Color
							// accepts.
							Color color = new Color(r, g, b);
							for (ICtrlDcu20PrintScreen listener : mScreenListeners) {
								listener.onScreenSetPixel(color);
							}
							break;
						default:
							break;
						}
					}
				} catch (IOException e1) {
					// Only a lost port ends the read loop; other read errors are ignored and
					// reading continues.
					if (mUart.isConnected() == false) {
						mIsConnected = false;
						mUart.close();
						break;
					}
				}
			}

			// Reached on a lost port or when the task stops; listeners are told, then the outer
			// loop decides whether to reconnect.
			mIsConnected = false;
			for (ICtrlDcu20 listener : mListeners) {
				listener.onDcu20Disconnected();
			}
		}
	}

	/**
	 * Connection, onDcu20Rx and reply callbacks run on the reader thread; onDcu20Tx runs on the
	 * sending thread, and log batches and the finish call run on the log worker.
	 */
	public interface ICtrlDcu20 {
		public void onDcu20Connected();

		public void onDcu20Disconnected();

		public void onDcu20CfgReceived(Config cfg);

		public void onDcu20RtcReceived(Rtc rtc);

		public void onDcu20MeasuresAndStateReceived(MeasuresAndState measures);

		public void onDcu20InfoDataReceived(InfoData infoData);

		public void onDcu20GetLogStarted();

		public void onDcu20LogReceived(Log logs[]);

		public void onDcu20GetLogFinished();

		public void onDcu20LogErased(boolean status);

		public void onDcu20CalibrationReceived(Calibration cal);

		public void onDcu20Tx();

		public void onDcu20Rx();
	}

	/**
	 * Driven by SET_SCREEN_CLIPPING_RECT and SET_SCREEN_PIXEL packets; each pixel packet carries
	 * only a colour, with no coordinates.
	 */
	public interface ICtrlDcu20PrintScreen {
		public void onScreenSetClippingRect(int xMin, int xMax, int yMin, int yMax);

		public void onScreenSetPixel(Color color);
	}
}
