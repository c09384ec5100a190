/*
 * Holds the fixed software version and the details of the firmware image bundled in the jar. The
 * static block reads the image once, when the class is first used, and parses its info block at a
 * fixed offset. Callers then read the parsed FwInfo, or open the image again as a stream.
 */
package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Version;

import java.io.InputStream;

public class Info
{
	/**
	 * This is the byte offset that is handed to FwInfo.initFromByteBuffer.
	 */
	private static final int OFFSET_INFO_DCU20 = 268;

	private static Version swVersion = new Version( 2, 4 );

	private static FwInfo sDcu20FwInfo;

	/**
	 * Runs on the first use of Info, such as the getSwVersion call in Dcu20.main, so the firmware
	 * resource is read during start-up.
	 */
	static
	{
		// Read the file from the package
		InputStream s = Info.class.getClassLoader().getResourceAsStream( "com/ixnorel/dcu20/resources/firmware/dcu20-release.bin" );
		byte[] byteArray = DataConvert.getByteArrayFromStream( s );

		sDcu20FwInfo = new FwInfo();
		sDcu20FwInfo.initFromByteBuffer( byteArray, OFFSET_INFO_DCU20 );

		System.out.println(
				"Bundled fw: " + sDcu20FwInfo.getVersion() + " built on " + sDcu20FwInfo.getDate() + " @ "
						+ sDcu20FwInfo.getTime() );
	}

	public static FwInfo getDcu20FwInfo()
	{
		return sDcu20FwInfo;
	}

	/**
	 * getResourceAsStream opens a new stream on each call, so the caller owns it and must close
	 * it. It returns null if the resource is absent.
	 */
	public static InputStream getDcu20FwStream()
	{
		return Info.class.getClassLoader().getResourceAsStream( "com/ixnorel/dcu20/resources/firmware/dcu20-release.bin" );
	}

	/*---------------------------------------------- version methods -------------------------------------------------*/

	public static Version getSwVersion()
	{
		return swVersion;
	}
}
