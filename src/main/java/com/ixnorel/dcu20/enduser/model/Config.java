/*
 * Holds a set of device settings (display, buzzer, backup time, battery charging and protection,
 * two relay words and PC shutdown) and converts them to and from a fixed byte layout.
 * initFromByteBuffer and setByteBuffer walk the same field order with a shared DataConvert.Offset
 * cursor, store voltages and currents as tenths in 16-bit words, and skip the same padding gaps,
 * so the two must be changed together. Setters store values unchecked. Only limitValues enforces
 * the ranges below and the cross-field voltage rules, and it reports cross-field corrections
 * through IConfig.
 */
package com.ixnorel.dcu20.enduser.model;

import static com.ixnorel.common.lib.DataConvert.*;

import com.ixnorel.common.lib.DataConvert;

public class Config {

	/**
	 * With U8 and bool fields taking one byte and U16/S16 two, the read and write sequences plus
	 * their skipped gaps add up to exactly these 60 bytes, so adding a field means growing this
	 * too.
	 */
	public static final int SIZE_OF_BYTE_BUFFER = 60;

	/* Range constants */
	public static final int SCREEN_CONTRAST_MIN = 0;
	public static final int SCREEN_CONTRAST_MAX = 40;
	public static final int SCREEN_BACKLIGHT_MIN = 1;
	public static final int SCREEN_BACKLIGHT_MAX = 10;
	public static final int SCREEN_TIMEOUT_MIN = 1;
	public static final int SCREEN_TIMEOUT_MAX = 31;
	/**
	 * The disabled value equals the maximum, so clamping an oversized timeout in limitValues turns
	 * the feature off rather than rejecting the value; the same pattern holds for backup time and
	 * PC shutdown delay.
	 */
	public static final int SCREEN_TIMEOUT_DISABLED = 31;
	public static final int BACKUP_TIME_MIN = 10;
	public static final int BACKUP_TIME_MAX = 7201;
	public static final int BACKUP_TIME_DISABLED = 7201;
	public static final float IN_U_MIN = 11.0f;
	public static final float IN_U_MAX = 28.0f;
	public static final float BAT_CAP_MIN = 1.2f;
	public static final float BAT_CAP_MAX = 150.0f;
	public static final float BAT_U_MIN = 11.0f;
	public static final float BAT_U_MAX = 28.0f;
	public static final float CHRG_U_MIN = 11.0f;
	public static final float CHRG_U_MAX = 33.0f;
	public static final float CHRG_I_MIN = 0.2f;
	public static final float CHRG_I_MAX = 5.0f;
	public static final float BAT_U_DEEP_DISCH_MIN = 8.2f;
	public static final float BAT_U_DEEP_DISCH_MAX = 28.0f;
	public static final float BAT_U_LOW_MIN = 8.2f;
	public static final float BAT_U_LOW_MAX = 28.0f;
	public static final int BAT_R_MIN = 1;
	public static final int BAT_R_MAX = 302;
	/**
	 * Unlike the other ranges, the top two values are sentinels: 301 means disabled and 302 (the
	 * maximum) automatic, so real resistance values run from 1 to 300.
	 */
	public static final int BAT_R_DISABLED = 301;
	public static final int BAT_R_AUTOMATIC = 302;
	public static final int BAT_R_VARIATION_MIN = 20;
	public static final int BAT_R_VARIATION_MAX = 300;
	public static final int BAT_MAX_T_MIN = 30;
	public static final int BAT_MAX_T_MAX = 80;
	public static final int BAT_MIN_T_MIN = -20;
	public static final int BAT_MIN_T_MAX = 0;
	public static final int BAT_LIFE_MIN = 1;
	public static final int BAT_LIFE_MAX = 200;
	/**
	 * The chemistry codes are contiguous, and limitValues clamps to the first and last of them, so
	 * a new chemistry must stay inside that span or the clamp must change.
	 */
	public static final int BATTERY_CHEMISTRY_PB = 0;
	public static final int BATTERY_CHEMISTRY_NICKEL = 1;
	public static final int BATTERY_CHEMISTRY_LITHIUM = 2;

	public static final int PC_SHUTDOWN_DELAY_MIN = 0;
	public static final int PC_SHUTDOWN_DELAY_MAX = 3601;
	public static final int PC_SHUTDOWN_DELAY_DISABLED = 3601;
	public static final int PC_SHUTDOWN_TIME_MIN = 0;
	public static final int PC_SHUTDOWN_TIME_MAX = 600;
	public static final int PC_OFF_MINIMUM_TIME_MIN = 0;
	public static final int PC_OFF_MINIMUM_TIME_MAX = 60;
	public static final float PC_OFF_DETECTION_I_TH_MIN = 0;
	public static final float PC_OFF_DETECTION_I_TH_MAX = 20;
	public static final int PC_OFF_DETECTION_TIMER_MIN = 1;
	public static final int PC_OFF_DETECTION_TIMER_MAX = 60;

	/* Private members */
	private int mLanguage = 0;
	private int mScreenContrast = 24;
	private int mScreenBacklight = 2;
	private int mScreenTimeout = 5;
	private boolean mBuzzerEnable = true;
	private boolean mLockSettings = false;
	private int mMaxBackupTime = 10;
	private int mInhibitPolarity = 0;
	private float mInputNominalVoltage = 12.0f;
	private float mBatteryNominalVoltage = 12.0f;
	private float mBatteryChargeVoltage = 14.4f;
	private float mBatteryChargeCurrent = 0.2f;
	private float mBatteryDeepDischargeVoltage = 10.2f;
	private float mBatteryCapacity = 2.0f;
	private float mBatteryLowVoltage = 11.0f;
	private int mBatteryChemistry = BATTERY_CHEMISTRY_PB;
	/**
	 * Starts on the disabled sentinel rather than a resistance value.
	 */
	private int mBatteryRiNom = BAT_R_DISABLED;
	private int mBatteryMaxRiVariation = 200;
	private int mBatteryMaxTemp = 50;
	private int mBatteryMinTemp = -10;
	private int mBatteryLifetime = 50;

	/**
	 * Each relay is kept as an object but travels as one 16-bit word via fromUint16/toUint16;
	 * getRel1 and getRel2 hand out these same instances, so changes made through them are what
	 * setByteBuffer writes.
	 */
	RelayConfig mRel1 = new RelayConfig();
	RelayConfig mRel2 = new RelayConfig();

	private boolean mPcShutDownEnable = false;
	private int mPcShutDownDelay = 0;
	private int mPcShutDownTime = 0;
	private int mPcOffMinimumTime = 0;
	private float mPcOffDetectionCurrentTh = 0.0f;
	private int mPcOffDetectionTimer = 1;

	/**
	 * Leaves every setting at its field initializer, such as 12.0 V nominal input and battery and
	 * 14.4 V charge voltage.
	 */
	public Config() {
	}

	/**
	 * The caller's offset is advanced past the whole record, so parsing of following data can
	 * continue from it.
	 */
	public Config(byte[] byteBuffer, DataConvert.Offset offset) {
		initFromByteBuffer(byteBuffer, offset);
	}

	/**
	 * Uses a private cursor starting at index; the caller cannot learn where the record ended.
	 */
	public Config(byte[] byteBuffer, int index) {
		initFromByteBuffer(byteBuffer, new Offset(index));
	}

	/**
	 * Each get call consumes the next field at the shared offset, so the order of these calls is
	 * the wire format. Tenths fields are divided by 10.0f, e.g. a raw 144 becomes 14.4f. Values
	 * are stored as read, apart from the Ri variation cap, and limitValues is not called here.
	 */
	public void initFromByteBuffer(byte[] byteBuffer, DataConvert.Offset offset) {
		setLanguage(getU8(byteBuffer, offset));
		setScreenContrast(getU8(byteBuffer, offset));
		setScreenBacklight(getU8(byteBuffer, offset));
		setScreenTimeout(getU8(byteBuffer, offset));
		setBuzzerEnable(getBool(byteBuffer, offset));
		setLockSettings(getBool(byteBuffer, offset));
		// Skips two padding bytes; setByteBuffer skips the same two, and both must stay aligned.
		offset.increment(2);
		setInputNominalVoltage(getU16(byteBuffer, offset) / 10.0f);
		setMaxBackupTime(getU16(byteBuffer, offset));
		setInhibitPolarity(getU8(byteBuffer, offset));
		offset.increment(3);
		setBatteryNominalVoltage(getU16(byteBuffer, offset) / 10.0f);
		setBatteryChargeVoltage(getU16(byteBuffer, offset) / 10.0f);
		setBatteryChargeCurrent(getU16(byteBuffer, offset) / 10.0f);
		setBatteryDeepDischargeVoltage(getU16(byteBuffer, offset) / 10.0f);
		setBatteryRiNom(getU16(byteBuffer, offset));
		setBatteryCapacity(getU16(byteBuffer, offset) / 10.0f);
		setBatteryMaxTemp(getU16(byteBuffer, offset));
		setBatteryLifetime(getU16(byteBuffer, offset));
		setBatteryChemistry(getU8(byteBuffer, offset));
		offset.increment(1);
		// Only an upper cap is applied when reading; limitValues clamps both ends.
		int rivar = getU16(byteBuffer, offset);
		if (rivar > BAT_R_VARIATION_MAX)
			rivar = BAT_R_VARIATION_MAX;
		setBatteryMaxRiVariation(rivar);
		// Read as signed 16-bit because the allowed minimum temperature range runs from -20 up to
		// 0.
		setBatteryMinTemp(getS16(byteBuffer, offset));
		setBatteryLowVoltage(getU16(byteBuffer, offset) / 10.0f);
		offset.increment(2);

		// Relay words are decoded outside the try block below, so a buffer too short to hold them
		// throws out of this method.
		mRel1.fromUint16(getU16(byteBuffer, offset));
		mRel2.fromUint16(getU16(byteBuffer, offset));

		// Any exception in the PC shutdown block is printed and swallowed: fields already set
		// before the failing read keep their new values, later ones keep their earlier values, and
		// the constructor still completes.
		try {
			setPcShutDownEnable(getBool(byteBuffer, offset));
			offset.increment(3);
			setPcShutDownDelay(getU16(byteBuffer, offset));
			setPcShutDownTime(getU16(byteBuffer, offset));
			setPcOffMinimumTime(getU16(byteBuffer, offset));
			setPcOffDetectionCurrentTh(getU16(byteBuffer, offset) / 10.0f);
			setPcOffDetectionTimer(getU16(byteBuffer, offset));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes fields in exactly the order initFromByteBuffer reads them. The skipped gaps are not
	 * written, so they keep whatever the target array already held.
	 */
	public void setByteBuffer(byte[] byteBuffer, DataConvert.Offset offset) {
		setU8(getLanguage(), byteBuffer, offset);
		setU8(getScreenContrast(), byteBuffer, offset);
		setU8(getScreenBacklight(), byteBuffer, offset);
		setU8(getScreenTimeout(), byteBuffer, offset);
		setBool(isBuzzerEnable(), byteBuffer, offset);
		setBool(isLockSettings(), byteBuffer, offset);
		offset.increment(2);
		// Rounded to the nearest tenth: 14.199999 (14.4 stepped down twice by 0.1) is written as
		// 142 and reads back as 14.2. Values are not clamped first, so call limitValues before
		// serializing.
		setU16(Math.round(getInputNominalVoltage() * 10), byteBuffer, offset);
		setU16(getMaxBackupTime(), byteBuffer, offset);
		setU8(getInhibitPolarity(), byteBuffer, offset);
		offset.increment(3);
		setU16(Math.round(getBatteryNominalVoltage() * 10), byteBuffer, offset);
		setU16(Math.round(getBatteryChargeVoltage() * 10), byteBuffer, offset);
		setU16(Math.round(getBatteryChargeCurrent() * 10), byteBuffer, offset);
		setU16(Math.round(getBatteryDeepDischargeVoltage() * 10), byteBuffer, offset);
		setU16(getBatteryRiNom(), byteBuffer, offset);
		setU16(Math.round(getBatteryCapacity() * 10), byteBuffer, offset);
		setU16(getBatteryMaxTemp(), byteBuffer, offset);
		setU16(getBatteryLifetime(), byteBuffer, offset);
		setU8(getBatteryChemistry(), byteBuffer, offset);
		offset.increment(1);
		setU16(getBatteryMaxRiVariation(), byteBuffer, offset);
		// Written signed to match getS16 on read; negative minimum temperatures would not survive
		// an unsigned write.
		setS16(getBatteryMinTemp(), byteBuffer, offset);
		setU16(Math.round(getBatteryLowVoltage() * 10), byteBuffer, offset);
		offset.increment(2);
		setU16(mRel1.toUint16(), byteBuffer, offset);
		setU16(mRel2.toUint16(), byteBuffer, offset);
		setBool(isPcShutDownEnable(), byteBuffer, offset);
		offset.increment(3);
		setU16(getPcShutDownDelay(), byteBuffer, offset);
		setU16(getPcShutDownTime(), byteBuffer, offset);
		setU16(getPcOffMinimumTime(), byteBuffer, offset);
		setU16(Math.round(getPcOffDetectionCurrentTh() * 10), byteBuffer, offset);
		setU16(getPcOffDetectionTimer(), byteBuffer, offset);
	}

	/**
	 * A new Java array starts zero-filled, so padding gaps in the result are zero. The returned
	 * array is exactly SIZE_OF_BYTE_BUFFER long and owned by the caller.
	 */
	public byte[] getByteBuffer() {
		byte[] byteBuffer = new byte[SIZE_OF_BYTE_BUFFER];
		Offset offset = new Offset(0);
		setByteBuffer(byteBuffer, offset);
		return byteBuffer;
	}

	public int getLanguage() {
		return mLanguage;
	}

	public void setLanguage(int language) {
		this.mLanguage = language;
	}

	public int getScreenContrast() {
		return mScreenContrast;
	}

	public void setScreenContrast(int screenContrast) {
		this.mScreenContrast = screenContrast;
	}

	public int getScreenBacklight() {
		return mScreenBacklight;
	}

	public void setScreenBacklight(int screenBacklight) {
		this.mScreenBacklight = screenBacklight;
	}

	public int getScreenTimeout() {
		return mScreenTimeout;
	}

	public void setScreenTimeout(int screenTimeout) {
		this.mScreenTimeout = screenTimeout;
	}

	public boolean isBuzzerEnable() {
		return mBuzzerEnable;
	}

	public void setBuzzerEnable(boolean buzzerEnable) {
		this.mBuzzerEnable = buzzerEnable;
	}

	public boolean isLockSettings() {
		return mLockSettings;
	}

	public void setLockSettings(boolean lockSettings) {
		this.mLockSettings = lockSettings;
	}

	public float getInputNominalVoltage() {
		return mInputNominalVoltage;
	}

	public void setInputNominalVoltage(float inputNominalVoltage) {
		mInputNominalVoltage = inputNominalVoltage;
	}

	public int getMaxBackupTime() {
		return mMaxBackupTime;
	}

	public void setMaxBackupTime(int maxBackupTime) {
		this.mMaxBackupTime = maxBackupTime;
	}

	public int getInhibitPolarity() {
		return mInhibitPolarity;
	}

	public void setInhibitPolarity(int inhibitPolarity) {
		mInhibitPolarity = inhibitPolarity;
	}

	public float getBatteryNominalVoltage() {
		return mBatteryNominalVoltage;
	}

	public void setBatteryNominalVoltage(float batteryNominalVoltage) {
		mBatteryNominalVoltage = batteryNominalVoltage;
	}

	public float getBatteryChargeVoltage() {
		return mBatteryChargeVoltage;
	}

	public void setBatteryChargeVoltage(float batteryChargeVoltage) {
		mBatteryChargeVoltage = batteryChargeVoltage;
	}

	public float getBatteryChargeCurrent() {
		return mBatteryChargeCurrent;
	}

	public void setBatteryChargeCurrent(float batteryChargeCurrent) {
		mBatteryChargeCurrent = batteryChargeCurrent;
	}

	public float getBatteryDeepDischargeVoltage() {
		return mBatteryDeepDischargeVoltage;
	}

	public void setBatteryDeepDischargeVoltage(float batteryDeepDischargeVoltage) {
		mBatteryDeepDischargeVoltage = batteryDeepDischargeVoltage;
	}

	public float getBatteryCapacity() {
		return mBatteryCapacity;
	}

	public void setBatteryCapacity(float batteryCapacity) {
		mBatteryCapacity = batteryCapacity;
	}

	public float getBatteryLowVoltage() {
		return mBatteryLowVoltage;
	}

	public void setBatteryLowVoltage(float batteryLowVoltage) {
		mBatteryLowVoltage = batteryLowVoltage;
	}

	public int getBatteryChemistry() {
		return mBatteryChemistry;
	}

	public void setBatteryChemistry(int batteryChemistry) {
		mBatteryChemistry = batteryChemistry;
	}

	public int getBatteryRiNom() {
		return mBatteryRiNom;
	}

	public void setBatteryRiNom(int batteryRiNom) {
		this.mBatteryRiNom = batteryRiNom;
	}

	public int getBatteryMaxRiVariation() {
		return mBatteryMaxRiVariation;
	}

	public void setBatteryMaxRiVariation(int batteryMaxRiVariation) {
		mBatteryMaxRiVariation = batteryMaxRiVariation;
	}

	public int getBatteryMaxTemp() {
		return mBatteryMaxTemp;
	}

	public void setBatteryMaxTemp(int batteryMaxTemp) {
		this.mBatteryMaxTemp = batteryMaxTemp;
	}

	public int getBatteryMinTemp() {
		return mBatteryMinTemp;
	}

	public void setBatteryMinTemp(int batteryMinTemp) {
		this.mBatteryMinTemp = batteryMinTemp;
	}

	public int getBatteryLifetime() {
		return mBatteryLifetime;
	}

	public void setBatteryLifetime(int batteryLifetime) {
		this.mBatteryLifetime = batteryLifetime;
	}

	/**
	 * Returns the live relay object, not a copy, so edits through it change this Config.
	 */
	public RelayConfig getRel1() {
		return mRel1;
	}

	public RelayConfig getRel2() {
		return mRel2;
	}

	public boolean isPcShutDownEnable() {
		return mPcShutDownEnable;
	}

	public void setPcShutDownEnable(boolean pcShutDownEnable) {
		this.mPcShutDownEnable = pcShutDownEnable;
	}

	public int getPcShutDownDelay() {
		return mPcShutDownDelay;
	}

	public void setPcShutDownDelay(int pcShutDownDelay) {
		this.mPcShutDownDelay = pcShutDownDelay;
	}

	public int getPcShutDownTime() {
		return mPcShutDownTime;
	}

	public void setPcShutDownTime(int pcShutDownTime) {
		this.mPcShutDownTime = pcShutDownTime;
	}

	public int getPcOffMinimumTime() {
		return mPcOffMinimumTime;
	}

	public void setPcOffMinimumTime(int pcOffRestartTime) {
		this.mPcOffMinimumTime = pcOffRestartTime;
	}

	public float getPcOffDetectionCurrentTh() {
		return mPcOffDetectionCurrentTh;
	}

	public void setPcOffDetectionCurrentTh(float pcOffCurrentTh) {
		this.mPcOffDetectionCurrentTh = pcOffCurrentTh;
	}

	public int getPcOffDetectionTimer() {
		return mPcOffDetectionTimer;
	}

	public void setPcOffDetectionTimer(int pcOffTimer) {
		this.mPcOffDetectionTimer = pcOffTimer;
	}

	/**
	 * Clamps every field that has range constants, leaving language and inhibit polarity
	 * untouched, and applies four cross-field rules that may call the listener. A null listener is
	 * allowed: corrections still happen, just without messages. One call can produce up to four
	 * messages, one per rule. The order of the blocks matters because later rules use values that
	 * earlier blocks already corrected.
	 */
	public void limitValues(IConfig listener) {
		String errorMessage = null;
		if (this.mScreenContrast < SCREEN_CONTRAST_MIN)
			this.mScreenContrast = SCREEN_CONTRAST_MIN;
		if (this.mScreenContrast > SCREEN_CONTRAST_MAX)
			this.mScreenContrast = SCREEN_CONTRAST_MAX;
		if (this.mScreenBacklight < SCREEN_BACKLIGHT_MIN)
			this.mScreenBacklight = SCREEN_BACKLIGHT_MIN;
		if (this.mScreenBacklight > SCREEN_BACKLIGHT_MAX)
			this.mScreenBacklight = SCREEN_BACKLIGHT_MAX;
		if (this.mScreenTimeout < SCREEN_TIMEOUT_MIN)
			this.mScreenTimeout = SCREEN_TIMEOUT_MIN;
		if (this.mScreenTimeout > SCREEN_TIMEOUT_MAX)
			this.mScreenTimeout = SCREEN_TIMEOUT_MAX;

		if (this.mMaxBackupTime < BACKUP_TIME_MIN)
			this.mMaxBackupTime = BACKUP_TIME_MIN;
		if (this.mMaxBackupTime > BACKUP_TIME_MAX)
			this.mMaxBackupTime = BACKUP_TIME_MAX;

		if (this.mInputNominalVoltage < IN_U_MIN)
			this.mInputNominalVoltage = IN_U_MIN;
		if (this.mInputNominalVoltage > IN_U_MAX)
			this.mInputNominalVoltage = IN_U_MAX;

		if (this.mBatteryCapacity < BAT_CAP_MIN)
			this.mBatteryCapacity = BAT_CAP_MIN;
		if (this.mBatteryCapacity > BAT_CAP_MAX)
			this.mBatteryCapacity = BAT_CAP_MAX;

		if (this.mBatteryNominalVoltage < BAT_U_MIN)
			this.mBatteryNominalVoltage = BAT_U_MIN;
		if (this.mBatteryNominalVoltage > BAT_U_MAX)
			this.mBatteryNominalVoltage = BAT_U_MAX;
		// Battery nominal voltage may not exceed input nominal + 20%. Example: input 12.0 V and
		// battery 24.0 V give max 14.4 V, so the battery value becomes about 14.4 V and the
		// listener is told.
		float max = this.mInputNominalVoltage * 1.2f;
		if (this.mBatteryNominalVoltage > max) {
			// String.format uses the default locale, so the decimal separator in these messages
			// can be a comma.
			errorMessage = "Battery nominal voltage is bigger then the maximum allowable value.\r\n The value has been corrected to the maximum allowed value of "
					+ String.format("%.1fV", max) + " which corresponds to the input voltage + 20%";
			if (listener != null) {
				listener.onValueOutOfRange(errorMessage);
			}
			this.mBatteryNominalVoltage = max;
		}

		if (this.mBatteryChargeVoltage < CHRG_U_MIN)
			this.mBatteryChargeVoltage = CHRG_U_MIN;
		// Charge voltage is first raised to at least the (already corrected) nominal voltage and
		// only then capped, so a 12.0 V battery with a 11.5 V charge setting ends up at 12.0 V.
		if (this.mBatteryChargeVoltage < this.mBatteryNominalVoltage)
			this.mBatteryChargeVoltage = this.mBatteryNominalVoltage;
		if (this.mBatteryChargeVoltage > CHRG_U_MAX)
			this.mBatteryChargeVoltage = CHRG_U_MAX;
		// Cap of nominal + 40%: with a 12.0 V battery a charge setting of 18.0 V passes the 33 V
		// limit but exceeds 16.8 V, so it is lowered to about 16.8 V and reported.
		max = this.mBatteryNominalVoltage * 1.4f;
		if (this.mBatteryChargeVoltage > max) {
			errorMessage = "Battery charge voltage is bigger then the maximum allowable value.\r\n The value has been corrected to the maximum allowed value of "
					+ String.format("%.1fV", max) + " which corresponds to the battery nominal voltage + 40%";
			if (listener != null) {
				listener.onValueOutOfRange(errorMessage);
			}
			this.mBatteryChargeVoltage = max;
		}

		if (this.mBatteryChargeCurrent < CHRG_I_MIN)
			this.mBatteryChargeCurrent = CHRG_I_MIN;
		if (this.mBatteryChargeCurrent > CHRG_I_MAX)
			this.mBatteryChargeCurrent = CHRG_I_MAX;

		if (this.mBatteryRiNom < BAT_R_MIN)
			this.mBatteryRiNom = BAT_R_MIN;
		if (this.mBatteryRiNom > BAT_R_MAX)
			this.mBatteryRiNom = BAT_R_MAX;

		if (this.mBatteryMaxRiVariation < BAT_R_VARIATION_MIN)
			this.mBatteryMaxRiVariation = BAT_R_VARIATION_MIN;
		if (this.mBatteryMaxRiVariation > BAT_R_VARIATION_MAX)
			this.mBatteryMaxRiVariation = BAT_R_VARIATION_MAX;

		if (this.mBatteryMaxTemp < BAT_MAX_T_MIN)
			this.mBatteryMaxTemp = BAT_MAX_T_MIN;
		if (this.mBatteryMaxTemp > BAT_MAX_T_MAX)
			this.mBatteryMaxTemp = BAT_MAX_T_MAX;

		if (this.mBatteryMinTemp < BAT_MIN_T_MIN)
			this.mBatteryMinTemp = BAT_MIN_T_MIN;
		if (this.mBatteryMinTemp > BAT_MIN_T_MAX)
			this.mBatteryMinTemp = BAT_MIN_T_MAX;

		if (this.mBatteryLifetime < BAT_LIFE_MIN)
			this.mBatteryLifetime = BAT_LIFE_MIN;
		if (this.mBatteryLifetime > BAT_LIFE_MAX)
			this.mBatteryLifetime = BAT_LIFE_MAX;

		if (this.mBatteryDeepDischargeVoltage < BAT_U_DEEP_DISCH_MIN)
			this.mBatteryDeepDischargeVoltage = BAT_U_DEEP_DISCH_MIN;

		if (this.mBatteryDeepDischargeVoltage > BAT_U_DEEP_DISCH_MAX)
			this.mBatteryDeepDischargeVoltage = BAT_U_DEEP_DISCH_MAX;
		// Deep-discharge voltage must be at least 75% of the nominal voltage. Example: a 24.0 V
		// battery gives a minimum of 18.0 V, so the default 10.2 V is raised to 18.0 V and
		// reported. This runs after the absolute clamp, so it can override the 8.2 V floor.
		float min = this.mBatteryNominalVoltage * 0.75f;
		if (this.mBatteryDeepDischargeVoltage < min) {
			errorMessage = "Battery deep discharge voltage is smaller then the minimum allowable value.\r\n The value has been corrected to the minimum allowed value of "
					+ String.format("%.1fV", min) + " which corresponds to the battery nominal voltage - 25%";
			if (listener != null) {
				listener.onValueOutOfRange(errorMessage);
			}
			this.mBatteryDeepDischargeVoltage = min;
		}

		if (this.mBatteryChemistry < BATTERY_CHEMISTRY_PB)
			this.mBatteryChemistry = BATTERY_CHEMISTRY_PB;
		if (this.mBatteryChemistry > BATTERY_CHEMISTRY_LITHIUM)
			this.mBatteryChemistry = BATTERY_CHEMISTRY_LITHIUM;

		if (this.mPcShutDownDelay < PC_SHUTDOWN_DELAY_MIN)
			this.mPcShutDownDelay = PC_SHUTDOWN_DELAY_MIN;
		if (this.mPcShutDownDelay > PC_SHUTDOWN_DELAY_MAX)
			this.mPcShutDownDelay = PC_SHUTDOWN_DELAY_MAX;

		if (this.mPcShutDownTime < PC_SHUTDOWN_TIME_MIN)
			this.mPcShutDownTime = PC_SHUTDOWN_TIME_MIN;
		if (this.mPcShutDownTime > PC_SHUTDOWN_TIME_MAX)
			this.mPcShutDownTime = PC_SHUTDOWN_TIME_MAX;

		if (this.mPcOffMinimumTime < PC_OFF_MINIMUM_TIME_MIN)
			this.mPcOffMinimumTime = PC_OFF_MINIMUM_TIME_MIN;
		if (this.mPcOffMinimumTime > PC_OFF_MINIMUM_TIME_MAX)
			this.mPcOffMinimumTime = PC_OFF_MINIMUM_TIME_MAX;

		if (this.mPcOffDetectionCurrentTh < PC_OFF_DETECTION_I_TH_MIN)
			this.mPcOffDetectionCurrentTh = PC_OFF_DETECTION_I_TH_MIN;
		if (this.mPcOffDetectionCurrentTh > PC_OFF_DETECTION_I_TH_MAX)
			this.mPcOffDetectionCurrentTh = PC_OFF_DETECTION_I_TH_MAX;

		if (this.mPcOffDetectionTimer < PC_OFF_DETECTION_TIMER_MIN)
			this.mPcOffDetectionTimer = PC_OFF_DETECTION_TIMER_MIN;
		if (this.mPcOffDetectionTimer > PC_OFF_DETECTION_TIMER_MAX)
			this.mPcOffDetectionTimer = PC_OFF_DETECTION_TIMER_MAX;

		// Runs last so it compares against the final deep-discharge value. When low voltage is
		// raised here it already lies within 8.2–28 V, so the clamps below only matter for a low
		// voltage that was at or above deep discharge.
		if (this.mBatteryLowVoltage < this.mBatteryDeepDischargeVoltage) {
			errorMessage = "Battery low voltage is smaller then battery deep discharge voltage.\r\n The value has been corrected to the minimum allowed value of "
					+ String.format("%.1fV.", this.mBatteryDeepDischargeVoltage);
			if (listener != null) {
				listener.onValueOutOfRange(errorMessage);
			}
			this.mBatteryLowVoltage = this.mBatteryDeepDischargeVoltage;
		}
		if (this.mBatteryLowVoltage < BAT_U_LOW_MIN)
			this.mBatteryLowVoltage = BAT_U_LOW_MIN;
		if (this.mBatteryLowVoltage > BAT_U_LOW_MAX)
			this.mBatteryLowVoltage = BAT_U_LOW_MAX;

	}

	/**
	 * Lists every field including both relays, using their own toString, in declaration order. The
	 * relays show inside brackets, and floats show as Java prints them, e.g. 14.4 rather than a
	 * raw tenths count.
	 */
	@Override
	public String toString() {
		String s = "";
		s += "Language: " + this.mLanguage + ", ";
		s += "ScreenContrast: " + this.mScreenContrast + ", ";
		s += "ScreenBacklight: " + this.mScreenBacklight + ", ";
		s += "ScreenTimeout: " + this.mScreenTimeout + ", ";
		s += "BuzzerEnable: " + this.mBuzzerEnable + ", ";
		s += "LockSettings: " + this.mLockSettings + ", ";
		s += "MaxBackupTime: " + this.mMaxBackupTime + ", ";
		s += "InhibitPolarity: " + this.mInhibitPolarity + ", ";
		s += "InputNominalVoltage: " + this.mInputNominalVoltage + ", ";
		s += "BatteryNominalVoltage: " + this.mBatteryNominalVoltage + ", ";
		s += "BatteryChargeVoltage: " + this.mBatteryChargeVoltage + ", ";
		s += "BatteryChargeCurrent: " + this.mBatteryChargeCurrent + ", ";
		s += "BatteryDeepDischargeVoltage: " + this.mBatteryDeepDischargeVoltage + ", ";
		s += "BatteryCapacity: " + this.mBatteryCapacity + ", ";
		s += "BatteryChemistry: " + this.mBatteryChemistry + ", ";
		s += "BatteryRiNom: " + this.mBatteryRiNom + ", ";
		s += "BatteryMaxRiVariation: " + this.mBatteryMaxRiVariation + ", ";
		s += "BatteryMaxTemp: " + this.mBatteryMaxTemp + ", ";
		s += "BatteryMinTemp: " + this.mBatteryMinTemp + ", ";
		s += "BatteryLifetime: " + this.mBatteryLifetime + ", ";
		s += "Rel1: [" + this.mRel1 + "], ";
		s += "Rel2: [" + this.mRel2 + "], ";
		s += "PcShutDownEnable: " + this.mPcShutDownEnable + ", ";
		s += "PcShutDownDelay: " + this.mPcShutDownDelay + ", ";
		s += "PcShutDownTime: " + this.mPcShutDownTime + ", ";
		s += "PcOffMinimumTime: " + this.mPcOffMinimumTime + ", ";
		s += "PcOffDetectionCurrentTh: " + this.mPcOffDetectionCurrentTh + ", ";
		s += "PcOffDetectionTimer: " + this.mPcOffDetectionTimer;
		return s;
	}

	/**
	 * Callback for limitValues corrections: the string is a readable message with the corrected
	 * value to one decimal place. It is not called for plain range clamps.
	 */
	public interface IConfig {
		void onValueOutOfRange(String errorString);
	}

}
