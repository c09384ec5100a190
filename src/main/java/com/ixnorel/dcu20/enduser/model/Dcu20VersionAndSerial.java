package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Version;

public class Dcu20VersionAndSerial {
    /**
     * 34 bytes in total: one byte each for the major and minor version, then a 32-byte serial
     * string.
     */
    public static final int SIZE_OF_BYTE_BUFFER = 2 * 1 + 32;

	public Dcu20VersionAndSerial() {
		
	}

	/**
     * @param offset the offset of the start of the data block in the buffer.
     */
	public Dcu20VersionAndSerial(byte[] buffer, DataConvert.Offset offset) {
        initFromByteBuffer(buffer, offset);
    }
    
    /**
     * @param buffer the byte buffer containing the data block
     * @param offset the offset of the start of the data block in the buffer.
     */
    public Dcu20VersionAndSerial(byte[] buffer, int offset) {
        initFromByteBuffer(buffer, new DataConvert.Offset(offset));
    }
    /**
     * @param buffer the byte buffer containing the version and serial block
     * @param offset the offset of the start of the version and serial block in the buffer,
     * 				 advanced past the block when done.
     */
    public void initFromByteBuffer(byte[] buffer, DataConvert.Offset offset) {
    	int versionMaj;
    	int versionMin; 
    	
		// Major is read before minor. Each read moves the shared offset on by one byte, so
		// swapping these two lines swaps the version parts.
		versionMaj = DataConvert.getU8(buffer, offset);
		versionMin = DataConvert.getU8(buffer, offset);
		mVersion = new Version(versionMaj, versionMin);
		// The serial always takes exactly 32 bytes, whatever its text length, so the offset ends
		// 34 bytes after the start.
		mSerial = DataConvert.getString(buffer, offset, 32);
    }
    
    Version  mVersion;    	// version
    String mSerial;
    
    public Version getVersion() {
    	return mVersion;
    }
    public void setVersion(Version version) {
    	mVersion = version;
    }
    
    public String getSerial() {
    	return mSerial;
    }
    public void setSerial(String serial) {
    	mSerial = serial;
    }
}
