/*
 * Checks that in developer mode, turning service mode on and then off leaves the serial change
 * button visible. CfgSw state is static, so finally removes the panel as a CfgSw listener and
 * turns both modes off for later tests.
 */
package com.ixnorel.dcu20.enduser.view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.CfgSw;

import java.lang.reflect.Field;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class PnlInfoTest {

	@Test
	void developperKeepsSerialChangeAfterServiceModeGoesOff() throws Exception {
		CfgSw.setIsDevelopperMode(true);
		PnlInfo pnl = new PnlInfo(new CtrlDcu20(null));
		try {
			Field field = PnlInfo.class.getDeclaredField("mBtnChangeSerial");
			field.setAccessible(true);
			JButton change = (JButton) field.get(pnl);
			CfgSw.setServiceMode(true);
			CfgSw.setServiceMode(false);
			assertTrue(change.isVisible());
		} finally {
			CfgSw.removeListener(pnl);
			CfgSw.setServiceMode(false);
			CfgSw.setIsDevelopperMode(false);
		}
	}
}
