package sf.pivotAnalyzer.uncorrelatedSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import sf.objects.impl.Sketch;

/**
 * This abstract class is used as a wrapper for different heuristics for reducing the number of pivots to the necessary
 * number for the application. When we intend to reduce {@code n} pivots to {@code k} pivots, we try to eliminate so many 
 * pivots that have not only correlated opposite pivots but we also try to get the lowest of the highest values to get the 
 * best possible set.
 *
 */
public abstract class InvertedSketchesCorrelationCounter {

    /** The list of inverted sketches over {@code n} pivots, from which we will reduce the number of bits in it. */
    private final List<Sketch> invertedSketches;
    /** Number of randomly chosen objects to evaluate the correlation. */
    private final int sampleObjectNumber;
    /** The field specifies, if the heuristic should try to find low-correlated sketch-subset or eliminate highly-correlated pivots. */
    protected final float correlationToAchieve;

    /**
     * Logger for debugging.
     */
    protected static final Logger LOG = Logger.getLogger(InvertedSketchesCorrelationCounter.class.getName());
    
    /**
     * Constructor to set up the selector.
     * @param invertedSketches the list of inverted sketches over {@code n} pivots, from which we will reduce the number of bits
     * @param sampleObjectNumber number of randomly chosen objects to evaluate the correlation
     * @param correlationToAchieve the field specifies, if the heuristic should try to find low-correlated sketch-subset or eliminate 
     * highly-correlated pivots
     */
    public InvertedSketchesCorrelationCounter(List<Sketch> invertedSketches, int sampleObjectNumber, float correlationToAchieve) {
        this.invertedSketches = invertedSketches;
        this.sampleObjectNumber = sampleObjectNumber;
        this.correlationToAchieve = correlationToAchieve;
    }

    /**
     * Main method to be run to start the heuristic.
     * @param printMap print the 2D array of correlations to the standard output
     * @param absoluteValues correlation -1 equals to the +1 value
     * @return a matrix of all correlations between any two pivots (higher values means higher correlation)
     */
    public float[][] getSketchesCorrelations(boolean printMap, boolean absoluteValues) {
        return getSketchesCorrelations(printMap, absoluteValues, null);
    }

    /**
     * Main method to be run to start the heuristic. 
     * The values {@code invertedSketches.get(i).getCardSizeCardCard2(sampleObjectNumber)} are evaluated in advance
     * for each sketch.
     * @param printMap print the 2D array of correlations to the standard output
     * @param absoluteValues correlation -1 equals to the +1 value
     * @param splitIntoParts using this parameter, you can split number of pivots to smaller blocks and evaluate the correlations in these blocks
     * @return a matrix of all correlations between any two pivots (higher values means higher correlation)
     */
    public float[][] getSketchesCorrelations(boolean printMap, boolean absoluteValues, Integer splitIntoParts) {
        //evaluate correlations
        List<double[]> sketchesCardSizeAvg = new ArrayList<>();
        float[][] ret = new float[invertedSketches.size()][invertedSketches.size()];
        for (int i = 0; i < invertedSketches.size(); i++) {
            sketchesCardSizeAvg.add(invertedSketches.get(i).getCardSizeCardCard2(sampleObjectNumber));
            ret[i][i] = 1;
        }
        
        int blockSize = splitIntoParts == null ? invertedSketches.size() : invertedSketches.size() / splitIntoParts;
        long timeStart = System.currentTimeMillis();
        CorrelationThreadCounter thread;
        
        int start = 0;
        int end = blockSize - 1;
        
        ExecutorService threadPool = (end - start) > 5000 ? Tools.initExecutor(16) : Tools.initExecutor(1);
        CountDownLatch latch = new CountDownLatch(end - start);
        while (end < invertedSketches.size()) {
            try {
                for (int i = start; i < end; i++) {
                    thread = new CorrelationThreadCounter(invertedSketches, i + 1, end + 1, sampleObjectNumber, absoluteValues, sketchesCardSizeAvg, ret, latch);
                    threadPool.execute(thread);
                    if (i % 100 == 0) {
                        LOG.log(Level.INFO, "Evaluating correlations of sketches. Primary index: {0} out of {1}", new Object[]{i, end});
                    }
                }
                latch.await();
                start += blockSize;
                end += blockSize;
            } catch (InterruptedException ex) {
                Logger.getLogger(InvertedSketchesCorrelationCounter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        threadPool.shutdown();
        
        LOG.log(Level.INFO, "{0} correlations counted in {1} ms.", new Object[]{invertedSketches.size() * (invertedSketches.size() - 1) / 2, System.currentTimeMillis() - timeStart});
        
        if (printMap) {
            for (int i = 0; i < invertedSketches.size(); i++) {
                for (int j = 0; j < invertedSketches.size(); j++) {
                    System.out.print(Float.toString(ret[i][j]) + ";");
                }
                System.out.println();
            }
        }
        return ret;
    }
    
    /**
     * Get indexes of one of the lowest correlated subsets, one for each object.
     * Do not use this method if the subset selection heuristic is heavy!!!
     * @param returnedBitsCount number of bits for the returned subset
     * @param absoluteValues use the same values for the negative correlations as for the same positive ones
     * @return indexes of the selected pivots
     */
    public int[] getIndexesOfLowCorrelatedPivots(int returnedBitsCount, boolean absoluteValues) {
        return getIndexesOfLowCorrelatedPivots(1, returnedBitsCount, absoluteValues);
    }
    
    /**
     * Get indexes of one of the lowest correlated subsets, tuplenLength for each object.
     * Do not use this method if the subset selection heuristic is heavy!!!
     * @param tuplesLength create the subsets of this size for the find of the low correlated pivots
     * @param returnedBitsCount number of bits for the returned subset
     * @param absoluteValues use the same values for the negative correlations as for the same positive ones
     * @return indexes of the selected pivots
     */
    public int[] getIndexesOfLowCorrelatedPivots(int tuplesLength, int returnedBitsCount, boolean absoluteValues) {
        if (returnedBitsCount > invertedSketches.size()) {
            LOG.log(Level.WARNING, "Number of provided sketches is {0}. Tried to get {1} sketches.", new Object[]{invertedSketches.size(), returnedBitsCount});
            returnedBitsCount = (int)(invertedSketches.size() * 0.7f);
        }
        if (returnedBitsCount <= 1 || returnedBitsCount >= invertedSketches.size()) {
            throw new IllegalArgumentException("This number of returned indexes is useless. Sketches size: " + invertedSketches.size() + ". Tried to get " + returnedBitsCount + " sketches.");
        }
        float[][] sketchesCorrelations = getSketchesCorrelations(false, absoluteValues);
        
        //process correlations
        return selectLowCorrelatedSubset(tuplesLength, sketchesCorrelations, returnedBitsCount);
    }
    
    /**
     * Select one of the lowest correlated subsets, tuplenLength for each object.
     * Do not use this method if the subset selection heuristic is heavy!!!
     * @param tuplesLength create the subsets of this size for the find of the low correlated pivots (not used in current implementations)
     * @param sketchesCorrelations matrix of all correlations between any two pivots (higher values means higher correlation)
     * @param retSize the target number of sketches
     * @return indexes of the selected pivots
     */
    protected abstract int[] selectLowCorrelatedSubset(int tuplesLength, float[][] sketchesCorrelations, int retSize);
    
    /**
     * Evaluate the highest correlation for a sub-sketch specified by the list of indexes.
     * @param curIndexes indexes of the sketches (relating to the {@link InvertedSketchesCorrelationCounter#invertedSketches})
     * @param sketchesCorrelations matrix of all correlations between any two pivots (higher values means higher correlation)
     * @return the highest correlation amongst all found sketches in set specified by indexes in the curIndexes
     */
    protected float getHighestCorrelation(Integer[] curIndexes, float[][] sketchesCorrelations) {
        float ret = 0;
        for (int i = 0; i < curIndexes.length - 1; i++) {
            int idxI = curIndexes[i];
            for (int j = i + 1; j < curIndexes.length; j++) {
                int idxJ = curIndexes[j];
                if (sketchesCorrelations[idxI][idxJ] > ret) {
                    ret = sketchesCorrelations[idxI][idxJ];
                }
            }
        }
        return ret;
    }
    
    /**
     * Helper method for adding a value to all items of the array of sketches correlation.
     * @param sketchesCorrelations matrix of all correlations between any two pivots (higher values means higher correlation)
     * @param correlationToAdd the correlation to be added to all values
     */
    protected void updateCorrelations(float[][] sketchesCorrelations, float correlationToAdd) {
        for (int i = 0; i < sketchesCorrelations.length; i++) {
            float[] sketchesCorrelationLine = sketchesCorrelations[i];
            for (int j = 0; j < sketchesCorrelationLine.length; j++) {
                float t = sketchesCorrelationLine[j];
                sketchesCorrelations[i][j] = t + correlationToAdd;
            }
        }
    }
}
