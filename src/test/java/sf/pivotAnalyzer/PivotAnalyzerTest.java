/*
 * Tests the readers that turn pivot-info CSV lines into pivot lists and ranges, the Pearson
 * correlations between bits, and three selectors that pick low-correlated subsets of bits. Each
 * bit is given as an inverted Sketch whose bit j is that bit's value for object j.
 * randomInvertedSketches fills such sketches from a seeded Random, so every run sees the same
 * data.
 */
package sf.pivotAnalyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import messif.data.DataObject;

import sf.objects.impl.Sketch;
import sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl.CsvFileBallRanges;
import sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl.CsvFileHyperplanePairs;
import sf.pivotAnalyzer.uncorrelatedSelector.InvertedSketchesCorrelationCounter;
import sf.pivotAnalyzer.uncorrelatedSelectorImpl.GeneticHeuristicCorrelationSubsetSearch;
import sf.pivotAnalyzer.uncorrelatedSelectorImpl.GreedyHeuristicLowCorrelatedSubsetSelector;
import sf.pivotAnalyzer.uncorrelatedSelectorImpl.SmallDistancesSteps;

/**
 * The pivot-information CSV readers, the bit correlations and the low-correlated subset selectors.
 */
public class PivotAnalyzerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds count sketches over the given number of objects, with each bit set with probability
     * one half; each sketch's ID is its index as a string.
     */
    private static List<Sketch> randomInvertedSketches(int count, int objects, long seed) {
        Random random = new Random(seed);
        List<Sketch> ret = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Sketch sketch = new Sketch(Integer.toString(i), 0);
            for (int j = 0; j < objects; j++) {
                if (random.nextBoolean()) {
                    sketch.setBitValuePositive(j);
                }
            }
            ret.add(sketch);
        }
        return ret;
    }

    @Test
    public void csvReadersReturnTheNamedPivots() throws Exception {
        DataObject[] pivots = {new DataObject("a"), new DataObject("b"), new DataObject("c")};
        File csv = tmp.newFile("pivots.csv");
        Files.write(csv.toPath(), List.of("a;\"b\";0.5", "", "c;a;1.5"));
        // Each non-empty line contributes its first two IDs in order, with quotes removed and the
        // number ignored, giving a, b, c, a.
        assertEquals(Arrays.asList(pivots[0], pivots[1], pivots[2], pivots[0]), new CsvFileHyperplanePairs(csv.getPath(), pivots).readPivots());
        // With true, the same file yields each named pivot once, in order of first appearance.
        assertEquals(Arrays.asList(pivots), new CsvFileHyperplanePairs(csv.getPath(), true, pivots).readPivots());
        File balls = tmp.newFile("balls.csv");
        Files.write(balls.toPath(), List.of("a;0.5", "c;1.5"));
        float[] ranges = new float[2];
        // Ranges are written into the passed array in line order, matching the returned pivots.
        assertEquals(Arrays.asList(pivots[0], pivots[2]), new CsvFileBallRanges(balls.getPath(), pivots, ranges).readPivots());
        assertArrayEquals(new float[]{0.5f, 1.5f}, ranges, 0);
        Files.write(balls.toPath(), List.of("x;0.5"));
        // An ID that names no pivot is rejected.
        assertThrows(IllegalArgumentException.class, () -> new CsvFileBallRanges(balls.getPath(), pivots, ranges).readPivots());
    }

    @Test
    public void correlationsOfBitsArePearsonsCoefficients() {
        // bits of 4 objects: x = 1100, y = 1000, z = 0011 (the opposite of x)
        List<Sketch> inverted = new ArrayList<>();
        for (int[] ones : new int[][]{{0, 1}, {0}, {2, 3}}) {
            Sketch sketch = new Sketch(0);
            for (int one : ones) {
                sketch.setBitValuePositive(one);
            }
            inverted.add(sketch);
        }
        // In every call here, the second argument equals the number of objects per sketch: 4, 100
        // or 200.
        InvertedSketchesCorrelationCounter counter = new GeneticHeuristicCorrelationSubsetSearch(inverted, 4, 0f);
        float[][] correlations = counter.getSketchesCorrelations(false, false);
        // For x and y, the means are 0.5 and 0.25, the covariance sum is 0.5 and the variance sums
        // are 1 and 0.75, so r = 0.5 / sqrt(0.75) = 1 / sqrt(3). Since z = 1 - x, z's correlations
        // are x's with the sign flipped.
        float r = (float) (1 / Math.sqrt(3));
        assertArrayEquals(new float[]{1, r, -1}, correlations[0], 1e-6f);
        assertArrayEquals(new float[]{r, 1, -r}, correlations[1], 1e-6f);
        // With the second flag true, z's row holds absolute values, so -1 and -r become 1 and r.
        assertArrayEquals(new float[]{1, r, 1}, counter.getSketchesCorrelations(false, true)[2], 1e-6f);
    }

    @Test
    public void selectorsReturnSubsetsOfTheAskedSize() {
        List<Sketch> inverted = randomInvertedSketches(20, 100, 1);
        // the greedy selector keeps the rows of equal correlation sums apart
        inverted.addAll(inverted.subList(0, 10));
        int[] greedy = new GreedyHeuristicLowCorrelatedSubsetSelector(inverted, 100, 0f).getIndexesOfLowCorrelatedPivots(12, false);
        assertEquals(12, Arrays.stream(greedy).distinct().count());

        int[] steps = new SmallDistancesSteps(randomInvertedSketches(760, 100, 2), 100).getIndexesOfLowCorrelatedPivots(8, true);
        assertEquals(8, Arrays.stream(steps).distinct().count());
    }

    @Test
    public void geneticSearchAvoidsCopiesOfOneBit() {
        // 8 random bits and 12 copies of one more bit: a subset of 8 without correlation 1 holds at most one copy
        List<Sketch> inverted = randomInvertedSketches(9, 200, 3);
        for (int i = 0; i < 11; i++) {
            // Adds the same instance each time, so indexes 8 to 19 all hold one identical bit.
            inverted.add(inverted.get(8));
        }
        int[] subset = new GeneticHeuristicCorrelationSubsetSearch(inverted, 200, 0f).getIndexesOfLowCorrelatedPivots(8, false);
        assertEquals(8, Arrays.stream(subset).distinct().count());
        assertTrue(Arrays.stream(subset).filter(i -> i >= 8).count() <= 1);
    }
}
