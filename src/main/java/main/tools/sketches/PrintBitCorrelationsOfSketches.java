/*
 * For every sketch file in a folder that matches each length, reports how correlated the sketch
 * bits are. The sketches are loaded and converted to inverted sketches by
 * ObjectToSketchTransformator. A GeneticHeuristicCorrelationSubsetSearch is then used only as a
 * correlation counter to obtain the bit correlation matrix. Summary statistics go to a CSV named
 * after the input file, while progress goes to standard error.
 */
package main.tools.sketches;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.List;

import main.tools.Tools;

import messif.data.DataObject;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.pivotAnalyzer.uncorrelatedSelector.InvertedSketchesCorrelationCounter;
import sf.pivotAnalyzer.uncorrelatedSelectorImpl.GeneticHeuristicCorrelationSubsetSearch;

/**
 * Main class that evaluates correlation of bits of sketches, that is learned from the data.
 * 
 */
public class PrintBitCorrelationsOfSketches {

    public static void main(String[] args) throws FileNotFoundException {
        String folderPath = "c:\\Datasets\\proteins\\490000dataset\\dataset\\sketches\\512\\";
        int[] lengths = new int[]{256,512,1024,1536,2048,2560};
        
        for (int length : lengths) {
            String sketchFieldName = "sk" + length + "_long";
            // The filter keys on the suffix, e.g. length 256 accepts "results_512_sk256b.json".
            // Any name ending in "256b.json" passes, including one ending in "1256b.json".
            File[] paths = new File(folderPath).listFiles((dir, name) -> name.endsWith(length + "b.json"));
            for (File file : paths) {
                String filePathWithSketches = file.getAbsolutePath();
                // Each input file gets its own output file next to it, e.g.
                // "results_512_sk256b.json_corrInfo.csv".
                System.setOut(new PrintStream(filePathWithSketches + "_corrInfo.csv"));
                List<DataObject> objects = Tools.getObjects(filePathWithSketches);
                List<Sketch> sketches = Tools.getSketchesFromObjects(objects, sketchFieldName);
                // This goes to System.err so the count stays out of the CSV.
                System.err.println("Found " + sketches.size() +  " sketches");
                List<Sketch> invertedSketches = ObjectToSketchTransformator.tranformSketchesToInvertedSketches(sketches);
                InvertedSketchesCorrelationCounter correlationsCounter = new GeneticHeuristicCorrelationSubsetSearch(invertedSketches, sketches.size(), 0f);
                print(correlationsCounter, true, true);
                System.out.flush();
            }
        }
        
    }

    /**
     * Only the upper triangle (j > i) is scanned, so the diagonal is skipped and each unordered
     * pair of bits is counted once. An exact zero is counted as neither negative nor positive. min
     * starts at 1 and max at -1, so any value in [-1, 1] updates them. With fewer than two rows
     * nothing is scanned and the printed min and max stay 1 and -1.
     */
    private static void print(InvertedSketchesCorrelationCounter correlationsCounter, boolean printMatrix, boolean absoluteValues) {
        float[][] sketchesCorrelations = correlationsCounter.getSketchesCorrelations(printMatrix, absoluteValues);
        
        float corrSum = 0;
        int numberOfNegative = 0;
        int numberOfPositive = 0;
        float min = 1;
        float max = -1;
        
        for (int i = 0; i < sketchesCorrelations.length - 1; i++) {
            float[] corrLine = sketchesCorrelations[i];
            for (int j = i+1; j < corrLine.length; j++) {
                float cor = corrLine[j];
                if (cor < 0){
                    numberOfNegative++;
                } else if (cor > 0){
                    numberOfPositive++;
                }
                if (cor < min){
                    min = cor;
                }
                if (cor > max){
                    max = cor;
                }
                corrSum += cor;
            }
        }
        int parts = 1;
        // With parts = 1 this is n(n-1)/2, the number of pairs summed above; n = 512 gives
        // 512*511/2 = 130816. When n is 0 or 1 the counter is 0 and the float division prints NaN.
        int counter = (sketchesCorrelations.length / parts) * ((sketchesCorrelations.length / parts) - 1) / 2 * parts;
        System.out.println("Average correlation is " + corrSum / counter);
        System.out.println("Min: " + min);
        System.out.println("Max: " + max);
        System.out.println("Number of negative pairwise correlations: " + numberOfNegative);
        System.out.println("Number of positive pairwise correlations: " + numberOfPositive);
        System.out.println("\n\n\n\n");
    }
    
}
