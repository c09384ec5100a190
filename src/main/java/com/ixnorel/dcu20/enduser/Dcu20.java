/*
 * Starts the end-user application. main turns command-line flags into settings in CfgSw and a
 * local tray flag, shows a splash screen, applies the look and feel, and builds one Dcu20. The
 * constructor picks the application name from the brand, creates the controller and the view, and
 * then either shows the updater dialog or starts at once. When the updater dialog is shown,
 * starting waits until that dialog closes. Once started, this class listens to the controller, but
 * its only active callback asks for the RTC when the device connects.
 */
package com.ixnorel.dcu20.enduser;

import com.ixnorel.common.lib.Brand;
import com.ixnorel.common.lib.IxnorelLookAndFeel;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.updater.DlgUpdater;
import com.ixnorel.common.lib.updater.Release;
import com.ixnorel.common.lib.updater.Updater;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.CfgSw;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.Info;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;
import com.ixnorel.dcu20.enduser.view.SplashScreenRender;
import com.ixnorel.dcu20.enduser.view.ViewDcu20;

import java.io.IOException;
import java.util.Locale;

import javax.swing.JOptionPane;

import jd2xx.JD2XX;

/**
 * Acts as the top-level listener of CtrlDcu20, so it receives every controller event.
 */
public class Dcu20
	implements CtrlDcu20.ICtrlDcu20
{
	/**
	 * Created after the controller because it takes mCtrl, and made visible only by
	 * startApplication.
	 */
	private ViewDcu20 mView;
	private CtrlDcu20 mCtrl;
	/**
	 * Used as the dialog name, as the view name and as the base name of the update descriptor.
	 */
	private String mApplicationName;

	public Dcu20( JD2XX.DeviceInfo deviceInfo, String parameters, boolean startInTray )
	{
		// The name also picks the update descriptor, e.g. IXNOREL gives "DCU20.xml". Brand
		// arguments in main are applied before this constructor runs.
		switch ( CfgSw.getBrand() )
		{
			case NONE:
				mApplicationName = "UPS1";
				break;
			case IXNOREL:
				mApplicationName = "DCU20";
				break;
			case LUTZE:
				mApplicationName = "CDCU20";
				break;
			default:
				break;
		}

		// Built before the view, which receives this controller.
		mCtrl = new CtrlDcu20( deviceInfo );
		mView = new ViewDcu20( mCtrl, parameters, startInTray, mApplicationName );

		// A true result means the updater dialog now owns start-up and will call startApplication
		// when it closes, so calling it here too would connect twice.
		if ( checkForUpdate() == false )
		{
			startApplication();
		}
	}

	/**
	 * This runs either from the constructor or from the updater dialog's close callback. The
	 * listener is added before connect() so that the connection's callbacks, such as
	 * onDcu20Connected, can reach this object.
	 */
	private void startApplication()
	{
		mCtrl.addListener( this );
		// Launch connection
		mCtrl.connect();

		// Start view
		mView.setVisible( true );
	}

	/**
	 * Returns true only when automatic updates are allowed and enabled, the platform is not Linux,
	 * and the version check reports a newer release, which means the dialog was shown. Every other
	 * path returns false, so the caller starts the application directly.
	 */
	private boolean checkForUpdate()
	{
		// No updater for Linux platform
		if ( System.getProperty( "os.name" ).toLowerCase( Locale.US ).contains( "linux" ) == true )
		{
			return false;
		}

		String xmlFileName = mApplicationName + ".xml";

		if ( !CfgSw.isDontCheckForUpdates() )
		{
			if ( CfgSw.isAutomaticUpdate() )
			{
				// Looked up again in getReleases for the dialog's release list; both use the same
				// descriptor name.
				Release lastestRelease = Updater.getLatestRelease( xmlFileName );
				if ( Info.getSwVersion().isNewer( lastestRelease.getVersion() ) )
				{
					DlgUpdater frmUpdater = new DlgUpdater(
							Info.getSwVersion(),
							lastestRelease,
							Updater.getReleases( xmlFileName ),
							new DlgUpdater.IFrameUpdater()
							{
								@Override
								public void onFrameClosed()
								{
									// Runs whether or not an update was installed, so closing the
									// dialog always continues into the normal application.
									startApplication();
								}

								@Override
								public void onUpdateStarted()
								{
									// Version 0.9 is silently uninstalled before the new release is installed
									if ( Info.getSwVersion().isSame( 0, 9 ) )
									{
										JOptionPane
												.showMessageDialog( null,
														"The new release has separate POWERMASTER application"
														+ " for " + CfgSw.getBrand().getDcu20Name() + " and "
												        + CfgSw.getBrand().getNps2400Name() + ".\r\n"
														+ "The current version will be uninstalled." );

										// Runs the uninstaller silently through cmd.exe from the
										// process working directory.
										ProcessBuilder pb = new ProcessBuilder( "cmd.exe", "/C", "uninstall.exe",
												"/S" );
										try
										{
											Process p = pb.start();
											// Blocks the calling thread until the uninstaller
											// exits, so the update does not go on while the old
											// version is still being removed.
											p.waitFor();
											System.out.println(
													"Uninstall return value " + p.exitValue() );
										}
										catch ( IOException | InterruptedException e )
										{
											// Failures are only printed, and the update goes on
											// anyway.
											e.printStackTrace();
										}
									}
								}
							},
							mApplicationName );
					frmUpdater.setVisible( true );
					return true;
				}
			}
		}

		return false;
	}

	/*------------------------------------------------ Main entry point ----------------------------------------------*/

	public static void main( String[] args )
	{
		// Set the default Locale to en-US
		Locale en_USLocale = new Locale( "en", "US" );
		// Set before any Swing component exists, so dialogs and formatting use en-US whatever the
		// system locale is.
		Locale.setDefault( en_USLocale );
		JOptionPane.setDefaultLocale( en_USLocale );

		// Grab parameters
		boolean startInTray = false;
		// Each argument is matched without regard to case, and unknown arguments are ignored. With
		// several brand flags, the last one wins, because each match overwrites the brand.
		for ( String para : args )
		{
			// developperMode mode
			if ( para.compareToIgnoreCase( "developperMode" ) == 0 )
			{
				CfgSw.setIsDevelopperMode( true );
			}

			// show print screen tab
			if ( para.compareToIgnoreCase( "showPrintScreenTab" ) == 0 )
			{
				CfgSw.setIsShowPrintScreenTab( true );
			}

			// start in tray
			if ( para.compareToIgnoreCase( "startInTray" ) == 0 )
			{
				startInTray = true;
			}

			// Brand None
			if ( para.compareToIgnoreCase( "brandNone" ) == 0 )
			{
				CfgSw.setBrand( Brand.NONE );
			}
			// Brand Ixnorel
			if ( para.compareToIgnoreCase( "brandIxnorel" ) == 0 )
			{
				CfgSw.setBrand( Brand.IXNOREL );
			}
			// Brand Lutze
			if ( para.compareToIgnoreCase( "brandLutze" ) == 0 )
			{
				CfgSw.setBrand( Brand.LUTZE );
			}

			// dontCheckForUpdates
			if ( para.compareToIgnoreCase( "dontCheckForUpdates" ) == 0 )
			{
				// Makes checkForUpdate return false, so the application starts without contacting
				// the updater.
				CfgSw.setDontCheckForUpdates( true );
			}
		}

		// Create a splash screen
		new SplashScreenRender();

		// Apply the Ixnorel look and feel
		IxnorelLookAndFeel.setAsCurrent();

		// Open an instance of the application
		new Dcu20( null, Info.getSwVersion().toString(), startInTray );
	}

	// -------------------------------------------- ICtrlDCU20 listener --------------------------------------------
	@Override
	public void onDcu20Connected()
	{
		// The reply comes back through onDcu20RtcReceived, which does nothing in this class.
		mCtrl.getRtc();
	}

	/**
	 * This callback and all those below are empty here and exist only to satisfy the interface.
	 */
	@Override
	public void onDcu20Disconnected()
	{
	}

	@Override
	public void onDcu20CfgReceived( Config cfg )
	{
	}

	@Override
	public void onDcu20RtcReceived( Rtc rtc )
	{
	}

	@Override
	public void onDcu20MeasuresAndStateReceived( MeasuresAndState measuresAndState )
	{
	}

	@Override
	public void onDcu20InfoDataReceived( InfoData infoData )
	{
	}

	@Override
	public void onDcu20LogErased( boolean ok )
	{
	}

	@Override
	public void onDcu20GetLogStarted()
	{
	}

	@Override
	public void onDcu20LogReceived( Log[] logs )
	{
	}

	@Override
	public void onDcu20GetLogFinished()
	{
	}

	@Override
	public void onDcu20CalibrationReceived( Calibration calibration )
	{
	}

	@Override
	public void onDcu20Tx()
	{
	}

	@Override
	public void onDcu20Rx()
	{
	}
}
