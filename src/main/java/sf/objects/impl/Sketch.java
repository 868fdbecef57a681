package sf.objects.impl;

import java.util.Arrays;

/**
 * A bit string stored in longs (bit i is bit i % 64 of long i / 64) that grows as bits are set.
 * An inverted sketch is a sketch of one bit over the objects: bit j tells the bit of the j-th object.
 */
public class Sketch {

    /** Name of the sketch, e.g. the index of the bit of an inverted sketch. */
    private final String locatorURI;
    /** The bits. */
    private long[] bits;
    /** Number of bits. */
    private int length;

    /**
     * @param bits the bits, 64 a long
     */
    public Sketch(long[] bits) {
        this(null, bits.length * Long.SIZE);
        System.arraycopy(bits, 0, this.bits, 0, bits.length);
    }

    /**
     * @param length number of bits, all zeros
     */
    public Sketch(int length) {
        this(null, length);
    }

    /**
     * @param locatorURI name of the sketch
     * @param length number of bits, all zeros
     */
    public Sketch(String locatorURI, int length) {
        this.locatorURI = locatorURI;
        this.length = length;
        this.bits = new long[(length + Long.SIZE - 1) / Long.SIZE];
    }

    /**
     * @return name of the sketch
     */
    public String getLocatorURI() {
        return locatorURI;
    }

    /**
     * @return number of ones
     */
    public synchronized int getCardinality() {
        int ret = 0;
        for (long word : bits) {
            ret += Long.bitCount(word);
        }
        return ret;
    }

    /**
     * @param index index of the bit
     * @return true for one
     */
    public synchronized boolean getBitValue(int index) {
        return index < length && (bits[index / Long.SIZE] & (1L << index)) != 0;
    }

    /**
     * Sets the bit to one; the sketch grows when the index lies beyond it.
     *
     * @param index index of the bit
     */
    public synchronized void setBitValuePositive(int index) {
        if (index / Long.SIZE >= bits.length) {
            bits = Arrays.copyOf(bits, Math.max(index / Long.SIZE + 1, 2 * bits.length));
        }
        length = Math.max(length, index + 1);
        bits[index / Long.SIZE] |= 1L << index;
    }

    /**
     * @return the bits in ceil(length / 64) longs
     */
    public synchronized long[] getAsLongArray() {
        return Arrays.copyOf(bits, (length + Long.SIZE - 1) / Long.SIZE);
    }

    /**
     * @param other another sketch
     * @return number of the bits that are one in both sketches
     */
    public synchronized int getCommonOnesCount(Sketch other) {
        int ret = 0;
        for (int i = 0; i < Math.min(bits.length, other.bits.length); i++) {
            ret += Long.bitCount(bits[i] & other.bits[i]);
        }
        return ret;
    }

    /**
     * This sketch's terms of the Pearson correlation of two bit vectors of length n,
     * r = (n * c12 - c1 * c2) / sqrt((n * c1 - c1^2) * (n * c2 - c2^2)), c12 their common ones.
     *
     * @param n length of the bit vectors
     * @return {card, n * card, card * card}
     */
    public double[] getCardSizeCardCard2(int n) {
        double card = getCardinality();
        return new double[]{card, n * card, card * card};
    }
}
