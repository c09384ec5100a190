/*
 * Stand-in for the DCU20 test board: the bench that powers a DCU20 under test and measures it.
 * Its measured inputs follow from the outputs last set, as the board around a working DCU20 would
 * measure them. Part of standin.DeviceStandIn.
 */
package standin;

import com.ixnorel.common.lib.comm.Pkt;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TestBoardDevice {
	private static final int GET_DCU20_TB_INPUTS = 0x20, SET_DCU20_TB_OUTPUTS = 0x21;
	private static final int RESTORE_DEFAULTS = 99;
	// Outputs, numbered by their set code / 2
	private static final int INPUT_POWER = 0, INHIBIT = 2, BATTERY_POWER = 3, OUTPUT_LOAD = 4, OUTPUT_SHORT = 5,
			BATTERY_LOAD_POWER = 6, BATTERY_LOAD_HIGH = 7, BATTERY_LOAD_LOW = 8;

	private final boolean[] mOutputs = new boolean[9];

	void serve(InputStream in, OutputStream out) throws IOException {
		DataInputStream data = new DataInputStream(in);
		while (true) {
			if (data.readUnsignedByte() != Pkt.SOF) {
				continue;
			}
			Pkt pkt = Dcu20Device.readFrame(data);
			if (pkt != null && pkt.getIntCmd() == SET_DCU20_TB_OUTPUTS) {
				setOutput(pkt.getData()[0] & 0xFF);
				Dcu20Device.send(out, new Pkt(SET_DCU20_TB_OUTPUTS).getBuffer());
			} else if (pkt != null && pkt.getIntCmd() == GET_DCU20_TB_INPUTS) {
				Dcu20Device.send(out, new Pkt(GET_DCU20_TB_INPUTS, inputs()).getBuffer());
			}
		}
	}

	private synchronized void setOutput(int code) {
		if (code == RESTORE_DEFAULTS) {
			Arrays.fill(mOutputs, false);
		} else if (code / 2 < mOutputs.length) {
			mOutputs[code / 2] = code % 2 == 0;
		}
	}

	/**
	 * Ten floats (input, output, battery and IBATT_Ref voltages; input, output, battery and Ri
	 * source currents; battery voltage and current ADC counts), then the ready and backup relays
	 * (1 = open).
	 */
	private synchronized byte[] inputs() {
		double uIn = mOutputs[INPUT_POWER] ? 24.0 : 0;
		double uBatt = mOutputs[BATTERY_POWER] ? 25.6 : 0;
		boolean isBackup = uIn == 0 && uBatt > 0 && !mOutputs[INHIBIT];
		double uOut = mOutputs[OUTPUT_SHORT] ? 0 : uIn > 0 ? 23.8 : isBackup ? uBatt - 0.3 : 0;
		// 12 ohm output load
		double iOut = mOutputs[OUTPUT_LOAD] ? uOut / 12 : 0;
		double iCharge = uIn > 0 && uBatt > 0 ? 0.8 : 0;
		double iLoads = mOutputs[BATTERY_LOAD_POWER] && uBatt > 0
				? (mOutputs[BATTERY_LOAD_HIGH] ? 5.0 : 0) + (mOutputs[BATTERY_LOAD_LOW] ? 0.5 : 0) : 0;
		double iBatt = iCharge - iLoads - (isBackup ? iOut : 0);
		double iIn = uIn > 0 ? iOut + iCharge + 0.1 : 0;
		double iRiSource = uBatt > 0 ? 0.25 : 0;
		ByteBuffer b = ByteBuffer.allocate(42).order(ByteOrder.LITTLE_ENDIAN);
		b.putFloat((float) uIn).putFloat((float) uOut).putFloat((float) uBatt).putFloat(1.65f);
		b.putFloat((float) iIn).putFloat((float) iOut).putFloat((float) iBatt).putFloat((float) iRiSource);
		b.putFloat(Math.round(uBatt / 38 * 4095)).putFloat(Math.round(2048 + iBatt * 2048 / 23));
		b.put((byte) (uOut > 1 ? 0 : 1)).put((byte) (isBackup && uOut > 1 ? 0 : 1));
		return b.array();
	}
}
