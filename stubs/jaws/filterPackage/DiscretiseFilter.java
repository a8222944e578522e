// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.filterPackage;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jaws.corePackage.Attribute;
import jaws.corePackage.Instance;
import jaws.corePackage.Instances;
import jaws.corePackage.Utils;

public class DiscretiseFilter extends Filter {

  /** The range of attributes to discretise. */
  private String theAttributeIndices = "first-last";

  /** The class index (1-based), -1 for none. */
  private int theClassIndex = -1;

  /** Use supervised splits with the MDL stopping rule, else equal width bins. */
  private boolean theUseMDL = true;

  /** The number of equal width bins. */
  private int theBins = 10;

  /** The cut points of each attribute (null: unchanged), null until learned. */
  private double[][] theCutPoints;

  /**
   * Sets the range of attributes to discretise.
   */
  public void setAttributeIndices(String range) {

    theAttributeIndices = range;
  }

  /**
   * Sets the class index (1-based), -1 for none.
   */
  public void setClassIndex(int classIndex) {

    theClassIndex = classIndex;
  }

  /**
   * Uses MDL splits when true, else equal width bins.
   */
  public void setUseMDL(boolean useMDL) {

    theUseMDL = useMDL;
  }

  /**
   * Sets the number of equal width bins.
   */
  public void setBins(int bins) {

    theBins = bins;
  }

  /**
   * Forgets the cut points: the next data filtered is learned from.
   */
  public void inputFormat(Instances data) {

    theCutPoints = null;
  }

  /**
   * Returns the data with the numeric attributes in the range turned into intervals.
   */
  protected Instances filter(Instances data) {

    // Learn the cut points from the first data
    if (theCutPoints == null) {
      boolean[] selected = range(theAttributeIndices, data.numAttributes());
      theCutPoints = new double[data.numAttributes()][];
      for (int i = 0; i < selected.length; i++) {
        if (selected[i] && !data.attribute(i).isNominal() && i != theClassIndex - 1) {
          theCutPoints[i] = theUseMDL ? mdlCutPoints(data, i) : equalWidthCutPoints(data, i);
        }
      }
    }

    // Make the interval attributes
    List<Attribute> attributes = new ArrayList<Attribute>();
    for (int i = 0; i < data.numAttributes(); i++) {
      attributes.add(theCutPoints[i] == null ? data.attribute(i)
                     : intervals(data.attribute(i).name(), theCutPoints[i]));
    }

    // Replace each value by the index of its interval
    Instances back = header(data, attributes);
    for (int i = 0; i < data.numInstances(); i++) {
      double[] values = data.instance(i).toDoubleArray();
      for (int j = 0; j < values.length; j++) {
        if (theCutPoints[j] != null && !Double.isNaN(values[j])) {
          int interval = 0;
          while (interval < theCutPoints[j].length && values[j] > theCutPoints[j][interval]) {
            interval++;
          }
          values[j] = interval;
        }
      }
      back.add(values);
    }
    return back;
  }

  /**
   * Returns a nominal attribute whose values are the intervals between the cut points.
   */
  private static Attribute intervals(String name, double[] cutPoints) {

    List<String> values = new ArrayList<String>();
    for (int i = 0; i <= cutPoints.length; i++) {
      String low = i == 0 ? "-inf" : number(cutPoints[i - 1]);
      String high = i == cutPoints.length ? "inf)" : number(cutPoints[i]) + "]";
      values.add("'(" + low + "-" + high + "'");
    }
    return new Attribute(name, values, 0);
  }

  /**
   * Returns a cut point with six significant digits.
   */
  private static String number(double value) {

    return new BigDecimal(value).round(new MathContext(6)).stripTrailingZeros().toPlainString();
  }

  /**
   * Returns bins - 1 cut points of equal width between the smallest and largest value.
   */
  private double[] equalWidthCutPoints(Instances data, int index) {

    double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < data.numInstances(); i++) {
      double value = data.instance(i).value(index);
      if (!Double.isNaN(value)) {
        min = Math.min(min, value);
        max = Math.max(max, value);
      }
    }
    double[] back = new double[max > min ? theBins - 1 : 0];
    for (int i = 0; i < back.length; i++) {
      back[i] = min + (i + 1) * (max - min) / theBins;
    }
    return back;
  }

  /**
   * Returns the cut points found by recursive MDL splits on the instances with known
   * class and value.
   */
  private double[] mdlCutPoints(Instances data, int index) {

    // Sort the known instances by value
    int classIndex = theClassIndex - 1;
    List<Instance> known = new ArrayList<Instance>();
    for (int i = 0; i < data.numInstances(); i++) {
      Instance instance = data.instance(i);
      if (!Double.isNaN(instance.value(index)) && !Double.isNaN(instance.value(classIndex))) {
        known.add(instance);
      }
    }
    known.sort(Comparator.comparingDouble(instance -> instance.value(index)));
    double[] values = new double[known.size()];
    int[] classes = new int[known.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = known.get(i).value(index);
      classes[i] = (int)known.get(i).value(classIndex);
    }

    // Split recursively
    List<Double> cutPoints = new ArrayList<Double>();
    split(values, classes, data.attribute(classIndex).numValues(), 0, values.length, cutPoints);
    double[] back = new double[cutPoints.size()];
    for (int i = 0; i < back.length; i++) {
      back[i] = cutPoints.get(i);
    }
    return back;
  }

  /**
   * Adds, in order, the cut points of the sorted part from first to last (exclusive):
   * the split of least class entropy, when it passes the MDL rule, and those of both sides.
   */
  private static void split(double[] values, int[] classes, int numClasses, int first,
                            int last, List<Double> cutPoints) {

    // Find the split of least class entropy
    double[] all = new double[numClasses];
    for (int i = first; i < last; i++) {
      all[classes[i]]++;
    }
    double[] left = new double[numClasses], right = all.clone();
    double[] bestLeft = null, bestRight = null;
    double bestEntropy = Double.MAX_VALUE;
    int n = last - first, best = -1;
    for (int i = first + 1; i < last; i++) {
      left[classes[i - 1]]++;
      right[classes[i - 1]]--;
      double entropy = ((i - first) * entropy(left) + (last - i) * entropy(right)) / n;
      if (values[i] > values[i - 1] && entropy < bestEntropy) {
        bestEntropy = entropy;
        best = i;
        bestLeft = left.clone();
        bestRight = right.clone();
      }
    }
    if (best < 0) {
      return;
    }

    // Keep it only when the gain passes the MDL rule
    double gain = entropy(all) - bestEntropy;
    double delta = log2(Math.pow(3, numPresent(all)) - 2)
      - (numPresent(all) * entropy(all) - numPresent(bestLeft) * entropy(bestLeft)
         - numPresent(bestRight) * entropy(bestRight));
    if (gain <= (log2(n - 1) + delta) / n) {
      return;
    }
    split(values, classes, numClasses, first, best, cutPoints);
    cutPoints.add((values[best - 1] + values[best]) / 2);
    split(values, classes, numClasses, best, last, cutPoints);
  }

  /**
   * Returns the entropy (in bits) of the class counts.
   */
  private static double entropy(double[] counts) {

    double total = Utils.sum(counts), back = 0;
    for (double count : counts) {
      if (count > 0) {
        back -= count / total * log2(count / total);
      }
    }
    return back;
  }

  /**
   * Returns the number of classes present in the counts.
   */
  private static int numPresent(double[] counts) {

    int back = 0;
    for (double count : counts) {
      back += count > 0 ? 1 : 0;
    }
    return back;
  }

  /**
   * Returns the logarithm to base 2.
   */
  private static double log2(double value) {

    return Math.log(value) / Math.log(2);
  }
}
