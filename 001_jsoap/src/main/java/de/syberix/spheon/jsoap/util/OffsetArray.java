package de.syberix.spheon.jsoap.util;

import java.lang.reflect.Array;

/**
 * Fixed-size array with inclusive lower and upper bounds per dimension, stored flat in row order.
 * The bound arrays are kept without copying, and getLower and getUpper return them as is, so
 * changing them later alters indexing while ary keeps its size.
 */
public class OffsetArray {
    private transient Object [] ary;
    private int dimension;
    private int [] lower;
    private int [] upper;

    public OffsetArray(int upperBound) {
        this(0, upperBound);
    }
    
    public OffsetArray(int lowerBound, int upperBound) {
        this(new int[]{lowerBound}, new int[]{upperBound});
    }

    public OffsetArray(int[] upperBound) {
        if (upperBound == null)
            throw new IllegalArgumentException("Bound == null");
        
        lower = new int[upperBound.length];
        for (int i=0; i<lower.length;i++) {
            lower[i] = 0;
        }
        upper = upperBound;
        newArray();
    }

    public OffsetArray(int[] lowerBound, int[] upperBound) {
        if ((upperBound == null) || (lowerBound == null))
            throw new IllegalArgumentException("Bound == null");
        
        if (lowerBound.length != upperBound.length)
            throw new IllegalArgumentException("Dimension of lower und upper does not match");
        
        lower = lowerBound;
        upper = upperBound;
        newArray();
    }
    
    private void newArray () {
        //Calculate dimension and array size
        dimension = lower.length;
        int x = 1;
        for (int i=0; i<dimension; i++) {
            // A dimension with lower > upper adds no factor, but no index can pass its bounds
            // check. Lower {1,0} and upper {3,4} give 3 * 5 = 15 slots.
            if (lower[i] <= upper[i])
                x *= (upper[i]-lower[i]+1);
        }
        ary = new Object[x];
    }
    
    public boolean exists(int idx) {
        return exists(new int[]{idx});
    }
    
    public boolean exists(int[] idx) {
        // Any failure counts as absent, including a null or wrongly sized index. A slot that is in
        // range but holds null still returns true.
        try {
            get(idx);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    public void set(int idx, Object value) {
        set (new int[]{idx}, value);
    }
    
    public void set(int[] idx, Object value) {
        if (idx == null)
            throw new IllegalArgumentException("Null key");
        
        if (idx.length != dimension)
            throw new IllegalArgumentException("Dimensions does not match");

        ary[calcIndex(idx)] = value;
    }
    
    public Object get(int idx) {
        return get(new int[]{idx});
    }
    
    public Object get(int[] idx) {
        if (idx == null)
            throw new IllegalArgumentException("Null key");
        
        if (idx.length != dimension)
            throw new IllegalArgumentException("Dimensions does not match");
    
        return ary[calcIndex(idx)];
    }
    
    private int calcIndex(int[] idx) {
        int x = 0;
        
        int ds = 1; //dimensional stride

        //Calculate absolute position in array
        for (int i=dimension-1; i>=0; i--) {
            if (lower[i] > idx[i])
                throw new ArrayIndexOutOfBoundsException("lower ("+ lower[i] + ") > index[" +i+"] (" +idx[i]+")");
            if (upper[i] < idx[i])
                throw new ArrayIndexOutOfBoundsException("upper ("+ upper[i] + ") < index[" +i+"] (" +idx[i]+")");
            
            // The last dimension varies fastest: with lower {1,0} and upper {3,4}, index {2,3}
            // gives 3 + (2-1)*5 = 8.
            x += (idx[i]-lower[i])*ds;
            ds *= upper[i]-lower[i]+1;
        }
        return x;
    }

    public int dimension() {
        return dimension;
    }
    
    public int[] getLower( ) {
        return lower;
    }
    
    public int[] getUpper( ) {
        return upper;
    }

    public int[] getLength() {
        int[] result = new int[upper.length];
        for (int i=0; i<upper.length;i++) {
            result[i] = upper[i] - lower[i] + 1;
        }
        return result;
    }

    /**
     * Returns a reference to the internally used array.
     * @return Object[] Array in row order
     */
    public Object[] getInternalArray() {
        return ary;
    }

    /**
     * Sets a new reference of the internally used array.
     * @param newAry New Array
     */
    public void setInternalArray(Object[] newAry) {
        // There is no length check here, and calcIndex assumes the array holds the product of all
        // dimension lengths.
        ary = newAry;
    }

    /**
     * Creates a multi dimensional java array depending on upper bound
     * and fills it with data
     * @param javaType Type of array elements
     * @return Filled multi dimensional java array
     */
    public Object toArray(Class javaType){
        //Calculate dimensional java array dimensions
        int[] jad = new int[upper.length];
        // Java arrays start at 0, so each length is upper + 1 regardless of lower. A negative
        // upper gives length 0.
        for (int i=0;i<upper.length; i++) {
            if (upper[i] < 0)
                jad[i] = 0;
            else
                jad[i] = upper[i]+1;
        } //for

        Object result = Array.newInstance(javaType, jad);

        //No check for upper bound < 1
        fillArray(result, 0, jad, new int[jad.length]);

        return result;
    }

    /**
     * Fill java array with values
     * @param ary Java array object
     * @param d Dimension
     * @param jad Java array dimension
     * @param pos Current position
     */
    private void fillArray(Object ary, int d, int[] jad, int[] pos) {

        for (int i=0; i<jad[d]; i++) {
            // pos is shared across the recursion, and each level overwrites its own dimension
            // before descending.
            pos[d] = i;
            if (d == jad.length-1) {
                try {
                    // Positions below the lower bound fail in get and keep the element type's
                    // default: with lower 2 and upper 4, elements 0 and 1 stay unset. A null value
                    // for a primitive element type is skipped the same way.
                    Array.set(ary, i, get(pos));
                } catch (Exception e) {
                    //Index < lowerbound or > upperbound
                }
            } else
                fillArray(Array.get(ary, i), (d+1), jad, pos);
        } //for
        
    }

}
