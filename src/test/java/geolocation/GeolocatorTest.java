/*
 * Checks estLocClever on fixed results whose first entry is the query, with a visual threshold of
 * 1.0 and 200 m for votes.
 */
package geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.javadocmd.simplelatlng.LatLng;
import com.javadocmd.simplelatlng.LatLngTool;
import com.javadocmd.simplelatlng.util.LengthUnit;

import org.junit.Test;

import utilities.Result;

public class GeolocatorTest {
	private static final LatLng A = new LatLng(10, 10);
	private static final LatLng B = new LatLng(20, 20);
	private static final Result[] RESULTS = {
		new Result("query.jpg", 0, new LatLng(0, 0)),
		new Result("a.jpg", 0.5, A),
		new Result("b.jpg", 0.6, B),
		new Result("nearB.jpg", 0.7, LatLngTool.travel(B, 0, 100, LengthUnit.METER)),
		new Result("nearA.jpg", 1.5, LatLngTool.travel(A, 0, 100, LengthUnit.METER)),
		new Result("unknown.jpg", 0.8, null),
	};
	
	private LatLng estimate(Result[] results, int numNeighbours) {
		return new Geolocator(results, 1.0, 200, numNeighbours, true).estLocClever();
	}
	
	@Test
	public void mostVotedNeighbourWins() {
		// The query is passed over, and a tie goes to the better-ranked.
		assertEquals(A, estimate(RESULTS, 1));
		assertEquals(A, estimate(RESULTS, 2));
		// b.jpg and nearB.jpg, 100 m apart, vote for each other: 2 votes against A's 1.
		assertEquals(B, estimate(RESULTS, 3));
		// nearA.jpg is beyond the visual threshold, so it gives A no vote.
		assertEquals(B, estimate(RESULTS, 5));
	}
	
	@Test
	public void noCandidateGivesNoEstimate() {
		// unknown.jpg has no location and nearA.jpg lies at 1.5, past 1.0, so no neighbour is a
		// candidate.
		assertNull(estimate(new Result[] {RESULTS[0], RESULTS[5], RESULTS[4]}, 2));
	}
}
