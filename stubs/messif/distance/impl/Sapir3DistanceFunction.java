/*
 * Plain stand-in for the MESSIF class messif.distance.impl.Sapir3DistanceFunction (a combination of
 * MPEG-7 descriptor distances), which cannot be had here: the Euclidean distance of the "vector" fields.
 */
package messif.distance.impl;

import messif.distance.DataObjectDistanceFunc;

/**
 * Stand-in SAPIR distance: the Euclidean distance of the "vector" fields.
 */
public class Sapir3DistanceFunction extends DataObjectDistanceFunc<float[]> {

    /**
     * Creates the stand-in distance.
     */
    public Sapir3DistanceFunction() {
        super("vector", new L2DistanceFloats());
    }
}
