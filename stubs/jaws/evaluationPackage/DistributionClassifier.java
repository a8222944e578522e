// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.evaluationPackage;

import java.io.Serializable;

import jaws.corePackage.Instance;
import jaws.corePackage.Instances;

public abstract class DistributionClassifier implements Serializable {

  /**
   * Learns from the data.
   */
  public abstract void buildClassifier(Instances data) throws Exception;

  /**
   * Returns one probability per class value, summing to 1.
   */
  public abstract double[] distributionForInstance(Instance instance) throws Exception;
}
