/*
 * Runs a batch evaluation from the command line. It parses one matrix of original distances, then
 * scores every entry of a folder of transformed-distance matrices with a fixed set of estimators.
 * evaluate writes one semicolon-separated row per transformed matrix to standard output, with one
 * column per estimator in array order, while progress messages go to the root logger. The original
 * matrix is parsed once and shared by all estimators and all files.
 */
package dalrera;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.logging.Level;
import java.util.logging.Logger;

import dalrera.assessment.AbstractEstimator;
import dalrera.assessment.impl.OrderPreseservingScore;
import dalrera.assessment.impl.PearsonCorrelation;
import dalrera.assessment.impl.RecallOfKNNQueries;
import dalrera.assessment.impl.SpearmanFootruleDistanceMedianForQueries;
import dalrera.tools.ToolsIO;

public class Main {

    /**
     * Evaluates every matrix in the given folder against the original distances and prints
     * the estimates as semicolon-separated values.
     */
    public static void main(String[] args) throws Exception {

        // The check runs only when assertions are enabled with -ea; without them, a missing
        // argument surfaces as an ArrayIndexOutOfBoundsException on args[0] below.
        assert (args.length == 2):"Usage: provide two paths. "
                + "\n - First to the .csv  matrix of distances in the original space, "
                + "\n - second to the folder with .csv matrices of distances in transformed spaces.";

        // getParent gives the folder that holds the original-distances file, or null when args[0]
        // names a bare file with no directory part.
        String dataPath = new File(args[0]).getParent();
        // Both ToolsIO setters receive that folder and are called before anything below logs or
        // prints.
        ToolsIO.setStdErr(dataPath);
        ToolsIO.setStdOut(dataPath);

        /*
         PearsonCorrelation, RecallOfKNNQueries and SpearmanFootruleDistanceMedianForQueries compute a metric
         for the query in every line of the matrices and select the median over the lines.
         OrderPreseservingScore assesses how well the order of distances is preserved, based on
         their empirical joint distribution.
         */
        AbstractEstimator[] estimators = {
            new PearsonCorrelation(),
            new RecallOfKNNQueries(
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.K_INT, 100),
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.CANDIDATE_SET_SIZE_INT, 256)),
            new RecallOfKNNQueries(
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.K_INT, 100),
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.CANDIDATE_SET_SIZE_INT, 512)),
            new SpearmanFootruleDistanceMedianForQueries(),
            new SpearmanFootruleDistanceMedianForQueries(
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.K_INT, 100)),

            new OrderPreseservingScore(
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.CUMULATIVE_THRESHOLD_T_FLOAT, 0.005f),
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.ORDER_PRESERVING_MEAN_TYPE, "HarmonicMean")),

            new OrderPreseservingScore(
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.CUMULATIVE_THRESHOLD_T_FLOAT, 0.01f),
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.ORDER_PRESERVING_MEAN_TYPE, "HarmonicMean")),

            new OrderPreseservingScore(
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.CUMULATIVE_THRESHOLD_T_FLOAT, 0.005f),
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.ORDER_PRESERVING_MEAN_TYPE, "GeometricMean")),

            new OrderPreseservingScore(
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.CUMULATIVE_THRESHOLD_T_FLOAT, 0.01f),
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.ORDER_PRESERVING_MEAN_TYPE, "GeometricMean")),

            new OrderPreseservingScore(
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.CUMULATIVE_THRESHOLD_T_FLOAT, 0.005f),
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.ORDER_PRESERVING_MEAN_TYPE, "Product")),

            new OrderPreseservingScore(
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.CUMULATIVE_THRESHOLD_T_FLOAT, 0.01f),
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.ORDER_PRESERVING_MEAN_TYPE, "Product")),

            new OrderPreseservingScore(
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.CUMULATIVE_THRESHOLD_T_FLOAT, 0.005f),
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.ORDER_PRESERVING_MEAN_TYPE, "Sum")),

            new OrderPreseservingScore(
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.CUMULATIVE_THRESHOLD_T_FLOAT, 0.01f),
            new SimpleEntry(AbstractEstimator.PARAM_TYPES.ORDER_PRESERVING_MEAN_TYPE, "Sum"))
        };

        // Each estimator's position in the array fixes its column in every printed row. Estimators
        // with required parameters throw IllegalArgumentException while the array is built, so a
        // bad configuration fails before any matrix is read.
        evaluateAllFilesInFolder(args[0], estimators, args[1]);
    }

    /**
     * Every entry of the folder is handed to evaluate, including subfolders and non-matrix files;
     * nothing is filtered by name.
     */
    public static void evaluateAllFilesInFolder(final String pathToMatrixOfOrigDistances,
            AbstractEstimator[] estimators,
            final String pathToFolderWithTransformedMatrices) throws Exception {

        File folder = new File(pathToFolderWithTransformedMatrices);
        // listFiles returns null when the path is not a readable directory, and the loop in
        // evaluate then throws NullPointerException. Its order is not guaranteed, so the row order
        // can vary between runs.
        File[] transformedMatrices = folder.listFiles();
        evaluate(pathToMatrixOfOrigDistances, estimators, transformedMatrices);
    }

    /**
     * Assesses each transformed matrix by all the estimators.
     *
     * @param pathToMatrixOfOrigDistances -the original distances - i.e. those
     * in a ground truth metric space.
     * @param estimators the list of estimators that assess some matrix
     * @param transformedMatrices - the matrices to assess
     */
    public static void evaluate(final String pathToMatrixOfOrigDistances,
            AbstractEstimator[] estimators,
            File... transformedMatrices) throws Exception {

        Logger logger = Logger.getLogger("");
        // The matrix is parsed once outside the loop, and the same array object is passed to every
        // estimator for every transformed matrix.
        final float[][] distsOrigSpace = ToolsIO.parseMatrix(pathToMatrixOfOrigDistances);
        String origDistFileName = (new File(pathToMatrixOfOrigDistances)).getName();

        logger.log(Level.INFO, "\n *** Procesing file:" + origDistFileName + "****");
        // The three fixed header columns match the three values printed at the start of each row.
        System.out.print("Original distances;Transformed distances;Matrix size;");
        ToolsIO.printEstimatorsInfo(estimators);

        for (File transformedMatrix : transformedMatrices) {
            logger.log(Level.INFO, "\n *** Procesing file:" + transformedMatrix + "****");
            final float[][] transformedDists = ToolsIO.parseMatrix(transformedMatrix.getAbsolutePath());

            // Only the row count and the length of the first row are compared, and only under -ea;
            // the lengths of later rows are not checked.
            assert (distsOrigSpace.length == transformedDists.length) :
                    "The square matrices are not of the same size: " + distsOrigSpace.length + " and " + transformedDists.length;
            assert (distsOrigSpace[0].length == transformedDists[0].length) :
                    "The square matrices are not of the same size: " + distsOrigSpace[0].length + " and " + transformedDists[0].length;

            // For a 1000 by 1000 file t.csv checked against orig.csv, a row begins
            // "orig.csv;t.csv;1000x1000;", and each estimator then appends its value with a
            // trailing semicolon.
            System.out.print(origDistFileName + ";" + transformedMatrix.getName() + ";" + transformedDists.length + "x" + transformedDists[0].length + ";");
            for (AbstractEstimator estimator : estimators) {

                // An exception from any estimator ends the whole run and leaves the current row
                // partly printed.
                float assessment = estimator.assessQualityOfSpaceTransformation(distsOrigSpace, transformedDists);
                System.out.print(assessment + ";");
            }
            // The row is closed only after all estimators finish; the println after the loop adds
            // one blank line after the last row.
            System.out.println();
        }
        System.out.println();

    }
}
