package main.tools.tois;

import org.apache.commons.math3.analysis.UnivariateFunction;

import sf.recallEstimation.UnivariateFunctionImpl.PxbSmallBinAnalogue;

/**
 * Maps a Hamming distance threshold T to the largest distance D for which the
 * sketches of two objects at distance D still lie within Hamming distance T
 * with at least the given probability.
 */
public class MapperDistDToHammingThresholdT {

    private static final double X_PRECISION = 1e-6; //bisection stops when the interval of x is shorter

    private final double maxDistance;
    private final Double sketchesIDim; //intrinsic dimensionality of sketches set
    private final int sketchLength;
    private final UnivariateFunction pxProbSkBitsDif; //probability of different sketch bits for two objects
    private final double thresholdPcum;

    /**
     * @param maxDistance max distance in the dataset; the mapped distances lie
     * in [0, maxDistance]
     * @param sketchesIDim intrinsic dimensionality of sketches dataset
     * @param sketchLength length of sketches
     * @param pxProbSkBitsDif probability of different sketch bits for two
     * objects, non-decreasing in their distance
     * @param thresholdPcum minimal probability that the sketches lie within
     * the Hamming distance threshold
     */
    public MapperDistDToHammingThresholdT(double maxDistance, Double sketchesIDim, int sketchLength,
            UnivariateFunction pxProbSkBitsDif, double thresholdPcum) {
        this.maxDistance = maxDistance;
        this.sketchesIDim = sketchesIDim;
        this.sketchLength = sketchLength;
        this.pxProbSkBitsDif = pxProbSkBitsDif;
        this.thresholdPcum = thresholdPcum;
    }

    /**
     * Finds the largest distance x in [0, maxDistance] at which the
     * probability that the sketches lie within Hamming distance t is still at
     * least thresholdPcum.
     *
     * @param t Hamming distance threshold
     * @return the distance mapped to t (by bisection, to X_PRECISION); exactly
     * maxDistance when the probability is high enough at maxDistance itself
     */
    public double findXMappedToT(int t) {
        if (probWithinT(maxDistance, t) >= thresholdPcum) {
            return maxDistance;
        }
        double lower = 0; //probability high enough
        double upper = maxDistance; //probability too low
        while (upper - lower > X_PRECISION) {
            final double middle = (lower + upper) / 2.0;
            if (probWithinT(middle, t) >= thresholdPcum) {
                lower = middle;
            } else {
                upper = middle;
            }
        }
        return lower;
    }

    private double probWithinT(double x, int t) {
        PxbSmallBinAnalogue pxb = new PxbSmallBinAnalogue(sketchLength, sketchesIDim, pxProbSkBitsDif, x);
        double ret = 0;
        for (int b = 0; b <= t; b++) {
            ret += pxb.value(b);
        }
        return ret;
    }
}
