package dravezo.submit;

import java.io.File;
import java.io.FileFilter;

import javax.swing.ListModel;

import dravezo.util.OPPlatformInfo;

/**
 * Filter to accept all files as long as they are not hidden, banned, or already added.
 */
public class AllFileFilter implements FileFilter
{
   /**
    * Elements must be FileRecord; the cast in accept depends on it.
    */
   protected ListModel _fLM;

   protected static String [] BANNED_EXTENSIONS_WIN =
      { "bat" /* msdos batch file */
      , "com" /* dos command */
      , "exe" /* windows binary */
      , "cpl" /* control panel */
      , "dll" /* windows shared library */
      , "fon" /* windows bitmapped font */
      , "ttf" /* truetype font */
      , "ocx" /* binary ole component */
      , "ax" /* directshow control */
      , "sys" /* windows hw driver */
      , "vxd" /* windows legacy device driver */
      };

   protected static String [] BANNED_BEGINNINGS_WIN =
      { ".", /* everything that starts with a period(.) */
      };

   public AllFileFilter(ListModel lm)
   {
      _fLM = lm;
   }

   public boolean accept(File f)
   {
      // Order matters. Hidden and dot-named entries are rejected before the directory check, so
      // such directories are not traversed either. Banned extensions apply to files only, and both
      // Windows checks run only on Windows.
      if ( f.isHidden() )
         return false;

      // NO DOT FILES ALLOWED !-(
      if ( OPPlatformInfo.isOSWindows() &&
           RejectBeginnings(f.getName().toLowerCase(), BANNED_BEGINNINGS_WIN) )
         return false;

      // Don't reject directories for traversal.
      if (f.isDirectory())
         return true;

      // NO BINARIES ALLOWED !-(
      if ( OPPlatformInfo.isOSWindows() &&
           RejectExtensions(f.getName().toLowerCase(), BANNED_EXTENSIONS_WIN) )
         return false;

      // Reject files that are "added"
      for ( int i=0; i<_fLM.getSize(); i++ )
      {
         // Linear scan of the model for every file tested.
         if ( f.equals(((FileRecord)_fLM.getElementAt(i)).getFile()) )
            return false;
      }

      return true;
   }

   public String toString()
   {
      return OPSupplicantConstants.ALL_FILES_CB_LABEL;
   }

   /**
    * A null array or a null entry never rejects. The name must not be null.
    */
   public static boolean RejectBeginnings( String name
                                         , String [] begs )
   {
      boolean reject_file = false;
      if ( null!=begs )
      {
         for ( int b=0; !reject_file && b<begs.length; b++ )
         {
            if ( null!=begs[b] && name.startsWith(begs[b]) )
               reject_file = true;
         }
      }

      return reject_file;
   }

   public static boolean RejectExtensions( String name
                                         , String [] exts )
   {
      boolean reject_file = false;
      if ( null!=exts )
      {
         // The extension is the text after the last dot, so "a.tar.exe" gives "exe". Names with no
         // dot or ending in a dot are never rejected. The compare is case-sensitive, which is why
         // accept lower-cases the name first.
         int last_dot = name.lastIndexOf(".");

         if ( 0<=last_dot && name.length() > (last_dot+1) )
         {
            String name_ext = name.substring(last_dot+1);

             for ( int e=0; !reject_file && e<exts.length; e++ )
             {
                if ( null!=exts[e] && exts[e].equals(name_ext) )
                   reject_file = true;
             }
         }
      }

      return reject_file;
   }
}
