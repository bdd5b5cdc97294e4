package dravezo.util;

import java.io.File;
import java.util.Vector;

/**
 * Holds the files the platform asks the program to open until the program is ready for them,
 * then hands them on in the order they came.
 */
public class FilePathOpenHandler
{
  /** Implemented by the program: whether it can take files now. */
  public interface AppReady
  {
    boolean isAppReady();
  }

  private final Vector<File> _fQueue = new Vector<File>();

  public synchronized void add(final File f)
  {
    _fQueue.addElement(f);
  }

  /** Removes and returns the held files when the program is ready; none otherwise. */
  public synchronized File[] takeIfReady(final AppReady appReady)
  {
    if ((null == appReady) || !appReady.isAppReady())
    {
      return new File[0];
    }
    File[] files = _fQueue.toArray(new File[0]);
    _fQueue.removeAllElements();
    return files;
  }
}
