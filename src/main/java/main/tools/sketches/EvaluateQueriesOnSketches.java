/*
 * Runs k-nearest-neighbour searches in which both the queries and the data are sketches, for every
 * combination of pivot count and sketch length. main builds the input and output paths for each
 * combination and calls evaluate once per combination. evaluate redirects standard output to that
 * combination's result file, loads id-to-sketch maps for queries and data, runs
 * KNNOnSketchesEvaluator and prints its records. The combinations run one after another, each
 * replacing System.out.
 */
package main.tools.sketches;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import messif.algorithm.AlgorithmMethodException;
import messif.record.Record;

import sf.knnEvaluations.KNNOnSketchesEvaluator;

/**
 * Program that evaluates k-NN queries on sketches. The data objects AND the query objects are the sketches.
 * 
 */
public class EvaluateQueriesOnSketches {

    public static void main(String[] args) throws AlgorithmMethodException, NoSuchMethodException, FileNotFoundException {
        String[] skLengths = new String[]{"256","512","1024","1536","2048","2560"};
        String[] pivotCounts = new String[]{"512"};
        int k = 5000;
        for (String pivotCount : pivotCounts){
            for (String skLength : skLengths){
                // Both paths embed the pivot count and the length; pivotCount "512" with skLength
                // "1024" gives ...\512\Queries_1001_withDists_sk1024b.json and
                // ...\512\results_512_sk1024b.json.
                String queryPath  = "c:\\Datasets\\proteins\\490000dataset\\queries\\" + pivotCount + "\\Queries_1001_withDists_sk" + skLength + "b.json";
                String dataPath = "c:\\Datasets\\proteins\\490000dataset\\dataset\\sketches\\" + pivotCount + "\\results_" + pivotCount + "_sk" + skLength + "b.json";
                String output = "h:\\Skola\\2020\\09_Proteiny\\results_490000\\resultsOnSketches_other_k_NN\\" + k + "\\results_" + pivotCount + "_sk" + skLength + "b.json";
                evaluate(queryPath, dataPath, output, k, skLength);
            }
        }
    }

    private static void evaluate(String queryPath, String dataPath, String output, int k, String skLength) throws FileNotFoundException, AlgorithmMethodException, NoSuchMethodException {
        // PrintStream(String) truncates an existing file and throws FileNotFoundException if the
        // folder for the k value does not exist.
        System.setOut(new PrintStream(output));
        // This must match the field written into both files, e.g. "sk1024_long".
        String sketchFieldName = "sk" + skLength + "_long";
        Map<String, long[]> queries = Tools.getSketchesWithId(queryPath, sketchFieldName);
        Map<String, long[]> data = Tools.getSketchesWithId(dataPath, sketchFieldName);
        Logger.getLogger(EvaluateQueriesOnSketches.class.getName()).log(Level.INFO, "Starting evaluation of {0}NN queries on sketches of length {1}", new Object[]{k, skLength});
        KNNOnSketchesEvaluator gtm = new KNNOnSketchesEvaluator(queries, data, 20);
        List<Record> results = gtm.evaluateAsRecords(k);
        Logger.getLogger(EvaluateQueriesOnSketches.class.getName()).log(Level.INFO, "The evaluation of {0}NN queries on sketches of length {1} is finished. Printing, now.", new Object[]{k, skLength});
        Tools.printRecords(System.out, results.iterator());
        // The stream is not auto-flushing, so without this flush buffered records could stay
        // unwritten once the next combination replaces System.out.
        System.out.flush();
    }
    
}
