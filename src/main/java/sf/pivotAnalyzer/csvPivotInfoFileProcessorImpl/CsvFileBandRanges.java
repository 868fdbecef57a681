package sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl;

import java.util.Arrays;

import main.tools.Tools;

import messif.data.DataObject;

import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;

/**
 * This class reads information related to Voronoi with band pre-filtering.
 *
 */
public class CsvFileBandRanges extends CsvPivotInfoFileProcessor {

    /** Array for left sides of bands represented by the first pivot */
    private float[] ranges1;
    /** Array for right sides of bands represented by the second pivot */
    private float[] ranges2;
    
    /**
     * Create new instance of CsvFileBandRanges for reading data from specified CSV file,
     * with specified pivots positions, and into specified arrays.
     * @param csvFilePath path to the file with data
     * @param pivots array of the pivots for filtering
     * @param ranges1 array to fill the left side of bands (can be initialized of not initialized, 
     *               if empty all values should be filled by file reader of an exception is thrown otherwise)
     * @param ranges2 array to fill the right side of bands (can be initialized of not initialized, 
     *               if empty all values should be filled by file reader of an exception is thrown otherwise)
     * @param csvDelimiter delimiter of read file, default is ;
     */
    public CsvFileBandRanges(String csvFilePath, DataObject[] pivots, float[] ranges1, float[] ranges2, String csvDelimiter) {
        super(csvFilePath, false, pivots, csvDelimiter);
        this.ranges1 = ranges1;
        this.ranges2 = ranges2;
        Arrays.fill(ranges1, -1);
        Arrays.fill(ranges2, -1);
    }

    /**
     * Create new instance of CsvFileBandRanges for reading data from specified CSV file,
     * with specified pivots positions, and into specified arrays.
     * @param csvFilePath path to the file with data
     * @param pivots array of the pivots for filtering
     * @param ranges1 array to fill the left side of bands (can be initialized of not initialized, 
     *               if empty all values should be filled by file reader of an exception is thrown otherwise)
     * @param ranges2 array to fill the right side of bands (can be initialized of not initialized, 
     *               if empty all values should be filled by file reader of an exception is thrown otherwise)
     */
    public CsvFileBandRanges(String csvFilePath, DataObject[] pivots, float[] ranges1, float[] ranges2) {
        this(csvFilePath, pivots, ranges1, ranges2, ";");
    }
    
    @Override
    protected String[] processSplitLine(String[] split, int index) {
        this.ranges1[index] = Float.parseFloat(Tools.removeQuotes(split[1]));
        this.ranges2[index] = Float.parseFloat(Tools.removeQuotes(split[2]));
        return new String[] {split[0]};
    }
    
}
