/*
 * Splits a byte stream into tokens that are either runs of data bytes or delimiters, which are
 * single bytes or multi-byte sequences registered with attached properties. The addDelimiter
 * methods append to reference arrays and parallel info vectors and clear fTokenizerInited.
 * checkInit, which every lookup and read goes through, then rebuilds the searchable delimiter sets
 * with CheckSortInPlaceAssoc and prepares the top stream state's pushback stream. readToken reads
 * byte by byte, follows multi-byte candidates to their longest match and unreads any bytes it read
 * too far. Input streams form a stack of states in fStreamStates, and the element at index 0 is
 * always fTop, the one all reads use.
 */
package dravezo.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import dravezo.util.ExceptionInterpreter;
import dravezo.util.StringTokenization;
import dravezo.util.byteArray;
import dravezo.util.byteArraySorted;
import dravezo.util.byteExtended;

public class byteStreamTokenizer implements Enumeration, StringTokenization {
  public static final boolean DEBUG=false;
  private static final byteExtended _fDefaultDelimProps = new byteExtended();
  static { _fDefaultDelimProps.setAllAttributes (false); }
  
  /**
   * Lookup set built by init from fSingleByteRef; fSingleByteInfo holds the byteArray delimiter
   * for the byte at the same index.
   */
  protected byteArraySorted fSingleByteDelims = new byteArraySorted (true);
  protected byteArray fSingleByteRef = new byteArray (true);
  protected Vector    fSingleByteInfo = new Vector();
  
  /**
   * For each first byte, fMultipleByteDelims holds a Vector of the delimiters starting with it,
   * kept in ascending length order.
   */
  protected byteArraySorted fFirstOfMultiByteDelims = new byteArraySorted (true);
  protected byteArray fFirstOfMultiRef = new byteArray (true);
  protected Vector      fMultipleByteDelims = new Vector();
  
  /**
   * After the first byte of a candidate, at most this many bytes have to be unread, so the top
   * state's pushback buffer is sized from it.
   */
  protected int  fPushbackBufferSizeMax;
  protected boolean fTokenizerInited;
  
  /**
   * fToken is the part being scanned; fCombinedToken is the result buffer used when readToken gets
   * a null token.
   */
  protected byteArray fToken = new byteArray();
  protected byteArray fCombinedToken = new byteArray();
  protected InputStreamTokenizerState fTop = new InputStreamTokenizerState();
  protected Vector  fStreamStates = new Vector();
  
  public byteStreamTokenizer () {
    this (null);
  }
  public byteStreamTokenizer (InputStream inStream) {
    this.setInputStream (inStream);
    this.fStreamStates.addElement (fTop);
  }
  
  public synchronized void init() {
    this.fFirstOfMultiByteDelims.set (byteArraySorted.CheckSortInPlaceAssoc (false,
      this.fFirstOfMultiRef.getBuffer(), 0, this.fFirstOfMultiRef.length(),
      this.fMultipleByteDelims, 0 ));
    this.fSingleByteDelims.set (byteArraySorted.CheckSortInPlaceAssoc (false,
      this.fSingleByteRef.getBuffer(), 0, this.fSingleByteRef.length(),
      this.fSingleByteInfo, 0 ));
    this.fTokenizerInited = true;
  }
  /**
   * Rebuilding the tokenizer also marks the top state uninitialized, so a pushback size grown by a
   * new delimiter takes effect before the next read.
   */
  public synchronized void checkInit() {
    if (! this.fTokenizerInited) {
      this.init();
      this.fTop.setInited (false);
    }
    if (! this.fTop.getInited()) {
      this.fTop.init (this.fPushbackBufferSizeMax);
    }
  }
  
  public synchronized byteArray addDelimiter (byte b, byteExtended props) {
    int len = this.fSingleByteRef.length();
    // A position below the previous length means the byte was already registered, in which case
    // its properties must match or NoSuchElementException is thrown; null props means every
    // attribute is false.
    int pos = this.fSingleByteRef.add (b);
    byteExtended delimProps = new byteExtended (b, props);
    if (null == props) delimProps.setAllAttributes (false);
    byteArray delim;
    if (pos < len) {
      delim = (byteArray)this.fSingleByteInfo.elementAt (pos);
      if (! delim.getProperties().equals (delimProps))
        throw (new NoSuchElementException ("already have a delimiter " +
          ExceptionInterpreter.toHiddenString (delim) + " with different properties?!"));
    } else {
      this.fTokenizerInited = false;
      delim = new byteArray (delimProps.byteValue(), delimProps);
      fSingleByteInfo.insertElementAt (delim, pos);
    }
    return delim;
  }
  public synchronized byteArray addDelimiter (byte b) {  return this.addDelimiter (b, null); }

  public synchronized byteArray addDelimiter (byteArray delim) {
    int len, pos, delimLen = delim.length();
    if (1 == delimLen)  return this.addDelimiter (delim.byteAt(0), delim.getProperties());
    // Longer delimiters raise the pushback size to their length minus one and force a rebuild.
    if (delimLen > this.fPushbackBufferSizeMax) {
      this.fPushbackBufferSizeMax = delimLen - 1;
      this.fTokenizerInited = false;
    }
    len = this.fFirstOfMultiRef.length();
    pos = this.fFirstOfMultiRef.add (delim.byteAt(0));
    Vector variantsList;
    if (pos >= len) {
      this.fTokenizerInited = false;
      variantsList = new Vector (1);
      this.fMultipleByteDelims.insertElementAt (variantsList, pos);
    } else {
      variantsList = (Vector) this.fMultipleByteDelims.elementAt (pos);
    }
    byteExtended delimProps = delim.getProperties();
    byteArray newDelim = new byteArray (delim, (null != delimProps ? delimProps : new byteExtended (false)));
    // this loop is for automatic insertion sort:
    int v = variantsList.size();
    while (0 <= --v) {
      if ( ((byteArray)variantsList.elementAt(v)).length() <= delimLen )  break;
    }
    variantsList.insertElementAt (newDelim, 1+v);
    return newDelim;
  }

  public synchronized byteArray addDelimiter (String delim, byteExtended props) {
    // getBytes uses the platform default charset; an empty string registers nothing and returns
    // null.
    byte [] strBytes = delim.getBytes();
    switch (strBytes.length) {
      case 0:
        return null;
      case 1:
        return this.addDelimiter (strBytes[0], props);
      default:
    }
    byteArray newDelim = new byteArray (strBytes);
    newDelim.setProperties (props);
    return this.addDelimiter (newDelim);
  }
  
  /**
   * Each byte becomes its own delimiter with the same props; returns the last one added, or null
   * for an empty string.
   */
  public synchronized byteArray addSeveralSingleByteDelimiters (String delim, byteExtended props) {
    byte [] strBytes = delim.getBytes();
    byteArray ret = null;
    for (int b=0; b < strBytes.length; b++)
      ret = this.addDelimiter (strBytes[b], props);
    return ret;
  }
  
  public int whichSingleByteDelim (byte b) {  return this.whichInDelimSet (this.fSingleByteDelims, b); }
  
  public int whichFirstOfMultiByteDelim (byte b) {
    return this.whichInDelimSet (this.fFirstOfMultiByteDelims, b);
  }
  
  /**
   * Callers treat a negative index as not a delimiter.
   */
  public synchronized int whichInDelimSet (byteArray delimSet, byte b) {
    this.checkInit();
    return delimSet.indexOf (b);
  }
  
  public synchronized boolean readToken (byteArray token)  throws IOException {
    return this.readToken (token, this.fTop.fMaxBytesToRead);
  }
  /**
   * maxBytesToRead below zero means no limit. Returns false only at end of stream with nothing
   * read; the result's properties are null for data and the matched delimiter's properties
   * otherwise.
   */
  public synchronized boolean readToken (byteArray retCombinedToken, long maxBytesToRead)  throws IOException {
    byte b;
    boolean byteIsDelim, isSingleByteDelim, isMultiByteDelim;
    int s, m, totBytesRead=0;
    boolean startByteIsDelim = false;
    int bInt = -1;
    this.checkInit();
    byteArray combinedToken = (null == retCombinedToken ? this.fCombinedToken : retCombinedToken);
    combinedToken.reset();
    boolean returnToken = false;
    boolean recheckAfterFirstByte=false;
    try {
      while (! returnToken) {
        // The previous pass followed multi-byte candidates without a full match; its first byte is
        // now treated as data.
        if (recheckAfterFirstByte) {
          // no multi-byte delimiter matched: push back all but the first byte and read again
          recheckAfterFirstByte = false;
          int tokenLen = this.fToken.length();
          if (1 < tokenLen) {
            this.fTop.fPushbackStream.unread (fToken.getBytes (1, tokenLen-1));
            totBytesRead -= tokenLen-1;
            this.fToken.setLength(1);
          }
          bInt = fToken.byteAt(0);
          startByteIsDelim = false;
        } else {
          this.fToken.setLength (0);
        }
        boolean tokenHeldOver = (0 < combinedToken.length());
        // Non-null properties mark a held-over delimiter part, because they are set from
        // matchedDelim further down.
        boolean prevTokenIsDelim = tokenHeldOver &&  null != combinedToken.getProperties();
        Vector checkMultiByteDelim=null;
        byteArray matchedDelim = null;
        try {
          while ( ( (0L>maxBytesToRead) || (maxBytesToRead > totBytesRead) ) &&
            (0 <= (bInt = this.fTop.fPushbackStream.read())) ) {
            b = (byte) bInt;
            totBytesRead++;
            if (null != checkMultiByteDelim) {
              // narrow down the multi-byte delimiter candidates with the new byte
              this.fToken.add (b);
              int tokenLen = this.fToken.length();
              byteArray delim;
              // Candidates are scanned from longest to shortest. Shorter ones than the bytes read
              // stop the scan, non-matching ones are dropped, and an exact length match is
              // remembered but kept reading for a longer match.
              for (m = checkMultiByteDelim.size()-1; 0 <= m; m--) {
                delim = ((byteArray)checkMultiByteDelim.elementAt (m));
                int delimLen = delim.length();
                if (tokenLen > delimLen) break;
                if (delim.startsWith (this.fToken)) {
                  if (tokenLen == delimLen) {
                    matchedDelim = delim;
                    break;
                  }
                } else {
                  checkMultiByteDelim.removeElementAt (m);
                }
              }
              // Removes indexes 0 to m: the shorter candidates, plus the exact match, leaving only
              // longer candidates.
              while (m-- >= 0) {
                checkMultiByteDelim.removeElementAt (0);
              }
              m = checkMultiByteDelim.size();
              // No longer candidate remains, so the last exact match, if any, is the result.
              if (0 >= m) break;
              if ((1 == m) && checkMultiByteDelim.firstElement().equals (matchedDelim)) {
                checkMultiByteDelim = null; break; }
              continue;
            }
            s = this.whichSingleByteDelim (b);
            m = this.whichFirstOfMultiByteDelim (b);
            isSingleByteDelim = (0 <= s);
            isMultiByteDelim = (0 <= m);
            byteIsDelim = (isSingleByteDelim || isMultiByteDelim);
            // have 1/2 of combined token, check what we have is consistent:
            if (tokenHeldOver && prevTokenIsDelim != byteIsDelim) {
              this.fTop.fPushbackStream.unread (bInt);
              totBytesRead--;
              returnToken = true;
              break;
            }
            // A byte that starts both a single-byte and a multi-byte delimiter keeps the
            // single-byte one as fallback in case no longer sequence matches.
            if (0 >= this.fToken.length()) {
              startByteIsDelim = byteIsDelim;
              if (isSingleByteDelim)  matchedDelim = (byteArray) fSingleByteInfo.elementAt(s);
            } else {
              if (byteIsDelim != startByteIsDelim) {
                if (isMultiByteDelim && ! isSingleByteDelim) {
                  // a multi-byte delimiter may start here: keep what we have and start a new part
                  combinedToken.add (this.fToken);
                  this.fToken.setLength (0);
                  tokenHeldOver = true;
                } else {
                  this.fTop.fPushbackStream.unread (bInt);
                  totBytesRead--;
                  returnToken = true;
                  break;
                }
              }
            }
            this.fToken.add (b);
            if (isMultiByteDelim) {
              // Cloned because candidates are removed while narrowing, and the registered list
              // must stay whole.
              checkMultiByteDelim = (Vector) ((Vector) this.fMultipleByteDelims.elementAt (m)).clone();
              continue; }
            else if (isSingleByteDelim) {  break; }
          }
        } catch (IOException eIO) {
          // A closed socket or a connection reset by the peer ends the stream like end of input;
          // other IOExceptions propagate.
          if ((! ExceptionInterpreter.IsSocketException_SocketClosed (eIO)) &! 
            (ExceptionInterpreter.IsSocketException_ConnectionResetByPeer (eIO)))
            throw eIO;
          bInt = -1;
        }
        if (null != checkMultiByteDelim) {
          // No candidate matched fully: go round again, unread all but the first byte and keep
          // that byte as data.
          if (null == matchedDelim) {
            recheckAfterFirstByte = true;
            continue;
          }
          // push back the bytes read past the matched delimiter
          int delimLen = matchedDelim.length();
          int tokenLen = this.fToken.length() - delimLen;
          if (0 < tokenLen) {
            this.fTop.fPushbackStream.unread (fToken.getBytes (delimLen, tokenLen));
            totBytesRead -= tokenLen;
            this.fToken.setLength (delimLen);
            bInt = this.fToken.byteAt (delimLen - 1);
          }
        }
        if (! tokenHeldOver)
          // whether it's null or not, always assign whether it was delim
          combinedToken.setProperties (null == matchedDelim ? null : matchedDelim.getProperties());
        returnToken |= (null == matchedDelim);
        // Unless the matched delimiter's properties mark it as a token, the read ends here, and it
        // also ends when the part held over is data. If a data part is held over, the delimiter
        // bytes are unread so this call returns only the data, and the next call returns the
        // delimiter.
        if ((! returnToken) && ((! (matchedDelim.getProperties().isToken())) || (tokenHeldOver && ! prevTokenIsDelim))) {
          returnToken = true;
          if (tokenHeldOver) {
            this.fTop.fPushbackStream.unread (this.fToken.getBytes());
            totBytesRead -= this.fToken.length();
            this.fToken.setLength (0);
            bInt = combinedToken.byteAt (combinedToken.length() - 1);
          }
        }
        combinedToken.add (this.fToken);
        // Ends the read at end of stream, when nothing was added, or when the byte limit is used
        // up.
        returnToken |= (0 > bInt) | (0 >= this.fToken.length()) |
          ((0L<=maxBytesToRead) && (maxBytesToRead <= totBytesRead));
      }
    } finally {
      // Charges the bytes consumed against the top state's remaining budget, even when an
      // exception leaves the method.
      if (0L<=this.fTop.fMaxBytesToRead) this.fTop.fMaxBytesToRead -= totBytesRead;
    }
    // End of stream is reported only when nothing was collected and the last read hit the end.
    this.fTop.fEndOfStream = (0 >= combinedToken.length()) & (0 > bInt);
    return !this.fTop.fEndOfStream;
  }
  
  public boolean hasMoreTokens() { return ! this.fTop.fEndOfStream; }
  public boolean hasMoreElements() { return this.hasMoreTokens(); }
  
  /**
   * At end of stream the returned token can be empty; an IOException comes back as a
   * NoSuchElementException carrying its message.
   */
  public Object nextElement() {
    if (! this.hasMoreElements())  throw new NoSuchElementException ();
    try {
      byteArray token = new byteArray();
      this.readToken (token);
      return token;
    } catch (IOException eIO) {
      throw new NoSuchElementException (eIO.getMessage());
    }
  }
  public String nextToken () {  return this.nextElement().toString(); }
  
  public InputStream getInputStream() {
    // checkInit guarantees the pushback stream exists before it is returned.
    this.checkInit(); return this.fTop.fPushbackStream;
  }
  public synchronized void setInputStream (InputStream inStream) {
    this.fTop.setInputStream (inStream);
  }
  /**
   * The new state becomes current and is only initialized on its first use through checkInit.
   */
  public synchronized void pushInputStream (InputStream inStream) {
    this.fTop = new InputStreamTokenizerState (inStream);
    this.fStreamStates.insertElementAt (this.fTop, 0);
  }
  /**
   * Returns the current stream and makes the next state current; the bottom state is never
   * removed, so the last stream stays in use.
   */
  public synchronized InputStream popInputStream() {
    InputStream top = this.getInputStream();
    if (1 < this.fStreamStates.size()) {
      this.fStreamStates.removeElementAt (0);
      this.fTop = (InputStreamTokenizerState) this.fStreamStates.firstElement();
    }
    return top;
  }
}
