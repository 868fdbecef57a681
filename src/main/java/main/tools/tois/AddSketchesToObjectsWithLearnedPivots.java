/*
 * Adds sketches to a query file using pivot pairs that were chosen and stored earlier. The stored
 * pivots are loaded, and a GenHyperplane transformer is built from them and from the CSV of pivot
 * pairs for the chosen length. That transformer reads the query objects and writes them with
 * sketches to the destination file. All paths and the length are fixed in code, and args is not
 * read.
 */
package main.tools.tois;

import java.io.IOException;

import main.tools.Tools;

import messif.data.DataObject;
import messif.distance.DistanceFunc;
import messif.distance.impl.ProteinDistance;

import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.objects.sketchcreator.impl.GenHyperplane;

/**
 * Main class for using pivot object couples or pivots, that have already been chosen and stored.
 */
public class AddSketchesToObjectsWithLearnedPivots {
    
    public static void main(String[] args) throws IOException {
        withAnalysedPivots(args);
    }

    public static void withAnalysedPivots(String[] args) throws IOException {
        String dataToTransform = "c:\\Datasets\\proteins\\490000dataset\\queries\\512\\Queries_1001_withDists.json";
        
        int length = 512;
        // The length appears in both the CSV name and the destination name "_sk512b.json", the
        // suffix other tools expect when they read sketches of that length, so both must change
        // together.
        String csvFile = "c:\\Datasets\\proteins\\490000dataset\\csvPivotPairs\\512\\" + length + "_pairs.csv";
        String pivotFile = "c:\\Datasets\\proteins\\490000dataset\\pivots\\Pivots_512.json.intIDs";
        String destPath = "c:\\Datasets\\proteins\\490000dataset\\queries\\512\\Queries_1001_withDists_sk" + length + "b.json";
        
        DistanceFunc distanceFunc = new ProteinDistance();
        DataObject[] pivots = Tools.getObjectsArray(pivotFile);
        ObjectToSketchTransformator tr = new GenHyperplane(distanceFunc, pivots, csvFile);
        tr.addSketchesToObjects(dataToTransform, destPath);
    }
}
