package dalrera.tools;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import dalrera.objects.IndexIdDistancePair;

/**
 * Tools for information retrieval: nearest neighbours, rankings and recall.
 */
public final class ToolsIT {

    private ToolsIT() {
    }

    /**
     * Finds the indexes of the k smallest distances.
     *
     * @param distances the distances from a query, indexed by object id
     * @param k the number of indexes; all of them when k exceeds the row
     * @return the indexes in increasing order of distance, equal distances by
     * increasing index
     */
    public static int[] kClosestIndexesByDistanceAsArray(float[] distances, int k) {
        IndexIdDistancePair[] pairs = new IndexIdDistancePair[distances.length];
        for (int i = 0; i < distances.length; i++) {
            pairs[i] = new IndexIdDistancePair(i, distances[i]);
        }
        Arrays.sort(pairs);
        int[] ret = new int[Math.min(k, distances.length)];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = pairs[i].getIdx();
        }
        return ret;
    }

    /**
     * Finds the indexes of the k smallest distances, as
     * {@link #kClosestIndexesByDistanceAsArray(float[], int)} does.
     *
     * @param distances the distances from a query, indexed by object id
     * @param k the number of indexes; all of them when k exceeds the row
     * @return the set of the indexes
     */
    public static Set<Integer> kClosestIndexesByDistanceAsASet(float[] distances, int k) {
        int[] indexes = kClosestIndexesByDistanceAsArray(distances, k);
        Set<Integer> ret = new HashSet<>(2 * indexes.length);
        for (int index : indexes) {
            ret.add(index);
        }
        return ret;
    }

    /**
     * Inverts a ranking: gives each index its position in the ranking.
     *
     * @param ranking distinct indexes in [0, n), the best first
     * @param n the number of indexes
     * @return for each index 0..n-1 its position in the ranking, or the
     * ranking's length if the ranking lacks it
     */
    public static int[] inversePermutation(int[] ranking, int n) {
        int[] ret = new int[n];
        Arrays.fill(ret, ranking.length);
        for (int position = 0; position < ranking.length; position++) {
            ret[ranking[position]] = position;
        }
        return ret;
    }

    /**
     * Computes the recall of the candidates.
     *
     * @param groundTruth the relevant indexes
     * @param candidates the retrieved indexes
     * @return the share of groundTruth found among the candidates; NaN if
     * groundTruth is empty
     */
    public static float evaluateRecall(Set<Integer> groundTruth, Set<Integer> candidates) {
        int found = 0;
        for (Integer index : groundTruth) {
            if (candidates.contains(index)) {
                found++;
            }
        }
        return (float) found / groundTruth.size();
    }
}
