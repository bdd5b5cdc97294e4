/*
 * Holds one message header field as a name plus an ordered list of values, each a
 * MessageHeaderFieldValue that keeps its own foreword and afterword around the value bytes. Every
 * add overload ends in the three-part add, which builds and appends a new value object. addToTable
 * and FromTable convert between this form and a Table entry that has one key and several values.
 * The HTTP connection class calls addToTable with verbatim false to fill its response properties.
 */
package dravezo.net;

import java.util.Vector;

import dravezo.util.Table;
import dravezo.util.byteArray;

public class MessageHeaderField {
 public static final boolean DEBUG = false;
 protected MessageHeaderFieldValue fName; // record with separate fields
   // for foreword (whitespace)
 protected Vector fValues = new Vector(); // vector of MessageHeaderFieldValue

 public MessageHeaderField(byteArray name) {
  fName = new MessageHeaderFieldValue(name);
 }

 public MessageHeaderField(Object name) {
  this(new byteArray(name));
 }

 public MessageHeaderField(
  byteArray name,
  byteArray foreword,
  byteArray value,
  byteArray afterword) {
  this(name);
  add(foreword, value, afterword);
 }

 public MessageHeaderField(byteArray name, byteArray value) {
  this(name, null, value, null);
 }

 /**
  * The cast selects the byteArray constructor, so the name's foreword, value and afterword all
  * start as empty byteArrays.
  */
 public MessageHeaderField() {
  this((byteArray) null);
 }

 /**
  * Builds a new MessageHeaderFieldValue from the three parts of name rather than storing name
  * itself.
  */
 public MessageHeaderField(MessageHeaderFieldValue name) {
  fName = new MessageHeaderFieldValue(name);
 }

 public MessageHeaderField(
  MessageHeaderFieldValue name,
  MessageHeaderFieldValue value) {
  this(name);
  if (null != value) {
   this.add(value);
  }
 }

 public MessageHeaderField(Object name, Object value) {
  this(new MessageHeaderFieldValue(name), new MessageHeaderFieldValue(value));
 }

 public MessageHeaderFieldValue getName() {
  return fName;
 }

 public Vector getValues() {
  return fValues;
 }

 public Object getValueAt(int v) {
  return getValues().elementAt(v);
 }

 public synchronized void setName(MessageHeaderFieldValue newName) {
  fName = newName;
 }

 /**
  * Only the three parts are passed on, so a new value object is stored, not the argument.
  */
 public synchronized MessageHeaderFieldValue add(MessageHeaderFieldValue value) {
  return this.add(
   value.getForeword(),
   value.getValue(),
   value.getAfterword());
 }

 public synchronized MessageHeaderFieldValue add(Object value) {
  return this.add(new MessageHeaderFieldValue(value));
 }

 public synchronized MessageHeaderFieldValue
  add(byteArray foreword, byteArray value, byteArray afterword) {
  MessageHeaderFieldValue newValue =
   new MessageHeaderFieldValue(foreword, value, afterword);
  fValues.addElement(newValue);
  return newValue;
 }

 public MessageHeaderFieldValue add() {
  return this.add(null, null, null);
 }

 public synchronized void reset() {
  if (null != fName) {
   fName.reset();
  }
  // Values are reset but not removed, so the number of values stays the same.
  for (int v = fValues.size() - 1; 0 <= v; v--) {
   ((MessageHeaderFieldValue) fValues.elementAt(v)).reset();
  }
 }

 // returns the index of the field added
 public int addToTable(Table tab, boolean verbatim) {
  // At least one value is needed, because firstElement throws NoSuchElementException on an empty
  // Vector. With verbatim false only the value bytes go into the table, and foreword and afterword
  // are dropped.
  int e =
   tab.addKeyAndValue(
    fName.toString(verbatim),
    ((MessageHeaderFieldValue) fValues.firstElement()).toString(verbatim));
  int sz = fValues.size();
  for (int v = 1; v < sz; v++) {
   // Later values are attached to the same entry, and the index from the last call is returned.
   e = tab.addValueToKeyAt(
    e,
    ((MessageHeaderFieldValue) fValues.elementAt(v)).toString(verbatim));
  }
  return e;
 }

 public static MessageHeaderField FromTable(Table tab, int e) {
  // Reverses addToTable. The values come back through the Object constructors, so their forewords
  // and afterwords are empty.
  Vector values = tab.getAllValuesAt(e);
  MessageHeaderField headerField =
   new MessageHeaderField(tab.getKeyAt(e), values.firstElement());
  int count = values.size();
  for (int v = 1; v < count; v++) {
   headerField.add(values.elementAt(v));
  }
  return headerField;
 }

}
