/*
 * Plain stand-in for the MESSIF class messif.distance.impl.ProteinDistance. The real one aligns
 * the 3D structures of protein chains through the native GESAMT library, which cannot be had here.
 * This one is the Euclidean distance of the objects' "vector" fields and ignores its arguments.
 */
package messif.distance.impl;

import messif.distance.DataObjectDistanceFunc;

/**
 * Stand-in protein distance: the Euclidean distance of the "vector" fields.
 */
public class ProteinDistance extends DataObjectDistanceFunc<float[]> {

    /**
     * @param libraryPath path to the GESAMT library (ignored)
     * @param threshold distance threshold (ignored)
     */
    public ProteinDistance(String libraryPath, float threshold) {
        this();
    }

    /**
     * Creates the stand-in distance.
     */
    public ProteinDistance() {
        super("vector", new L2DistanceFloats());
    }
}
