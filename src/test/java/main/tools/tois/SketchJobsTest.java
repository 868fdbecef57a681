/*
 * Exercises the sketch-building jobs on random float vectors that TestData.vectors writes into a
 * temporary folder. The three tests cover learning pivot pairs and writing 8- and 16-bit sketches,
 * storing each object's distances to all pivots and building sketches from those distances, and
 * cutting the pivot pairs down to a requested count. The sketches are checked by recomputing each
 * bit from Euclidean distances to the two pivots that a pairs line names.
 */
package main.tools.tois;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import main.tools.TestData;
import main.tools.Tools;

import messif.data.DataObject;
import messif.distance.DataObjectDistanceFunc;
import messif.distance.DistanceFunc;
import messif.distance.impl.L2DistanceFloats;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.impl.GenHyperplane;

/**
 * The jobs that learn and add sketches and distances to pivots.
 */
public class SketchJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Indexes the objects of a JSON file by ID; when an ID occurs twice, the later object replaces
     * the earlier one.
     */
    private Map<String, DataObject> byId(String path) {
        Map<String, DataObject> ret = new HashMap<>();
        for (DataObject pivot : Tools.getObjects(path)) {
            ret.put(pivot.getID(), pivot);
        }
        return ret;
    }

    /** Each bit must tell whether the object is closer to the second pivot of its pair than to the first. */
    private void assertSketchesMatchPairs(String dataPath, String skField, List<String> pairs, Map<String, DataObject> pivots, Map<String, DataObject> objects) {
        List<DataObject> sketched = Tools.getObjects(dataPath);
        // The sketched file must hold exactly as many objects as the source.
        assertEquals(objects.size(), sketched.size());
        for (DataObject object : sketched) {
            Sketch sketch = new Sketch(object.getField(skField, long[].class));
            for (int i = 0; i < pairs.size(); i++) {
                String[] pair = pairs.get(i).split(";");
                DataObject original = objects.get(object.getID());
                // Bit i follows line i of the pairs. Because the comparison is strict, an object
                // at equal distance from both pivots must have bit 0.
                boolean closerToSecond = TestData.euclid(original, pivots.get(pair[1])) < TestData.euclid(original, pivots.get(pair[0]));
                assertEquals(closerToSecond, sketch.getBitValue(i));
            }
        }
    }

    @Test
    public void learnAndAddSketchesWritesSketchesOfTheLearnedPairs() throws Exception {
        String data = TestData.vectors(tmp.newFile("data.json"), "o", 400, 1);
        String pivots = TestData.vectors(tmp.newFile("pivots.json"), "p", 20, 2);
        File csv = tmp.newFolder("csv");
        // The arguments are the data file, the folder for the pair CSVs, the pivot file, "lib" and
        // the two sketch lengths. The sketched data is read from data_sk<length>b.json in the
        // temporary root.
        LearnAndAddSketchesToObjects.main(new String[]{data, csv.getPath(), pivots, "lib", "8", "16"});
        for (int length : new int[]{8, 16}) {
            List<String> pairs = Files.readAllLines(new File(csv, length + "_pairs.csv").toPath());
            // One pivot pair for each bit.
            assertEquals(length, pairs.size());
            assertSketchesMatchPairs(new File(tmp.getRoot(), "data_sk" + length + "b.json").getPath(), "sk" + length + "_long", pairs, byId(pivots), byId(data));
        }
    }

    @Test
    public void storedDistsToPivotsGiveTheSketches() throws Exception {
        String data = TestData.vectors(tmp.newFile("data.json"), "o", 50, 3);
        String pivots = TestData.vectors(tmp.newFile("pivots.json"), "p", 6, 4);
        // The finally block closes whatever stream System.out holds after main, which flushes it,
        // and then restores the saved console stream.
        PrintStream out = System.out;
        try {
            AddDistsToPivotsToData.main(new String[]{data, pivots, "lib", "-1", "3", "0", "implicit"});
        } finally {
            System.out.close();
            System.setOut(out);
        }
        String withDists = new File(tmp.getRoot(), "data_withDists.json").getPath();
        Map<String, DataObject> objects = byId(data);
        for (DataObject object : Tools.getObjects(withDists)) {
            // The map comes back with Float values keyed by pivot ID, one entry per pivot.
            Map<?, ?> dists = object.getField("dists", Map.class);
            assertEquals(6, dists.size());
            for (DataObject pivot : byId(pivots).values()) {
                assertEquals(TestData.euclid(objects.get(object.getID()), pivot), (Float) dists.get(pivot.getID()), 1e-5);
            }
        }
        List<String> pairs = List.of("p0;p1", "p3;p2", "p5;p0", "p4;p1");
        File csv = tmp.newFile("pairs.csv");
        Files.write(csv.toPath(), pairs);
        // Any call to this function fails the test, so the bits must come from the dists stored in
        // each object.
        DistanceFunc unused = (o1, o2) -> {
            throw new AssertionError("the stored distances must be used");
        };
        String dest = new File(tmp.getRoot(), "sketches.json").getPath();
        new GenHyperplane(unused, Tools.getObjectsArray(pivots), csv.getPath()).addSketchesToObjects(withDists, dest);
        // Four pairs give the field sk4_long.
        assertSketchesMatchPairs(dest, "sk4_long", pairs, byId(pivots), objects);
    }

    @Test
    public void removeCorrelatedBitsKeepsTheAskedNumberOfPairs() throws Exception {
        String data = TestData.vectors(tmp.newFile("data.json"), "o", 200, 5);
        DataObject[] pivots = Tools.getObjectsArray(TestData.vectors(tmp.newFile("pivots.json"), "p", 12, 6));
        GenHyperplane tr = new GenHyperplane(new DataObjectDistanceFunc<>("vector", new L2DistanceFloats()), pivots, true);
        // Twelve pivots built with true give every unordered pair: 12 * 11 / 2 = 66 bits.
        assertEquals(66, tr.getSketchLength());
        tr.removeCorrelatedBits(10, data, false);
        assertEquals(10, tr.getSketchLength());
        // Ten bits fit in a single long.
        assertEquals(1, tr.addSketchToDataObject(pivots[0], pivots[0]).getField("sk10_long", long[].class).length);
    }
}
