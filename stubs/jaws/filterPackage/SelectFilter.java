// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.filterPackage;

import java.util.ArrayList;
import java.util.List;

import jaws.corePackage.Attribute;
import jaws.corePackage.Instances;

public class SelectFilter extends Filter {

  /** The nominal attribute (1-based). */
  private int theAttributeIndex;

  /** The value indices to select (0-based). */
  private int[] theNominalIndices = new int[0];

  /** Select the instances with none of the values instead. */
  private boolean theInvertSelection = false;

  /**
   * Sets the nominal attribute (1-based).
   */
  public void setAttributeIndex(int index) {

    theAttributeIndex = index;
  }

  /**
   * Sets the value indices to select (0-based).
   */
  public void setNominalIndicesArr(int[] indices) {

    theNominalIndices = indices;
  }

  /**
   * Selects the instances with none of the values when true.
   */
  public void setInvertSelection(boolean invert) {

    theInvertSelection = invert;
  }

  /**
   * Returns the selected instances; the header is unchanged.
   */
  protected Instances filter(Instances data) {

    List<Attribute> attributes = new ArrayList<Attribute>();
    for (int i = 0; i < data.numAttributes(); i++) {
      attributes.add(data.attribute(i));
    }
    Instances back = header(data, attributes);
    for (int i = 0; i < data.numInstances(); i++) {

      // Check whether the value is one of the indices
      boolean found = false;
      for (int index : theNominalIndices) {
        found |= data.instance(i).value(theAttributeIndex - 1) == index;
      }
      if (found != theInvertSelection) {
        back.add(data.instance(i).toDoubleArray());
      }
    }
    return back;
  }
}
