package utilities;

import com.javadocmd.simplelatlng.LatLng;

import java.util.Comparator;

/**
 * One search result: an image's external id, its distance to the query and its geolocation (null
 * when unknown). As a comparator the nearer result is the greater, so a BoundedPriorityQueue keeps
 * the nearest and polls them nearest first.
 */
public class Result implements Comparator<Result> {
	private String externalId;
	private double distance;
	private LatLng geolocation;
	
	/**
	 * Only for use as the comparator.
	 */
	public Result() {
	}
	
	public Result(String externalId, double distance, LatLng geolocation) {
		this.externalId = externalId;
		this.distance = distance;
		this.geolocation = geolocation;
	}
	
	public String getExternalId() {
		return externalId;
	}
	
	public double getDistance() {
		return distance;
	}
	
	public LatLng getGeolocation() {
		return geolocation;
	}
	
	/**
	 * Equal distances are ordered by external id, so a sorted queue never drops one of two
	 * different results as a duplicate.
	 */
	public int compare(Result r1, Result r2) {
		int byDistance = Double.compare(r2.distance, r1.distance);
		if (byDistance != 0)
			return byDistance;
		return r2.externalId.compareTo(r1.externalId);
	}
}
