/*
 * Runs three jobs on small data: GroundTruthMakerMain printing range-limited nearest neighbours as
 * JSON, KNNOnSketchesEvaluator ranking sketches by Hamming distance, and EvaluateIDimOfSketches
 * appending an intrinsic-dimensionality line to a CSV. Each result is checked against an answer
 * computed in the test, either by brute force or by hand.
 */
package sf.knnEvaluations;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import main.tools.TestData;
import main.tools.Tools;
import main.tools.sketches.EvaluateIDimOfSketches;
import main.tools.tois.GroundTruthMakerMain;

import messif.data.DataObject;
import messif.record.Record;

/**
 * k-NN ground truth, k-NN on sketches and the intrinsic dimensionality of sketches.
 */
public class KnnJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void groundTruthMakerMainAgreesWithBruteForce() throws Exception {
        String queries = TestData.vectors(tmp.newFile("queries.json"), "q", 1000, 1);
        String data = TestData.vectors(tmp.newFile("data.json"), "o", 300, 2);
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The ground truth goes to standard output, so it is captured in memory and then written
        // to a file that Tools.getObjects can parse.
        System.setOut(new PrintStream(captured));
        try {
            GroundTruthMakerMain.main(new String[]{queries, data, "4", "10", "3.5", "lib"});
        } finally {
            System.setOut(out);
        }
        File result = tmp.newFile("gt.json");
        Files.write(result.toPath(), captured.toByteArray());
        List<DataObject> records = Tools.getObjects(result.getPath());
        // Records come back only for the last twenty of the 1000 queries, indexes 980 to 999.
        assertEquals(20, records.size());
        List<DataObject> dataObjects = Tools.getObjects(data);
        List<DataObject> queryObjects = Tools.getObjects(queries);
        for (int i = 0; i < 20; i++) {
            DataObject query = queryObjects.get(980 + i);
            List<DataObject> expected = new ArrayList<>(dataObjects);
            // List.sort is stable, so data objects at equal distance keep their file order.
            expected.removeIf(o -> TestData.euclid(query, o) > 3.5);
            expected.sort(Comparator.comparingDouble(o -> TestData.euclid(query, o)));
            List<?> answer = records.get(i).getField("answer", List.class);
            assertEquals(query.getID(), records.get(i).getID());
            // At most ten neighbours, and fewer when fewer data objects lie within 3.5.
            assertEquals(Math.min(10, expected.size()), answer.size());
            for (int j = 0; j < answer.size(); j++) {
                assertEquals(expected.get(j).getID(), ((Map<?, ?>) answer.get(j)).get("_id"));
            }
        }
    }

    @Test
    public void knnOnSketchesRanksByHammingDistanceTiesById() throws Exception {
        Map<String, long[]> data = new LinkedHashMap<>();
        data.put("c", new long[]{0b111, 0});
        data.put("b", new long[]{0b001, 1L << 63});
        data.put("a", new long[]{0b100, 1L << 63});
        data.put("d", new long[]{-1L, -1L});
        // Against the query 0b101, c differs only in bit 1 (distance 1). a and b each differ in
        // one low bit plus bit 63 of the second long (distance 2). d differs in 62 + 64 = 126 bits
        // and falls outside the three answers.
        List<Record> records = new KNNOnSketchesEvaluator(Map.of("q", new long[]{0b101, 0}), data, 2).evaluateAsRecords(3);
        List<?> answer = (List<?>) records.get(0).getFields().get("answer");
        // a comes before b at equal distance although b was inserted first, so ties follow ID
        // order, not insertion order.
        assertEquals(List.of(Map.of("_id", "c", "distance", 1f), Map.of("_id", "a", "distance", 2f), Map.of("_id", "b", "distance", 2f)), answer);
    }

    @Test
    public void iDimOfSketchesIsAppendedToTheOutput() throws Exception {
        File data = tmp.newFile("sketches.json");
        Files.write(data.toPath(), List.of("{\"_id\":\"a\",\"sk64_long\":[0]}", "{\"_id\":\"b\",\"sk64_long\":[-1]}"));
        File output = tmp.newFile("iDims.csv");
        Files.write(output.toPath(), List.of("earlier line"));
        PrintStream out = System.out;
        double[] iDims;
        try {
            iDims = EvaluateIDimOfSketches.evaluate(data.getPath(), output.getPath(), 10, 100_000, 64);
            // Closes the stream System.out holds after evaluate, before the finally block restores
            // the console stream.
            System.out.close();
        } finally {
            System.setOut(out);
        }
        // the distances are 0 and 64 equally often: mean 32, variance 32^2, iDim 0.5
        assertEquals(0.5, iDims[0], 0.02);
        List<String> lines = Files.readAllLines(output.toPath());
        // The earlier line stays and one line is added, so the result is appended to the file.
        assertEquals(2, lines.size());
        assertEquals(data.getPath() + ";iDim for sketches of length;64;" + iDims[0], lines.get(1));
    }
}
