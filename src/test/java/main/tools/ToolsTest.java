/*
 * Writes two objects with JSONWriter and reads the file back with Tools.getObjects, checking IDs,
 * order and every field. The first object carries a long array, a map of floats and a nested
 * object; the second has only an ID.
 */
package main.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import messif.data.DataObject;
import messif.utility.json.JSONWriter;

/**
 * Reading data files of JSON objects.
 */
public class ToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void objectsWrittenByJSONWriterReadBackWithTheirFields() throws Exception {
        // 3.4028235e38f is Float.MAX_VALUE, the edge of the float range, which must survive the
        // text round trip unchanged.
        ConcurrentMap<String, Float> dists = new ConcurrentHashMap<>(Map.of("p1", 0.1f, "p2", 3.4028235e38f));
        // 2^53+1 has no exact double, and Long.MIN_VALUE and -1 set the sign bit, so a reader that
        // parsed through double or lost the sign would return different longs.
        long[] sketch = {Long.MIN_VALUE, -1L, (1L << 53) + 1};
        DataObject object = DataObject.addField(new DataObject("o1"), "sk192_long", sketch);
        DataObject.addField(object, "dists", dists);
        DataObject.addField(object, "protein", DataObject.addField(new DataObject("chain"), "vector", new float[]{0.1f, -2.5f}));
        File file = tmp.newFile("data.json");
        try (JSONWriter writer = new JSONWriter(new PrintStream(file))) {
            writer.write(object);
            // An object with no fields at all checks that the reader accepts it and keeps the file
            // order.
            writer.write(new DataObject("o2"));
        }
        List<DataObject> read = Tools.getObjects(file.getPath());
        assertEquals(2, read.size());
        assertEquals("o1", read.get(0).getID());
        assertArrayEquals(sketch, read.get(0).getField("sk192_long", long[].class));
        assertEquals(dists, read.get(0).getField("dists", ConcurrentMap.class));
        DataObject protein = read.get(0).getField("protein", DataObject.class);
        assertEquals("chain", protein.getID());
        // A delta of 0 demands exact float equality after the round trip.
        assertArrayEquals(new float[]{0.1f, -2.5f}, protein.getField("vector", float[].class), 0);
        assertEquals("o2", read.get(1).getID());
    }
}
