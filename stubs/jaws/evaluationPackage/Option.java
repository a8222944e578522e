// Part of the small working replacement of the jaws library, written from KEP's calls.
package jaws.evaluationPackage;

public class Option {

  /** What the option does. */
  private String theDescription;

  /** How it is written. */
  private String theSynopsis;

  /**
   * Makes an option; KEP only prints its synopsis and description.
   */
  public Option(String description, String name, int numArguments, String synopsis) {

    theDescription = description;
    theSynopsis = synopsis;
  }

  /**
   * Returns how the option is written.
   */
  public String synopsis() {

    return theSynopsis;
  }

  /**
   * Returns what the option does.
   */
  public String description() {

    return theDescription;
  }
}
