// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.corePackage;

import java.io.Serializable;
import java.math.BigDecimal;

public class Instance implements Serializable {

  /** The data this instance belongs to. */
  private Instances theDataset;

  /** The values: numbers, or indices of nominal values; NaN when missing. */
  private double[] theValues;

  /**
   * Makes an instance of the given data.
   */
  public Instance(Instances dataset, double[] values) {

    theDataset = dataset;
    theValues = values;
  }

  /**
   * Returns the value of an attribute.
   */
  public double value(int index) {

    return theValues[index];
  }

  /**
   * Returns a copy of the values.
   */
  public double[] toDoubleArray() {

    return theValues.clone();
  }

  /**
   * Returns an attribute of the data.
   */
  public Attribute attribute(int index) {

    return theDataset.attribute(index);
  }

  /**
   * Returns the class value.
   */
  public double classValue() {

    return theValues[theDataset.classIndex()];
  }

  /**
   * Returns true when the class value is missing.
   */
  public boolean classIsMissing() {

    return Double.isNaN(classValue());
  }

  /**
   * Returns the row as in the file.
   */
  public String toString() {

    StringBuilder back = new StringBuilder();
    for (int i = 0; i < theValues.length; i++) {
      if (i > 0) {
        back.append(',');
      }
      if (Double.isNaN(theValues[i])) {
        back.append('?');
      } else if (attribute(i).isNominal()) {
        back.append(attribute(i).value((int)theValues[i]));
      } else {
        back.append(BigDecimal.valueOf(theValues[i]).stripTrailingZeros().toPlainString());
      }
    }
    return back.toString();
  }
}
