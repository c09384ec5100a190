/*
 * Stand-in for jchart2d's RangePolicyMargin, which the served jchart2d 3.3.2 lacks: the axis range
 * is the data range with a margin of a tenth of it on each side (1 when the data is flat).
 */
package info.monitorenter.gui.chart.rangepolicies;

public class RangePolicyMargin extends ARangePolicy {
	private static final long serialVersionUID = 1L;

	@Override
	public double getMax(double dataMin, double dataMax) {
		return dataMax + margin(dataMin, dataMax);
	}

	@Override
	public double getMin(double dataMin, double dataMax) {
		return dataMin - margin(dataMin, dataMax);
	}

	private static double margin(double dataMin, double dataMax) {
		double span = dataMax - dataMin;
		return span > 0 ? span / 10 : 1;
	}
}
