/*
 * Learns sketch bits from the data and adds sketches to the objects. The arguments give the data
 * file, the CSV folder, the pivot file, the library path and one or more sketch lengths. Up to 512
 * pivots are read and an L2 distance is built on the objects' "vector" field. A sample is loaded
 * from the data file, and GenHyperplane's transformAllObjectsToSketchesComplete then receives the
 * file, sample, balance, lengths and heuristic limit.
 */
package main.tools.tois;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import messif.data.DataObject;
import messif.distance.DataObjectDistanceFunc;
import messif.distance.DistanceFunc;
import messif.distance.impl.L2DistanceFloats;

import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.objects.sketchcreator.impl.GenHyperplane;

/**
 * Main class for adding sketches to data objects, with the sketch bits learned from the data.
 */
public class LearnAndAddSketchesToObjects {

    public static void main(String[] args) throws IOException {
        completeWithPivotAnalysis(args);
    }
    
    public static void completeWithPivotAnalysis(String[] args) throws IOException {
        String dataFilePath = args[0];
        String csvFolder = args[1];
        String pivotFile = args[2];
        String libraryPath = args[3];
        
        // Every argument after the fourth is a sketch length, e.g. six arguments ending in "256"
        // "512" give {256, 512}. Exactly four arguments give an empty array, and fewer give a
        // negative size and NegativeArraySizeException.
        int[] sketchLengths = new int[args.length - 4];
        for (int i = 0; i < sketchLengths.length; i++){
            sketchLengths[i] = Integer.parseInt(args[i + 4]);
        }
        
        float balance = 0.85f;
        int sampleSetSize = Integer.MAX_VALUE;
        
        int numberOfPivotsForMakingAllPairs = 512;
        int maxNumberOfBalancedForGeneticHeuristic = 15_000;
        DistanceFunc distanceFunc = new L2DistanceFloats();
        // The wrapper applies the L2 distance to the "vector" field of each DataObject rather than
        // to raw float arrays.
        distanceFunc = new DataObjectDistanceFunc<>("vector", distanceFunc);
        Logger.getLogger(LearnAndAddSketchesToObjects.class.getName()).log(Level.INFO, "Will add sketches to objects in file: {0}", new Object[]{dataFilePath});
        // At most 512 pivots are taken from the pivot file.
        DataObject[] pivots =  Tools.getObjectsArray(pivotFile, numberOfPivotsForMakingAllPairs);
        completeWithPivotAnalysis(pivots, csvFolder, dataFilePath, sketchLengths, balance, distanceFunc, sampleSetSize, maxNumberOfBalancedForGeneticHeuristic);
        
    }

    private static void completeWithPivotAnalysis(DataObject[] pivots, String csvFolder, String dataFilePath, int[] finalSketchSize, float balance, 
            DistanceFunc distanceFunc, int sampleSetSize, int maxNumberOfBalancedForGeneticHeuristic) throws FileNotFoundException, IOException {
        // The sample is read from the same file that is later transformed, with sampleSetSize as
        // the object count.
        List<DataObject> sampleObjects = Tools.getObjects(dataFilePath, sampleSetSize);
        
        ObjectToSketchTransformator tr = new GenHyperplane(distanceFunc, pivots, true);
        tr.transformAllObjectsToSketchesComplete(dataFilePath, csvFolder, sampleObjects, balance, finalSketchSize, maxNumberOfBalancedForGeneticHeuristic);
        
    }
    
}
