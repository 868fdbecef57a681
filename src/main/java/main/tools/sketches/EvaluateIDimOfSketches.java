/*
 * Estimates the intrinsic dimensionality of binary sketches stored as long arrays on data objects.
 * The objects are loaded once. Then, for each requested sketch length, random pairs are sampled
 * and their Hamming distances are passed to Tools.getIDim. Results come back in the same order as
 * the lengths, and each length also gets one line on standard output, which may first be
 * redirected to append to a file.
 */
package main.tools.sketches;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

import main.tools.Tools;

import messif.data.DataObject;
import messif.distance.impl.HammingDistanceLongs;

/**
 * Evaluates Intrinsic Dimensionality of Sketches.
 * 
 */
public class EvaluateIDimOfSketches {

    
    public static void main(String[] args) throws FileNotFoundException {
        String dataPath = "c:\\Datasets\\proteins\\490000dataset\\dataset\\sketches\\512\\results_512_sk1024b.json";
        String output = "h:\\Skola\\2020\\09_Proteiny\\px_functions\\iDims.csv";
        int ofObjects = 1000000;
        int randomDistancesCount = 1000000;
        int[] sketchLengths = new int[]{1024};
        evaluate(dataPath, output, ofObjects, randomDistancesCount, sketchLengths);
    }
    
    /**
     * When outputForIDim is non-null, System.out is replaced for the whole JVM in append mode and
     * stays redirected after this method returns, so callers' later prints also land in that file.
     */
    public static double[] evaluate(String dataPath, String outputForIDim, int objCount, int randomDistancesCount, int...sketchLengths) throws FileNotFoundException {
        List<DataObject> objects = Tools.getObjects(dataPath, objCount);
        if (outputForIDim != null){
            System.setOut(new PrintStream(new FileOutputStream(outputForIDim, true)));
        }
        double[] ret = new double[sketchLengths.length];
        for (int i = 0; i < sketchLengths.length; i++){
            int sketchLength = sketchLengths[i];
            // The line started here is ended by the println in forParam after the estimate is
            // computed.
            System.out.print(dataPath + ";iDim for sketches of length;" + sketchLength + ";");
            double iDim = forParam(objects, sketchLength, randomDistancesCount);
            ret[i] = iDim;
        }
        return ret;
    }

    /**
     * The field name is derived from the length, e.g. 1024 gives "sk1024_long", and every sampled
     * object must carry that field as a long array. Both objects of a pair are drawn
     * independently.
     */
    private static double forParam(List<DataObject> objects, int sketchLength, int randomDistancesCount) throws FileNotFoundException {
        HammingDistanceLongs hammingDistanceLongs = new HammingDistanceLongs();
        String skFieldName = "sk" + sketchLength + "_long";
        Float[] values = new Float[randomDistancesCount];
        for (int i = 0; i <randomDistancesCount; i++){
            DataObject o1 = Tools.randomObject(objects);
            DataObject o2 = Tools.randomObject(objects);
            long[] sketch1 = o1.getField(skFieldName, long[].class);
            long[] sketch2 = o2.getField(skFieldName, long[].class);
            values[i] = hammingDistanceLongs.getDistance(sketch1, sketch2);
        }
        double iDim = Tools.getIDim(values, true);
        System.out.println();
        return iDim;
    }
    
}
