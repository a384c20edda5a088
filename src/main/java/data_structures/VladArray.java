/*
 * Keeps each vector whole: writeVector stores its doubles as given, loadVector reads them into
 * vladVectors, L2-normalised when l2NormalizeAfterPCA, on open and after each indexVector, and
 * search compares the query with every loaded vector.
 */
package data_structures;

import com.aliasi.util.BoundedPriorityQueue;
import com.sleepycat.bind.tuple.TupleInput;
import com.sleepycat.bind.tuple.TupleOutput;

import utilities.Result;

/**
 * VLAD vectors kept whole and searched exhaustively.
 */
public class VladArray extends AbstractSearchStructure {
	private boolean l2NormalizeAfterPCA;
	private double[][] vladVectors;
	
	/**
	 * @param l2NormalizeAfterPCA whether each vector is L2-normalised as it is put in memory; the
	 *        environment keeps vectors as given
	 */
	public VladArray(int vectorLength, int maxNumVectors, boolean l2NormalizeAfterPCA, String BDBEnvHome, boolean readOnly) {
		super(vectorLength, maxNumVectors);
		this.l2NormalizeAfterPCA = l2NormalizeAfterPCA;
		vladVectors = new double[maxNumVectors][];
		openEnvironment(BDBEnvHome, readOnly);
	}
	
	public double[] getVladVector(int internalId) {
		return vladVectors[internalId];
	}
	
	protected void writeVector(double[] vector, TupleOutput out) {
		for (int i = 0; i < vectorLength; i++)
			out.writeDouble(vector[i]);
	}
	
	protected void loadVector(int internalId, TupleInput in) {
		double[] vector = new double[vectorLength];
		for (int i = 0; i < vectorLength; i++)
			vector[i] = in.readDouble();
		// Normalising here rather than in writeVector leaves the stored copy as given, so the flag
		// passed on reopening decides what is searched.
		vladVectors[internalId] = l2NormalizeAfterPCA ? normalizeL2(vector) : vector;
	}
	
	protected void search(double[] query, BoundedPriorityQueue<Result> nn) {
		// Internal ids run from 0 to loadCounter - 1, so every loaded vector is scanned.
		for (int i = 0; i < loadCounter; i++)
			offer(nn, i, Math.sqrt(squaredDistance(query, 0, vladVectors[i])));
	}
}
