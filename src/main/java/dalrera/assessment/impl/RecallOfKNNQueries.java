package dalrera.assessment.impl;

import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Set;

import dalrera.assessment.AbstractEstimator;
import dalrera.tools.ToolsIT;

public class RecallOfKNNQueries extends AbstractEstimator {

    private final int k;
    private final int candSetSize;

    /**
     * For each row this estimator selects candSetSize ids having smallest values in 
     * transformed space and k ids having smallest values in origDistances, and computes 
     * recall between them; the median recall is returned.
     * 
     * @param params candSetSize - number of ids in row of transformed distance 
     * that will be taken into consideration, k-number of ids in corresponding row of origDistances.
     */
    public RecallOfKNNQueries(SimpleEntry... params) {
        super(params);
        k = (Integer) paramsMap.get(PARAM_TYPES.K_INT);
        candSetSize = (Integer) paramsMap.get(PARAM_TYPES.CANDIDATE_SET_SIZE_INT);
    }

    @Override
    protected void checkParams() {
        if (!paramsMap.containsKey(PARAM_TYPES.K_INT)) {
            throw new IllegalArgumentException(messageOfMissingArgument(PARAM_TYPES.K_INT));
        }
        if (!paramsMap.containsKey(PARAM_TYPES.CANDIDATE_SET_SIZE_INT)) {
            throw new IllegalArgumentException(messageOfMissingArgument(PARAM_TYPES.CANDIDATE_SET_SIZE_INT));
        }

    }

    @Override
    public float assessQualityOfSpaceTransformation(final float[][] origDistances, final float[][] transformedDistances) {

        float[] recallsPerRows = new float[origDistances.length];

        for (int i = 0; i < origDistances.length; i++) {
            final float[] origDistancesPerQuery = origDistances[i];
            final Set<Integer> groundTruth = ToolsIT.kClosestIndexesByDistanceAsASet(origDistancesPerQuery, k);

            final float[] transformedDistancesPerQuery = transformedDistances[i];
            final Set<Integer> candidates = ToolsIT.kClosestIndexesByDistanceAsASet(transformedDistancesPerQuery, candSetSize);

            recallsPerRows[i] = ToolsIT.evaluateRecall(groundTruth, candidates);
        }
        Arrays.sort(recallsPerRows);
        return recallsPerRows[recallsPerRows.length / 2];
    }
}
