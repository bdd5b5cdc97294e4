package dravezo.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
<p>A growable array of bytes, optionally refusing repeated bytes, with attached
<code>byteExtended</code> properties (how a tokenizer treats it as a delimiter).
<p>Bytes and chars map one to one (ISO-8859-1), so any byte survives toString().
*/
public class byteArray implements Cloneable
{
  protected byte[] _fByteArray;
  protected int _fLength;
  protected boolean _fNoRepeats;
  protected byteExtended _fProperties;

  public byteArray(final boolean noRepeats)
  {
    this._fByteArray = new byte[0];
    this._fNoRepeats = noRepeats;
  }

  public byteArray()
  {
    this(false);
  }

  public byteArray(final byte[] ba, final int start, final int length, final boolean noRepeats)
  {
    this(noRepeats);
    this.add(ba, start, length);
  }

  public byteArray(final byte[] ba)
  {
    this(ba, 0, Length(ba), false);
  }

  /** A one-byte array whose properties are a copy of props. */
  public byteArray(final byte b, final byteExtended props)
  {
    this(new byte[] { b });
    this.setProperties(CopyOf(props));
  }

  /** A copy of the bytes and properties of ba (empty when ba is null). */
  public byteArray(final byteArray ba)
  {
    this(ba, (null == ba) ? null : ba.getProperties());
  }

  /** A copy of the bytes of ba with a copy of props. */
  public byteArray(final byteArray ba, final byteExtended props)
  {
    this();
    if (null != ba)
    {
      this.add(ba);
    }
    this.setProperties(CopyOf(props));
  }

  /** The bytes of a byteArray, a byte[] or the string form of any other object; null gives none. */
  public byteArray(final Object o)
  {
    this((o instanceof byteArray) ? (byteArray) o
      : new byteArray((o instanceof byte[]) ? (byte[]) o
        : (null == o) ? null : o.toString().getBytes(StandardCharsets.ISO_8859_1)));
  }

  private static byteExtended CopyOf(final byteExtended props)
  {
    return (null == props) ? null : new byteExtended(props.byteValue(), props);
  }

/* STATIC HELPERS */
  public static int Length(final byte[] ba)
  {
    return (null == ba) ? 0 : ba.length;
  }

  public static int Length(final byteArray ba)
  {
    return (null == ba) ? 0 : ba.length();
  }

  /** The "not found" code for a byte that would be inserted at index i: -(i + 1). */
  public static int NotFoundAt(final int i)
  {
    return -(i + 1);
  }

  /** The inverse of NotFoundAt(): the insertion index held in a "not found" code. */
  public static int WouldBeAt(final int notFoundCode)
  {
    return -(notFoundCode + 1);
  }

  /**
   * With check set, whether start and ln name a subarray of ba; an invalid one throws when
   * throwIfInvalid is set. Without check every subarray is taken as valid.
   */
  public static boolean CheckValidSubarray(final boolean check, final boolean throwIfInvalid, final byte[] ba, final int start, final int ln)
  {
    if (check && ((0 > start) || (0 > ln) || (Length(ba) < (start + ln))))
    {
      if (throwIfInvalid)
      {
        throw new IllegalArgumentException("invalid byte[" + Length(ba) + "] subarray: found " + start + ".." + ln);
      }
      return false;
    }
    return true;
  }

  /** Returns useThis, or fallback when useThis is null, emptied for reuse. */
  public static byteArray PrepareForUse(byteArray useThis, final byteArray fallback)
  {
    if (null == useThis)
    {
      useThis = fallback;
    }
    useThis.reset();
    return useThis;
  }

/* ACCESS */
  public int length()
  {
    return this._fLength;
  }

  public byteExtended getProperties()
  {
    return this._fProperties;
  }

  public void setProperties(final byteExtended props)
  {
    this._fProperties = props;
  }

  public synchronized byte byteAt(final int i)
  {
    if (i >= this._fLength)
    {
      throw new ArrayIndexOutOfBoundsException(i);
    }
    return this._fByteArray[i];
  }

  /** The backing array, trimmed to length() so that it holds exactly the bytes of this array. */
  public synchronized byte[] getBuffer()
  {
    if (this._fByteArray.length != this._fLength)
    {
      byte[] trimmed = new byte[this._fLength];
      System.arraycopy(this._fByteArray, 0, trimmed, 0, this._fLength);
      this._fByteArray = trimmed;
    }
    return this._fByteArray;
  }

  public synchronized byte[] getBytes(final int start, final int ln)
  {
    return this.getBytes(start, ln, new byte[ln], 0);
  }

  public byte[] getBytes()
  {
    return this.getBytes(0, this._fLength);
  }

  public byte[] getBytes(final byte[] dest, final int off)
  {
    return this.getBytes(0, this._fLength, dest, off);
  }

  public synchronized byte[] getBytes(final int start, final int ln, final byte[] dest, final int off)
  {
    if ((0 > start) || ((start + ln) > this._fLength))
    {
      throw new ArrayIndexOutOfBoundsException(start + ln);
    }
    System.arraycopy(this._fByteArray, start, dest, off, ln);
    return dest;
  }

  public synchronized boolean startsWith(final byteArray prefix)
  {
    int len = prefix.length();
    if (len > this._fLength)
    {
      return false;
    }
    for (int i = 0; i < len; i++)
    {
      if (this._fByteArray[i] != prefix.byteAt(i))
      {
        return false;
      }
    }
    return true;
  }

  public synchronized int indexOf(final byte b)
  {
    for (int i = 0; i < this._fLength; i++)
    {
      if (b == this._fByteArray[i])
      {
        return i;
      }
    }
    return -1;
  }

  public int indexOfFirst(final byte b)
  {
    return this.indexOf(b);
  }

  public synchronized int indexOfLast(final byte b)
  {
    int i = this._fLength;
    while ((0 <= --i) && (b != this._fByteArray[i]));
    return i;
  }

/* MODIFICATION */
  public synchronized void ensureCapacity(final int capacity)
  {
    if (capacity > this._fByteArray.length)
    {
      byte[] grown = new byte[Math.max(capacity, (2 * this._fByteArray.length) + 16)];
      System.arraycopy(this._fByteArray, 0, grown, 0, this._fByteArray.length);
      this._fByteArray = grown;
    }
  }

  /** Sets the length; bytes added by growing are zero. Returns the new length. */
  public synchronized int setLength(final int length)
  {
    if (length > this._fLength)
    {
      this.ensureCapacity(length);
      java.util.Arrays.fill(this._fByteArray, this._fLength, length, (byte) 0);
    }
    this._fLength = Math.max(0, length);
    return this._fLength;
  }

  /** Empties the array and drops its properties. */
  public synchronized void reset()
  {
    this._fLength = 0;
    this._fProperties = null;
  }

  /** Replaces the bytes with a copy of ba. */
  public synchronized void set(final byte[] ba)
  {
    this._fLength = 0;
    this.add(ba, 0, Length(ba));
  }

  /** Replaces the bytes with those of ba, and the properties too when withProperties is set. */
  public synchronized void set(final byteArray ba, final boolean withProperties)
  {
    this._fLength = 0;
    this.add(ba);
    if (withProperties)
    {
      this._fProperties = ba.getProperties();
    }
  }

  /**
   * Inserts b at loc. When repeats are not allowed and b is present, nothing is inserted.
   * @return the index b stands at
   */
  public synchronized int insert(final byte b, final int loc)
  {
    int pos = this._fNoRepeats ? this.indexOf(b) : -1;
    if (0 > pos)
    {
      this.ensureCapacity(this._fLength + 1);
      System.arraycopy(this._fByteArray, loc, this._fByteArray, loc + 1, this._fLength - loc);
      this._fByteArray[loc] = b;
      this._fLength++;
      pos = loc;
    }
    return pos;
  }

  /** Appends b (unless repeats are not allowed and it is present); returns the index b stands at. */
  public int add(final byte b)
  {
    return this.insert(b, this._fLength);
  }

  /**
   * Appends the given bytes; when repeats are not allowed, each one that is absent.
   * @return the new length of this array
   */
  public synchronized int add(final byte[] ba, final int start, final int ln)
  {
    CheckValidSubarray(true, true, ba, start, ln);
    if (this._fNoRepeats)
    {
      for (int i = start; i < (start + ln); i++)
      {
        this.insert(ba[i], this._fLength);
      }
    }
    else
    {
      this.ensureCapacity(this._fLength + ln);
      System.arraycopy(ba, start, this._fByteArray, this._fLength, ln);
      this._fLength += ln;
    }
    return this._fLength;
  }

  public int add(final byteArray ba)
  {
    return (null == ba) ? this._fLength : this.add(ba._fByteArray, 0, ba._fLength);
  }

  public synchronized void write(final OutputStream os) throws IOException
  {
    os.write(this._fByteArray, 0, this._fLength);
  }

  @Override
  public synchronized Object clone()
  {
    try
    {
      byteArray dup = (byteArray) super.clone();
      dup._fByteArray = this.getBytes();
      dup._fProperties = CopyOf(this._fProperties);
      return dup;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError();
    }
  }

  @Override
  public synchronized boolean equals(final Object o)
  {
    return (o instanceof byteArray) && (((byteArray) o).length() == this._fLength) && this.startsWith((byteArray) o);
  }

  @Override
  public synchronized int hashCode()
  {
    int h = 0;
    for (int i = 0; i < this._fLength; i++)
    {
      h = (31 * h) + this._fByteArray[i];
    }
    return h;
  }

  @Override
  public synchronized String toString()
  {
    return new String(this._fByteArray, 0, this._fLength, StandardCharsets.ISO_8859_1);
  }
}
