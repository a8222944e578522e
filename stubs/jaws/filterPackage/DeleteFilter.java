// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.filterPackage;

import java.util.ArrayList;
import java.util.List;

import jaws.corePackage.Attribute;
import jaws.corePackage.Instances;

public class DeleteFilter extends Filter {

  /** The range of attributes to delete. */
  private String theAttributeIndices = "";

  /** Keep only the attributes in the range instead. */
  private boolean theInvertSelection = false;

  /**
   * Sets the range of attributes to delete.
   */
  public void setAttributeIndices(String range) {

    theAttributeIndices = range;
  }

  /**
   * Keeps only the attributes in the range when true.
   */
  public void setInvertSelection(boolean invert) {

    theInvertSelection = invert;
  }

  /**
   * Returns the data without the deleted attributes.
   */
  protected Instances filter(Instances data) {

    // Find the attributes to keep
    boolean[] selected = range(theAttributeIndices, data.numAttributes());
    List<Attribute> attributes = new ArrayList<Attribute>();
    for (int i = 0; i < selected.length; i++) {
      if (selected[i] == theInvertSelection) {
        attributes.add(data.attribute(i));
      }
    }

    // Copy their values
    Instances back = header(data, attributes);
    for (int i = 0; i < data.numInstances(); i++) {
      double[] values = new double[attributes.size()];
      for (int j = 0; j < values.length; j++) {
        values[j] = data.instance(i).value(attributes.get(j).index());
      }
      back.add(values);
    }
    return back;
  }
}
