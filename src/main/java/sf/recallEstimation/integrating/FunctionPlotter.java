/*
 * Prints samples of a function as semicolon-separated x;f(x) lines.
 */
package sf.recallEstimation.integrating;

import org.apache.commons.math3.analysis.UnivariateFunction;

public class FunctionPlotter {
    private final UnivariateFunction f;
    private final double min;
    private final double max;
    private final double step;

    
    
    public FunctionPlotter(final UnivariateFunction f, final double min, final double max, final double step) {
        this.f = f;
        this.min = min;
        this.max = max;
        this.step = step;
    }
    
    /**
     * Samples from min while below max, so max itself is never printed. The step must be positive
     * or the loop never ends, and repeated addition accumulates rounding in cur.
     */
    public void printPlot() {
        for ( double cur = min; cur < max; cur+=step ) {
            System.out.println(cur + ";" + f.value(cur));
        }
    }
}
