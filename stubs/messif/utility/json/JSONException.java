/*
 * Stand-in for the MESSIF class messif.utility.json.JSONException, which cannot be had here.
 */
package messif.utility.json;

/**
 * An error of writing JSON.
 */
public class JSONException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
