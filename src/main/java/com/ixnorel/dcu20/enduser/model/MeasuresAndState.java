package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Version;

public class MeasuresAndState {	
    /**
     * This count includes the two trailing version bytes, which parsing accepts as absent.
     */
    public static final int SIZE_OF_BYTE_BUFFER = 74;
    public MeasuresAndState(byte[] buffer, DataConvert.Offset offset) {
        initFromByteBuffer(buffer, offset);
    }
    
    public MeasuresAndState(byte[] buffer, int offset) {
        initFromByteBuffer(buffer, new DataConvert.Offset(offset));
    }
    /**
     * @param buffer the byte buffer containing the measures and state block
     * @param offset the offset of the start of the measures block in the buffer,
     * 				 advanced past the block when done.
     */
    public void initFromByteBuffer(byte[] buffer, DataConvert.Offset offset) {
		// Measures and State share the offset, so State starts where Measures ended. Their order
		// must stay the same.
		mMeasures = new Measures(buffer, offset);
		mState = new State(buffer, offset);
		// In developer mode, the parsed alarms are printed to the console.
		if (CfgSw.isDevelopperMode()) {
			System.out.println(mState.getAlarms());
		}
		// The version bytes are read only if at least two bytes remain after State. Otherwise the
		// version is 0.0.
		if (buffer.length >= (offset.getValue() + 2)) {
			// version UI
			int versionMaj;
	    	int versionMin; 
	    	
			versionMaj = DataConvert.getU8(buffer, offset);
			versionMin = DataConvert.getU8(buffer, offset);
			mVersion = new Version(versionMaj, versionMin);
		} else {
			mVersion = new Version(0,0);
		}
    }
    
    private Measures mMeasures;		// measures
    private State    mState;    			// state
    private Version	mVersion;

    public Measures getMeasures() {
    	return mMeasures;
    }
    public void setMeasures(Measures measures) {
    	mMeasures = measures;
    }

    public State getState() {
    	return mState;
    }
    public void setState(State state) {
    	mState = state;
    }
    
    public Version getVersion() {
    	return mVersion;
    }
    public void setVersion(Version version) {
    	mVersion = version;
    }
}
