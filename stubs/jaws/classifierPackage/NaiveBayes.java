// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.classifierPackage;

import java.util.Arrays;

import jaws.corePackage.Attribute;
import jaws.corePackage.Instance;
import jaws.corePackage.Instances;
import jaws.corePackage.Utils;
import jaws.evaluationPackage.DistributionClassifier;

public class NaiveBayes extends DistributionClassifier {

  /** The smallest standard deviation of a numeric attribute. */
  public static final double MIN_DEVIATION = 1e-6;

  /** The attributes of the training data. */
  private Attribute[] theAttributes;

  /** The class index (0-based). */
  private int theClassIndex;

  /** The class counts, Laplace corrected. */
  private double[] thePriors;

  /** For a nominal attribute: the value counts per class, Laplace corrected. */
  private double[][][] theCounts;

  /** For a numeric attribute: the mean per class. */
  private double[][] theMeans;

  /** For a numeric attribute: the standard deviation per class. */
  private double[][] theDeviations;

  /**
   * Learns the class priors and, per class, the value counts or normal densities.
   */
  public void buildClassifier(Instances data) throws Exception {

    // Initialize
    theClassIndex = data.classIndex();
    int numClasses = data.attribute(theClassIndex).numValues();
    theAttributes = new Attribute[data.numAttributes()];
    thePriors = new double[numClasses];
    theCounts = new double[theAttributes.length][numClasses][];
    theMeans = new double[theAttributes.length][numClasses];
    theDeviations = new double[theAttributes.length][numClasses];
    double[][] seen = new double[theAttributes.length][numClasses];
    Arrays.fill(thePriors, 1);
    for (int i = 0; i < theAttributes.length; i++) {
      theAttributes[i] = data.attribute(i);
      for (int c = 0; c < numClasses; c++) {
        theCounts[i][c] = new double[theAttributes[i].numValues()];
        Arrays.fill(theCounts[i][c], 1);
      }
    }

    // Count the values of the instances with known class; sums and squares for numbers
    for (int n = 0; n < data.numInstances(); n++) {
      Instance instance = data.instance(n);
      if (instance.classIsMissing()) {
        continue;
      }
      int c = (int)instance.classValue();
      thePriors[c]++;
      for (int i = 0; i < theAttributes.length; i++) {
        double value = instance.value(i);
        if (i == theClassIndex || Double.isNaN(value)) {
          continue;
        }
        if (theAttributes[i].isNominal()) {
          theCounts[i][c][(int)value]++;
        } else {
          seen[i][c]++;
          theMeans[i][c] += value;
          theDeviations[i][c] += value * value;
        }
      }
    }

    // Turn the sums into means and deviations
    for (int i = 0; i < theAttributes.length; i++) {
      for (int c = 0; c < numClasses && !theAttributes[i].isNominal(); c++) {
        double mean = seen[i][c] > 0 ? theMeans[i][c] / seen[i][c] : 0;
        double variance = seen[i][c] > 0 ? theDeviations[i][c] / seen[i][c] - mean * mean : 0;
        theMeans[i][c] = mean;
        theDeviations[i][c] = Math.max(Math.sqrt(Math.max(variance, 0)), MIN_DEVIATION);
      }
    }
  }

  /**
   * Returns the normalised class probabilities; missing values are ignored.
   */
  public double[] distributionForInstance(Instance instance) throws Exception {

    // Sum the logarithms of the prior and of each known value's likelihood
    double[] back = new double[thePriors.length];
    double max = Double.NEGATIVE_INFINITY;
    for (int c = 0; c < back.length; c++) {
      back[c] = Math.log(thePriors[c]);
      for (int i = 0; i < theAttributes.length; i++) {
        double value = instance.value(i);
        if (i == theClassIndex || Double.isNaN(value)) {
          continue;
        }
        if (theAttributes[i].isNominal()) {
          back[c] += Math.log(theCounts[i][c][(int)value] / Utils.sum(theCounts[i][c]));
        } else {
          double z = (value - theMeans[i][c]) / theDeviations[i][c];
          back[c] -= z * z / 2 + Math.log(theDeviations[i][c] * Math.sqrt(2 * Math.PI));
        }
      }
      max = Math.max(max, back[c]);
    }

    // Normalise
    for (int c = 0; c < back.length; c++) {
      back[c] = Math.exp(back[c] - max);
    }
    double total = Utils.sum(back);
    for (int c = 0; c < back.length; c++) {
      back[c] /= total;
    }
    return back;
  }

  /**
   * Returns the model: the priors, and per attribute its counts, or mean and deviation,
   * per class.
   */
  public String toString() {

    Attribute classAttribute = theAttributes[theClassIndex];
    StringBuilder back = new StringBuilder("Naive Bayes\n\nClass counts (Laplace corrected):");
    for (int c = 0; c < thePriors.length; c++) {
      back.append(' ').append(classAttribute.value(c)).append(' ').append(thePriors[c]);
    }
    back.append('\n');
    for (int i = 0; i < theAttributes.length; i++) {
      if (i == theClassIndex) {
        continue;
      }
      back.append('\n').append(theAttributes[i].name()).append('\n');
      for (int c = 0; c < thePriors.length; c++) {
        back.append("  ").append(classAttribute.value(c)).append(':');
        if (theAttributes[i].isNominal()) {
          for (int v = 0; v < theCounts[i][c].length; v++) {
            back.append(' ').append(theAttributes[i].value(v)).append(' ').append(theCounts[i][c][v]);
          }
        } else {
          back.append(" mean ").append(theMeans[i][c]).append(" deviation ")
            .append(theDeviations[i][c]);
        }
        back.append('\n');
      }
    }
    return back.toString();
  }
}
