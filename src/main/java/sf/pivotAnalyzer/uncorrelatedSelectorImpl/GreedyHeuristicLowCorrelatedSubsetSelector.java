package sf.pivotAnalyzer.uncorrelatedSelectorImpl;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import main.tools.Tools;

import sf.objects.impl.Sketch;
import sf.pivotAnalyzer.uncorrelatedSelector.InvertedSketchesCorrelationCounter;

/**
 * This class provides a wrapper for a heuristic to select high uncorrelated subset from a set of pivots by eliminating the most correlated pivots.
 * It works best when the correlation of pivots is close to zero or negative.
 *
 */
public class GreedyHeuristicLowCorrelatedSubsetSelector extends InvertedSketchesCorrelationCounter {

    /**
     * Constructor to set up the heuristic to run. 
     * Some parameters are not used in this heuristic, they are there for ideal comparison of this algorithms with others.
     * @param invertedSketches the list of inverted sketches over n pivots, from which we will choose a subset of pivots
     * @param sampleObjectNumber number of randomly chosen objects to evaluate the correlation (not used in this heuristic)
     * @param correlationToAchieve the field specifies, if the heuristic should try to find low-correlated sketch-subset or eliminate 
     * highly-correlated pivots (not used in this heuristic)
     */
    public GreedyHeuristicLowCorrelatedSubsetSelector(List<Sketch> invertedSketches, int sampleObjectNumber, float correlationToAchieve) {
        super(invertedSketches, sampleObjectNumber, correlationToAchieve);
    }

    /**
     * Select one of the lowest correlated subsets, tuplenLength for each object.
     * Do not use this method if the subset selection heuristic is heavy!!!
     * @param tuplesLength create the subsets of this size for the find of the low correlated pivots (not used in this heutistic)
     * @param correlationMatrix matrix of all correlations between any two pivots (higher values means higher correlation)
     * @param retSize the target number of sketches
     * @return array of the selected low-correlated pivots
     */
    @Override
    protected int[] selectLowCorrelatedSubset(int tuplesLength, float[][] correlationMatrix, int retSize) {
        if (tuplesLength != 1) {
            throw new IllegalArgumentException("This heuristic assumes tuplesLength to be 1. Value " + tuplesLength + " is set.");
        }
        
        SortedSet<Map.Entry<Integer, Float>> sumOfCorrelations = Tools.evaluateSumsPerRow(correlationMatrix, true);
        Set<Integer> indexesToRemove = new HashSet<>();
        SortedSet<Map.Entry<Integer, Float>> sumOfCorrelations2;
        Map.Entry<Integer, Float> lastEntry;
        Map.Entry<Integer, Float> next;
        int removeIndex;
        float newSum;
        
        Tools.MapByValueComparator comparator = new Tools.MapByValueComparator();
        while (sumOfCorrelations.size() > retSize) {
            lastEntry = sumOfCorrelations.last();
            removeIndex = lastEntry.getKey();
            indexesToRemove.add(removeIndex);

            sumOfCorrelations2 = new TreeSet<>(comparator);
            Iterator<Map.Entry<Integer, Float>> it = sumOfCorrelations.iterator();
            while (it.hasNext()) {
                next = it.next();
                int idx = next.getKey();
                if (idx != removeIndex) {
                    newSum = next.getValue() - correlationMatrix[removeIndex][idx];
                    sumOfCorrelations2.add(new AbstractMap.SimpleEntry<>(idx, newSum));
                }
            }
            sumOfCorrelations = sumOfCorrelations2;
        }
        
        ArrayList<Map.Entry<Integer, Float>> arrayList = new ArrayList<>(sumOfCorrelations);
        Map.Entry<Integer, Float> prev;
        for (int i = 1; i < arrayList.size(); i++) {
            prev = arrayList.get(i-1);
            Map.Entry<Integer, Float> cur = arrayList.get(i);
            if (prev.getValue().equals(cur.getValue())) {
                System.err.println("Indexes with the same sum: " + prev.getKey() + ", " + cur.getKey() + ", i: " + i);
            }
        }
        int[] ret = new int[retSize];
        int idx = 0;
        for (Integer i = 0; i < correlationMatrix.length; i++) {
            if (!indexesToRemove.contains(i)) {
                ret[idx] = i;
                idx++;
            }
        }
        return ret;
    }
    
}
