// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.filterPackage;

import java.io.Serializable;
import java.util.List;

import jaws.corePackage.Attribute;
import jaws.corePackage.Instances;

public abstract class Filter implements Serializable {

  /**
   * Takes the format of the data to come.
   */
  public void inputFormat(Instances data) throws Exception {
  }

  /**
   * Returns the filtered data, the instances in the same order.
   */
  protected abstract Instances filter(Instances data) throws Exception;

  /**
   * Returns the data filtered by the filter.
   */
  public static Instances useFilter(Instances data, Filter filter) throws Exception {

    return filter.filter(data);
  }

  /**
   * Returns empty data with the given attributes, the class of the data staying the class.
   */
  protected static Instances header(Instances data, List<Attribute> attributes) {

    Instances back = new Instances(data.relationName(), attributes);
    if (data.classIndex() >= 0) {
      back.setClassIndex(attributes.indexOf(data.attribute(data.classIndex())));
    }
    return back;
  }

  /**
   * Returns which attributes a range such as "1,3-5,last" names (1-based).
   */
  protected static boolean[] range(String range, int numAttributes) {

    boolean[] back = new boolean[numAttributes];
    for (String piece : range.split(",")) {
      String[] ends = piece.split("-");
      int last = position(ends[ends.length - 1], numAttributes);
      for (int i = position(ends[0], numAttributes); i <= last; i++) {
        back[i - 1] = true;
      }
    }
    return back;
  }

  /**
   * Returns the 1-based position that a range names, "first" or "last" included.
   */
  private static int position(String string, int numAttributes) {

    string = string.trim();
    if (string.equals("first")) {
      return 1;
    }
    return string.equals("last") ? numAttributes : Integer.parseInt(string);
  }
}
