package sf.recallEstimation.UnivariateFunctionImpl;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.distribution.BinomialDistribution;

/**
 * Probability that the sketches of two objects lie at Hamming distance b,
 * when each of their bits differs with probability p. The sketch bits are not
 * independent, so instead of the binomial distribution over all bSkLength bits
 * a small binomial analogue is used: the binomial distribution of
 * round(degreesOfFreedom) trials (the intrinsic dimensionality of the
 * sketches), read at b * trials / bSkLength (linearly interpolated between
 * neighbouring whole numbers) and scaled so that the values for
 * b = 0..bSkLength sum to 1.
 */
public class PxbSmallBinAnalogue implements UnivariateFunction {

    private final double[] probabilities; //probabilities[b] = normalised value for Hamming distance b

    /**
     * Creates the distribution of Hamming distances for a given probability
     * that a sketch bit differs.
     *
     * @param bSkLength length of sketches
     * @param degreesOfFreedom intrinsic dimensionality of sketches dataset,
     * rounded to get the number of trials of the binomial distribution
     * @param p probability that a sketch bit differs for the two objects
     */
    public PxbSmallBinAnalogue(int bSkLength, Double degreesOfFreedom, double p) {
        this.probabilities = new double[bSkLength + 1];
        if (p <= 0) {
            probabilities[0] = 1;
            return;
        }
        if (p >= 1) {
            probabilities[bSkLength] = 1;
            return;
        }
        final int trials = (int) Math.round(degreesOfFreedom);
        final BinomialDistribution binomial = new BinomialDistribution(null, trials, p); //no random generator: created for every x of the integrals
        final double[] pmf = new double[trials + 1];
        for (int k = 0; k <= trials; k++) {
            pmf[k] = binomial.probability(k);
        }
        double sum = 0;
        for (int b = 0; b <= bSkLength; b++) {
            final double y = (double) b * trials / bSkLength;
            final int lower = (int) y;
            final int upper = Math.min(lower + 1, trials);
            final double weight = y - lower;
            probabilities[b] = (1 - weight) * pmf[lower] + weight * pmf[upper];
            sum += probabilities[b];
        }
        for (int b = 0; b <= bSkLength; b++) {
            probabilities[b] /= sum;
        }
    }

    /**
     * Creates the distribution of Hamming distances for the sketches of two
     * objects at distance x.
     *
     * @param bSkLength length of sketches
     * @param degreesOfFreedom intrinsic dimensionality of sketches dataset
     * @param pxProbSkBitsDif probability of different sketch bits for two
     * objects, as a function of their distance
     * @param x distance of the two objects
     */
    public PxbSmallBinAnalogue(int bSkLength, Double degreesOfFreedom, UnivariateFunction pxProbSkBitsDif, double x) {
        this(bSkLength, degreesOfFreedom, pxProbSkBitsDif.value(x));
    }

    /**
     * Probability that the sketches lie at Hamming distance b.
     *
     * @param b Hamming distance, a whole number in 0..bSkLength
     * @return probability of Hamming distance b
     */
    @Override
    public double value(double b) {
        return probabilities[(int) b];
    }
}
