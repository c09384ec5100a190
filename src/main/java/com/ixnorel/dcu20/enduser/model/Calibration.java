/*
 * Holds a validity tag, twenty float coefficients and one 16-bit integer, all decoded from a
 * device byte buffer. The buffer-based constructors pass the buffer to initFromByteBuffer, which
 * reads the values in a fixed sequence through one shared Offset and stores each one with its
 * setter. toString prints them all in that same sequence.
 */
package com.ixnorel.dcu20.enduser.model;

import static com.ixnorel.common.lib.DataConvert.getFloat;
import static com.ixnorel.common.lib.DataConvert.getU16;
import static com.ixnorel.common.lib.DataConvert.getU32;

import com.ixnorel.common.lib.DataConvert.Offset;

public class Calibration {

	public static final long VALID_TAG = -1394903436L;
	/**
	 * 86 bytes = 4 for the U32 tag + 20 floats × 4 bytes + 2 for the trailing U16, using the
	 * standard widths of those types.
	 */
	public static final int SIZE_OF_BYTE_BUFFER = 86;

	/**
	 * Held as a long so the full unsigned 32-bit range stays representable; an int would turn
	 * values above 2^31-1 negative.
	 */
	long mValidTag;

	float mVInGain;
	float mVInOffset;
	float mVBatGain;
	float mVBatOffset;
	float mVOutGain;
	float mVOutOffset;

	float mIInGain;
	float mIInOffset;
	float mIBatGain;
	float mIBatOffset;

	float mVChargeGain;
	float mVChargeOffset;
	float mIChargeGain;
	float mIChargeOffset;

	float mTIntGain;
	float mTIntOffset;
	float mTExtGain;
	float mTExtOffset;

	float mRGain;
	float mROffset;

	int mIbattOffsetDig;
	
	/**
	 * Leaves every field at zero for callers that fill values through the setters.
	 */
	public Calibration() {}
	
	public Calibration(byte[] byteBuf, Offset offset) {
		initFromByteBuffer(byteBuf, offset);
	}

	/**
	 * Wraps a plain int position in a new Offset, so the caller gets no updated position back.
	 */
	public Calibration(byte[] byteBuf, int offset) {
		initFromByteBuffer(byteBuf, new Offset(offset));
	}

	/**
	 * Unlike Alarms, nothing is caught here: a failing read propagates to the caller, and the
	 * fields read so far stay updated. The read sequence is the buffer layout, so fields must not
	 * be reordered, and adding a read here changes the 86-byte size.
	 */
	public void initFromByteBuffer(byte[] byteBuf, Offset offset) {

		setmValidTag       (getU32  (byteBuf, offset));

		setmVInGain        (getFloat(byteBuf, offset));
	    setmVInOffset      (getFloat(byteBuf, offset));
	    setmVBatGain       (getFloat(byteBuf, offset));
	    setmVBatOffset     (getFloat(byteBuf, offset));
	    setmVOutGain       (getFloat(byteBuf, offset));
	    setmVOutOffset     (getFloat(byteBuf, offset));
	    		     	  
	    setmIInGain        (getFloat(byteBuf, offset));
	    setmIInOffset      (getFloat(byteBuf, offset));
	    setmIBatGain       (getFloat(byteBuf, offset));
	    setmIBatOffset     (getFloat(byteBuf, offset));
	    		     	  
	    setmVChargeGain    (getFloat(byteBuf, offset));
	    setmVChargeOffset  (getFloat(byteBuf, offset));
	    setmIChargeGain    (getFloat(byteBuf, offset));
	    setmIChargeOffset  (getFloat(byteBuf, offset));
	    		     	  
	    setmTIntGain       (getFloat(byteBuf, offset));
	    setmTIntOffset     (getFloat(byteBuf, offset));
	    setmTExtGain       (getFloat(byteBuf, offset));
	    setmTExtOffset     (getFloat(byteBuf, offset));
	    
	    setmRGain          (getFloat(byteBuf, offset));
	    setmROffset        (getFloat(byteBuf, offset));
	    	   	   
	   	// This final 2-byte read closes the block; unlike Alarms, no spare bytes follow it.
	   	setmIbattOffsetDig (getU16  (byteBuf, offset));
	}

	public void setmValidTag(long mValidTag) {
		this.mValidTag = mValidTag;
	}
	public void setmVInGain(float mVInGain) {
		this.mVInGain = mVInGain;
	}
	public void setmVInOffset(float mVInOffset) {
		this.mVInOffset = mVInOffset;
	}
	public void setmVBatGain(float mVBatGain) {
		this.mVBatGain = mVBatGain;
	}
	public void setmVBatOffset(float mVBatOffset) {
		this.mVBatOffset = mVBatOffset;
	}
	public void setmVOutGain(float mVOutGain) {
		this.mVOutGain = mVOutGain;
	}
	public void setmVOutOffset(float mVOutOffset) {
		this.mVOutOffset = mVOutOffset;
	}
	public void setmIInGain(float mIInGain) {
		this.mIInGain = mIInGain;
	}
	public void setmIInOffset(float mIInOffset) {
		this.mIInOffset = mIInOffset;
	}
	public void setmIBatGain(float mIBatGain) {
		this.mIBatGain = mIBatGain;
	}
	public void setmIBatOffset(float mIBatOffset) {
		this.mIBatOffset = mIBatOffset;
	}
	public void setmVChargeGain(float mVChargeGain) {
		this.mVChargeGain = mVChargeGain;
	}
	public void setmVChargeOffset(float mVChargeOffset) {
		this.mVChargeOffset = mVChargeOffset;
	}
	public void setmIChargeGain(float mIChargeGain) {
		this.mIChargeGain = mIChargeGain;
	}
	public void setmIChargeOffset(float mIChargeOffset) {
		this.mIChargeOffset = mIChargeOffset;
	}
	public void setmTIntGain(float mTIntGain) {
		this.mTIntGain = mTIntGain;
	}
	public void setmTIntOffset(float mTIntOffset) {
		this.mTIntOffset = mTIntOffset;
	}
	public void setmTExtGain(float mTExtGain) {
		this.mTExtGain = mTExtGain;
	}
	public void setmTExtOffset(float mTExtOffset) {
		this.mTExtOffset = mTExtOffset;
	}
	public void setmRGain(float mRGain) {
		this.mRGain = mRGain;
	}
	public void setmROffset(float mROffset) {
		this.mROffset = mROffset;
	}
	public void setmIbattOffsetDig(int mIbattOffsetDig) {
		this.mIbattOffsetDig = mIbattOffsetDig;
	}
	
	/**
	 * Fields are printed in read order, separated by ", ", with no separator after the last value;
	 * floats use Java's default float formatting.
	 */
	public String toString() {
		String str = "";
		str += "ValidTag: " + mValidTag + ", ";
		str += "VInGain: " + mVInGain + ", ";
		str += "VInOffset: " + mVInOffset + ", ";
		str += "VBatGain: " + mVBatGain + ", ";
		str += "VBatOffset: " + mVBatOffset + ", ";
		str += "VOutGain: " + mVOutGain + ", ";
		str += "VOutOffset: " + mVOutOffset + ", ";
		str += "IInGain: " + mIInGain + ", ";
		str += "IInOffset: " + mIInOffset + ", ";
		str += "IBatGain: " + mIBatGain + ", ";
		str += "IBatOffset: " + mIBatOffset + ", ";
		str += "VChargeGain: " + mVChargeGain + ", ";
		str += "VChargeOffset: " + mVChargeOffset + ", ";
		str += "IChargeGain: " + mIChargeGain + ", ";
		str += "IChargeOffset: " + mIChargeOffset + ", ";
		str += "TIntGain: " + mTIntGain + ", ";
		str += "TIntOffset: " + mTIntOffset + ", ";
		str += "TExtGain: " + mTExtGain + ", ";
		str += "TExtOffset: " + mTExtOffset + ", ";
		str += "RGain: " + mRGain + ", ";
		str += "ROffset: " + mROffset + ", ";
		str += "IbattOffsetDig: " + mIbattOffsetDig;
		return str;
	}

}
