/*
 * Summarises a sample of doubles. It copies and sorts the data, then computes the mean, the
 * unbiased variance and standard deviation, an adjusted skewness, the median and the interquartile
 * range. If at most 3% of the values are distinct, each distinct value gets its own bin through a
 * value-to-index map; otherwise equal-width bins starting at the minimum are sized by a named
 * rule. Both paths then fill suffix counts of the samples at or above each bin. All of this
 * happens in the constructor, so the getters only read results, and findIdBin places further
 * values into the same bins.
 */
package dalrera.statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 *
 * Empirical distribution of a single variable (used for computing the joint
 * distribution)
 *
 */
public class EmpiricalDistribution {

    /**
     * Percentage of distinct values at or below which the sample counts as discrete; e.g. 30
     * distinct values among 1000 samples give 3.0% and count as discrete, while 31 give 3.1% and
     * do not.
     */
    public static final float DISTINCT_VALUES_PERCENTAGE_TH = 3;
    public static final double EPSILON = 1e-10; // used for slight extension to the range limit. For {0,..,100} with 10 intervals we would like
    // to be sure to include 100 inside the histogram, as bin index = floor((value - min) / binWidth).

    /* Raw sample data */
    private final double[] z;
    /**
     * Boxed ascending copy of the data; min, max, quartiles and the set of distinct values are all
     * read from it, so getQuartile needs no sorting of its own.
     */
    private final ArrayList<Double> sortedData;

    /* Sample size */
    private final int sampleSize;

    /* Data statistics information*/
    private final boolean zValuesAreDiscrete;
    /**
     * zVariance divides by n - 1, while the skewness uses the variance divided by n before its
     * sample-size correction.
     */
    private final double zMin, zMax, zMean, zVariance, zStandardDeviation, zSkewness, zMedian, zInterquartileRange;

    /* Data for the (cumulated) Histogram */
    private int numberOfHistogramBins;
    private double histogramBinWidth;
    private double[] histogramBinCenters; // use for computing the joint distribution
    private double[] histogramBinLeftEdges;
    private double[] histogramBinCount;
    /**
     * Entry i holds how many samples lie in bin i or any later bin, i.e. at or above the left edge
     * of bin i.
     */
    private double[] countZgreaterEqualThenBinLeftEdges;

    //for the discrete row doubles encode integers
    private HashMap<Double, Integer> mapDiscreteValueBinIndex;

    /**
     * Falls back to the Freedman–Diaconis rule when the values turn out continuous.
     */
    public EmpiricalDistribution(double[] data) {
        this(data, "Freedman–Diaconis", -1);
    }

    public EmpiricalDistribution(double[] data, String methodToDetermineTheWidthOrTheNumberOfHistBins) {
        this(data, methodToDetermineTheWidthOrTheNumberOfHistBins, -1);
    }

    /**
     * A non-positive bin count is replaced by Freedman–Diaconis in determineBinParams.
     */
    public EmpiricalDistribution(double[] data, int nrOfHistogramBins) {
        this(data, "GivenByTheUser", nrOfHistogramBins);
    }

    /**
     * The data must not be empty, or sortedData.get(0) throws IndexOutOfBoundsException; with one
     * sample the variance is 0/0 = NaN, and with two the skewness correction divides by n - 2 = 0.
     */
    private EmpiricalDistribution(double[] data,
            String methodToDetermineTheWidthOrTheNumberOfHistBins,
            int providedNumberOfHistogramBins) {

        // Data size
        this.sampleSize = data.length;
        this.z = new double[this.sampleSize];
        // Copies the input, so later changes to the caller's array do not reach the stored sample
        // returned by getZ.
        System.arraycopy(data, 0, this.z, 0, this.sampleSize);

        //-------------------------------------------------------------------
        //---- Estimation of the mean, variance, min and max of the data ----
        //-------------------------------------------------------------------
        double sum = 0;
        double sumSquares = 0;
        double sumCubes = 0;
        this.sortedData = new ArrayList<>(this.sampleSize);
        for (int i = 0; i < this.sampleSize; i++) {
            double zi = this.z[i];
            this.sortedData.add(zi);
            double square = zi * zi;
            sum += zi;
            sumSquares += square;
            sumCubes += square * zi;
        }
        Collections.sort(this.sortedData);

        this.zMin = sortedData.get(0);
        this.zMax = sortedData.get(this.sampleSize - 1);

        // Mean value of z
        this.zMean = sum / this.sampleSize;

        // Square of the mean value
        double nMeanSquared = this.sampleSize * this.zMean * this.zMean;

        // Variance of z
        double biasedVariance = (sumSquares - nMeanSquared) / this.sampleSize;
        // (Σz² − n·mean²)/(n − 1); biasedVariance above divides the same numerator by n.
        this.zVariance = (sumSquares - nMeanSquared) / (this.sampleSize - 1.0);

        // standard deviation of z
        this.zStandardDeviation = Math.sqrt(this.zVariance);

        // Unbiased skewness
        double skewness = ((sumCubes / this.sampleSize) - (3 * this.zMean * sumSquares / this.sampleSize) + (2.0 * (this.zMean * this.zMean * this.zMean))) / Math.pow(biasedVariance, 1.5);

        // skewness is the third central moment, expanded from the raw sums and divided by
        // biasedVariance^1.5; the factor sqrt(n(n−1))/(n−2) adjusts it, e.g. 9 samples scale it by
        // sqrt(72)/7 ≈ 1.212.
        this.zSkewness = skewness * (Math.sqrt(this.sampleSize * (this.sampleSize - 1.0)) / (this.sampleSize - 2.0));

        //---------------------------------------------------------------------
        //---------------------------------------------------------------------
        // Quartiles
        double zQ1 = getQuartile(this.sortedData, 1);
        this.zMedian = getQuartile(this.sortedData, 2);
        double zQ3 = getQuartile(this.sortedData, 3);
        this.zInterquartileRange = zQ3 - zQ1;

        //---------------------------------------------------------------------
        //---------------------------------------------------------------------
        // Check if data are discrete
        LinkedHashSet<Double> orderedSet = new LinkedHashSet<Double>(this.sortedData); //still sorted, values ordered as inserted
        // 100 * size is an int, but dividing by a float keeps the fraction, e.g. 9 distinct values
        // out of 9 give 100.0.
        float percDistinctValues = 100 * orderedSet.size() / (float) this.sampleSize;
        this.zValuesAreDiscrete = (percDistinctValues <= DISTINCT_VALUES_PERCENTAGE_TH) ? true : false;

        //---------------------------------------------------------------------
        //---------------------------------------------------------------------
        //                    Cumulated histrogram
        //---------------------------------------------------------------------
        //---------------------------------------------------------------------
        //initialise variabled only used in the normal case
        this.histogramBinCenters = null;
        this.mapDiscreteValueBinIndex = null;
        this.histogramBinLeftEdges = null;
        this.histogramBinCount = null;
        //---------------------------------------------------------------------
        //---------------------------------------------------------------------
        if (this.zValuesAreDiscrete) {
            computeHistogramDiscreteValues(this.sortedData, orderedSet);
        } else {
            computeHistogramCuntinuousValues(this.sortedData, methodToDetermineTheWidthOrTheNumberOfHistBins, providedNumberOfHistogramBins);
        }
        // Must follow either histogram branch, because it reads numberOfHistogramBins and
        // histogramBinCount set there.
        computeCountZgreaterEqualThenBinLeftEdges();
    }

    /**
     * Compute bin parameters: number, width, boundaries.
     *
     * @param sortedData - sorted data from the raw input data
     * @param methodToDetermineTheWidthOrTheNumberOfHistBins - method to
     * determine bin including a given, predetermined
     */
    private void computeHistogramCuntinuousValues(ArrayList<Double> sortedData, String methodToDetermineTheWidthOrTheNumberOfHistBins, int providedNumberOfHistogramBins) {
        // Must run first, as it sets numberOfHistogramBins and histogramBinWidth, which size and
        // place the bins below.
        determineBinParams(methodToDetermineTheWidthOrTheNumberOfHistBins, providedNumberOfHistogramBins);
        this.histogramBinCenters = new double[this.numberOfHistogramBins];
        this.histogramBinLeftEdges = new double[this.numberOfHistogramBins];
        double start = this.zMin;
        // Left edges are zMin, zMin + w, zMin + 2w and so on; each center sits half a width to the
        // right of its edge.
        for (int i = 0; i < this.numberOfHistogramBins; i++) {
            this.histogramBinLeftEdges[i] = start;
            this.histogramBinCenters[i] = start + (this.histogramBinWidth / 2.0);
            start += this.histogramBinWidth;
        }

        //----------------------------------------------------------
        //----------------------------------------------------------
        // Estimate histrogram data
        this.histogramBinCount = new double[this.numberOfHistogramBins];
        for (double o : sortedData) {
            // The width covers the range plus EPSILON, which keeps zMax inside the last bin; e.g.
            // 0..100 with 10 bins gives width ≈ 10.00000000001, so 100 maps to floor(9.99999…) =
            // bin 9.
            int id = (int) Math.floor((o - this.zMin) / this.histogramBinWidth);
            this.histogramBinCount[id]++;
        }
    }

    /**
     * Compute number of distinct values: number, width, boundaries.
     *
     * @param sortedData - sorted data from the raw input data
     */
    private void computeHistogramDiscreteValues(ArrayList<Double> sortedData, LinkedHashSet<Double> orderedSet) {
        // One bin per distinct value in ascending order, because the set keeps the sorted
        // insertion order.
        this.mapDiscreteValueBinIndex = new HashMap<>();
        this.numberOfHistogramBins = orderedSet.size();
        this.histogramBinCenters = new double[this.numberOfHistogramBins];
        int j = 0;
        Iterator<Double> iter = orderedSet.iterator();
        while (iter.hasNext()) {
            Double o = iter.next();
            this.histogramBinCenters[j] = o;
            this.mapDiscreteValueBinIndex.put(o, j);
            j++;
        }
        // Left edges and centers are the same array object, since in the discrete case a bin is
        // its value.
        this.histogramBinLeftEdges = this.histogramBinCenters;

        //----------------------------------------------------------
        //----------------------------------------------------------
        // Estimate histrogram
        this.histogramBinCount = new double[this.numberOfHistogramBins];
        for (Double o : sortedData) {
            // Every sample is a key here, because the set was built from the same values.
            int id = this.mapDiscreteValueBinIndex.get(o);
            this.histogramBinCount[id]++;
        }
        // Width is set to 1; discrete bins are found through the map, not from the width.
        this.histogramBinWidth = 1;
    }

    private void computeCountZgreaterEqualThenBinLeftEdges() {
        //------------------------------------------------------------
        //------------------------------------------------------------
        // Estimate histrogram borders
        this.countZgreaterEqualThenBinLeftEdges = new double[this.numberOfHistogramBins];
        // Suffix sum from the last bin backwards, e.g. counts [2, 3, 1] give [6, 4, 1], so entry 0
        // is the total of all counts.
        countZgreaterEqualThenBinLeftEdges[this.numberOfHistogramBins - 1] = this.histogramBinCount[this.numberOfHistogramBins - 1];
        for (int i = this.numberOfHistogramBins - 2; i >= 0; i--) {
            this.countZgreaterEqualThenBinLeftEdges[i] = this.histogramBinCount[i] + countZgreaterEqualThenBinLeftEdges[i + 1];
        }
    }

    /**
     * Determines the number and the width of the histogram bins.
     *
     * @param method - rule used to determine the bins
     * @param providedNumberOfHistogramBins - number of bins used by
     * "GivenByTheUser"
     */
    private void determineBinParams(String method, int providedNumberOfHistogramBins) {

        //per default, use Freedman–Diaconis
        if (method.equals("GivenByTheUser") && providedNumberOfHistogramBins <= 0) {
            // Switching the method before the switch lets the Freedman–Diaconis case handle this
            // input.
            System.out.println("WARNING: Not valid number of bins. Using Freedman–Diaconis rules to determine the number of bins. ");
            method = "Freedman–Diaconis";
        }

        // range
        double dataRange = this.zMax + EPSILON - this.zMin;

        //if any of the methods to determine the number of bins will be selected
        int n = this.sampleSize;
        //possibly reuired values in the computation
        double log2n = Math.log(n) / Math.log(2);

        // h ----> data resolution
        switch (method) {
            case "GivenByTheUser":
                this.numberOfHistogramBins = providedNumberOfHistogramBins;
                break;
            /* ************************************************************************************** */
            case "SquareRoot":
                // e.g. n = 9 gives 3 bins.
                this.numberOfHistogramBins = (int) Math.ceil(Math.sqrt(n));
                break;
            /* ************************************************************************************** */
            case "SturgesRule":
                // e.g. n = 9 gives ceil(3.17) + 1 = 5 bins.
                this.numberOfHistogramBins = (int) Math.ceil(log2n) + 1;
                break;
            /* ************************************************************************************** */
            case "RiceRule":
                // e.g. n = 9 gives ceil(2 · 2.08) = 5 bins.
                this.numberOfHistogramBins = (int) Math.ceil(2 * Math.pow(n, (1.0 / 3.0)));
                break;
            /* ************************************************************************************** */
            case "DoaneFormula":
                double g1 = this.zSkewness;
                // sigmaG1 is the standard error of the skewness; a more skewed sample adds bins
                // through log2(1 + |g1|/sigmaG1).
                double sigmaG1 = Math.sqrt(6.0 * (n - 2.0) / ((n + 1.0) * (n + 3.0)));
                this.numberOfHistogramBins = (int) Math.ceil(1 + log2n + Math.log(1 + Math.abs(g1) / sigmaG1) / Math.log(2));
                break;
            /* ************************************************************************************** */
            case "ScottNormalReferenceRule":
                // Scott and Freedman–Diaconis pick a width first, then round the bin count up so
                // the bins cover dataRange.
                this.histogramBinWidth = (3.5 * this.zStandardDeviation) / Math.pow(n, (1.0 / 3.0));
                this.numberOfHistogramBins = (int) Math.ceil(dataRange / this.histogramBinWidth);
                break;
            /* ************************************************************************************** */
            case "Freedman–Diaconis":
                // For the sample in main, IQR 1.2958 gives width 2·1.2958/9^(1/3) ≈ 1.246, and
                // range 5.8372 gives ceil(4.685) = 5 bins.
                this.histogramBinWidth = (2 * this.zInterquartileRange) / Math.pow(n, (1.0 / 3.0));
                this.numberOfHistogramBins = (int) Math.ceil(dataRange / this.histogramBinWidth);
                break;
            /* ************************************************************************************** */
            default:
                // Case labels match by exact string equality, so any other spelling, including a
                // different dash in Freedman–Diaconis, ends up here.
                System.out.println("!!!! The method " + method + "to determine the number/width of histogram bins is not supported. Using Freedman–Diaconis rules ");
                this.histogramBinWidth = (2 * this.zInterquartileRange) / Math.pow(n, (1.0 / 3.0));
                this.numberOfHistogramBins = (int) Math.ceil(dataRange / this.histogramBinWidth);
                break;
        }
        // The width is recomputed from the final count so that exactly numberOfHistogramBins bins
        // span [zMin, zMax + EPSILON]; for the example above, 5.8372 / 5 ≈ 1.1674.
        this.histogramBinWidth = dataRange / this.numberOfHistogramBins;
    }

    /**
     * Uses the same rule as the counting did. In the discrete case x must be a sample value: a
     * missing key returns null, and unboxing it throws NullPointerException. In the continuous
     * case, values outside [zMin, zMax + EPSILON) give unchecked indices below 0 or at or above
     * the bin count.
     */
    public int findIdBin(double x) {
        int res = -1;
        if (this.zValuesAreDiscrete) {
            Integer id = this.mapDiscreteValueBinIndex.get(x);
            res = id;
        } else {
            res = (int) Math.floor((x - this.zMin) / this.histogramBinWidth);
        }
        return res;
    }

    /**
     * Works only for a discrete sample, since the map is built only then, and follows the same
     * missing-key rule as findIdBin.
     */
    public int findIdBinDiscreteCase(double x) {
        int res = this.mapDiscreteValueBinIndex.get(x);
        return res;
    }

    /**
     * The continuous formula of findIdBin, applied without checking which case holds.
     */
    public int findIdBinContinueCase(double x) {
        int res = (int) Math.floor((x - this.zMin) / this.histogramBinWidth);
        return res;
    }

    /**
     * Interpolates linearly at position index · (n − 1)/4 of the sorted list. For the sample in
     * main (n = 9) the positions are 2, 4 and 6, all exact: Q1 = −0.4336, median 0.3426, Q3 =
     * 0.8622. With n = 10 and index 1 the position is 2.25, giving v2 + 0.25·(v3 − v2).
     */
    private static double getQuartile(ArrayList<Double> sortedData, int index) {
        // DATA ARE ALREADY SORTED
        final int scale = 4;
        final int n = sortedData.size();
        final double doublePos = index * (n - 1.0) / scale;
        final int intPos = (int) Math.floor(doublePos);
        final double diff = doublePos - intPos;
        double ret = 0.0;
        final double v1 = sortedData.get(intPos);
        // intPos + 1 is read only when diff is positive, so a position on the last element does
        // not go past the end.
        if (diff > 0.0) {
            final double v2 = sortedData.get(intPos + 1);
            ret = v1 + diff * (v2 - v1);
        } else {
            ret = v1;
        }
        return ret;
    }

    public int getNumberOfHistogramBins() {
        return numberOfHistogramBins;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    /**
     * These getters return the internal arrays themselves, so callers share them and can change
     * them.
     */
    public double[] getHistogramBinCount() {
        return histogramBinCount;
    }

    public HashMap<Double, Integer> getMapDiscreteValueBinIndex() {
        return mapDiscreteValueBinIndex;
    }

    public double[] getCountZgreaterEqualThenBinLeftEdges() {
        return countZgreaterEqualThenBinLeftEdges;
    }

    public double[] getZ() {
        return z;
    }

    public double getzMin() {
        return zMin;
    }

    public double getzMax() {
        return zMax;
    }

    public boolean iszValuesDiscrete() {
        return zValuesAreDiscrete;
    }

    public double getzMean() {
        return zMean;
    }

    public double getzVariance() {
        return zVariance;
    }

    public double getzStandardDeviation() {
        return zStandardDeviation;
    }

    public double getzMedian() {
        return zMedian;
    }

    public double getzInterquartileRange() {
        return zInterquartileRange;
    }

    public double getHistogramBinWidth() {
        return histogramBinWidth;
    }

    public double[] getHistogramBinLeftEdges() {
        return histogramBinLeftEdges;
    }

    public double[] getHistogramBinCenters() {
        return histogramBinCenters;
    }

    public static void main(String[] args) {

        // All 9 values are distinct (100%), so this sample is continuous and gets
        // Freedman–Diaconis bins; the result is built and discarded.
        double[] x = {0.5377, 1.8339, -2.2588, 0.8622, 0.3188, -1.3077, -0.4336, 0.3426, 3.5784};
        new EmpiricalDistribution(x);
    }

}
