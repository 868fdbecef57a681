/*
 * Checks that GenHyperplane.addSketchToDataObjects looks up each object's ID in the proteinChain
 * table. It returns new objects that carry the integer ID, the original object under the given
 * field name, and the sketch. When any ID is missing from the table, it returns null for the whole
 * array.
 */
package sf.objects.sketchcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;

import messif.data.DataObject;
import messif.distance.DataObjectDistanceFunc;
import messif.distance.impl.L2DistanceFloats;

import proteinsDB.DBGlobal;
import sf.objects.sketchcreator.impl.GenHyperplane;

/**
 * Wrapping protein objects with their integer IDs from the proteins database on MariaDB.
 */
public class AddSketchToDataObjectsTest {

    /**
     * Builds an object whose "vector" field holds the given floats, the field the L2 distance
     * below reads.
     */
    private static DataObject object(String id, float... vector) {
        return DataObject.addField(new DataObject(id), "vector", vector);
    }

    @Test
    public void objectsGetTheIntegerIdsAndTheirSketches() throws Exception {
        try (Connection db = DBGlobal.getConnection("unused"); Statement st = db.createStatement()) {
            // REPLACE inserts the two rows or overwrites existing ones, so the test can run again
            // against the same database.
            st.executeUpdate("REPLACE INTO proteinChain (intId, gesamtId) VALUES (7001, 'T1:A'), (7002, 'T2:B')");
        }
        DataObject[] pivots = {object("p0", 0, 0), object("p1", 1, 1)};
        DataObject[] data = {object("T1:A", 0.9f, 0.9f), object("T2:B", 0.1f, 0)};
        // With two pivots and false, the sketch has one bit, stored as sk1_long.
        GenHyperplane tr = new GenHyperplane(new DataObjectDistanceFunc<>("vector", new L2DistanceFloats()), pivots, false);

        DataObject[] wrapped = tr.addSketchToDataObjects("protein", data);

        assertNotNull(wrapped);
        assertEquals("7001", wrapped[0].getID());
        assertEquals("7002", wrapped[1].getID());
        assertSame(data[0], wrapped[0].getField("protein", DataObject.class));
        // (0.9, 0.9) lies about 0.14 from p1 and 1.27 from p0, so its bit is 1; (0.1, 0) lies 0.1
        // from p0 and 1.35 from p1, so its bit is 0.
        assertEquals(1L, wrapped[0].getField("sk1_long", long[].class)[0]);
        assertEquals(0L, wrapped[1].getField("sk1_long", long[].class)[0]);
    }

    @Test
    public void aChainMissingInTheDatabaseFailsTheWholeBatch() {
        GenHyperplane tr = new GenHyperplane(new DataObjectDistanceFunc<>("vector", new L2DistanceFloats()), new DataObject[]{object("p0", 0), object("p1", 1)}, false);
        assertEquals(null, tr.addSketchToDataObjects("protein", new DataObject[]{object("no such chain", 0)}));
    }
}
