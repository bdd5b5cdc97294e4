package dravezo.util;

/** Reads a source as a sequence of string tokens. */
public interface StringTokenization
{
  boolean hasMoreTokens();

  String nextToken();
}
