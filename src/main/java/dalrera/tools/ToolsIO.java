package dalrera.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalrera.assessment.AbstractEstimator;

/**
 * Input and output: redirection of the standard streams, parsing of the matrices
 * and printing of the estimators.
 */
public final class ToolsIO {

    /**
     * Name of the file that receives System.err, including the log.
     */
    public static final String LOG_FILE_NAME = "dalrera_log.txt";

    /**
     * Name of the file that receives System.out, i.e. the results.
     */
    public static final String OUTPUT_FILE_NAME = "dalrera_output.csv";

    private ToolsIO() {
    }

    /**
     * Sends System.err, and so the java.util.logging console output, to
     * {@value #LOG_FILE_NAME} in the given folder, overwriting it.
     *
     * @param folder the folder of the file; null means the working directory
     */
    public static void setStdErr(String folder) {
        System.setErr(openPrintStream(new File(folder, LOG_FILE_NAME)));
    }

    /**
     * Sends System.out to {@value #OUTPUT_FILE_NAME} in the given folder,
     * overwriting it.
     *
     * @param folder the folder of the file; null means the working directory
     */
    public static void setStdOut(String folder) {
        System.setOut(openPrintStream(new File(folder, OUTPUT_FILE_NAME)));
    }

    private static PrintStream openPrintStream(File file) {
        try {
            return new PrintStream(new FileOutputStream(file), true);
        } catch (FileNotFoundException ex) {
            throw new UncheckedIOException("Cannot write " + file, ex);
        }
    }

    /**
     * Reads a CSV matrix: one row a line, the values separated by ';' or ','.
     * Blank lines and empty tokens (e.g. after a trailing ';') are ignored.
     *
     * @param path the path of the file
     * @return the rows of the matrix
     * @throws UncheckedIOException if the file cannot be read
     * @throws NumberFormatException if a token is not a number
     */
    public static float[][] parseMatrix(String path) {
        List<float[]> rows = new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] tokens = line.split("[;,]");
                float[] row = new float[tokens.length];
                int size = 0;
                for (String token : tokens) {
                    token = token.trim();
                    if (!token.isEmpty()) {
                        row[size++] = Float.parseFloat(token);
                    }
                }
                if (size > 0) {
                    rows.add(size == row.length ? row : Arrays.copyOf(row, size));
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException("Cannot read the matrix " + path, ex);
        }
        return rows.toArray(new float[0][]);
    }

    /**
     * Ends the header line of the output: prints the description of each
     * estimator followed by ';' and then ends the line.
     *
     * @param estimators the estimators, in the order of the output columns
     */
    public static void printEstimatorsInfo(AbstractEstimator[] estimators) {
        for (AbstractEstimator estimator : estimators) {
            System.out.print(estimator.classAndParamsDescription() + ";");
        }
        System.out.println();
    }
}
