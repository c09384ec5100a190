/*
 * Checks Config's byte serialisation and its limitValues corrections. sample sets many fields to
 * distinct values. A round trip through getByteBuffer and the Config(byte[], int) constructor must
 * reproduce both the bytes and toString. limitValues is checked for silent clamping to the range
 * constants and for corrections made against other fields, which are reported through the
 * listener.
 */
package com.ixnorel.dcu20.enduser.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerNumberModel;

import org.junit.jupiter.api.Test;

class ConfigTest {

	private static Config sample() {
		Config cfg = new Config();
		cfg.setScreenContrast(30);
		cfg.setScreenTimeout(12);
		cfg.setBuzzerEnable(false);
		cfg.setLockSettings(true);
		cfg.setInputNominalVoltage(24.0f);
		cfg.setMaxBackupTime(3600);
		cfg.setInhibitPolarity(1);
		cfg.setBatteryNominalVoltage(24.0f);
		cfg.setBatteryChargeVoltage(27.6f);
		cfg.setBatteryChargeCurrent(1.5f);
		cfg.setBatteryDeepDischargeVoltage(20.4f);
		cfg.setBatteryCapacity(7.2f);
		cfg.setBatteryLowVoltage(22.0f);
		cfg.setBatteryChemistry(Config.BATTERY_CHEMISTRY_LITHIUM);
		cfg.setBatteryRiNom(120);
		cfg.setBatteryMaxRiVariation(150);
		cfg.setBatteryMinTemp(-15);
		cfg.getRel1().setBackup(true);
		cfg.getRel2().setBatLow(true);
		cfg.getRel2().setPolarity(true);
		cfg.setPcShutDownEnable(true);
		cfg.setPcShutDownDelay(90);
		cfg.setPcShutDownTime(45);
		cfg.setPcOffMinimumTime(20);
		cfg.setPcOffDetectionCurrentTh(0.5f);
		cfg.setPcOffDetectionTimer(7);
		return cfg;
	}

	@Test
	void writtenTo60BytesAndReadBackEqual() {
		Config cfg = sample();
		byte[] bytes = cfg.getByteBuffer();
		assertEquals(Config.SIZE_OF_BYTE_BUFFER, bytes.length);
		Config back = new Config(bytes, 0);
		assertEquals(cfg.toString(), back.toString());
		assertArrayEquals(bytes, back.getByteBuffer());
		// The signed minimum temperature and the relay words sit at their fixed offsets.
		assertEquals(-15, (short) ((bytes[36] & 0xFF) | (bytes[37] << 8)));
		// Byte 42 is fixed at 0x02 and byte 45 at 0x0201 >> 8 = 0x02, so moving a relay field in
		// the buffer layout fails this test.
		assertEquals(0x0002, bytes[42]);
		assertEquals(0x0201 >> 8, bytes[45]);
	}

	/**
	 * Reproduces the spinner's stepping. Each getNextValue or getPreviousValue adds or subtracts
	 * 0.1 in float arithmetic, so the result can drift slightly from the exact tenth.
	 */
	private static float stepped(float value, int steps) {
		// As the settings spinners step their Float values by 0.1
		SpinnerNumberModel model = new SpinnerNumberModel(Float.valueOf(value), Float.valueOf(0f), Float.valueOf(200f),
				Float.valueOf(0.1f));
		for (int i = 0; i < Math.abs(steps); i++) {
			model.setValue(steps < 0 ? model.getPreviousValue() : model.getNextValue());
		}
		return ((Number) model.getValue()).floatValue();
	}

	@Test
	void steppedValuesAreWrittenToTheNearestTenth() {
		Config cfg = new Config();
		// 14.4 stepped down twice gives about 14.2, 12.0 down twice about 11.8, and 2.0 up twice
		// about 2.2. After the byte round trip, each must equal its float literal exactly.
		cfg.setBatteryChargeVoltage(stepped(14.4f, -2));
		cfg.setBatteryNominalVoltage(stepped(12.0f, -2));
		cfg.setBatteryCapacity(stepped(2.0f, 2));
		Config back = new Config(cfg.getByteBuffer(), 0);
		assertEquals(14.2f, back.getBatteryChargeVoltage());
		assertEquals(11.8f, back.getBatteryNominalVoltage());
		assertEquals(2.2f, back.getBatteryCapacity());
	}

	@Test
	void readingCapsTheRiVariation() {
		Config cfg = sample();
		cfg.setBatteryMaxRiVariation(999);
		// Only the value after a byte round trip is checked: 999 must come back as
		// BAT_R_VARIATION_MAX.
		assertEquals(Config.BAT_R_VARIATION_MAX, new Config(cfg.getByteBuffer(), 0).getBatteryMaxRiVariation());
	}

	@Test
	void limitValuesClampsSilently() {
		// Each value is out of its own range, with no dependence on other fields. limitValues
		// clamps each one to a range constant, or to the disabled or automatic marker for backup
		// time, Ri and shutdown delay, and sends no message.
		Config cfg = new Config();
		cfg.setScreenContrast(99);
		cfg.setScreenTimeout(0);
		cfg.setMaxBackupTime(99999);
		cfg.setBatteryCapacity(500f);
		cfg.setBatteryChargeCurrent(0f);
		cfg.setBatteryRiNom(1000);
		cfg.setBatteryMinTemp(10);
		cfg.setPcShutDownDelay(5000);
		cfg.setPcOffDetectionTimer(0);
		List<String> messages = new ArrayList<>();
		cfg.limitValues(messages::add);
		assertEquals(Config.SCREEN_CONTRAST_MAX, cfg.getScreenContrast());
		assertEquals(Config.SCREEN_TIMEOUT_MIN, cfg.getScreenTimeout());
		assertEquals(Config.BACKUP_TIME_DISABLED, cfg.getMaxBackupTime());
		assertEquals(Config.BAT_CAP_MAX, cfg.getBatteryCapacity());
		assertEquals(Config.CHRG_I_MIN, cfg.getBatteryChargeCurrent());
		assertEquals(Config.BAT_R_AUTOMATIC, cfg.getBatteryRiNom());
		assertEquals(Config.BAT_MIN_T_MAX, cfg.getBatteryMinTemp());
		assertEquals(Config.PC_SHUTDOWN_DELAY_DISABLED, cfg.getPcShutDownDelay());
		assertEquals(Config.PC_OFF_DETECTION_TIMER_MIN, cfg.getPcOffDetectionTimer());
		assertTrue(messages.isEmpty(), messages.toString());
	}

	@Test
	void limitValuesCorrectsAgainstOtherFieldsWithMessages() {
		// Worked case: an input of 12.0 V caps battery nominal at 12.0 × 1.2 = 14.4 V. The charge
		// voltage is then capped at 14.4 × 1.4 ≈ 20.2 V, deep discharge is raised to 14.4 × 0.75 =
		// 10.8 V, and the low voltage of 9.0, now below deep discharge, is raised to it. Each
		// correction sends one message in that order, four in all.
		Config cfg = new Config();
		cfg.setInputNominalVoltage(12.0f);
		cfg.setBatteryNominalVoltage(24.0f);
		cfg.setBatteryChargeVoltage(30.0f);
		cfg.setBatteryDeepDischargeVoltage(8.2f);
		cfg.setBatteryLowVoltage(9.0f);
		List<String> messages = new ArrayList<>();
		cfg.limitValues(messages::add);
		assertEquals(12.0f * 1.2f, cfg.getBatteryNominalVoltage(), 1e-4);
		assertEquals(12.0f * 1.2f * 1.4f, cfg.getBatteryChargeVoltage(), 1e-4);
		assertEquals(12.0f * 1.2f * 0.75f, cfg.getBatteryDeepDischargeVoltage(), 1e-4);
		assertEquals(cfg.getBatteryDeepDischargeVoltage(), cfg.getBatteryLowVoltage());
		assertEquals(4, messages.size());
		assertTrue(messages.get(0).contains("14.4V") && messages.get(0).contains("input voltage + 20%"));
		assertTrue(messages.get(1).contains("20.2V") && messages.get(1).contains("+ 40%"));
		assertTrue(messages.get(2).contains("10.8V") && messages.get(2).contains("- 25%"));
		assertTrue(messages.get(3).startsWith("Battery low voltage is smaller"));
	}

	@Test
	void limitValuesWithoutListener() {
		// A null listener is accepted: the correction still applies and brings 28.0 V down to 14.4
		// V, but no message is sent.
		Config cfg = new Config();
		cfg.setBatteryNominalVoltage(28.0f);
		cfg.limitValues(null);
		assertEquals(14.4f, cfg.getBatteryNominalVoltage(), 1e-4);
	}
}
