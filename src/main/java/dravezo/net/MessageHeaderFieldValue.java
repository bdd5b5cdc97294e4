/*
 * Holds one header token as three byte sequences: the foreword, the value itself and the
 * afterword. A field can then be written back as read, or reduced to its value alone. Every
 * constructor ends in the three-part one. toString, toString(true) and getBytes all join the parts
 * in foreword, value, afterword order, while toString(false) returns only the value. A
 * StringBuffer is kept and reused between toString calls.
 */
package dravezo.net;

import dravezo.util.byteArray;

public class MessageHeaderFieldValue implements Cloneable {
 protected byteArray fForeword;
 protected byteArray fValue;
 protected byteArray fAfterword;
 protected StringBuffer fBuf;

 public MessageHeaderFieldValue(
  byteArray foreword,
  byteArray value,
  byteArray afterword) {
  // Null arguments become empty byteArrays instead of staying null.
  fForeword = (null == foreword) ? new byteArray() : new byteArray(foreword); // allocates
  fValue = (null == value) ? new byteArray() : new byteArray(value); // allocates
  fAfterword = (null == afterword) ? new byteArray() : new byteArray(afterword); // allocates
 }

 public MessageHeaderFieldValue(byteArray value) {
  this(null, value, null);
 }

 public MessageHeaderFieldValue(Object value) {
  this(new byteArray(value));
 }

 public MessageHeaderFieldValue() {
  this((byteArray) null);
 }

 public MessageHeaderFieldValue(MessageHeaderFieldValue value) {
  this(value.getForeword(), value.getValue(), value.getAfterword());
 }

 public byteArray getForeword() {
  return fForeword;
 }

 public byteArray getValue() {
  return fValue;
 }

 public byteArray getAfterword() {
  return fAfterword;
 }

 public synchronized void reset() {
  if (null != fForeword) {
   fForeword.reset();
  }
  if (null != fValue) {
   fValue.reset();
  }
  if (null != fAfterword) {
   fAfterword.reset();
  }
 }

 // if verbatim is set, then use toString() (foreword, value and afterword
 // concatenated), else use fValue.toString()
 public synchronized String toString(boolean verbatim) {
  return (verbatim ? this.toString() : ((null != fValue) ? fValue.toString() : ""));
 }

 public synchronized String toString() {
  // The buffer is reused; setLength(0) clears text left from the previous call. The returned
  // String is a separate copy, so later calls don't change it.
  if (null == fBuf) {
   fBuf = new StringBuffer(); // allocates
  } else {
   fBuf.setLength(0);
  }

  if (null != fForeword) {
   fBuf.append(fForeword); // like append(String.valueOf(fForeword))
  }
  if (null != fValue) {
   fBuf.append(fValue);
  }
  if (null != fAfterword) {
   fBuf.append(fAfterword);
  }
  return fBuf.toString();
 } // toString()

 public synchronized Object clone() {
  try {
   MessageHeaderFieldValue dup = (MessageHeaderFieldValue) super.clone();
   if (null != fForeword) {
    dup.fForeword = (byteArray) fForeword.clone();
   }
   if (null != fValue) {
    dup.fValue = (byteArray) fValue.clone();
   }
   if (null != fAfterword) {
    dup.fAfterword = (byteArray) fAfterword.clone();
   }
   if (null != fBuf) {
    // The clone builds its own buffer on its first toString. Sharing fBuf would let the copy and
    // the original overwrite each other's text while holding different locks.
    dup.fBuf = null;
   }
   return dup;
  } catch (CloneNotSupportedException e) {
   // Not expected to happen, since the class implements Cloneable.
   throw new InternalError();
  }
 }

 // allocates
 public byte[] getBytes() {
  int foreLen = byteArray.Length(fForeword);
  int valueLen = byteArray.Length(fValue);
  int afterLen = byteArray.Length(fAfterword);
  // For a 1-byte foreword, a 5-byte value and a 2-byte afterword, the array has 8 bytes. The
  // foreword goes at 0, the value at 1 and the afterword at 6.
  byte[] ba = new byte[foreLen + valueLen + afterLen]; // allocates
  int off = 0;
  if (0 < foreLen) {
   fForeword.getBytes(0, foreLen, ba, off);
   off += foreLen;
  }
  if (0 < valueLen) {
   fValue.getBytes(0, valueLen, ba, off);
   off += valueLen;
  }
  if (0 < afterLen) {
   fAfterword.getBytes(0, afterLen, ba, off);
  }
  return ba;
 }

 /**
  * Picks useThis, or fallback when useThis is null, and resets the chosen object in place. If both
  * are null, the reset call throws NullPointerException.
  */
 public static MessageHeaderFieldValue PrepareForUse(MessageHeaderFieldValue useThis, MessageHeaderFieldValue fallback) {
  if (null == useThis) {
   useThis = fallback;
  }
  useThis.reset();
  return useThis;
 }
}
