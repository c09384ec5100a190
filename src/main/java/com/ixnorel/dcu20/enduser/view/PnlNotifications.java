package com.ixnorel.dcu20.enduser.view;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Holds the alarm banners of the status tab. Inside its scroll pane it takes the viewport's width,
 * so the banners wrap their text, and scrolls vertically.
 */
public class PnlNotifications extends JPanel implements Scrollable
{
	private static final long serialVersionUID = 1L;

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement( Rectangle visibleRect, int orientation, int direction )
	{
		return 16;
	}

	@Override
	public int getScrollableBlockIncrement( Rectangle visibleRect, int orientation, int direction )
	{
		return visibleRect.height;
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}
}
