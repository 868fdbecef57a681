/*
 * Stand-in for the MESSIF interface messif.distance.DistanceFunc, which cannot be had here.
 */
package messif.distance;

/**
 * A distance function on objects of type T.
 *
 * @param <T> type of the compared objects
 */
public interface DistanceFunc<T> {

    /**
     * @param o1 first object
     * @param o2 second object
     * @return the distance of the two objects
     */
    float getDistance(T o1, T o2);
}
