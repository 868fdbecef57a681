/*
 * Checks the program that turns a distance-to-probability table into, for each of several
 * probability levels, a CSV that maps each Hamming threshold to a distance. The test writes 200
 * random 194-bit sketches and a five-point table into a temporary folder and runs the main with
 * four arguments. It then reads one CSV per level and the line the program appends to iDims.txt.
 */
package main.tools.tois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import main.tools.TestData;

/**
 * The mapping of distances to Hamming distance thresholds, run in a folder that holds its fixed inputs.
 */
public class CreateMapDistDToHamDistThresholdTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mapsEachThresholdToAGrowingDistanceUpToTheMaximum() throws Exception {
        File root = tmp.getRoot();
        // A fixed seed makes the sketches the same on every run.
        Random random = new Random(1);
        try (PrintStream out = new PrintStream(new File(root, "c:\\Datasets\\proteins\\490000dataset\\dataset\\sketches\\64_512\\results_512_sk320b.json"))) {
            for (int i = 0; i < 200; i++) {
                out.println("{\"_id\":\"o" + i + "\",\"sk194_long\":[" + random.nextLong() + "," + random.nextLong() + "," + random.nextLong() + ",3]}");
            }
        }
        File px = new File(root, "h:\\Skola\\2020\\09_Proteiny\\px_functions\\512\\px_194_bits.csv");
        // The table's name is created as a folder, and the table is written inside it under that
        // same name.
        px.mkdir();
        // a decreasing step that the program must raise to a non-decreasing function
        Files.write(new File(px, "px_194_bits.csv").toPath(), List.of("0;0", "1;0.25", "1.5;0.2", "2;0.3", "3;0.5"));
        File mapping = new File(root, "h:\\Skola\\2020\\09_Proteiny\\pxb_mapping\\512\\");
        mapping.mkdir();

        TestData.runMain(root, CreateMapDistDToHamDistThreshold.class, "a", "b", "c", "d");

        for (String p : new String[]{"0.5", "0.6", "0.65", "0.7", "0.75", "0.8", "0.9"}) {
            List<String> lines = Files.readAllLines(new File(mapping, "194b_" + p + "pcum.csv").toPath());
            // Starting below zero lets the first line pass with any non-negative distance; each
            // later distance may equal the previous one but never fall below it.
            double previous = -1;
            for (int t = 0; t < lines.size(); t++) {
                String[] xt = lines.get(t).split(";");
                // The second column of line t must be t itself, so the thresholds run 0, 1, 2, ...
                // with no gap.
                assertEquals(t, Integer.parseInt(xt[1]));
                assertTrue(Double.parseDouble(xt[0]) >= previous);
                previous = Double.parseDouble(xt[0]);
            }
            // The last line must reach 3.0, the largest distance in the written table.
            assertEquals(3.0, previous, 0);
        }
        assertTrue(Files.readString(new File(root, "iDims.txt").toPath()).contains(";iDim for sketches of length;194;"));
    }
}
