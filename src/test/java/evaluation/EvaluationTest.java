package evaluation;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import standin.StandInData;

public class EvaluationTest {
	/**
	 * The stand-in's four queries give AP 1, 1, 1 and (1/1 + 2/10) / 2, recall 1, 1, 1 and 1/2.
	 * The first query's estimate is 30 m off for one and two neighbours, then 400 m off; the others
	 * stay 80 m off, 900 m off and unestimated.
	 */
	@Test
	public void mainEvaluatesTheStandInSet() throws Exception {
		StandInData.main(null);
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			Evaluation.main(null);
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString();
		assertTrue(printed.contains("mAP: 0.9\nPrecision: 1.0\nRecall: 0.875\nFmeasure: 0.9166666666666666\n"));
		assertTrue(printed.contains("\n1 200 1.0 1 2 2 1 1\n2 200 1.0 1 2 2 1 1\n3 200 1.0 0 1 2 1 1\n"));
		assertTrue(printed.endsWith("\n50 200 1.0 0 1 2 1 1\n"));
	}
}
