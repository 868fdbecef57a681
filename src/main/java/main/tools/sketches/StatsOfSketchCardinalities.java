/*
 * Builds a histogram of sketch cardinalities for a sketch file. Each object's sketch is read and
 * its cardinality is taken from Sketch.getCardinality. That value is logged per object to standard
 * error and counted in a map prefilled with zero for every value from 0 to the sketch length.
 * Standard output then receives one "cardinality;count" row per possible value, and both streams
 * are redirected to files beside the input.
 */
package main.tools.sketches;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import main.tools.Tools;

import messif.data.DataObject;

import sf.objects.impl.Sketch;

/**
 * Main class for evaluating the cardinalities of sketches
 * 
 */
public class StatsOfSketchCardinalities {
    
    public static void main(String[] args) throws FileNotFoundException {
        int[] lengths = new int[]{256};
        
        for (int sketchLength : lengths) {
            
            String path = "c:\\Datasets\\profiset\\JSON\\with_sketches\\profi-neuralnet-1000-query_GHP_90_" + sketchLength + ".json";
            
            System.setOut(new PrintStream(path + ".cards"));
            // Redirecting System.err makes the per-object "id;cardinality" lines form a CSV, but
            // any other error output of the run lands there too.
            System.setErr(new PrintStream(path + "_all_cards.csv"));
            String sketchFieldName = "sk" + sketchLength + "_long";
            
            
            // Get iterator from the file path
            Iterator it = Tools.getIterator(path);
            
            // Evaluate cardinality stats with iterator
            SortedMap<Integer, Integer> cards = evaluateCardinalitiesOfSketches(it, sketchLength, sketchFieldName);
            
            // Print cardinality stats
            for (int card = 0; card <= sketchLength; card++) {
                // Because initMap fills every key from 0 to sketchLength, get never returns null
                // here, and cardinalities that never occur print as 0.
                System.out.println(card + ";" + cards.get(card));
            }
        }
        
    }

    /**
     * The map must already hold a key for every cardinality that can occur.
     */
    private static SortedMap<Integer, Integer> evaluateCardinalitiesOfSketches(Iterator<DataObject> it, int sketchLength, String sketchFieldName) {
        SortedMap<Integer, Integer> ret = initMap(sketchLength);
        while (it.hasNext()){
            DataObject dataObj = it.next();
            long[] sketchLongs = dataObj.getField(sketchFieldName, long[].class);
            Integer card = new Sketch(sketchLongs).getCardinality();
            System.err.println(dataObj.getID() + ";" + card);
            Integer val = ret.get(card);
            // This relies on the prefilled key: a cardinality outside 0..sketchLength would give a
            // null val and unboxing it throws NullPointerException.
            ret.put(card, val + 1);
        }
        return ret;
    }

    private static SortedMap<Integer, Integer> initMap(int sketchLength) {
        SortedMap<Integer, Integer> ret = new TreeMap<>();
        for (int i = 0; i <= sketchLength; i++){
            ret.put(i, 0);
        }
        return ret;
    }
}
