package de.syberix.spheon.jsoap.util;

/**
 * Hash table keyed by object identity: lookups compare keys with ==, so two distinct but equal
 * keys are stored as separate entries. The bucket still comes from hashCode, so a key whose hash
 * code changes after insertion can no longer be found. Null keys are never stored.
 */
public class ObjectMap {
    private transient ObjectMapEntry table []; 
    private transient int count; 
    private int idCount; 
    private float loadFactor; 
    private int threshold;
    
    private class ObjectMapEntry{
        public Object key; 
        public Object value; 
        public ObjectMapEntry next;
        public String id;

        public ObjectMapEntry (Object key, Object value, ObjectMapEntry next) {  
            this.key = key; 
            this.value = value; 
            this.next = next;
            int i = idCount++;
            // The id joins a running entry number with the key's hash code in hex. For example,
            // the third entry created (number 2) for a key with hash code 255 gets "2ff". Only the
            // constructor resets the counter, not clear, so later entries keep counting up.
            id = i + "" + Integer.toHexString(key.hashCode());
        } 
        
        public String toString () {
            return( key.toString() + "=" + value);
        }
    } 
    
    /** 
    * Creates an empty hashtable with the given capacity and load factor. 
    * @param initialCapacity initial buffer size
    * @param loadFactor if currentSize >= (loadFactor*bufferSize) an array enlargement is done.
    */
    public ObjectMap (int initialCapacity, float loadFactor) { 
        if (initialCapacity < 0) { 
          throw new IllegalArgumentException("Illegal Initial Capacity: "+ 
                                                      initialCapacity); 
        } 
        if (loadFactor <= 0.0 || Float.isNaN(loadFactor)) { 
          throw new IllegalArgumentException("Illegal Load factor: "+ 
                                                      loadFactor); 
        } 
        // A zero length would make the modulo in every lookup divide by zero.
        if (initialCapacity == 0) { 
          initialCapacity = 1; 
        } 
        table = new ObjectMapEntry[initialCapacity]; 
        this.loadFactor = loadFactor; 
        // The threshold is truncated: the default 101 * 0.75 = 75.75 gives 75. With capacity 1 the
        // threshold is 0, so the first put already grows the table to 3.
        threshold = (int)(initialCapacity * loadFactor);
        count = 0; 
        idCount = 0;
    } 
    
    /** 
    * Creates an empty hashtable with the given capacity and default load factor (0.75).
    * @param initialCapacity initial buffer size
    */
    public ObjectMap (int initialCapacity) { 
        this(initialCapacity, 0.75F); 
    } 
            
    /** 
    * Create an empty hashtable with a capacity of 101 and a load factor of 0.75. 
    */ 
    public ObjectMap() { 
        this(101, 0.75F); 
    } 
    
    /** 
    * Returns the associated Object with the given key or <tt>null</tt> 
    * if the hashtable contains no mapping for this key.
    * @param key
    */ 
    public Object get (Object key) { 
        // Null is returned both for a missing key and for a key mapped to a null value.
        if (key == null) return (null);
 
        // Masking the sign bit keeps the index non-negative for negative hash codes, where a plain
        // modulo would give a negative index.
        int index = (key.hashCode() & 0x7FFFFFFF) % table.length; 
        for (ObjectMapEntry ome = table[index] ; ome != null ; ome = ome.next) { 
          if (ome.key == key) { 
                return (ome.value); 
          } 
        } 
        return (null); 
    }
    
            /** 
            * Returns the id of an object (generated internally)
            * @param key
            */ 
            public String getId(Object key) { 
                if (key == null) return (null);

        int index = (key.hashCode() & 0x7FFFFFFF) % table.length; 
        for (ObjectMapEntry ome = table[index] ; ome != null ; ome = ome.next) { 
          if (ome.key == key) { 
                return (ome.id); 
          } 
        } 
        return (null); 
    }
    
    /** 
    * Returns an <b>array</b> with all keys of the hashtable.
    * If the table has no keys, an empty array is returned.
    */ 
    public Object[] getKeys () { 
        // The array is sized from count, which must equal the number of chained entries or the
        // copy overruns or leaves trailing nulls.
        Object keys[] = new Object[count];
        int c = 0;
        for (int i = 0 ; i < table.length ; i++) { 
          for (ObjectMapEntry ome = table[i] ; ome != null ; ome = ome.next) { 
                keys[c++] = ome.key;
          } 
        }
        return keys;
    } 

    /** 
    * Tests if the specified object is a key in this hashtable. 
    * @param key possible key 
    * @see              java.util.Hashtable#containsValue(Object) 
    * @see java.util.Hashtable#contains(Object) 
    */ 
    public boolean containsKey (Object key) { 
		
		if (key == null) return false;
        int index = (key.hashCode() & 0x7FFFFFFF) % table.length; 
        for (ObjectMapEntry ome = table[index] ; ome != null ; ome = ome.next) { 
          if (ome.key== key) { 
                return true; 
          } 
        } 
        return false; 
    } 
    

    /** 
    * Maps the specified <code>key</code> to the specified 
    * <code>value</code>. 
    * @param key    the hashtable key 
    * @param value the value 
    * @return                the previous value of the specified key if it was 
    *                        present, or null if it was not present
    * @see java.util.Hashtable#get(Object) 
    */ 
    public Object put (Object key, Object value) { 
          // Makes sure the key is not already in the hashtable. 
  
        if (key == null) return null;
                
         int index = (key.hashCode() & 0x7FFFFFFF) % table.length; 
         for (ObjectMapEntry ome = table[index] ; ome != null ; ome = ome.next) { 
                if (ome.key == key) { 
                    Object old = ome.value; 
                    ome.value = value; 
                    return (old); 
                } 
         } 
         // Growth is checked only when a new key is added, and before it is inserted, so count may
         // reach threshold and the table grows on the next new key.
         if (count >= threshold) { 
           // rehash the table if the threshold is exceeded 
                rehash();

           // The bucket must be recomputed because the table length changed.
           index = (key.hashCode() & 0x7FFFFFFF) % table.length; 
         } 
          
         // Add the Object to the hashtable. 
         ObjectMapEntry newOme = new ObjectMapEntry(key, value, table[index]); 
         // New entries go to the head of the chain.
         table[index] = newOme; 
          
         count++; 
         return null;
    } 
            
    /** 
    * Rehashes the content of the table into a bigger table.
    */ 
    private void rehash() { 
          // Length 2n + 1 keeps the table odd: 101 becomes 203, with threshold 152.
          ObjectMapEntry newTable[] = new ObjectMapEntry[table.length * 2 + 1]; 
          ObjectMapEntry next;
            for (int i = 0 ; i < table.length ; i++) { 
                for (ObjectMapEntry ome = table[i] ; ome != null ; ome = next) { 
                    int index = (ome.key.hashCode() & 0x7FFFFFFF) % newTable.length; 
                    next = ome.next;
                    // Entries are relinked, not recreated, so their ids survive a rehash. The
                    // order within a chain is reversed.
                    ome.next = newTable[index]; 
                    newTable[index] = ome; 
                }// for 
          } // for      
          table = newTable;
          threshold = (int)(table.length * loadFactor);
    } 
        
    /** Removes the key (and its corresponding value) from this 
      * hashtable. 
      *
      * @param   key   the key to be removed
      * @return  the value to which the key had been mapped in this hashtable,
      *                    or null if the key did not have a mapping.
      */ 
    public Object remove (Object key) { 
        if (key == null) return null;
        
        int index = (key.hashCode() & 0x7FFFFFFF) % table.length;
        ObjectMapEntry ome = table[index]; 
        ObjectMapEntry prev = null;

        for (;ome != null ; ome=ome.next){ 
          
            if (ome.key == key) { 
             Object old = ome.value; 
              
             // prev is null only when the match is the chain head, which then has to be replaced
             // in the table slot itself.
             if (prev == null){ 
                 table[index] = ome.next; 

             } else{ 
                prev.next = ome.next; 
             }
            
             count--; 
             ome = null;

             return (old); 
          } 
          prev = ome; 
        } 
        return null; 
    } 
    
	/** 
    * Clears this hashtable so that it contains no keys. 
    */ 
        public void clear () { 
            // The table keeps its current length and is not shrunk back.
            for (int i = 0 ; i < table.length ; i++) { 
                  table[i]= null; 
            } 
          count = 0;
    } 

    /**
    * Returns number of elements in the hashtable
    */
    public int size() {
        return count;
    }
    
    /**
    * Tests if this hashtable maps no keys to values.
    */ 
    public boolean isEmpty () { 
          if (count==0){
            return true;
          }
          return false; 
    } 
    
    /**
    * Returns the internal hashtable capacity
    */
    int capacity() {
        return table.length;
    }
    
    /**
    * Returns the internal load factor
    */
    float loadFactor() {
        return loadFactor;
    }

    /** Returns a string representation of this <tt>ObjectMap</tt> object 
     *  in the form of a set of entries, enclosed in braces and separated 
     *  by the ASCII characters "<tt>, &#32;</tt>" (comma and space). Each 
     *  entry is rendered as the key, an equals sign <tt>=</tt>, and the 
     *  associated value. An overridden version of the 
     *  <code>toString</code> method of <code>Object</code>. 
     * 
     * @return  a string representation of this <tt>ObjectMap</tt> object.
     */ 
    
    public String toString() { 
        StringBuffer result = new StringBuffer();
            
        for (int i = 0 ; i < table.length ; i++) { 
            for (ObjectMapEntry ome = table[i] ; ome != null ; ome = ome.next) { 
                  result.append(", " + ome.toString()); 
            } 
        }
        if (result.length()<2){
            result = new StringBuffer("{}");

        }else{
            // substring(2) drops the ", " before the first entry.
            result = new StringBuffer("{" + result.toString().substring(2) + "}");
        }
        return result.toString(); 
    } 
}
