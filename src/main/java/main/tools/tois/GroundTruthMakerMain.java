/*
 * Computes ground-truth nearest neighbours of queries among data objects. mainRemote uses
 * ProteinDistance, processes queries in batches as large as the parallelism, and writes each
 * batch's records as JSON to standard output. The private no-argument main loads MPEG-7 data, uses
 * a Sapir3DistanceFunction and prints all queries' results at once to a fixed file.
 */
package main.tools.tois;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import main.tools.Tools;

import messif.algorithm.AlgorithmMethodException;
import messif.data.DataObject;
import messif.distance.DataObjectDistanceFunc;
import messif.distance.DistanceFunc;
import messif.distance.impl.HammingDistanceLongs;
import messif.distance.impl.L2DistanceFloats;
import messif.distance.impl.ProteinDistance;
import messif.distance.impl.Sapir3DistanceFunction;
import messif.record.Record;
import messif.utility.json.JSONWriter;

import sf.knnEvaluations.GroundTruthMaker;

/**
 * Main class for evaluating the neighbours of the queries from a query set and learn their distances
 * (get the GroundTruth for the queries)
 */
public class GroundTruthMakerMain {

    
    public static void main(String[] args) throws AlgorithmMethodException, NoSuchMethodException, FileNotFoundException, IOException {
        mainRemote(args);
    }
    
    /**
     * The arguments are, in order: query path, data path, thread count, k, range and the library
     * path for ProteinDistance.
     */
    public static void mainRemote(String[] args) throws AlgorithmMethodException, NoSuchMethodException, FileNotFoundException, IOException {
        String queryPath = args[0];
        String dataPath = args[1];
        int paralelisation = Integer.parseInt(args[2]);
        int k = Integer.parseInt(args[3]);
        float range = Float.parseFloat(args[4]);
        String gesamtLibraryPath = args[5];
        DistanceFunc distanceFunction = new ProteinDistance(gesamtLibraryPath, 0f);
        
        List<DataObject> queries = Tools.getObjects(queryPath);
        DataObject[] dataObjects = Tools.getObjectsArray(dataPath);
        JSONWriter outWriter = new JSONWriter(System.out, false);
        
        // Only the queries at positions 980 to 999 (20 of them) are kept, so a file with fewer
        // than 1000 queries makes subList throw IndexOutOfBoundsException.
        queries = queries.subList(980, 1000);
        
        while (!queries.isEmpty()){
            // The batch holds the first min(paralelisation, remaining) queries; 20 queries with 8
            // threads run as batches of 8, 8 and 4.
            List<DataObject> queriesBatch = queries.subList(0, Math.min(paralelisation, queries.size())); // from, to
            GroundTruthMaker gtm = new GroundTruthMaker(queriesBatch, distanceFunction, dataObjects, paralelisation);
            List<Record> results = gtm.evaluateAsRecords(k, range);
            Tools.printRecords(outWriter, results.iterator());
            // Removing the batch shrinks the list so the next iteration takes the following
            // queries, and the loop ends once it is empty. removeAll matches by equals.
            queries.removeAll(queriesBatch);
        }
        
        // Flushing before close makes sure all buffered JSON records reach standard output.
        outWriter.flush();
        outWriter.close();
    }

    private static void main() throws AlgorithmMethodException, NoSuchMethodException, FileNotFoundException {
        String queryPath = "c:\\Datasets\\mpeg7\\JSON\\queryset-cophir-1000_sapir2.data.json";
        String dataPath = "c:\\Datasets\\mpeg7\\JSON\\100K\\metaobject100K.data.json";
        String output = "c:\\Datasets\\mpeg7\\JSON\\100K\\groundtruth-q1000.txt";
        System.setOut(new PrintStream(output));
        
        int k = 1000;
        float range = Float.MAX_VALUE;
        
        DistanceFunc hammingDistanceLongs = new HammingDistanceLongs();
        DistanceFunc distanceFunction = new DataObjectDistanceFunc<>("sk46_long", hammingDistanceLongs);
        // Each assignment replaces the previous one, so GroundTruthMaker receives only the
        // Sapir3DistanceFunction.
        distanceFunction = new DataObjectDistanceFunc<>("vector", new L2DistanceFloats());
        distanceFunction = new Sapir3DistanceFunction();
        List<DataObject> queries = Tools.getObjects(queryPath);
        GroundTruthMaker gtm = new GroundTruthMaker(queries, distanceFunction, dataPath, -1, -1);
        List<Record> results = gtm.evaluateAsRecords(k);
        Tools.printRecords(System.out, results.iterator());
    }
    
}
