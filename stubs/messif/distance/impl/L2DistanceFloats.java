/*
 * Stand-in for the MESSIF class messif.distance.impl.L2DistanceFloats, which cannot be had here.
 */
package messif.distance.impl;

import messif.distance.DistanceFunc;

/**
 * Euclidean distance of two float vectors.
 */
public class L2DistanceFloats implements DistanceFunc<float[]> {

    @Override
    public float getDistance(float[] o1, float[] o2) {
        double sum = 0;
        for (int i = 0; i < o1.length; i++) {
            double diff = o1[i] - o2[i];
            sum += diff * diff;
        }
        return (float) Math.sqrt(sum);
    }
}
