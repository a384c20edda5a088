/*
 * Indexes three 2-d vectors with normalisation on, reopens the environment read-only and checks
 * that ids, locations and the normalised vectors come back and decide the ranking.
 */
package data_structures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.javadocmd.simplelatlng.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utilities.Result;

public class VladArrayTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void reopenedArraySearchesNormalisedVectors() throws Exception {
		String env = folder.getRoot().getPath();
		LatLng place = new LatLng(45, 10);
		VladArray vladArray = new VladArray(2, 10, true, env, false);
		vladArray.indexVector("c.jpg", new double[] {3, 4}, place);
		vladArray.indexVector("b.jpg", new double[] {0, 2}, null);
		vladArray.indexVector("a.jpg", new double[] {-1, 0}, null);
		vladArray.close();
		
		vladArray = new VladArray(2, 10, true, env, true);
		assertArrayEquals(new double[] {0.6, 0.8}, vladArray.getVladVector(0), 1e-9);
		// b.jpg was indexed second, so its internal id is 1.
		assertEquals(1, vladArray.getInternalId("b.jpg", null));
		assertEquals(place, vladArray.getGeolocation(0, null));
		assertNull(vladArray.getGeolocation(1, null));
		// Unnormalised, the order would be the reverse.
		Result[] results = vladArray.computeNearestNeighbors(5, new double[] {1, 0});
		// k is 5, but only three vectors are indexed.
		assertEquals(3, results.length);
		// c.jpg is loaded as (0.6, 0.8): 0.4 squared plus 0.8 squared is 0.8; b.jpg at (0, 1) is
		// the root of 2 away and a.jpg at (-1, 0) is 2 away.
		assertEquals("c.jpg", results[0].getExternalId());
		assertEquals(Math.sqrt(0.8), results[0].getDistance(), 1e-9);
		assertEquals(place, results[0].getGeolocation());
		assertEquals("b.jpg", results[1].getExternalId());
		assertEquals("a.jpg", results[2].getExternalId());
		vladArray.close();
	}
}
