/*
 * Stand-in for the MESSIF class messif.data.DataObject, which cannot be had here:
 * a record with an ID ("_id") whose fields read from a JSON file are converted
 * by Gson to the type the caller asks for.
 */
package messif.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import messif.record.Record;

/**
 * A data object: an ID and named fields.
 */
public class DataObject extends Record {

    /** Name of the field that holds the ID. */
    public static final String ID_FIELD = "_id";

    private static final Gson GSON = new Gson();

    /**
     * Creates an object with the given ID and no other field.
     *
     * @param id the ID of the object
     */
    public DataObject(String id) {
        super(Map.of(ID_FIELD, id));
    }

    /**
     * Creates an object from a JSON object; its fields are converted when read.
     *
     * @param json the JSON object with the "_id" member
     */
    public DataObject(JsonObject json) {
        super(Map.of());
        for (Map.Entry<String, JsonElement> member : json.entrySet()) {
            fields.put(member.getKey(), member.getKey().equals(ID_FIELD) ? member.getValue().getAsString() : member.getValue());
        }
    }

    /**
     * @return the ID of this object
     */
    public String getID() {
        return (String) fields.get(ID_FIELD);
    }

    /**
     * Returns the field as the given type; a map comes back as a ConcurrentMap of Float values.
     *
     * @param <T> type of the field
     * @param name name of the field
     * @param type class of the field
     * @return the value, or null when the object lacks the field
     */
    public <T> T getField(String name, Class<T> type) {
        return getField(name, type, null);
    }

    /**
     * Returns the field as the given type; a map comes back as a ConcurrentMap of Float values.
     *
     * @param <T> type of the field
     * @param name name of the field
     * @param type class of the field
     * @param defaultValue value returned when the object lacks the field
     * @return the value, or defaultValue
     */
    public <T> T getField(String name, Class<T> type, T defaultValue) {
        Object value = fields.get(name);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof JsonElement) {
            JsonElement json = (JsonElement) value;
            if (type == DataObject.class) {
                value = new DataObject(json.getAsJsonObject());
            } else if (Map.class.isAssignableFrom(type)) {
                value = GSON.fromJson(json, new TypeToken<ConcurrentHashMap<String, Float>>() { }.getType());
            } else {
                value = GSON.fromJson(json, type);
            }
            fields.put(name, value);
        }
        return type.cast(value);
    }

    /**
     * Sets the field of the object.
     *
     * @param obj the object
     * @param name name of the field
     * @param value value of the field
     * @return the object with the field set
     */
    public static DataObject addField(DataObject obj, String name, Object value) {
        obj.fields.put(name, value);
        return obj;
    }
}
