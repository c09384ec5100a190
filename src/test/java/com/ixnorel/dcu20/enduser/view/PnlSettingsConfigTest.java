/*
 * Checks that the screen timeout spinner, set to 30, cannot step up to SCREEN_TIMEOUT_DISABLED. It
 * also checks that the disabled value round-trips from a Config through the panel fields back into
 * a Config.
 */
package com.ixnorel.dcu20.enduser.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixnorel.dcu20.enduser.model.Config;

import java.lang.reflect.Field;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

class PnlSettingsConfigTest {

	@Test
	void enabledScreenTimeoutStopsBelowTheDisabledValue() throws Exception {
		PnlSettingsConfig pnl = new PnlSettingsConfig();
		Config cfg = new Config();
		cfg.setScreenTimeout(30);
		pnl.updateFieldsFromCfg(cfg);
		Field field = PnlSettingsConfig.class.getDeclaredField("mSpinnerScreenTimeout");
		field.setAccessible(true);
		JSpinner timeout = (JSpinner) field.get(pnl);
		// The user clicks the up arrow once more.
		Object next = timeout.getNextValue();
		// A JSpinner with a number model gives null past its maximum; in either case the written
		// timeout must stay 30.
		if (next != null) {
			timeout.setValue(next);
		}
		Config written = new Config();
		pnl.getConfigFromFields(written);
		assertEquals(30, written.getScreenTimeout());

		cfg.setScreenTimeout(Config.SCREEN_TIMEOUT_DISABLED);
		pnl.updateFieldsFromCfg(cfg);
		pnl.getConfigFromFields(written);
		assertEquals(Config.SCREEN_TIMEOUT_DISABLED, written.getScreenTimeout());
	}
}
