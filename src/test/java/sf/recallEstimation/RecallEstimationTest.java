/*
 * Checks PxbSmallBinAnalogue, a distribution of Hamming distances, and the RecallEstimator built
 * on it. The distribution printed by TestPxbSmallBinAnalogue must sum to one and peak near the
 * expected distance. Extreme bit probabilities must put all mass at distance 0 or at the sketch
 * length. Estimated recall must stay within [0, 1] and grow with the candidate set.
 */
package sf.recallEstimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.junit.Test;

import sf.recallEstimation.UnivariateFunctionImpl.PxbSmallBinAnalogue;
import sf.recallEstimation.UnivariateFunctionImpl.TestPxbSmallBinAnalogue;

/**
 * The recall estimator and the distribution of Hamming distances of sketches.
 */
public class RecallEstimationTest {

    /**
     * Upper end of the distance range for the functions below.
     */
    private static final double MAX_DISTANCE = 3.0;

    @Test
    public void testPxbSmallBinAnalogueMainPrintsDistributionPeakingAtExpectedDistance() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            TestPxbSmallBinAnalogue.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        List<Double> values = new ArrayList<>();
        for (String line : out.toString().split("\\R")) {
            // Keeps only lines of the form number;value and skips other printed text.
            if (line.matches("\\d+;.*")) {
                values.add(Double.parseDouble(line.split(";")[1]));
            }
        }
        assertEquals(257, values.size());
        double sum = 0;
        int peak = 0;
        for (int b = 0; b < values.size(); b++) {
            sum += values.get(b);
            // The strict comparison keeps the first index of the largest value.
            peak = values.get(b) > values.get(peak) ? b : peak;
        }
        assertEquals(1.0, sum, 1e-9);
        assertTrue("peak at " + peak, Math.abs(peak - 82) <= 2); // 0.32 * 256
    }

    @Test
    public void edgeProbabilitiesPutAllMassOnExtremeDistances() {
        UnivariateFunction px = x -> x / MAX_DISTANCE;
        // px = x / 3 maps distance 0 to probability 0 and MAX_DISTANCE to 1, so each pair sets the
        // same probability once directly and once through px.
        PxbSmallBinAnalogue[] same = {new PxbSmallBinAnalogue(64, 20.0, 0.0), new PxbSmallBinAnalogue(64, 20.0, px, 0.0)};
        PxbSmallBinAnalogue[] opposite = {new PxbSmallBinAnalogue(64, 20.0, 1.0), new PxbSmallBinAnalogue(64, 20.0, px, MAX_DISTANCE)};
        for (int i = 0; i < 2; i++) {
            for (int b = 0; b <= 64; b++) {
                assertEquals("p=0, b=" + b, b == 0 ? 1.0 : 0.0, same[i].value(b), 0.0);
                assertEquals("p=1, b=" + b, b == 64 ? 1.0 : 0.0, opposite[i].value(b), 0.0);
            }
        }
    }

    @Test(timeout = 60_000)
    public void estimatedRecallLiesInUnitIntervalAndGrowsWithCandidateSetSize() {
        // Raises the root logger threshold so that only warnings and more severe messages are
        // printed.
        Logger.getLogger("").setLevel(Level.WARNING);
        UnivariateFunction fx = x -> { // Beta(8,8) bell stretched to [0, MAX_DISTANCE]
            double u = x / MAX_DISTANCE;
            // 51480 = 15! / (7! 7!) = 1 / B(8,8). Dividing by MAX_DISTANCE keeps the stretched
            // density's integral over [0, 3] equal to 1.
            return u <= 0 || u >= 1 ? 0 : 51480 * Math.pow(u * (1 - u), 7) / MAX_DISTANCE;
        };
        // Rises linearly from 0 at distance 0 to 0.5 at MAX_DISTANCE and stays clamped outside
        // that range.
        UnivariateFunction px = x -> 0.5 * Math.min(1, Math.max(0, x / MAX_DISTANCE));
        RecallEstimator estimator = new RecallEstimator(10_000, 10, MAX_DISTANCE, 20.0, 64, fx, px);
        double small = estimator.estimateRecall(10);
        double large = estimator.estimateRecall(100);
        assertTrue("recall(10) = " + small, small >= 0 && small <= 1);
        assertTrue("recall(100) = " + large, large >= 0 && large <= 1);
        assertTrue(small + " < " + large, small < large);
    }
}
