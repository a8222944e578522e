// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.corePackage;

import org.apache.commons.math3.distribution.TDistribution;

public class Statistics {

  /**
   * Returns the half width of the two-sided 1 - p Student t interval, NaN when df < 1.
   */
  public static double studentTConfidenceInterval(int df, double p, double se) {

    if (df < 1) {
      return Double.NaN;
    }
    return new TDistribution(df).inverseCumulativeProbability(1 - p / 2) * se;
  }
}
