/*
 * Picks sketchSize pivot indexes whose pairwise correlations all lie below a threshold, by
 * treating low-correlated pairs as graph edges and searching for a clique. All upper-triangle
 * correlations are sorted, and the threshold is the value at a position that grows by a fixed step
 * on each attempt. Each attempt rebuilds the graph, prunes vertices with too few neighbours and
 * runs a backtracking clique search over vertices ordered by degree. The loop ends only when a
 * clique of the full size is found, so the chosen subset's worst correlation is close to the
 * smallest threshold that allowed one.
 */
package sf.pivotAnalyzer.uncorrelatedSelectorImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import sf.objects.impl.Sketch;
import sf.pivotAnalyzer.uncorrelatedSelector.InvertedSketchesCorrelationCounter;

/**
 * This heuristic for finding low-correlated subsets of length {@code k} from the set of {@code n} pivots. The set of all correlations of selected
 * pivots is getting smaller until we reach even the highest correlation in the set. Then we try to find a 
 * maximal clique in an adjacent matrix that has this number of 1 (not 0 as implied in {@link GreedyHeuristicLowCorrelatedSubsetSelector}).
 *
 */
public class SmallDistancesSteps extends InvertedSketchesCorrelationCounter {

    /**
     * The sketch length is passed on as the sample object count, and the correlation target is
     * fixed at zero.
     */
    public SmallDistancesSteps(List<Sketch> invertedSketches, int lengthOfInvertedSketch) {
        super(invertedSketches, lengthOfInvertedSketch, 0.f);
    }

    @Override
    protected int[] selectLowCorrelatedSubset(int tuplesLength, float[][] sketchesCorrelations, int sketchSize) {
        Integer[] retIntegers = null;
        // Steps by one percent of all pairs, but at least sketchSize squared; for n = 1000 and
        // sketchSize = 64 that is max(499500 / 100, 4096) = 4995.
        int correlationStep = Math.max(sketchesCorrelations.length * (sketchesCorrelations.length - 1)/2/100, sketchSize * sketchSize);

        int curPositionLimit = 260000;
        List<Float> correlations = new ArrayList<>();
        for (int i = 0; i < sketchesCorrelations.length - 1; i++) {
            for (int j = i + 1; j < sketchesCorrelations.length; j++) {
                correlations.add(sketchesCorrelations[i][j]);
            }
        }
        Collections.sort(correlations);
        
        while (retIntegers == null) {
            if (curPositionLimit != 0) {
                Logger.getLogger(InvertedSketchesCorrelationCounter.class.getName()).log(Level.INFO, "No clique found using {0} smallest correlations. (Up to {1})", new Object[]{curPositionLimit, correlations.get(curPositionLimit)});
            }
            // Because the limit starts non-zero, the message above is logged before every attempt,
            // the first included; with the step of 4995 the first threshold is read at position
            // 264995.
            curPositionLimit += correlationStep;
            
            float curCorrelationLimit = correlations.get(curPositionLimit);
            
            int[] cands = new int[sketchesCorrelations.length];
            Set<Integer>[] adjacentMatrix = new Set[sketchesCorrelations.length];
            for (int i = 0; i < sketchesCorrelations.length; i++) {
                adjacentMatrix[i] = new HashSet<>();
            }
            Arrays.fill(cands, 0);

            //connect all pairs of sketches whose correlation is lower than the current limit
            for (int i = 0; i < sketchesCorrelations.length - 1; i++) {
                for (int j = i + 1; j < sketchesCorrelations.length; j++) {
                    // The comparison is strict, so pairs equal to the threshold value get no edge.
                    if (sketchesCorrelations[i][j] < curCorrelationLimit) {
                        // These degrees are counted before pruning and are not updated by it, so
                        // the ordering and early check in searchClique use the unpruned graph.
                        cands[i]++;
                        cands[j]++;
                        adjacentMatrix[i].add(j);
                        adjacentMatrix[j].add(i);
                    }
                }
            }
            //repeatedly drop sketches with too few neighbours to be part of a clique
            boolean removedOk = false;
            while (!removedOk) {
                removedOk = true;
                for (int i = 0; i < sketchesCorrelations.length; i++) {
                    // A vertex that keeps fewer than sketchSize neighbours is isolated, and the
                    // scan repeats because each removal can drop other vertices below the bound.
                    if (!adjacentMatrix[i].isEmpty() && adjacentMatrix[i].size() < sketchSize) {
                        removedOk = false;
                        adjacentMatrix[i].clear();
                        for (int j = 0; j < sketchesCorrelations.length; j++) {
                            adjacentMatrix[j].remove(i);
                        }
                    }
                }
            }
            List<int[]> indexesCounts = new ArrayList<>();
            for (int i = 0; i < sketchesCorrelations.length; i++) {
                indexesCounts.add(new int[]{i, cands[i]});
            }
            // A null result means no clique at this threshold, so the loop widens the limit and
            // rebuilds the graph.
            retIntegers = searchClique(indexesCounts, adjacentMatrix, sketchSize);
        }
        int[] ret = new int[retIntegers.length];
        for (int i = 0; i < retIntegers.length; i++) {
            ret[i] = retIntegers[i];
        }

        // Reports the largest pairwise correlation inside the chosen subset, which is below the
        // final threshold.
        float highestCorrelation = getHighestCorrelation(retIntegers, sketchesCorrelations);
        Logger.getLogger(InvertedSketchesCorrelationCounter.class.getName()).log(Level.INFO, "Found subset with worst correlation {0}.", highestCorrelation);
        return ret;
    }

    /**
     * Sorting ascending by degree leaves the highest-degree vertices at the end; if the
     * (sketchSize - 1)-th highest degree is already below sketchSize, the search is skipped.
     */
    private Integer[] searchClique(List<int[]> indexesCounts, Set<Integer>[] adjacentMatrix, int sketchSize) {
        //order by counts (and by index)
        Collections.sort(indexesCounts, new IntArrayComparatorBySecondValue());

        //find clique candidates
        if (indexesCounts.get(indexesCounts.size() - sketchSize + 1)[1] < sketchSize) {//we can not find a clique
            return null;
        }
        List<Integer> candidates = new ArrayList<>();
        Integer[] ret = searchCliqueRecursive(indexesCounts, candidates, adjacentMatrix, sketchSize, 0, new ArrayList<>()).toArray(new Integer[0]);
        if (ret.length < sketchSize) {
            return null;
        }
        return ret;
    }

    /**
     * Shared between calls so the restart message is logged at most once per ten seconds.
     */
    private long lastLog = 0;
    /**
     * Depth-first backtracking that extends one mutable candidates list; logged holds the clique
     * sizes already reported, so each size is logged once per search.
     */
    private List<Integer> searchCliqueRecursive(List<int[]> indexesCounts, List<Integer> candidates, Set<Integer>[] adjacentMatrix, int sketchSize, int start, List<Integer> logged) {
        if (candidates.size() == sketchSize) {
            return candidates;
        }
        Integer index, i;
        boolean canBeAdd;
        // The upper bound leaves at least as many positions as members still missing, so branches
        // that cannot reach sketchSize are never entered.
        for (i = start; i < adjacentMatrix.length - sketchSize + candidates.size() + 1; i++) {
            if (candidates.isEmpty() && System.currentTimeMillis() - lastLog > 10000) {
                Logger.getLogger(InvertedSketchesCorrelationCounter.class.getName()).log(Level.INFO, "New start from index {0}.", i);
                lastLog = System.currentTimeMillis();
            }
            index = indexesCounts.get(i)[0];

            canBeAdd = true;
            for (Integer cand : candidates) {
                // A vertex joins only if it is adjacent to every current candidate, which keeps
                // candidates a clique.
                if (!adjacentMatrix[cand].contains(index)) {
                    canBeAdd = false;
                    break;
                }
            }
            if (canBeAdd) {
                candidates.add(index);
                if (!logged.contains(candidates.size())) {
                    logged.add(candidates.size());
                    Logger.getLogger(InvertedSketchesCorrelationCounter.class.getName()).log(Level.INFO, "Found uncorrelated {0} bits.", candidates.size());
                }
                if (candidates.size() == sketchSize) {
                    return candidates;
                }
                List<Integer> ret = searchCliqueRecursive(indexesCounts, candidates, adjacentMatrix, sketchSize, i + 1, logged);
                // The recursive call returns this same list object, so the test reduces to whether
                // the clique is still incomplete.
                if (ret.equals(candidates) && candidates.size() != sketchSize) {//discard
                    // index is an Integer, so this removes by value, undoing the addition before
                    // the next vertex is tried.
                    candidates.remove(index);
                } else if (candidates.size() == sketchSize) {
                    return candidates;
                }
            }
        }
        return candidates;
    }

    /**
     * Orders pairs by count ascending, breaking ties by vertex index so the order is
     * deterministic.
     */
    private static class IntArrayComparatorBySecondValue implements Comparator<int[]> {

        @Override
        public int compare(int[] o1, int[] o2) {
            int ret = Integer.compare(o1[1], o2[1]);
            if (ret != 0) {
                return ret;
            }
            return Integer.compare(o1[0], o2[0]);
        }
    }
}
