package dalrera.statistics;

/**
 * For each x and b generates joint distribution
 *
 */
public final class EmpiricalJointDistribution {

    private final int sampleSize;

    //non-normalized joint distributions
    private final double[][] jointDistribsNotNormalized;

    private final EmpiricalDistribution marginalX;
    private final EmpiricalDistribution marginalB;

    private final double[][] jointCountGreaterEqualThan;

    public EmpiricalJointDistribution(double[] xValues, double[] bValues) throws Exception {

        if (xValues.length != bValues.length) {
            throw new Exception("X and B samples must have the same size");
        }
        this.sampleSize = xValues.length;

        //compute marginals
        this.marginalX = new EmpiricalDistribution(xValues);
        this.marginalB = new EmpiricalDistribution(bValues);
        //...............................................................
        //...............................................................
        //...............................................................
        int nBinX = this.marginalX.getNumberOfHistogramBins();
        int nBinB = this.marginalB.getNumberOfHistogramBins();

        //Compute not-normalised jointdistribution
        this.jointDistribsNotNormalized = new double[nBinX][nBinB];

        for (int i = 0; i < this.sampleSize; i++) {
            double x = xValues[i], b = bValues[i];
            int idX = this.marginalX.findIdBin(x);
            int idB = this.marginalB.findIdBin(b);
            this.jointDistribsNotNormalized[idX][idB]++;
        }

        //compute the counts of samples greater or equal than the bin left edges
        this.jointCountGreaterEqualThan = computejointCountGreaterEqualThanLeftEdges(this.jointDistribsNotNormalized);

    }

    public double[][] getJointDistrib() {
        int nBinX = jointDistribsNotNormalized.length;
        int nBinB = jointDistribsNotNormalized[0].length;
        double[][] ret = new double[nBinX][nBinB];
        for (int i = 0; i < nBinX; i++) {
            for (int j = 0; j < nBinB; j++) {
                ret[i][j] = jointDistribsNotNormalized[i][j] / this.sampleSize;
            }
        }
        return ret;
    }

    /*  Entry [ix][ib] holds the number of samples falling into bins with
        x index >= ix and b index >= ib. It is computed from the neighbouring
        entries by inclusion-exclusion: the count of the bin itself, plus the
        entries [ix + 1][ib] and [ix][ib + 1], minus their common part [ix + 1][ib + 1].
         */
    private double[][] computejointCountGreaterEqualThanLeftEdges(double[][] jointDis) {

        int nBinX = jointDis.length;
        int nBinB = jointDis[0].length;
        double[][] ret = new double[nBinX][nBinB];
        ret[nBinX - 1][nBinB - 1] = jointDis[nBinX - 1][nBinB - 1];

        //last column
        for (int ix = nBinX - 2; ix >= 0; ix--) {
            ret[ix][nBinB - 1] = ret[ix + 1][nBinB - 1] + jointDis[ix][nBinB - 1];
        }
        //last row
        for (int ib = nBinB - 2; ib >= 0; ib--) {
            ret[nBinX - 1][ib] = ret[nBinX - 1][ib + 1] + jointDis[nBinX - 1][ib];
        }
        //other entries
        for (int ix = nBinX - 2; ix >= 0; ix--) {
            for (int ib = nBinB - 2; ib >= 0; ib--) {
                ret[ix][ib] = jointDis[ix][ib] + ret[ix + 1][ib] + ret[ix][ib + 1] - ret[ix + 1][ib + 1];
            }
        }
        return ret;

    }

    //==============================================================================
    //==============================================================================
    public int getSampleSize() {
        return sampleSize;
    }

    public double[][] getJointDistribsNotNormalized() {
        return jointDistribsNotNormalized;
    }

    public EmpiricalDistribution getMarginalX() {
        return marginalX;
    }

    public EmpiricalDistribution getMarginalB() {
        return marginalB;
    }

    public double[][] getJointCountGreaterEqualThan() {
        return jointCountGreaterEqualThan;
    }

}
