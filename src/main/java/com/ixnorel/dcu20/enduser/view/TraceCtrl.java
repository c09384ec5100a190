/*
 * Ties one chart trace to a row of controls: a checkbox that puts the trace on the zoomable chart
 * or takes it off, a button that opens a colour picker, and labels with the name, latest value and
 * unit. The trace is created in the constructor with a point limit, and addPoint both appends to
 * it and rewrites the name label. Colour changes and the show-points flag both go through
 * onTraceChanged, which rebuilds the trace painters.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.common.lib.DlgColorPicker;

import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.gui.chart.traces.painters.TracePainterDisc;
import info.monitorenter.gui.chart.traces.painters.TracePainterLine;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * State of a single trace.
 * It contains "visibility checkbox", color button and name of the trace. 
 * It updates current measure in trace name.
 *
 */
public class TraceCtrl extends JPanel {

  private static final long serialVersionUID = 1279789683808284028L;
  /**
   * Holds at most maxPoints points; created with an empty label so the chart shows no per-trace
   * name.
   */
  private final Trace2DLtd mTrace;
  /**
   * When true, small discs are painted at each point on top of the line.
   */
  private boolean mIsShowPoints = false;
  private JButton mBtnColor;
  private final String mName;
  private final String mUnit;
  private JLabel mLblName;
  private final ZoomableChart mChart;
  /**
   * At most one decimal: 3.14159 shows as 3.1 and 2.0 as 2.
   */
  private final DecimalFormat mDecimalFormat = new DecimalFormat("#.#");
  private JCheckBox mCheckBoxVisible;

  TraceCtrl(final ZoomableChart chart, final String name, final String unit, final int maxPoints) {
    mChart = chart;
    mName = name;
    mUnit = unit;
    mTrace = new Trace2DLtd(maxPoints, ""); //Label of single trace not shown.
    initComponents();
  }

  private void initComponents() {
    this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    GridBagLayout gridBagLayout = new GridBagLayout();
    // Column 4 takes all spare width, so the controls stay packed at the left.
    gridBagLayout.columnWidths = new int[] { 16, 16, 0, 0, 16, 0 };
    gridBagLayout.rowHeights = new int[] { 0, 0 };
    gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
    gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
    this.setLayout(gridBagLayout);

    mCheckBoxVisible = new JCheckBox("");
    mCheckBoxVisible.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Each branch checks membership first, so repeated events neither add the trace twice nor
        // remove a trace that is not on the chart.
        if (mCheckBoxVisible.isSelected()) {
          if (false == mChart.getTraces().contains(mTrace)) {
            //Put back trace if removed from chart.
            mChart.addTrace(mTrace);
          }
        } else {
          if (true == mChart.getTraces().contains(mTrace)) {
            //Remove trace from chart.
            mChart.removeTrace(mTrace);
          }
        }
        mTrace.setVisible(mCheckBoxVisible.isSelected());
      }
    });
    // Selecting after the listener is attached fires itemStateChanged, which is what first adds
    // the trace to the chart; swapping these steps would leave it off.
    mCheckBoxVisible.setSelected(true);
    GridBagConstraints gbc_checkBoxVisible = new GridBagConstraints();
    gbc_checkBoxVisible.gridx = 0;
    gbc_checkBoxVisible.gridy = 0;
    this.add(mCheckBoxVisible, gbc_checkBoxVisible);

    mBtnColor = new JButton();
    mBtnColor.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A null result leaves the colour unchanged.
        final Color color = DlgColorPicker.showDialog();
        if (color != null) {
          setColor(color);
        }
      }
    });
    // The button starts in the trace's initial colour so both agree before any pick.
    mBtnColor.setBackground(mTrace.getColor());
    GridBagConstraints gbc_pnlColor = new GridBagConstraints();
    gbc_pnlColor.fill = GridBagConstraints.BOTH;
    gbc_pnlColor.gridx = 1;
    gbc_pnlColor.gridy = 0;
    this.add(mBtnColor, gbc_pnlColor);

    // Placeholder shown until the first point arrives.
    mLblName = new JLabel(mName + "=...");
    GridBagConstraints gbc_lblName = new GridBagConstraints();
    gbc_lblName.fill = GridBagConstraints.BOTH;
    gbc_lblName.gridx = 2;
    gbc_lblName.gridy = 0;
    this.add(mLblName, gbc_lblName);

    JLabel lblUnit = new JLabel(mUnit);
    GridBagConstraints gbc_lblUnit = new GridBagConstraints();
    gbc_lblUnit.fill = GridBagConstraints.HORIZONTAL;
    gbc_lblUnit.gridx = 3;
    gbc_lblUnit.gridy = 0;
    this.add(lblUnit, gbc_lblUnit);

  }

  public void addPoint(final double x, final double y) {
    // The label shows only the newest y value; x goes to the trace alone.
    mLblName.setText(mName + "=" + mDecimalFormat.format(y));
    mTrace.addPoint(x, y);
  }

  public Trace2DLtd getTrace() {
    return mTrace;
  }

  public JCheckBox getCheckBoxVisible() {
    return mCheckBoxVisible;
  }

  public void setShowPoints(final boolean show) {
    // Painters are rebuilt only when the flag actually changes.
    if (mIsShowPoints != show) {
      mIsShowPoints = show;
      onTraceChanged();
    }
  }

  public void setColor(final Color color) {
    mTrace.setColor(color);
    mBtnColor.setBackground(color);
    // Also rebuilds the painters, keeping the disc painter in step with the show-points flag.
    onTraceChanged();
  }

  public void setMaxPoints(final int maxPoints) {
    mTrace.setMaxSize(maxPoints);
  }

  private void onTraceChanged() {
    if (mIsShowPoints) {
      // setTracePainter replaces all painters, so the line painter goes first and the size-2 disc
      // painter is added after; calling this again does not stack discs.
      mTrace.setTracePainter(new TracePainterLine());
      mTrace.addTracePainter(new TracePainterDisc(2));
    } else {
      mTrace.setTracePainter(new TracePainterLine());
    }
  }

  @Override
  public String getName() {
    return mName;
  }

  public String getUnit() {
    return mUnit;
  }

}
