package sf.recallEstimation.UnivariateFunctionImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.integration.BaseAbstractUnivariateIntegrator;

import sf.recallEstimation.integrating.OnePeakPositiveFunctionIntegrator;

/**
 * This class is used for evaluating sigma^2(b) for given arguments. See
 * equations (25), (30)
 *
 */
public class Sigma2B {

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
    public Sigma2B(int nDatasetSize, int bSketchLength, double maxDistance, Double sketchesIDim,
            UnivariateFunction fxDistDistr, UnivariateFunction pxProbSkBitsDif) {
        this.nDatasetSize = nDatasetSize;
        this.fxDistDistr = fxDistDistr;
        this.pxProbSkBitsDif = pxProbSkBitsDif;
        this.bSkLength = bSketchLength;
        this.maxDistance = maxDistance;
        this.sketchesIDim = sketchesIDim;
    }

    public double evaluateSigma2B(int bBitIndex) {
        Sigma2BIntegralBody integralBody = new Sigma2BIntegralBody(bBitIndex);
        BaseAbstractUnivariateIntegrator integrator = new OnePeakPositiveFunctionIntegrator(0, maxDistance);
        double integrate = integrator.integrate(Integer.MAX_VALUE, integralBody, 0.0, maxDistance); //singular points at 0, maxDistance
        double ret = nDatasetSize * integrate;
        if (ret <= 0) {
            Logger.getLogger(Sigma2B.class.getName()).log(Level.WARNING, "Zero variance {0} replaced with minimal value {1}",
                    new Object[]{Double.toString(ret), Double.toString(Double.MIN_NORMAL)});
            return Double.MIN_NORMAL;
        }
        return ret;
    }

    private class Sigma2BIntegralBody implements UnivariateFunction {

        private final int bBitIndex; //bSk >= bBitIndex

        public Sigma2BIntegralBody(int bBitIndex) {
            this.bBitIndex = bBitIndex;
        }

        @Override
        public double value(double x) {
            Pxb pxbFce = new Pxb(bSkLength, bBitIndex, sketchesIDim, pxProbSkBitsDif);
            double pxb = pxbFce.value(x);
            double fx = fxDistDistr.value(x);
            return (pxb - pxb * pxb) * fx;
        }
    }

}
