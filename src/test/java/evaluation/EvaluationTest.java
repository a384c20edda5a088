package evaluation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInData;

public class EvaluationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private static String printed;
	
	/**
	 * Writes the stand-in and runs main on it, which also opens the collection index that
	 * computeMeasures searches.
	 */
	@BeforeClass
	public static void runMain() throws Exception {
		StandInData.main(null);
		printed = mainPrints();
	}
	
	private static String mainPrints() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			Evaluation.main(null);
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}
	
	/**
	 * The stand-in's four queries give AP 1, 1, 1 and (1/1 + 2/10) / 2, recall 1, 1, 1 and 1/2.
	 * The first query's estimate is 30 m off for one and two neighbours, then 400 m off; the others
	 * stay 80 m off, 900 m off and unestimated.
	 */
	@Test
	public void mainEvaluatesTheStandInSet() {
		assertTrue(printed.contains("mAP: 0.9\nPrecision: 1.0\nRecall: 0.875\nFmeasure: 0.9166666666666666\n"));
		assertTrue(printed.contains("\n1 200 1.0 1 2 2 1 1\n2 200 1.0 1 2 2 1 1\n3 200 1.0 0 1 2 1 1\n"));
		assertTrue(printed.endsWith("\n50 200 1.0 0 1 2 1 1\n"));
	}
	
	/**
	 * The three distractors rank above 100302.jpg, which drops to 13th for 100300.jpg.
	 */
	@Test
	public void distractorsAboveAPositiveLowerItsAP() throws Exception {
		Field numDistractors = Evaluation.class.getDeclaredField("numDistractors");
		numDistractors.setAccessible(true);
		numDistractors.set(null, 3);
		String printed = mainPrints();
		numDistractors.set(null, 0);
		assertTrue(printed.contains("100301.jpg d: unknown | d"));
		assertTrue(printed.contains("mAP: " + (3 + (1 + 2.0 / 13) / 2) / 4 + "\n"));
	}
	
	/**
	 * Each query's files pair by name; 100002.jpg, ranked between balliol's positives, is junk.
	 */
	@Test
	public void oxfordGroundTruth() throws Exception {
		Evaluation eval = new Evaluation();
		eval.loadGroundTruthOxford(groundTruth("hertford_1_query.txt", "oxc1_100200 1 2 3 4", "hertford_1_good.txt", "100201",
				"balliol_1_query.txt", "oxc1_100000 1 2 3 4", "balliol_1_good.txt", "100001", "balliol_1_ok.txt", "100003", "balliol_1_junk.txt", "100002",
				"cornmarket_1_query.txt", "oxc1_100100 1 2 3 4", "cornmarket_1_good.txt", "100101",
				"hertford_1_ok.txt", "", "hertford_1_junk.txt", "", "cornmarket_1_ok.txt", "", "cornmarket_1_junk.txt", ""));
		eval.computeMeasures(Evaluation.HolidaysSize - 1);
		assertArrayEquals(new double[] {1, 1, 1}, eval.ap, 1e-9);
	}
	
	/**
	 * 100001.jpg ranks first but is no positive: (1/2 + 2/3) / 2.
	 */
	@Test
	public void parisGroundTruth() throws Exception {
		Evaluation eval = new Evaluation();
		eval.loadGroundTruthParis(groundTruth("defense_1_query.txt", "100000.jpg 1 2 3 4", "defense_1_good.txt", "100002.jpg",
				"defense_1_ok.txt", "100003.jpg", "defense_1_junk.txt", ""));
		eval.computeMeasures(Evaluation.HolidaysSize - 1);
		assertArrayEquals(new double[] {(1.0 / 2 + 2.0 / 3) / 2}, eval.ap, 1e-9);
	}
	
	/**
	 * The positives of 100000.jpg rank first and third: (1/1 + 2/3) / 2.
	 */
	@Test
	public void ec1mGroundTruth() throws Exception {
		Evaluation eval = new Evaluation();
		eval.loadGroundTruthEC1M(groundTruth("ec1m_gt.txt", "100000.jpg 100001.jpg 100003.jpg\n100100.jpg 100101.jpg") + "ec1m_gt.txt");
		eval.computeMeasures(Evaluation.HolidaysSize - 1);
		assertArrayEquals(new double[] {(1 + 2.0 / 3) / 2, 1}, eval.ap, 1e-9);
	}
	
	/**
	 * Writes the files, given as name and text, and returns the folder's path.
	 */
	private String groundTruth(String... namesAndTexts) throws Exception {
		for (int i = 0; i < namesAndTexts.length; i += 2)
			Files.writeString(new File(folder.getRoot(), namesAndTexts[i]).toPath(), namesAndTexts[i + 1]);
		return folder.getRoot().getPath() + "/";
	}
}
