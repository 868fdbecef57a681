package sf.knnEvaluations;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import main.tools.Tools;

import messif.algorithm.AlgorithmMethodException;
import messif.data.DataObject;
import messif.distance.DistanceFunc;
import messif.record.Record;

/**
 * Evaluates k-NN queries by comparing each query with all data objects (the ground truth).
 */
public class GroundTruthMaker {

    /** Comparator of (ID, distance) pairs: by distance, ties by ID. */
    private static final Comparator<Map.Entry<String, Float>> BY_DISTANCE = Map.Entry.<String, Float>comparingByValue()
            .thenComparing(Map.Entry.comparingByKey());

    private final List<DataObject> queries;
    private final DistanceFunc distanceFunc;
    private final DataObject[] data;
    private final int threads;

    /**
     * @param queries the query objects
     * @param distanceFunc distance function
     * @param data the data objects
     * @param threads number of threads that evaluate the queries
     */
    public GroundTruthMaker(List<DataObject> queries, DistanceFunc distanceFunc, DataObject[] data, int threads) {
        this.queries = new ArrayList<>(queries);
        this.distanceFunc = distanceFunc;
        this.data = data;
        this.threads = threads > 0 ? threads : Runtime.getRuntime().availableProcessors();
    }

    /**
     * @param queries the query objects
     * @param distanceFunc distance function
     * @param dataPath data file
     * @param dataCount number of data objects to read from the file; negative: all of them
     * @param threads number of threads that evaluate the queries; negative: one a processor
     */
    public GroundTruthMaker(List<DataObject> queries, DistanceFunc distanceFunc, String dataPath, int dataCount, int threads) {
        this(queries, distanceFunc, Tools.getObjectsArray(dataPath, dataCount < 0 ? Integer.MAX_VALUE : dataCount), threads);
    }

    /**
     * @param k number of nearest neighbours
     * @return a record a query: its ID and its k nearest data objects with their distances
     * @throws AlgorithmMethodException when a query fails
     */
    public List<Record> evaluateAsRecords(int k) throws AlgorithmMethodException {
        return evaluateAsRecords(k, Float.MAX_VALUE);
    }

    /**
     * @param k number of nearest neighbours
     * @param range the largest distance of a neighbour
     * @return a record a query, in the queries' order: its ID ("_id") and its at most k nearest
     * data objects within range ("answer": "_id" and "distance" each), by increasing distance, ties by ID
     * @throws AlgorithmMethodException when a query fails
     */
    public List<Record> evaluateAsRecords(int k, float range) throws AlgorithmMethodException {
        ExecutorService threadPool = Tools.initExecutor(threads);
        try {
            List<Callable<Record>> tasks = new ArrayList<>();
            for (DataObject query : queries) {
                tasks.add(() -> evaluate(query, k, range));
            }
            List<Record> ret = new ArrayList<>();
            for (Future<Record> result : threadPool.invokeAll(tasks)) {
                ret.add(result.get());
            }
            return ret;
        } catch (InterruptedException | ExecutionException ex) {
            throw new AlgorithmMethodException(ex);
        } finally {
            threadPool.shutdown();
        }
    }

    private Record evaluate(DataObject query, int k, float range) {
        PriorityQueue<Map.Entry<String, Float>> nearest = new PriorityQueue<>(BY_DISTANCE.reversed());
        for (DataObject object : data) {
            float distance = distanceFunc.getDistance(query, object);
            if (distance <= range) {
                nearest.add(Map.entry(object.getID(), distance));
                if (nearest.size() > k) {
                    nearest.poll();
                }
            }
        }
        List<Map.Entry<String, Float>> sorted = new ArrayList<>(nearest);
        sorted.sort(BY_DISTANCE);
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map.Entry<String, Float> neighbour : sorted) {
            answer.add(Map.of(DataObject.ID_FIELD, neighbour.getKey(), "distance", neighbour.getValue()));
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(DataObject.ID_FIELD, query.getID());
        fields.put("answer", answer);
        return new Record(fields);
    }
}
