package sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl;

import main.tools.Tools;

import messif.data.DataObject;

import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;

/**
 * This class provides ball radii of pivots created during pivots selection. In the CSV 
 * file, there are supposed to be two columns:
 * the first stands for the ID of the pivot;
 * the second stands for the radius of the ball of the pivots.
 *
 */
public class CsvFileBallRanges extends CsvPivotInfoFileProcessor {

    /** Array of all pivots radii in order they are provided in the file. */
    private float[] ranges;
    
    /**
     * Create new instance of CsvFileBallRanges for reading data from specified CSV file,
     * with specified pivots positions, and into specified array.
     * @param csvFilePath path to the file with data
     * @param pivots array of the pivots for filtering
     * @param ranges array to fill the radii of the balls of pivots (can be initialized of not initialized, 
     *               if empty all values should be filled by file reader of an exception is thrown otherwise)
     * @param csvDelimiter delimiter of read file, default is ;
     */
    public CsvFileBallRanges(String csvFilePath, DataObject[] pivots, float[] ranges, String csvDelimiter) {
        super(csvFilePath, false, pivots, csvDelimiter);
        this.ranges = ranges;
    }

    /**
     * Create new instance of CsvFileBallRanges for reading data from specified CSV file,
     * with specified pivots positions, and into specified array.
     * @param csvFilePath path to the file with data
     * @param pivots array of the pivots for filtering
     * @param ranges array to fill the radii of the balls of pivots (can be initialized of not initialized, 
     *               if empty all values should be filled by file reader of an exception is thrown otherwise)
     */
    public CsvFileBallRanges(String csvFilePath, DataObject[] pivots, float[] ranges) {
        this(csvFilePath, pivots, ranges, ";");
    }
    
    @Override
    protected String[] processSplitLine(String[] split, int index) {
        this.ranges[index] = Float.parseFloat(Tools.removeQuotes(split[1]));
        return new String[] {split[0]};
    }
    
}
