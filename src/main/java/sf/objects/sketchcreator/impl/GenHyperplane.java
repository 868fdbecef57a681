package sf.objects.sketchcreator.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import messif.data.DataObject;
import messif.distance.DistanceFunc;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl.CsvFileHyperplanePairs;

/**
 * Generalized hyperplane partitioning: each bit is a pair of pivots and tells whether the object
 * is closer to the second pivot of the pair than to the first. The pivots array holds the pairs
 * one after another: pair i is pivots[2i], pivots[2i+1].
 */
public class GenHyperplane extends ObjectToSketchTransformator {

    private static final long serialVersionUID = 1L;

    /**
     * @param distanceFunc distance function
     * @param pivots the pivots
     * @param allPairs true: a bit for each pair of distinct pivots; false: consecutive pivots form the pairs
     */
    public GenHyperplane(DistanceFunc distanceFunc, DataObject[] pivots, boolean allPairs) {
        super(distanceFunc, allPairs ? allPairs(pivots) : pivots);
    }

    /**
     * @param distanceFunc distance function
     * @param pivots the pivots that the CSV file names
     * @param csvFile the pairs, a line "id1;id2" each
     */
    public GenHyperplane(DistanceFunc distanceFunc, DataObject[] pivots, String csvFile) {
        super(distanceFunc, new CsvFileHyperplanePairs(csvFile, pivots).readPivots().toArray(new DataObject[0]));
    }

    private static DataObject[] allPairs(DataObject[] pivots) {
        List<DataObject> ret = new ArrayList<>();
        for (int i = 0; i < pivots.length - 1; i++) {
            for (int j = i + 1; j < pivots.length; j++) {
                ret.add(pivots[i]);
                ret.add(pivots[j]);
            }
        }
        return ret.toArray(new DataObject[0]);
    }

    @Override
    public Sketch transform(DataObject objToTransform, Map<String, Float> mapOfDistances) {
        Map<String, Float> dists = mapOfDistances == null ? new HashMap<>() : new HashMap<>(mapOfDistances);
        Sketch ret = new Sketch(getInvertedSketchesCount());
        for (int i = 0; i < getInvertedSketchesCount(); i++) {
            if (distance(objToTransform, pivots[2 * i + 1], dists) < distance(objToTransform, pivots[2 * i], dists)) {
                ret.setBitValuePositive(i);
            }
        }
        return ret;
    }

    private float distance(DataObject obj, DataObject pivot, Map<String, Float> dists) {
        return dists.computeIfAbsent(pivot.getID(), id -> distanceFunc.getDistance(obj, pivot));
    }

    @Override
    public Sketch transformInParallel(DataObject objToTransform, Map<String, Float> mapOfDistances) {
        if (threadPool == null) {
            threadPool = Tools.initExecutor(PARALELISM);
        }
        Map<String, Float> dists = new ConcurrentHashMap<>(mapOfDistances);
        List<Callable<Float>> tasks = new ArrayList<>();
        for (DataObject pivot : pivots) {
            tasks.add(() -> distance(objToTransform, pivot, dists));
        }
        try {
            threadPool.invokeAll(tasks);
        } catch (InterruptedException ex) {
            Logger.getLogger(GenHyperplane.class.getName()).log(Level.SEVERE, null, ex);
        }
        return transform(objToTransform, dists);
    }

    @Override
    public void transformToInvertedFile(DataObject obj, List<Sketch> invertedSketches, int index) {
        Sketch sketch = transform(obj, obj.getField(DISTS_MAP_FIELD, Map.class));
        for (int b = 0; b < getInvertedSketchesCount(); b++) {
            if (sketch.getBitValue(b)) {
                invertedSketches.get(b).setBitValuePositive(index);
            }
        }
    }

    @Override
    public void removeCorrelatedBits(int[] uncorrelatedBits) {
        DataObject[] kept = new DataObject[2 * uncorrelatedBits.length];
        for (int i = 0; i < uncorrelatedBits.length; i++) {
            kept[2 * i] = pivots[2 * uncorrelatedBits[i]];
            kept[2 * i + 1] = pivots[2 * uncorrelatedBits[i] + 1];
        }
        pivots = kept;
    }

    @Override
    public int getInvertedSketchesCount() {
        return pivots.length / 2;
    }

    /**
     * Swaps the two pivots of the pair, which turns its bit over.
     *
     * @param pairIndex index of the pair (bit)
     */
    public void reorderPivotsToSwitchBits(int pairIndex) {
        DataObject first = pivots[2 * pairIndex];
        pivots[2 * pairIndex] = pivots[2 * pairIndex + 1];
        pivots[2 * pairIndex + 1] = first;
    }
}
