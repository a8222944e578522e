// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.corePackage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Attribute implements Serializable {

  /** The name. */
  private String theName;

  /** The nominal values as written, or null for a numeric attribute. */
  private List<String> theValues;

  /** The index of each nominal value. */
  private HashMap<String, Integer> theValueIndices = new HashMap<String, Integer>();

  /** The position in the data. */
  private int theIndex;

  /**
   * Makes an attribute; values is null for a numeric one.
   */
  public Attribute(String name, List<String> values, int index) {

    theName = name;
    theValues = values;
    theIndex = index;
    for (int i = 0; values != null && i < values.size(); i++) {
      theValueIndices.put(values.get(i), i);
    }
  }

  /**
   * Returns the name.
   */
  public String name() {

    return theName;
  }

  /**
   * Returns the position in the data.
   */
  public int index() {

    return theIndex;
  }

  /**
   * Returns true for a nominal attribute.
   */
  public boolean isNominal() {

    return theValues != null;
  }

  /**
   * Returns the number of nominal values (0 for a numeric attribute).
   */
  public int numValues() {

    return isNominal() ? theValues.size() : 0;
  }

  /**
   * Returns the nominal value as written in the file.
   */
  public String value(int index) {

    return theValues.get(index);
  }

  /**
   * Returns the index of a nominal value, or -1 when it is not declared.
   */
  public int indexOfValue(String value) {

    Integer back = theValueIndices.get(value);
    return back == null ? -1 : back;
  }

  /**
   * Returns a copy of this attribute at another position.
   */
  public Attribute copy(int index) {

    return new Attribute(theName, theValues, index);
  }
}
