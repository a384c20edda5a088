package data_structures;

import com.aliasi.util.BoundedPriorityQueue;
import com.sleepycat.bind.tuple.TupleInput;
import com.sleepycat.bind.tuple.TupleOutput;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import utilities.Result;

/**
 * Product quantization searched by asymmetric distance computation. Each indexed vector is kept as
 * the numbers of the centroids nearest to its sub-vectors, and every indexed vector is scanned.
 */
public class ADC extends AbstractSearchStructure {
	/**
	 * Fixed, so that indexing, search and the quantizers learned offline permute alike.
	 */
	private static final long PERMUTATION_SEED = 1;
	
	private int subVectorLength;
	private int numProductCentroids;
	private boolean l2BeforeProductQuantization;
	/**
	 * Stays null unless randomBeforeProductQuantization.
	 */
	private int[] permutation;
	/**
	 * Indexed as [sub-quantizer][centroid][component].
	 */
	private double[][][] productQuantizer;
	/**
	 * Per internal id, the number of the centroid nearest to each sub-vector.
	 */
	private int[][] codes;
	
	public ADC(int vectorLength, int subVectorLength, int numProductCentroids, boolean l2BeforeProductQuantization, boolean randomBeforeProductQuantization, int maxNumVectors, String BDBEnvHome) {
		this(vectorLength, subVectorLength, numProductCentroids, l2BeforeProductQuantization, randomBeforeProductQuantization, maxNumVectors);
		openEnvironment(BDBEnvHome, false);
	}
	
	/**
	 * Leaves the environment to the subclass, which opens it once its own fields are set.
	 */
	protected ADC(int vectorLength, int subVectorLength, int numProductCentroids, boolean l2BeforeProductQuantization, boolean randomBeforeProductQuantization, int maxNumVectors) {
		super(vectorLength, maxNumVectors);
		this.subVectorLength = subVectorLength;
		this.numProductCentroids = numProductCentroids;
		this.l2BeforeProductQuantization = l2BeforeProductQuantization;
		codes = new int[maxNumVectors][];
		if (randomBeforeProductQuantization) {
			permutation = new int[vectorLength];
			for (int i = 0; i < vectorLength; i++)
				permutation[i] = i;
			Random random = new Random(PERMUTATION_SEED);
			for (int i = vectorLength - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				int swap = permutation[i];
				permutation[i] = permutation[j];
				permutation[j] = swap;
			}
		}
	}
	
	/**
	 * Reads vectorLength / subVectorLength sub-quantizers of numProductCentroids centroids each,
	 * one after the other.
	 */
	public void parseProductQuantizer(String file) throws IOException {
		double[][] centroids = parseCentroids(file);
		productQuantizer = new double[vectorLength / subVectorLength][][];
		for (int s = 0; s < productQuantizer.length; s++)
			productQuantizer[s] = Arrays.copyOfRange(centroids, s * numProductCentroids, (s + 1) * numProductCentroids);
	}
	
	/**
	 * Prepares a vector, indexed or queried alike, for the product quantizer: L2-normalised when
	 * l2BeforeProductQuantization, then permuted when randomBeforeProductQuantization.
	 */
	public double[] prepareForProductQuantization(double[] vector) {
		double[] prepared = l2BeforeProductQuantization ? normalizeL2(vector) : vector;
		if (permutation == null)
			return prepared;
		double[] permuted = new double[vectorLength];
		for (int i = 0; i < vectorLength; i++)
			permuted[i] = prepared[permutation[i]];
		return permuted;
	}
	
	protected void writeVector(double[] vector, TupleOutput out) {
		double[] prepared = prepareForProductQuantization(vector);
		for (int s = 0; s < productQuantizer.length; s++)
			out.writeInt(nearestCentroid(productQuantizer[s], prepared, s * subVectorLength));
	}
	
	protected void loadVector(int internalId, TupleInput in) {
		int[] code = new int[vectorLength / subVectorLength];
		for (int s = 0; s < code.length; s++)
			code[s] = in.readInt();
		codes[internalId] = code;
	}
	
	protected void search(double[] query, BoundedPriorityQueue<Result> nn) {
		double[][] lookupTable = computeLookupTable(query);
		for (int i = 0; i < loadCounter; i++)
			offer(nn, i, computeDistance(lookupTable, i));
	}
	
	/**
	 * Per sub-quantizer, the squared distances from the query's sub-vector to every centroid.
	 */
	protected double[][] computeLookupTable(double[] query) {
		double[] prepared = prepareForProductQuantization(query);
		double[][] lookupTable = new double[productQuantizer.length][numProductCentroids];
		for (int s = 0; s < productQuantizer.length; s++) {
			for (int c = 0; c < numProductCentroids; c++)
				lookupTable[s][c] = squaredDistance(prepared, s * subVectorLength, productQuantizer[s][c]);
		}
		return lookupTable;
	}
	
	protected double computeDistance(double[][] lookupTable, int internalId) {
		double sum = 0;
		for (int s = 0; s < lookupTable.length; s++)
			sum += lookupTable[s][codes[internalId][s]];
		return Math.sqrt(sum);
	}
}
