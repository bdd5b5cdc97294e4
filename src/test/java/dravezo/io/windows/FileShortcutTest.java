package dravezo.io.windows;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 17: a small .lnk resolves to its target; a plain file comes back as it was. */
public class FileShortcutTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static byte[] shortcutTo(String path) {
    byte[] base = path.getBytes();
    int offPathRest = 32 + base.length + 1;
    int recordLength = offPathRest + 1;
    ByteBuffer b = ByteBuffer.allocate(76 + recordLength).order(ByteOrder.LITTLE_ENDIAN);
    b.putInt(76).put(FileShortcut.GUID).putInt(0x02);             // header: magic, GUID, flags
    b.position(76);
    b.putInt(recordLength).putInt(28).putInt(0x01)               // length, offset after, local
     .putInt(28).putInt(32).putInt(32).putInt(offPathRest)       // volume, base, network, rest
     .putInt(0).put(base).put((byte) 0).put((byte) 0);
    return b.array();
  }

  /** A shortcut whose location is on a network share only: the share name, then the rest. */
  static byte[] networkShortcutTo(String share, String rest) {
    byte[] name = share.getBytes(), suffix = rest.getBytes();
    int networkLength = 20 + name.length + 1, offPathRest = 28 + networkLength;
    int recordLength = offPathRest + suffix.length + 1;
    ByteBuffer b = ByteBuffer.allocate(76 + recordLength).order(ByteOrder.LITTLE_ENDIAN);
    b.putInt(76).put(FileShortcut.GUID).putInt(0x02);
    b.position(76);
    b.putInt(recordLength).putInt(28).putInt(0x02)               // length, offset after, network
     .putInt(0).putInt(0).putInt(28).putInt(offPathRest)         // volume, base, network, rest
     .putInt(networkLength).putInt(0).putInt(20).putInt(0).putInt(0) // share record: name at 20
     .put(name).put((byte) 0).put(suffix).put((byte) 0);
    return b.array();
  }

  @Test
  public void resolvesShortcutAndLeavesOtherFiles() throws Exception {
    File target = tmp.newFile("World 1.1.wld");
    File lnk = new File(tmp.getRoot(), "World.lnk");
    Files.write(lnk.toPath(), shortcutTo(target.getAbsolutePath()));
    assertEquals(target.getAbsoluteFile(), FileShortcut.GetCanonicalFile(lnk));

    File onShare = new File(tmp.getRoot(), "Share.lnk");
    Files.write(onShare.toPath(), networkShortcutTo(tmp.getRoot().getAbsolutePath(), target.getName()));
    assertEquals(target.getAbsoluteFile(), FileShortcut.GetCanonicalFile(onShare));

    File plain = tmp.newFile("plain.lnk");
    Files.write(plain.toPath(), new byte[100]);
    assertSame(plain, FileShortcut.GetCanonicalFile(plain));
  }
}
