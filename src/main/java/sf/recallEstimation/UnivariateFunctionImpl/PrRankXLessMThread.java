/*
 * Integrates the normal density with mean mub and standard deviation sigmab from a finite lower
 * bound up to mCandidateSetSize on its own thread. The caller acquires a permit from the shared
 * semaphore before starting each instance, then acquires permits again to wait until all have
 * finished. Each run stores its result, increments the shared counter and releases one permit.
 */
package sf.recallEstimation.UnivariateFunctionImpl;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.integration.BaseAbstractUnivariateIntegrator;
import org.apache.commons.math3.distribution.NormalDistribution;

import sf.recallEstimation.integrating.OnePeakPositiveNormalizedFunctionIntegrator;

/**
 * This class in used for parallel integration in PrRankXLessM
 */
public class PrRankXLessMThread implements Runnable {

    private final double mub;
    private final double sigmab;
    private final int mCandidateSetSize;
    private final AtomicInteger counter;
    private final int counterMax;
    /**
     * Stays null until run has finished, so getResult must be called only after the matching
     * semaphore permit has been reacquired.
     */
    private Double result = null;
    private final Semaphore sem;

    public PrRankXLessMThread(AtomicInteger counter, int counterMax, double mub, double sigmab, int mCandidateSetSize, Semaphore sem) {
        this.counter = counter;
        this.mub = mub;
        this.sigmab = sigmab;
        this.mCandidateSetSize = mCandidateSetSize;
        this.sem = sem;
        this.counterMax = counterMax;
    }

    public Double getResult() {
        return result;
    }

    public void setResult(Double result) {
        this.result = result;
    }

    @Override
    public void run() {
        result = evaluateIntegral(mub, sigmab);
        counter.incrementAndGet();
        // The permit is released only after result is assigned, so a caller that acquires the
        // permit then reads the stored value.
        if (sem != null) {
            sem.release();
        }
        Logger.getLogger(PrRankXLessMThread.class.getName()).log(Level.INFO, "Integral for {0} bits out of {1} evaluated. Result: {2}", new Object[]{counter, counterMax, result});
    }

    private double evaluateIntegral(double mub, double sigmab) {
        BaseAbstractUnivariateIntegrator integrator = new OnePeakPositiveNormalizedFunctionIntegrator(mub); //normalized is needed for normal distribution
        // NormalDistribution rejects a standard deviation that is not strictly positive, so a zero
        // sigmab returns 0 before it is built.
        if (sigmab == 0) { //corrects the integral, if deviational characteristic is 0
            return 0;
        }
        NormalDistribution fYMuBSigmaB = new NormalDistribution(mub, sigmab);
        // Example: mub = 50 gives a lower bound of -1000.
        double lowerBound = -20d * mub;
        return integrator.integrate(Integer.MAX_VALUE, fYMuBSigmaB::density, lowerBound, mCandidateSetSize);  //singular point in mub; finite lower bound used instead of -infinity
    }
}
