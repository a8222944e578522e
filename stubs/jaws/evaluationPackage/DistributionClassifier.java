// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.evaluationPackage;

import jaws.corePackage.Instance;

public abstract class DistributionClassifier extends AbstractClassifier {

  /**
   * Returns one probability per class value, summing to 1.
   */
  public abstract double[] distributionForInstance(Instance instance) throws Exception;
}
