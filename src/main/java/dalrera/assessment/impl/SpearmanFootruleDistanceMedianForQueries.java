package dalrera.assessment.impl;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import dalrera.assessment.AbstractEstimator;
import dalrera.tools.ToolsIT;

/**
 *
 * Given the similarities ordering for each query, Spearman footrule distance is
 * normalised by the size of the array k and by n. The median over all the
 * queries is returned.
 *
 */
public class SpearmanFootruleDistanceMedianForQueries extends AbstractEstimator {

    public SpearmanFootruleDistanceMedianForQueries() {
        super();
    }

    public SpearmanFootruleDistanceMedianForQueries(AbstractMap.SimpleEntry... params) {
        super(params);
    }

    @Override
    protected void checkParams() {
        if (!this.paramsMap.containsKey(PARAM_TYPES.K_INT)) {
            Logger.getLogger(SpearmanFootruleDistanceMedianForQueries.class.getName()).log(Level.WARNING, "Missing param k. Going to use the whole matrix");
            this.paramsMap.put(PARAM_TYPES.K_INT, Integer.MAX_VALUE);
        }
    }

    @Override
    public float assessQualityOfSpaceTransformation(float[][] origDistances, float[][] transformedDistances) {
        int kMin = (Integer) this.paramsMap.get(PARAM_TYPES.K_INT);
        if (kMin > origDistances[0].length) {
            if (kMin != Integer.MAX_VALUE) {
                Logger.getLogger(SpearmanFootruleDistanceMedianForQueries.class.getName()).log(Level.WARNING, "Provided smaller matrix of original distances than k value: {0} matrix rows vs. k value {1}", new Object[]{origDistances.length, kMin});
            }
            kMin = origDistances[0].length;
        }
        //maintain per query qulity assesment values
        float[] spearmanNormalisedDistsPerRows = new float[origDistances.length];
        //compute quality estimation for the given k
        for (int i = 0; i < origDistances.length; i++) {
            //get ground truth ranking of objects for i-th query
            float[] origDistancesPerQuery = origDistances[i];
            //obtain array of objects ids, sorted in the increasing order by ranking
            int[] groundTruth = ToolsIT.kClosestIndexesByDistanceAsArray(origDistancesPerQuery, kMin);
            // by doing the inverse permutation: the same index position in both rankings (array1 & array2) 
            //refer to the object with the same id
            groundTruth = ToolsIT.inversePermutation(groundTruth, origDistancesPerQuery.length);
            //do the same thing for the distances after the dimensionality reduction
            float[] transformedDistancesPerQuery = transformedDistances[i];
            int[] candidates = ToolsIT.kClosestIndexesByDistanceAsArray(transformedDistancesPerQuery, kMin);
            candidates = ToolsIT.inversePermutation(candidates, origDistancesPerQuery.length);

            //evaluate spearman distance distance
            spearmanNormalisedDistsPerRows[i] = evaluateSpearmanNormFootruleDistance(groundTruth, candidates, kMin);
        }
        //sort based on spearman quality assesment values
        Arrays.sort(spearmanNormalisedDistsPerRows);
        //return median
        return spearmanNormalisedDistsPerRows[spearmanNormalisedDistsPerRows.length / 2];
    }

    private float evaluateSpearmanNormFootruleDistance(int[] array1, int[] array2, int kMin) {
        assert array1.length == array2.length;
        int dist = 0;
        for (int i = 0; i < array1.length; i++) {
            dist += Math.abs(array1[i] - array2[i]);
        }
        return ((float) dist) / kMin / array1.length;
    }

}
