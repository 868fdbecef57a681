/*
 * Prints the PxbSmallBinAnalogue values for every bit count from 0 to the sketch length as
 * semicolon-separated rows, for plotting.
 */
package sf.recallEstimation.UnivariateFunctionImpl;

public class TestPxbSmallBinAnalogue {
    public static void main(String[] args) {
        final int[] LENGTHS = new int[] {
            32, 64, 128, 205, 256, 4096
        };
        final double[] IDIMS = new double[] {
            12.2, 17.53, 26.07, 28.99, 29.37, 21.85
        };

        int length = 256;
        float balance = 0.8f;
        double iDim =  19.648277;
        // With a balance of 0.8 this gives 1/(2·0.8·0.2) − 1 = 1/0.32 − 1 = 2.125.
        double coef = 1.0/(2.0f * balance * (1.0f - balance)) - 1.0;
        double degreesOfFreedom = 2.0 * iDim * coef;
        degreesOfFreedom = 155;
        double prob = 0.32;
        
        PxbSmallBinAnalogue pxb = new PxbSmallBinAnalogue(length, degreesOfFreedom, prob);
        System.out.println("Length " + length + ";iDim " + iDim);
        // The bound is inclusive, so a length of 256 prints 257 rows.
        for ( int j = 0; j <= length; j++ ) {
            System.out.println(j + ";" + pxb.value(j));
        }
        // Prints six blank lines, since j runs from 0 to 5.
        for ( int j = 0; j <= 5; j++ ) {
            System.out.println();
        }
        
    }
}
