// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.evaluationPackage;

import java.io.Serializable;

import jaws.corePackage.Instances;

public abstract class AbstractClassifier implements Serializable {

  /**
   * Learns from the data.
   */
  public abstract void buildClassifier(Instances data) throws Exception;
}
