/*
 * Checks that PropertiesExtended matches keys ignoring case, keeps first-insertion order in
 * list(), and takes keys from the defaults' own defaults.
 */
package dravezo.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Job 16: case-insensitive keys, insertion order kept by list(). */
public class PropertiesExtendedTest {
  @Test
  public void keysIgnoreCaseAndKeepOrder() {
    PropertiesExtended props = new PropertiesExtended();
    props.setProperty("Zeta", "1");
    props.setProperty("alpha", "2");
    // ZETA replaces Zeta's value but keeps its place, so the listing must show the line ending
    // eta=3, in whatever case the key is kept, before alpha=2.
    props.setProperty("ZETA", "3");
    assertEquals("3", props.getProperty("zeta"));
    assertEquals("2", props.getProperty("ALPHA"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    props.list(new PrintStream(out, true));
    String listed = out.toString();
    assertTrue(listed, listed.indexOf("eta=3") < listed.indexOf("alpha=2"));
  }

  @Test
  public void keysOfTheDefaultsOwnDefaultsAreCopied() {
    java.util.Properties base = new java.util.Properties();
    base.setProperty("Color", "red");
    java.util.Properties defaults = new java.util.Properties(base);
    defaults.setProperty("Size", "2");
    // COLOR can only be found if the keys of base, the defaults of the defaults, are taken in as
    // well.
    PropertiesExtended props = new PropertiesExtended(defaults);
    assertEquals("red", props.getProperty("COLOR"));
    assertEquals("2", props.getProperty("size"));
  }
}
