package dravezo.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

/**
<p>A table of keys, each mapped to a list of values.  Unlike a <code>Hashtable</code>,
the same key may occur in several entries, and each entry may hold several values.
Entries are kept in insertion order and are searched linearly.

<p>By default <code>String</code> keys are compared ignoring case and ignoring
leading and trailing whitespace.  Other keys are compared with <code>equals()</code>.
*/
public class Table implements TableOperations, Cloneable
{
  public static final boolean DEBUG = false;
  /** The options that the Table was instantiated with. */
  protected MembershipAttributes _fKeyAtts, _fValueAtts;
  /** The underlying storage for the Table entries; each entry is an Object[]{key, Vector of values}. */
  protected Vector _fTable;

/**
<p>Return if both Strings are equal under the given options.
@param memAtts options under which to compare the strings
@return if both contain the same sequence of characters
*/
  public static boolean StringEquals(MembershipAttributes memAtts, String s1, String s2)
  {
    return (memAtts.trim ? JavaUtilities.StringEquals(memAtts.ignoreCase, s1.trim(), s2.trim())
      : JavaUtilities.StringEquals(memAtts.ignoreCase, s1, s2));
  }

/**
<p>Return if two Objects should be considered equal under the specified options.
Non-String Objects are compared with the first Object's <code>equals()</code>.
<p>A <code>null</code> first Object is never equal to anything.
@param memAtts options under which to compare the strings (only applicable if the
two Objects are both Strings)
@return if both Objects are considered equal
*/
  public static boolean AreObjectsEqual(MembershipAttributes memAtts, Object k1, Object k2)
  {
    if ((k1 instanceof String) && (k2 instanceof String))
    {
      String s1 = (String) k1, s2 = (String) k2;
      return (memAtts.trim ? JavaUtilities.StringEquals(memAtts.ignoreCase, s1.trim(), s2.trim())
        : JavaUtilities.StringEquals(memAtts.ignoreCase, s1, s2));
    }
    else if (null != k1)
    {
      return k1.equals(k2);
    }
    else      // k1 == null
    {
      // A null first object is unequal even to null.
      return false;
    }
  }

/**
 * Retrieve the key from the entry.
 */
  public static Object GetKey(Object entry)
  {
    return ((Object[]) entry)[0];
  }

/**
 * Retrieve the Vector of values from the entry.
 */
public static Vector GetKeyValues(Object entry)
{
  return ((Vector) ((Object[]) entry)[1]);
}


  /* CONSTRUCTION */
/**
Creates a new, empty Table.
@param initialCapacity the initial capacity of the Table.  If this parameter is a null
pointer then the default size is used.
@param capacityIncrement the amount by which the Table capacity is automatically
incremented when it grows.  If initialCapacity was null then this parameter is ignored.
  */
  public Table(final Integer initialCapacity, final Integer capacityIncrement)
  {
    if (null != initialCapacity)
    {
      if (null != capacityIncrement)
      {
        this._fTable = new Vector(initialCapacity.intValue(), capacityIncrement.intValue());
      }
      else
      {
        this._fTable = new Vector(initialCapacity.intValue());
      }
    }
    else
    {
      this._fTable = new Vector();
    }
    this._fKeyAtts = new MembershipAttributes();
    // With these defaults, keys differing only in case or surrounding whitespace are the same key.
    this._fKeyAtts.ignoreCase = true;
    this._fKeyAtts.unique = false;
    this._fKeyAtts.trim = true;
    this._fKeyAtts.sorted = false;
    // The value options start with the same settings as the key options.
    this._fValueAtts = (MembershipAttributes) this._fKeyAtts.clone();
  }

/**
Creates a new Table. The Table is empty and the default size for it is used.
*/
  public Table()
  {
    this(null, null);
  }

/**
Creates a new Table. The Table is empty.
@param initialCapacity the initial capacity of the Table.
*/
  public Table(final int initialCapacity)
  {
    this(new Integer(initialCapacity), null);
  }

/**
Creates a new Table. The Table is empty.
@param initialCapacity the initial capacity of the Table.
@param capacityIncrement the amount by which the Table capacity is automatically incremented when it grows.
*/
  public Table(final int initialCapacity, final int capacityIncrement)
  {
    this(new Integer(initialCapacity), new Integer(capacityIncrement));
  }


/**
Returns a copy of the object.  The implementation depends on the implementation of <code>Vector.clone()</code>.
@return a copy of the Table
*/
  @Override
  public synchronized Object clone()
  {
    Object[] ent;
    try
    {
      /* Clone the attributes and the underlying entry list. */
      Table clonedTable = (Table) super.clone();
      clonedTable._fKeyAtts = (MembershipAttributes) this._fKeyAtts.clone();
      clonedTable._fValueAtts = (MembershipAttributes) this._fValueAtts.clone();
      clonedTable._fTable = (Vector) this._fTable.clone();
      /* Replace each entry array with a shallow copy of it; the value Vectors stay shared. */
      for (int e = this._fTable.size() - 1; (0 <= e); e--)
      {
        ent = (Object[]) this._fTable.elementAt(e);
        Object[] clonedEnt = new Object[ent.length];
        if (0 < ent.length)
          System.arraycopy(ent, 0, clonedEnt, 0, ent.length);
        clonedTable._fTable.removeElementAt(e);
        clonedTable._fTable.insertElementAt(clonedEnt, e);
      }
      return clonedTable;
    }
    catch (CloneNotSupportedException eNoCloning)
    {
      throw new InternalError(eNoCloning.getMessage());
    }
  }


  /* TABLE SEARCHING INTERNAL UTILITIES */
/**
 * Given a key, return the index of an underlying entry whose key matches.
 * @param key the key to search for.
 * @param first index at which the search will start; a negative value means the last entry.
 * @param last index at which the search will stop; a negative value means the last entry.
 * @param delta increment to the next index to check between first and last.
 *        If (first < last) then delta is forced to be positive;
 *        otherwise delta is forced to be negative.
 * @return -1 if the key is not found;
 *         otherwise, the first index reached from first towards last at which the
 *         key matches an entry's key (NOT any of its values).
 */
  public synchronized int indexOfKey(final Object key, int first, int last, int delta)
  {
    // Negative first and last both mean the last entry. With 5 entries, lastIndexOfKey's (-1, 0)
    // becomes a scan from 4 down to 0.
    if (0 > first)
      first = (this._fTable.size() - 1);
    if (0 > last)
      last = (this._fTable.size() - 1);

    // high is capped at the last index, so on an empty table it is -1 and nothing is searched. A
    // start past the end, as indexesOfKey passes after the last entry, gives low > high and -1.
    final int low = Math.min(first,last), high = Math.min(Math.max(first,last), (this._fTable.size() - 1));
    if ((0 <= low) && (low <= high))
    {
      // The direction comes from first and last, not from the sign of delta. Only the magnitude of
      // a delta kept here is used, so a delta of 2 checks every second entry. When first equals
      // last, only that one entry is checked.
      int e = first;
      /* Step in the direction from first towards last */
      if (last > first)
      {
        if (0 >= delta)
        {
          delta = 1;
        }
      }
      else if (0 <= delta)
      {
        delta = -1;
      }
      for (; (low <= e) && (e <= high); e += delta)
      {
        // The search key is the first argument, so a null key never matches. With the default
        // options, " Foo" matches "foo".
        if (AreObjectsEqual(this._fKeyAtts, key, Table.GetKey(this._fTable.elementAt(e))))
        {
          return e;
        }
      }
    }
    return -1;
  }

/**
 * @return the lowest index of an entry whose key matches, or -1 if there is none.
 */
  public int firstIndexOfKey(final Object key)
  {
    return indexOfKey(key, 0, (-1), 0);
  }

/**
 * @return the highest index of an entry whose key matches, or -1 if there is none.
 */
  public int lastIndexOfKey(final Object key)
  {
    return indexOfKey(key, (-1), 0, 0);
  }


/* CORE LIST SEARCHING ACCESS UTILITIES */
/**
 * Retrieve the key of the entry at the given index.
 * @return the key when an entry is present at that index;
 *         null if there is no entry at that index.
 */
  public synchronized Object getKeyAt(int e)
  {
    e = JavaUtilities.VectorValidateIndex(this._fTable, e, false);
    // A negative validated index is treated as no entry, giving null.
    return ((0 <= e) ? Table.GetKey(this._fTable.elementAt(e)) : null);
  }

  /* NON-CORE LIST SEARCHING ACCESS UTILITIES */
/**
 * Retrieve the Vector of values stored in the entry at the given index.
 * The returned Vector is the one stored in this Table.
 * @return the values when an entry is present at that index;
 *         null otherwise.
 */
  public synchronized Vector getAllValuesAt(int e)
  {
    e = JavaUtilities.VectorValidateIndex(this._fTable, e, false);
    return ((0 <= e) ? Table.GetKeyValues(this._fTable.elementAt(e)) : null);
  }
/**
 * Retrieve the value stored in the entry at index e,
 * at a position of v in that list of values.
 * @return the corresponding value when it is present;
 *         null otherwise.
 */
  public synchronized Object getValueAt(int e, int v)
  {
    Vector val = getAllValuesAt(e);
    v = JavaUtilities.VectorValidateIndex(val, v, false);
    return ((0 <= v) ? val.elementAt(v) : null);
  }
/**
 * Retrieve the last value stored in the entry at the given index.
 *
 * @return the last value of that entry when it is present;
 *         null otherwise.
 */
  public synchronized Object getLastValueOfKeyAt(final int e)
  {
    return getValueAt(e, (-1));
  }
/**
 * Replace a given value stored in an entry with another value.
 * If v is the size of the value list, the value is appended instead.
 *
 * @param e position at which an entry is currently stored in the table
 * @param v position in the entry whose value should be replaced; a negative value means the last value
 * @param value object to store at that position
 * @return the replaced object, or null if no object was stored at that position
 */
  public synchronized Object replaceValueAt(final int e, int v, final Object value)
  {
    Vector list = getAllValuesAt(e);
    if (null != list)
    {
      int len = list.size();
      Object storedObj;
      if (0 > v)
      {
        // A negative v means the last value. On an empty list v stays -1, so nothing is inserted
        // and null is returned.
        v = len - 1;
      }
      storedObj = ((0 <= v) && (len > v)) ? list.elementAt(v) : null;
      if (null != storedObj)
      {
        list.removeElementAt(v);
      }
      // A v equal to the old size appends: with 3 values, v 3 adds a fourth and returns null. A
      // larger v changes nothing.
      if ((0 <= v) && (len >= v))
      {
        list.insertElementAt(value, v);
      }
      return storedObj;
    }
    else
    {
      return null;
    }
  }
/**
 * Retrieve the first value stored in the FIRST entry with the given key.
 * @return the corresponding value when the key is present;
 *         null otherwise.
 * @see Table#getLastValue(Object)
 */
  public synchronized Object getFirstValue(final Object key)
  {
    int e = firstIndexOfKey(key);
    // firstElement() throws if the entry's list was emptied through the live Vector from
    // getAllValuesAt. Entries made by this class always start with one value.
    return ((0 > e) ? null : Table.GetKeyValues(this._fTable.elementAt(e)).firstElement());
  }
/**
 * Retrieve the last value stored in the LAST entry with the given key.
 * @return the corresponding value when the key is present;
 *         null otherwise.
 * @see Table#getFirstValue(Object)
 */
  public synchronized Object getLastValue(final Object key)
  {
    int e = lastIndexOfKey(key);
    return ((0 > e) ? null : Table.GetKeyValues(this._fTable.elementAt(e)).lastElement());
  }

/* CORE TABLE MODIFYING (INSERTION/DELETION) UTILITIES */
/**
Inserts a new entry holding the key and the single value at the given index.
@param key the key object to insert.
@param value the value object to insert.
@param e the index at which the entry should be inserted.
@return the index passed to the insertion (validated); nothing is inserted if it is out of range.
@exception NullPointerException If the given key or value is a null pointer.
  */
  public synchronized int insertKeyAndValueAt(final Object key, final Object value, int e)
  {
    if ((null != key) && (null != value))
    {
      int len = this._fTable.size();
      // An index equal to the size is kept as it is, so the append position is accepted. Any other
      // index goes through validation, which may make it negative.
      if (len != e)
      {
        e = JavaUtilities.VectorValidateIndex(this._fTable, e, false);
      }
      // On an empty table any index becomes 0, so the first entry is always added.
      if (0 >= len)
      {
        e = len;
      }
      // An index that failed validation inserts nothing and is returned negative.
      if ((0 <= e) && (e <= len))
      {
        // Every entry is Object[]{key, values}. GetKey and GetKeyValues depend on this layout.
        Vector list = new Vector(1);
        list.addElement(value);
        this._fTable.insertElementAt(new Object[]{key, list}, e);
      }
      return e;
    }
    else
    {
      throw new NullPointerException(key + "," + value);
    }
  }

/**
<p>Adds a new entry with the key and value to the end of the Table.
@exception NullPointerException If the given key or value is a null pointer.
@see Table#insertKeyAndValueAt(Object,Object,int)
  */
  public synchronized int addKeyAndValue(final Object key, final Object value)
  {
    return insertKeyAndValueAt(key, value, size());
  }

/**
<p>Append the given value onto the end of the values of the entry at the given index.
@param e index of the entry
@param value value to add to the entry
@return the validated index of the entry
@exception NullPointerException If the entry exists and the given value is a null pointer.
  */
  public synchronized int addValueToKeyAt(int e, final Object value)
  {
    e = JavaUtilities.VectorValidateIndex(this._fTable, e, true);
    if (0 <= e)
    {
      // A null value is rejected only when e names an existing entry. Otherwise the negative index
      // is returned without an exception.
      if (null == value)
      {
        throw new NullPointerException(e + "," + value);
      }
      Table.GetKeyValues(this._fTable.elementAt(e)).addElement(value);
    }
    return e;
  }

/**
<p>Append the given value onto the end of the last entry with the given key,
or add a new entry if the key is not present.
@param key key to add a value to.
@param value value to add to the key entry.
@exception NullPointerException If the given key or value is a null pointer.
  */
  public synchronized int addValueToKey(final Object key, final Object value)
  {
    if ((null != key) && (null != value))
    {
      // The value goes to the last matching entry, so get(), which reads the last value of the
      // last entry, returns it.
      int e = lastIndexOfKey(key);
      return ((0 > e) ? addKeyAndValue(key, value) : addValueToKeyAt(e, value));
    }
    else
    {
      throw new NullPointerException(key + "," + value);
    }
  }

/**
Remove the entry at the given index from the Table and return the vector of all its values.
@param e the index of the entry
@return null if there is no entry at that index;
<br> otherwise, a vector of the values previously stored in that entry.
@see Table#put(Object,Object)
  */
  public synchronized Vector removeKeyAt(int e)
  {
    e = JavaUtilities.VectorValidateIndex(this._fTable, e, true);
    Vector values = null;
    if (0 <= e)
    {
      // The returned Vector is the entry's own list, which the table no longer references.
      values = Table.GetKeyValues(this._fTable.elementAt(e));
      this._fTable.removeElementAt(e);
    }
    return values;
  }


/* LARGER TABLE SEARCHING ACCESS UTILITIES */
/**
Returns a Vector containing the indexes of all entries whose key matches the given key.
@param key the key object to search for
@return <code>null</code> if the key is not found;
<br> otherwise, a vector of the matching entry indexes in ascending order.
  */
  public synchronized Vector indexesOfKey(final Object key)
  {
    int next = (-1);
    Vector retVec = null;
    // Starting at next + 1 skips the match just found. After the last entry the start passes the
    // final index, and -1 ends the loop.
    while (0 <= (next = indexOfKey(key, (next + 1), (-1), 0)))
    {
      if (null == retVec)
      {
        retVec = new Vector();
      }
      retVec.addElement(new Integer(next));
    }
    return retVec;
  }

/**
<p>Return a Vector of ALL values of all entries matching the given key.
@param key the key object to search for
@return <code>null</code> if the key is not found in the Table;
<br> otherwise, a vector of all stored values for that key in entry order.
*/
  public synchronized Vector getAllValues(final Object key)
  {
    int next = (-1);
    Vector retVal = null;
    while (0 <= (next = indexOfKey(key, (next + 1), (-1), 0)))
    {
      if (null == retVal)
      {
        retVal = new Vector();
      }
      retVal = JavaUtilities.VectorAppend(retVal, getAllValuesAt(next));
    }
    return retVal;
  }

  /*** List/print all keys and values. */
/**
@param out PrintStream to print to
*/
  public void list(final PrintStream out)
  {
    Object key;
    Vector values;
    int k, v, sz;
    /* Walks the entries through getKeyAt(<i>i</i>) until it returns null. */
    for (k = 0; (null != (key = getKeyAt(k))); k++)
    {
      // Keys are never null because insertion rejects them, so null from getKeyAt marks the end.
      // firstElement() requires each entry to hold at least one value.
      values = getAllValuesAt(k);
      out.println(key + "=" + values.firstElement());
      sz = values.size(); for (v = 1; v < sz; v++) out.println(" " + values.elementAt(v));
    }
  }

/**
@param out PrintWriter to print to
*/
  public void list(final PrintWriter out)
  {
    Object key;
    Vector values;
    int k, v, sz;
    /* Walks the entries through getKeyAt(<i>i</i>) until it returns null. */
    for (k = 0; (null != (key = getKeyAt(k))); k++)
    {
      // Same walk as the PrintStream version; each entry needs at least one value.
      values = getAllValuesAt(k);
      out.println(key + "=" + values.firstElement());
      sz = values.size(); for (v = 1; v < sz; v++) out.println(" " + values.elementAt(v));
    }
  }

  /**
 * Deletes all entries with the given key (and all of their values) from the Table.
 * @param key key that needs to be removed
 * @return the last value of the last removed entry, or null if nothing was removed
 */
  public synchronized Object remove(final Object key)
  {
    /* Remove all keys that match the given key */
    int next = 0;
    Vector values = null;
    // next is not advanced: removing an entry shifts the later ones left, so the search resumes at
    // the same index.
    while (0 <= (next = indexOfKey(key, next, (-1), 0)))
    {
      values = removeKeyAt(next);
    }
    // lastElement() throws on an empty Vector, so the size is checked first.
    return ((0 < JavaUtilities.VectorSize(values)) ? values.lastElement() : null);
  }

  /**
 * Returns the value to which the specified key is mapped in this Table
 * (based on a <i>linear</i> search through the table),
 * or null if the Table contains no mapping for this key.<br>
 * NOTE: The last value of the <b>last</b> matching entry is returned!
 * @param key the key whose value is wanted
 * @return the Object if key is found in the Table; null otherwise
 * @see Table#put(Object,Object)
 * @see Table#getAllValues(Object)
  */
  public synchronized Object get(final Object key)
  {
    return (getLastValue(key));
  }

/**
<p>If this Table contains the key, replace the last value of the last matching entry by the new value;
otherwise add a new entry with the key and value to the end of the Table.
@return null if a new entry was added;
<br> otherwise the replaced value
@exception NullPointerException If the given key or value is a null pointer.
@see Table#indexesOfKey(Object)
*/
  public synchronized Object put(final Object key, final Object value)
  {
    if ((null != key) && (null != value))
    {
      int e = lastIndexOfKey(key);
      if (0 > e)
      {
        addKeyAndValue(key, value);
        return null;
      }
      else
      {
        // Only the last value of the last matching entry is replaced. Earlier entries with an
        // equal key keep their values.
        return replaceValueAt(e, (-1), value);
      }
    }
    else
    {
      throw new NullPointerException(key + "," + value);
    }
  }

  /**
 * Remove all entries from the Table.
 */
  public synchronized void clear()
  {
    this._fTable.removeAllElements();
  }

/**
Returns the number of entries in this Table.
@return the number of entries in this Table.
*/
  public synchronized int size()
  {
    return this._fTable.size();
  }
}
