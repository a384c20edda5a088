package data_structures;

import com.aliasi.util.BoundedPriorityQueue;
import com.sleepycat.bind.tuple.TupleInput;
import com.sleepycat.bind.tuple.TupleOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import utilities.Result;

/**
 * ADC over an inverted file. Each vector joins the list of its nearest coarse centroid and its
 * residual to that centroid is product-quantized; a query scans only the lists of the w coarse
 * centroids nearest to it.
 */
public class IVFADC extends ADC {
	private boolean l2BeforeCoarseQuantization;
	private int w;
	private double[][] coarseQuantizer;
	/**
	 * Per coarse centroid, the internal ids of the vectors in its list.
	 */
	private ArrayList<ArrayList<Integer>> invertedLists = new ArrayList<ArrayList<Integer>>();
	
	public IVFADC(int vectorLength, int numCoarseCentroids, int subVectorLength, int numProductCentroids, boolean l2BeforeCoarseQuantization, boolean l2BeforeProductQuantization, boolean randomBeforeProductQuantization, int maxNumVectors, String BDBEnvHome) {
		super(vectorLength, subVectorLength, numProductCentroids, l2BeforeProductQuantization, randomBeforeProductQuantization, maxNumVectors);
		this.l2BeforeCoarseQuantization = l2BeforeCoarseQuantization;
		for (int c = 0; c < numCoarseCentroids; c++)
			invertedLists.add(new ArrayList<Integer>());
		openEnvironment(BDBEnvHome, false);
	}
	
	/**
	 * @param w number of lists scanned per query
	 */
	public void setW(int w) {
		this.w = w;
	}
	
	public void parseCoarseQuantizer(String file) throws IOException {
		coarseQuantizer = parseCentroids(file);
	}
	
	protected void writeVector(double[] vector, TupleOutput out) {
		double[] coarseVector = l2BeforeCoarseQuantization ? normalizeL2(vector) : vector;
		int list = nearestCentroid(coarseQuantizer, coarseVector, 0);
		out.writeInt(list);
		super.writeVector(computeResidual(coarseVector, list), out);
	}
	
	protected void loadVector(int internalId, TupleInput in) {
		invertedLists.get(in.readInt()).add(internalId);
		super.loadVector(internalId, in);
	}
	
	protected void search(double[] query, BoundedPriorityQueue<Result> nn) {
		double[] coarseQuery = l2BeforeCoarseQuantization ? normalizeL2(query) : query;
		double[] coarseDistances = new double[coarseQuantizer.length];
		Integer[] lists = new Integer[coarseQuantizer.length];
		for (int c = 0; c < lists.length; c++) {
			coarseDistances[c] = squaredDistance(coarseQuery, 0, coarseQuantizer[c]);
			lists[c] = c;
		}
		Arrays.sort(lists, Comparator.comparingDouble(c -> coarseDistances[c]));
		
		for (int i = 0; i < w && i < lists.length; i++) {
			double[][] lookupTable = computeLookupTable(computeResidual(coarseQuery, lists[i]));
			for (int internalId : invertedLists.get(lists[i]))
				offer(nn, internalId, computeDistance(lookupTable, internalId));
		}
	}
	
	private double[] computeResidual(double[] vector, int list) {
		double[] residual = new double[vectorLength];
		for (int i = 0; i < vectorLength; i++)
			residual[i] = vector[i] - coarseQuantizer[list][i];
		return residual;
	}
}
