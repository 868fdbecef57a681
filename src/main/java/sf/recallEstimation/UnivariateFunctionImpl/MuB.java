package sf.recallEstimation.UnivariateFunctionImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.integration.BaseAbstractUnivariateIntegrator;

import sf.recallEstimation.integrating.OnePeakPositiveFunctionIntegrator;

/**
 * This class is used for evaluating mu(b) for given arguments. See equations
 * (24) and (30)
 *
 */
public class MuB {

    private final int bSkLength;
    private final int nDatasetSize;

    private final UnivariateFunction fxDistDistr; //density of distribution of distances
    private final UnivariateFunction pxProbSkBitsDif; //probability of different sketch bits for two objects         
    private final double maxDistance;
    private final Double sketchesIDim; //intrinsic dimensionality of sketches set

    /**
     *
     * @param nDatasetSize size of dataset
     * @param bSketchLength length of sketches
     * @param maxDistance Max distance in the dataset according to used distance
     * function. Should be set to a value little higher than the real maximal
     * distance to avoid out of range exception
     * @param sketchesIDim intrinsic dimensionality of sketches dataset
     * @param fxDistDistr density of distribution of distances between dataset
     * objects
     * @param pxProbSkBitsDif probability of different sketch bits for two
     * objects
     */
    public MuB(int nDatasetSize, int bSketchLength, double maxDistance, Double sketchesIDim,
            UnivariateFunction fxDistDistr, UnivariateFunction pxProbSkBitsDif) {
        this.nDatasetSize = nDatasetSize;
        this.fxDistDistr = fxDistDistr;
        this.pxProbSkBitsDif = pxProbSkBitsDif;
        this.bSkLength = bSketchLength;
        this.maxDistance = maxDistance;
        this.sketchesIDim = sketchesIDim;
    }

    public double evaluateMuB(int bBitIndex) {
        MuBIntegralBody integralBody = new MuBIntegralBody(bBitIndex);
        BaseAbstractUnivariateIntegrator integrator = new OnePeakPositiveFunctionIntegrator(0, maxDistance);
        double ret = nDatasetSize * integrator.integrate(Integer.MAX_VALUE, integralBody, 0.0, maxDistance); //singular points at 0, maxDistance
        Logger.getLogger(MuB.class.getName()).log(Level.INFO, "Mean for {0} bits out of {1} evaluated. Result: {2}",
                new Object[]{bBitIndex + 1, bSkLength + 1, Double.toString(ret)});
        return ret;
    }

    private class MuBIntegralBody implements UnivariateFunction {

        private final int bBitIndex; //bSk >= bBitIndex

        public MuBIntegralBody(int bBitIndex) {
            this.bBitIndex = bBitIndex;
        }

        @Override
        public double value(double x) {
            Pxb pxb = new Pxb(bSkLength, bBitIndex, sketchesIDim, pxProbSkBitsDif);
            double fx = fxDistDistr.value(x);
            return pxb.value(x) * fx;
        }
    }

}
