/*
 * Checks byteArraySorted's signed ordering, the codes its searches give for absent values, and its
 * no-repeats mode.
 */
package dravezo.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** byteArraySorted's search and insertion codes, on which the tokenizer's delimiter sets rest. */
public class byteArraySortedTest {
  @Test
  public void searchAndInsertCodes() {
    byteArraySorted s = new byteArraySorted(new byte[] { 5, 1, 3, 3, (byte) 0x80 }, false);
    // Bytes compare signed, so 0x80, which is -128, sorts first.
    assertArrayEquals(new byte[] { (byte) 0x80, 1, 3, 3, 5 }, s.getBytes());
    assertEquals(2, s.indexOfFirst((byte) 3));
    assertEquals(3, s.indexOfLast((byte) 3));
    // A missing value's code turns into its insertion point: 4 goes at index 4 before 5, and -100
    // goes at index 1 after -128.
    assertEquals(4, byteArray.WouldBeAt(s.indexOf((byte) 4)));
    assertEquals(1, byteArray.WouldBeAt(s.indexOf((byte) -100)));
    assertEquals(4, s.insert((byte) 4, 0));
    assertArrayEquals(new byte[] { (byte) 0x80, 1, 3, 3, 4, 5 }, s.getBytes());
    // Removing 3 takes out both copies, so six bytes drop to four.
    assertEquals(2, s.remove((byte) 3));
    assertEquals(4, s.length());
  }

  @Test
  public void noRepeatsKeepsOneOfEach() {
    byteArraySorted s = new byteArraySorted(true);
    s.add(new byte[] { 9, 2, 9, 2, 7 }, 0, 5);
    assertArrayEquals(new byte[] { 2, 7, 9 }, s.getBytes());
    // With no repeats, inserting the 7 already held gives a negative result and leaves the length
    // at three.
    assertTrue(0 > s.insert((byte) 7, 0));
    assertEquals(3, s.length());
  }
}
