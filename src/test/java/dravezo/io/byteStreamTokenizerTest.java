/*
 * Drives byteStreamTokenizer over in-memory bytes and compares the tokens it returns. The cases
 * cover the longest match among overlapping multi-byte delimiters, bytes read past a failed match,
 * a run of whitespace delimiters, and a read cut short by a byte limit.
 */
package dravezo.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import dravezo.util.byteArray;
import dravezo.util.byteExtended;

/** The tokenizer's multi-byte delimiters and the pushback of bytes read past a match. */
public class byteStreamTokenizerTest {
  /**
   * Reads until readToken returns false, copying each token into a String because the same
   * byteArray is reused.
   */
  static List<String> tokens(byteStreamTokenizer t) throws Exception {
    List<String> out = new ArrayList<>();
    byteArray token = new byteArray();
    while (t.readToken(token)) out.add(token.toString());
    return out;
  }

  @Test
  public void longestMultiByteDelimiterWinsAndExtraBytesComeBack() throws Exception {
    byteStreamTokenizer t = new byteStreamTokenizer(new ByteArrayInputStream("<==> <==x <y".getBytes()));
    t.addDelimiter("<=", null);
    t.addDelimiter("<==>", null);
    t.addDelimiter((byte) ' ');
    // In "<==x" the tokenizer reads toward "<==>" but falls back to "<=". The "=x" it read ahead
    // comes back as the next token, and a lone "<" is no delimiter, so "<y" stays whole.
    assertEquals(List.of("<==>", " ", "<=", "=x", " ", "<y"), tokens(t));
  }

  @Test
  public void whitespaceTokensCombineAndSingleDelimitersSplit() throws Exception {
    byteExtended ws = new byteExtended();
    ws.setWhitespace(true);
    ws.setToken(true);
    byteStreamTokenizer t = new byteStreamTokenizer(new ByteArrayInputStream("ab  cd:e".getBytes()));
    t.addDelimiter((byte) ' ', ws);
    t.addDelimiter((byte) ':');
    // The two spaces carry whitespace and token and come back as one token, while ":" has no
    // properties and stands alone.
    assertEquals(List.of("ab", "  ", "cd", ":", "e"), tokens(t));
  }

  @Test
  public void dataEndsBeforeAMultiByteDelimiterAndALimitStopsARead() throws Exception {
    byteStreamTokenizer t = new byteStreamTokenizer(new ByteArrayInputStream("ab<=c".getBytes()));
    t.addDelimiter("<=", null);
    // The multi-byte delimiter is found with data both before and after it.
    assertEquals(List.of("ab", "<=", "c"), tokens(t));

    t = new byteStreamTokenizer(new ByteArrayInputStream("abcdef".getBytes()));
    byteArray token = new byteArray();
    // A limit of 3 ends the read after "abc" with true, and the remaining bytes are still there
    // for the next reads.
    assertTrue(t.readToken(token, 3));
    assertEquals("abc", token.toString());
    assertEquals(List.of("def"), tokens(t));
  }
}
