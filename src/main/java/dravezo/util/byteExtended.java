package dravezo.util;

/**
<p>A byte with boolean attributes: how a tokenizer treats it, or the delimiter it starts.
<ul><li>whitespace: space between words
<li>token: the delimiter is part of the token read, rather than ending the read
<li>separator: separates a name from its value
<li>eol: ends a line</ul>
*/
public class byteExtended
{
  protected byte _fByte;
  protected boolean _fWhitespace, _fToken, _fSeparator, _fEol;

  /** A zero byte with no attribute set. */
  public byteExtended()
  {
    this(false);
  }

  /** A zero byte with every attribute set to the given value. */
  public byteExtended(final boolean allAttributes)
  {
    this.setAllAttributes(allAttributes);
  }

  /** The byte b with the attributes of props (none when props is null). */
  public byteExtended(final byte b, final byteExtended props)
  {
    this._fByte = b;
    if (null != props)
    {
      this._fWhitespace = props._fWhitespace;
      this._fToken = props._fToken;
      this._fSeparator = props._fSeparator;
      this._fEol = props._fEol;
    }
  }

  /** ASCII control characters: 0-31 and DEL. */
  public static boolean IsControl(final byte b)
  {
    return (0 <= b) && ((' ' > b) || (127 == b));
  }

  public byte byteValue() { return this._fByte; }

  public void setAllAttributes(final boolean value)
  {
    this._fWhitespace = this._fToken = this._fSeparator = this._fEol = value;
  }

  public boolean isWhitespace() { return this._fWhitespace; }
  public void setWhitespace(final boolean value) { this._fWhitespace = value; }
  public boolean isToken() { return this._fToken; }
  public void setToken(final boolean value) { this._fToken = value; }
  public boolean isSeparator() { return this._fSeparator; }
  public void setSeparator(final boolean value) { this._fSeparator = value; }
  public boolean isEol() { return this._fEol; }
  public void setEol(final boolean value) { this._fEol = value; }

  @Override
  public boolean equals(final Object o)
  {
    if (!(o instanceof byteExtended))
    {
      return false;
    }
    byteExtended other = (byteExtended) o;
    return (this._fByte == other._fByte) && (this._fWhitespace == other._fWhitespace) && (this._fToken == other._fToken)
      && (this._fSeparator == other._fSeparator) && (this._fEol == other._fEol);
  }

  @Override
  public int hashCode()
  {
    return (this._fByte << 4) | (this._fWhitespace ? 8 : 0) | (this._fToken ? 4 : 0) | (this._fSeparator ? 2 : 0) | (this._fEol ? 1 : 0);
  }
}
