package com.ixnorel.dcu20.enduser.view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.ctrl.StandInFixture;
import com.ixnorel.dcu20.enduser.model.CfgSw;

import java.lang.reflect.Field;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PnlStatusTest {

	/**
	 * Reads a private JLabel field of the panel by name, using reflection.
	 */
	private static JLabel label(PnlStatus pnl, String name) throws Exception {
		Field field = PnlStatus.class.getDeclaredField(name);
		field.setAccessible(true);
		return (JLabel) field.get(pnl);
	}

	@Test
	void developperModeShowsBothTemperatures() throws Exception {
		CfgSw.setIsDevelopperMode(true);
		CtrlDcu20 ctrl = StandInFixture.restart();
		PnlStatus pnl = new PnlStatus(ctrl);
		try {
			JLabel value = label(pnl, "mLblBatteryTemperature");
			// The main window's timer asks for the measures.
			ctrl.getMeasuresAndState();
			long deadline = System.currentTimeMillis() + 5000;
			// Waits up to 5 s for the text to start with "Ext:", the sign that a measure update
			// has reached the label.
			while (System.currentTimeMillis() < deadline && !value.getText().startsWith("Ext:")) {
				Thread.sleep(50);
			}
			// An empty invokeAndWait returns only after the Swing events queued before it have
			// run, so pending label updates finish before the checks.
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue(value.getText().contains("Int:"), value.getText());
			assertTrue(value.isVisible());
			assertTrue(label(pnl, "mLblNameBatteryTemperature").isVisible());
		} finally {
			// Resets the static developer flag and detaches the panel, so later tests do not
			// inherit either.
			ctrl.removeListener(pnl);
			CfgSw.setIsDevelopperMode(false);
		}
	}
}
