package data_structures;

import com.aliasi.util.BoundedPriorityQueue;
import com.javadocmd.simplelatlng.LatLng;
import com.sleepycat.bind.tuple.StringBinding;
import com.sleepycat.bind.tuple.TupleInput;
import com.sleepycat.bind.tuple.TupleOutput;
import com.sleepycat.je.Cursor;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.OperationStatus;
import com.sleepycat.je.Transaction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import utilities.Result;

/**
 * An index of vectors kept in a Berkeley DB JE environment and loaded into memory when opened. Each
 * image's external id gets an internal id 0, 1, 2, ... in the order it was indexed.
 */
public abstract class AbstractSearchStructure {
	protected int vectorLength;
	/**
	 * Number of vectors indexed so far, which is also the next internal id.
	 */
	protected int loadCounter;
	
	private String[] externalIds;
	private LatLng[] geolocations;
	
	private Environment dbEnv;
	//external id : internal id, geolocation and the vector as the subclass stores it
	private Database vectorsDB;
	
	protected AbstractSearchStructure(int vectorLength, int maxNumVectors) {
		this.vectorLength = vectorLength;
		externalIds = new String[maxNumVectors];
		geolocations = new LatLng[maxNumVectors];
	}
	
	/**
	 * Opens the environment, creating it when missing unless read-only, and loads what it holds.
	 * Subclasses call it once their own fields are set.
	 */
	protected void openEnvironment(String BDBEnvHome, boolean readOnly) {
		File home = new File(BDBEnvHome);
		if (!readOnly)
			home.mkdirs();
		EnvironmentConfig envConfig = new EnvironmentConfig();
		envConfig.setAllowCreate(!readOnly);
		envConfig.setReadOnly(readOnly);
		dbEnv = new Environment(home, envConfig);
		DatabaseConfig dbConfig = new DatabaseConfig();
		dbConfig.setAllowCreate(!readOnly);
		dbConfig.setReadOnly(readOnly);
		vectorsDB = dbEnv.openDatabase(null, "vectors", dbConfig);
		
		DatabaseEntry key = new DatabaseEntry();
		DatabaseEntry data = new DatabaseEntry();
		Cursor cursor = vectorsDB.openCursor(null, null);
		while (cursor.getNext(key, data, null) == OperationStatus.SUCCESS)
			load(StringBinding.entryToString(key), new TupleInput(data.getData()));
		cursor.close();
	}
	
	/**
	 * Stores the vector under the next internal id. The geolocation may be null.
	 */
	public void indexVector(String id, double[] vector, LatLng geolocation) {
		TupleOutput out = new TupleOutput();
		out.writeInt(loadCounter);
		out.writeBoolean(geolocation != null);
		if (geolocation != null)
			out.writeDouble(geolocation.getLatitude()).writeDouble(geolocation.getLongitude());
		writeVector(vector, out);
		byte[] data = out.toByteArray();
		vectorsDB.put(null, idKey(id), new DatabaseEntry(data));
		load(id, new TupleInput(data));
	}
	
	private void load(String id, TupleInput in) {
		int internalId = in.readInt();
		externalIds[internalId] = id;
		geolocations[internalId] = readGeolocation(in);
		loadVector(internalId, in);
		loadCounter = Math.max(loadCounter, internalId + 1);
	}
	
	private TupleInput read(String id, Transaction txn) {
		DatabaseEntry data = new DatabaseEntry();
		vectorsDB.get(txn, idKey(id), data, null);
		return new TupleInput(data.getData());
	}
	
	private static DatabaseEntry idKey(String id) {
		DatabaseEntry key = new DatabaseEntry();
		StringBinding.stringToEntry(id, key);
		return key;
	}
	
	private static LatLng readGeolocation(TupleInput in) {
		return in.readBoolean() ? new LatLng(in.readDouble(), in.readDouble()) : null;
	}
	
	public int getInternalId(String id, Transaction txn) {
		return read(id, txn).readInt();
	}
	
	/**
	 * @return the stored location, or null when it is unknown
	 */
	public LatLng getGeolocation(int internalId, Transaction txn) {
		TupleInput in = read(externalIds[internalId], txn);
		in.readInt();
		return readGeolocation(in);
	}
	
	public void close() {
		vectorsDB.close();
		dbEnv.close();
	}
	
	/**
	 * The k nearest indexed vectors (all of them when fewer are indexed), nearest first.
	 */
	public Result[] computeNearestNeighbors(int k, double[] query) {
		BoundedPriorityQueue<Result> nn = new BoundedPriorityQueue<Result>(new Result(), k);
		search(query, nn);
		Result[] results = new Result[nn.size()];
		for (int i = 0; i < results.length; i++)
			results[i] = nn.poll();
		return results;
	}
	
	/**
	 * Offers the candidates for the query to the queue through offer.
	 */
	protected abstract void search(double[] query, BoundedPriorityQueue<Result> nn);
	
	protected void offer(BoundedPriorityQueue<Result> nn, int internalId, double distance) {
		nn.offer(new Result(externalIds[internalId], distance, geolocations[internalId]));
	}
	
	/**
	 * Writes the vector in the form that loadVector reads back.
	 */
	protected abstract void writeVector(double[] vector, TupleOutput out);
	
	protected abstract void loadVector(int internalId, TupleInput in);
	
	protected static double[] normalizeL2(double[] vector) {
		double norm = Math.sqrt(squaredDistance(vector, 0, new double[vector.length]));
		double[] normalized = new double[vector.length];
		for (int i = 0; i < vector.length; i++)
			normalized[i] = vector[i] / norm;
		return normalized;
	}
	
	/**
	 * Squared Euclidean distance between b and the part of a that starts at aOffset.
	 */
	protected static double squaredDistance(double[] a, int aOffset, double[] b) {
		double sum = 0;
		for (int i = 0; i < b.length; i++) {
			double diff = a[aOffset + i] - b[i];
			sum += diff * diff;
		}
		return sum;
	}
	
	/**
	 * The number of the centroid nearest to the part of the vector that starts at offset.
	 */
	protected static int nearestCentroid(double[][] centroids, double[] vector, int offset) {
		int nearest = 0;
		double minDistance = Double.MAX_VALUE;
		for (int c = 0; c < centroids.length; c++) {
			double distance = squaredDistance(vector, offset, centroids[c]);
			if (distance < minDistance) {
				minDistance = distance;
				nearest = c;
			}
		}
		return nearest;
	}
	
	/**
	 * Reads a quantizer file: one centroid a line, values separated by commas.
	 */
	protected static double[][] parseCentroids(String file) throws IOException {
		ArrayList<double[]> centroids = new ArrayList<double[]>();
		BufferedReader in = new BufferedReader(new FileReader(file));
		String line;
		while ((line = in.readLine()) != null) {
			String[] values = line.split(",");
			double[] centroid = new double[values.length];
			for (int i = 0; i < values.length; i++)
				centroid[i] = Double.parseDouble(values[i]);
			centroids.add(centroid);
		}
		in.close();
		return centroids.toArray(new double[0][]);
	}
}
