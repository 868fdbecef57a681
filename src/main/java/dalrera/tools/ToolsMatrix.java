package dalrera.tools;

/**
 * Operations on matrices.
 */
public final class ToolsMatrix {

    private ToolsMatrix() {
    }

    /**
     * Flattens a matrix.
     *
     * @param matrix the matrix; its rows may differ in length
     * @return all the values, row after row
     */
    public static double[] matrixToArray(float[][] matrix) {
        int size = 0;
        for (float[] row : matrix) {
            size += row.length;
        }
        double[] ret = new double[size];
        int i = 0;
        for (float[] row : matrix) {
            for (float value : row) {
                ret[i++] = value;
            }
        }
        return ret;
    }
}
