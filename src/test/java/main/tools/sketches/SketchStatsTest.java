/*
 * Checks two programs that read sketch JSON lines from a fixed relative name. The test writes four
 * small sketches into a temporary folder, runs each program's main there through TestData.runMain,
 * and reads the CSV files each one leaves beside its input. One program counts objects by their
 * number of set bits; the other writes the correlations between bits.
 */
package main.tools.sketches;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import main.tools.TestData;

/**
 * The programs on fixed paths that print statistics of sketches, run in a folder that holds their input.
 */
public class SketchStatsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Bits 0, 1, 2 of four sketches: 1100, 1010 and 0011 over the objects. */
    private static final List<String> SKETCHES = List.of("{\"_id\":\"o1\",\"sk256_long\":[3,0,0,0]}", "{\"_id\":\"o2\",\"sk256_long\":[1,0,0,0]}",
            "{\"_id\":\"o3\",\"sk256_long\":[6,0,0,0]}", "{\"_id\":\"o4\",\"sk256_long\":[4,0,0,0]}");

    @Test
    public void statsOfSketchCardinalitiesCountsSketchesByOnes() throws Exception {
        String path = "c:\\Datasets\\profiset\\JSON\\with_sketches\\profi-neuralnet-1000-query_GHP_90_256.json";
        Files.write(new File(tmp.getRoot(), path).toPath(), SKETCHES);
        TestData.runMain(tmp.getRoot(), StatsOfSketchCardinalities.class);
        List<String> cards = Files.readAllLines(new File(tmp.getRoot(), path + ".cards").toPath());
        // One line for each possible number of ones, 0 through 256.
        assertEquals(257, cards.size());
        assertEquals(List.of("0;0", "1;2", "2;2", "3;0"), cards.subList(0, 4));
        assertEquals(List.of("o1;2", "o2;1", "o3;2", "o4;1"), Files.readAllLines(new File(tmp.getRoot(), path + "_all_cards.csv").toPath()));
    }

    @Test
    public void printBitCorrelationsWritesTheCorrelationsOfBits() throws Exception {
        File folder = new File(tmp.getRoot(), "c:\\Datasets\\proteins\\490000dataset\\dataset\\sketches\\512\\");
        folder.mkdir();
        Files.write(new File(folder, "data_sk256b.json").toPath(), SKETCHES);
        TestData.runMain(tmp.getRoot(), PrintBitCorrelationsOfSketches.class);
        List<String> info = Files.readAllLines(new File(folder, "data_sk256b.json_corrInfo.csv").toPath());
        // absolute values: bits 0 and 2 are opposite, bit 1 is uncorrelated with both
        assertEquals(List.of("1.0;0.0;1.0;", "0.0;1.0;0.0;", "1.0;0.0;1.0;"), info.subList(0, 3));
        // The mean over the three pairs of distinct bits, (0 + 1 + 0) / 3, printed as a float.
        assertEquals("Average correlation is 0.33333334", info.get(3));
        assertEquals("Max: 1.0", info.get(5));
    }
}
