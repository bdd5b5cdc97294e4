package dravezo.util;

import java.util.Random;
import java.util.Vector;

/** Static helpers that treat null Strings and Vectors as empty. */
public class JavaUtilities
{
  private static final Random _fRandom = new Random();

  public static int StringLength(final String s)
  {
    return (null == s) ? 0 : s.length();
  }

  /** Two nulls are equal; a null and a String are not. */
  public static boolean StringEquals(final boolean ignoreCase, final String s1, final String s2)
  {
    return (null == s1) ? (null == s2) : (ignoreCase ? s1.equalsIgnoreCase(s2) : s1.equals(s2));
  }

  public static int VectorSize(final Vector v)
  {
    return (null == v) ? 0 : v.size();
  }

  /**
   * The index i if it names an element of v. A negative i counts back from the end (-1 is the
   * last element) unless negativeIsInvalid is set.
   * @return the element's index, or -1 when there is no such element
   */
  public static int VectorValidateIndex(final Vector v, int i, final boolean negativeIsInvalid)
  {
    int size = VectorSize(v);
    if ((0 > i) && !negativeIsInvalid)
    {
      i += size;
    }
    return ((0 <= i) && (i < size)) ? i : -1;
  }

  /** Appends the elements of more to v (a new Vector when v is null) and returns v. */
  public static Vector VectorAppend(Vector v, final Vector more)
  {
    if (null == v)
    {
      v = new Vector();
    }
    if (null != more)
    {
      v.addAll(more);
    }
    return v;
  }

  /** A new array holding the elements of a in random order. */
  public static Object[] ObjectArrayPermute(final Object[] a)
  {
    Object[] p = a.clone();
    for (int i = p.length - 1; 0 < i; i--)
    {
      int j = _fRandom.nextInt(i + 1);
      Object o = p[i];
      p[i] = p[j];
      p[j] = o;
    }
    return p;
  }
}
