package geolocation;

import com.javadocmd.simplelatlng.LatLng;
import com.javadocmd.simplelatlng.LatLngTool;
import com.javadocmd.simplelatlng.util.LengthUnit;

import java.util.ArrayList;

import utilities.Result;

/**
 * Estimates where an image was taken from the known locations of its visually nearest neighbours.
 */
public class Geolocator {
	private Result[] results;
	private double visualDistanceThreshold;
	private double quantizationThreshold;
	private int numNeighbours;
	private boolean skipQuery;
	
	/**
	 * @param results the nearest neighbours, nearest first
	 * @param visualDistanceThreshold neighbours farther than this are not candidates
	 * @param quantizationThreshold metres within which two candidates vote for each other
	 * @param numNeighbours number of neighbours considered
	 * @param skipQuery true when results[0] is the query itself, which is then passed over
	 */
	public Geolocator(Result[] results, double visualDistanceThreshold, double quantizationThreshold, int numNeighbours, boolean skipQuery) {
		this.results = results;
		this.visualDistanceThreshold = visualDistanceThreshold;
		this.quantizationThreshold = quantizationThreshold;
		this.numNeighbours = numNeighbours;
		this.skipQuery = skipQuery;
	}
	
	/**
	 * Each candidate gets a vote from every candidate within quantizationThreshold of it, itself
	 * included. Returns the location of the candidate with the most votes, the better-ranked one on
	 * a tie, or null when no neighbour is a candidate.
	 */
	public LatLng estLocClever() {
		ArrayList<LatLng> candidates = new ArrayList<LatLng>();
		int first = skipQuery ? 1 : 0;
		for (int i = first; i < results.length && i < first + numNeighbours; i++) {
			if (results[i].getDistance() <= visualDistanceThreshold && results[i].getGeolocation() != null)
				candidates.add(results[i].getGeolocation());
		}
		
		LatLng estimatedGeolocation = null;
		int maxVotes = 0;
		for (LatLng candidate : candidates) {
			int votes = 0;
			for (LatLng other : candidates) {
				if (LatLngTool.distance(candidate, other, LengthUnit.METER) <= quantizationThreshold)
					votes++;
			}
			if (votes > maxVotes) {
				maxVotes = votes;
				estimatedGeolocation = candidate;
			}
		}
		return estimatedGeolocation;
	}
}
