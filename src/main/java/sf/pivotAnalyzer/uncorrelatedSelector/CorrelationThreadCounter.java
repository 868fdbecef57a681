package sf.pivotAnalyzer.uncorrelatedSelector;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import sf.objects.impl.Sketch;

/**
 * Evaluates the Pearson correlations of one inverted sketch (index first - 1) with the sketches
 * first, ..., end - 1, and writes them symmetrically into the result matrix.
 */
public class CorrelationThreadCounter implements Runnable {

    private final List<Sketch> invertedSketches;
    private final int first;
    private final int end;
    private final int sampleObjectNumber;
    private final boolean absoluteValues;
    private final List<double[]> sketchesCardSizeAvg;
    private final float[][] result;
    private final CountDownLatch latch;

    /**
     * @param invertedSketches the inverted sketches
     * @param first index of the first sketch compared with the sketch first - 1
     * @param end index after the last compared sketch
     * @param sampleObjectNumber length of the inverted sketches (number of sample objects)
     * @param absoluteValues store the absolute values of the correlations
     * @param sketchesCardSizeAvg {@link Sketch#getCardSizeCardCard2(int)} of each sketch
     * @param result the matrix of correlations
     * @param latch counted down once when the correlations are evaluated
     */
    public CorrelationThreadCounter(List<Sketch> invertedSketches, int first, int end, int sampleObjectNumber, boolean absoluteValues,
            List<double[]> sketchesCardSizeAvg, float[][] result, CountDownLatch latch) {
        this.invertedSketches = invertedSketches;
        this.first = first;
        this.end = end;
        this.sampleObjectNumber = sampleObjectNumber;
        this.absoluteValues = absoluteValues;
        this.sketchesCardSizeAvg = sketchesCardSizeAvg;
        this.result = result;
        this.latch = latch;
    }

    @Override
    public void run() {
        int i = first - 1;
        double[] terms1 = sketchesCardSizeAvg.get(i);
        for (int j = first; j < end; j++) {
            double[] terms2 = sketchesCardSizeAvg.get(j);
            double common = invertedSketches.get(i).getCommonOnesCount(invertedSketches.get(j));
            double denominator = Math.sqrt((terms1[1] - terms1[2]) * (terms2[1] - terms2[2]));
            double correlation = denominator == 0 ? 0 : (sampleObjectNumber * common - terms1[0] * terms2[0]) / denominator;
            result[i][j] = (float) (absoluteValues ? Math.abs(correlation) : correlation);
            result[j][i] = result[i][j];
        }
        latch.countDown();
    }
}
