package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.DataConvert;

public class Measures {	
    /**
     * 36 bytes: nine 4-byte floats, in the order of the indices next to the fields.
     */
    public static final int SIZE_OF_BYTE_BUFFER = 4 * 9;

	public Measures() {
		
	}

	/**
     * @param offset the offset of the start of the measures block in the buffer.
     */
	public Measures(byte[] buffer, DataConvert.Offset offset) {
        initFromByteBuffer(buffer, offset);
    }
    
    /**
     * @param buffer the byte buffer containing the measures block
     * @param offset the offset of the start of the measures block in the buffer.
     */
	public Measures(byte[] buffer, int offset) {
        initFromByteBuffer(buffer, new DataConvert.Offset(offset));
    }
    /**
     * @param buffer the byte buffer containing the measures block
     * @param offset the offset of the start of the measures block in the buffer,
     * 				 advanced past the block when done.
     */
    public void initFromByteBuffer(byte[] buffer, DataConvert.Offset offset) {
		// Any exception, such as a buffer that is too short, is printed and swallowed. Fields read
		// before the failure hold new values, and the rest keep their previous ones (zero by
		// default).
		try {
        // Read order must follow the field indices 0 to 8. Every float shifts the offset by 4.
        setVin(DataConvert.getFloat(buffer, offset));
        setVbat(DataConvert.getFloat(buffer, offset));
        setIbat(DataConvert.getFloat(buffer, offset));
        setIin(DataConvert.getFloat(buffer, offset));
        setVout(DataConvert.getFloat(buffer, offset));
        setIout(DataConvert.getFloat(buffer, offset));
        setTsenseExt(DataConvert.getFloat(buffer, offset));
        setTsenseInt(DataConvert.getFloat(buffer, offset));
        setRi(DataConvert.getFloat(buffer, offset));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
    /**
     * Floats from the buffer are widened to double when stored.
     */
    double  mVin = 0.;	// 0
    double  mVbat = 0.;	// 1
    double  mIbat = 0.;	// 2
    double  mIin = 0.;	// 3
    double  mVout = 0.;	// 4
    double  mIout = 0.;	// 5
    double  mTsenseExt = 0.; // 6
    double  mTsenseInt = 0.; // 7
    double  mRi = 0.;	// 8

 	public double getVin() {
    	return mVin;
    }
    public void setVin(double vin) {
    	mVin = vin;
    }
    
    public double getVbat() {
    	return mVbat;
    }
    public void setVbat(double vbat) {
    	mVbat = vbat;
    }

    public double getIbat() {
    	return mIbat;
    }
    public void setIbat(double ibat) {
    	mIbat = ibat;
    }

    public double getIin() {
    	return mIin;
    }
    public void setIin(double iin) {
    	mIin = iin;
    }

    public double getVout() {
    	return mVout;
    }
    public void setVout(double vout) {
    	mVout = vout;
    }
    
    public double getIout() {
    	return mIout;
    }
    public void setIout(double iout) {
    	mIout = iout;
    }
    
    public double getTsenseExt() {
    	return mTsenseExt;
    }
    public void setTsenseExt(double tsenseExt) {
    	mTsenseExt = tsenseExt;
    }
    
    public double getTsenseInt() {
    	return mTsenseInt;
    }
    public void setTsenseInt(double tsenseInt) {
    	mTsenseInt = tsenseInt;
    }
    
    public double getRi() {
    	return mRi;
    }
    public void setRi(double ri) {
    	mRi = ri;
    }
}
