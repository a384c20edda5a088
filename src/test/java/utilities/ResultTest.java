/*
 * Checks that a queue bounded at 2 drops the farthest result and keeps both of two equal
 * distances.
 */
package utilities;

import static org.junit.Assert.assertEquals;

import com.aliasi.util.BoundedPriorityQueue;

import org.junit.Test;

public class ResultTest {
	@Test
	public void queueKeepsTheNearestAndEqualDistances() {
		BoundedPriorityQueue<Result> queue = new BoundedPriorityQueue<Result>(new Result(), 2);
		queue.offer(new Result("far.jpg", 3, null));
		queue.offer(new Result("b.jpg", 1, null));
		queue.offer(new Result("a.jpg", 1, null));
		assertEquals(2, queue.size());
		// On equal distance the smaller id ranks nearer, so a.jpg polls first.
		assertEquals("a.jpg", queue.poll().getExternalId());
		assertEquals("b.jpg", queue.poll().getExternalId());
	}
}
