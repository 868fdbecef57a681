/*
 * Pairs an integer index with a float distance and orders pairs by distance ascending, breaking
 * ties with the smaller index, so two pairs compare as equal only when both fields match. equals
 * and hashCode use the same two fields, which keeps them consistent with compareTo when pairs are
 * sorted or kept in sets.
 */
package dalrera.objects;

/**
 * Class for storing distance to a query and id index
 *
 */
public class IndexIdDistancePair implements Comparable<IndexIdDistancePair> {

    private final int idx;
    private final float dist;

    public IndexIdDistancePair(int idx, float dist) {
        this.idx = idx;
        this.dist = dist;
    }

    @Override
    public int compareTo(IndexIdDistancePair p) {
        //------------------ compare distances
        int distsCompare = Float.compare(dist, p.dist);
        //------------------ then compare index to break ties between equal distances
        return (distsCompare == 0) ? Integer.compare(idx, p.idx) : distsCompare;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + this.idx;
        // floatToIntBits makes the hash agree with equals, which compares bit patterns: 0.0f and
        // -0.0f differ there, while NaN matches NaN.
        hash = 47 * hash + Float.floatToIntBits(this.dist);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final IndexIdDistancePair other = (IndexIdDistancePair) obj;
        if (this.idx != other.idx) {
            return false;
        }
        return Float.floatToIntBits(this.dist) == Float.floatToIntBits(other.dist);
    }

    public int getIdx() {
        return idx;
    }

    public float getDist() {
        return dist;
    }

}
