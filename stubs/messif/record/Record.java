/*
 * Stand-in for the MESSIF class messif.record.Record, which cannot be had here:
 * a set of named fields, written as one JSON object by JSONWriter.
 */
package messif.record;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record of named fields, kept in the order they were set.
 */
public class Record {

    /** The fields: values set by the code, or JSON elements read from a file. */
    protected final Map<String, Object> fields;

    /**
     * Creates a record holding the given fields.
     *
     * @param fields field name to value, in their order
     */
    public Record(Map<String, Object> fields) {
        this.fields = new LinkedHashMap<>(fields);
    }

    /**
     * @return the fields of this record, in their order
     */
    public Map<String, Object> getFields() {
        return fields;
    }
}
