package de.syberix.spheon.jsoap;

import de.syberix.spheon.jsoap.util.OffsetArray;
import de.syberix.spheon.jsoap.util.SparseArray;
import de.syberix.spheon.jsoap.util.Util;

/**
 * This class represents an array inside a SOAP message. It contains several
 * functions to allow direct access to arrays independent from their
 * implementation. 
 */
public class SoapArray
{
	/**
	 * These tags choose the backing store. JAVA_ARRAY and OFFSET_ARRAY both keep their data in
	 * OArray.
	 */
	public static final short NULL_ARRAY = 0;
	public static final short JAVA_ARRAY = 1;
	public static final short OFFSET_ARRAY = 2;
	public static final short SPARSE_ARRAY = 3;

	private short type;
	private Class javaType;
	/**
	 * At most one of SArray and OArray is set. Each setter clears the other one.
	 */
	private SparseArray SArray = null;
	private OffsetArray OArray = null;
	/**
	 * Depth 0 means javaType is the leaf class. Depth 1 or more means nested arrays, with javaType
	 * equal to SoapArray.class.
	 */
	private int depth;
	private Class leafType;

	/**
	 * Constructs an empty array (Not really a useful thing to do :-)
	 */
	public SoapArray()
	{
		type = NULL_ARRAY;
	}

	/**
	 * Constructs an empty 1 dimensional array.
	 * 
	 * @param javaType
	 *            The type of the 'leaf' elements. SoapArray itself is not
	 *            allowed here.
	 * @see de.syberix.spheon.jsoap.util.OffsetArray
	 * @see de.syberix.spheon.jsoap.util.SparseArray
	 */
	public SoapArray(Class javaType)
	{
		if (javaType == null)
			throw new IllegalArgumentException("javaType not set.");
		if (SoapArray.class.equals(javaType))
			throw new IllegalArgumentException(
				"SoapArray not allowed here. Use other constructor.");
		depth = 0;
		this.javaType = javaType;
		leafType = javaType;
		// There is no backing store yet. get, set, getLower and getUpper throw
		// NullPointerException until a setter is called.
		type = NULL_ARRAY;
	}

	/**
	 * Construnts a depth dimensional array of the type leafType.
	 * 
	 * @param depth
	 *            The number (>=1) of arraydimensions this SoapArray should
	 *            have.
	 * @param leafType
	 *            The type if the actual objects.
	 */
	public SoapArray(int depth, Class leafType)
	{
		if (depth < 1)
			throw new IllegalArgumentException("depth<1");

		if (leafType == null)
			throw new IllegalArgumentException("leafType not set.");

		this.depth = depth;
		javaType = SoapArray.class;
		this.leafType = leafType;
		type = NULL_ARRAY;
	}

	/**
	 * Same rules as the one-dimensional constructor, but backed by the given sparse array.
	 */
	public SoapArray(Class javaType, SparseArray sa)
	{
		if (javaType == null)
			throw new IllegalArgumentException("javaType not set.");
		if (SoapArray.class.equals(javaType))
			throw new IllegalArgumentException(
				"SoapArray not allowed here. Use other constructor.");
		depth = 0;
		this.javaType = javaType;
		leafType = javaType;
		setSparseArray(sa);
	}

	/**
	 * Construnts a depth dimensional SparseArray of the type leafType.
	 * 
	 * @param depth
	 *            The number (>=1) of arraydimensions this SoapArray should
	 *            have.
	 * @param leafType
	 *            The type if the actual objects.
	 */
	public SoapArray(int depth, Class leafType, SparseArray sa)
	{
		if (depth < 1)
			throw new IllegalArgumentException("depth<1");

		if (leafType == null)
			throw new IllegalArgumentException("leafType not set.");

		this.depth = depth;
		javaType = SoapArray.class;
		this.leafType = leafType;
		setSparseArray(sa);
	}

	public SoapArray(Class javaType, OffsetArray oa)
	{
		if (javaType == null)
			throw new IllegalArgumentException("javaType not set.");
		if (SoapArray.class.equals(javaType))
			throw new IllegalArgumentException(
				"SoapArray not allowed here. Use other constructor.");
		depth = 0;
		this.javaType = javaType;
		leafType = javaType;
		setOffsetArray(oa);
	}


	/**
	 * Construnts a depth dimensional OffsetArray of the type leafType.
	 * 
	 * @param depth
	 *            The number (>=1) of arraydimensions this SoapArray should
	 *            have.
	 * @param leafType
	 *            The type if the actual objects.
	 */
	public SoapArray(int depth, Class leafType, OffsetArray oa)
	{
		if (depth < 1)
			throw new IllegalArgumentException("depth<1");

		if (leafType == null)
			throw new IllegalArgumentException("leafType not set.");

		this.depth = depth;
		javaType = SoapArray.class;
		this.leafType = leafType;
		setOffsetArray(oa);
	}

	/**
	 * Constructs an 1 dimensional array.
	 * 
	 * @param javaType
	 *            The type (class) of the elements this array should contain.
	 * @param ja
	 *            The java array.
	 */
	public SoapArray(Class javaType, Object[] ja)
	{
		if (javaType == null)
			throw new IllegalArgumentException("javaType not set.");
		// Depth stays 0, so getLeafType returns javaType here too.
		this.javaType = javaType;
		setJavaArray(ja);
	}

	public void setSparseArray(SparseArray sa)
	{
		type = SPARSE_ARRAY;
		SArray = sa;
		OArray = null;
	}

	public SparseArray getSparseArray()
	{
		return SArray;
	}

	public void setOffsetArray(OffsetArray oa)
	{
		type = OFFSET_ARRAY;
		SArray = null;
		OArray = oa;
	}

	public OffsetArray getOffsetArray()
	{
		return OArray;
	}

	public void setJavaArray(Object[] ja)
	{
		type = JAVA_ARRAY;
		SArray = null;
		// The Java array is wrapped with bounds 0 to length-1, e.g. length 3 gives 0..2. A null ja
		// throws NullPointerException.
		OArray = new OffsetArray(0, ja.length - 1);
		OArray.setInternalArray(ja);
	}

	/**
	 * For OFFSET_ARRAY this also returns the internal array, not only for JAVA_ARRAY.
	 */
	public Object[] getJavaArray()
	{
		/* look if the OffsetArray contains an java array */
		return OArray != null ? OArray.getInternalArray() : null;
	}

	public Class getType()
	{
		return javaType;
	}

	public boolean isNull()
	{
		return type == NULL_ARRAY;
	}

	public short getArrayType()
	{
		return type;
	}

	public int getLength()
	{
		switch (type)
		{
			case SPARSE_ARRAY :
				return SArray.size();
			case JAVA_ARRAY :
			case OFFSET_ARRAY :
				return OArray.getInternalArray().length;
		}
		// An array without a backing store reports length 0 instead of throwing.
		return 0;
	}
	
	/**
	 * Returns the object at position idx. 
	 */
	public Object get(int idx)
	{
		// A single index is turned into a one-element index vector.
		return get(new int[] { idx });
	}
	
	/**
	 * Returns the object at position idx. 
	 */
	public Object get(int[] idx)
	{
		switch (type)
		{
			case NULL_ARRAY :
				throw new NullPointerException();
			case SPARSE_ARRAY :
				return SArray.get(idx);
			case JAVA_ARRAY :
			case OFFSET_ARRAY :
				return OArray.get(idx);
		}
		/* this won't really happen ... */
		return null;
	}

	/**
	 * Returns the boolean value at position idx. 
	 */
	public boolean getBoolean(int idx)
	{
		return getBoolean(new int[] { idx });
	}

	/**
	 * Returns the boolean value at position idx. 
	 */
	public boolean getBoolean(int[] idx)
	{
		// Throws ClassCastException if the element has another wrapper type, and
		// NullPointerException if it is null.
		return ((Boolean) get(idx)).booleanValue();
	}

	/**
	 * Returns the byte value at position idx. 
	 */
	public byte getByte(int idx)
	{
		return getByte(new int[] { idx });
	}

	/**
	 * Returns the byte value at position idx. 
	 */
	public byte getByte(int[] idx)
	{
		return ((Byte) get(idx)).byteValue();
	}

	/**
	 * Returns the char value at position idx. 
	 */
	public char getChar(int idx)
	{
		return getChar(new int[] { idx });
	}

	/**
	 * Returns the char value at position idx. 
	 */
	public char getChar(int[] idx)
	{
		return ((Character) get(idx)).charValue();
	}

	/**
	 * Returns the double value at position idx. 
	 */
	public double getDouble(int idx)
	{
		return getDouble(new int[] { idx });
	}

	/**
	 * Returns the double value at position idx. 
	 */
	public double getDouble(int[] idx)
	{
		return ((Double) get(idx)).doubleValue();
	}

	/**
	 * Returns the float value at position idx. 
	 */
	public float getFloat(int idx)
	{
		return getFloat(new int[] { idx });
	}

	/**
	 * Returns the float value at position idx. 
	 */
	public float getFloat(int[] idx)
	{
		return ((Float) get(idx)).floatValue();
	}

	/**
	 * Returns the int value at position idx. 
	 */
	public int getInt(int idx)
	{
		return getInt(new int[] { idx });
	}

	/**
	 * Returns the int value at position idx. 
	 */
	public int getInt(int[] idx)
	{
		return ((Integer) get(idx)).intValue();
	}

	/**
	 * Returns the long value at position idx. 
	 */
	public long getLong(int idx)
	{
		return getLong(new int[] { idx });
	}

	/**
	 * Returns the long value at position idx. 
	 */
	public long getLong(int[] idx)
	{
		return ((Long) get(idx)).longValue();
	}

	/**
	 * Returns the short value at position idx. 
	 */
	public short getShort(int idx)
	{
		return getShort(new int[] { idx });
	}

	/**
	 * Returns the short value at position idx. 
	 */
	public short getShort(int[] idx)
	{
		return ((Short) get(idx)).shortValue();
	}

	/**
	 * Indicates whether an object exists at position idx. 
	 */
	public boolean exists(int idx)
	{
		return exists(new int[] { idx });
	}

	/**
	 * Indicates whether an object exists at position idx. 
	 */
	public boolean exists(int[] idx)
	{
		switch (type)
		{
			case SPARSE_ARRAY :
				return SArray.exists(idx);
			case JAVA_ARRAY :
			case OFFSET_ARRAY :
				return OArray.exists(idx);
		}
		// An array without a backing store reports false instead of throwing.
		return false;
	}

	/**
	 * Sets the object at position idx. 
	 */
	public void set(int idx, Object value)
	{
		set(new int[] { idx }, value);
	}

	/**
	 * Sets the object at position idx. 
	 */
	public void set(int[] idx, Object value)
	{
		// The type check runs before the store check, so a wrong-typed value throws
		// ArrayStoreException even on an empty array. Null values always pass it.
		if (value != null
			&& !Util.wrapper(javaType).isInstance(value))
			throw new ArrayStoreException("Wrong type.");

		switch (type)
		{
			case NULL_ARRAY :
				throw new NullPointerException();
			case SPARSE_ARRAY :
				SArray.set(idx, value);
				break;
			case JAVA_ARRAY :
			case OFFSET_ARRAY :
				OArray.set(idx, value);
				break;
		}
	}

	/**
	 * Sets the boolean value at position idx. 
	 */
	public void setBoolean(int idx, boolean value)
	{
		setBoolean(new int[] { idx }, value);
	}

	/**
	 * Sets the boolean value at position idx. 
	 */
	public void setBoolean(int[] idx, boolean value)
	{
		set(idx, new Boolean(value));
	}

	/**
	 * Sets the byte value at position idx. 
	 */
	public void setByte(int idx, byte value)
	{
		setByte(new int[] { idx }, value);
	}

	/**
	 * Sets the byte value at position idx. 
	 */
	public void setByte(int[] idx, byte value)
	{
		set(idx, new Byte(value));
	}

	/**
	 * Sets the char value at position idx. 
	 */
	public void setChar(int idx, char value)
	{
		setChar(new int[] { idx }, value);
	}

	/**
	 * Sets the char value at position idx. 
	 */
	public void setChar(int[] idx, char value)
	{
		set(idx, new Character(value));
	}

	/**
	 * Sets the double value at position idx. 
	 */
	public void setDouble(int idx, double value)
	{
		setDouble(new int[] { idx }, value);
	}

	/**
	 * Sets the double value at position idx. 
	 */
	public void setDouble(int[] idx, double value)
	{
		set(idx, new Double(value));
	}

	/**
	 * Sets the float value at position idx. 
	 */
	public void setFloat(int idx, float value)
	{
		setFloat(new int[] { idx }, value);
	}

	/**
	 * Sets the float value at position idx. 
	 */
	public void setFloat(int[] idx, float value)
	{
		set(idx, new Float(value));
	}

	/**
	 * Sets the int value at position idx. 
	 */
	public void setInt(int idx, int value)
	{
		setInt(new int[] { idx }, value);
	}

	/**
	 * Sets the int value at position idx. 
	 */
	public void setInt(int[] idx, int value)
	{
		set(idx, new Integer(value));
	}

	/**
	 * Sets the long value at position idx. 
	 */
	public void setLong(int idx, long value)
	{
		setLong(new int[] { idx }, value);
	}

	/**
	 * Sets the long value at position idx. 
	 */
	public void setLong(int[] idx, long value)
	{
		set(idx, new Long(value));
	}

	/**
	 * Sets the short value at position idx. 
	 */
	public void setShort(int idx, short value)
	{
		setShort(new int[] { idx }, value);
	}

	/**
	 * Sets the short value at position idx. 
	 */
	public void setShort(int[] idx, short value)
	{
		set(idx, new Short(value));
	}

	/**
	 * Returns the lower bound of this Array. 
	 */
	public int[] getLower()
	{
		switch (type)
		{
			case NULL_ARRAY :
				throw new NullPointerException();
			case SPARSE_ARRAY :
				return SArray.getLower();
			case JAVA_ARRAY :
			case OFFSET_ARRAY :
				return OArray.getLower();
		}
		return new int[0];
	}

	/**
	 * Returns the upper bound of this Array. 
	 */
	public int[] getUpper()
	{
		switch (type)
		{
			case NULL_ARRAY :
				throw new NullPointerException();
			case SPARSE_ARRAY :
				return SArray.getUpper();
			case JAVA_ARRAY :
			case OFFSET_ARRAY :
				return OArray.getUpper();
		}
		return new int[0];
	}

	/**
	 * Returns the depth (number) of this array.
	 */
	public int getDepth()
	{
		return depth;
	}

	/**
	 * Returns the class of the leaf objects. 
	 */
	public Class getLeafType()
	{
		// Single-dimension arrays keep their leaf class in javaType.
		return depth == 0 ? javaType : leafType;
	}


	/**
	 * Returns the content of this SoapArray as a normal array. 
	 */
	public Object toArray()
	{
		switch (type)
		{
			case SPARSE_ARRAY :
				return SArray.toArray(javaType);
			case JAVA_ARRAY :
			case OFFSET_ARRAY :
				return OArray.toArray(javaType);
		}
		// Returns null when no backing store is set.
		return null;
	}

	/**
	 * Returns a string representation of this object. 
	 */
	public String toString()
	{
		switch (type)
		{
			case NULL_ARRAY :
				return "empty";
			case SPARSE_ARRAY :
			{
				return "Sparse Array: " + SArray.toString();
			}
			case JAVA_ARRAY :
			{
				return "Java Array: " + OArray.toString();
			}
			case OFFSET_ARRAY :
			{
				return "Offset Array: " + OArray.toString();
			}
		}
		return "empty";
	}
}
