/*
 * Stand-in for jchart2d's ScrollablePanel, which the served jchart2d 3.3.2 lacks: a panel holding
 * the chart as the view of a JScrollPane, filling the viewport.
 */
package info.monitorenter.gui.chart.views;

import info.monitorenter.gui.chart.Chart2D;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

public class ScrollablePanel extends JPanel implements Scrollable {
	private static final long serialVersionUID = 1L;

	public ScrollablePanel(Chart2D chart) {
		super(new BorderLayout());
		add(chart, BorderLayout.CENTER);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 10;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 100;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return true;
	}
}
