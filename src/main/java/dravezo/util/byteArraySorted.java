package dravezo.util;

import java.util.Vector;

/**
<p>An extender for a byteArray which keeps its bytes sorted in ascending order.
<p>
*/
public class byteArraySorted extends byteArray
{
public static final boolean DEBUG = false;
/** Construct an empty sorted byteArray, optionally disallowing repeated bytes. */
  public byteArraySorted(final boolean noRepeats)
  {
    super(noRepeats);
  }

  public byteArraySorted()
  {
    this(false);
  }
/**
 * Construct a sorted byteArray from the given subarray with optional removal of duplicates.
 * @param ba array to be copied to form basis of this object.
 * @param start start of the subarray in ba
 * @param length number of bytes to copy
 */
  public byteArraySorted(final byte[] ba, final int start, int length, final boolean noRepeats)
  {
    super(ba, start, length, noRepeats);
    // Only two or more bytes need sorting.
    if (1 < this._fLength)
    {
      CheckSortInPlace(false, this._fByteArray, 0, this._fLength);
    }
  }

/**
 * Construct a sorted byteArray from the whole given array.
 * @param ba array to be copied to form basis of this object.
 * @see byteArraySorted#byteArraySorted(byte[],int,int,boolean)
 */
  public byteArraySorted(final byte[] ba, final boolean noRepeats)
  {
    this(ba, 0, Length(ba), noRepeats);
  }

/**
 * Binary search for b in this sorted byteArray.
 *
 * @return an index at which a byte equal to b is found;
 *         otherwise, a negative "not found" code built by NotFoundAt() from the position
 *         at which b would be inserted.
 */
  @Override
  public synchronized int indexOf(final byte b)
  {
    return CheckIndexOfInSorted(false, b, this._fByteArray, 0, this._fLength);
  }

/**
 * Return the smallest index at which b occurs in this sorted byteArray.
 * @return smallest index of b, or a negative "not found" code (see indexOf())
 */
  @Override
  public synchronized int indexOfFirst(final byte b)
  {
    return CheckIndexOfFirstInSorted(false, b, this._fByteArray, 0, this._fLength);
  }

/**
 * Append the given bytes and then re-sort the array.
 * @param ba byte array to be copied from
 * @param start index into ba to copy from
 * @param ln number of bytes in the ba array to be copied
 * @return the new length of this array
 */
  @Override
  public synchronized int add(final byte[] ba, final int start, final int ln)
  {
    final int origEnd = this._fLength;
    super.add(ba, start, ln);
    /* Only the bytes appended after origEnd need to be moved into place. */
    if (!(this._fNoRepeats))
    {
      // origEnd marks the prefix already sorted: with 4 bytes and 3 added, only indices 4..6 are
      // placed.
      CheckSortInPlace(false, this._fByteArray, 0, this._fLength, origEnd);
    }
    return this._fLength;
  }
/**
 * Return the highest index at which b occurs in this sorted byteArray.
 * @return highest index of b, or a negative "not found" code (see indexOf())
 */
  @Override
  public synchronized int indexOfLast(final byte b)
  {
    return CheckIndexOfLastInSorted(false, b, this._fByteArray, 0, this._fLength);
  }

/**
 * Insert a single byte in sorted order within this array, after any equal bytes.
 * If repeats are not allowed and b is already present, nothing is inserted.
 * The loc argument is ignored.
 * @return WouldBeAt() of the last index of b found before the insertion
 */
  @Override
  public synchronized int insert(final byte b, final int loc)
  {
    // The last index is used so the new byte goes after equal ones. loc is never used.
    int pos = this.indexOfLast(b);
    /* Insert unless the byte is already present and repeats are not allowed. */
    if ((0 > pos) || (!(this._fNoRepeats)))
    {
      // The byte is appended, then one insertion pass places it, since everything before it is
      // sorted.
      ++(this._fLength);
      this.ensureCapacity(this._fLength);
      this._fByteArray[this._fLength - 1] = b;
      if (1 < this._fLength)
      {
        CheckSortInPlace(false, this._fByteArray, 0, this._fLength, this._fLength - 1);
      }
    }
    return WouldBeAt(pos);
  }

/**
Removes all occurrences of the byte b from this array, shifting any subsequent bytes to the left.
@return the former first index of b; a negative "not found" code if the element was not found.
*/
  public synchronized int remove(final byte b)
  {
    int pos = this.indexOfFirst(b);
    if (0 <= pos)
    {
      int end;
      // In sorted order equal bytes are contiguous, so end stops one past the run. For {1,2,2,2,5}
      // and b 2: pos 1, end 4, result {1,5} with length 2.
      for (end = (pos + 1); (end < this._fLength) && (b == this._fByteArray[end]); end++);
      if (end < this._fLength)
      {
        // When the run reaches the end, no copy is needed; shortening the length drops it.
        System.arraycopy(this._fByteArray, end, this._fByteArray, pos, (this._fLength - end));
      }
      this._fLength -= (end - pos);
    }
    return pos;
  }

/**
Return the length of the leading part of the given subarray whose bytes are all NOT present in this array.
*/
  public synchronized int lengthWithout(final byte[] ba, final int start, final int ln)
  {
    return CheckLengthWithoutInSorted(false, ba, start, ln, this._fByteArray, 0, this._fLength);
  }

/**
Return the length of the leading part of the given subarray whose bytes are all present in this array.
*/
  public synchronized int lengthWithOnly(final byte[] ba, final int start, final int ln)
  {
    return CheckLengthWithOnlyInSorted(false, ba, start, ln, this._fByteArray, 0, this._fLength);
  }

/**
Reduce the length of this array to the new length; a length that is not smaller is ignored.
*/
  @Override
  public synchronized int setLength(final int length)
  {
    // Only shrinking is passed on. Any other length, including a negative one, changes nothing and
    // returns the current length.
    return (((0 <= length) && (length < this._fLength)) ? super.setLength(length) : super.length());
  }

/* STATIC CHECKED FUNCTIONS */
/**
 * Binary search for b in the sorted subarray of ba.
 * @return an index of b, or a negative "not found" code from NotFoundAt()
 */
  public static int CheckIndexOfInSorted(final boolean check, final byte b, final byte[] ba, final int start, final int ln)
  {
    if (CheckValidSubarray(check, true, ba, start, ln))
    {
      if (0 < ln)
      {
        int first = start;
        int last = start + ln - 1;
        int i;
        int d;
        for (;;)
        {
          // Any equal index may be returned, not necessarily the first or last; the First and Last
          // variants walk from it.
          i = ((first + last) >> 1);
          // Bytes are subtracted as ints, so there is no overflow, and the order is signed: 0x80
          // (-128) sorts before 0.
          d = (b - ba[i]);
          if (0 < d)
          {
            first = i + 1;
          }
          else if (0 <= d)
          {
            return i;
          }
          else
          {
            last = i - 1;
          }
          if (first > last)
            break;
        }
        // The insertion point is i + 1 if b is above the last probed byte, otherwise i. For
        // {1,3,5} and b 4, 3 then 5 are probed and the result is built from 2.
        return NotFoundAt((0 < d) ?  (i + 1) : i);
      }
    }
    // An empty subarray gives insertion position 0.
    return NotFoundAt(0);
   }
/**
 * Insertion sort of a subarray of ba, moving the elements of a parallel
 * Object[] or Vector (if obj is one of those) along with the bytes.
 * @param alreadySorted number of elements at the start of the subarray that are already sorted
 */
  public static byte[] CheckSortInPlaceAssoc(final boolean check, final byte[] ba, final int start, final int ln, final Object secondaryArray, int alreadySorted)
  {
    // A secondaryArray that is neither Object[] nor Vector, or is null, leaves only the bytes
    // sorted.
    Object[] objArray = (secondaryArray instanceof Object[]) ? (Object[]) secondaryArray : null;
    Vector v = (secondaryArray instanceof Vector) ? (Vector) secondaryArray : null;
    byte b;
    int i;
    int found;
    Object o;
    if (CheckValidSubarray(check, true, ba, start, ln))
    {
      if ((0 > alreadySorted) || (ln < alreadySorted))
      {
        throw new IllegalArgumentException("invalid alreadySorted: found " + alreadySorted + " valid byte[" + Length(ba) + "] range " + start + ".." + ln);
      }
      // The parallel array or Vector must cover start + ln, or the moves would fall outside it.
      if ((null != objArray) && (objArray.length < (start + ln)))
      {
        throw new IllegalArgumentException("invalid Object[" + objArray.length + "] subarray: found " + start + ".." + ln);
      }
      if ((null != v) && (v.size() < (start + ln)))
      {
        throw new IllegalArgumentException("invalid Vector[" + v.size() + "] sublist: found " + start + ".." + ln);
      }
      if (1 > alreadySorted)
      {
        /* Can assume that a 1 element array is ordered */
        alreadySorted = 1;
      }
      o = null;
      /* Position each of the values b one at a time */
      for (i = start + alreadySorted; i < (start + ln); i++)
      {
        b = ba[i];
        if (null != objArray)
        {
          o = objArray[i];
        }
        else if (null != v)
        {
          o = v.elementAt(i);
        }
        /* Insert after the last equal byte in the sorted part. */
        found = CheckIndexOfLastInSorted(false, b, ba, start, i - start);
        // This stable placement keeps parallel objects of equal bytes in their original relative
        // order.
        if (0 > found)
        {
          found = WouldBeAt(found);
        }
        else
        {
          found++;
        }
        if (found != i)
        {
          /* Shift bytes and Object[]'s manually */
          System.arraycopy(ba, found, ba, (found + 1), (i - found));
          ba[found] = b;
          if (null != objArray)
          {
            System.arraycopy(objArray, found, objArray, (found + 1), (i - found));
            objArray[found] = o;
          }
          else if (null != v)
          {
            // The Vector element is moved by removing it at i and reinserting it at found,
            // matching the byte shift.
            v.removeElementAt(i); v.insertElementAt(o, found);
          }
        }
      }
      return ba;
    }
    return null;
  }
/**
 * Insertion sort of a subarray of ba together with a parallel Object[].
 * @see byteArraySorted#CheckSortInPlaceAssoc(boolean,byte[],int,int,Object,int)
 */
  public static byte[] CheckSortInPlaceAssoc(final boolean check, final byte[] ba, final int start, final int ln, final Object[] objArray)
  {
    return byteArraySorted.CheckSortInPlaceAssoc(check, ba, start, ln, objArray, 1);
  }

/**
 * Insertion sort in place of the given array segment.
 * @param check if to verify arguments
 * @param ba array whose subarray should be sorted in ascending order
 * @param start start position within ba of the sublist to sort
 * @param ln number of elements within ba to sort
 * @param alreadySorted hint that at least this many elements at the start of the sublist are already in ascending order
 */
  public static byte[] CheckSortInPlace(final boolean check, final byte[] ba, final int start, final int ln, int alreadySorted)
  {
    int i;
    byte b;
    int found;
    if (CheckValidSubarray(check, true, ba, start, ln))
    {
      // alreadySorted must lie in 0..ln; 0 and 1 behave the same.
      if ((0 > alreadySorted) || (ln < alreadySorted))
      {
        throw new IllegalArgumentException("invalid alreadySorted: found " + alreadySorted + " valid range " + start + ".." + ln);
      }
      if (1 > alreadySorted)
      {
        /* Can assume that a 1 element array is ordered */
        alreadySorted = 1;
      }
      /* Position each of the values b one at a time */
      for (i = start + alreadySorted; i < (start + ln); i++)
      {
        b = ba[i];
        /* Insert after the last equal byte in the sorted part. */
        found = CheckIndexOfLastInSorted(false, b, ba, start, i - start);
        // Placing b after the last equal byte keeps equal bytes in their prior order. For
        // {1,3,5,2} with 3 already sorted, 2 goes to index 1, giving {1,2,3,5}.
        if (0 > found)
        {
          found = WouldBeAt(found);
        }
        else
        {
          found++;
        }
        if (found != i)
        {
          System.arraycopy(ba, found, ba, (found + 1), (i - found));
          ba[found] = b;
        }
      }
      return ba;
    }
    return null;
  }
/**
 * Insertion sort in place of the given array segment.
 *
 * @param ba array whose subarray should be sorted in ascending order
 * @param start start position within ba of the sublist to sort
 * @param ln number of elements within ba to sort
 * @return see CheckSortInPlace(boolean,byte[],int,int,int).
 * @see byteArraySorted#CheckSortInPlace(boolean,byte[],int,int,int)
 */
  public static byte[] CheckSortInPlace(final boolean check, final byte[] ba, final int start, final int ln)
  {
return byteArraySorted.CheckSortInPlace(check, ba, start, ln, 1);
  }

/**
 * Return index of first element in sorted array ba starting from start upto ln with value b.
 */
  public static int CheckIndexOfFirstInSorted(final boolean check, final byte b, final byte[] ba, final int start, final int ln)
  {
    int i;
    i = CheckIndexOfInSorted(check, b, ba, start, ln);
    // A negative not-found code fails start < i when start is 0 or more, so it is returned
    // unchanged.
    while ((start < i) && (b == ba[i - 1]))
    {
      i--;
    }
    return i;
  }

/**
 * Return index of last element in sorted array ba starting from start upto ln with value b.
 */
  public static int CheckIndexOfLastInSorted(final boolean check, final byte b, final byte[] ba, final int start, final int ln)
  {
    int i;
    if (0 <= (i = CheckIndexOfInSorted(check, b, ba, start, ln)))
    {
      // The walk stays inside start + ln.
      while (((start + ln) > (i + 1)) && (b == ba[i + 1]))
      {
        i++;
      }
    }
    return i;
  }

/**
 * Return the length of the leading part of the subarray of ba whose bytes are all absent from the sorted subarray of sba.
 */
  public static int CheckLengthWithoutInSorted(final boolean check, final byte[] ba, final int start, final int ln, final byte[] sba, final int sstart, final int slen)
  {
    int lth;
    if (CheckValidSubarray(check, true, ba, start, ln) && CheckValidSubarray(check, true, sba, sstart, slen))
    {
      // Each byte is binary-searched; the count stops at the first byte present. If either
      // subarray is invalid, -1 is returned.
      for (lth = 0; ((lth < ln) && (0 > CheckIndexOfInSorted(false, ba[start + lth], sba, sstart, slen))); lth++);
      return lth;
    }
    return -1;
  }

/**
 * Return the length of the leading part of the subarray of ba whose bytes are all present in the sorted subarray of sba.
 */
  public static int CheckLengthWithOnlyInSorted(final boolean check, final byte[] ba, final int start, final int ln, final byte[] sba, final int sstart, final int slen)
  {
    int lth;
    if (CheckValidSubarray(check, true, ba, start, ln) && CheckValidSubarray(check, true, sba, sstart, slen))
    {
      // Same as CheckLengthWithoutInSorted, but the count stops at the first byte absent.
      for (lth = 0; ((lth < ln) && (0 <= CheckIndexOfInSorted(false, ba[start + lth], sba, sstart, slen))); lth++);
      return lth;
    }
    return -1;
  }

}
