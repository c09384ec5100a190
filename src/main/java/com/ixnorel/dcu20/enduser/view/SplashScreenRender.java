package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.dcu20.enduser.model.Info;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.SplashScreen;

/**
 * Writes the software version on the splash screen when the program was started with one, and
 * does nothing otherwise.
 */
public class SplashScreenRender
{
	public SplashScreenRender()
	{
		if ( GraphicsEnvironment.isHeadless() || SplashScreen.getSplashScreen() == null )
		{
			return;
		}
		SplashScreen splash = SplashScreen.getSplashScreen();
		Graphics2D g = splash.createGraphics();
		g.setColor( Color.BLACK );
		g.drawString( "Version " + Info.getSwVersion(), 10, splash.getSize().height - 10 );
		g.dispose();
		splash.update();
	}
}
