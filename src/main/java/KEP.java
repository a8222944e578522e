import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jaws.classifierPackage.NaiveBayes;
import jaws.corePackage.Instance;
import jaws.corePackage.Instances;
import jaws.corePackage.Statistics;
import jaws.corePackage.Utils;
import jaws.evaluationPackage.DistributionClassifier;
import jaws.evaluationPackage.Option;
import jaws.filterPackage.DeleteFilter;
import jaws.filterPackage.DiscretiseFilter;
import jaws.filterPackage.Filter;
import jaws.filterPackage.SelectFilter;

public class KEP implements Serializable {

  // Constants
  public static final int MAX_NUM_DOCS = 1000, DOC_NUM_INDEX = 1, PROB_STEPS = 100,
                          MAX_BINS = 30, MIN_BINS = 2, NUM_FOLDS = 5;
  public static final double MIN_PROB = 0.0;
  public static final String DISC_RANGE = "first-last";

  /** The classifier. */
  private DistributionClassifier theClassifier = new NaiveBayes();

  /** The number of phrases to keep per document. */
  private int theNumPhrases = -1;

  /** The minimum probability a phrase has to get for remaining in a list. */
  private double theMinProb = -1;
  
  /** The rank cutoff. */
  private int theRankCutoff;
  
  /** The maximum rank cutoff. */
  private int theMaxRankCutoff = 20;
  
  /** The minimum rank cutoff. */
  private int theMinRankCutoff = 1;

  /** The probability cutoff. */
  private double theProbCutoff;

  /** The number of bins. */
  private int theNumBins = 23;

  /** The discretization filter. */
  private DiscretiseFilter theDisc;

  /** Use equal width discretization */
  private boolean theEqual = false;

  /** The columns to be used. */
  private String[] theCols = {"tfidf", "first_occurrence", "class"};

  /** Delete subphrases additionally based on this column. */
  private String theSubphraseColumnName = "tfidf";

  /** Higher value is better. */
  private boolean theSubphraseHi = true;

  /** Secondary key for sorting table. */
  private String theSecKeyColumnName = "tfidf";

  /** Higher value for secondary key is better. */
  private boolean theSecKeyHi = true;

  /** Name of cross-validation column. */
  private String theCVColumnName = "";

  /** Use training set for estimating the cutoffs. */
  private boolean theUseTrain = true;

  /** Use discretization. */
  private boolean theUseDiscretization = true;

  /**
   * Returns a string containing the 1-based attribute indices based on the given names.
   */
  private String indices(Instances data) {

    String back = "";

    for (int i = 0; i < theCols.length; i++) {
      if (i == 0) {
	back = String.valueOf(data.attribute(theCols[i]).index() + 1);
      } else {
	back += "," + (data.attribute(theCols[i]).index() + 1);
      }
    }
    return back;
  }

  /**
   * Method for performing cross-validation in estimating the cut-offs.
   */
  private double[][][] crossValidation(Instances data, int numPositives) throws Exception {

    // Initialize
    double[][][] back = new double[theMaxRankCutoff][PROB_STEPS][2];
    Instances train, test, trainNominal, testNominal, trainDisc, testDisc;
    int numFolds;
    boolean batchedFolds = false;
    int[] index = new int[1];
    int cvindex = -1;
    if (theCVColumnName.length() > 0) {
      cvindex = data.attribute(theCVColumnName).index();
    }

    if ((cvindex != -1) && (data.attribute(cvindex).numValues() > 1)) {
      batchedFolds = true;
      numFolds = data.attribute(cvindex).numValues();
    } else {
      numFolds = NUM_FOLDS;
    }

    double[][][] prob;

    // Perform cross-validation for 'optimize_fmeasure()'
    for (int i = 0; i < numFolds; i++) {
      
      System.err.println("Processing fold: " + i);

      // Generate and filter train and test set
      if (batchedFolds) {
	SelectFilter selectFilter = new SelectFilter();
	selectFilter.setInvertSelection(true);
	selectFilter.setAttributeIndex(cvindex + 1);
	selectFilter.inputFormat(data);
	index[0] = i;
	selectFilter.setNominalIndicesArr(index);
	train = Filter.useFilter(data, selectFilter);
	selectFilter.setInvertSelection(false);
	test = Filter.useFilter(data, selectFilter);
      } else {
	train = data.trainCV(NUM_FOLDS, i);
	test = data.testCV(NUM_FOLDS, i);
      }

      System.err.println("Choosing attributes...");
      DeleteFilter deleteFilter = new DeleteFilter();
      deleteFilter.setInvertSelection(true);
      deleteFilter.setAttributeIndices(indices(data));
      deleteFilter.inputFormat(data);
      trainNominal = Filter.useFilter(train, deleteFilter);
      testNominal = Filter.useFilter(test, deleteFilter);
      
      System.err.println("Discretizing...");
      DiscretiseFilter discretizeFilter = new DiscretiseFilter();
      discretizeFilter.setAttributeIndices(DISC_RANGE);

      if (theEqual) {
	discretizeFilter.setBins(theNumBins);
	discretizeFilter.setClassIndex(-1);
	discretizeFilter.setUseMDL(false);
      } else {
	discretizeFilter.setClassIndex(trainNominal.numAttributes());
      }
      discretizeFilter.inputFormat(trainNominal);
      trainDisc = Filter.useFilter(trainNominal, discretizeFilter);
      testDisc = Filter.useFilter(testNominal, discretizeFilter);
      
      // Build classifier
      System.err.println("Building classifier...");
      theClassifier.buildClassifier(trainDisc);
      
      System.err.println("Looking for the most probable keyphrases...");
      prob = new double[MAX_NUM_DOCS][theMaxRankCutoff][2];
      
      mostProbablePhrases(test, testDisc, prob);
      
      // Compute separate statistics and total
      double[] current;
      int rank_counter = 0;
      
      // F-measure for each threshold
      for (int j = theMinRankCutoff; j <= theMaxRankCutoff; j++) {
	int prob_counter = 0;

	// F-measure for each probability in the range 0 to 1 with step PROB_STEP
	for (double k = 1.0 - 1.0 / PROB_STEPS; k >= MIN_PROB; k -= 1 / (double)PROB_STEPS) {
	
	  current = TPandFP(test, prob, j, k, false);
	  back[rank_counter][prob_counter][0] += current[0];
	  back[rank_counter][prob_counter][1] += current[1];
	  prob_counter++;
	}
	rank_counter++;
      }
    }
    return back;
  }
	  
  /**
   * Finding out best parameters for prediction of key phrases. Returns F-measure.
   */
  private double optimizeFMeasure(Instances data, int numPositives) throws Exception {

    // Initialize
    double max_fmeasure = 0.0;
    int max_bins = MIN_BINS;

    if (theEqual) {
      max_bins = MAX_BINS;
    } 
    double[][][][] sum = new double[max_bins - MIN_BINS + 1][theMaxRankCutoff]
                                                             [PROB_STEPS][2];

    // Iterate over all bins in case discretization is used
    for (int b = MIN_BINS; b <= max_bins; b++) {

      // Number of bins
      if (theEqual) {
	System.err.println("Computing Estimate for " + b + " bins");
	theNumBins = b;
      }
      
      // Perform cross-validation
      sum[b - MIN_BINS] = crossValidation(data, numPositives);
    }

    // Step through results of cross-validation to find optimal values
    int rank_counter;
    int prob_counter;
    double f_measure;
    
    // Iterate over all bin settings
    for (int b = MIN_BINS; b <= max_bins; b++) {
      rank_counter = 0;
      
      // Iterate over all possible rank cutoffs
      for (int j = theMinRankCutoff; j <= theMaxRankCutoff; j++) {
	prob_counter = 0;
	
	// Iterate over all probabilities in PROB_STEPS steps
	for (double k = 1.0 - 1.0 / PROB_STEPS; k >= MIN_PROB; k -= 1 / (double)PROB_STEPS) {
	
	  // Compute F-measure and check if its bigger than previous one(s)
	  f_measure = 
	    fMeasure(sum[b - MIN_BINS][rank_counter][prob_counter][0], 
		     sum[b - MIN_BINS][rank_counter][prob_counter][1], 
		     (numPositives - sum[b - MIN_BINS][rank_counter][prob_counter][0]));
	  if (Utils.grOrEq(f_measure, max_fmeasure)) {
	    theRankCutoff = j;
	    theProbCutoff = k;
	    theNumBins = b;
	    max_fmeasure = f_measure;
	  }
	  prob_counter++;
	}
	rank_counter++;
      }
    }
    return max_fmeasure;
  }

  /**
   * Method for computing the number of TPs and FPs given the data, the ranked array of
   * probabilities for each document, the rank cutoff, the probability cutoff and a
   * boolean indicating whether the behaviour should be verbose.
   */
  private double[] TPandFP(Instances data, double[][][] prob, int rank_cutoff,
			   double prob_cutoff, boolean verbose) throws Exception {

    // Initialize
    double[] back = new double[2];

    // Iterate over all documents
    for (int j = 0; j < data.attribute(DOC_NUM_INDEX).numValues(); j++) {

      // Print some information
      if (verbose) {
	System.out.println("Current document: " + data.attribute(DOC_NUM_INDEX). //This line has to be changed if the att. nums. change.
			   value(j));
      }
      // Iterate over all keywords until probability below threshold or rank_cutoff
      // exceeded or an empty slot is reached
      for (int k = 0; 
	   (k < rank_cutoff) && (prob[j][k][0] != 0) && (!Utils.sm(prob[j][k][0], prob_cutoff)); 
	   k++) {
	
	// Check if TP, or FP (class value 0 is the positive class)
	if (data.instance((int)prob[j][k][1]).classValue() == 0) {
	  back[0]++;
	  if (verbose) {
	    System.out.println("Hit: " + data.instance((int)prob[j][k][1]) + 
                               " " + prob[j][k][0]);
	  }
	} else {
	  back[1]++;
	  if (verbose) {
	    System.out.println("Miss: " + data.instance((int)prob[j][k][1]) + 
                               " " + prob[j][k][0]);
	  }
	}
      }
    }
    return back;
  }
    
  /**
   * Method for getting precisions for k=1 to theMaxRankCutoff.
   *
   * @throws Exception if something goes wrong
   */
  private void precisions(Instances data, double[][][] prob) throws Exception{

    // Initalize
    int hit_counter, miss_counter;

    // Iterate over all cutoffs
    for (int i = 1; i <= theMaxRankCutoff; i++){ 

      // Iterate over all documents
      double[] precision = new double[data.attribute(DOC_NUM_INDEX).numValues()];
      int j;
      for (j = 0; j < data.attribute(DOC_NUM_INDEX).numValues(); j++){
	hit_counter = 0;
	miss_counter = 0;
	for (int k = 0; (k < i) && (prob[j][k][0] != 0); k++){
	  if (data.instance((int)prob[j][k][1]).classValue() == 0) {
	    hit_counter++;
	  } else {
	    miss_counter++;
	  }
	}
	precision[j] = hit_counter / (double)(hit_counter + miss_counter);
      }
      
      // Print results
      System.err.print(i);
      System.err.print("\t" + Utils.doubleToString(Utils.sum(precision) / j, 6, 4));
      double conf = Statistics.studentTConfidenceInterval(j - 1, 0.05, 
			   Math.sqrt(Utils.variance(precision) / j));
      System.err.println("\t" + Utils.doubleToString(conf, 6, 4) + " &&&");
    }
  }
      

  /**
   * Method for calculating F-measure for tp, fp and fn.
   */
  private double fMeasure(double tp, double fp, double fn) {

    return 2 * tp / (2 * tp + fp + fn);
  }
    
  /**
   * Method for computing F-measure given the data, the ranked array of
   * probabilities for each document, the rank cutoff and the probability cutoff.
   * Returns the F-measure.
   */
  private double fMeasure(Instances data, double[][][] prob, int rank_cutoff,
			  double prob_cutoff, int numPositives, boolean verbose) throws Exception {

    // Initialize
    double[] tpAndfp = TPandFP(data, prob, rank_cutoff, prob_cutoff, verbose);
    double fn = numPositives - tpAndfp[0];
    
    // Output results
    if (verbose) {
      System.out.println("tp: " + tpAndfp[0] + "\tfp: " + tpAndfp[1] + "\tfn: " + fn);
      double precision = tpAndfp[0] / (tpAndfp[0] + tpAndfp[1]);
      double recall = tpAndfp[0] / (tpAndfp[0] + fn);
      System.out.println("Precision: " + precision);
      System.out.println("Recall: " + recall);
      System.out.println("F-measure: " + (2 * precision * recall / (precision + recall)));
    }

    // Return F-measure
    return fMeasure(tpAndfp[0], tpAndfp[1], fn);
  }
    
  /**
   * Method for finding the number of phrases and the probability
   * to output.  The keyword with the maximum F-measure on the training
   * set are used.  The data must have missing values for all keyword
   * examples from the test set.
   */
  private void bestCutoffs(Instances data, double[][][] prob, int numPositives)throws Exception {

    // Initialize
    double max_fmeasure = 0.0;
    double f_measure;
    theRankCutoff = 0;
    theProbCutoff = 1;
    
    // Iterate over all thresolds
    for (int j = theMinRankCutoff; j <= theMaxRankCutoff; j++) {
      
      // Iterate over all probabilities in PROB_STEPS steps
      for (double k = 1.0 - 1.0 / PROB_STEPS; k >= MIN_PROB; k -= 1 / (double)PROB_STEPS) {
	
	// Compute F-measure and check if its bigger than previous one(s)
	f_measure = fMeasure(data, prob, j, k, numPositives, false);
	if (Utils.grOrEq(f_measure, max_fmeasure)) {
	  theRankCutoff = j;
	  theProbCutoff = k;
	  max_fmeasure = f_measure;
	}
      }
    }
    System.err.println("Best rank cutoff: " + theRankCutoff +
		       "\tBest prob cutoff: " + theProbCutoff + 
		       "\tF-Measure: " + max_fmeasure);
  }

  /**
   * Method for determining the number of positive examples.
   */
  private int findMissedPositives(Instances data) throws Exception {

    // Iterate over all examples
    int positives = 0;
    int missingPositives = 0;

    System.err.println("Looking for missed keyphrases in the dataset...");
    for (int i = 0; i < data.numInstances(); i++) {

      // Check if missing, or positive example and increment counters.
      if (data.instance(i).classIsMissing()) {
	missingPositives++;
	positives++;
      } else if (data.instance(i).classValue() == 0) {
	positives++;
      }
    }
    System.err.println("Found " + data.attribute(DOC_NUM_INDEX).numValues() + 
                       " documents in the dataset.");
    System.err.println("Total number of examples missing: " + missingPositives);
    System.err.println("Total number of positive examples: " + positives);

    return positives;
  }

  /**
   * Method for getting subphrases of given phrase.
   */
  public String[] getSubphrases(String phrase){
  
    // Initialize
    StringTokenizer phraseTokenizer = new StringTokenizer(phrase);
    String[] phraseVector = new String[phraseTokenizer.countTokens()];
    int counter = 0;

    // Fill phraseVector
    while (phraseTokenizer.hasMoreElements()){
      phraseVector[counter++] = phraseTokenizer.nextToken();
    }

    // Count subphrases
    int count = 0;
    for (int i = 0; i < phraseVector.length - 1; i++) {
      count += phraseVector.length - i;
    }
    String[] subphrases = new String[count];
    
    // Generate subphrases
    counter = 0;
    for (int i = 0; i < phraseVector.length; i++) {
      for (int j = 0; j < phraseVector.length - i; j++) {
	if ((i == 0) && (j == phraseVector.length - 1)) {
	  // the whole phrase itself is not a subphrase
	} else {
	  if (j == 0) {
	    subphrases[counter] = phraseVector[i];
	  } else {
	    subphrases[counter] = subphrases[counter - 1] + ' ' + phraseVector[i + j];
	  }
	  counter++;
	}
      }
    }
    return subphrases;
  }

  /**
   * Method for getting phrase from given instance.
   */
  public String getPhrase(Instance inst) throws Exception {
    
    // Get phrase
    String back = inst.attribute(0).value((int)inst.value(0));
    return back.substring(1, back.indexOf('(') - 1);
  }

  /**
   * Method for getting and sorting the most probable key phrases for each document.
   * The data has to have the same number of instances in the same order as the training
   * data set. 
   *
   * @param test - the test set (with or without class values)
   * @param filtered - the filtered version of the test set that is classified
   * @param prob - array containing the probabilities of the most probable phrases
   * for each document (Output)
   */
  public void mostProbablePhrases(Instances test, Instances filtered, double[][][] prob)
    throws Exception {

    // Initialize
    double[] current;
    Hashtable[] table = new Hashtable[test.attribute(DOC_NUM_INDEX).numValues()];
    int subphraseIndex = -1;
    int secondaryIndex = -1;

    // Create subphrase index
    if (theSubphraseColumnName.length() > 0){	
      subphraseIndex = test.attribute(theSubphraseColumnName).index();
    }

    // Create secondary key index
    if (theSecKeyColumnName.length() > 0){
      secondaryIndex = test.attribute(theSecKeyColumnName).index();
    }

    // Fill array of hashtables
    for (int i = 0; i < test.attribute(DOC_NUM_INDEX).numValues(); i++){
      table[i] = new Hashtable(test.numInstances() / test.attribute(DOC_NUM_INDEX).numValues());
    }
    for (int i = 0; i < filtered.numInstances(); i++){
      if (!filtered.instance(i).classIsMissing()){

	// Get probability for instance
	current = new double[2];
	current[0] = theClassifier.distributionForInstance(filtered.instance(i))[0];
	current[1] = i;
	if (!Utils.sm(current[0], 0)){
      
	  // Update hashtable
	  int docNum = (int)test.instance(i).value(DOC_NUM_INDEX); 
	  String phrase = getPhrase(test.instance(i));
	  table[docNum].put(phrase, current);

	  // Get and iterate over all subphrases
	  if (subphraseIndex != -2){

	    String[] subphrase = getSubphrases(phrase);
	    for (int j = 0; j < subphrase.length; j++){

	      // Remove subphrase from hashtable if:
	      // its probability is smaller or equal
	      // the original phrases's probability
	      // AND (no column is used
	      // OR higher value is better AND its value is smaller or equal than 
	      // the corresponding value of the phrase
	      // OR lower value is better AND its value is bigger or equal than 
	      // the corresponding value of the phrase)
	      double[] subcurrent = 
		(double[])table[docNum].get(subphrase[j]);
	      if (subcurrent != null &&
		  Utils.smOrEq(subcurrent[0], current[0]) &&
		  (subphraseIndex == -1 || 
		   (theSubphraseHi && 
		    Utils.smOrEq(test.instance((int)subcurrent[1]).
				 value(subphraseIndex),
				 test.instance((int)current[1]).
				 value(subphraseIndex))) ||
		   (!theSubphraseHi && 
		    Utils.grOrEq(test.instance((int)subcurrent[1]).
				 value(subphraseIndex),
				 test.instance((int)current[1]).
				 value(subphraseIndex))))){

		table[docNum].remove(subphrase[j]);
	      }
	    }
	  }
	}
      }
    }

    // Enumerating through all hashtables
    for (int i = 0; i < test.attribute(DOC_NUM_INDEX).numValues(); i++) {

      // Enumerating through the phrases of each hashtable
      Enumeration e = table[i].elements();
      while (e.hasMoreElements()) {
	current = (double[])e.nextElement();

	// Iterate over all slots in temporal array
	for (int j = 0; j < theMaxRankCutoff; j++){

	  // If current probability is higher than value in temporal array -- 
	  // update the rest of the list
	  // OR secondary key is used and equal with corresponding value in temporal array
	  // AND (high value is better AND secondary key value for current phrase is higher
	  // OR  low value is better AND secondary key value for current phrase is lower)
	  // THEN update array
	  if (Utils.gr(current[0], prob[i][j][0]) ||
	      (secondaryIndex != -1 && Utils.eq(current[0], prob[i][j][0]) &&
	       ((theSecKeyHi && Utils.gr(test.instance((int)current[1]).
					 value(secondaryIndex),
					 test.instance((int)prob[i][j][1]).
					 value(secondaryIndex))) ||
		(!theSecKeyHi && Utils.sm(test.instance((int)current[1]).
					  value(secondaryIndex),
					  test.instance((int)prob[i][j][1]).
					  value(secondaryIndex)))))) {
	    for (int k = theMaxRankCutoff - 2; k >= j; k--){
	      prob[i][k + 1][0] = prob[i][k][0];

	      prob[i][k + 1][1] = prob[i][k][1];
	    }
	    prob[i][j][0] = current[0];
	    prob[i][j][1] = current[1];
	    break;
	  }
	}
      }
    }
  }
    
  /**
   * Builds the classifier. 
   */
  public void buildClassifier(InputStream trainStream) throws Exception{
      
    // Initalize
    Instances train, trainNominal, trainDisc;
    double[][][] prob = new double[MAX_NUM_DOCS][theMaxRankCutoff][2];


    System.err.println("Loading data...");
    train = new Instances(trainStream);
    train.setClassIndex(train.numAttributes() - 1);  
 
    System.err.println("Counting positive examples...");
    int numPositives =findMissedPositives(train);

    // Perform cross-validation
    if ((theNumPhrases <= 0) && (theMinProb < 0) && (!theUseTrain)){
      System.err.println("Performing cross-validation...");
      System.err.println("F-measure: (cross-validation) " + 
			 optimizeFMeasure(train, numPositives));

      System.err.println("Deleting columns...");
    }
    
    System.err.println("Deleting columns...");
    DeleteFilter deleteFilter = new DeleteFilter();
    deleteFilter.setInvertSelection(true);
    deleteFilter.setAttributeIndices(indices(train));
    deleteFilter.inputFormat(train);
    trainNominal = Filter.useFilter(train, deleteFilter);
    
    if (theUseDiscretization) {
      System.err.println("Discretizing columns...");
      theDisc = new DiscretiseFilter();
      theDisc.setAttributeIndices(DISC_RANGE);
      if (theEqual) {
	theDisc.setBins(theNumBins);
	theDisc.setClassIndex(-1);
	theDisc.setUseMDL(false);
      } else {
	theDisc.setClassIndex(trainNominal.numAttributes());
      }
      theDisc.inputFormat(trainNominal);
      trainDisc = Filter.useFilter(trainNominal, theDisc);
    } else {
      trainDisc = trainNominal;
    }
    
    // Build classifier
    System.err.println("Building classifier...");
    theClassifier.buildClassifier(trainDisc);
    System.err.println("\n" + theClassifier);

    // Find cutoffs
    if ((theNumPhrases <= 0) && (theUseTrain) && (theMinProb < 0)) {
      System.err.println("Finding most probable keyphrases...");

      mostProbablePhrases(train, trainDisc, prob);
      System.err.println("Finding best cutoffs...");
      bestCutoffs(train, prob, numPositives);

    } else if ((theNumPhrases > 0) || (theMinProb >= 0)){
      theRankCutoff = theNumPhrases;
      theProbCutoff = theMinProb;
    }
  }
    
  /**
   * Test the classifier.
   */
  public void classifyPhrases(InputStream testStream) throws Exception {

    // Initalize
    Instances test;
    Instances testNominal;
    double [][][] prob = new double[MAX_NUM_DOCS][theMaxRankCutoff][2];
    
    if ((theNumPhrases > 0) || (theMinProb >= 0)) {
      theRankCutoff = theNumPhrases;
      theProbCutoff = theMinProb;
    }
    
    System.err.println("Preparing data...");
    test = new Instances(testStream);
    test.setClassIndex(test.numAttributes() - 1);

    System.err.println("Counting positive examples...");
    int numPositives = findMissedPositives(test);
    System.err.println("Deleting columns...");
    DeleteFilter deleteFilter = new DeleteFilter();
    deleteFilter.setInvertSelection(true);
    deleteFilter.setAttributeIndices(indices(test));
    deleteFilter.inputFormat(test);
    testNominal = Filter.useFilter(test, deleteFilter);
    
    if (theUseDiscretization) {
      testNominal = Filter.useFilter(testNominal, theDisc);
    }

    // Get most probable phrases
    System.err.println("Finding most probable keyphrases...");
    mostProbablePhrases(test, testNominal, prob);

    // Compute statistics
    System.err.println("Computing statistics...");
    System.err.println("Rank cutoff: " + theRankCutoff);
    System.err.println("Probability cutoff: " + theProbCutoff);
    System.err.println("F-Measure: " + fMeasure(test, prob, theRankCutoff, theProbCutoff,
						numPositives, true));
    System.err.println("Rank\tPrec.\tConf.");
    precisions(test, prob);
  }

  /**
   * Builds a classifier for the configured training sets and prints out 
   * results to stderr.
   */
  public void iterateTrainingSets(InputStream trainStream, InputStream testStream) throws 
    Exception {

    // Initialize
    Instances train, trainNominal, trainDisc;
    double[][][] prob;
    String[] sizes = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "20", "30", "40", "50", "60", "70",
		      "80", "90", "100", "110", "120", "130"};
    int numDocuments;
    int numPositives;

    Instances test, testNominal;

    // Read train set
    train = new Instances(trainStream);
    train.setClassIndex(train.numAttributes() - 1);

    // Read test set
    test = new Instances(testStream);
    test.setClassIndex(test.numAttributes() - 1);

    // Iterate over all different settings for number of documents
    for (int j = 0; j < sizes.length; j++) {

      System.err.println("Processing " + sizes[j] + " documents");

      // Extract the number of documents
      numDocuments = Integer.valueOf(sizes[j]).intValue();

      // Select documents
      System.err.println("Selecting documents...");
      SelectFilter selectFilter = new SelectFilter();
      int[] currentIndices = new int[numDocuments];
      for (int i = 0; i < numDocuments; i++) {
	currentIndices[i] = i;
      }

      // Keep only the first numDocuments documents
      selectFilter.setInvertSelection(false);
      selectFilter.setAttributeIndex(DOC_NUM_INDEX + 1);
      selectFilter.setNominalIndicesArr(currentIndices);
      selectFilter.inputFormat(train);
      trainNominal = Filter.useFilter(train, selectFilter);
      
      // Count positive examples
      numPositives = findMissedPositives(trainNominal);
      
      System.err.println("Deleting columns...");
      DeleteFilter deleteFilter = new DeleteFilter();
      deleteFilter.setInvertSelection(true);
      deleteFilter.setAttributeIndices(indices(trainNominal));
      deleteFilter.inputFormat(trainNominal);
      trainDisc = Filter.useFilter(trainNominal, deleteFilter);  
      
      if (theUseDiscretization) {
	System.err.println("Discretizing columns...");
	theDisc = new DiscretiseFilter();
	theDisc.setAttributeIndices(DISC_RANGE);
	if (theEqual) {
	  theDisc.setBins(theNumBins);
	  theDisc.setClassIndex(-1);
	  theDisc.setUseMDL(false);
	} else {
	  theDisc.setClassIndex(trainDisc.numAttributes());
	}
	theDisc.inputFormat(trainDisc);
	trainDisc = Filter.useFilter(trainDisc, theDisc);
      }
      // Build classifier
      System.err.println("Building classifier...");
      
      theClassifier.buildClassifier(trainDisc);
      System.err.println("\n" + theClassifier);

      if ((theNumPhrases <= 0) && (theUseTrain) && (theMinProb < 0)) {
	System.err.println("Finding most probable keyphrases...");
	prob = new double[MAX_NUM_DOCS][theMaxRankCutoff][2];
	
	mostProbablePhrases(trainNominal, trainDisc, prob);
	System.err.println("Finding best cutoffs...");
	
	bestCutoffs(trainNominal, prob, numPositives);

      } else if ((theNumPhrases > 0) || (theMinProb >= 0)) {
	theRankCutoff = theNumPhrases;
	theProbCutoff = theMinProb;
      }

      numPositives = findMissedPositives(test);
      System.err.println("Deleting columns...");
      DeleteFilter deleteTest = new DeleteFilter();
      deleteTest.setInvertSelection(true);
      deleteTest.setAttributeIndices(indices(test));
      deleteTest.inputFormat(test);
      testNominal = Filter.useFilter(test, deleteTest);
      if (theUseDiscretization) {
	testNominal = Filter.useFilter(testNominal, theDisc);
      }
      // Get most probable phrases
      System.err.println("Finding most probable keyphrases...");
      prob = new double[MAX_NUM_DOCS][theMaxRankCutoff][2];
      mostProbablePhrases(test, testNominal, prob);
      // Compute statistics
      System.err.println("Computing statistics...");
      System.err.println("Rank cutoff: " + theRankCutoff);
      System.err.println("Probability cutoff: " + theProbCutoff);
      System.err.println("F-Measure: " + fMeasure(test, prob, theRankCutoff, theProbCutoff,
						  numPositives, false));
      System.err.println("Rank\tPrec.\tConf.");
      precisions(test, prob);

    } // for all different training set sizes
  } // iterateTrainingSets
  
  /**
   * Returns an enumeration describing the available options.
   *
   * @return an enumeration of all the available options.
   */
  public Enumeration listOptions() {

    Vector newVector = new Vector(14);

    newVector.addElement(new Option("\tName of the training file.", "t", 1, 
				    "-t <training file>"));
    newVector.addElement(new Option("\tName of the test file.", "T", 1, 
				    "-T <test file>"));
    newVector.addElement(new Option("\tSpecify list of columns to to be used. Class column has to\n" +
				    "\tbe listed.",
				    "R", 1, "-R <name1,name2-name4,...>"));
    newVector.addElement(new Option("\tUse equal width discretization.", 
				    "E", 0, "-E"));
    newVector.addElement(new Option("\tDelete unlikely subphrases. Takes column to be used\n" +
				    "\tin conjunction with probability to delete unlikely\n" +
				    "\tsubphrases. Higher value is better. " +
				    "(\"\" means no column)",
				    "S", 1, "-S <column name>"));
    newVector.addElement(new Option("\tDelete unlikely subphrases. Takes column to be used in\n" +
				    "\tconjunction with probability to delete unlikely subphrases.\n" +
				    "\tLower value is better. (\"\" means no column)",
				    "s", 1, "-s <column name>"));
    newVector.addElement(new Option("\tSecondary key for sorting phrases in table. Primary key:\n" +
				    "\tprobability. Higher value is better. (\"\" means no secondary key)",
				    "K", 1, "-K <column name>"));
    newVector.addElement(new Option("\tSecondary key for sorting phrases in table. Primary key:\n" +
				    "\tprobability. Lower value is better. (\"\" means no secondary key)",
				    "k", 1, "-k <column name>"));
    newVector.addElement(new Option("\tColumn to be used for batched cross-validation.\n"+
				    "\t(\"\" means standard 5-fold cross-validation)", 
				    "B", 1, "-B <column name>"));
    newVector.addElement(new Option("\tThe maximum rank cutoff. (Default 10)", 
				    "X", 1, "-X <rank cutoff>"));
    newVector.addElement(new Option("\tThe minimum rank cutoff. (Default 1)", 
				    "M", 1, "-M <rank cutoff>"));
    newVector.addElement(new Option("\tDon't optimize F-measure. Just output the given number of\n"+
				    "\tphrases.", 
				    "N", 1, "-N <number>"));
    newVector.addElement(new Option("\tDon't optimize F-measure. Just output phrases with probablity\n"+
				    "\tgreater or equal to the given one.", 
				    "P", 1, "-P <prob>"));
    return newVector.elements();
  }

  /**
   * Parses a given list of options. 
   */
  public void parseOptions(String[] options) throws Exception {

    String string;

    // Get number of phrases
    string = Utils.getOption('N', options);
    if (string.length() != 0) {
      theNumPhrases = Integer.parseInt(string);
    }
    // Get min probability
    string = Utils.getOption('P', options);
    if (string.length() != 0) {
      theMinProb = Double.parseDouble(string);
    }

    // Get attribute names
    string = Utils.getOption('R', options);
    if (string.length() != 0) {
      StringTokenizer phraseTokenizer = new StringTokenizer(string, ",", false);
      theCols = new String[phraseTokenizer.countTokens()];
      for (int i = 0; i < theCols.length; i++) {
	theCols[i] = phraseTokenizer.nextToken();
      }
    }
    // Use equal width
    theEqual = Utils.getFlag('E', options);

    // Use discretization
    theUseDiscretization = !Utils.getFlag('D', options);

    // Use subphrases
    string = Utils.getOption('S', options);
    if (string.length() != 0) {
      theSubphraseColumnName = string;
      theSubphraseHi = true;
    }
    String lowString = Utils.getOption('s', options);
    if (lowString.length() != 0) {
      if (string.length() != 0) {
	throw new Exception("Can't use -S and -s at the same time!");
      }
      theSubphraseColumnName = lowString;
      theSubphraseHi = false;
    }
    string = Utils.getOption('K', options);
    if (string.length() != 0) {
      theSecKeyColumnName = string;
      theSecKeyHi = true;
    }
    lowString = Utils.getOption('k', options);
    if (lowString.length() != 0) {
      if (string.length() != 0) {
	throw new Exception("Can't use -K and -k at the same time!");
      }
      theSecKeyColumnName = lowString;
      theSecKeyHi = false;
    }

    // Use cross-validation column
    string = Utils.getOption('B', options);
    if (string.length() != 0) {
      theUseTrain = false;
      theCVColumnName = string;
    } 
    
    // Get maximum rank cutoff
    string = Utils.getOption('X', options);
    if (string.length() != 0) {
      theMaxRankCutoff = Integer.parseInt(string);
    }

    // Get minimum rank cutoff
    string = Utils.getOption('M', options);
    if (string.length() != 0) {
      theMinRankCutoff = Integer.parseInt(string);
    }

    // With -P alone, keep up to theMaxRankCutoff phrases
    if ((theMinProb >= 0) && (theNumPhrases <= 0)) {
      theNumPhrases = theMaxRankCutoff;
    }

    if (theNumPhrases > theMaxRankCutoff){
      theMaxRankCutoff = theNumPhrases;
    }
    if ((theNumPhrases > 0) && (theNumPhrases < theMinRankCutoff)){
      theMinRankCutoff = theNumPhrases;
    }

  }

  public static void main(String[] args) {

    try {


      if (Utils.getFlag('I', args)) {

	System.err.println("Iterating over training sets...");
	String trainFileName = Utils.getOption('t', args);
	String testFileName = Utils.getOption('T', args);
	KEP kep = new KEP();
	kep.parseOptions(args);
	kep.iterateTrainingSets(new BufferedInputStream(new FileInputStream(trainFileName)), 
				new BufferedInputStream(new FileInputStream(testFileName)));
      } else {
	String modelFileName = Utils.getOption('m', args);
	String trainFileName = Utils.getOption('t', args);
	KEP kep;
	
	// Check if model should be saved or loaded
	if (modelFileName.length() != 0) {
	  
	  // Decide whether to load old model or build a new one
	  if (trainFileName.length() != 0) {

	    System.err.println("Building classifier and saving it...");
	    kep = new KEP();
	    kep.parseOptions(args);
	    kep.buildClassifier(new BufferedInputStream(new FileInputStream(trainFileName)));
	    ObjectOutputStream modelObjectOutputStream = 
	      new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(modelFileName)));	  
	    modelObjectOutputStream.writeObject(kep);
	    modelObjectOutputStream.flush();
	    modelObjectOutputStream.close();
	    
	  } else {

	    // Open stream
	    System.err.println("Loading classifier...");
	    ObjectInputStream modelObjectInputStream = 
	      new ObjectInputStream(new GZIPInputStream(new FileInputStream(modelFileName)));
	    kep = (KEP)modelObjectInputStream.readObject();
	    modelObjectInputStream.close();
	    kep.parseOptions(args);
	  }
	} else {
	  
	  // Build new model or finish
	  if (trainFileName.length() != 0) {

	    System.err.println("Building classifier...");
	    kep = new KEP();
	    kep.parseOptions(args);
	    kep.buildClassifier(new BufferedInputStream(new FileInputStream(trainFileName)));
	  } else {
	    
	    throw new Exception("Neither classifier nor training file given!");
	  }
	}
	
	// Test set
	String testFileName = Utils.getOption('T', args);
	if (testFileName.length() != 0) {
	
	  System.err.println("Classifying phrases...");
	  kep.classifyPhrases(new BufferedInputStream(new FileInputStream(testFileName)));
	}
      }
    } catch (Exception e) {

      System.err.println("\nOptions:\n");
      Enumeration enumi = (new KEP()).listOptions();
      while (enumi.hasMoreElements()) {
	Option option = (Option)enumi.nextElement();
	System.err.println(option.synopsis() + '\n' + option.description());
      }
      System.err.println();
      e.printStackTrace();
    }
  }
}
