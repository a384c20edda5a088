/*
 * Stand-in for data that can't be had here: the Holidays images' VLAD vectors, ground truth and
 * locations, the European cities distractors, and the quantizers learned on them. Writes a small synthetic set at the very paths
 * that evaluation.Evaluation.main reads, relative to the folder it runs in.
 */
package standin;

import com.javadocmd.simplelatlng.LatLng;
import com.javadocmd.simplelatlng.LatLngTool;
import com.javadocmd.simplelatlng.util.LengthUnit;

import data_structures.ADC;
import data_structures.AbstractSearchStructure;
import data_structures.IVFADC;
import data_structures.VladArray;

import evaluation.Evaluation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * Four groups, each a query 100g00.jpg and its positives 100g01.jpg, ... near a place of its own.
 * Images of other groups lie about 1.41 apart, beyond main's visual distance threshold.
 */
public class StandInData {
	static final String DATA = "C:/Users/user/Desktop/project/data/";
	static final String COLLECTION = DATA + "Holidays/BDB_4096_SUM+PL+new_surf";
	static final String DISTRACTORS = DATA + "European cities/BDB_distractors_4096";
	/**
	 * Located images unlike any of the collection's.
	 */
	static final int NUM_DISTRACTORS = 3;
	// main's settings
	static final int VECTOR_LENGTH = 4096;
	static final int SUB_VECTOR_LENGTH = 256;
	static final int NUM_PRODUCT_CENTROIDS = 256;
	static final int NUM_COARSE_CENTROIDS = 1024;
	static final String COARSE_QUANTIZER = DATA + "quantizers/coarse quantizers/scbih600surfm.vladb-pca96.coarse1024true200000";
	static final String PRODUCT_QUANTIZER_IVFADC = DATA + "quantizers/residual subquantizers/1024_200000_true/subquantizer_96_6_256_10000_rand.sq";
	static final String PRODUCT_QUANTIZER_ADC = DATA + "quantizers/subquantizers/subquantizer_1024_4_1024_50000_norm_rand.sq";
	
	/**
	 * Per image: its group; its closeness to the group's query, 0 for the query itself, the greater
	 * the nearer; and how many metres north of the group's place it was taken, NaN when unknown.
	 */
	static final double[][] IMAGES = {
		// From three neighbours on, the pair 20 m apart outvotes the nearest image.
		{0, 0, 0}, {0, 3, 30}, {0, 2, 400}, {0, 1.5, 420},
		{1, 0, 0}, {1, 2, 80},
		{2, 0, 0}, {2, 2, 900},
		// A positive with no location, and one that looks less like the query than any other image.
		{3, 0, 0}, {3, 2, Double.NaN}, {3, -0.3, 60},
	};
	
	public static void main(String[] args) throws IOException {
		File data = new File(DATA);
		if (data.exists())
			Files.walk(data.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		Random random = new Random(1);
		
		LinkedHashMap<String, double[]> vectors = new LinkedHashMap<String, double[]>();
		LinkedHashMap<String, LatLng> geolocations = new LinkedHashMap<String, LatLng>();
		ArrayList<double[]> groupQueries = new ArrayList<double[]>();
		StringBuilder groundTruth = new StringBuilder();
		int imageInGroup = 0;
		for (double[] image : IMAGES) {
			int group = (int) image[0];
			if (image[1] == 0) {
				groupQueries.add(randomUnitVector(random, new double[VECTOR_LENGTH], 0));
				imageInGroup = 0;
			}
			String id = ((1000 + group) * 100 + imageInGroup++) + ".jpg";
			vectors.put(id, image[1] == 0 ? groupQueries.get(group) : randomUnitVector(random, groupQueries.get(group), image[1]));
			LatLng place = new LatLng(40 + group, 10 + group);
			geolocations.put(id, Double.isNaN(image[2]) ? null : LatLngTool.travel(place, 0, image[2], LengthUnit.METER));
			groundTruth.append(image[1] == 0 && group > 0 ? "\n" : "").append(id).append(' ');
		}
		write(DATA + "Holidays/ground truth/ground_truth_holidays.txt", groundTruth.toString());
		LinkedHashMap<String, double[]> distractors = new LinkedHashMap<String, double[]>();
		for (int d = 0; d < NUM_DISTRACTORS; d++) {
			distractors.put("d" + d + ".jpg", randomUnitVector(random, new double[VECTOR_LENGTH], 0));
			geolocations.put("d" + d + ".jpg", new LatLng(50 + d, 0));
		}
		
		ADC adc = new ADC(VECTOR_LENGTH, SUB_VECTOR_LENGTH, NUM_PRODUCT_CENTROIDS, false, true, Evaluation.HolidaysSize, COLLECTION + "_adc");
		IVFADC ivfadc = new IVFADC(VECTOR_LENGTH, NUM_COARSE_CENTROIDS, SUB_VECTOR_LENGTH, NUM_PRODUCT_CENTROIDS, true, false, true, Evaluation.HolidaysSize, COLLECTION + "_ivfadc");
		// Learned as the indexes see the vectors: the ADC quantizer holds every vector's sub-vectors;
		// the coarse one, the group queries; the residual one, every vector's residual to each of
		// those, whichever is the nearest.
		ArrayList<double[]> prepared = new ArrayList<double[]>();
		ArrayList<double[]> preparedResiduals = new ArrayList<double[]>();
		ArrayList<double[]> allVectors = new ArrayList<double[]>(vectors.values());
		allVectors.addAll(distractors.values());
		for (double[] vector : allVectors) {
			prepared.add(adc.prepareForProductQuantization(vector));
			for (double[] coarseCentroid : groupQueries) {
				double[] residual = new double[VECTOR_LENGTH];
				for (int i = 0; i < VECTOR_LENGTH; i++)
					residual[i] = vector[i] - coarseCentroid[i];
				preparedResiduals.add(ivfadc.prepareForProductQuantization(residual));
			}
		}
		writeQuantizer(COARSE_QUANTIZER, groupQueries, NUM_COARSE_CENTROIDS, VECTOR_LENGTH);
		writeQuantizer(PRODUCT_QUANTIZER_ADC, prepared, NUM_PRODUCT_CENTROIDS, SUB_VECTOR_LENGTH);
		writeQuantizer(PRODUCT_QUANTIZER_IVFADC, preparedResiduals, NUM_PRODUCT_CENTROIDS, SUB_VECTOR_LENGTH);
		
		index(vectors, geolocations, new VladArray(VECTOR_LENGTH, Evaluation.HolidaysSize, true, COLLECTION, false), adc, ivfadc);
		index(distractors, geolocations, new VladArray(VECTOR_LENGTH, NUM_DISTRACTORS, true, DISTRACTORS, false),
				new ADC(VECTOR_LENGTH, SUB_VECTOR_LENGTH, NUM_PRODUCT_CENTROIDS, false, true, NUM_DISTRACTORS, DISTRACTORS + "_adc"),
				new IVFADC(VECTOR_LENGTH, NUM_COARSE_CENTROIDS, SUB_VECTOR_LENGTH, NUM_PRODUCT_CENTROIDS, true, false, true, NUM_DISTRACTORS, DISTRACTORS + "_ivfadc"));
	}
	
	private static void index(LinkedHashMap<String, double[]> vectors, LinkedHashMap<String, LatLng> geolocations, VladArray vladArray, ADC adc, IVFADC ivfadc) throws IOException {
		adc.parseProductQuantizer(PRODUCT_QUANTIZER_ADC);
		ivfadc.parseCoarseQuantizer(COARSE_QUANTIZER);
		ivfadc.parseProductQuantizer(PRODUCT_QUANTIZER_IVFADC);
		for (AbstractSearchStructure index : new AbstractSearchStructure[] {vladArray, adc, ivfadc}) {
			for (String id : vectors.keySet())
				index.indexVector(id, vectors.get(id), geolocations.get(id));
			index.close();
		}
	}
	
	/**
	 * Writes VECTOR_LENGTH / length sub-quantizers, one after the other, of numCentroids centroids
	 * each: the vectors' parts, then far-off fillers that no vector is nearest to.
	 */
	private static void writeQuantizer(String file, ArrayList<double[]> vectors, int numCentroids, int length) throws IOException {
		double[][] centroids = new double[VECTOR_LENGTH / length * numCentroids][];
		for (int c = 0; c < centroids.length; c++) {
			int offset = c / numCentroids * length;
			if (c % numCentroids < vectors.size())
				centroids[c] = Arrays.copyOfRange(vectors.get(c % numCentroids), offset, offset + length);
			else {
				centroids[c] = new double[length];
				Arrays.fill(centroids[c], 10);
			}
		}
		writeCentroids(file, centroids);
	}
	
	/**
	 * Writes a quantizer file: one centroid a line, values separated by commas.
	 */
	public static void writeCentroids(String file, double[][] centroids) throws IOException {
		StringBuilder text = new StringBuilder();
		for (double[] centroid : centroids) {
			for (int i = 0; i < centroid.length; i++)
				text.append(i == 0 ? "" : ",").append(centroid[i]);
			text.append('\n');
		}
		write(file, text.toString());
	}
	
	private static void write(String file, String text) throws IOException {
		new File(file).getParentFile().mkdirs();
		PrintWriter out = new PrintWriter(file);
		out.print(text);
		out.close();
	}
	
	/**
	 * normalize(closeness * towards + noise), the noise about unit length.
	 */
	private static double[] randomUnitVector(Random random, double[] towards, double closeness) {
		double[] vector = new double[VECTOR_LENGTH];
		double norm = 0;
		for (int i = 0; i < VECTOR_LENGTH; i++) {
			vector[i] = closeness * towards[i] + random.nextGaussian() / Math.sqrt(VECTOR_LENGTH);
			norm += vector[i] * vector[i];
		}
		for (int i = 0; i < VECTOR_LENGTH; i++)
			vector[i] /= Math.sqrt(norm);
		return vector;
	}
}
