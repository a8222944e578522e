// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.corePackage;

import java.util.Locale;

public class Utils {

  /** The tolerance of the comparisons. */
  public static final double SMALL = 1e-6;

  /**
   * Returns the value after -c and blanks both, "" when -c is absent.
   */
  public static String getOption(char flag, String[] options) throws Exception {

    for (int i = 0; i < options.length; i++) {
      if (options[i].equals("-" + flag)) {
        if (i + 1 == options.length) {
          throw new Exception("No value given for -" + flag + " option.");
        }
        String back = options[i + 1];
        options[i] = "";
        options[i + 1] = "";
        return back;
      }
    }
    return "";
  }

  /**
   * Returns true, and blanks it, when -c is given.
   */
  public static boolean getFlag(char flag, String[] options) {

    for (int i = 0; i < options.length; i++) {
      if (options[i].equals("-" + flag)) {
        options[i] = "";
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true when a and b are equal within the tolerance.
   */
  public static boolean eq(double a, double b) {

    return Math.abs(a - b) < SMALL;
  }

  /**
   * Returns true when a is greater than b beyond the tolerance.
   */
  public static boolean gr(double a, double b) {

    return a - b > SMALL;
  }

  /**
   * Returns true when a is greater than or equal to b within the tolerance.
   */
  public static boolean grOrEq(double a, double b) {

    return b - a < SMALL;
  }

  /**
   * Returns true when a is smaller than b beyond the tolerance.
   */
  public static boolean sm(double a, double b) {

    return b - a > SMALL;
  }

  /**
   * Returns true when a is smaller than or equal to b within the tolerance.
   */
  public static boolean smOrEq(double a, double b) {

    return a - b < SMALL;
  }

  /**
   * Returns the sum of the values.
   */
  public static double sum(double[] values) {

    double back = 0;
    for (double value : values) {
      back += value;
    }
    return back;
  }

  /**
   * Returns the sample variance of the values.
   */
  public static double variance(double[] values) {

    double mean = sum(values) / values.length;
    double back = 0;
    for (double value : values) {
      back += (value - mean) * (value - mean);
    }
    return back / (values.length - 1);
  }

  /**
   * Returns the value rounded to afterDecimalPoint decimals, padded on the left to width.
   */
  public static String doubleToString(double value, int width, int afterDecimalPoint) {

    String back = String.format(Locale.ROOT, "%." + afterDecimalPoint + "f", value);
    while (back.length() < width) {
      back = " " + back;
    }
    return back;
  }
}
