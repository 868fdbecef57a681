package dalrera.assessment;

import java.util.AbstractMap.SimpleEntry;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * An estimator that assesses a space transformation into another space.
 */
public abstract class AbstractEstimator {

    public enum PARAM_TYPES {

        CANDIDATE_SET_SIZE_INT, K_INT, ORIG_DISTANCE_MAX_THRESHOLD_FLOAT, CUMULATIVE_THRESHOLD_T_FLOAT, ORDER_PRESERVING_MEAN_TYPE
    }

    /**
     * Parameter values keyed by their type; the values are Objects, that may be of any
     * type
     *
     */
    protected final Map<PARAM_TYPES, Object> paramsMap;

    public AbstractEstimator() {
        this(null);
    }

    public AbstractEstimator(SimpleEntry... params) {
        paramsMap = entriesToMap(params);
        checkParams();
    }

    /**
     * Check if a necessary params are set
     */
    protected abstract void checkParams();

    protected String messageOfMissingArgument(PARAM_TYPES missingArg) {
        return "Class " + getClass().getName() + " requires the missing parameter " + missingArg;
    }

    private final Map<PARAM_TYPES, Object> entriesToMap(SimpleEntry<PARAM_TYPES, Object>... entries) {

        if (entries == null) {
            return new HashMap<PARAM_TYPES, Object>();
        }

        Map<PARAM_TYPES, Object> ret = new HashMap<PARAM_TYPES, Object>();
        for (SimpleEntry<PARAM_TYPES, Object> entry : entries) {
            ret.put(entry.getKey(), entry.getValue());
        }
        return ret;
    }

    public String classAndParamsDescription() {

        String ret = getClass().getSimpleName();
        if (paramsMap == null || paramsMap.isEmpty()) {
            ret += " (no params)";
        } else {
            ret += " (";

            Iterator<Entry<PARAM_TYPES, Object>> it = paramsMap.entrySet().iterator();
            while (it.hasNext()) {
                Entry<PARAM_TYPES, Object> entry = it.next();
                ret += entry.getKey() + ": " + entry.getValue();
                if (it.hasNext()) {
                    ret += ", ";
                }
            }
            ret += ")";
        }
        return ret;
    }

    /**
     * 
     * 
     * @param origDistances distances in original space, each vector holds distances from 
     * i'th object.
     * @param transformedDistances the distances in the transformed space
     * @return the quality estimate of the transformation
     */
    public abstract float assessQualityOfSpaceTransformation(final float[][] origDistances, final float[][] transformedDistances) throws Exception;
}
