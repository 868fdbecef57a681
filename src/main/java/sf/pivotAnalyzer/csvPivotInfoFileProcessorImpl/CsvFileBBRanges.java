package sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl;

import main.tools.Tools;

import messif.data.DataObject;

import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;

/**
 * This class provides 25%, 50%, 75% bounding box ranges created during pivots selection.
 *
 */
public class CsvFileBBRanges extends CsvPivotInfoFileProcessor {

    /** Array of 25% bounding box ranges. */
    private final float[] bb25;
    /** Array of 50% bounding box ranges. */
    private final float[] bb50;
    /** Array of 75% bounding box ranges. */
    private final float[] bb75;

    /**
     * Create new instance of CsvFileBBRanges with specified parameters.
     * @param csvFilePath path to the file with data
     * @param pivots pivots that are used in pivot filtering
     * @param bb25 array of 25% bounding box ranges
     * @param bb50 array of 50% bounding box ranges
     * @param bb75 array of 75% bounding box ranges
     * @param csvDelimiter delimiter of read file, default is ;
     */
    public CsvFileBBRanges(String csvFilePath, DataObject[] pivots, float[] bb25, float[] bb50, float[] bb75, String csvDelimiter) {
        super(csvFilePath, false, pivots, csvDelimiter);
        this.bb25 = bb25;
        this.bb50 = bb50;
        this.bb75 = bb75;
    }

    /**
     * Create new instance of CsvFileBBRanges with specified parameters.
     * @param csvFilePath path to the file with data
     * @param pivots pivots that are used in pivot filtering
     * @param bb25 array of 25% bounding box ranges
     * @param bb50 array of 50% bounding box ranges
     * @param bb75 array of 75% bounding box ranges
     */
    public CsvFileBBRanges(String csvFilePath, DataObject[] pivots, float[] bb25, float[] bb50, float[] bb75) {
        this(csvFilePath, pivots, bb25, bb50, bb75, ";");
    }
    
    @Override
    protected String[] processSplitLine(String[] split, int index) {
        this.bb25[index] = Float.parseFloat(Tools.removeQuotes(split[2]));
        this.bb50[index] = Float.parseFloat(Tools.removeQuotes(split[3]));
        this.bb75[index] = Float.parseFloat(Tools.removeQuotes(split[4]));
        return new String[] {split[0], split[1]};
    }
    
}
