package sf.pivotAnalyzer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.tools.Tools;

import messif.data.DataObject;

/**
 * Reader of a CSV file with information on pivots: each line names some pivots by their IDs
 * and may hold other values, which the subclasses process.
 */
public abstract class CsvPivotInfoFileProcessor {

    /** Path to the CSV file. */
    protected final String csvFilePath;
    /** Return each pivot only once. */
    protected final boolean uniquePivots;
    /** Delimiter of the values on a line. */
    protected final String csvDelimiter;
    /** The pivots by their IDs. */
    private final Map<String, DataObject> pivotsById = new HashMap<>();

    /**
     * @param csvFilePath path to the CSV file
     * @param uniquePivots return each pivot only once
     * @param pivots the pivots that the file names
     * @param csvDelimiter delimiter of the values on a line
     */
    public CsvPivotInfoFileProcessor(String csvFilePath, boolean uniquePivots, DataObject[] pivots, String csvDelimiter) {
        this.csvFilePath = csvFilePath;
        this.uniquePivots = uniquePivots;
        this.csvDelimiter = csvDelimiter;
        for (DataObject pivot : pivots) {
            pivotsById.put(pivot.getID(), pivot);
        }
    }

    /**
     * @param csvFilePath path to the CSV file, values separated by ';'
     * @param uniquePivots return each pivot only once
     * @param pivots the pivots that the file names
     */
    public CsvPivotInfoFileProcessor(String csvFilePath, boolean uniquePivots, DataObject[] pivots) {
        this(csvFilePath, uniquePivots, pivots, ";");
    }

    /**
     * @param csvFilePath path to the CSV file, values separated by ';'
     * @param pivots the pivots that the file names
     */
    public CsvPivotInfoFileProcessor(String csvFilePath, DataObject[] pivots) {
        this(csvFilePath, false, pivots);
    }

    /**
     * Reads the file and processes its lines.
     *
     * @return the pivots that the lines name, in their order (each once when uniquePivots)
     */
    public List<DataObject> readPivots() {
        try {
            List<DataObject> ret = new ArrayList<>();
            int lineIndex = 0;
            for (String line : Files.readAllLines(Paths.get(csvFilePath))) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                for (String id : processSplitLine(line.split(csvDelimiter), lineIndex++)) {
                    DataObject pivot = getPivotByLocator(id);
                    if (!uniquePivots || !ret.contains(pivot)) {
                        ret.add(pivot);
                    }
                }
            }
            return ret;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Processes the values of one line.
     *
     * @param split the values of the line
     * @param lineIndex index of the line
     * @return the IDs of the pivots that the line names
     */
    protected abstract String[] processSplitLine(String[] split, int lineIndex);

    /**
     * @param id ID of a pivot, possibly quoted
     * @return the pivot
     * @throws IllegalArgumentException when no pivot has the ID
     */
    protected DataObject getPivotByLocator(String id) {
        DataObject ret = pivotsById.get(Tools.removeQuotes(id));
        if (ret == null) {
            throw new IllegalArgumentException("No pivot with ID " + id + " found for " + csvFilePath);
        }
        return ret;
    }
}
