/*
 * Scores image retrieval on a benchmark. Per-query ground truth (positive and junk image names) is
 * loaded, a search index is built over stored vectors, and each query image's own stored vector is
 * run against it so the ranking can be scored. main picks the dataset and search method and fills
 * the static index fields, then calls computeMeasures and then outputAverageMeasures. A
 * ground-truth loader must run before that, because it fills queryNames, posSet and junkSet, which
 * computeMeasures and every metric method read. For each query, neighbours from the collection and
 * an optional distractor index are merged and scored, and with geolocation on, location-estimate
 * errors are recorded.
 */
package evaluation;

import com.aliasi.util.BoundedPriorityQueue;
import com.javadocmd.simplelatlng.LatLng;
import com.javadocmd.simplelatlng.LatLngTool;
import com.javadocmd.simplelatlng.util.LengthUnit;

import data_structures.ADC;
import data_structures.AbstractSearchStructure;
import data_structures.IVFADC;
import data_structures.VladArray;

import geolocation.Geolocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import utilities.Result;

import weka.core.Utils;

public class Evaluation {
	/**
	 * Collection sizes and query counts per dataset. Only the size constants are read here, as the
	 * number of stored vectors main opens for the chosen dataset.
	 */
	public final static int OxfordSize = 5063;
	public final static int ParisSize = 6392;
	public final static int HolidaysSize = 1491;
	public final static int EC1MSize = 1081;
	public final static int OxfordQueries = 55;
	public final static int ParisQueries = 55;
	public final static int HolidaysQueries = 500;
	public final static int EC1MSizeQueries = 156;
	/**
	 * Per-query scores, indexed in the same order as queryNames and averaged by
	 * outputAverageMeasures. They hold average precision, precision, recall and F-measure in that
	 * order.
	 */
	double[] ap;
	double[] pr;
	double[] re;
	double[] fm;
	
	/**
	 * Geolocation error in meters, as [query][k] where column k used k + 1 neighbours. A failed
	 * estimate is stored as Double.MAX_VALUE, which outputAverageMeasures counts separately.
	 */
	double[][] qDistance;
	
	/**
	 * With zero, no distractor index is built and distractorsIndex stays null, which
	 * computeMeasures checks before searching or merging it.
	 */
	private static int numDistractors = 0;
	private static boolean geolocation = true;
	/**
	 * Neighbours farther than this distance end the counting loops of precision, recall and
	 * F-measure. It is also passed to each Geolocator.
	 */
	private static double visualDistanceThreshold = 1.0; //1.0, 1.1, 1.2
	private static double quantizationThreshold = 200.0; //40.0, 100.0, 200.0, 400.0
	
	/**
	 * Always built, whatever the search method, because computeMeasures reads every query's vector
	 * and true location from it.
	 */
	private static VladArray collectionVladArray;
	private static AbstractSearchStructure collectionIndex;
	private static AbstractSearchStructure distractorsIndex;
	
	//query name : [file names of junk images]
	private HashMap<String, HashSet<String>> junkSet;
	/**
	 * Query image names in loading order; their positions match the indices of ap, pr, re, fm and
	 * qDistance.
	 */
	private ArrayList<String> queryNames;
	
	//query name : [file names of good and ok images]
	private HashMap<String, HashSet<String>> posSet;
	
	
	public static void main(String [] args) throws Exception {

		String datasetName = "Holidays";
		
		String distractorsPath = "C:/Users/user/Desktop/project/data/European cities/";
		SearchMethod search = SearchMethod.plain;
		int vectorLength = 4096;
		int numSubquantizers = 16;
		int numProductCentroids = 256;
		// With 4096 dimensions and 16 subquantizers, each subvector has 256 dimensions.
		int subVectorLength = vectorLength / numSubquantizers;
		
		boolean l2BeforeCoarseQuantization = true;
		boolean l2BeforeProductQuantization = false;
		boolean randomBeforeProductQuantization = true;
		
		String coarseQuantizerFile = "C:/Users/user/Desktop/project/data/quantizers/coarse quantizers/scbih600surfm.vladb-pca96.coarse1024true200000";
		String productQuantizerFileIVFADC = "C:/Users/user/Desktop/project/data/quantizers/residual subquantizers/1024_200000_true/subquantizer_96_6_256_10000_rand.sq";
		String productQuantizerFileADC = "C:/Users/user/Desktop/project/data/quantizers/subquantizers/subquantizer_1024_4_1024_50000_norm_rand.sq";
		int numCoarseCentroids =  1024;
		int w = 64;
		
		int datasetSize = 0;
		String datasetGroundTruth = "";
		String datasetPath = "";
		
		Evaluation eval = new Evaluation();
		
		// Each branch sets the data path and size and replaces the ground-truth maps. An
		// unrecognised name only prints a message.
		if (datasetName.equals("Oxford")) {
			datasetPath = "C:/Users/user/Desktop/project/data/Oxford/";
			datasetSize = OxfordSize;
			datasetGroundTruth = "C:/Users/user/Desktop/project/data/Oxford/ground_truth/";
			eval.loadGroundTruthOxford(datasetGroundTruth);
		}		
		else if (datasetName.equals("Paris")) {
			datasetPath = "C:/Users/user/Desktop/project/data/Paris/";
			datasetSize = ParisSize;
			datasetGroundTruth = "C:/Users/user/Desktop/project/data/Paris/ground_truth/";
			eval.loadGroundTruthParis(datasetGroundTruth);
		}
		else if (datasetName.equals("Holidays")) {
			datasetPath = "C:/Users/user/Desktop/project/data/Holidays/";
			datasetSize = HolidaysSize;
			datasetGroundTruth = datasetPath + "ground truth/ground_truth_holidays.txt";
			eval.loadGroundTruthHolidays(datasetGroundTruth);
		}
		else if (datasetName.equals("EC1M")) {
			datasetPath = "C:/Users/user/Desktop/project/data/European cities/";
			datasetSize = EC1MSize;
			datasetGroundTruth = datasetPath + "ec1m_gt.txt";
			eval.loadGroundTruthEC1M(datasetGroundTruth);
		}
		else {
			System.out.println("Cannot evaluate dataset!");
		}
		
		boolean l2NormalizeAfterPCA = true;
		
		String BDBenvCollection = datasetPath + "BDB_" + vectorLength + "_SUM+PL+new_surf";
		String BDBenvDistractors = distractorsPath + "BDB_distractors_" + vectorLength;
		
		// The stored vectors are opened under a name built from the dataset path and vector
		// length. For the plain method this same object also serves as the index.
		collectionVladArray = new VladArray(vectorLength, datasetSize, l2NormalizeAfterPCA, BDBenvCollection, true);
		
		switch(search){
		case plain:
			collectionIndex = collectionVladArray;
			if (numDistractors > 0) {
				distractorsIndex = new VladArray(vectorLength, numDistractors, l2NormalizeAfterPCA, BDBenvDistractors, true);
			}
			break;
		case adc:
			// An ADC index is unusable for search until its product quantizer file has been
			// parsed, so parsing follows construction directly.
			collectionIndex = new ADC(vectorLength, subVectorLength, numProductCentroids, l2BeforeProductQuantization, randomBeforeProductQuantization, datasetSize, BDBenvCollection + "_adc");
			((ADC)collectionIndex).parseProductQuantizer(productQuantizerFileADC);
			if (numDistractors > 0) {
				distractorsIndex = new ADC(vectorLength, subVectorLength, numProductCentroids, l2BeforeProductQuantization, randomBeforeProductQuantization, numDistractors, BDBenvDistractors + "_adc");
				((ADC)distractorsIndex).parseProductQuantizer(productQuantizerFileADC);
			}
			break;
		case ivfadc:
			// An IVFADC index needs w set and both the coarse and the residual product quantizers
			// parsed before computeMeasures searches it. The distractor index gets the same
			// quantizers so that distances from both indexes can be merged.
			collectionIndex = new IVFADC(vectorLength, numCoarseCentroids, subVectorLength, numProductCentroids, l2BeforeCoarseQuantization, l2BeforeProductQuantization, randomBeforeProductQuantization, datasetSize, BDBenvCollection + "_ivfadc");
			((IVFADC)collectionIndex).setW(w);
			((IVFADC)collectionIndex).parseCoarseQuantizer(coarseQuantizerFile);
			((IVFADC)collectionIndex).parseProductQuantizer(productQuantizerFileIVFADC);
			if (numDistractors > 0) {
				distractorsIndex = new IVFADC(vectorLength, numCoarseCentroids, subVectorLength, numProductCentroids, l2BeforeCoarseQuantization, l2BeforeProductQuantization, randomBeforeProductQuantization, numDistractors, BDBenvDistractors + "_ivfadc");	
				((IVFADC)distractorsIndex).setW(w);
				((IVFADC)distractorsIndex).parseCoarseQuantizer(coarseQuantizerFile);
				((IVFADC)distractorsIndex).parseProductQuantizer(productQuantizerFileIVFADC);
			}
			break;
		default: System.out.println("Search method is wrong!");break;
		}
		
		// The whole collection size: the query itself fills one slot, so every other image can be ranked.
		int numResults = datasetSize;
		eval.computeMeasures(numResults);
		
		eval.outputAverageMeasures();
		
	}
	
	/**
	 * Walks the ranking, skipping junk images and the query itself. At each positive it adds the
	 * precision so far, then divides by the number of positives. Example: positives {a, b} and
	 * ranking [query, a, x, b] give 1/1 + 2/3, divided by 2, about 0.833. A result above 1 prints
	 * a message and exits the process.
	 */
	private double computeAP(Result[] nearestNeighbors, String queryName) {
		
		HashSet<String> positive = posSet.get(queryName);
		HashSet<String> junk = junkSet.get(queryName);
		
		double ap = 0.0;
		double retrievedCounter = 0.0;
		double relevantCounter = 0.0;
		for (int i = 0; i < nearestNeighbors.length; i++) {
			if (!junk.contains(nearestNeighbors[i].getExternalId()) &&
					!nearestNeighbors[i].getExternalId().equals(queryName)) {
				retrievedCounter++;
				if (positive.contains(nearestNeighbors[i].getExternalId())) {
					relevantCounter++;
					ap += (relevantCounter/retrievedCounter);
				}
			}
		}
		ap = ap / positive.size();
		
		if (ap > 1) {
			System.out.println("Something is wrong!");
			System.exit(0);
		}
		
		return ap;
	}
	
	/**
	 * 
	 * @param numResults number of nearest neighbours retrieved per query
	 * @throws Exception
	 */
	public void computeMeasures(int numResults) throws Exception {
		
		// Each query that fails to estimate a location adds up to maxK to this counter. So the
		// final print divides by maxK, and integer division drops partial queries.
		int noEstimationCounter = 0;
		
		int numQueries = queryNames.size();
		ap = new double[numQueries];
		pr = new double[numQueries];
		re = new double[numQueries];
		fm = new double[numQueries];
		
		//TODO: make it an option	
		int maxK = 50;
		qDistance = new double[numQueries][];
		for (int m = 0; m < numQueries; m++)
			qDistance[m] = new double[maxK];
		
		double avgResponseTime = 0.0;
		for (int i = 0; i < numQueries; i++) {
			String queryImageName = queryNames.get(i);
			System.out.println((i+1) + " query image: " + queryImageName);
			//retrieve the similar images to the query
			
			int queryIndex = collectionVladArray.getInternalId(queryImageName, null);
			double[] queryVector = collectionVladArray.getVladVector(queryIndex);
			
			LatLng trueGeolocation = null;
			if (geolocation) {
				trueGeolocation = collectionVladArray.getGeolocation(queryIndex, null);
				if (trueGeolocation != null) {
					System.out.println("Real location: " + trueGeolocation.getLatitude() + "," + trueGeolocation.getLongitude() + "\t");
				}
				else {
					System.out.println("Real location: " + "Unknown!" + "\t");
				}
			}
			
			Result[] nnVectorsCollection = null;
			Result[] nnVectorsDistractors = null;
			
			// The timed span covers both index searches but not merging or scoring. Nanoseconds
			// are divided by a million: 2,500,000 ns gives 2.5 ms.
			long start = System.nanoTime();
			
			//retrieve NN from collection and distractors
			nnVectorsCollection = collectionIndex.computeNearestNeighbors(numResults, queryVector);
			if (distractorsIndex != null)
				nnVectorsDistractors = distractorsIndex.computeNearestNeighbors(numResults, queryVector);
			
			long end = System.nanoTime();
			double responseTime = (end - start)/1000000.0;
			avgResponseTime += responseTime;
			
			System.out.println("Response time: " + responseTime + " ms");
			
			//merge results from collection and distractors
			BoundedPriorityQueue<Result> nnQueue = new BoundedPriorityQueue<Result>(new Result(), numResults);
			for (int j = 0; j < nnVectorsCollection.length; j++) {		
				nnQueue.offer(nnVectorsCollection[j]);
			}
			if (distractorsIndex != null) {
				for (int j = 0; j < nnVectorsDistractors.length; j++) {		
					nnQueue.offer(nnVectorsDistractors[j]);
				}
			}
			
			Result[] results = new Result[nnQueue.size()];
			System.out.print("Results: ");
			// Polling empties the queue into the array in the queue's priority order. Only
			// positions 0 to 5 that are not the query are printed, with their distance to the true
			// location when both locations are known.
			for (int j = 0; j < results.length; j++) {
				results[j] = nnQueue.poll();
				if (!results[j].getExternalId().equals(queryImageName) && j <= 5) {
					System.out.print(results[j].getExternalId() + " d: ");
					if (geolocation) {
						if (results[j].getGeolocation() != null && trueGeolocation != null) {
							double distanceInMeters = LatLngTool.distance(results[j].getGeolocation(), trueGeolocation, LengthUnit.METER);
							System.out.print(distanceInMeters);
						}
						else
							System.out.print("unknown");
					}
					System.out.print(" | ");
				}
			}
			System.out.println();

			//compute measures
			this.ap[i] = computeAP(results, queryNames.get(i));
			this.pr[i] = computePr(results, queryNames.get(i));
			this.re[i] = computeRe(results, queryNames.get(i));
			this.fm[i] = computeFm(results, queryNames.get(i), 1.0);
			
			if (geolocation) {
				for (int k = 0; k < maxK; k++) {
					// The fourth argument runs from 1 to maxK, giving one estimate per value,
					// stored in column k.
					Geolocator geoloc = new Geolocator(results, visualDistanceThreshold, quantizationThreshold, k + 1, true);
					
		    		LatLng estimatedGeolocation = geoloc.estLocClever();
		    		
		    		if (estimatedGeolocation != null && trueGeolocation != null) {
		        		double distanceInMeters = LatLngTool.distance(estimatedGeolocation, trueGeolocation, LengthUnit.METER);
		        		qDistance[i][k] = distanceInMeters;
		        	}
		        	else {
		        		// MAX_VALUE is above every meter threshold in outputAverageMeasures, so a
		        		// missing estimate is never counted as close.
		        		qDistance[i][k] = Double.MAX_VALUE;
		        		noEstimationCounter++;
		        	}
				}
			}
			
		}
		
		System.out.println("Average response time: " + (avgResponseTime / numQueries) + " ms ");
		System.out.println("No estimation counter: " + (noEstimationCounter / maxK));
	}
	
	
	/**
	 * Recall counts true positives among results within visualDistanceThreshold, skipping junk and
	 * the query. The loop stops at the first result beyond the threshold. Missed positives are the
	 * positive count minus true positives. fp stays zero here, so the first test only holds when
	 * there are no positives, and then 1 is returned.
	 */
	private double computeRe(Result[] nearestNeighbors, String queryName) {

		HashSet<String> positive = posSet.get(queryName);
		HashSet<String> junk = junkSet.get(queryName);
		
		double tp = 0.0;
		double fp = 0.0;
		double fn = 0.0;
		
		for (int i = 0; i < nearestNeighbors.length; i++) {

			//set visualDistanceThreshold
			if (nearestNeighbors[i].getDistance() > visualDistanceThreshold)
				break;
			
			if (!junk.contains(nearestNeighbors[i].getExternalId()) &&
					!nearestNeighbors[i].getExternalId().equals(queryName)) {
				if (positive.contains(nearestNeighbors[i].getExternalId())) {
					tp++;
				}
			}
		}
		fn = positive.size() - tp;
		if (tp + fp + fn == 0) 
			return 1;
		else if (tp + fn == 0) 
			return 0;
		else 
			return tp / (tp + fn);
		
	}
	
	/**
	 * Same loop as computeRe, but non-junk results that are not positive count as false positives.
	 * Example: 3 positives and 1 other within the threshold give 3 / 4 = 0.75. With no positives
	 * in the ground truth and nothing counted, 1 is returned; with positives but nothing counted,
	 * 0 is returned.
	 */
	private double computePr(Result[] nearestNeighbors, String queryName) {

		HashSet<String> positive = posSet.get(queryName);
		HashSet<String> junk = junkSet.get(queryName);
		
		double tp = 0.0;
		double fp = 0.0;
		double fn = 0.0;
		
		for (int i = 0; i < nearestNeighbors.length ; i++) {

			//set visualDistanceThreshold
			if (nearestNeighbors[i].getDistance() > visualDistanceThreshold)
				break;
			
			if (!junk.contains(nearestNeighbors[i].getExternalId()) &&
					!nearestNeighbors[i].getExternalId().equals(queryName)) {
				if (positive.contains(nearestNeighbors[i].getExternalId())) {
					tp++;
				}
				else
					fp++;

			}
		}
		fn = positive.size() - tp;
		if (tp + fp + fn == 0) 
			return 1;
		else if (tp + fp == 0) 
			return 0;
		else 
			return tp / (tp + fp);
		
	}
	
	/**
	 * Counts tp, fp and fn as computePr does and then applies the weighted F formula. Example with
	 * beta 1: tp 3, fp 1, fn 2 give 6 / (6 + 2 + 1), about 0.667.
	 */
	private double computeFm(Result[] nearestNeighbors, String queryName, double beta) {

		HashSet<String> positive = posSet.get(queryName);
		HashSet<String> junk = junkSet.get(queryName);
		
		double tp = 0.0;
		double fp = 0.0;
		double fn= 0.0;
		
		for (int i = 0; i < nearestNeighbors.length ; i++) {

			//set visualDistanceThreshold
			if (nearestNeighbors[i].getDistance() > visualDistanceThreshold)
				break;
			
			if (!junk.contains(nearestNeighbors[i].getExternalId()) &&
					!nearestNeighbors[i].getExternalId().equals(queryName)) {
				if (positive.contains(nearestNeighbors[i].getExternalId())) {
					tp++;
				}
				else
					fp++;

			}
		}
		fn = positive.size() - tp;
		if (tp + fp + fn == 0) 
			return 1;
		else {
			double beta2 = beta * beta;
			return ((beta2 + 1) * tp) / ((beta2 + 1) * tp + beta2 * fn + fp);
		}
		
	}
	
	public void outputAverageMeasures() {
		System.out.println("mAP: " + Utils.mean(ap));
		System.out.println("Precision: " + Utils.mean(pr));
		System.out.println("Recall: " + Utils.mean(re));
		System.out.println("Fmeasure: " + Utils.mean(fm));
		
		// One output row per neighbour count. The buckets are cumulative, so a query within 50 m
		// also counts toward 100 m and 500 m. Wrong estimates are the queries left after removing
		// those within 500 m and those without an estimate: 10 queries, 6 close and 1 missing give
		// 3.
		for (int j = 0; j < qDistance[0].length; j++) {
			System.out.print((j + 1) + " ");
			int at50m = 0;
			int at100m = 0;
			int at500m = 0;
			int noEstimation = 0;
			for (int i = 0; i < qDistance.length; i++) {
				if (qDistance[i][j] <= 50) at50m++;
				if (qDistance[i][j] <= 100) at100m++;
				if (qDistance[i][j] <= 500) at500m++;
				if (qDistance[i][j] == Double.MAX_VALUE) noEstimation++;
			}
			int wrongEstimates = (qDistance.length - at500m - noEstimation);
			System.out.println((int)quantizationThreshold + " " + visualDistanceThreshold + " " + at50m + " "
					+ at100m + " " + at500m + " " + noEstimation + " "
					+ wrongEstimates);
			
		}
	}
	
	/**
	 * Replaces all ground truth with one entry per query file in the folder. Lines of the good and
	 * ok files together form the positive set, and junk lines form the junk set, each with ".jpg"
	 * appended so they match result ids.
	 */
	public void loadGroundTruthOxford(String gtFolder) throws IOException{
		System.out.println("Loading ground truth for Oxford dataset..");
		
		this.posSet = new HashMap<String, HashSet<String> >();
		this.junkSet = new HashMap<String, HashSet<String> >();
		this.queryNames = new ArrayList<String>();
		
		File dir = new File(gtFolder);

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.contains("_query");
			}
		};
		// Each list is filtered by its suffix; the arrays must be equally long and line up for
		// index i to pair them.
		String[] queryFiles = dir.list(filter);

		filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.contains("_good");
			}
		};
		String[] goodFiles = dir.list(filter);

		filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.contains("_ok");
			}
		};
		String[] okFiles = dir.list(filter);

		filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.contains("_junk");
			}
		};
		String[] junkFiles = dir.list(filter);
		for (String[] files : new String[][] {queryFiles, goodFiles, okFiles, junkFiles})
			Arrays.sort(files);
		
		// Sorted, the i-th good, ok and junk files belong to the i-th query file, as they share its
		// name before the suffix.
		for (int i=0; i < queryFiles.length; i++) {	
			//parse filename for positive set
			HashSet<String> posList = new HashSet<String>();
			BufferedReader in = new BufferedReader(new FileReader(gtFolder + goodFiles[i]));
			String line;
			while ((line = in.readLine()) != null) {
				posList.add(line + ".jpg");
			}
			in.close();
			
			in = new BufferedReader(new FileReader(gtFolder + okFiles[i]));
			while ((line = in.readLine()) != null) {
				posList.add(line + ".jpg");
			}
			in.close();
			
			//parse filename for junk set
			HashSet<String> junkList = new HashSet<String>();
			in = new BufferedReader(new FileReader(gtFolder + junkFiles[i]));
			while ((line = in.readLine()) != null) {
				junkList.add(line + ".jpg");
			}
			in.close();
			
			//parse filename for query
			in = new BufferedReader(new FileReader(gtFolder + queryFiles[i]));
			// The query id is taken from the first line, after the "oxc1_" marker and before the
			// first space, plus ".jpg". For example "oxc1_xyz 1 2 3 4" gives "xyz.jpg".
			String query = in.readLine().split("oxc1_")[1].split(" ")[0] + ".jpg";
			
			in.close();
			
			queryNames.add(query);
			posSet.put(query, posList);
			junkSet.put(query, junkList);
			
		}
		System.out.println("Ground truth for Oxford dataset loaded!");
	}
	
	
	/**
	 * Same pairing of sorted query, good, ok and junk files as the Oxford loader, but lines are
	 * used as they stand, with no suffix added.
	 */
	public void loadGroundTruthParis(String gtFolder) throws IOException {
		System.out.println("Loading ground truth for Paris dataset..");

		this.posSet = new HashMap<String, HashSet<String> >();
		this.junkSet = new HashMap<String, HashSet<String> >();
		this.queryNames = new ArrayList<String>();
		
		File dir = new File(gtFolder);

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.contains("_query");
			}
		};
		String[] queryFiles = dir.list(filter);

		filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.contains("_good");
			}
		};
		String[] goodFiles = dir.list(filter);

		filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.contains("_ok");
			}
		};
		String[] okFiles = dir.list(filter);

		filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.contains("_junk");
			}
		};
		String[] junkFiles = dir.list(filter);
		for (String[] files : new String[][] {queryFiles, goodFiles, okFiles, junkFiles})
			Arrays.sort(files);
		
		for (int i=0; i < queryFiles.length; i++) {	
			//parse filename for positive set
			HashSet<String> posList = new HashSet<String>();
			BufferedReader in = new BufferedReader(new FileReader(gtFolder + goodFiles[i]));
			String line;
			while ((line = in.readLine()) != null) {
				posList.add(line);
			}
			in.close();
			
			in = new BufferedReader(new FileReader(gtFolder + okFiles[i]));
			while ((line = in.readLine()) != null) {
				posList.add(line);
			}
			in.close();
			
			//parse filename for junk set
			HashSet<String> junkList = new HashSet<String>();
			in = new BufferedReader(new FileReader(gtFolder + junkFiles[i]));
			while ((line = in.readLine()) != null) {
				junkList.add(line);
			}
			in.close();
			
			//parse filename for query
			in = new BufferedReader(new FileReader(gtFolder + queryFiles[i]));
			// The query id is the first space-separated token of the query file's first line.
			String query = in.readLine().split(" ")[0];
			in.close();
			
			queryNames.add(query);
			posSet.put(query, posList);
			junkSet.put(query, junkList);
			
		}
		System.out.println("Ground truth for Paris dataset loaded!");

	}
	
	public void loadGroundTruthHolidays(String filename) throws IOException {
		System.out.println("Loading ground truth for Holidays dataset..");
		
		this.posSet = new HashMap<String, HashSet<String> >();
		this.junkSet = new HashMap<String, HashSet<String> >();
		this.queryNames = new ArrayList<String>();
		
		BufferedReader in = new BufferedReader(new FileReader(filename));
		String line  = "";
		int queryCounter = 0;
		while((line = in.readLine()) != null) {
			String[] relevantImagesString = line.trim().split("\\s+");
			int query = (1000 + queryCounter) * 100;
			String queryString = String.valueOf(query) + ".jpg";
			
			HashSet<String> posList = new HashSet<String>();
			for (int i = 1; i < relevantImagesString.length; i++) {
				int pos = query + i;
				String posString = String.valueOf(pos) + ".jpg";
				posList.add(posString);
			}
			
			// Empty junk set: only the query's own id is excluded when scoring.
			HashSet<String> junkList = new HashSet<String>();
			
			queryNames.add(queryString);
			posSet.put(queryString, posList);
			junkSet.put(queryString, junkList);
			queryCounter++;
		}
		in.close();

	}
	
/**
 * Each line is split on whitespace. The first token is the query id and the rest are its
 * positives, taken as written. Junk sets are empty.
 */
public void loadGroundTruthEC1M(String filename) throws IOException {
		
		System.out.println("Loading ground truth for EC1M dataset..");
		
		this.posSet = new HashMap<String, HashSet<String> >();
		this.junkSet = new HashMap<String, HashSet<String> >();
		this.queryNames = new ArrayList<String>();
		
		BufferedReader in = new BufferedReader(new FileReader(filename));
		String line  = "";
		while((line = in.readLine()) != null) {
			String[] lineSplitted = line.trim().split("\\s+");
			
			HashSet<String> posList = new HashSet<String>();
			for (int i = 1; i < lineSplitted.length; i++) {
				posList.add(lineSplitted[i]);
			}
			
			HashSet<String> junkList = new HashSet<String>();
			
			queryNames.add(lineSplitted[0]);
			posSet.put(lineSplitted[0], posList);
			junkSet.put(lineSplitted[0], junkList);
		}
		in.close();

	}
	
	/**
	 * Chooses which index main builds: the raw vector array, an ADC index, or an IVFADC index.
	 */
	public enum SearchMethod { plain, adc, ivfadc };

}
