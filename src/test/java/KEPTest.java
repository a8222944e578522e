import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jaws.corePackage.Instances;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KEPTest {

  /** The example data. */
  private static final String TRAIN = "data/train.arff", TEST = "data/test.arff";

  /** Holds the saved model. */
  @Rule
  public TemporaryFolder theFolder = new TemporaryFolder();

  /**
   * Runs KEP's main and returns what it prints to System.out and System.err.
   */
  private static String run(String... args) {

    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    PrintStream print = new PrintStream(buffer, true);
    System.setOut(print);
    System.setErr(print);
    try {
      KEP.main(args);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return buffer.toString();
  }

  /**
   * Returns the lines that start with one of the prefixes.
   */
  private static String lines(String output, String... prefixes) {

    StringBuilder back = new StringBuilder();
    for (String line : output.split("\n")) {
      for (String prefix : prefixes) {
        if (line.startsWith(prefix)) {
          back.append(line).append('\n');
        }
      }
    }
    return back.toString();
  }

  /**
   * Counts the phrases output per document.
   */
  private static Map<String, Integer> phrasesPerDocument(String output) {

    Map<String, Integer> back = new HashMap<String, Integer>();
    String document = null;
    for (String line : lines(output, "Current document: ", "Hit: ", "Miss: ").split("\n")) {
      if (line.startsWith("Current document: ")) {
        document = line;
        back.put(document, 0);
      } else {
        back.put(document, back.get(document) + 1);
      }
    }
    return back;
  }

  /** A model saved with -m and read back gives the cutoffs and F-measure of the run that trained it. */
  @Test
  public void savedModelEvaluatesAsTheRunThatTrainedIt() {

    String model = theFolder.getRoot() + "/model.gz";
    String trained = run("-t", TRAIN, "-m", model, "-T", TEST);
    String loaded = run("-m", model, "-T", TEST);
    String results = lines(trained, "Rank cutoff: ", "Probability cutoff: ", "F-Measure: ");
    assertEquals(3, results.split("\n").length);
    assertEquals(results, lines(loaded, "Rank cutoff: ", "Probability cutoff: ", "F-Measure: "));
  }

  /** Training and testing in one run finds hits, with -N 2 at most two phrases a document. */
  @Test
  public void trainAndEvaluateOutputsAtMostTheGivenNumberOfPhrases() {

    String output = run("-t", TRAIN, "-T", TEST, "-N", "2");
    assertTrue(output.contains("Hit: "));
    Map<String, Integer> counts = phrasesPerDocument(output);
    assertEquals(3, counts.size());
    for (int count : counts.values()) {
      assertTrue(count <= 2);
    }
  }

  /** Cutoffs by cross-validation take one fold per document. */
  @Test
  public void crossValidationRunsOneFoldPerDocument() {

    String output = run("-t", TRAIN, "-T", TEST, "-B", "document");
    assertEquals(6, lines(output, "Processing fold: ").split("\n").length);
    assertTrue(output.contains("F-measure: (cross-validation) "));
    assertTrue(output.contains("tp: "));
  }

  /** The learning curve evaluates every training-set size, with and without discretisation. */
  @Test
  public void learningCurveRunsEveryTrainingSetSize() {

    for (String[] args : new String[][] {{"-I", "-t", TRAIN, "-T", TEST},
                                         {"-I", "-D", "-t", TRAIN, "-T", TEST}}) {
      String output = run(args);
      assertEquals(22, lines(output, "Processing ").split("\n").length);
      assertEquals(22, lines(output, "Rank\tPrec.").split("\n").length);
    }
  }

  /** Without -t or -m the options and the error are printed. */
  @Test
  public void usageIsPrintedWithoutTrainingFileOrModel() {

    String output = run("-T", TEST);
    assertTrue(output.contains("-t <training file>"));
    assertTrue(output.contains("Neither classifier nor training file given!"));
  }

  /** All runs of words but the whole phrase are subphrases. */
  @Test
  public void subphrasesAreEveryShorterRun() {

    String[] subphrases = new KEP().getSubphrases("neural network training");
    Arrays.sort(subphrases);
    assertEquals(Arrays.asList("network", "network training", "neural", "neural network",
                               "training"), Arrays.asList(subphrases));
    assertEquals(0, new KEP().getSubphrases("network").length);
  }

  /** Phrases come by probability; a less probable subphrase of a phrase is dropped. */
  @Test
  public void mostProbablePhrasesAreRankedAndLessProbableSubphrasesDropped() {

    String output = run("-t", TRAIN, "-T", TEST);
    String ranked = lines(output, "Current document: ", "Hit: ", "Miss: ");
    assertTrue(ranked.contains("'topic models (topic model)'"));
    assertFalse(ranked.contains("'topic (topic)'"));
    double previous = 1;
    for (String line : ranked.split("\n")) {
      if (line.startsWith("Current")) {
        previous = 1;
      } else {
        double probability = Double.parseDouble(line.substring(line.lastIndexOf(' ') + 1));
        assertTrue(line, probability <= previous);
        previous = probability;
      }
    }
  }

  /** A row with a wrong count of values is refused, naming its line. */
  @Test
  public void arffReaderNamesTheLineOfABadRow() {

    String arff = "@relation r\n@attribute a numeric\n@attribute c {yes,no}\n@data\n1,yes\n2\n";
    try {
      new Instances(new ByteArrayInputStream(arff.getBytes()));
      fail("A row with one value too few was read");
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Line 6"));
    }
  }
}
