/*
 * Stand-in for the MESSIF class messif.distance.impl.HammingDistanceLongs, which cannot be had here.
 */
package messif.distance.impl;

import messif.distance.DistanceFunc;

/**
 * Hamming distance of two bit strings stored in arrays of longs.
 */
public class HammingDistanceLongs implements DistanceFunc<long[]> {

    @Override
    public float getDistance(long[] o1, long[] o2) {
        int ret = 0;
        for (int i = 0; i < o1.length; i++) {
            ret += Long.bitCount(o1[i] ^ o2[i]);
        }
        return ret;
    }
}
