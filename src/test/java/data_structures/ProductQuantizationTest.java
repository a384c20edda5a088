/*
 * Checks that ADC and IVFADC give exact distances, and so the exact ranking, when each indexed
 * vector's prepared sub-vectors, or its residual's, are themselves centroids, after the codes go
 * through an environment and back. Distances between matching sub-vectors, and between residuals
 * to the same coarse centroid, sum to the exact squared distance.
 */
package data_structures;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInData;
import utilities.Result;

public class ProductQuantizationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * Vectors 0 and 1 lie near the origin, coarse centroid 0, with the query; 2 and 3 near coarse
	 * centroid 1, all tens. None is a centroid.
	 */
	private double[][] vectors = new double[4][8];
	private double[] query = new double[8];
	private String coarseQuantizer;
	
	@Before
	public void setUp() throws IOException {
		Random random = new Random(3);
		for (int i = 0; i < 8; i++) {
			for (int v = 0; v < 4; v++)
				vectors[v][i] = (v < 2 ? 0 : 10) + random.nextGaussian();
			query[i] = random.nextGaussian();
		}
		double[] tens = new double[8];
		Arrays.fill(tens, 10);
		coarseQuantizer = folder.newFile().getPath();
		StandInData.writeCentroids(coarseQuantizer, new double[][] {new double[8], tens});
	}
	
	@Test
	public void adcRanksAsExactSearch() throws IOException {
		for (boolean random : new boolean[] {false, true})
			assertExactRanking(indexAndReopen(random, false).computeNearestNeighbors(4, query), 4);
	}
	
	@Test
	public void ivfadcScansOnlyTheNearestLists() throws IOException {
		IVFADC ivfadc = (IVFADC) indexAndReopen(true, true);
		ivfadc.setW(2);
		assertExactRanking(ivfadc.computeNearestNeighbors(4, query), 4);
		ivfadc.setW(1);
		// With w of 1, only coarse centroid 0's list, holding vectors 0 and 1, is scanned, so two
		// results come back although k is 4.
		assertExactRanking(ivfadc.computeNearestNeighbors(4, query), 2);
	}
	
	/**
	 * Indexes the vectors under a product quantizer whose centroids hold their sub-vectors (or
	 * their residuals') exactly, then opens the environment again.
	 */
	private ADC indexAndReopen(boolean random, boolean inverted) throws IOException {
		String env = folder.newFolder().getPath();
		ADC index = open(env, random, inverted);
		// Centroid c is sub-vector c / 4 of vector c % 4, so each vector's code matches it
		// exactly: c = 6 becomes centroid 2 of sub-quantizer 1, holding prepared components 2 and
		// 3 of vector 2.
		double[][] centroids = new double[16][];
		for (int c = 0; c < 16; c++) {
			double[] vector = vectors[c % 4].clone();
			// For IVFADC, vectors 2 and 3 fall in the list of the all-tens coarse centroid, so
			// their residual is the vector less 10; vectors 0 and 1 have the zero centroid, which
			// leaves them unchanged.
			for (int i = 0; inverted && c % 4 >= 2 && i < 8; i++)
				vector[i] -= 10;
			// Preparing with this index's fixed-seed permutation matches what writeVector and the
			// reopened index apply.
			centroids[c] = Arrays.copyOfRange(index.prepareForProductQuantization(vector), c / 4 * 2, c / 4 * 2 + 2);
		}
		String productQuantizer = folder.newFile().getPath();
		StandInData.writeCentroids(productQuantizer, centroids);
		index.parseProductQuantizer(productQuantizer);
		for (int v = 0; v < 4; v++)
			index.indexVector(v + ".jpg", vectors[v], null);
		index.close();
		
		index = open(env, random, inverted);
		// The quantizers live only in memory, so they are read again; the codes come back from the
		// environment.
		index.parseProductQuantizer(productQuantizer);
		return index;
	}
	
	private ADC open(String env, boolean random, boolean inverted) throws IOException {
		if (!inverted)
			return new ADC(8, 2, 4, false, random, 10, env);
		IVFADC ivfadc = new IVFADC(8, 2, 2, 4, false, false, random, 10, env);
		ivfadc.parseCoarseQuantizer(coarseQuantizer);
		return ivfadc;
	}
	
	/**
	 * The results are the first numResults of the exact ranking, at their exact distances.
	 */
	private void assertExactRanking(Result[] results, int numResults) {
		Integer[] ranking = {0, 1, 2, 3};
		Arrays.sort(ranking, Comparator.comparingDouble(v -> distance(vectors[v])));
		assertEquals(numResults, results.length);
		for (int r = 0; r < numResults; r++) {
			assertEquals(ranking[r] + ".jpg", results[r].getExternalId());
			assertEquals(distance(vectors[ranking[r]]), results[r].getDistance(), 1e-9);
		}
	}
	
	private double distance(double[] vector) {
		double sum = 0;
		for (int i = 0; i < 8; i++)
			sum += (vector[i] - query[i]) * (vector[i] - query[i]);
		return Math.sqrt(sum);
	}
}
