/*
 * Stand-in for the MESSIF class messif.algorithm.AlgorithmMethodException, which cannot be had here.
 */
package messif.algorithm;

/**
 * An error of an algorithm's method.
 */
public class AlgorithmMethodException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param cause what went wrong
     */
    public AlgorithmMethodException(Throwable cause) {
        super(cause);
    }
}
