// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.corePackage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Instances implements Serializable {

  /** The name of the relation. */
  private String theRelationName = "";

  /** The attributes. */
  private List<Attribute> theAttributes = new ArrayList<Attribute>();

  /** The instances. */
  private List<Instance> theInstances = new ArrayList<Instance>();

  /** The class index (0-based), -1 for none. */
  private int theClassIndex = -1;

  /**
   * Makes empty data with copies of the given attributes.
   */
  public Instances(String relationName, List<Attribute> attributes) {

    theRelationName = relationName;
    for (Attribute attribute : attributes) {
      theAttributes.add(attribute.copy(theAttributes.size()));
    }
  }

  /**
   * Reads data in ARFF format.
   */
  public Instances(InputStream stream) throws Exception {

    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
    boolean inData = false;
    int lineNumber = 0;
    String line;

    while ((line = reader.readLine()) != null) {
      lineNumber++;
      line = line.trim();

      // Skip comments and blank lines
      if (line.length() == 0 || line.startsWith("%")) {
        continue;
      }
      if (inData) {
        readInstance(line, lineNumber);
        continue;
      }
      String[] words = line.split("\\s+", 3);
      String keyword = words[0].toLowerCase();
      if (keyword.equals("@relation")) {
        theRelationName = words.length > 1 ? words[1] : "";
      } else if (keyword.equals("@attribute") && words.length == 3) {
        readAttribute(words[1], words[2].trim(), lineNumber);
      } else if (keyword.equals("@data")) {
        inData = true;
      } else {
        throw new Exception("Line " + lineNumber + ": can't read \"" + line + "\"");
      }
    }
    if (!inData) {
      throw new Exception("Line " + lineNumber + ": no @data");
    }
  }

  /**
   * Reads the type of an attribute declaration.
   */
  private void readAttribute(String name, String type, int lineNumber) throws Exception {

    if (type.startsWith("{") && type.endsWith("}")) {
      theAttributes.add(new Attribute(name, split(type.substring(1, type.length() - 1)),
                                      theAttributes.size()));
    } else if (type.matches("(?i)numeric|real|integer")) {
      theAttributes.add(new Attribute(name, null, theAttributes.size()));
    } else {
      throw new Exception("Line " + lineNumber + ": unknown type " + type);
    }
  }

  /**
   * Reads one row of data.
   */
  private void readInstance(String line, int lineNumber) throws Exception {

    List<String> strings = split(line);
    if (strings.size() != numAttributes()) {
      throw new Exception("Line " + lineNumber + ": " + strings.size() + " values instead of " +
                          numAttributes());
    }
    double[] values = new double[numAttributes()];
    for (int i = 0; i < values.length; i++) {
      String string = strings.get(i);
      if (string.equals("?")) {
        values[i] = Double.NaN;
      } else if (attribute(i).isNominal()) {
        values[i] = attribute(i).indexOfValue(string);
        if (values[i] < 0) {
          throw new Exception("Line " + lineNumber + ": unknown value " + string);
        }
      } else {
        try {
          values[i] = Double.parseDouble(string);
        } catch (NumberFormatException e) {
          throw new Exception("Line " + lineNumber + ": bad number " + string);
        }
      }
    }
    add(values);
  }

  /**
   * Splits at commas outside single quotes; each piece is trimmed, quotes kept.
   */
  private static List<String> split(String line) {

    List<String> back = new ArrayList<String>();
    boolean quoted = false;
    int start = 0;
    for (int i = 0; i <= line.length(); i++) {
      if (i == line.length() || (line.charAt(i) == ',' && !quoted)) {
        back.add(line.substring(start, i).trim());
        start = i + 1;
      } else if (line.charAt(i) == '\'') {
        quoted = !quoted;
      }
    }
    return back;
  }

  /**
   * Adds an instance with the given values.
   */
  public void add(double[] values) {

    theInstances.add(new Instance(this, values));
  }

  /**
   * Returns the name of the relation.
   */
  public String relationName() {

    return theRelationName;
  }

  /**
   * Returns the number of attributes.
   */
  public int numAttributes() {

    return theAttributes.size();
  }

  /**
   * Returns an attribute.
   */
  public Attribute attribute(int index) {

    return theAttributes.get(index);
  }

  /**
   * Returns the attribute with the given name, null if there is none.
   */
  public Attribute attribute(String name) {

    for (Attribute attribute : theAttributes) {
      if (attribute.name().equals(name)) {
        return attribute;
      }
    }
    return null;
  }

  /**
   * Returns the number of instances.
   */
  public int numInstances() {

    return theInstances.size();
  }

  /**
   * Returns an instance.
   */
  public Instance instance(int index) {

    return theInstances.get(index);
  }

  /**
   * Sets the class index (0-based).
   */
  public void setClassIndex(int classIndex) {

    theClassIndex = classIndex;
  }

  /**
   * Returns the class index (0-based), -1 for none.
   */
  public int classIndex() {

    return theClassIndex;
  }

  /**
   * Returns the training part of a fold: all blocks but the given one.
   */
  public Instances trainCV(int numFolds, int fold) {

    return part(numFolds, fold, false);
  }

  /**
   * Returns the test part of a fold: the given block.
   */
  public Instances testCV(int numFolds, int fold) {

    return part(numFolds, fold, true);
  }

  /**
   * Returns the instances inside, or outside, a contiguous block, in file order.
   */
  private Instances part(int numFolds, int fold, boolean inside) {

    Instances back = new Instances(theRelationName, theAttributes);
    back.setClassIndex(theClassIndex);
    int first = fold * numInstances() / numFolds;
    int last = (fold + 1) * numInstances() / numFolds;
    for (int i = 0; i < numInstances(); i++) {
      if ((i >= first && i < last) == inside) {
        back.add(instance(i).toDoubleArray());
      }
    }
    return back;
  }
}
