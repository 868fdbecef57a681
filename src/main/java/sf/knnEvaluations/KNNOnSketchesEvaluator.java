package sf.knnEvaluations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import messif.data.DataObject;
import messif.distance.DataObjectDistanceFunc;
import messif.distance.impl.HammingDistanceLongs;

/**
 * Evaluates k-NN queries on sketches by the Hamming distance.
 */
public class KNNOnSketchesEvaluator extends GroundTruthMaker {

    /** Name of the field that holds the sketch. */
    private static final String SKETCH_FIELD = "sketch";

    /**
     * @param querySketches query ID to its sketch
     * @param dataSketches data object ID to its sketch
     * @param threads number of threads that evaluate the queries
     */
    public KNNOnSketchesEvaluator(Map<String, long[]> querySketches, Map<String, long[]> dataSketches, int threads) {
        super(toObjects(querySketches), new DataObjectDistanceFunc<>(SKETCH_FIELD, new HammingDistanceLongs()),
                toObjects(dataSketches).toArray(new DataObject[0]), threads);
    }

    private static List<DataObject> toObjects(Map<String, long[]> sketches) {
        List<DataObject> ret = new ArrayList<>();
        for (Map.Entry<String, long[]> sketch : sketches.entrySet()) {
            ret.add(DataObject.addField(new DataObject(sketch.getKey()), SKETCH_FIELD, sketch.getValue()));
        }
        return ret;
    }
}
