package de.syberix.spheon.jsoap.util;

import java.lang.reflect.Array;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This is a sparse array with any number of dimensions.
 *
 *
 */
public class SparseArray {

    /**
     * Root of the AVL tree for this layer, keyed by one index position; null when the layer is
     * empty. In every layer but the last, node values are SparseArray layers for the next index
     * position.
     */
    private SparseArrayNode root;

    /**
    * This class is a node of the tree and represent one index valua of all arrays before.
    *
    *
    */
    private class SparseArrayNode {
        /**
         * key is fullKey[d] for this node's layer. fullKey is a copy of the index vector passed to
         * insert. balance is the right height minus the left height.
         */
        public int key;
        public int[] fullKey;
        public Object value;
        SparseArrayNode left;
        SparseArrayNode right;
        int balance;

        public SparseArrayNode(int[] fk, int d, Object v, SparseArrayNode l, SparseArrayNode r, int b) {
            key = fk[d];
            fullKey = fk.clone();
            value = v;
            left = l;
            right = r;
            balance = b; // range: -1, 0, +1
        }

        /**
         * Insert an entry in the tree with a balance like AVL.
         *
         * @param fk Index vector
         * @param d Current level
         * @param v Value
         * @return New or existing node.
         */
        public SparseArrayNode insert(int[] fk, int d, Object v) {
            // Returns the new root of this subtree, which differs from this only after a rotation.
            // On return, heightChanged is true when the subtree got one level taller. Callers must clear
            // heightChanged before the first call.
            SparseArrayNode current;
            int k = fk[d];
            // An equal key only replaces the value. Count and shape stay unchanged, and heightChanged keeps
            // its cleared value.
            if (k == key) {
                value = v;
                return this;
            }
            if (k < key) {
                if (left == null) {
                    left = new SparseArrayNode(fk, d, v, null, null, 0);
                    // Only leaf-layer nodes are counted, so count is the number of stored values,
                    // not of nodes.
                    status.countadd(d);
                    balance--;
                    // The subtree grew only if this node had no right child (balance 0 to -1).
                    // From +1 to 0 the height is unchanged.
                    heightChanged = balance <= -1;
                    return this;
                }

                left = left.insert(fk, d, v);
                // The child did not grow, so no balance further up changes.
                if (!heightChanged) return this;

                switch (balance) {
                    case 1: // balance was +1
                        balance = 0;
                        heightChanged = false;
                        return this;
                    case 0: // balance was 0
                        balance = -1;
                        return this;
                    case -1: // balance was -1
                        // The left side is now two levels higher. A rotation here restores the
                        // height from before the insert, so heightChanged is cleared and nothing above
                        // changes.
                        if (left.balance == -1) { // single rotation
                            current = rotateRight();
                            current.right.balance = 0;
                        } else { // double rotation
                            // b is the balance of the grandchild that becomes the new subtree
                            // root, and it decides which former parent ends up leaning. Example: b
                            // == -1 leaves current.right at +1 and current.left at 0.
                            int b = left.right.balance;
                            left = left.rotateLeft();
                            current = rotateRight();
                            current.right.balance = (b == -1) ? 1 : 0;
                            current.left.balance = (b == 1) ? -1 : 0;
                        }
                        current.balance = 0;
                        heightChanged = false;
                        return current;
                }
            }
            if (k > key) {
                if (right == null) {
                    right = new SparseArrayNode(fk, d, v, null, null, 0);
                    status.countadd(d);
                    balance++;
                    heightChanged = balance >= 1;
                    return this;
                }

                right = right.insert(fk, d, v);
                if (!heightChanged) return this;

                switch (balance) {
                    case -1: // balance was -1
                        balance = 0;
                        heightChanged = false;
                        return this;
                    case 0: // balance was 0
                        balance = 1;
                        return this;
                    case 1: // balance was +1
                        if (right.balance == 1) { // single rotation
                            current = rotateLeft();
                            current.left.balance = 0;
                        } else { // double rotation
                            // Same grandchild rule as in the left case.
                            int b = right.left.balance;
                            right = right.rotateRight();
                            current = rotateLeft();
                            current.right.balance = (b == -1) ? 1 : 0;
                            current.left.balance = (b == 1) ? -1 : 0;
                        }
                        current.balance = 0;
                        heightChanged = false;
                        return current;
                }
            }
            return null;
        }

        public SparseArrayNode findMax() {
            if (right == null) {
                return this;
            } else {
                return right.findMax();
            }
        }

        public SparseArrayNode findMin() {
            if (left == null) {
                return this;
            } else {
                return left.findMin();
            }
        }

        /**
         * this function:
         *     This                        Q
         *    /    \                     /    \
         *   A      Q       ==>         This   B
         *         / \                 / \
         *        X   B               A   X
         *
         * @return new root
         */
        private SparseArrayNode rotateLeft() {
            // Only relinks the nodes. Balances, and the caller's link to this subtree, are left
            // for the caller to fix.
            SparseArrayNode current = right;
            right = right.left;
            current.left = this;
            return current;
        }

        /**
         * this funktion:
         *          This        Q
         *         /    \      /  \
         *        Q      B  ==> A   This
         *       / \              / \
         *      A   X            X   B
         *
         * @return new root
         */
        private SparseArrayNode rotateRight() {
            SparseArrayNode current = left;
            left = left.right;
            current.right = this;
            return current;
        }

        /**
         * Delete a field from the tree.
         *
         * @param fk Index
         * @param d Current dimension/layer
         * @return New object
         */
        public SparseArrayNode delete(int[] fk, int d) {
            // Returns the new root of this subtree. heightChanged is true on return when the subtree got
            // one level shorter. Deleting an absent key changes nothing and leaves heightChanged false.
            int k = fk[d];
            if (k == key) {
                if (left == null) {
                    heightChanged = true;
                    status.countsub(d);
                    // With at most one child, the node is unlinked and the child takes its place,
                    // so the height drops by one.
                    return right;
                } else if (right == null) {
                    heightChanged = true;
                    status.countsub(d);
                    return left;
                } else {
                    // Replace the current entry by the largest entry of the left subtree
                    SparseArrayNode max = left.findMax();
                    // The predecessor is copied into this node, then deleted from the left subtree
                    // by its own key. That node has no right child, so the recursive call unlinks
                    // it and decrements count once. fk is cloned so the caller's index vector
                    // stays unchanged.
                    int[] maxKey = fk.clone();
                    maxKey[d] = max.key;
                    key = max.key;
                    fullKey = max.fullKey;
                    value = max.value;
                    left = left.delete(maxKey, d);
                    // If the left subtree kept its height, the checks below run with key now below
                    // k, and the search in the right subtree finds nothing more to delete.
                    if (heightChanged) return rebalanceLeft();
                }
            }

            if (k < key) {
                if (left == null) return this;
                left = left.delete(fk, d);
                if (heightChanged) return rebalanceLeft();
            }
            if (k > key) {
                if (right == null) return this;
                right = right.delete(fk, d);
                if (heightChanged) return rebalanceRight();
            }
            return this;
        }

        /**
         * Called after the left subtree shrank by one. Returns the new subtree root. heightChanged stays
         * true only when this subtree also got shorter, and the caller keeps propagating it.
         */
        private SparseArrayNode rebalanceLeft() {
            SparseArrayNode current;

            switch (balance) {
                case 1: // was +1
                    int b = right.balance;
                    // b == 0: one rotation keeps the height, so propagation stops. This node stays
                    // at +1 and the new root leans left. b == +1: both end at 0 and the height
                    // drops.
                    if (b >= 0) { // single rotation
                        current = rotateLeft();
                        if (b == 0) {
                            current.balance = -1;
                            heightChanged = false;
                            return current;
                        } else {
                            balance = 0;
                            current.balance = 0;
                            return current;
                        }
                    }
                    // The right child leans left, so a double rotation is needed. The height drops
                    // and heightChanged stays true. The grandchild rule is the same as in insert.
                    b = right.left.balance; // double rotation
                    right = right.rotateRight();
                    current = rotateLeft();
                    current.balance = 0;
                    current.right.balance = (b == -1) ? 1 : 0;
                    current.left.balance = (b == 1) ? -1 : 0;
                    return current;
                case 0: // was 0 -> +1
                    balance = 1;
                    heightChanged = false;
                    return this;
                case -1: // was -1 -> 0
                    balance = 0;
                    return this;
            }

            return null;
        }

        /**
         * Mirror of rebalanceLeft, used after the right subtree shrank.
         */
        private SparseArrayNode rebalanceRight() {
            SparseArrayNode current;

            switch (balance) {
                case -1: // was -1
                    int b = left.balance;
                    if (b <= 0) { // single rotation
                        current = rotateRight();
                        if (b == 0) {
                            current.balance = 1;
                            heightChanged = false;
                            return current;
                        } else {
                            balance = 0;
                            current.balance = 0;
                            return current;
                        }
                    }
                    b = left.right.balance; // double rotation
                    left = left.rotateLeft();
                    current = rotateRight();
                    current.balance = 0;
                    current.left.balance = (b == 1) ? -1 : 0;
                    current.right.balance = (b == -1) ? 1 : 0;
                    return current;
                case 0: // was 0 -> -1
                    balance = -1;
                    heightChanged = false;
                    return this;
                case 1: // was +1 -> 0
                    balance = 0;
                    return this;
            }

            return null;
        }

        /**
         * Throws when k is absent, so a null return means a stored null. get, exists, set and
         * remove use this exception to detect missing entries.
         */
        public Object find(int k) {
            if (k == key) {
                return value;
            }
            if (k < key) {
                if (left == null) {
                    throw new RuntimeException("Not found.");
                }
                return left.find(k);
            } else if (k > key) {
                if (right == null) {
                    throw new RuntimeException("Not found.");
                }
                return right.find(k);
            }
            return null;
        }

        /**
         * Return the values of this subtree as a string.
         */
        public String toString() {
            StringBuffer result = new StringBuffer();

            result.append(" {");
            // inorder
            if (left != null)
                result.append(left.toString());
            result.append("[" + key + ">" + value + "]");
            if (right != null)
                result.append(right.toString());
            result.append("} ");

            return result.toString();
        }

    }


    /**
     * This class holds some statistics of the array.
     *
     *
     */
    public class SparseArrayStatus {
       /**
        * count is the number of stored values over all layers, since one status object is shared
        * by the top array and every layer.
        */
       public transient int count;

       /**
        * Number of dimensions
        */
       public int totalDim;

       /**
        * Lower bounds per dimension
        */
       public int[] lower;

       /**
        * Upper bounds per dimension
        */
       public int[] upper;

       public SparseArrayStatus(int totalDim) {
           this.totalDim = totalDim;
           count = 0;
       }

       /**
        * Increase the count value on every last dimension.
        *
        * @param d dimension
        */
       public void countadd(int d) {
           // Nodes in upper layers hold SparseArray layers, not values, so they are not counted.
           if (d == totalDim-1) count++;
       }

       /**
        * Decrease the count value on every last dimension.
        *
        * @param d dimension
        */
       public void countsub(int d) {
           if (d == totalDim-1) count--;
       }

    }

    /**
     * An entry returned by the iterator of the sparse array.
     *
     *
     */
    public class IteratorEntry implements Map.Entry {
        private Object key;
        private Object value;

        /**
         * Links the entries into the list that SparseArrayIterator walks.
         */
        private IteratorEntry next;

        public IteratorEntry (Object key, Object value, IteratorEntry next) {
            this.key = key;
            this.value = value;
            this.next = next;
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        public Object setValue(Object value) {
            throw new UnsupportedOperationException();
        }

        public boolean equals(Object o) {
            if (!(o instanceof IteratorEntry))
                return false;
            IteratorEntry ie = (IteratorEntry)o;
            if (((key==null)?
                    (ie.getKey()==null):key.equals(ie.getKey())) &&
                    ((value==null)?
                            (ie.getValue()==null):value.equals(ie.getValue())))
                return true;
            else
                return false;
        }

        public int hashCode() {
            return ((key==null)?0:key.hashCode()) ^
            ((value==null)?0:value.hashCode());
        }

        public IteratorEntry next() {
            return next;
        }

        public String toString() {
            StringBuffer result = new StringBuffer();
            for (int i=0; i< Array.getLength(key); i++)
            	result.append("[" + Array.getInt(key, i) + "]");
            return result.append(" = ").append(value).toString();
        }

        /**
         * Return the number of index values.
         * @return Number of dimensions
         */
        public int dimension() {
            return Array.getLength(key);
        }

        /**
         * Return the x-th index, starting from 1.
         * @return  x-th index.
         */
        public int index(int x) {
            // Positions count from 1, so index(1) is the first index of the key.
            if (x<1) throw new IllegalArgumentException("index < 1");
            if (x>dimension()) throw new IllegalArgumentException("index > dimension");
        	return Array.getInt(key, x-1);
        }

    }


    /**
     * Set by the SparseArrayNode insert and delete of this layer to tell the calling node that its
     * child subtree changed height. Cleared before each top-level insert and delete. Each layer
     * has its own flag.
     */
    private boolean heightChanged = false;
    private SparseArrayStatus status;


    /**
     * The number of dimension of this array.
     */
    private int dimension;

    /**
     * Create a one-dimensional array with the lower bound set to 0.
     *
     * @param upperBound Upper bound of the array
     */
    public SparseArray(int upperBound) {
        this(0, upperBound);
    }

    /**
     * Create a one-dimensional sparse array.
     *
     * @param lowerBound  Lower bound of the array
     * @param upperBound  Upper bound of the array
     */
    public SparseArray(int lowerBound, int upperBound) {
        this(new int[] {lowerBound,}, new int[] {upperBound,});
    }

    /**
     * Create an sparse array and set all lower bounds to 0.
     *
     * @param upperBound Upper bounds for every dimension.
     */
    public SparseArray(int[] upperBound) {
        if (upperBound == null) throw new IllegalArgumentException("Bound == null");
        dimension = upperBound.length;
        status = new SparseArrayStatus(dimension);
        // Lower bounds start at 0. The upper array is kept by reference.
        status.lower = new int[upperBound.length];
        for (int i=0; i< status.lower.length;i++)
            status.lower[i]=0;
        status.upper=upperBound;
        root = null;
    }

    /**
     * Create an sparse array with the upper and lower bounds. The length for each array should be the number
     * of dimensions and is identical in each array. Otherwise an exception is thrown.
     *
     * @param lowerBound  Lower bounds for every dimension.
     * @param upperBound  Upper bounds for every dimension.
     */
    public SparseArray(int[] lowerBound, int[] upperBound) {
        if ((upperBound == null) || (lowerBound == null))
            throw new IllegalArgumentException("Bound == null");
        if (lowerBound.length != upperBound.length)
            throw new IllegalArgumentException("Dimension of lower und upper does not match");
        dimension = upperBound.length;
        status = new SparseArrayStatus(dimension);
        // Both arrays are kept by reference. Later changes by the caller, and widening by set with
        // bounds false, show up on both sides.
        status.lower = lowerBound;
        status.upper = upperBound;
        root = null;
    }

    /**
     * Create a sparse array e.g. a new dimension with an existing status information.
     * This is used if a new layer is needed.
     *
     * @param st Status information
     */
    public SparseArray(SparseArrayStatus st) {
        // Used for the layers below the top. They share status with the top array, so bounds and
        // count stay common. dimension is not set here and stays 0.
        status = st;
        root = null;
    }

    /**
     * Resize method to set the new upper bound.
     *
     * @param upperBound  Upper bounds for every dimension.
     * @see de.syberix.spheon.jsoap.util.SparseArray#resize(int[],int[])
     */
    public void resize(int[] upperBound) {
        if (upperBound == null) throw new IllegalArgumentException("Bound == null");
        if (upperBound.length != dimension) throw new IllegalArgumentException("Dimension does not match!");

        // This form also resets every lower bound to 0.
        status.lower = new int[upperBound.length];
        for (int i=0; i < status.lower.length; i++)
            status.lower[i]=0;
        status.upper=upperBound;

        resizeCleanUp();

    }

    /**
     * Reset the lower and upper bound. Elements outside the new bounds
     * are removed.
     *
     * @param lowerBound  Lower bounds for every dimension.
     * @param upperBound  Upper bounds for every dimension.
     * @see de.syberix.spheon.jsoap.util.SparseArray#resize(int[])
     */
    public void resize(int[] lowerBound, int[] upperBound) {
        if ((upperBound == null) || (lowerBound == null))
            throw new IllegalArgumentException("Bound == null");

        if (upperBound.length != dimension)
            throw new IllegalArgumentException("Dimension does not match!");

        if (lowerBound.length != upperBound.length)
            throw new IllegalArgumentException("Dimension of lower und upper does not match");

        status.lower = lowerBound;
        status.upper = upperBound;

        resizeCleanUp();
    }

    /**
     * Cleanup internal data structure. This method removes entries outside
     * the bounds and rebuilds the tree.
     */
    private void resizeCleanUp() {
        // Iterator ueber alle Werte; clear; insert values
        Iterator iter = entrySet().iterator();
        // The iterator has already copied every entry, so the tree can be dropped and rebuilt
        // while walking the copy. count is reset because set counts each value again.
        root = null;
        status.count = 0;
        while (iter.hasNext()) {
            IteratorEntry ie = (IteratorEntry) iter.next();
            // set keeps bounds on, so an entry outside the new bounds throws and is not
            // re-inserted.
            try {
                set((int[])ie.getKey(), ie.getValue());
            } catch(Exception e) {
                // entries outside the new bounds are dropped
            }
        }
        iter = null;
    }

    /**
     * Return an object of a one-dimensional array.
     *
     * @param idx  Index
     * @return Element at position idx
     * @see de.syberix.spheon.jsoap.util.SparseArray#get(int[])
     */
    public Object get(int idx) {
    	return get(new int[] {idx});
    }

    /**
     * Return an object at position idx.
     *
     * @param idx Index of the object
     * @return Element at position idx
     */
    public Object get(int[] idx) {
    	return get(idx, 0);
    }

    /**
     * Return an object at position idx.
     *
     *
     * @param key Index
     * @param d Dimension
     * @return Object
     */
    private Object get(int[] key, int d) {
    	// Each layer checks only its own position d against the shared bounds. Throws
    	// ArrayIndexOutOfBoundsException outside the bounds, and the find exception for an empty
    	// position inside them.
    	SparseArray sa;

    	if (key == null) throw new IllegalArgumentException("Null key");
        if (key.length != status.totalDim) throw new IllegalArgumentException("Dimensions does not match");
        if (key[d] > status.upper[d]) throw new ArrayIndexOutOfBoundsException();
        if (key[d] < status.lower[d]) throw new ArrayIndexOutOfBoundsException();

        if (d == status.totalDim-1) {
        	return find(key[d]);
        } else {
        	sa = (SparseArray) find(key[d]);
        	return sa.get(key, d+1);
        }
    }


    /**
     * Return <code>true</code> if the array contains the index.
     *
     * @param idx Index
     * @return <code>true</code> if value exissts.
     */
    public boolean exists(int idx) {
        return exists(new int[] {idx});
    }

    /**
     * Return <code>true</code> if the array contains the index.
     *
     * @param idx Index
     * @return <code>true</code> if value exissts.
     */
    public boolean exists(int[] idx) {
        // Any exception from get counts as absent, including out-of-bounds indices and a wrong key
        // length. A stored null counts as present.
        try {
            get(idx);
            return true;
        } catch (Exception e){
            return false;
        }
    }


    /**
     * Set a value at index idx.
     *
     * @param idx Index.
     * @param value New value
     * @see de.syberix.spheon.jsoap.util.SparseArray#set(int[],Object,boolean)
     */
    public void set(int idx, Object value) {
    	set(new int[] {idx}, value);
    }

    /**
     * Set a value at position idx.
     *
     * @param idx Index
     * @param value New value
     * @see de.syberix.spheon.jsoap.util.SparseArray#set(int[],Object,boolean)
     */
    public void set(int[] idx, Object value) {
        set(idx, 0, value, true);
    }

    /**
     * Set an object value.
     *
     * @param idx Index
     * @param value Value
     * @param bounds If <code>true</code> the array keeps his static size.
     *   If <code>false</code> the array resizes the borders.
     * @see de.syberix.spheon.jsoap.util.SparseArray#set(int[],Object)
     */
    public void set(int[] idx, Object value, boolean bounds) {
        set(idx, 0, value, bounds);
    }


    /**
     * Set a value at position idx.
     *
     * @param key Index
     * @param d Dimension/Layer
     * @param value Value
     * @param bounds Should the array use its size
     */
    private void set(int[] key, int d, Object value, boolean bounds) {
        // With bounds false, an index outside the range widens status.lower or status.upper in
        // place before insertion.
        SparseArray next = null;

        if (key == null) throw new IllegalArgumentException("Null key");
        if (key.length != status.totalDim) throw new IllegalArgumentException("Dimensions does not match");

        if (key[d] > status.upper[d]) {
            if (bounds)
        	    throw new ArrayIndexOutOfBoundsException();
            else
                status.upper[d] = key[d];
        }
        if (key[d] < status.lower[d])  {
            if (bounds)
                throw new ArrayIndexOutOfBoundsException();
            else
                status.lower[d] = key[d];
        }

        if (d == status.totalDim-1) {
            insert(key, d, value);
        } else {
        	// Vorhanden
            try {
                next = (SparseArray) find(key[d]);
                next.set(key, d+1, value, bounds);
            // Nicht vorhanden.
            } catch (Exception s) {
                // a failure inside an existing layer leaves that layer as it is
                if (next != null) throw s;
                // Erzeuge eine neue dimension
                SparseArray sa = new SparseArray(status);
                insert(key,d, sa);
                // If the deeper set fails, the layer just inserted is removed so no empty layer
                // stays behind. resizeCleanUp relies on this when it drops entries.
                try {
                    sa.set(key, d+1, value, bounds);
                } catch (RuntimeException re) {
                    // Bei einem Fehler wird das letzte Element geloescht.
                    delete(key, d);
                    // Weiter nach oben geben
                    throw re;
                }
            }

        }
    }


    /**
     * Remove the entry. The borders of the array doesn't change.
     *
     * @param idx Index to remove.
     * @see de.syberix.spheon.jsoap.util.SparseArray#remove(int[])
     */
    public void remove(int idx) {
    	remove(new int[] {idx});
    }

    /**
     * Remove an entry. The size the array is invariant.
     *
     * @param idx Index to delete
     */
    public void remove(int[] idx) {
        remove(idx, 0);
    }


    /**
     * Remove the element in the array.
     *
     * @param key Index
     * @param d Current dimension
     */
    private void remove(int[] key, int d) {
    	// Absent indices are ignored, and no bounds check is made here.
    	if (key == null) throw new IllegalArgumentException("Null key");
        if (key.length != status.totalDim) throw new IllegalArgumentException("Dimensions does not match");

        if (d == status.totalDim-1) {
            delete(key, d);
        } else {
            // Vorhanden einen Schritt tiefer entfernen wenn möglich
            try {
                SparseArray sa = (SparseArray) find(key[d]);
                sa.remove(key, d+1);
                // Leere Unterdimension ebenfalls entfernen
                if (sa.isEmpty()) delete(key, d);
            // Nicht vorhanden.
            } catch (Exception s) {}
        }
        return;
    }


    /**
     * Delete all entries from the array.
     */
    public void clear() {
        root = null;
        status.count = 0;
    }


    /**
     * Return the number of dimension of the array.
     *
     * @return Number of dimensions
     */
    public int dimension() {
        return dimension;
    }

    /**
     * Return the number of entries.
     *
     * @return Number of entries
     */
    public int size() {
        return status.count;
    }

    private transient Set entrySet = null;
    public Set entrySet() {
        if (entrySet == null) {
            entrySet = new AbstractSet() {
                public Iterator iterator() {
                    return new SparseArrayIterator();
                }


                public boolean contains(Object o) {
                    if (!(o instanceof IteratorEntry))
                        return false;
                    return exists((int[]) ((IteratorEntry)o).getKey());
                }

                public boolean remove(Object o) {
                    if (!(o instanceof IteratorEntry))
                        return false;
                    SparseArray.this.remove((int[]) ((IteratorEntry)o).getKey());
                    return true;
                }

                public int size() {
                    return status.count;
                }

                public void clear() {
                    SparseArray.this.clear();
                }

            };
        }
        return entrySet;
    }

    private class SparseArrayIterator implements Iterator {

        private IteratorEntry next = null;

        public SparseArrayIterator() {
            // The whole array is copied into a linked list up front, so later changes to the array
            // are not seen by this iterator.
            inorder(root, 0);
        }

        /**
         * Inorder traversierung des BSBs
         * @param san
         * @param d
         */
        private void inorder(SparseArrayNode san, int d) {

        	// Visits right before left and prepends each entry, so the finished list runs in
        	// ascending order of the index vector, compared position by position. Example: entries
        	// [1][2], [0][5], [1][0] come out as [0][5], [1][0], [1][2].
        	if (san == null) return;

        	if (san.right != null)
                inorder(san.right, d);

            if (d == status.totalDim-1)
                next = new IteratorEntry(san.fullKey, san.value, next);
            else
                inorder(((SparseArray)san.value).getRoot(), d+1);


            if (san.left != null)
                inorder(san.left, d);
        }


        public boolean hasNext() {
            if (next != null) return true;
            return false;
        }

        public Object next() {
            IteratorEntry ret = null;
            if (next == null)
                throw new NoSuchElementException();
            ret = next;
            next = next.next();
            return ret;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Inserting an entry in the tree like AVL.
     *
     * @param fullKey Index vector.
     * @param d Current layer
     * @param value The value
     */
    protected void insert(int[] fullKey, int d, Object value) {
        // An empty layer gets its root directly, with no rebalancing and no flag.
        if (isEmpty()) {
            root = new SparseArrayNode(fullKey, d, value, null, null, 0);
            status.countadd(d);
        } else {
            heightChanged = false;
            root = root.insert(fullKey, d, value);
        }
    }

    /**
     * Deletin an entry in the tree.
     *
     * @param fk Index
     * @param d Dimension
     */
    protected void delete(int[] fk, int d) {
        if (!isEmpty()) {
            heightChanged = false;
            root = root.delete(fk, d);
        }
    }

    /**
     * finding an entry from the array.
     *
     * @param key Index
     * @return Object or RuntimeException if not found.
     */
    protected Object find(int key) {
        if (isEmpty()) {
            throw new RuntimeException("Not found.");
        } else {
            return root.find(key);
        }
    }

    /**
     * Return the root node of the tree.
     *
     * @return Root node
     */
    protected SparseArrayNode getRoot() {
        return root;
    }

    /**
     * Return true if the array is empty.
     *
     * @return <code>true</code> if array is empty
     */
    public boolean isEmpty() {
        if (root == null) return true;
        return false;
    }

    /**
     * Return all lower bounds of a multidimensional array.
     *
     * @return Lower bounds of the array.
     */
    public int[] getLower() {
    	return status.lower;
    }

    /**
     * Return all upper bounds of a multidimensional array.
     *
     * @return Upper bounds of the array.
     */
    public int[] getUpper() {
    	return status.upper;
    }

    /**
     * Return the number of indexes.
     *
     * @return Number of dimensions
     */
    public int getDim() {
        return status.totalDim;
    }

    /**
     * Return the max value of a one-dimensional array.
     *
     * @return Largest index in the array.
     */
    public int getDimMax() {
        // Only the keys of the first index position are looked at.
        if (isEmpty()) throw new RuntimeException("Empty!");
        return root.findMax().key;
    }


    /**
     * Return the min value of an one-dimensional array.
     *
     * @return Smallest element in the array.
     */
    public int getDimMin() {
        if (isEmpty()) throw new RuntimeException("Empty!");
        return root.findMin().key;
    }

    /**
     * Create a Java-style multidimensional array for I/O.
     *
     * @param javaType Component type of the Java array
     */
    public Object toArray(Class javaType) {
    	// The Java array covers indices 0 to upper for each position. Lower bounds are ignored,
    	// and a negative upper gives length 0. Example: upper {2, 3} gives a 3 by 4 array.
    	int[] jad = new int[status.upper.length];
    	for (int i=0; i<status.upper.length; i++) {
    		if (status.upper[i] < 0) jad[i] = 0;
    		else jad[i] = status.upper[i]+1;
    	}
    	Object result = Array.newInstance(javaType, jad);
    	fillArray(result, 0, jad, new int[jad.length]);
    	return result;
    }

    /**
     * pos is one index vector reused for the whole walk, and position d is overwritten on each
     * step. Missing entries throw in get and are skipped, so those elements keep the array's
     * default value.
     */
    private void fillArray(Object ary, int d, int[] jad, int[] pos) {
      for (int i=0; i< jad[d]; i++) {
          pos[d]=i;
      	  if (d==jad.length-1) {
      	  	try {
		      Array.set(ary, i, get(pos));
		    } catch (Exception e) {
		      // Einfach nix tun
		    }
      	  } else {
      	  	fillArray(Array.get(ary, i), d+1, jad, pos);
      	  }
      }
    }

    /**
     * Return the values of the array as a string.
     */
    public String toString() {
        if (isEmpty()) return "{-empty-}";
        else return root.toString();
    }


}
