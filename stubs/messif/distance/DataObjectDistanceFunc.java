/*
 * Stand-in for the MESSIF class messif.distance.DataObjectDistanceFunc, which cannot be had here.
 */
package messif.distance;

import java.lang.reflect.Method;

import messif.data.DataObject;

/**
 * The distance of two data objects: a distance function on their fields of one name.
 *
 * @param <T> type of the field
 */
public class DataObjectDistanceFunc<T> implements DistanceFunc<DataObject> {

    private final String fieldName;
    private final DistanceFunc<T> fieldDistance;
    private final Class<T> fieldType;

    /**
     * @param fieldName name of the compared fields
     * @param fieldDistance distance function on the fields
     */
    @SuppressWarnings("unchecked")
    public DataObjectDistanceFunc(String fieldName, DistanceFunc<T> fieldDistance) {
        this.fieldName = fieldName;
        this.fieldDistance = fieldDistance;
        Class<?> type = Object.class;
        for (Method method : fieldDistance.getClass().getMethods()) {
            if (method.getName().equals("getDistance") && !method.isBridge()) {
                type = method.getParameterTypes()[0];
            }
        }
        this.fieldType = (Class<T>) type;
    }

    @Override
    public float getDistance(DataObject o1, DataObject o2) {
        return fieldDistance.getDistance(o1.getField(fieldName, fieldType), o2.getField(fieldName, fieldType));
    }
}
