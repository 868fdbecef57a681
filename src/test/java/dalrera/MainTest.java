/*
 * Checks the program's entry point end to end, along with two ranking helpers. The first test
 * builds a 20x20 Euclidean distance matrix of seeded random points. It writes the matrix as the
 * original file, and writes an exact copy and a row-shuffled version into a folder of transformed
 * matrices. It then runs Main.main on them and reads the CSV and log file left beside the
 * original: the copy must rate perfectly and the shuffled matrix worse. The second test pins the
 * tie, overflow and missing-index rules of ToolsIT's ranking helpers.
 */
package dalrera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.logging.LogManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalrera.tools.ToolsIT;

public class MainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A copy of the original matrix rates perfectly, a matrix shuffled within its rows worse.
     */
    @Test
    public void mainRatesCopyPerfectlyAndShuffledWorse() throws Exception {
        int n = 20;
        // A fixed seed makes the points and the shuffles repeatable, so the thresholds asserted
        // below hold on every run.
        Random random = new Random(7);
        double[][] points = new double[n][2];
        for (double[] p : points) {
            p[0] = random.nextDouble();
            p[1] = random.nextDouble();
        }
        StringBuilder orig = new StringBuilder();
        StringBuilder shuffled = new StringBuilder();
        for (double[] p : points) {
            List<Float> row = new ArrayList<>();
            for (double[] q : points) {
                row.add((float) Math.hypot(p[0] - q[0], p[1] - q[1]));
            }
            orig.append(join(row)).append('\n');
            // The row is shuffled only after its original order has been appended, so the copy
            // stays intact while each shuffled row loses its order, diagonal zero included.
            Collections.shuffle(row, random);
            shuffled.append(join(row)).append('\n');
        }
        File origFile = new File(tmp.newFolder("orig"), "orig.csv");
        File transformed = tmp.newFolder("transformed");
        Files.writeString(origFile.toPath(), orig);
        Files.writeString(new File(transformed, "a_copy.csv").toPath(), orig);
        Files.writeString(new File(transformed, "b_shuffled.csv").toPath(), shuffled);

        // Main may replace the standard streams; the finally block closes any replacement and
        // restores the saved ones, so later output goes to the console again.
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            Main.main(new String[]{origFile.getPath(), transformed.getPath()});
        } finally {
            if (System.out != out) {
                System.out.close();
            }
            if (System.err != err) {
                System.err.close();
            }
            System.setOut(out);
            System.setErr(err);
            LogManager.getLogManager().readConfiguration(); // drop the handler bound to the log file
        }

        List<String> lines = Files.readAllLines(new File(origFile.getParent(), "dalrera_output.csv").toPath());
        assertTrue(lines.get(0).startsWith("Original distances;Transformed distances;Matrix size;PearsonCorrelation"));
        List<String> rows = new ArrayList<>(lines.subList(1, lines.size()));
        rows.removeIf(String::isEmpty);
        // The first field is the same on both rows, so sorting whole lines orders them by
        // transformed file name, whatever order Main processed the files in.
        Collections.sort(rows);
        assertEquals(2, rows.size());
        String[] copy = rows.get(0).split(";");
        String[] shuf = rows.get(1).split(";");
        // For the copy: size 20x20, the next three columns exactly 1.0 and the two after them 0.0;
        // any fields beyond the eighth are not checked.
        assertArrayEquals(new String[]{"orig.csv", "a_copy.csv", "20x20", "1.0", "1.0", "1.0", "0.0", "0.0"},
                Arrays.copyOf(copy, 8));
        assertEquals("b_shuffled.csv", shuf[1]);
        // The shuffled matrix must have Pearson correlation below 0.5, and columns seven and eight
        // must exceed 0.1.
        assertTrue(Float.parseFloat(shuf[3]) < 0.5f);
        assertTrue(Float.parseFloat(shuf[6]) > 0.1f);
        assertTrue(Float.parseFloat(shuf[7]) > 0.1f);
        assertTrue(new File(origFile.getParent(), "dalrera_log.txt").isFile());
    }

    /**
     * Ties go by index, k beyond the row gives all, missing indexes rank at the ranking's length.
     */
    @Test
    public void rankingRules() {
        float[] row = {0.5f, 0.2f, 0.5f, 0.1f, 0.2f};
        // The value 0.2 ties at indexes 1 and 4, so index order decides: 3 (0.1), then 1, then 4.
        assertArrayEquals(new int[]{3, 1, 4}, ToolsIT.kClosestIndexesByDistanceAsArray(row, 3));
        assertArrayEquals(new int[]{3, 1, 4, 0, 2}, ToolsIT.kClosestIndexesByDistanceAsArray(row, 100));
        // Each entry is that index's rank: index 3 is at rank 0, 1 at rank 1, and 4 at rank 2;
        // indexes 0 and 2 are absent and get 3, the ranking's length.
        assertArrayEquals(new int[]{3, 1, 3, 0, 2}, ToolsIT.inversePermutation(new int[]{3, 1, 4}, 5));
    }

    /**
     * Every value is followed by ';', so each line ends with a trailing delimiter.
     */
    private static String join(List<Float> row) {
        StringBuilder sb = new StringBuilder();
        for (float value : row) {
            sb.append(value).append(';');
        }
        return sb.toString();
    }
}
