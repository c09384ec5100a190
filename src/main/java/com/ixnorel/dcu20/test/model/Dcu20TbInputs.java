/*
 * Decodes the test board's reply to GET_DCU20_TB_INPUTS into fields that callers read through
 * plain getters. initFromBuffer must run first; until then every getter returns 0 or false.
 */
package com.ixnorel.dcu20.test.model;

import com.ixnorel.common.lib.DataConvert;

/**
 * Measured inputs of the DCU20 test board: ten little-endian floats (volts, amperes, ADC counts)
 * followed by the two relay states, one byte each.
 */
public class Dcu20TbInputs
{
	/**
	 * The wire carries floats, which are widened to double on read. The layout takes 10 × 4 + 2 =
	 * 42 bytes.
	 */
	private double mUmeas_IN;
	private double mUmeas_OUT;
	private double mUmeas_BATT;
	private double mIBATT_Ref;
	private double mImeas_IN;
	private double mImeas_OUT;
	private double mImeas_BATT;
	private double mRi_Source;
	private double mUmeas_BATT_Dig;
	private double mImeas_BATT_Dig;
	private boolean mIsRelayReadyOpen;
	private boolean mIsRelayBackupOpen;

	/**
	 * Overwrites every field from the start of buffer. One Offset is shared by all the reads, so
	 * the order of these lines is the wire order, and reordering them would swap values between
	 * fields.
	 */
	public void initFromBuffer( byte[] buffer )
	{
		DataConvert.Offset offset = new DataConvert.Offset();
		mUmeas_IN = DataConvert.getFloat( buffer, offset );
		mUmeas_OUT = DataConvert.getFloat( buffer, offset );
		mUmeas_BATT = DataConvert.getFloat( buffer, offset );
		mIBATT_Ref = DataConvert.getFloat( buffer, offset );
		mImeas_IN = DataConvert.getFloat( buffer, offset );
		mImeas_OUT = DataConvert.getFloat( buffer, offset );
		mImeas_BATT = DataConvert.getFloat( buffer, offset );
		mRi_Source = DataConvert.getFloat( buffer, offset );
		mUmeas_BATT_Dig = DataConvert.getFloat( buffer, offset );
		mImeas_BATT_Dig = DataConvert.getFloat( buffer, offset );
		// The two relay flags come last, one byte each, after the 40 bytes of floats.
		mIsRelayReadyOpen = DataConvert.getBool( buffer, offset );
		mIsRelayBackupOpen = DataConvert.getBool( buffer, offset );
	}

	public double getUmeas_IN()
	{
		return mUmeas_IN;
	}

	public double getUmeas_OUT()
	{
		return mUmeas_OUT;
	}

	public double getUmeas_BATT()
	{
		return mUmeas_BATT;
	}

	public double getIBATT_Ref()
	{
		return mIBATT_Ref;
	}

	public double getImeas_IN()
	{
		return mImeas_IN;
	}

	public double getImeas_OUT()
	{
		return mImeas_OUT;
	}

	public double getImeas_BATT()
	{
		return mImeas_BATT;
	}

	public double getRi_Source()
	{
		return mRi_Source;
	}

	public double getUmeas_BATT_Dig()
	{
		return mUmeas_BATT_Dig;
	}

	public double getImeas_BATT_Dig()
	{
		return mImeas_BATT_Dig;
	}

	public boolean isIsRelayReadyOpen()
	{
		return mIsRelayReadyOpen;
	}

	public boolean isIsRelayBackupOpen()
	{
		return mIsRelayBackupOpen;
	}
}
