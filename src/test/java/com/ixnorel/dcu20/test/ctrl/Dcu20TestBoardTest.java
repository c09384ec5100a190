package com.ixnorel.dcu20.test.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnorel.dcu20.enduser.ctrl.StandInFixture;
import com.ixnorel.dcu20.test.model.Dcu20Pkt;
import com.ixnorel.dcu20.test.model.Dcu20TbInputs;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class Dcu20TestBoardTest {

	/**
	 * Sends the codes in order, each as a one-byte payload, and requires each answer to echo the
	 * command value; only then are the inputs read, once, with a one-byte 0 payload.
	 */
	private static Dcu20TbInputs set(Dcu20TestBoard board, int... codes) throws IOException {
		for (int code : codes) {
			assertEquals(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS.value(),
					board.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, new byte[] { (byte) code }).getIntCmd());
		}
		Dcu20TbInputs inputs = new Dcu20TbInputs();
		inputs.initFromBuffer(board.sendCmd(Dcu20Pkt.Cmd.GET_DCU20_TB_INPUTS, new byte[] { 0 }).getData());
		return inputs;
	}

	@Test
	void inputsFollowTheOutputsSet() throws Exception {
		StandInFixture.restart();
		Dcu20TestBoard board = new Dcu20TestBoard();
		board.init();
		Dcu20TbInputs idle = set(board, 99);
		assertEquals(0, idle.getUmeas_IN());
		assertTrue(idle.isIsRelayReadyOpen());

		Dcu20TbInputs powered = set(board, 0, 8);
		assertEquals(24.0, powered.getUmeas_IN(), 0.01);
		assertTrue(powered.getUmeas_OUT() > 20 && powered.getImeas_OUT() > 0);
		assertFalse(powered.isIsRelayReadyOpen());
		assertTrue(powered.isIsRelayBackupOpen());

		// Input off with a battery: the DCU20 runs the load from it.
		Dcu20TbInputs backup = set(board, 6, 1);
		assertEquals(0, backup.getUmeas_IN());
		assertTrue(backup.getImeas_BATT() < 0);
		assertFalse(backup.isIsRelayBackupOpen());
		assertEquals(0, set(board, 99).getUmeas_OUT());
	}

	@Test
	void noBoardGivesIOException() throws Exception {
		String port = System.getProperty("jd2xx.port");
		// Port 0 lets the system pick a free port, and closing the socket at the end of the try
		// leaves nothing listening on it when init runs.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("jd2xx.port", Integer.toString(free.getLocalPort()));
		}
		try {
			assertThrows(IOException.class, () -> new Dcu20TestBoard().init());
		} finally {
			if (port != null) {
				System.setProperty("jd2xx.port", port);
			}
		}
	}
}
