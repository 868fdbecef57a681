/*
 * Stand-in for the MESSIF class messif.utility.json.JSONWriter, which cannot be had here:
 * writes records (and data objects) as one JSON object a line, with Gson.
 */
package messif.utility.json;

import java.io.PrintStream;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import messif.record.Record;

/**
 * Prints records as JSON, one a line.
 */
public class JSONWriter extends PrintStream {

    private static final Gson GSON = new Gson();

    /**
     * @param out where to write
     */
    public JSONWriter(PrintStream out) {
        this(out, false);
    }

    /**
     * @param out where to write
     * @param autoFlush flush after each line
     */
    public JSONWriter(PrintStream out, boolean autoFlush) {
        super(out, autoFlush);
    }

    /**
     * Writes the record as one JSON line.
     *
     * @param record the record or data object
     */
    public void write(Record record) {
        println(GSON.toJson(toJson(record)));
    }

    private static JsonObject toJson(Record record) {
        JsonObject ret = new JsonObject();
        for (Map.Entry<String, Object> field : record.getFields().entrySet()) {
            Object value = field.getValue();
            ret.add(field.getKey(), value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Record ? toJson((Record) value) : GSON.toJsonTree(value));
        }
        return ret;
    }
}
