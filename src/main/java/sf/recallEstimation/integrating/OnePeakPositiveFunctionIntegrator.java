/*
 * Integrates a non-negative, single-peaked function by first shrinking the requested bounds to
 * where it is not negligible, then running a trapezoid rule there. The peak position meanX is
 * either given or found on first use by findApproxMean. It then serves as the stopping limit for
 * findPeakStart, which scans up from the lower bound, and findPeakEnd, which scans down from the
 * upper one. Each scan repeats with half the step until the step drops under INNER_STEP_PRECISION.
 */
package sf.recallEstimation.integrating;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.integration.BaseAbstractUnivariateIntegrator;
import org.apache.commons.math3.analysis.integration.TrapezoidIntegrator;
import org.apache.commons.math3.exception.MaxCountExceededException;
import org.apache.commons.math3.exception.TooManyEvaluationsException;

/**
 * Integrator for positive functions that have one peak with unknown position.
 * The integration bounds are first narrowed to the region where the function
 * is not negligible.
 */
public class OnePeakPositiveFunctionIntegrator
        extends BaseAbstractUnivariateIntegrator {

    public static final Double INNER_STEP_PRECISION = 1e-3;
    public static final Double INNER_PRECISION = 1e-15;
    public static final Double INNER_PRECISION_Y = 1e-100;
    public static final Double RELATIVE_PRECISION = 1e-10;
    protected Double meanX;

    /**
     * meanX starts as null, so the first integration searches for the peak and keeps the result
     * for later calls.
     */
    public OnePeakPositiveFunctionIntegrator(final double minX, final double maxX) {
        super(1, Integer.MAX_VALUE);
        this.meanX = null;
    }

    public OnePeakPositiveFunctionIntegrator(final double mean) {
        super(1, Integer.MAX_VALUE);
        this.meanX = mean;
    }

    @Override
    protected double doIntegrate()
            throws TooManyEvaluationsException, MaxCountExceededException {
        double minX = getMin();
        double maxX = getMax();

        if (this.meanX == null) {
            // The found value is cached in meanX, so later integrate calls on this instance reuse
            // it even with other bounds. It stays null if no sample exceeded INNER_PRECISION.
            this.meanX = findApproxMean(minX, maxX, null);
        }

        final double minXNonInft = minX == Double.NEGATIVE_INFINITY ? 0 : minX;
        // The scan starts at 1/65536 of the range. Bounds 0 and 100 give about 0.0015, so only one
        // pass runs before halving drops the step below 1e-3, and ranges under about 65.5 are not
        // narrowed at all.
        double firstStep = (maxX - minXNonInft) / (256.0 * 256.0);
        minX = findPeakStart(minX, firstStep, this.meanX == null ? maxX : Math.min(this.meanX, maxX));
        maxX = findPeakEnd(maxX, firstStep, this.meanX == null ? minXNonInft : Math.max(minXNonInft, this.meanX));

        Logger.getLogger(OnePeakPositiveFunctionIntegrator.class.getName()).log(Level.INFO, "Integral new bounds are from {0} to {1}", new Object[]{minX, maxX});
        if ( minX == maxX ) {
            return 0;
        }
        BaseAbstractUnivariateIntegrator integrator = new TrapezoidIntegrator(
                RELATIVE_PRECISION,
                1e-14,
                3,
                64);
        // Evaluating through computeObjectiveValue also counts the inner integrator's calls
        // against this integrator's own evaluation limit.
        double ret = integrator.integrate(Integer.MAX_VALUE, this::computeObjectiveValue, minX, maxX);
        Logger.getLogger(OnePeakPositiveFunctionIntegrator.class.getName()).log(Level.INFO, "Integral evaluated by {0} using {1} function evaluations.",
                new Object[]{integrator.getClass().getSimpleName(), integrator.getEvaluations()});
        return ret;
    }

    private double findPeakStart(double minX, final double step, final double limit) {
        if (minX == Double.NEGATIVE_INFINITY) {
            return minX;
        }
        
        double ret = minX;
        if (step < INNER_STEP_PRECISION) {
            return ret;
        }
        if ( ret >= limit ) {
            return limit;
        }
        // Keeps ret at the last point whose value is below INNER_PRECISION_Y, so ret ends one step
        // before the first non-negligible point. The recursive call then rescans from there with
        // half the step.
        for (double val = computeObjectiveValue(minX);
                val < INNER_PRECISION_Y
                && ret < limit;
                val = computeObjectiveValue(minX)) {
            ret = minX;
            minX += step;
            if (ret == minX) {
                //rounding error, prevent infinite loop
                break;
            }
        }
        return findPeakStart(ret, step / 2.0, limit);
    }

    private double findPeakEnd(double maxX, final double step, final double limit) {
        double ret = maxX;
        if (step < INNER_STEP_PRECISION || ret == limit) {
            return ret;
        }
        // Mirrors the upward scan: ret stays at the last negligible point above the peak before
        // the step is halved.
        for (double val = computeObjectiveValue(maxX);
                val < INNER_PRECISION_Y
                && ret > limit;
                val = computeObjectiveValue(maxX)) {
            ret = maxX;
            maxX -= step;
            if (ret == maxX) {
                //rounding error, prevent infinite loop
                break;
            }
        }
        return findPeakEnd(ret, step / 2.0, limit);
    }

    private Double findApproxMean(double minX, double maxX, Double step) {
        if (minX == Double.NEGATIVE_INFINITY) {
            minX = 0.0;
        }
        if (step == null) {
            step = (maxX - minX) / 2.0;
        }
        // Returns null once the grid spacing falls below INNER_STEP_PRECISION without any hit.
        if (step < INNER_STEP_PRECISION) {
            return null;
        }
        // Samples a grid of spacing step from minX and returns the first point above
        // INNER_PRECISION, which is the leftmost hit rather than the peak itself. For bounds 0 and
        // 8 the grids are 0,4, then 0,2,4,6 and so on, each pass re-evaluating earlier points.
        for (double x = minX; x < maxX; x += step) {
            final double y = computeObjectiveValue(x);
            if (y > INNER_PRECISION) {
                return x;
            }
            if (x == x + step) {
                break;
            }
        }

        return findApproxMean(minX, maxX, step / 2.0);
    }
}
