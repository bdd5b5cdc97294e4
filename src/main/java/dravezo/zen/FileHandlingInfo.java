package dravezo.zen;

/** The kind of document files an application handles: extension and platform file types. */
public class FileHandlingInfo
{
  public final String extension;
  public final String macFileType;
  public final String fileType;
  public final String[] fileTypes;

  public FileHandlingInfo(final String extension, final String macFileType, final String fileType, final String[] fileTypes)
  {
    this.extension = extension;
    this.macFileType = macFileType;
    this.fileType = fileType;
    this.fileTypes = fileTypes;
  }
}
