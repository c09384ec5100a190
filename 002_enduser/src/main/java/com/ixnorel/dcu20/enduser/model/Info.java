package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Version;

import java.io.InputStream;

public class Info {
    private static FwInfo sDcu20FwInfo;

    /**
     * Byte position of the firmware info block inside the bundled image.
     */
    private static final int OFFSET_INFO_DCU20 = 0x10C;
    
    /**
     * Hard-coded version of this software, independent of the bundled firmware.
     */
    private static Version swVersion = new Version(2, 2);

    static {

		// Runs once, on first use of Info. The image is read from the classpath and parsed, and
		// only the parsed info is kept.
		InputStream inputStream = Info.class.getClassLoader().getResourceAsStream(
				"com/ixnorel/dcu20/resources/firmware/dcu20-release.bin");
    	byte[] sDcu20Fw = DataConvert.getByteArrayFromStream(inputStream);
    	sDcu20FwInfo = new FwInfo();
    	sDcu20FwInfo.initFromByteBuffer(sDcu20Fw, OFFSET_INFO_DCU20);
    	
    	// Display information about the bundled firmware
    	System.out.println("Bundled fw: "
    			+ sDcu20FwInfo.getVersion()
    			+ " built on " + sDcu20FwInfo.getDate()
    			+ " @ " + sDcu20FwInfo.getTime());
    }
    
    /**
     * Get information about the DCU20 firmware embedded in this software version
     * @return Version information of the firmware
     */
    public static FwInfo getDcu20FwInfo() {
    	return sDcu20FwInfo;
    }

    /**
     * Get a new stream on the DCU20 firmware image bundled with this software
     */
    public static InputStream getDcu20FwStream() {
		// Each call opens a new stream, which the caller has to close.
		InputStream inputStream = Info.class.getClassLoader().getResourceAsStream(
				"com/ixnorel/dcu20/resources/firmware/dcu20-release.bin");
        return inputStream;
    }

    /**
     * Get the version of this software
     */
    public static Version getSwVersion() {
        return swVersion;
    }
}
