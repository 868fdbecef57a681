/*
 * Runs one objective-function evaluation for a single bit index on a worker thread, reusing the
 * calculation inherited from Sigma2B. When run finishes, it stores the value, increments a counter
 * shared with sibling tasks, logs progress and releases one permit on a shared semaphore. A
 * coordinator can therefore wait for completions by acquiring permits and then read getResult.
 */
package sf.recallEstimation.UnivariateFunctionImpl;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;

/**
 * Runnable that encapsulates one objective function value calculation (sigma
 * squared for a given bit index)
 */
public class Sigma2BThread extends Sigma2B implements Runnable {

    private final int bBitIndex;
    private double result;
    private final Semaphore sem;
    private final AtomicInteger counter;
    private final int counterMax;

    public Sigma2BThread(final AtomicInteger counter,
            final int counterMax,
            final int nDatasetSize,
            final int bBitIndex,
            final int bSketchLength,
            final double maxDistance,
            final Double sketchesIDim,
            final UnivariateFunction fxDistDistr,
            final UnivariateFunction pxProbSkBitsDif,
            final Semaphore sem) {
        super(nDatasetSize, bSketchLength, maxDistance, sketchesIDim, fxDistDistr, pxProbSkBitsDif);
        this.bBitIndex = bBitIndex;
        this.sem = sem;
        this.counter = counter;
        this.counterMax = counterMax;
    }

    /**
     * Returns 0.0 until run has finished. The semaphore release comes after the write, so a thread
     * that acquires that permit afterwards sees the stored value.
     */
    public double getResult() {
        return result;
    }

    @Override
    public void run() {
        result = this.evaluateSigma2B(bBitIndex);
        counter.incrementAndGet();
        // The logged count is the shared counter at logging time, which other tasks may already
        // have advanced.
        Logger.getLogger(Sigma2BThread.class.getName())
                .log(Level.INFO, "Variance for {0} bits out of {1} evaluated. Result: {2}", new Object[]{counter, counterMax, Double.toString(result)});
        sem.release();
    }
}
