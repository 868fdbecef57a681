package sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

import main.tools.Tools;

import messif.data.DataObject;

import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;

/**
 * This class reads files, maps the pivot IDs and provides a mapping (wrapped by Map). 
 * The first column in the CSV file holds the pivot, to which the Voronoi cell belongs.
 * The second column holds the Euclidean representation of data object, which is closest to the first
 * pivot.
 *
 */
public class CsvFileVoronoiPivots extends CsvPivotInfoFileProcessor {

    /** Map for easy mappings of pivots */
    private Map<String, DataObject> pivotsMapping;

    /**
     * Wrapper method for accessing this mapping of pivots and data objects.
     * @return this mapping
     */
    public Map<String, DataObject> getPivotsMapping() {
        return pivotsMapping;
    }
    
    /**
     * Create new instance of CsvFileVoronoiPivots for reading data from specified CSV file,
     * with specified pivots positions.
     * @param csvFilePath path to the file with data
     * @param uniquePivots if the mapping should hold only unique pivots
     * @param pivots array of the pivots for filtering
     * @param csvDelimiter delimiter of read file, default is ;
     */
    public CsvFileVoronoiPivots(String csvFilePath, boolean uniquePivots, DataObject[] pivots, String csvDelimiter) {
        super(csvFilePath, uniquePivots, pivots, csvDelimiter);
        
        SortedMap<String, String> csvMap = Tools.parseCsvMapStrings(csvFilePath);
        this.pivotsMapping = new HashMap<>();
        for (Map.Entry<String, String> csvLine : csvMap.entrySet()) {
            DataObject pivot = this.getPivotByLocator(csvLine.getValue());
            this.pivotsMapping.put(csvLine.getKey(), pivot);
        }
    }
    
    /**
     * Create new instance of CsvFileVoronoiPivots for reading data from specified CSV file,
     * with specified pivots positions.
     * @param csvFilePath path to the file with data
     * @param uniquePivots if the mapping should hold only unique pivots
     * @param pivots array of the pivots for filtering
     */
    public CsvFileVoronoiPivots(String csvFilePath, boolean uniquePivots, DataObject[] pivots) {
        this(csvFilePath, uniquePivots, pivots, ";");
    }

    /**
     * Create new instance of CsvFileVoronoiPivots for reading data from specified CSV file,
     * with specified pivots positions.
     * @param csvFilePath path to the file with data
     * @param pivots array of the pivots for filtering
     */
    public CsvFileVoronoiPivots(String csvFilePath, DataObject[] pivots) {
        this(csvFilePath, false, pivots);
    }
    
    @Override
    protected String[] processSplitLine(String[] split, int index) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
