package com.ixnorel.dcu20.enduser.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.ctrl.StandInFixture;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PnlPrintScreenTest {

	private static int[] pixels(BufferedImage image) {
		// Row-major with a scan size of 128, so pixel (x, y) sits at index y × 128 + x.
		return image.getRGB(0, 0, 128, 128, null, 0, 128);
	}

	@Test
	void dumpedScreenArrivesPixelForPixel() throws Exception {
		CtrlDcu20 ctrl = StandInFixture.restart();
		PnlPrintScreen pnl = new PnlPrintScreen(ctrl);
		int[] sent = pixels(StandInFixture.standIn().getDcu20().sendScreen());
		long deadline = System.currentTimeMillis() + 5000;
		// The last pixel, index 128 × 128 − 1 = 16383, serves as the sign that the whole screen
		// has arrived; polling gives up after 5 s.
		while (System.currentTimeMillis() < deadline && pnl.mImage.getRGB(127, 127) != sent[128 * 128 - 1]) {
			Thread.sleep(50);
		}
		Thread.sleep(100);
		assertArrayEquals(sent, pixels(pnl.mImage));
		ctrl.removeScreenListener(pnl);
	}
}
