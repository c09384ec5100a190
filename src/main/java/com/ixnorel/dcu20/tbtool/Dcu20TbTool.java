/*
 * Starts the test-board tool. On the Swing event thread it applies the look and feel, opens the
 * test board, and shows the main window only if opening succeeded.
 */
package com.ixnorel.dcu20.tbtool;

import com.ixnorel.common.lib.IxnorelLookAndFeel;
import com.ixnorel.dcu20.tbtool.view.MainView;
import com.ixnorel.dcu20.test.ctrl.Dcu20TestBoard;

import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Dcu20TbTool
{
	/*----------------------------------------------- Main entry point ---------------------------------------------*/
	public static void main( String[] args )
	{
		// All UI and device set-up runs on the event dispatch thread.
		SwingUtilities.invokeLater( new Runnable()
		{
			@Override
			public void run()
			{
				// Set windows like style
				IxnorelLookAndFeel.setAsCurrent();

				// Initialize device
				Dcu20TestBoard dcu20TestBoard = new Dcu20TestBoard();
				try
				{
					// If this throws, an error dialog is shown and the method returns, so no main
					// window is created.
					dcu20TestBoard.init();
				}
				catch ( IOException e )
				{
					JOptionPane.showMessageDialog( null, "DCU20 TestBoard board not found", "Error",
							JOptionPane.ERROR_MESSAGE );
					return;
				}

				// Show UI
				MainView view = new MainView( dcu20TestBoard );
				view.setVisible( true );
			}
		} );
	}
}
