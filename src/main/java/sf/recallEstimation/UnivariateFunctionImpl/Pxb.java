package sf.recallEstimation.UnivariateFunctionImpl;

import org.apache.commons.math3.analysis.UnivariateFunction;

/**
 * This class is used for evaluating value of pxb (see (27))
 *
 */
public class Pxb implements UnivariateFunction {

    private final int bSkLength; //length of sketches
    private final int bBitIndex; //bSk>=bBitIndex
    private final UnivariateFunction pxProbSkBitsDif; //probability of different sketch bits for two objects         
    private final Double sketchesIDim; //intrinsic dimensionality of sketches set        

    /**
     * This class is used for evaluating value of pxb
     *
     * @param bSkLength bSk length
     * @param bBitIndex index of bit, for which the value is to be evaluated
     * @param sketchesIDim intrinsic dimensionality of sketches dataset
     * @param pxProbSkBitsDif probability of different sketch bits for two
     * objects
     */
    public Pxb(int bSkLength, int bBitIndex, Double sketchesIDim, UnivariateFunction pxProbSkBitsDif) {
        this.bSkLength = bSkLength;
        this.bBitIndex = bBitIndex;
        this.pxProbSkBitsDif = pxProbSkBitsDif;
        this.sketchesIDim = sketchesIDim;
    }

    @Override
    public double value(double x) {
        double pxProbSkBitsDifX = pxProbSkBitsDif.value(x); // probability of different b bits 
        int limitForSubtract = (int) Math.round(pxProbSkBitsDifX * bSkLength); //bit index, after which it is faster to make the sum the smart way
        PxbSmallBinAnalogue pxb = new PxbSmallBinAnalogue(bSkLength, sketchesIDim, pxProbSkBitsDifX);
        double sumA = 0;
        if (bBitIndex <= limitForSubtract) {
            for (int i = 0; i < bBitIndex; i++) {
                sumA += pxb.value(i);
            }
        } else {
            sumA = 1;
            //sum is counted "smart way" instead...
            for (int i = bSkLength; i >= bBitIndex; i--) {
                sumA -= pxb.value(i);
            }
        }
        //... the rest is calculated differently
        double sumB = 0.5 * pxb.value(bBitIndex);
        return Math.max(0, Math.min(sumA + sumB, 1)); //make sure, the resulting value is between 0 and 1 to avoid rounding errors

    }

}
