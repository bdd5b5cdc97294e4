/*
 * Stand-in for net.roydesign.event.ApplicationEvent, whose library no registry here serves:
 * an action event that the platform sends the application, of a given type; type 5 asks it
 * to open the file it carries.
 */
package net.roydesign.event;

import java.awt.event.ActionEvent;
import java.io.File;

public class ApplicationEvent extends ActionEvent
{
  private final int _fType;
  private final File _fFile;

  public ApplicationEvent(final Object source, final int type, final File file)
  {
    super(source, ACTION_PERFORMED, null);
    _fType = type;
    _fFile = file;
  }

  public int getType()
  {
    return _fType;
  }

  public File getFile()
  {
    return _fFile;
  }
}
