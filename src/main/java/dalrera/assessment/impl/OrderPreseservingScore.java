/*
 * Scores how well a transformation keeps the order of distances, treating each matrix cell as one
 * sample of an original distance X paired with a transformed distance B. The cells of both
 * matrices feed a binned empirical joint distribution, and cumulativeThreshold selects a threshold
 * bin on X. Two conditional probabilities are then estimated from ordered-pair counts: that B1<B2
 * when X1<X2 both lie below the threshold, and when X1 lies below it and X2 at or above it. The
 * two are combined according to orderPreservingMeanType. The private helpers derive the pair
 * counts from bin counts and greater-or-equal counts, never enumerating individual sample pairs.
 */
package dalrera.assessment.impl;

import java.util.AbstractMap.SimpleEntry;
import java.util.logging.Level;
import java.util.logging.Logger;

import dalrera.assessment.AbstractEstimator;
import dalrera.statistics.EmpiricalDistribution;
import dalrera.statistics.EmpiricalJointDistribution;
import dalrera.tools.ToolsMatrix;

public class OrderPreseservingScore extends AbstractEstimator {

    private final float cumulativeThreshold;
    private final String orderPreservingMeanType;
    private static final Logger logger = Logger.getLogger(OrderPreseservingScore.class.getName());

    public OrderPreseservingScore(SimpleEntry... params) {
        super(params);
        // checkParams already ran in the super constructor, before these fields were set, so it
        // can only read paramsMap. The Float cast throws ClassCastException if the threshold was
        // given as a Double, and a null value fails on unboxing.
        cumulativeThreshold = (Float) paramsMap.get(PARAM_TYPES.CUMULATIVE_THRESHOLD_T_FLOAT);
        // The value is matched case-sensitively in the switch below; a key mapped to null passes
        // checkParams, but the switch then throws NullPointerException.
        orderPreservingMeanType = (String) paramsMap.get(PARAM_TYPES.ORDER_PRESERVING_MEAN_TYPE);
    }

    @Override
    protected void checkParams() {
        if (!paramsMap.containsKey(PARAM_TYPES.CUMULATIVE_THRESHOLD_T_FLOAT)) {
            throw new IllegalArgumentException(messageOfMissingArgument(PARAM_TYPES.CUMULATIVE_THRESHOLD_T_FLOAT));
        }
        if (!paramsMap.containsKey(PARAM_TYPES.ORDER_PRESERVING_MEAN_TYPE)) {
            throw new IllegalArgumentException(messageOfMissingArgument(PARAM_TYPES.ORDER_PRESERVING_MEAN_TYPE));
        }

    }

    @Override
    public float assessQualityOfSpaceTransformation(final float[][] origDistances, final float[][] transformedDistances) throws Exception {

        Logger log = Logger.getLogger(OrderPreseservingScore.class.getName());
        // Both matrices are flattened by the same helper, so the i-th original and the i-th
        // transformed value come from the same cell.
        double[] origDistArr = ToolsMatrix.matrixToArray(origDistances);
        double[] trasfDistArr = ToolsMatrix.matrixToArray(transformedDistances);
        EmpiricalJointDistribution jointED = new EmpiricalJointDistribution(origDistArr, trasfDistArr);
        log.log(Level.INFO, "Computed Empirical Joint Distribution");

        int samplesize = jointED.getSampleSize();
        // With t = 0.005 and one million samples, countThreshold is 995000, so the search below
        // stops at the first bin whose left edge has at most 995000 samples at or above it, that
        // is, at least 0.5% below it.
        double countThreshold = samplesize * (1 - cumulativeThreshold);
        double[] countXGreaterEqualThen = jointED.getMarginalX().getCountZgreaterEqualThenBinLeftEdges();
        double[] countHist = jointED.getMarginalX().getHistogramBinCount();
        int idXt = 0;
        int objCount = 0;
        // The second condition keeps idXt at the last bin when no bin meets the threshold;
        // objCount sums the histogram counts of the bins passed over.
        for (; countXGreaterEqualThen[idXt] > countThreshold && idXt + 1 < countXGreaterEqualThen.length; idXt++) {
            objCount += countHist[idXt];
        }
        // cumulative is the fraction of samples below the chosen edge; it and objCount are used
        // only in the log message.
        double cumulative = 1 - countXGreaterEqualThen[idXt] / samplesize;
        log.log(Level.INFO, "Computed id bin " + idXt + ", corresponding to the threshold=" + jointED.getMarginalX().getHistogramBinLeftEdges()[idXt] + ", cumulative:" + cumulative + ", nObj " + objCount);
        double numQ1 = countB1LessB2AndX1lessThanX2lessThanTX(jointED, idXt);
        double denQ1 = countX1lessThanX2lessThanTX(jointED.getMarginalX(), idXt);
        // Numerator and denominator both count ordered pairs of samples, so the ratio is a binned
        // conditional probability; a zero denominator yields NaN or Infinity, which flows into the
        // result.
        double quality1 = numQ1 / denQ1;
        log.log(Level.INFO, "Computed  P(B1<B2|X1<X2<x_{it})=" + quality1);
        double numQ2 = countB1LessThenB2AndX1lessThanTXlessEqualThanX2(jointED, idXt);
        double denQ2 = countX1lessThanTXlessEqualThanX2(jointED.getMarginalX(), idXt);
        double quality2 = numQ2 / denQ2;
        log.log(Level.INFO, "Computed  P(B1<B2|X1<x_{it}<=X2)=" + quality2);
        // For quality1 = 0.9 and quality2 = 0.6 this gives sum 1.5, product 0.54, geometric mean
        // about 0.735 and harmonic mean 1.08 / 1.5 = 0.72. When both inputs lie in [0, 1], the sum
        // can reach 2 while the other three stay within 1.
        double sum = quality1 + quality2;
        double product = quality1 * quality2;
        double qualityG = Math.sqrt(product);
        double qualityH = (2.0 * product) / sum;
        System.gc();
        float quality = 0;
        // Any type name other than the four listed falls back to the geometric mean.
        switch (orderPreservingMeanType) {
            case "GeometricMean":
                quality = (float) qualityG;
                log.log(Level.INFO, "Computed geometricMean( P(B1<B2|X1<X2<x_{it}),P(B1<B2|X1<x_{it}<=X2))= " + qualityG);
                break;
            case "HarmonicMean":
                quality = (float) qualityH;
                log.log(Level.INFO, "Computed harmonicMean( P(B1<B2|X1<X2<x_{it}),P(B1<B2|X1<x_{it}<=X2))= " + qualityH);
                break;
            case "Product":
                quality = (float) product;
                log.log(Level.INFO, "Computed Poduct( P(B1<B2|X1<X2<x_{it})* P(B1<B2|X1<x_{it}<=X2))= " + product);
                break;
            case "Sum":
                quality = (float) sum;
                log.log(Level.INFO, "Computed sum ( P(B1<B2|X1<X2<x_{it})+ P(B1<B2|X1<x_{it}<=X2))= " + sum);
                break;
            default:
                quality = (float) qualityG;
                log.log(Level.INFO, "Computed geometricMean( P(B1<B2|X1<X2<x_{it}),P(B1<B2|X1<x_{it}<=X2))= " + qualityG);
        }
        // The reverse conditional probability is only logged, it does not affect the result
        double[] countBGreaterEqualThen = jointED.getMarginalB().getCountZgreaterEqualThenBinLeftEdges();
        // Repeats the bin search on the marginal of B with the same countThreshold.
        int idBt = 0;
        for (; countBGreaterEqualThen[idBt] > countThreshold && idBt + 1 < countBGreaterEqualThen.length; idBt++) {
        }
        double numTest = countX1lessThenX2AndB1LessThenB2AndB1lessThenTB(jointED, idBt);
        double denTest = countB1LessThenB2AndB1lessThenTB(jointED.getMarginalB(), idBt);
        double test = numTest / denTest;
        log.log(Level.INFO, "Computed  P(X1<X2 | B1<B2, B1<t)=" + test);
        return quality;
    }

    /**
     * Counts ordered pairs whose first value lies in bins 0..iBt-2 and whose second lies in any
     * strictly higher bin, so two values in the same bin never count. With counts {3, 2, 5} and
     * iBt = 2, only i1 = 0 runs, giving 3 * (2 + 5) = 21.
     */
    private double countB1LessThenB2AndB1lessThenTB(EmpiricalDistribution marginalB, int iBt) {
        double[] countB = marginalB.getHistogramBinCount();
        int nBin = countB.length;
        int sampleSize = marginalB.getSampleSize();
        double prob = 0;

        for (int i1 = 0; i1 < iBt - 1; i1++) {
            double p1 = countB[i1];
            for (int i2 = i1 + 1; i2 < nBin; i2++) {
                double p2 = countB[i2];
                prob += p1 * p2;
            }

        }
        return prob;
    }

    /**
     * Counts ordered pairs whose first value lies below the left edge of bin it and whose second
     * lies at or above it; with 100 samples, 40 of them at or above the edge, the result is 40 *
     * 60 = 2400.
     */
    private double countX1lessThanTXlessEqualThanX2(EmpiricalDistribution marginalX, int it) {
        double[] countXGreaterEqualThen = marginalX.getCountZgreaterEqualThenBinLeftEdges();
        int sampleSize = marginalX.getSampleSize();
        double countGraterEqualThanT = countXGreaterEqualThen[it];
        double countLessThen = sampleSize - countGraterEqualThanT;
        return countGraterEqualThanT * countLessThen;
    }

    /**
     * Counts ordered pairs with both values below the edge of bin it and the second in a strictly
     * higher bin. The difference of two greater-or-equal counts gives the samples in bins
     * i1+1..it-1. With histogram {3, 2, 5, ...} and it = 3, the result is 3 * 7 + 2 * 5 = 31.
     */
    private double countX1lessThanX2lessThanTX(EmpiricalDistribution marginalX, int it) {
        double[] countHistX = marginalX.getHistogramBinCount();
        double[] countXGreaterEqualThen = marginalX.getCountZgreaterEqualThenBinLeftEdges();

        double prob = 0;
        for (int i1 = 0; i1 < it - 1; i1++) {
            double p1 = countHistX[i1];
            double p2 = countXGreaterEqualThen[i1 + 1] - countXGreaterEqualThen[it];
            prob += p1 * p2;
        }
        return prob;
    }

    /**
     * For each joint cell (i, j) with j below jBt-1, multiplies its count by the greater-or-equal
     * count at [i+1][j+1], which covers samples in a strictly higher bin on both axes. The last X
     * bin is skipped because no higher X bin exists.
     */
    private double countX1lessThenX2AndB1LessThenB2AndB1lessThenTB(EmpiricalJointDistribution jointED, int jBt) {
        double[][] jointDistribsNotNormalized = jointED.getJointDistribsNotNormalized();
        double[][] jointGreaterEqualThanNotNormalized = jointED.getJointCountGreaterEqualThan();

        int nBinX = jointDistribsNotNormalized.length;
        double sum = 0;

        for (int j = 0; j < jBt - 1; j++) {
            for (int i = 0; i < nBinX - 1; i++) {
                double pxb = jointDistribsNotNormalized[i][j];
                sum += pxb * jointGreaterEqualThanNotNormalized[i + 1][j + 1];
            }
        }
        return sum;
    }

    /**
     * For each B bin j, the samples with X below bin it are paired with the greater-or-equal count
     * at [it][j+1], which covers samples with X at or above the edge and B in a strictly higher
     * bin.
     */
    private double countB1LessThenB2AndX1lessThanTXlessEqualThanX2(EmpiricalJointDistribution jointED, int it) {
        double[][] jointDistribsNotNormalized = jointED.getJointDistribsNotNormalized();
        double[][] jointGreaterEqualThanNotNormalized = jointED.getJointCountGreaterEqualThan();
        int nBinB = jointDistribsNotNormalized[0].length;
        double sum = 0;

        for (int j = 0; j < nBinB - 1; j++) {
            double pB2X2greater = jointGreaterEqualThanNotNormalized[it][j + 1];
            for (int i = 0; i < it; i++) {
                double pb1x1 = jointDistribsNotNormalized[i][j];
                sum += pb1x1 * pB2X2greater;
            }
        }
        return sum;
    }

    /**
     * Works like the previous count, but the partner must lie in X bins i+1..it-1, obtained by
     * subtracting the count at [it][j+1] from the count at [i+1][j+1].
     */
    private double countB1LessB2AndX1lessThanX2lessThanTX(EmpiricalJointDistribution jointED, int it) {
        double[][] jointCount = jointED.getJointDistribsNotNormalized();
        double[][] countGreaterEqualThan = jointED.getJointCountGreaterEqualThan();
        int nBinB = jointCount[0].length;
        double sum = 0;

        for (int j = 0; j < nBinB - 1; j++) {
            for (int i = 0; i < it - 1; i++) {
                double pb1x1 = jointCount[i][j];
                double pB2X2greater = countGreaterEqualThan[i + 1][j + 1] - countGreaterEqualThan[it][j + 1];
                sum += pb1x1 * pB2X2greater;
            }
        }
        return sum;
    }

    /**
     * Computes probability that for random pair of objects the order of its distances in the
     * ground truth space is preserved in the transformed space.
     *
     * @param jointED the empirical joint distribution of the original and transformed distances
     * @return the probability
     */
    double probabilityRankingPreserving(EmpiricalJointDistribution jointED) {

        // Counts ordered pairs lying in strictly higher bins on both axes, then divides by
        // samplesize squared, the number of ordered pairs including self-pairs.
        int samplesize = jointED.getSampleSize();

        double[][] jointDistribsNotNormalized = jointED.getJointDistribsNotNormalized();
        double[][] jointGreaterEqualThanNotNormalized = jointED.getJointCountGreaterEqualThan();
        //indexes b index j=0..nBin-2, x index i=0..nBin-2
        int nBinX = jointDistribsNotNormalized.length;
        int nBinB = jointDistribsNotNormalized[0].length;
        double sum = 0;
        for (int j = 0; j < nBinB - 1; j++) {
            for (int i = 0; i < nBinX - 1; i++) {
                double pb1x1 = jointDistribsNotNormalized[i][j];
                double pB2X2greater = jointGreaterEqualThanNotNormalized[i + 1][j + 1];
                sum += pb1x1 * pB2X2greater;
            }
        }
        // Casting samplesize to double before the multiplication avoids int overflow, which would
        // otherwise begin at 46341 samples.
        sum /= (double) samplesize * samplesize;
        return sum;
    }

}
