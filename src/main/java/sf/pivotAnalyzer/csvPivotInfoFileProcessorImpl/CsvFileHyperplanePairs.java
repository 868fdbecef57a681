package sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl;

import messif.data.DataObject;

import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;

/**
 * The CSV file in this format should hold 3 columns.
 * The first column (index 0) holds ID of the partitioning pivot.
 * The second column (index 1) holds ID of the first (of the parititioned pair) parititoned pivot.
 * The third column (index 2) holds ID of the second (of the parititioned pair) parititoned pivot.
 *
 */
public class CsvFileHyperplanePairs extends CsvPivotInfoFileProcessor {

    public CsvFileHyperplanePairs(String csvFilePath, boolean uniquePivots, DataObject[] pivots, String csvDelimiter) {
        super(csvFilePath, uniquePivots, pivots, csvDelimiter);
    }

    public CsvFileHyperplanePairs(String csvFilePath, boolean uniquePivots, DataObject[] pivots) {
        super(csvFilePath, uniquePivots, pivots);
    }

    public CsvFileHyperplanePairs(String csvFilePath, DataObject[] pivots) {
        super(csvFilePath, pivots);
    }
    
    @Override
    protected String[] processSplitLine(String[] split, int index) {
        return new String[] {split[0], split[1]};
    }
    
}
