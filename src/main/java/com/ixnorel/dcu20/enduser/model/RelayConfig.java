/*
 * Converts a 16-bit relay configuration word into ten boolean flags and back again. fromUint16
 * tests bits 0 through 9 and stores each result through its setter. toUint16 rebuilds the word
 * from the getters, so a round trip returns the input masked with 0x03FF. The accessors are plain
 * field reads and writes, and toString lists all ten flags.
 */
package com.ixnorel.dcu20.enduser.model;

/**
 * An helper class in order to map 16 bit uint value to a set of bit flags, refer to a relay config parameter.
 */
public class RelayConfig {
	/**
	 * Every flag starts false, so a new instance encodes to 0 until fromUint16 or a setter changes
	 * it.
	 */
	private boolean mPolarity = false;
	private boolean mBackup = false;
	private boolean mBatChrgUnder25 = false;
	private boolean mBatLifeTime = false;
	private boolean mBatRiTooHi = false;
	private boolean mBatFailure = false;
	private boolean mBatUnderVoltage = false;
	private boolean mRemainingBackupUnder25 =false;
	private boolean mPcOff = false;
	private boolean mBatLow = false;

	public RelayConfig() {
	}
	/**
	 * Every flag is overwritten, so no earlier state survives a call. Bits 10 to 15 and any higher
	 * bits of the int are ignored: for example, 0x0C03 sets only polarity and backup.
	 */
	public void fromUint16(int uint16) {
		setPolarity((uint16 & 0x0001) != 0); 
		setBackup((uint16 & 0x0002) != 0);
		setBatChrgUnder25((uint16 & 0x0004) != 0);
		setBatLifeTime((uint16 & 0x0008) != 0);
		setBatRiTooHi((uint16 & 0x0010) != 0);
		setBatFailure((uint16 & 0x0020) != 0);
		setBatUnderVoltage((uint16 & 0x0040) != 0);
		setRemainingBackupUnder25((uint16 & 0x0080) != 0);
		setPcOff((uint16 & 0x0100) != 0);		
		setBatLow((uint16 & 0x0200) != 0);		
	}

	/**
	 * Each flag owns a distinct power of two, so adding gives the same result as OR-ing, and the
	 * result stays within 0 to 0x03FF. With only backup and pcOff set, this yields 0x0002 + 0x0100
	 * = 0x0102.
	 */
	public int toUint16() {
		int tmp =0; 

		tmp +=  (isPolarity())?0x0001:0;
		tmp +=  (isBackup())?0x0002:0;
		tmp +=  (isBatChrgUnder25())?0x0004:0;
		tmp +=   (isBatLifeTime())?0x0008:0;
		tmp +=   (isBatRiTooHi())?0x0010:0;
		tmp +=   (isBatFailure())?0x0020:0;
		tmp +=   (isBatUnderVoltage())?0x0040:0;
		tmp +=   (isRemainingBackupUnder25())?0x0080:0;
		tmp +=   (isPcOff())?0x0100:0;
		tmp +=   (isBatLow())?0x0200:0;	
		return tmp;
	}
	
	


	public boolean isPolarity() {
		return mPolarity;
	}

	public void setPolarity(boolean polarity) {
		this.mPolarity = polarity;
	}

	public boolean isBackup() {
		return mBackup;
	}

	public void setBackup(boolean backup) {
		this.mBackup = backup;
	}

	public boolean isBatChrgUnder25() {
		return mBatChrgUnder25;
	}

	public void setBatChrgUnder25(boolean batChrgUnder25) {
		this.mBatChrgUnder25 = batChrgUnder25;
	}

	public boolean isBatLifeTime() {
		return mBatLifeTime;
	}

	public void setBatLifeTime(boolean batLifeTime) {
		this.mBatLifeTime = batLifeTime;
	}

	public boolean isBatRiTooHi() {
		return mBatRiTooHi;
	}

	public void setBatRiTooHi(boolean batRiTooHi) {
		this.mBatRiTooHi = batRiTooHi;
	}

	public boolean isBatFailure() {
		return mBatFailure;
	}

	public void setBatFailure(boolean batFailure) {
		this.mBatFailure = batFailure;
	}

	public boolean isBatUnderVoltage() {
		return mBatUnderVoltage;
	}

	public void setBatUnderVoltage(boolean batUnderVoltage) {
		this.mBatUnderVoltage = batUnderVoltage;
	}

	public boolean isRemainingBackupUnder25() {
		return mRemainingBackupUnder25;
	}

	public void setRemainingBackupUnder25(boolean remainingBackupUnder25) {
		this.mRemainingBackupUnder25 = remainingBackupUnder25;
	}

	public boolean isPcOff() {
		return mPcOff;
	}

	public void setPcOff(boolean pcOff) {
		this.mPcOff = pcOff;
	}

	public boolean isBatLow() {
		return mBatLow;
	}

	public void setBatLow(boolean mBatLow) {
		this.mBatLow = mBatLow;
	}
	@Override
	public String toString() {
		// Flags appear as name: value pairs separated by commas. BatLow is printed before
		// RemainingBackupUnder25, which is not bit order.
		String s="";
		  s+="Polarity: " + mPolarity + ", ";
		  s+="Backup: " + mBackup + ", ";
		  s+="BatChrgUnder25: " + mBatChrgUnder25 + ", ";	
		  s+="BatLifeTime: " + mBatLifeTime + ", ";	
		  s+="BatRiTooHi: " + mBatRiTooHi + ", ";	
		  s+="BatFailure: " + mBatFailure + ", ";	
		  s+="BatUnderVoltage: " + mBatUnderVoltage + ", ";	
		  s+="BatLow: " + mBatLow + ", ";	
		  s+="RemainingBackupUnder25: " + mRemainingBackupUnder25 + ", ";	
		  s+="PcOff: " + mPcOff;		
		return s;
	}

	

}
