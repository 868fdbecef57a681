/*
 * Returns the median, over the matrix rows, of the Pearson correlation between each row's original
 * and transformed distances; it takes no parameters.
 */
package dalrera.assessment.impl;

import java.util.Arrays;

import dalrera.assessment.AbstractEstimator;
import dalrera.tools.ToolsMath;

/**
 * The median over the rows of the Pearson correlation coef. between original and transformed distances.
 */
public class PearsonCorrelation extends AbstractEstimator {

    @Override
    public float assessQualityOfSpaceTransformation(final float[][] origDistances, final float[][] transformedDistances) {

        float[] correlationsPerRows = new float[origDistances.length];

        for (int i = 0; i < origDistances.length; i++) {
            final float[] origDistancesPerQuery = origDistances[i];
            final float[] transformedDistancesPerQuery = transformedDistances[i];
            correlationsPerRows[i] = ToolsMath.pearsonCorrelationCoef(origDistancesPerQuery, transformedDistancesPerQuery);
        }
        Arrays.sort(correlationsPerRows);
        // For an even row count this picks the upper of the two middle values: with 4 rows, index
        // 2 after the ascending sort.
        return correlationsPerRows[correlationsPerRows.length / 2];
    }

    @Override
    protected void checkParams() {
    }
}
