package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Version;

public class FwInfo {
    public static final int SIZE_OF_BYTE_BUFFER = 2 * 4;
    
    /**
     * Compared with the 32-bit word at block offset 4. Only an exact match marks the block valid.
     */
    private static final long KEY = 0x12AF048DL;

    
    private Version mVersion;         						// version
    private boolean mIsValid;              					// is this bloc valid (key must match)
    private String mDate;           						// string to store the date string (32 character long)
    private String mTime;           						// string to store the time string (32 character long)
    

    /**
     * @param offset the offset of the start of the blockInfo block in the buffer.
     */
    public void initFromByteBuffer(byte[] buffer, DataConvert.Offset offset) {
		long pos;	// date and time are stored as flash addresses, converted to offsets in the image
		setVersion(new Version(DataConvert.getU8(buffer, offset),DataConvert.getU8(buffer, offset)));
	
		// Skips the two padding bytes after the version, so the key is read at block offset 4.
		offset.increment(2); 													// padding 
		// Validity is only recorded here. The date and time pointers below are followed even when
		// the key does not match.
		setValid(DataConvert.getU32(buffer, offset) == KEY);
		// Rebases an absolute address onto the image, e.g. 0x08000200 becomes byte 0x200 of the
		// buffer. An address below the base gives a negative position.
		pos = DataConvert.getU32(buffer, offset) - 0x08000000l;
		// This read uses its own position and leaves the block offset alone, so the next getU32
		// still reads the time pointer.
		setDate(DataConvert.getString(buffer, (int) pos, 32));
		pos = DataConvert.getU32(buffer, offset) - 0x08000000l;
		setTime(DataConvert.getString(buffer, (int) pos, 32));    	 
    }
    
    /**
     * @param buffer the byte buffer containing the firmware image
     * @param offset the offset of the start of the data block in the buffer.
     */
	public void initFromByteBuffer(byte[] buffer, int offset) {
		initFromByteBuffer(buffer, new DataConvert.Offset(offset));
	}
   
    public Version getVersion() {
    	return mVersion;
    }
    public void setVersion(Version version) {
    	mVersion = version;
    }
    
    public boolean isValid() {
    	return mIsValid;
    }
    public void setValid(boolean valid) {
    	mIsValid = valid;
    }
    
    public String getDate() {
    	return mDate;
    }
    public void setDate(String date) {
    	mDate = date;
    }
    
    public String getTime() {
    	return mTime;
    }
    public void setTime(String time) {
    	mTime = time;
    }
}
