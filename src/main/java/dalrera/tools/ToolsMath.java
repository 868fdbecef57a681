package dalrera.tools;

/**
 * Mathematical functions.
 */
public final class ToolsMath {

    private ToolsMath() {
    }

    /**
     * Pearson's correlation coefficient of two samples, computed in double precision.
     *
     * @param x the first sample
     * @param y the second sample, of the same length
     * @return the coefficient in [-1, 1]; NaN if a sample is constant
     * @throws IllegalArgumentException if the lengths differ
     */
    public static float pearsonCorrelationCoef(float[] x, float[] y) {
        if (x.length != y.length) {
            throw new IllegalArgumentException("Different lengths: " + x.length + " and " + y.length);
        }
        double meanX = 0;
        double meanY = 0;
        for (int i = 0; i < x.length; i++) {
            meanX += x[i];
            meanY += y[i];
        }
        meanX /= x.length;
        meanY /= y.length;
        double sumXY = 0;
        double sumXX = 0;
        double sumYY = 0;
        for (int i = 0; i < x.length; i++) {
            double dx = x[i] - meanX;
            double dy = y[i] - meanY;
            sumXY += dx * dy;
            sumXX += dx * dx;
            sumYY += dy * dy;
        }
        return (float) (sumXY / Math.sqrt(sumXX * sumYY));
    }
}
