/*
 * For one sketch length, maps query distances to Hamming-distance thresholds. It first estimates
 * the intrinsic dimensionality of the sketches through EvaluateIDimOfSketches. It then loads a
 * probability function px from CSV, makes it non-decreasing, and, for each of several
 * cumulative-probability thresholds, writes a CSV pairing every Hamming threshold t with the
 * distance x from MapperDistDToHammingThresholdT.
 */
package main.tools.tois;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.SortedMap;

import main.tools.Tools;
import main.tools.sketches.EvaluateIDimOfSketches;

import sf.recallEstimation.UnivariateFunctionImpl.ProbabilitySketchBitDiffers;

/**
 * Create mapping of distance D to its relevant, or non-relevant area, represented by
 * threshold Hamming Distance T above which objects are not relevant to the query.
 * 
 */
public class CreateMapDistDToHamDistThreshold {

    
    public static void main(String[] args) throws FileNotFoundException {
        // args[0] to args[3] are overwritten, so fewer than four arguments throws
        // ArrayIndexOutOfBoundsException.
        args[0] = "c:\\Datasets\\proteins\\490000dataset\\dataset\\sketches\\64_512\\results_512_sk320b.json";
        args[1] = "194";
        args[2] = "h:\\Skola\\2020\\09_Proteiny\\px_functions\\512\\px_194_bits.csv"; 
        args[3] = "h:\\Skola\\2020\\09_Proteiny\\pxb_mapping\\512\\";
        
        double maxDistance = 3d;
        String dataObjectsWithSketches = args[0];
        int[] lengths = new int[]{Integer.parseInt(args[1])};
        String folderWithPXcsvFunctions = args[2];
        String folderForMapping = args[3];
        
        int objectsToReadForIDimEval = 1_000_000;
        int randomDistsCountForIDim = 1_000_000;
        String filePathForIDims = new File(new File(dataObjectsWithSketches).getParentFile(), "iDims.txt").getAbsolutePath();
        // EvaluateIDimOfSketches appends to iDims.txt beside the data file and also redirects
        // System.out there, so standard output points at that file until the first setOut below.
        double[] iDims = EvaluateIDimOfSketches.evaluate(dataObjectsWithSketches, filePathForIDims, objectsToReadForIDimEval, randomDistsCountForIDim, lengths);
        double[] thresholdPcums = new double[]{0.5, 0.6, 0.65, 0.7, 0.75, 0.8, 0.9};
        for (int i = 0; i < lengths.length; i++){
            int length = lengths[i];
            // The file name is built from the length, e.g. 194 gives "px_194_bits.csv".
            SortedMap<Float, Float> plotXY = Tools.parseCsvMapFloats(folderWithPXcsvFunctions + "/px_" + length + "_bits.csv");
            plotXY = Tools.createNonDecreasingFunction(plotXY); // makes the function non-decreasing, so it can be used as a probability
            ProbabilitySketchBitDiffers pxProbabilitySketchBitsDiffer = new ProbabilitySketchBitDiffers(plotXY);
            Double sketchesIDim = iDims[i];
            
            for (double thresholdPcum : thresholdPcums){
                // There is one file per threshold, e.g. "194b_0.7pcum.csv" for length 194 and
                // threshold 0.7.
                System.setOut(new PrintStream(new File(folderForMapping, length + "b_" + thresholdPcum + "pcum.csv")));
                MapperDistDToHammingThresholdT mapperDistDToHammingThresholdT = new MapperDistDToHammingThresholdT(maxDistance, sketchesIDim, length, pxProbabilitySketchBitsDiffer, thresholdPcum);
                for (int t = 0; t <= length; t++){
                    double xMappedToT = mapperDistDToHammingThresholdT.findXMappedToT(t);
                    System.out.println(xMappedToT + ";" + t);
                    // Rows stop at the first t whose mapped distance equals maxDistance (3.0), so
                    // the last row holds the cap; otherwise all t from 0 to length are written.
                    if (xMappedToT == maxDistance){
                        break;
                    }
                }
                System.out.flush();
                // System.out is closed after each file and replaced at the next threshold, so
                // after the last iteration it stays closed.
                System.out.close();
            }
        }
        
    }
    
}
