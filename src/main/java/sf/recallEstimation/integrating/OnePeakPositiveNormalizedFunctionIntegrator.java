/*
 * Skips numeric integration when a function assumed to have total area 1 clearly has all its mass
 * inside the bounds, and otherwise integrates as the parent does.
 */
package sf.recallEstimation.integrating;

import org.apache.commons.math3.exception.MaxCountExceededException;
import org.apache.commons.math3.exception.NotStrictlyPositiveException;
import org.apache.commons.math3.exception.NumberIsTooSmallException;
import org.apache.commons.math3.exception.TooManyEvaluationsException;

/**
 * Integrator for normalized one-peak positive functions: returns 1 when the
 * peak lies inside the bounds and the function is negligible at both ends.
 */
public class OnePeakPositiveNormalizedFunctionIntegrator
        extends OnePeakPositiveFunctionIntegrator {

    public OnePeakPositiveNormalizedFunctionIntegrator(final double mean) throws NotStrictlyPositiveException, NumberIsTooSmallException {
        super(mean);
    }
    

    @Override
    protected double doIntegrate()
            throws TooManyEvaluationsException, MaxCountExceededException {
        double minX = getMin();
        double maxX = getMax();
        // An infinite lower bound counts as negligible without evaluating the function there.
        double minXY = minX == Double.NEGATIVE_INFINITY ? 0.0 : computeObjectiveValue(minX);
        double maxXY = computeObjectiveValue(maxX);

        // meanX is always set by this constructor, so unboxing it is safe from null. The end test
        // uses INNER_PRECISION (1e-15), not the parent's scan threshold INNER_PRECISION_Y.
        final boolean isOne = this.meanX > minX && this.meanX < maxX && minXY < INNER_PRECISION && maxXY < INNER_PRECISION;
        if ( isOne ) {
            return 1;
        } else {
            return super.doIntegrate();
        }
    }
}
